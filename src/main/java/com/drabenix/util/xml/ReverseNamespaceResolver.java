package com.drabenix.util.xml;

/**
 * Marks an object that resolves namespace URIs back to their prefixes.
 */
public interface ReverseNamespaceResolver {
}
