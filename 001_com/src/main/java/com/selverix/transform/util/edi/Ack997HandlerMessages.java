package com.selverix.transform.util.edi;

import com.selverix.framework.util.message.ISelverixLogger;
import com.selverix.transform.util.edi.i18n.Ack997HandlerMessageResources;
import com.selverix.transform.util.edi.messages.AckNotRecognizedMessage;
import com.selverix.transform.util.edi.messages.OpenXDocStreamErrorMessage;
import com.selverix.transform.util.edi.messages.XDocIsNullMessage;

/**
 * This class contains a set of static functions that encapsulate the
 * issuance of all messages issued by [{@link Ack997Handler}].
 * <p>
 * A log is given every time an event is received notifying that a process is
 * being started.<br>
 * A log is given every time an event is received notifying that a process is
 * being captured and configuration details are being set.
 */
public final class Ack997HandlerMessages {

	/**
	 * Return true if a message with the logging level of DEBUG is eligible for
	 * issuance by [{@link ISelverixLogger}].
	 */
	public static boolean testProcessConfigure(ISelverixLogger logger) {
		// Every debug-level test in this class makes this same call, so enabling debug turns on
		// all informational messages here together.
		return logger.isDebugEnabled();
	}

	/**
	 * Dynamically format and conditionally issue through [{@link ISelverixLogger}]
	 * an informational message indicating that a process is being captured and
	 * configuration details are being set.
	 *
	 * @param logger [{@link ISelverixLogger}] through which to issue the
	 * 		information
	 * @param eventName name of the configuration event
	 */
	public static void issueProcessConfigure(ISelverixLogger logger, String eventName) {
		// Passing null routes to the branch that logs the bare text, so both overloads share one
		// code path.
		issueProcessConfigure(logger, eventName, null);
	}

	/**
	 * Dynamically format and conditionally issue through [{@link ISelverixLogger}]
	 * an informational message indicating that a process is being captured and
	 * configuration details are being set.
	 *
	 * @param logger [{@link ISelverixLogger}] through which to issue the
	 * 		information
	 * @param eventName name of the configuration event
	 * @param relatedException an optional Exception related to this message
	 */
	public static void issueProcessConfigure(ISelverixLogger logger, String eventName, Throwable relatedException) {
		// Checking the level first skips the resource lookup and pattern parsing entirely when
		// debug output is off. formatProcessConfigure itself is never gated, so direct callers
		// always pay that cost.
		if (testProcessConfigure(logger)) {
			String msg = formatProcessConfigure(eventName);
			if (relatedException == null) {
				logger.log(msg);
			}
			else {
				// Only the exception's toString() is appended, after a line break. That is its
				// class name and message, with no stack trace. Example:
				// "text\njava.io.IOException: closed".
				logger.log(msg + "\n" + relatedException.toString());
			}
		}
	}

	/**
	 * Format a version of the informational message indicating that a process
	 * is being captured and configuration details are being set.  The message
	 * is formatted according to the current locale.
	 *
	 * @param eventName name of the configuration event
	 */
	public static String formatProcessConfigure(String eventName) {
		// The localized text is a MessageFormat pattern, so a single quote in it starts quoted
		// text and must be doubled to print. A pattern without {0} silently drops eventName.
		String msgFormat = Ack997HandlerMessageResources.getLocalizedProcessConfigureMessageText();
		// MessageFormat puts eventName in place of {0}. With a pattern "Configuring {0}" and
		// eventName "load", the result is "Configuring load". A null eventName prints as "null".
		// Braces inside eventName are copied literally because arguments are not parsed as
		// patterns.
		return java.text.MessageFormat.format(msgFormat, eventName);
	}

	/**
	 * Return true if a message with the logging level of DEBUG is eligible for
	 * issuance by [{@link ISelverixLogger}].
	 */
	public static boolean testProcessInit(ISelverixLogger logger) {
		return logger.isDebugEnabled();
	}

