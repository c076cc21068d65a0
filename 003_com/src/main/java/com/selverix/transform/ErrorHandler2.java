package com.selverix.transform;

/**
 * The error handler
 * 
 *
 */
public interface ErrorHandler2 {
	
	/**
	 * The handle
	 * @param ex The transform exception
	 * @throws TransformException The transform exception
	 * 
	 */
	public void handle(TransformException ex)
	throws TransformException;
}
