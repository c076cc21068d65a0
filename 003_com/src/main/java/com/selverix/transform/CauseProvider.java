package com.selverix.transform;

/**
 * Get the underlying exception.
 * 
 *
 */
public interface CauseProvider {

	/**
	 * Get the underlying exception
	 * @return Exception
	 */
	public abstract Throwable getUnderlying();
}
