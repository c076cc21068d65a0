package com.selverix.transform.license.util;

import com.selverix.framework.license.ILicenseListener;
import com.selverix.transform.log.LoggerFactory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * This is an abstract class that implements the
 * com.selverix.framework.license.ILicenseListener interface and handles
 * registering with com.selverix.framework.license.LicenseHelper.
 * 
 */
public abstract class AbstractLicenseListener implements ILicenseListener {

	// The license helper classname
	protected static final String LICENSE_HELPER_CLASS = "com.selverix.framework.license.LicenseHelper";
	// Method to add the license listener via the helper class
	protected static final String ADD_METHOD = "addLicenseListener";
	// Lazily resolved ILicenseListener class
	static Class licenseListenerClass; 
	// The parameters to pass to the add method
	protected static final Class[] PARAMETERS = new Class[] { licenseListenerClass == null ? licenseListenerClass = classForName("com.selverix.framework.license.ILicenseListener") : licenseListenerClass };
	
	/**
	 * Constructor
	 */
	public AbstractLicenseListener() {
		// register as a ILicenseListener
		registerListener();
	}

	/**
	 * Method to register our listener with the LicenseHelper
	 */
	private void registerListener() {
		// This runs from the constructor, so this object is handed to the helper before any
		// subclass constructor body has run. Reflection lets the class load and work whether or
		// not the helper is on the classpath, and every failure is logged, never thrown.
		try {
			// Get the class
			final Class cls = Class.forName(LICENSE_HELPER_CLASS);
			
			// Create an object of the class
			final Object licenseHelper = cls.newInstance();
			// Get a handle to the add listener method
			final Method method = cls.getMethod(ADD_METHOD, PARAMETERS);

			// Call the method with the parameters
			 method.invoke(licenseHelper, new Object[] { this });
			
			// At this point we have successfully registered 
			LoggerFactory.getLogger().info("Running under framework-engine.");
		} catch (final ClassNotFoundException cnfe) {
			// A missing helper class is the expected case outside the framework engine, so it is
			// logged at info level rather than as an error.
			LoggerFactory.getLogger().info("Not running under framework-engine.");
		} catch (final InstantiationException ie) {
			LoggerFactory.getLogger().error("Could not create instance of " + LICENSE_HELPER_CLASS);
		} catch (final IllegalAccessException iae) {
			LoggerFactory.getLogger().error("Could not create instance of " + LICENSE_HELPER_CLASS);
		} catch (final NoSuchMethodException nsme) {
			LoggerFactory.getLogger().error("Could not find method " + ADD_METHOD + "().");
		} catch (final InvocationTargetException ite) {
			LoggerFactory.getLogger().error("Could not invoke " + ADD_METHOD + "() method.");
		}
	}

	public abstract void newLicenseDeployed();

	/**
	 * Loads the named class, turning a missing class into a NoClassDefFoundError.
	 * 
	 * @param name
	 * @return Class
	 */
	static Class classForName(String name) {
		// Called from a static initializer, where checked exceptions cannot be thrown, so a
		// missing class becomes NoClassDefFoundError. Runtime exceptions and errors pass through
		// unchanged.
		try {
			try {
				return Class.forName(name);
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError().initCause(e);
			}
		} catch (RuntimeException $x) {
			throw $x;
		} catch (Error $x) {
			throw $x;
		} catch (Throwable $x) {
			throw rethrow($x);
		}
	}

	/**
	 * The unchecked cast to T lets any throwable, checked or not, escape without a throws clause.
	 * The RuntimeException return type lets callers write "throw rethrow(x)".
	 */
	private static <T extends Throwable>RuntimeException rethrow(Throwable $x) throws T {
		throw (T)$x;
	}
}
