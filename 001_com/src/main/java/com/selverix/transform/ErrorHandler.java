package com.selverix.transform;

/**
 * An error handler will be used to propagate any exception to its caller.
 */
public interface ErrorHandler {
    /**
     * Implementations decide whether the exception is rethrown to the caller.
     */
    public void handleException(CascadeException e) throws CascadeException;
}
