package com.drabenix.xml.parser.common;

/**
 * The id of a meta node. The value is opaque.
 */
public class UniqueId {
}
