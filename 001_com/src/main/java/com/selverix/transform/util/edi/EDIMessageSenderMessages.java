package com.selverix.transform.util.edi;

import com.selverix.framework.util.message.ISelverixLogger;
import com.selverix.transform.util.edi.i18n.EDIMessageSenderMessageResources;
import com.selverix.transform.util.edi.messages.OpenXDocStreamErrorMessage;
import com.selverix.transform.util.edi.messages.XDocIsNullMessage;

/**
 * This class contains a set of static functions that encapsulate the
 * issuance of all messages issued by [{@link EDIMessageSender}].
 * <p>
 * A log is given when an event is received notifying that a process is
 * being captured and configuration details are being set.<br>
 * A log is given when an event is received notifying that a process is
 * being started.<br>
 * A log is given when an event is received notifying that a process is
 * being initialized.<br>
 * A log is given when an event is received notifying that a process has been
 * successfully initialized.<br>
 * Error [{@link OpenXDocStreamErrorMessage}] happens, when failed to open
 * an X-Doc stream into which 997 messages are written.<br>
 * Error [{@link XDocIsNullMessage}] happens, when searching for an EDISplitter
 * XML Document by specific name fails.<br>
 */
public final class EDIMessageSenderMessages {

	/**
	 * Return true if a message with the logging level of DEBUG is eligible for
	 * issuance by [{@link ISelverixLogger}].
	 */
	public static boolean testProcessConfigure(ISelverixLogger logger) {
		// All debug-level tests in this class make the same call, so debug enables every
		// informational message here at once.
		return logger.isDebugEnabled();
	}

	/**
	 * Dynamically format and conditionally issue through [{@link ISelverixLogger}]
	 * a message indicating that a process is being captured and configuration
	 * details are being set.
	 *
	 * @param logger [{@link ISelverixLogger}] through which to issue the
	 * 		information
	 * @param eventName name of the configuration event
	 */
	public static void issueProcessConfigure(ISelverixLogger logger, String eventName) {
		// A null exception selects the plain-text branch, so both overloads follow one path.
		issueProcessConfigure(logger, eventName, null);
	}

	/**
	 * Dynamically format and conditionally issue through [{@link ISelverixLogger}]
	 * a message indicating that a process is being captured and configuration
	 * details are being set.
	 *
	 * @param logger [{@link ISelverixLogger}] through which to issue the
	 * 		information
	 * @param eventName name of the configuration event
	 * @param relatedException an optional Exception related to this message
	 */
	public static void issueProcessConfigure(ISelverixLogger logger, String eventName, Throwable relatedException) {
		// Testing the level before formatting means no resource lookup or pattern parsing happens
		// while debug output is off.
		if (testProcessConfigure(logger)) {
			String msg = formatProcessConfigure(eventName);
			if (relatedException == null) {
				logger.log(msg);
			}
			else {
				// Only toString() of the exception is appended after a newline, which gives its
				// class and message but never its stack trace.
				logger.log(msg + "\n" + relatedException.toString());
			}
		}
	}

