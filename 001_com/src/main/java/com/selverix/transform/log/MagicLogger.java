package com.selverix.transform.log;

import com.selverix.transform.LogInterface;

import org.apache.log.Logger;
import org.apache.log.Priority;

/**
 * Logging interface to hold our transition to the LogKit routines.
 */
public class MagicLogger implements LogInterface
{
    /**
     * Exactly one of the two delegates is set, depending on the constructor used. Every method
     * prefers logkit_log, then xmlgLog. If the constructor argument was null, both stay null, and
     * every call does nothing.
     */
    private Logger logkit_log;
    private com.pelrivan.magicgate.LogInterface xmlgLog;

    /**
     * Leaves xmlgLog null, so all calls go to the LogKit logger.
     */
    public MagicLogger(Logger logger)
    {
        this.logkit_log = logger;
    }
    
    /**
     * Leaves logkit_log null, so all calls go to the magicgate logger.
     */
    public MagicLogger(com.pelrivan.magicgate.LogInterface oldLog)
    {
        this.xmlgLog = oldLog;
    }

    /**
     * Delegated debug logger.
     * @param message the debug message to write to the log.
     */
    @Override
	public void debug(String message)
    {
        // test to see which type of logger we currently have assigned
        if(logkit_log != null)
            logkit_log.debug(message);
        else if(xmlgLog != null)
            xmlgLog.debug(message);
    }

    /**
     * Delegated debug logger.
     * @param message the debug message to write to the log.
     */
    @Override
	public void debug(String message, Throwable throwable)
    {
        // test to see which type of logger we currently have assigned
        if(logkit_log != null)
            logkit_log.debug(message, throwable);
        else if(xmlgLog != null)
            xmlgLog.debug(message, throwable);
    }

    /**
     * Delegated info logger.
     * @param message the info message to write to the log.
     */
    @Override
	public void info(String message)
    {
        // test to see which type of logger we currently have assigned
        if(logkit_log != null)
            logkit_log.info(message);
        else if(xmlgLog != null)
            xmlgLog.info(message);
    }

    /**
     * Delegated info logger.
     * @param message the info message to write to the log.
     */
    @Override
	public void info(String message, Throwable throwable)
    {
        // test to see which type of logger we currently have assigned
        if(logkit_log != null)
            logkit_log.info(message, throwable);
        else if(xmlgLog != null)
            xmlgLog.info(message, throwable);
    }

    /**
     * Delegated warn logger.
     * @param message the warn message to write to the log.
     */
    @Override
	public void warn(String message)
    {
        // test to see which type of logger we currently have assigned
        if(logkit_log != null)
            logkit_log.warn(message);
        else if(xmlgLog != null)
            xmlgLog.warn(message);
    }

    /**
     * Delegated warn logger.
     * @param message the warn message to write to the log.
     */
    @Override
	public void warn(String message, Throwable throwable)
    {
        // test to see which type of logger we currently have assigned
        if(logkit_log != null)
            logkit_log.warn(message, throwable);
        else if(xmlgLog != null)
            xmlgLog.warn(message, throwable);
    }

    /**
     * Delegated error logger.
     * @param message the error message to write to the log.
     */
    @Override
	public void error(String message)
    {
        // test to see which type of logger we currently have assigned
        if(logkit_log != null)
            logkit_log.error(message);
        else if(xmlgLog != null)
            xmlgLog.error(message);
    }

    /**
     * Delegated error logger.
     * @param message the error message to write to the log.
     */
    @Override
	public void error(String message, Throwable throwable)
    {
        // test to see which type of logger we currently have assigned
        if(logkit_log != null)
            logkit_log.error(message, throwable);
        else if(xmlgLog != null)
            xmlgLog.error(message, throwable);
    }

    /**
     * Delegated fatalError logger.
     * @param message the fatalError message to write to the log.
     */
    @Override
	public void fatalError(String message)
    {
        // test to see which type of logger we currently have assigned
        if(logkit_log != null)
            logkit_log.fatalError(message);
        else if(xmlgLog != null)
            xmlgLog.fatalError(message);
    }

    /**
     * Delegated fatalError logger.
     * @param message the fatalError message to write to the log.
     */
    @Override
	public void fatalError(String message, Throwable throwable)
    {
        // test to see which type of logger we currently have assigned
        if(logkit_log != null)
            logkit_log.fatalError(message, throwable);
        else if(xmlgLog != null)
            xmlgLog.fatalError(message, throwable);
    }

    /**
     * Delegated generic logger.
     * @param message the log message
     */
    @Override
	public void log(org.apache.log.Priority priority, String message)
    {
        // test to see which type of logger we currently have assigned
        if(logkit_log != null)
            logkit_log.log(priority,message);
        else if(xmlgLog != null)
            xmlgLog.log(priority, message);
    }

    /**
     * Delegated generic logger.
     * @param message the log message
     */
    @Override
	public void log(org.apache.log.Priority priority, String message, Throwable throwable)
    {
        // test to see which type of logger we currently have assigned
        if(logkit_log != null)
            logkit_log.log(priority,message,throwable);
        else if(xmlgLog != null)
            xmlgLog.log(priority, message, throwable);
    }

    /**
     * Check if debugging is enabled.
     * @return boolean value of true for enabled debug logging.
     */
    @Override
	public boolean isDebugEnabled()
    {
        // test to see which type of logger we currently have assigned
        if(logkit_log != null)
            return logkit_log.isDebugEnabled();
        else if(xmlgLog != null)
            return xmlgLog.isDebugEnabled();
        // Reached only when neither delegate is set; in that case nothing is logged, so debug
        // output is reported as disabled.
        return false;
    }

    /**
     * Check if informational logging is enabled.
     * @return boolean value of true for enabled info logging.
     */
    @Override
	public boolean isInfoEnabled()
    {
        // test to see which type of logger we currently have assigned
        if(logkit_log != null)
            return logkit_log.isInfoEnabled();
        else if(xmlgLog != null)
            return xmlgLog.isInfoEnabled();
        // Reached only when both delegates are null; info output is then reported as disabled, in
        // line with the no-op logging methods.
        return false;
    }
}
