/*
 * Unchecked counterpart that forwards an error code, message and optional cause unchanged to
 * TLRuntimeException.
 */
package com.drabenix.error;

public class ValidationRuntimeException extends TLRuntimeException
{
    public ValidationRuntimeException(String code, String message)
    {
        super(code, message);
    }

    public ValidationRuntimeException(String code, String message, Throwable cause)
    {
        super(code, message, cause);
    }
}