	/**
	 * Dynamically format and conditionally issue through [{@link ISelverixLogger}]
	 * an informational message indicating that a process is being initialized.
	 *
	 * @param logger [{@link ISelverixLogger}] through which to issue the
	 * 		information
	 */
	public static void issueProcessInit(ISelverixLogger logger) {
		// Nothing is formatted unless debug is enabled. A null logger throws NullPointerException
		// from the level test before any text is built.
		if (testProcessInit(logger)) logger.log(formatProcessInit());
	}

	/**
	 * Dynamically format and conditionally issue through [{@link ISelverixLogger}]
	 * an informational message indicating that a process is being initialized.
	 *
	 * @param logger [{@link ISelverixLogger}] through which to issue the
	 * 		information
	 * @param relatedException an Exception related to this message
	 */
	public static void issueProcessInit(ISelverixLogger logger, Throwable relatedException) {
		// relatedException must not be null here. Unlike the overloads marked optional, there is
		// no null check, so a null argument throws NullPointerException from toString(). That
		// happens only when debug output is on, so quieter configurations never show it.
		if (testProcessInit(logger))
			logger.log(formatProcessInit() + "\n" + relatedException.toString());
	}

	/**
	 * Format a version of the informational message indicating that a process
	 * is being initialized.  The message is formatted according to the current
	 * locale.
	 */
	public static String formatProcessInit() {
		// This text takes no arguments, so it is returned as is and never passed through
		// MessageFormat. Quotes and braces in it therefore appear literally, unlike in the texts
		// used by the formatters that take parameters.
		return Ack997HandlerMessageResources.getLocalizedProcessInitMessageText();
	}

	/**
	 * Return true if a message with the logging level of DEBUG is eligible for
	 * issuance by [{@link ISelverixLogger}].
	 */
	public static boolean testProcessInitDone(ISelverixLogger logger) {
		return logger.isDebugEnabled();
	}

	/**
	 * Dynamically format and conditionally issue through [{@link ISelverixLogger}]
	 * an informational message indicating that a process has been successfully
	 * initialized.
	 *
	 * @param logger [{@link ISelverixLogger}] through which to issue the
	 * 		information
	 */
	public static void issueProcessInitDone(ISelverixLogger logger) {
		if (testProcessInitDone(logger)) logger.log(formatProcessInitDone());
	}

	/**
	 * Dynamically format and conditionally issue through [{@link ISelverixLogger}]
	 * an informational message indicating that a process has been successfully
	 * initialized.
	 *
	 * @param logger [{@link ISelverixLogger}] through which to issue the
	 * 		information
	 * @param relatedException an Exception related to this message
	 */
	public static void issueProcessInitDone(ISelverixLogger logger, Throwable relatedException) {
		// Same precondition as issueProcessInit: a null relatedException throws
		// NullPointerException, but only when debug is enabled.
		if (testProcessInitDone(logger))
			logger.log(formatProcessInitDone() + "\n" + relatedException.toString());
	}

	/**
	 * Format a version of the informational message indicating that a process
	 * has been successfully initialized.  The message is formatted according
	 * to the current locale.
	 */
	public static String formatProcessInitDone() {
		return Ack997HandlerMessageResources.getLocalizedProcessInitDoneMessageText();
	}

	/**
	 * Return true if a message with the logging level of DEBUG is eligible for
	 * issuance by [{@link ISelverixLogger}].
	 */
	public static boolean testStartProcess(ISelverixLogger logger) {
		return logger.isDebugEnabled();
	}

	/**
	 * Dynamically format and conditionally issue through [{@link ISelverixLogger}]
	 * an informational message indicating that a process has been successfully
	 * started.
	 *
	 * @param logger [{@link ISelverixLogger}] through which to issue the
	 * 		information
	 */
	public static void issueStartProcess(ISelverixLogger logger) {
		if (testStartProcess(logger)) logger.log(formatStartProcess());
	}

	/**
	 * Dynamically format and conditionally issue through [{@link ISelverixLogger}]
	 * an informational message indicating that a process has been successfully
	 * started.
	 *
	 * @param logger [{@link ISelverixLogger}] through which to issue the
	 * 		information
	 * @param relatedException an Exception related to this message
	 */
	public static void issueStartProcess(ISelverixLogger logger, Throwable relatedException) {
		// relatedException is dereferenced without a check, so it must not be null whenever debug
		// is enabled.
		if (testStartProcess(logger))
			logger.log(formatStartProcess() + "\n" + relatedException.toString());
	}

