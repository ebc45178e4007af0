package com.drabenix.xml.types;

/**
 * Identifies a node passed to an output sequence's identifyNode. The value is opaque.
 */
public class UniqueId {
}
