/*
 * Holds the five predefined XML entities as shared constants, each built from its reference name
 * and its one-character replacement text.
 */
package com.drabenix.xml.parser.entity;

import com.drabenix.xml.parser.Entity;

/**
 * The five predefined entities of XML.
 */
public final class EntityMap {

    /** &amp;amp; */
    public static final Entity AMP = new BuiltInGeneralEntity("amp", "&");

    /** &amp;lt; */
    public static final Entity LT = new BuiltInGeneralEntity("lt", "<");

    /** &amp;gt; */
    public static final Entity GT = new BuiltInGeneralEntity("gt", ">");

    /** &amp;apos; */
    public static final Entity APOS = new BuiltInGeneralEntity("apos", "'");

    /** &amp;quot; */
    public static final Entity QUOT = new BuiltInGeneralEntity("quot", "\"");

    /**
     * Private so that no instance is made; the constants are reached through the class itself.
     */
    private EntityMap() {
    }
}