	/**
	 * Format a version of the informational message indicating that a process
	 * has been successfully started.  The message is formatted according to the
	 * current locale.
	 */
	public static String formatStartProcess() {
		return Ack997HandlerMessageResources.getLocalizedStartProcessMessageText();
	}

	/**
	 * Return true if a message with the logging level of ERROR is eligible for
	 * issuance by [{@link ISelverixLogger}].
	 */
	public static boolean testXDocIsNull(ISelverixLogger logger) {
		// The argument names one particular error rather than a level. EDIMessageSenderMessages
		// passes the identical literal, so both classes test the logger against the same key, and
		// changing it here makes the two calls differ.
		return logger.isErrorEnabled("XDocIsNull(EDISplitter)");
	}

	/**
	 * Dynamically format and conditionally issue through [{@link ISelverixLogger}]
	 * an error message indicating that a search for an XML document with a
	 * specific name failed.
	 *
	 * @param logger [{@link ISelverixLogger}] through which to issue the
	 * 		information
	 * @param lookForDocName name of the XML document being searched for
	 * @param pxdTrace indication of which stream manager is being searched and
	 * 		which sequence of streams has been searched
	 */
	public static void issueXDocIsNull(ISelverixLogger logger, String lookForDocName, String pxdTrace) {
		issueXDocIsNull(logger, lookForDocName, pxdTrace, null);
	}

	/**
	 * Dynamically format and conditionally issue through [{@link ISelverixLogger}]
	 * an error message indicating that a search for an XML document with a
	 * specific name failed.
	 *
	 * @param logger [{@link ISelverixLogger}] through which to issue the
	 * 		information
	 * @param lookForDocName name of the XML document being searched for
	 * @param pxdTrace indication of which stream manager is being searched and
	 * 		which sequence of streams has been searched
	 * @param relatedException an optional Exception related to this message
	 */
	public static void issueXDocIsNull(ISelverixLogger logger, String lookForDocName, String pxdTrace, Throwable relatedException) {
		// Error messages are built as message objects rather than strings, so a related exception
		// is attached to the object instead of being appended as text.
		if (testXDocIsNull(logger)) {
			XDocIsNullMessage msg = new XDocIsNullMessage(lookForDocName, pxdTrace);
			// The exception is set only when one is given, so the overload without one leaves the
			// message exactly as constructed.
			if (relatedException != null) msg.setRelatedException(relatedException);
			// The object itself is handed to the logger, so its final wording comes from
			// XDocIsNullMessage rather than from this class.
			logger.log(msg);
		}
	}

	/**
	 * Format a version of the error message indicating that a search for an XML
	 * document with a specific name failed.  The message is formatted according
	 * to the current locale.
	 *
	 * @param lookForDocName name of the XML document being searched for
	 * @param pxdTrace indication of which stream manager is being searched and
	 * 		which sequence of streams has been searched
	 */
	public static String formatXDocIsNull(String lookForDocName, String pxdTrace) {
		// This method does not consult a logger, so it returns the text regardless of whether the
		// error is enabled.
		return XDocIsNullMessage.format(lookForDocName, pxdTrace);
	}

	/**
	 * Return true if a message with the logging level of ERROR is eligible for
	 * issuance by [{@link ISelverixLogger}].
	 */
	public static boolean testOpenXDocStreamError(ISelverixLogger logger) {
		// The literal is identical to the one in EDIMessageSenderMessages, so an error-enable
		// check on this key answers for both classes at once.
		return logger.isErrorEnabled("OpenXDocStreamError(EDISplitter)");
	}

	/**
	 * Dynamically format and conditionally issue through [{@link ISelverixLogger}]
	 * an error message indicating that [{@link Ack997Handler}] failed to open
	 * an X-Doc stream into which ACK_997 messages could be written.
	 *
	 * @param logger [{@link ISelverixLogger}] through which to issue the
	 * 		information
	 * @param errMessage message indicating the nature of the error
	 */
	public static void issueOpenXDocStreamError(ISelverixLogger logger, String errMessage) {
		issueOpenXDocStreamError(logger, errMessage, null);
	}

