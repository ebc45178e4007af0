package com.drabenix.xml.parser;

/**
 * Marks the schema type information a parser attaches to a node.
 */
public interface SchemaType {
}
