package com.pelrivan.magicgate;

import org.apache.log.Priority;

/**
 *
 * This is an interface for a log like class.
 * To setup logger for system, use MagicGateTransformFactory.setupLogger() and pass in
 * a class implements this class as parameter.
 */
public interface LogInterface {

	/**
	 * An implementation is installed through MagicGateTransformFactory.setupLogger, which hands it
	 * to LoggerFactory.
	 */
	public void debug(final String message);
	
	public void debug(final String message, final Throwable throwable);
	
	public void info(final String message);
	
	public void info(final String message, final Throwable throwable);
	
	public void warn(final String message);
	
	public void warn(final String message, final Throwable throwable);
	
	public void error(final String message);
	
	public void error(final String message, final Throwable throwable);
	
	public void fatalError(final String message);
	
	public void fatalError(final String message, final Throwable throwable);
	
	public void log(final Priority priority, final String message);
	
	public void log(final Priority priority, final String message, final Throwable throwable);
	
	/**
	 * Callers can test these before building costly debug or info messages.
	 */
	public boolean isDebugEnabled();
	
	public boolean isInfoEnabled();

}