	/**
	 * Dynamically format and conditionally issue through [{@link ISelverixLogger}]
	 * an error message indicating that [{@link Ack997Handler}] failed to open
	 * an X-Doc stream into which ACK_997 messages could be written.
	 *
	 * @param logger [{@link ISelverixLogger}] through which to issue the
	 * 		information
	 * @param errMessage message indicating the nature of the error
	 * @param relatedException an optional Exception related to this message
	 */
	public static void issueOpenXDocStreamError(ISelverixLogger logger, String errMessage, Throwable relatedException) {
		if (testOpenXDocStreamError(logger)) {
			OpenXDocStreamErrorMessage msg = new OpenXDocStreamErrorMessage(errMessage);
			if (relatedException != null) msg.setRelatedException(relatedException);
			// The object is logged rather than its text, so any exception attached above travels
			// with it.
			logger.log(msg);
		}
	}

	/**
	 * Format a version of the error message indicating that
	 * [{@link Ack997Handler}] failed to open an X-Doc stream into which
	 * ACK_997 messages could be written.  The message is formatted according
	 * to the current locale.
	 *
	 * @param errMessage message indicating the nature of the error
	 */
	public static String formatOpenXDocStreamError(String errMessage) {
		return OpenXDocStreamErrorMessage.format(errMessage);
	}

	/**
	 * Return true if a message with the logging level of DEBUG is eligible for
	 * issuance by [{@link ISelverixLogger}].
	 */
	public static boolean testSendToMessageService(ISelverixLogger logger) {
		return logger.isDebugEnabled();
	}

	/**
	 * Dynamically format and conditionally issue through [{@link ISelverixLogger}]
	 * an informational message indicating that an X-doc is being sent out to
	 * a Message service.
	 *
	 * @param logger [{@link ISelverixLogger}] through which to issue the
	 * 		information
	 * @param messageServiceName name of the Message service
	 */
	public static void issueSendToMessageService(ISelverixLogger logger, String messageServiceName) {
		issueSendToMessageService(logger, messageServiceName, null);
	}

	/**
	 * Dynamically format and conditionally issue through [{@link ISelverixLogger}]
	 * an informational message indicating that an X-doc is being sent out to
	 * a Message service.
	 *
	 * @param logger [{@link ISelverixLogger}] through which to issue the
	 * 		information
	 * @param messageServiceName name of the Message service
	 * @param relatedException an optional Exception related to this message
	 */
	public static void issueSendToMessageService(ISelverixLogger logger, String messageServiceName, Throwable relatedException) {
		if (testSendToMessageService(logger)) {
			String msg = formatSendToMessageService(messageServiceName);
			if (relatedException == null) {
				logger.log(msg);
			}
			else {
				logger.log(msg + "\n" + relatedException.toString());
			}
		}
	}

	/**
	 * Format a version of the informational message indicating that an X-doc is
	 * being sent out to a Message service.  The message is formatted according
	 * to the current locale.
	 *
	 * @param messageServiceName name of the Message service
	 */
	public static String formatSendToMessageService(String messageServiceName) {
		String msgFormat = Ack997HandlerMessageResources.getLocalizedSendToMessageServiceMessageText();
		// messageServiceName fills {0}. With a pattern "Sending to {0}" and "queueA", the result
		// is "Sending to queueA".
		return java.text.MessageFormat.format(msgFormat, messageServiceName);
	}

	/**
	 * Return true if a message with the logging level of DEBUG is eligible for
	 * issuance by [{@link ISelverixLogger}].
	 */
	public static boolean testAckRecognized(ISelverixLogger logger) {
		return logger.isDebugEnabled();
	}

	/**
	 * Dynamically format and conditionally issue through [{@link ISelverixLogger}]
	 * an informational message indicating that a 997 ACK message has been
	 * recognized.
	 *
	 * @param logger [{@link ISelverixLogger}] through which to issue the
	 * 		information
	 * @param messageId identifier found for the ACK message
	 */
	public static void issueAckRecognized(ISelverixLogger logger, String messageId) {
		issueAckRecognized(logger, messageId, null);
	}