	/**
	 * Format a version of the message indicating that a process
	 * is being captured and configuration details are being set.
	 * The message is formatted according to the current locale.
	 *
	 * @param eventName name of the configuration event
	 */
	public static String formatProcessConfigure(String eventName) {
		String msgFormat = EDIMessageSenderMessageResources.getLocalizedProcessConfigureMessageText();
		// eventName replaces {0}. A null prints as "null", and a single quote in the localized
		// pattern must be doubled or it starts quoted text.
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
	 * a message indicating that a process is being initialized.
	 *
	 * @param logger [{@link ISelverixLogger}] through which to issue the
	 * 		information
	 */
	public static void issueProcessInit(ISelverixLogger logger) {
		// A null logger throws NullPointerException from the level test before any text is built.
		if (testProcessInit(logger)) logger.log(formatProcessInit());
	}

	/**
	 * Dynamically format and conditionally issue through [{@link ISelverixLogger}]
	 * a message indicating that a process is being initialized.
	 *
	 * @param logger [{@link ISelverixLogger}] through which to issue the
	 * 		information
	 * @param relatedException an Exception related to this message
	 */
	public static void issueProcessInit(ISelverixLogger logger, Throwable relatedException) {
		// relatedException is dereferenced without a check. A null argument throws
		// NullPointerException from toString(), but only when debug is enabled.
		if (testProcessInit(logger))
			logger.log(formatProcessInit() + "\n" + relatedException.toString());
	}

	/**
	 * Format a version of the message indicating that a process
	 * is being initialized.  The message is formatted according
	 * to the current locale.
	 */
	public static String formatProcessInit() {
		// This text is returned without MessageFormat processing, so quotes and braces in it are
		// printed literally.
		return EDIMessageSenderMessageResources.getLocalizedProcessInitMessageText();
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
	 * a message indicating that a process has been successfully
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
	 * a message indicating that a process has been successfully
	 * initialized.
	 *
	 * @param logger [{@link ISelverixLogger}] through which to issue the
	 * 		information
	 * @param relatedException an Exception related to this message
	 */
	public static void issueProcessInitDone(ISelverixLogger logger, Throwable relatedException) {
		// relatedException must not be null whenever debug is on, because toString() is called on
		// it directly.
		if (testProcessInitDone(logger))
			logger.log(formatProcessInitDone() + "\n" + relatedException.toString());
	}

	/**
	 * Format a version of the message indicating that a process
	 * has been successfully initialized.  The message is formatted according
	 * to the current locale.
	 */
	public static String formatProcessInitDone() {
		return EDIMessageSenderMessageResources.getLocalizedProcessInitDoneMessageText();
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
	 * a message indicating that a process has been successfully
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
	 * a message indicating that a process has been successfully
	 * started.
	 *
	 * @param logger [{@link ISelverixLogger}] through which to issue the
	 * 		information
	 * @param relatedException an Exception related to this message
	 */
	public static void issueStartProcess(ISelverixLogger logger, Throwable relatedException) {
		// Same precondition: no null check precedes the toString() call, so this overload needs a
		// real exception.
		if (testStartProcess(logger))
			logger.log(formatStartProcess() + "\n" + relatedException.toString());
	}

	/**
	 * Format a version of the message indicating that a process
	 * has been successfully started.  The message is formatted according to the
	 * current locale.
	 */
	public static String formatStartProcess() {
		return EDIMessageSenderMessageResources.getLocalizedStartProcessMessageText();
	}

	/**
	 * Return true if a message with the logging level of ERROR is eligible for
	 * issuance by [{@link ISelverixLogger}].
	 */
	public static boolean testXDocIsNull(ISelverixLogger logger) {
		// This key is the same literal used by Ack997HandlerMessages. Both classes therefore share
		// one error-enable check, and changing it here makes the two diverge.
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
		if (testXDocIsNull(logger)) {
			XDocIsNullMessage msg = new XDocIsNullMessage(lookForDocName, pxdTrace);
			if (relatedException != null) msg.setRelatedException(relatedException);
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
		// This method consults no logger, so the text is produced whether or not the error is
		// enabled.
		return XDocIsNullMessage.format(lookForDocName, pxdTrace);
	}

	/**
	 * Return true if a message with the logging level of ERROR is eligible for
	 * issuance by [{@link ISelverixLogger}].
	 */
	public static boolean testOpenXDocStreamError(ISelverixLogger logger) {
		// This key also matches Ack997HandlerMessages exactly, so the open-stream error from
		// either class is tested against the same key.
		return logger.isErrorEnabled("OpenXDocStreamError(EDISplitter)");
	}

	/**
	 * Dynamically format and conditionally issue through [{@link ISelverixLogger}]
	 * an error message indicating that [{@link EDIMessageSender}] failed to open
	 * an X-Doc stream into which 997 ACK messages could be written.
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
	 * an error message indicating that [{@link EDIMessageSender}] failed to open
	 * an X-Doc stream into which 997 ACK messages could be written.
	 *
	 * @param logger [{@link ISelverixLogger}] through which to issue the
	 * 		information
	 * @param errMessage message indicating the nature of the error
	 * @param relatedException an optional Exception related to this message
	 */
	public static void issueOpenXDocStreamError(ISelverixLogger logger, String errMessage, Throwable relatedException) {
		if (testOpenXDocStreamError(logger)) {
			// The error is built as a message object, so formatting is left to
			// OpenXDocStreamErrorMessage, and the exception is attached rather than concatenated.
			OpenXDocStreamErrorMessage msg = new OpenXDocStreamErrorMessage(errMessage);
			// The exception is set only when supplied, so the two-argument overload logs the
			// message as constructed.
			if (relatedException != null) msg.setRelatedException(relatedException);
			logger.log(msg);
		}
	}

	/**
	 * Format a version of the error message indicating that
	 * [{@link EDIMessageSender}] failed to open an X-Doc stream into which
	 * 997 ACK messages could be written.  The message is formatted according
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
		String msgFormat = EDIMessageSenderMessageResources.getLocalizedSendToMessageServiceMessageText();
		// messageServiceName fills {0}. Braces inside the name are copied literally because
		// arguments are not parsed as patterns.
		return java.text.MessageFormat.format(msgFormat, messageServiceName);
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
		String msgFormat = EDIMessageSenderMessageResources.getLocalizedJobVarsSetMessageText();
		// jobVars is inserted whole at {0}, so a multi-line variable dump ends up in one log
		// entry.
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
		String msgFormat = EDIMessageSenderMessageResources.getLocalizedSendMessageMessageText();
		// resultNames fills {0} and deliveryMethod fills {1}. Example: the values "r1" and "FTP"
		// in "Sent {0} by {1}" give "Sent r1 by FTP". Reordering the arguments reorders the text.
		return java.text.MessageFormat.format(msgFormat, resultNames, deliveryMethod);
	}

}
