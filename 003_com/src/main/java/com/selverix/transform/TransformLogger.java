/*
 * Logging sink that the application plugs into the engine through TransformEngine.setLogger. It
 * has a plain and a with-cause method per level, generic calls keyed by a Priority, and checks for
 * whether error or debug output is enabled.
 */
package com.selverix.transform;

import org.apache.log.Priority;

/**
 * This interface allows the applicaiton to specify a default logger implementation for the
 * engine.
 *
 */
public interface TransformLogger
{
	public void debug(String arg0);
	public void debugWithCause(String arg0, Throwable arg1);
	public void info(String arg0);
	public void fatalWithCause(String arg0, Throwable arg1);
	public void error(String arg0);
	public void infoWithCause(String arg0, Throwable arg1);
	public void warn(String arg0);
	public void errorWithCause(String arg0, Throwable arg1);
	public void fatal(String arg0);
	public void warnWithCause(String arg0, Throwable arg1);
	public void log(Priority arg0, String arg1);
	public void logWithCause(Priority arg0, String arg1, Throwable arg2);
	public boolean isErrorEnabled();
	public boolean isDebugEnabled();
}
