package com.drabenix.util.exception;

/**
 * Marker for an object that collects the exceptions raised while it is in use.
 */
public interface ExceptionContext
{
}
