package com.pelrivan.magicgate;

/**
 * This interface gives access to information attached to an exception.
 */
public interface CascadeThrowable
{
    /**
     * Returns the wrapped cause, or null when none was given.
     */
    Throwable getTrace( );

} // end CascadeThrowable