	/**
	 * Dynamically format and conditionally issue through [{@link ISelverixLogger}]
	 * an informational message indicating that a 997 ACK message has been
	 * recognized.
	 *
	 * @param logger [{@link ISelverixLogger}] through which to issue the
	 * 		information
	 * @param messageId identifier found for the ACK message
	 * @param relatedException an optional Exception related to this message
	 */
	public static void issueAckRecognized(ISelverixLogger logger, String messageId, Throwable relatedException) {
		if (testAckRecognized(logger)) {
			String msg = formatAckRecognized(messageId);
			if (relatedException == null) {
				logger.log(msg);
			}
			else {
				logger.log(msg + "\n" + relatedException.toString());
			}
		}
	}

	/**
	 * Format a version of the informational message indicating that a 997 ACK
	 * message has been recognized.  The message is formatted according to the
	 * current locale.
	 *
	 * @param messageId identifier found for the ACK message
	 */
	public static String formatAckRecognized(String messageId) {
		String msgFormat = Ack997HandlerMessageResources.getLocalizedAckRecognizedMessageText();
		// messageId fills {0}. A null messageId prints as "null" rather than failing.
		return java.text.MessageFormat.format(msgFormat, messageId);
	}

	/**
	 * Return true if a message with the logging level of ERROR is eligible for
	 * issuance by [{@link ISelverixLogger}].
	 */
	public static boolean testAckNotRecognized(ISelverixLogger logger) {
		// This key names Ack997Handler and appears only in this class, unlike the two EDISplitter
		// keys that EDIMessageSenderMessages also uses.
		return logger.isErrorEnabled("AckNotRecognized(Ack997Handler)");
	}

	/**
	 * Dynamically format and conditionally issue through [{@link ISelverixLogger}]
	 * an error message indicating that a 997 ACK message was not recognized.
	 *
	 * @param logger [{@link ISelverixLogger}] through which to issue the
	 * 		information
	 * @param senderRecordId identifier from the ACK message sender record
	 */
	public static void issueAckNotRecognized(ISelverixLogger logger, String senderRecordId) {
		issueAckNotRecognized(logger, senderRecordId, null);
	}

	/**
	 * Dynamically format and conditionally issue through [{@link ISelverixLogger}]
	 * an error message indicating that a 997 ACK message was not recognized.
	 *
	 * @param logger [{@link ISelverixLogger}] through which to issue the
	 * 		information
	 * @param senderRecordId identifier from the ACK message sender record
	 * @param relatedException an optional Exception related to this message
	 */
	public static void issueAckNotRecognized(ISelverixLogger logger, String senderRecordId, Throwable relatedException) {
		if (testAckNotRecognized(logger)) {
			AckNotRecognizedMessage msg = new AckNotRecognizedMessage(senderRecordId);
			// As with the other error messages, the exception is attached only when supplied, and
			// the text is not concatenated here.
			if (relatedException != null) msg.setRelatedException(relatedException);
			logger.log(msg);
		}
	}

	/**
	 * Format a version of the error message indicating that a 997 ACK was not
	 * recognized.  The message is formatted according to the current locale.
	 *
	 * @param senderRecordId identifier from the ACK message sender record
	 */
	public static String formatAckNotRecognized(String senderRecordId) {
		return AckNotRecognizedMessage.format(senderRecordId);
	}

	/**
	 * Return true if a message with the logging level of DEBUG is eligible for
	 * issuance by [{@link ISelverixLogger}].
	 */
	public static boolean testJobVarsSet(ISelverixLogger logger) {
		return logger.isDebugEnabled();
	}

	/**
	 * Dynamically format and conditionally issue through [{@link ISelverixLogger}]
	 * an informational message indicating that the job variables have been
	 * set for the job that generated the ACK_997 message being processed.
	 *
	 * @param logger [{@link ISelverixLogger}] through which to issue the
	 * 		information
	 * @param jobVars string description of the variable set that was
	 * 		generated for the job
	 */
	public static void issueJobVarsSet(ISelverixLogger logger, String jobVars) {
		issueJobVarsSet(logger, jobVars, null);
	}

