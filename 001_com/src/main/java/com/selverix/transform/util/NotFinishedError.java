/*
 * An Error whose message is the given text, if any, followed by a fixed under-development suffix.
 */
package com.selverix.transform.util;

public class NotFinishedError extends Error
{
	private static final String ERROR_MSG = " under development... ...";

	public NotFinishedError()
	{
		super(ERROR_MSG);
	}

	public NotFinishedError(String msg)
	{
		super(msg + ERROR_MSG);
	}

}
