/*
 * General transform error with the same constructor set as TransformException. Every constructor
 * except the message-only one funnels into the four-argument form, which formats the messages and
 * logs when the level is non-null.
 */
package com.selverix.transform;

/**
 * Throwable class thrown as a general error.
 * 
 */
public class TransformError extends TransformException
{

    /**
     * Runs the no-argument superclass constructor and sets fields directly, so nothing is
     * formatted or logged.
     */
    public TransformError(String msg)
    {
        level = TransformException.LICENSE_ERROR_LEVEL;
        message = msg;
        displayMessage = msg;
    }

    public TransformError(String level, String errorCode)
    {
        this(level, errorCode, null, null);
    }

    public TransformError(String level, Throwable cause)
    {
        this(level, null, null, cause);
    }

    public TransformError(String level, String errorCode,
        String[] args)
    {
        this(level, errorCode, args, null);
    }

    public TransformError(String level, String errorCode,
        Throwable cause)
    {
        this(level, errorCode, null, cause);
    }

    public TransformError(String level,
        String errorCode, String[] args, Throwable cause)
    {
        super(level, errorCode, args, cause);
    }
}
