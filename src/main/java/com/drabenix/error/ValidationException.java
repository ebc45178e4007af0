/*
 * Checked exception that passes an error code, message and optional cause straight to TLException.
 */
package com.drabenix.error;

public class ValidationException extends TLException
{
    public ValidationException(String code, String message)
    {
        super(code, message);
    }

    public ValidationException(String code, String message, Throwable cause)
    {
        super(code, message, cause);
    }
}
