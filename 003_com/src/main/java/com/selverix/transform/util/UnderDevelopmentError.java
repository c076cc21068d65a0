/*
 * Unchecked Error whose message is the given text, if any, followed by a fixed under-development
 * suffix.
 */
package com.selverix.transform.util;

public class UnderDevelopmentError extends Error {
	private static final String MESSAGE_SUFFIX = " under development... ...";

	public UnderDevelopmentError() {
		super(MESSAGE_SUFFIX);
	}

	public UnderDevelopmentError(String message) {
		super(message + MESSAGE_SUFFIX);
	}
}
