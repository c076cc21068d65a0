/*
 * Routes the TransformLogger calls to one of two logging back ends: an org.apache.log Logger or a
 * Logger2. Each constructor sets only one of the two fields. Every method tries the Logger first
 * and falls back to the Logger2, so whichever back end was supplied receives all messages. If the
 * supplied back end is null, log calls do nothing and the is...Enabled checks return false.
 */
package com.selverix.transform.log;

import com.selverix.transform.TransformLogger;
import com.pelrivan.magicgate.Logger2;

import org.apache.log.Logger;
import org.apache.log.Priority;

public class LogAdapter implements TransformLogger
{

    /**
     * Primary back end; when non-null it handles every call and the Logger2 is never consulted.
     */
    private Logger logger;
    
    /**
     * Used only while logger is null; only the Logger2 constructor sets it.
     */
    private Logger2 fallbackLog;

    public LogAdapter(Logger logger)
    {
        this.logger = logger;
    }
    
    public LogAdapter(Logger2 oldLog)
    {
    	fallbackLog = oldLog;
    }

    public void debug(String message)
    {
        // This is the dispatch used by every method below: the return after the Logger call gives
        // it precedence, and with neither back end the message is dropped silently.
        if (logger != null)
        {
            logger.debug(message);
            return;
        }
        if (fallbackLog != null)
        {
        	fallbackLog.debug(message);
        }
    }

    /**
     * The WithCause variants pass the Throwable through unchanged to whichever back end is
     * present.
     */
    public void debugWithCause(String message, Throwable throwable)
    {
        if (logger != null)
        {
            logger.debug(message, throwable);
            return;
        }
        if (fallbackLog != null)
        {
        	fallbackLog.debugWithCause(message, throwable);
        }
    }

    public void info(String message)
    {
        if (logger != null)
        {
            logger.info(message);
            return;
        }
        if (fallbackLog != null)
        {
        	fallbackLog.info(message);
        }
    }

    public void infoWithCause(String message, Throwable throwable)
    {
        if (logger != null)
        {
            logger.info(message, throwable);
            return;
        }
        if (fallbackLog != null)
        {
        	fallbackLog.infoWithCause(message, throwable);
        }
    }

    public void warn(String message)
    {
        if (logger != null)
        {
            logger.warn(message);
            return;
        }
        if (fallbackLog != null)
        {
        	fallbackLog.warn(message);
        }
    }

    public void warnWithCause(String message, Throwable throwable)
    {
        if (logger != null)
        {
            logger.warn(message, throwable);
            return;
        }
        if (fallbackLog != null)
        {
        	fallbackLog.warnWithCause(message, throwable);
        }
    }

    public void error(String message)
    {
        if (logger != null)
        {
            logger.error(message);
            return;
        }
        if (fallbackLog != null)
        {
        	fallbackLog.error(message);
        }
    }

    /**
     * On the Logger side fatal messages go to fatalError, while the Logger2 receives its own
     * fatalWithCause.
     */
    public void fatalWithCause(String message, Throwable throwable)
    {
        if (logger != null)
        {
            logger.fatalError(message, throwable);
            return;
        }
        if (fallbackLog != null)
        {
        	fallbackLog.fatalWithCause(message, throwable);
        }
    }

    public void errorWithCause(String message, Throwable throwable)
    {
        if (logger != null)
        {
            logger.error(message, throwable);
            return;
        }
        if (fallbackLog != null)
        {
        	fallbackLog.errorWithCause(message, throwable);
        }
    }

    public void fatal(String message)
    {
        if (logger != null)
        {
            logger.fatalError(message);
            return;
        }
        if (fallbackLog != null)
        {
        	fallbackLog.fatal(message);
        }
    }

    /**
     * The priority is handed unchanged to either back end, so both work with the same
     * org.apache.log Priority type.
     */
    public void log(Priority priority, String message)
    {
        if (logger != null)
        {
            logger.log(priority, message);
            return;
        }
        if (fallbackLog != null)
        {
        	fallbackLog.log(priority, message);
        }
    }

    public void logWithCause(Priority priority, String message, Throwable throwable)
    {
        if (logger != null)
        {
            logger.log(priority, message, throwable);
            return;
        }
        if (fallbackLog != null)
        {
        	fallbackLog.logWithCause(priority, message, throwable);
        }
    }

    /**
     * Returns false when neither back end exists, so callers that guard costly message building
     * skip it.
     */
    public boolean isDebugEnabled()
    {
        if (logger != null)
        {
            return logger.isDebugEnabled();
        }
        if (fallbackLog != null)
        {
        	return fallbackLog.isDebugEnabled();
        }
        return false;
    }

    public boolean isInfoEnabled()
    {
        if (logger != null)
        {
            return logger.isInfoEnabled();
        }
        if (fallbackLog != null)
        {
        	// The Logger2 is asked only its general isEnabled, so with that back end the info and
        	// error checks always give the same answer.
        	return fallbackLog.isEnabled();
        }
        return false;
    }

    public boolean isErrorEnabled()
    {
        if (logger != null)
        {
            return logger.isErrorEnabled();
        }
        if (fallbackLog != null)
        {
        	// Same general check as in isInfoEnabled; the Logger path instead asks the error level
        	// specifically.
        	return fallbackLog.isEnabled();
        }
        return false;
    }
}
