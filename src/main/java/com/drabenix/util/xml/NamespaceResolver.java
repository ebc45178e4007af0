package com.drabenix.util.xml;

/**
 * Marks an object that resolves namespace prefixes to namespace URIs.
 */
public interface NamespaceResolver {
}
