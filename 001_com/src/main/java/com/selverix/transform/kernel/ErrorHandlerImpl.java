/*
 * Adapts a transform-layer CascadeException to an optional magicgate ErrorHandler. With a wrapped
 * handler, each exception is rewrapped with its level and code, and the original is rethrown if
 * that handler throws. Without one, only FATAL_ERROR is rethrown and every other level is dropped.
 */
package com.selverix.transform.kernel;

import com.selverix.transform.CascadeException;
import com.selverix.transform.ErrorHandler;

public class ErrorHandlerImpl implements ErrorHandler {

    com.pelrivan.magicgate.ErrorHandler oldHandler;

    public ErrorHandlerImpl() {
    }

    public ErrorHandlerImpl(com.pelrivan.magicgate.ErrorHandler handler) {
        oldHandler = handler;
    }

    public void handleException(CascadeException exception)
            throws CascadeException {
        if (oldHandler != null) {
            try {
                oldHandler
                        .handleException(new com.pelrivan.magicgate.CascadeException(
                                exception.getErrorLevel(), exception
                                        .getErrorCode(), exception));
            } catch (com.pelrivan.magicgate.CascadeException e) {
                // The original transform-layer exception is rethrown rather than the magicgate
                // one, so callers keep receiving the com.selverix type.
                throw exception;
            }
        } else {
            // Putting the constant first means a null error level counts as non-fatal instead of
            // failing.
            if ("FATAL_ERROR".equals(exception.getErrorLevel())) {
                throw exception;
            }
            // ignore warning
        }
    }
}
