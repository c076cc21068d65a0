/* Stand-in for the framework exception of the maker's component framework that carries a message
 * and no stack trace (not available). */
package com.selverix.framework.exceptions;

public class NoStackTraceException extends RuntimeException
{
	public NoStackTraceException()
	{
		super();
	}

	public NoStackTraceException(String message)
	{
		super(message);
	}

	/**
	 * No stack trace is recorded, so printing this exception shows its message alone.
	 */
	public synchronized Throwable fillInStackTrace()
	{
		return this;
	}
}
