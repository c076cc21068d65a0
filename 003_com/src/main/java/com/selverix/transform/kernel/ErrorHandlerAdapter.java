/*
 * Adapts the external ErrorHandler2 interface to this package's own, so a handler registered
 * through TransformerAdapter receives this package's errors.
 */
package com.selverix.transform.kernel;

import com.selverix.transform.ErrorHandler2;
import com.selverix.transform.TransformException;

public class ErrorHandlerAdapter implements ErrorHandler2 {
	com.pelrivan.magicgate.ErrorHandler2 errorHandler;

	public ErrorHandlerAdapter() {
		super();
	}

	public ErrorHandlerAdapter(com.pelrivan.magicgate.ErrorHandler2 handler) {
		this.errorHandler = handler;
	}

	/**
	 * Passes the error on wrapped with its level and code, and rethrows the original if the
	 * handler throws; with no handler, only a FATAL_ERROR level is rethrown and other levels are
	 * ignored.
	 */
	public void handle(TransformException exception) throws TransformException {
		if (errorHandler != null) {
			try {
				errorHandler.handle(new com.pelrivan.magicgate.TransformException(
						exception.getLevel(), exception.getErrorCode(),
						exception));
			} catch (com.pelrivan.magicgate.TransformException te) {
				throw exception;
			}
		} else {
			if ("FATAL_ERROR".equals(exception
					.getLevel())) {
				throw exception;
			}
		}
	}
}
