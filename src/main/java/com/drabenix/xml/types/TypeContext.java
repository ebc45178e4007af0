package com.drabenix.xml.types;

/**
 * Marks the context that supplies what typed-value computations take from their environment,
 * such as the current date and time.
 */
public interface TypeContext {
}
