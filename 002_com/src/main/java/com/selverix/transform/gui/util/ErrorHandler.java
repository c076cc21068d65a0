/*
 * Records that a non-fatal error was reported so the caller can check afterwards, while any
 * exception at FATAL_ERROR level is thrown back to stop processing.
 */
package com.selverix.transform.gui.util;

import com.selverix.transform.CascadeException;

public class ErrorHandler implements com.selverix.transform.ErrorHandler {

	private boolean errorOccurred;

	public ErrorHandler() {
		super();
	}

	public void reset() {
		errorOccurred = false;
	}

	public boolean isErrorOccurred() {
		return errorOccurred;
	}

	public void handleException(CascadeException exception) throws CascadeException {
		String level = exception.getErrorLevel();
		if ("FATAL_ERROR".equals(level))
			throw exception;
		else
			errorOccurred = true;
	}

}
