/* Stand-in for the general runtime exception of the maker's component framework (not available). */
package com.selverix.framework.exceptions;

public class GenericRuntimeException extends RuntimeException
{
	public GenericRuntimeException(String message)
	{
		super(message);
	}

	public GenericRuntimeException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
