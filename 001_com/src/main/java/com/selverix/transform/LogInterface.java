package com.selverix.transform;

import org.apache.log.Priority;

/**
 *  Provide a simple abstract interface into logging. Not all
 *  the methods might be supported by a particular logging system.
 */
public interface LogInterface {
	/**
	 * Per the header, an implementation may not support every method.
	 */
	public void debug( String message );
	public void debug( String message, Throwable t);
	public void info( String message );
	public void info( String message, Throwable t);
	public void warn( String message );
	public void warn( String message, Throwable t);
	public void error( String message );
	public void error( String message, Throwable t);
	public void fatalError( String message );
	public void fatalError( String message, Throwable t);
	public void log( Priority priority, String message );
	/**
	 * CascadeException logs through this form, passing itself as the throwable.
	 */
	public void log( Priority priority, String message, Throwable t );
	/**
	 * Lets callers skip building text that would be dropped.
	 */
	public boolean isDebugEnabled() ;
	public boolean isInfoEnabled() ;
}
