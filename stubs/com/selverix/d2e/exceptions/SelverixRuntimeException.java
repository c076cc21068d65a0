/* Stand-in for the runtime exception of the maker's d2e utility library (not available): a
 * message with its cause. */
package com.selverix.d2e.exceptions;

public class SelverixRuntimeException extends RuntimeException
{
	public SelverixRuntimeException(Throwable cause, String message)
	{
		super(message, cause);
	}
}
