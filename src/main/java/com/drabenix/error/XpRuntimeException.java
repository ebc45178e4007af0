/*
 * Unchecked exception that forwards an error code, message and optional cause directly to
 * TLRuntimeException.
 */
package com.drabenix.error;

public class XpRuntimeException extends TLRuntimeException
{
    public XpRuntimeException(String code, String message)
    {
        super(code, message);
    }

    public XpRuntimeException(String code, String message, Throwable cause)
    {
        super(code, message, cause);
    }
}
