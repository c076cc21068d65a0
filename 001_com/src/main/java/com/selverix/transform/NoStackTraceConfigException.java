package com.selverix.transform;

import java.io.PrintStream;
import java.io.PrintWriter;

public class NoStackTraceConfigException extends ConfigurationException {
	
	private static final String m_message = "";

	public NoStackTraceConfigException() {
		super(m_message);
	}

	public NoStackTraceConfigException(String message) {
		super(message);
	}

	// Disabling the ability to fill the stacktrace
	public synchronized Throwable fillInStackTrace() {
		// Returns without capturing the stack, so construction is cheaper and the trace stays
		// empty.
		return this;
	}

	// Disabling the ability to print the stacktrace
	public void printStackTrace(PrintStream s) {
	}

	public void printStackTrace(PrintWriter s) {
	}

	
}
