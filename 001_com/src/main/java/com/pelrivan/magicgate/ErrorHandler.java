package com.pelrivan.magicgate;

/**
 * This class is designed to work as a cascade error handler which collects all CascadeException,
 * and then takes action depending upon whether the exception is fatal, error or
 * warning.  Transform system will announce any exceptions it throws as an CascadeException and those can be caught by this class.
 * Extend this interface to build a custom handler to take custom action upon critical faults.
 */
public interface ErrorHandler {

	/**
	 * Returning normally lets processing continue. Throwing makes callers such as
	 * ValidatingHandler abort and rewrap the exception.
	 */
	public void handleException(final CascadeException cascadeException) throws CascadeException;

}
