package com.selverix.transform;

/**
 * Basic Throwable Interface for Exceptions
 */
public interface CascadeThrowable
{
	/**
	 * Returns the wrapped cause, or null when none was given.
	 */
	public Throwable getTrace( );
}