	/**
	 * Dynamically format and conditionally issue through [{@link ISelverixLogger}]
	 * an informational message indicating that the job variables have been
	 * set for the job that generated the ACK_997 message being processed.
	 *
	 * @param logger [{@link ISelverixLogger}] through which to issue the
	 * 		information
	 * @param jobVars string description of the variable set that was
	 * 		generated for the job
	 * @param relatedException an optional Exception related to this message
	 */
	public static void issueJobVarsSet(ISelverixLogger logger, String jobVars, Throwable relatedException) {
		if (testJobVarsSet(logger)) {
			String msg = formatJobVarsSet(jobVars);
			if (relatedException == null) {
				logger.log(msg);
			}
			else {
				logger.log(msg + "\n" + relatedException.toString());
			}
		}
	}

	/**
	 * Format a version of the informational message indicating that the job
	 * variables have been set for the job that generated the ACK_997 message
	 * being processed, and providing a dump of the variable set.  The message
	 * is formatted according to the current locale.
	 *
	 * @param jobVars string description of the variable set that was generated
	 * 		for the job
	 */
	public static String formatJobVarsSet(String jobVars) {
		String msgFormat = Ack997HandlerMessageResources.getLocalizedJobVarsSetMessageText();
		// jobVars fills {0} whole, so however long or multi-line the variable dump is, it lands in
		// a single log entry.
		return java.text.MessageFormat.format(msgFormat, jobVars);
	}

	/**
	 * Return true if a message with the logging level of DEBUG is eligible for
	 * issuance by [{@link ISelverixLogger}].
	 */
	public static boolean testSendMessage(ISelverixLogger logger) {
		return logger.isDebugEnabled();
	}

	/**
	 * Dynamically format and conditionally issue through [{@link ISelverixLogger}]
	 * an informational message indicating that a message has been sent via a
	 * particular method.
	 *
	 * @param logger [{@link ISelverixLogger}] through which to issue the
	 * 		information
	 * @param resultNames names of so-called "result" parameters referring to the
	 * 		delivered message
	 * @param deliveryMethod method used to deliver the message
	 */
	public static void issueSendMessage(ISelverixLogger logger, String resultNames, String deliveryMethod) {
		issueSendMessage(logger, resultNames, deliveryMethod, null);
	}

	/**
	 * Dynamically format and conditionally issue through [{@link ISelverixLogger}]
	 * an informational message indicating that a message has been sent via a
	 * particular method.
	 *
	 * @param logger [{@link ISelverixLogger}] through which to issue the
	 * 		information
	 * @param resultNames names of so-called "result" parameters referring to the
	 * 		delivered message
	 * @param deliveryMethod method used to deliver the message
	 * @param relatedException an optional Exception related to this message
	 */
	public static void issueSendMessage(ISelverixLogger logger, String resultNames, String deliveryMethod, Throwable relatedException) {
		if (testSendMessage(logger)) {
			String msg = formatSendMessage(resultNames, deliveryMethod);
			if (relatedException == null) {
				logger.log(msg);
			}
			else {
				logger.log(msg + "\n" + relatedException.toString());
			}
		}
	}

	/**
	 * Format a version of the informational message indicating that a message
	 * has been sent via a particular method.  The message is formatted
	 * according to the current locale.
	 *
	 * @param resultNames names of so-called "result" parameters referring to the
	 * 		delivered message
	 * @param deliveryMethod method used to deliver the message
	 */
	public static String formatSendMessage(String resultNames, String deliveryMethod) {
		String msgFormat = Ack997HandlerMessageResources.getLocalizedSendMessageMessageText();
		// The argument order fixes the placeholders: resultNames fills {0} and deliveryMethod
		// fills {1}. With a pattern "Sent {0} by {1}", the values "r1,r2" and "FTP" give "Sent
		// r1,r2 by FTP". Swapping the arguments swaps them in the text.
		return java.text.MessageFormat.format(msgFormat, resultNames, deliveryMethod);
	}

}
