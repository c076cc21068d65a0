package com.selverix.transform.debug;

import com.selverix.transform.util.MessageFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Exception raised within the transformation framework, identified by an
 * error code of the form 200-nnnn.
 * </p>
 */
public class TransformException extends com.selverix.transform.TransformException {

	/**
	 * Codes are compared by value, as in hasErrorCode0006; getMessage and getDisplayMessage pass
	 * the code to MessageFormatter.
	 */
	public static final String ERROR_CODE_0001 = "200-0001";

	public static final String ERROR_CODE_0002 = "200-0002";

	public static final String ERROR_CODE_0003 = "200-0003";

	public static final String ERROR_CODE_0004 = "200-0004";

	public static final String ERROR_CODE_0005 = "200-0005";

	public static final String ERROR_CODE_0006 = "200-0006";

	public static final String ERROR_CODE_0007 = "200-0007";

	public static final String ERROR_CODE_0008 = "200-0008";

	public static final String ERROR_CODE_0009 = "200-0009";

	public static final String ERROR_CODE_0010 = "200-0010";

	public static final String ERROR_CODE_0011 = "200-0011";

	public static final String ERROR_CODE_0012 = "200-0012";

	/**
	 * Once anything is added here, these messages replace the constructor's args whenever a
	 * message is formatted.
	 */
	protected List messages = new ArrayList();

	/**
	 * Instantiate an exception with argument given.
	 * @param errorCode error code
	 * @param message error message
	 */
	public TransformException(String errorCode, String message) {
		this(errorCode, message, (String[]) null, null);
	}

	/**
	 * Instantiate an exception with argument given.
	 * @param errorCode error code
	 * @param message error message
	 * @param logEnabled whether logging is enabled or not
	 */
	public TransformException(String errorCode, String message,
			boolean logEnabled) {
		this(errorCode, message, (String[]) null, null, logEnabled);
	}

	/**
	 * Instantiate an exception with argument given.
	 * @param errorCode error code
	 * @param cause original cause of this exception
	 */
	public TransformException(String errorCode, Throwable cause) {
		this(errorCode, null, (String[]) null, cause);
	}

	/**
	 * Instantiate an exception with argument given.
	 * @param errorCode error code
	 * @param message error message
	 * @param args arguments to instantiate error message
	 */
	public TransformException(String errorCode, String message, String[] args) {
		this(errorCode, message, args, null);
	}

	/**
	 * Instantiate an exception with argument given.
	 * @param errorCode error code
	 * @param message error message
	 * @param cause original cause of this exception
	 */
	public TransformException(String errorCode, String message, Throwable cause) {
		this(errorCode, message, (String[]) null, cause);
	}

	/**
	 * Instantiate an exception with argument given.
	 * @param errorCode error code
	 * @param message error message
	 * @param args arguments to instantiate error message
	 * @param cause original cause of this exception
	 */
	public TransformException(String errorCode, String message, String[] args,
			Throwable cause) {
		super(errorCode, message, args, cause);
	}

	/**
	 * Instantiate an exception with argument given.
	 * @param errorCode error code
	 * @param message error message
	 * @param args arguments to instantiate error message
	 * @param cause original cause of this exception
	 * @param logEnabled whether logging is enabled or not
	 */
	public TransformException(String errorCode, String message, String[] args,
			Throwable cause, boolean logEnabled) {
		super(errorCode, message, args, cause, logEnabled);
	}

	/**
	 * Add an error message
	 * @param message error message to be added
	 */
	public void addMessage(String message) {
		messages.add(message);
	}

	/**
	 * Override getMessage method
	 * @return message associated with this exception
	 */
	public String getMessage() {
		// Added messages take precedence over constructor args. args is overwritten on every call,
		// so messages added later are picked up.
		if (messages.size() > 0) {
			args = messagesToArray(messages);
		}
		// The message is rebuilt from the code and args on each call, replacing any message passed
		// to a constructor.
		message = MessageFormatter.formatMessage(errorCode, args);
		if (cause != null) {
			// The cause's toString goes on a new line after the formatted text.
			message += "\ncascade exception: " + cause.toString(); //$NON-NLS-1$
		}
		return message;
	}

	/**
	 * get display message associated with this exception
	 * @return display message
	 */
	public String getDisplayMessage() {
		// Same args rule as getMessage, but the cause is not appended.
		if (messages.size() > 0) {
			args = messagesToArray(messages);
		}
		displayMessage = MessageFormatter.formatDisplayMessage(errorCode, args);
		return displayMessage;
	}

	/**
	 * Convert a list of messages to array
	 * @param errMsgs list of messages
	 * @return array of messages
	 */
	public String[] messagesToArray(List errMsgs) {
		// The array is sized to the list, so toArray fills it in order. A non-String element
		// throws ArrayStoreException.
		int len = errMsgs.size();
		String[] ret = new String[len];
		errMsgs.toArray(ret);
		return ret;
	}

	/**
	 * Will return true if the errorCode is 200-0006
	 */
	public boolean hasErrorCode0006() {
		// Calling equals on the constant makes a null errorCode return false.
		return ERROR_CODE_0006.equals(errorCode);
	}
}
