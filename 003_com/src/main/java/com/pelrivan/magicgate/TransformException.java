package com.pelrivan.magicgate;

import com.selverix.transform.log.LogConfigurator;
import com.selverix.transform.util.MessageFormatter;

import org.apache.log.Priority;

/**
 *  Exception of Transform
 */
public class TransformException extends Exception implements CauseAware {

    /**
     * The level strings go to Priority.getPriorityForName when logging, so they need to be names
     * that Priority recognises.
     */
    public static final String LEVEL_WARN = "WARN";
    public static final String LEVEL_ERROR = "ERROR";
    public static final String LEVEL_FATAL = "FATAL_ERROR";
    protected Throwable cause = null;
    /**
     * Only the message-only constructor keeps this default. The others overwrite it with their
     * level argument, which may be null.
     */
    protected String level = LEVEL_FATAL;
    protected String messageKey = null;
    protected String[] arguments = null;
    protected String message = null;
    protected String displayMessage = null;
    /**
     * Only the five-argument constructor can set this to false. logException reads it.
     */
    protected boolean logEnabled = true;



    /**
     *  new Transform Exception
     *
     *@param  message  String
     */
    public TransformException(String message) {
        // This constructor never logs. It leaves key, arguments and cause null.
        this.message = message;
        this.displayMessage = message;
    }


    /**
     *  constructor for the TransformException object
     *
     *@param  level                   level
     *@param  msgKey                  msgKey
     */
    public TransformException(String level, String msgKey) {
        this(level, msgKey, null, null);
    }


    /**
     *  Constructor for the TransformException object
     *
     *@param  level       level
     *@param  cause       cause
     */
    public TransformException(String level, Throwable cause) {
        this(level, null, null, cause);
    }


    /**
     *  Constructor for the TransformException object
     *
     *@param  level       level
     *@param  msgKey      msgKey
     *@param  arguments   arguments
     */
    public TransformException(String level, String msgKey, String[] arguments) {
        this(level, msgKey, arguments, null);
    }


    /**
     *  Constructor for the TransformException object
     *
     *@param  level                   level
     *@param  msgKey                  msgKey
     *@param  cause                   cause
     */
    public TransformException(String level, String msgKey, Throwable cause) {
        this(level, msgKey, null, cause);
    }


    /**
     *  Constructor for the TransformException object
     *
     *@param  level                   level
     *@param  msgKey                  msgKey
     *@param  arguments               arguments
     *@param  cause                   cause
     */
    public TransformException(String level, String msgKey, String[] arguments, Throwable cause) {
        // Example: a cause of new IOException("x") gives "<formatted text>\ncascade exception:
        // java.io.IOException: x".
        this.message = MessageFormatter.format(msgKey, arguments);
        if(cause!=null)
        {
        	this.message=this.message+"\ncascade exception: "+cause.toString();
        }
        // The display text is formatted separately and never has the cause appended.
        this.displayMessage = MessageFormatter.formatDisplay(msgKey, arguments);
        this.cause = cause;
        this.messageKey = msgKey;
        this.level = level;
        this.arguments = arguments;
        // With a null level the exception is built silently. Otherwise it is logged here, once per
        // construction, before anyone catches it.
        if (level != null) {
            logException(level, msgKey, arguments, cause);
        }
    }


    /**
     *  Constructor for the TransformException object
     *
     *@param  level                   level
     *@param  msgKey                  msgKey
     *@param  arguments               arguments
     *@param  cause                   cause
     *@param  wlog                    wlog
     */
    public TransformException(String level, String msgKey, String[] arguments, Throwable cause, boolean wlog) {
        // This must be set before logException runs below, because logException reads the flag.
        // With false nothing is logged, even for a non-null level.
        this.logEnabled = wlog;
        this.message = MessageFormatter.format(msgKey, arguments);
        if(cause!=null)
        {
        	this.message=this.message+"\ncascade exception: "+cause.toString();
        }
        this.displayMessage = MessageFormatter.formatDisplay(msgKey, arguments);
        this.cause = cause;
        this.messageKey = msgKey;
        this.level = level;
        this.arguments = arguments;
        if (level != null) {
            logException(level, msgKey, arguments, cause);
        }
    }


    /**
     *  Gets the messageKey attribute of the TransformException object
     *
     *@return    The messageKey value
     */
    public String getMessageKey() {
        return this.messageKey;
    }


    /**
     *  Gets the level attribute of the TransformException object
     *
     *@return    The level value
     */
    public String getLevel() {
        return this.level;
    }


    /**
     *  Gets the cause attribute of the TransformException object
     *
     *@return    The cause value
     */
    final public Throwable getCause() {
        // Final, so subclasses cannot change what CauseAware.getCause returns.
        return cause;
    }


    /**
     *  Gets the message attribute of the TransformException object
     *
     *@return    The message value
     */
	public String getMessage() {
		// Returns the field built in the constructor. Throwable's own message is never set.
		return this.message;
	}
	
	public String getDisplayMessage(){
		// Unlike getMessage, this text carries no cause suffix.
		return this.displayMessage;
	}


    /**
     *  Log the exception
     *
     *@param  level      level
     *@param  messageKey messageKey
     *@param  arguments  arguments
     *@param  cause      cause
     */
    protected synchronized void logException(String level, String messageKey, String[] arguments, Throwable cause) {
        // The logged text is formatted again from key and arguments, so it lacks the cascade
        // suffix. The cause is passed separately.
        if (logEnabled) {
            LogConfigurator.getLog().logWithCause(Priority.getPriorityForName(level), 
            									  MessageFormatter.format(messageKey, arguments),
            									  cause);
        }
    }
}
