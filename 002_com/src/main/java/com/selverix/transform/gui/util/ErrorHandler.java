package com.selverix.transform.gui.util;

import com.selverix.transform.TransformErrorHandler;
import com.selverix.transform.TransformException2;

/**
 * Records non-fatal transform errors so the caller can check them after a run; fatal errors are
 * rethrown.
 */
public class ErrorHandler implements TransformErrorHandler {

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

	/**
	 * Only the FATAL_ERROR level aborts by rethrowing. Every other level just sets the flag, which
	 * stays set until reset.
	 */
	public void handle(TransformException2 exception) throws TransformException2 {
		String level = exception.getLevel();
		if ("FATAL_ERROR".equals(level))
			throw exception;
		else
			errorOccurred = true;
	}

}
