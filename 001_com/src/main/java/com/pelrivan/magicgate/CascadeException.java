package com.pelrivan.magicgate;

import com.selverix.transform.log.LoggerFactory;
import com.selverix.transform.util.MsgHelper;

import org.apache.log.Priority;

/**
 * An Exception Class, which supports the cascading of an exception.When an
 * exception is thrown throughout the system, it passes
 * many class methods. An exception is passed out of the initial class to a calling class, and
 * eventually passed up to the point where it is finally caught and finally handled by the
 * system. The catch clause of the class will check all the thrown exceptions. The final destination
 * is usually the ErrorHandler.  This class allows the finally calling class to know what
 * cascade classes the exceptions are thrown from, and get detail information about the exceptions.
 */
public class CascadeException extends Exception
	implements CascadeThrowable
{
	
	/**
	 * Levels are passed by name to Priority.getPriorityForName when logging.
	 */
	public static final String WARN_LEVEL   = "WARN"; //$NON-NLS-1$
	
	public static final String ERROR_LEVEL  = "ERROR"; //$NON-NLS-1$
	
	public static final String FATAL_ERROR_LEVEL = "FATAL_ERROR"; //$NON-NLS-1$
	
	/**
	 * Exception's own cause is never set. The wrapped throwable is reachable only through
	 * getTrace.
	 */
	protected Throwable throwable;
	
	protected String level;
	
	protected String msgCode;
	
	protected String[] formatArgs;
	
	protected String detailMessage;
	
	protected String displayMessage;
	
    /**
     * Defaults to true. Only the five-argument constructor can turn logging off.
     */
    protected boolean writeLog = true;
  
	/**
	 *  Constructor with the message
	 */
	public CascadeException(final String errorMessage)
	{
		level            = FATAL_ERROR_LEVEL;
		msgCode          = null;
		formatArgs       = null;
		throwable        = null;
		detailMessage    = errorMessage;
		displayMessage   = errorMessage;
	}

	
	
   /**
	 * Constructor with the exception level and error code
	 * 
	 * @param level	
	 *         The exception level for logging
	 * @param msgCode
	 *         The code for getting the message template
	 */
	public CascadeException(final String level, final String msgCode)
	{
	    this(level, msgCode, null, null);
	}

    /**
     * Constructor with the exception level and error cause.
     *
     * @param level
     * The exception level for logging
     * @param throwable
     * The exception to be wrapped.
     */
    public CascadeException(final String level, final Throwable throwable)
    {
        this(level, null, null, throwable);
    }

    /**
     * Constructor with the exception level, error code and message parameters.
     *
     * @param level
     * The exception level for logging
     * @param msgCode
     * error code
     * @param formatArgs
     * message parameter argument to embed within the error message text
     */
    public CascadeException(final String level, final String msgCode,
                            final String[] formatArgs)
    {
        this(level, msgCode, formatArgs, null);
    }

    /**
     * Constructor with the exception level, error code, message parameters and
     * exception cause.
     *
     * @param level
     * The exception level for logging
     * @param msgCode
     * error code
     * @param throwable
     * The exception to be wrapped.
     */
    public CascadeException(final String level, final String msgCode,
                            final Throwable throwable)
    {
        this(level, msgCode, null, throwable);
    }
    /**
     * 
     * a constructor with a parameter, which denotes whether this exception will be logged or not.
     * 
     *
     * @param level String
     * @param msgCode String
     * @param formatArgs String[]
     * @param throwable Throwable
     * @param wlog boolean
     */
    public CascadeException(final String level, final String msgCode,
            final String[] formatArgs, final Throwable throwable,boolean wlog)
    {
    	// Must be assigned before logException runs at the end, because that method reads it.
    	this.writeLog=wlog;
    	this.detailMessage=MsgHelper.getLogMsg(msgCode,formatArgs);
    	// The detail message is the log message, then "\ncascade exception: ", then the cause's
    	// toString.
    	if(throwable!=null)
    		this.detailMessage+="\ncascade exception: "+throwable.toString();
    	// The display message never includes the cause text.
    	this.displayMessage=MsgHelper.getDisplayMsg(msgCode, formatArgs);
    	this.throwable=throwable;    
    	this.msgCode=msgCode;
    	this.level=level;
    	this.formatArgs=formatArgs;
    	// A null level skips logging. Otherwise each construction logs once, even if the exception
    	// is never thrown.
    	if(level!=null)
    		logException(level,msgCode,formatArgs,throwable);
 	
    	
    }
    
    /**
     * Exception Cascade constructor
     *
     * @param level
     * The exception level for logging
     * @param msgCode
     * error code
     * @param formatArgs
     * message parameter argument to embed within the error message text
     * @param throwable
     * The exception to be cascade.
     */
    public CascadeException(final String level, final String msgCode,
                            final String[] formatArgs, final Throwable throwable)
    {
    	
    	// writeLog keeps its default of true, so this form always logs when level is non-null.
    	this.detailMessage=MsgHelper.getLogMsg(msgCode,formatArgs);
    	if(throwable!=null)
    		this.detailMessage+="\ncascade exception: "+throwable.toString();
    	this.displayMessage=MsgHelper.getDisplayMsg(msgCode, formatArgs);
    	this.throwable=throwable;    
    	this.msgCode=msgCode;
    	this.level=level;
    	this.formatArgs=formatArgs;
    	if(level!=null)
    		logException(level,msgCode,formatArgs,throwable);
    }



  	public String getErrorCode(){
  		return msgCode;
  	}
  	
  	public String getErrorLevel(){
		return level;
	}
	
	public final Throwable getTrace( )
	{
		return throwable;
	}

    /**
     * toString goes through getMessage, so it also carries the detail message and any cause text.
     */
    public String getMessage( )
     {
	   return this.detailMessage;
     }

     public String getDisplayMessage( )
     {
	   return displayMessage;
    }
   

	
	/**
	 * The logged text is rebuilt from MsgHelper rather than detailMessage. The cause is passed
	 * separately as the throwable argument.
	 */
	private synchronized void logException(final String level,final String msgCode,final String[] formatArgs,final Throwable throwable){
		if(this.writeLog){
		LoggerFactory.getLogger().log(Priority.getPriorityForName(level),
                                           MsgHelper.getLogMsg(msgCode,
					formatArgs),
					throwable);
		}
	}
	
	
	
}
