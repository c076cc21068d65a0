package com.selverix.transform.util.edi;

import com.selverix.framework.util.message.ISelverixLogger;
import com.selverix.transform.util.edi.i18n.EDISplitterMessageResources;
import com.selverix.transform.util.edi.messages.AddDicFileErrorMessage;
import com.selverix.transform.util.edi.messages.DictionaryNotInMemoryMessage;
import com.selverix.transform.util.edi.messages.OpenXDocStreamErrorMessage;
import com.selverix.transform.util.edi.messages.XDocIsNullMessage;

import java.text.MessageFormat;

/**
 * Static helpers for the splitter's log messages, with one test/issue/format group per message.
 * Debug messages are plain localized strings filled in with MessageFormat. Error messages are
 * message objects logged under a per-message category key.
 */
final public class EDISplitterMessages {

	/**
	 * Test to determine whether processConfigure(String) is
	 * sufficiently enabled on the logger to use
	 */
	public static boolean testProcessConfigure(ISelverixLogger logger) {
		// Every debug-level message shares this one switch, so enabling debug turns on all of them
		// together.
		return logger.isDebugEnabled();
	}

	/**
	 * Log processConfigure(String)
	 */
	public static void issueProcessConfigure(ISelverixLogger logger, String eventName) {
		issueProcessConfigure(logger,eventName,null);
	}

	/**
	 * Log processConfigure(String) with associated exception
	 */
	public static void issueProcessConfigure(ISelverixLogger logger, String eventName, Throwable exception) {
		// The level check comes before formatting so that no resource lookup or MessageFormat work
		// happens when debug is off.
		if (testProcessConfigure(logger)) {
			String message = formatProcessConfigure(eventName);
			if (exception == null) {
				logger.log(message);
			} else {
				// Only the exception's toString() is appended on its own line, which is the class
				// name and message; no stack trace is logged.
				logger.log(message + "\n" + exception.toString());
			}
		}
	}

	/**
	 * Format processConfigure(String)
	 */
	public static String formatProcessConfigure(String eventName) {
		String message = EDISplitterMessageResources.getLocalizedProcessConfigureMessageText();
		// MessageFormat treats single quotes in the resource text as escapes, so a literal
		// apostrophe in the text must be doubled. A null eventName is rendered as "null" rather
		// than failing.
		message = MessageFormat.format(message,new Object [] {eventName});
		return message;
	}

	/**
	 * Test to determine whether processInit() is
	 * sufficiently enabled on the logger to use
	 */
	public static boolean testProcessInit(ISelverixLogger logger) {
		return logger.isDebugEnabled();
	}

	/**
	 * Log processInit()
	 */
	public static void issueProcessInit(ISelverixLogger logger) {
		if (testProcessInit(logger)) {
			String message = formatProcessInit();
			logger.log(message);
		}
	}

	/**
	 * Log processInit() with associated exception
	 */
	public static void issueProcessInit(ISelverixLogger logger, Throwable exception) {
		if (testProcessInit(logger)) {
			String message = formatProcessInit();
			// There is no null check here, so a null exception throws NullPointerException.
			// Callers with no exception must use the one-argument form.
			logger.log(message + "\n" + exception.toString());
		}
	}

	/**
	 * Format processInit()
	 */
	public static String formatProcessInit() {
		return EDISplitterMessageResources.getLocalizedProcessInitMessageText();
	}

	/**
	 * Test to determine whether processInitDone() is
	 * sufficiently enabled on the logger to use
	 */
	public static boolean testProcessInitDone(ISelverixLogger logger) {
		return logger.isDebugEnabled();
	}

	/**
	 * Log processInitDone()
	 */
	public static void issueProcessInitDone(ISelverixLogger logger) {
		if (testProcessInitDone(logger)) {
			String message = formatProcessInitDone();
			logger.log(message);
		}
	}

	/**
	 * Log processInitDone() with associated exception
	 */
	public static void issueProcessInitDone(ISelverixLogger logger, Throwable exception) {
		if (testProcessInitDone(logger)) {
			String message = formatProcessInitDone();
			logger.log(message + "\n" + exception.toString());
		}
	}

	/**
	 * Format processInitDone()
	 */
	public static String formatProcessInitDone() {
		return EDISplitterMessageResources.getLocalizedProcessInitDoneMessageText();
	}

	/**
	 * Test to determine whether addDicFile(String) is
	 * sufficiently enabled on the logger to use
	 */
	public static boolean testAddDicFile(ISelverixLogger logger) {
		return logger.isDebugEnabled();
	}

	/**
	 * Log addDicFile(String)
	 */
	public static void issueAddDicFile(ISelverixLogger logger, String dicFileName) {
		// Passing null selects the plain-message branch in the three-argument form.
		issueAddDicFile(logger,dicFileName,null);
	}

	/**
	 * Log addDicFile(String) with associated exception
	 */
	public static void issueAddDicFile(ISelverixLogger logger, String dicFileName, Throwable exception) {
		if (testAddDicFile(logger)) {
			String message = formatAddDicFile(dicFileName);
			if (exception == null) {
				logger.log(message);
			} else {
				logger.log(message + "\n" + exception.toString());
			}
		}
	}

	/**
	 * Format addDicFile(String)
	 */
	public static String formatAddDicFile(String dicFileName) {
		String message = EDISplitterMessageResources.getLocalizedAddDicFileMessageText();
		// The file name is inserted as {0}. Braces or quotes inside the name are copied literally,
		// not parsed as pattern syntax.
		message = MessageFormat.format(message,new Object [] {dicFileName});
		return message;
	}

	/**
	 * Test to determine whether addDicFileError(String) is
	 * sufficiently enabled on the logger to use.
	 */
	public static boolean testAddDicFileError(ISelverixLogger logger) {
		// The string is the category key checked by the logger. It must match the key the logging
		// configuration uses for this error, or the message is filtered differently from what is
		// expected.
		return logger.isErrorEnabled("AddDicFileError(EDISplitter)");
	}

	/**
	 * Log addDicFileError(String)
	 */
	public static void issueAddDicFileError(ISelverixLogger logger, String errorMsg) {
		issueAddDicFileError(logger,errorMsg,null);
	}

	/**
	 * Log addDicFileError(String) with an associated exception
	 */
	public static void issueAddDicFileError(ISelverixLogger logger, String errorMsg, Throwable exception) {
		if (testAddDicFileError(logger)) {
			// Unlike the debug messages, the text is built by the message object and not here, so
			// the logger receives the object itself.
			AddDicFileErrorMessage message = new AddDicFileErrorMessage(errorMsg);
			if (exception != null) {
				// The exception is attached only when present, so a message without one never
				// carries a null related exception.
				message.setRelatedException(exception);
			}
			logger.log(message);
		}
	}

	/**
	 * Format addDicFileError(String)
	 */
	public static String formatAddDicFileError(String errorMsg) {
		// This delegates to the same static formatter the message class uses, so the returned text
		// matches what issueAddDicFileError logs.
		return AddDicFileErrorMessage.format(errorMsg);
	}

	/**
	 * Test to determine whether startProcess() is
	 * sufficiently enabled on the logger to use
	 */
	public static boolean testStartProcess(ISelverixLogger logger) {
		return logger.isDebugEnabled();
	}

	/**
	 * Log startProcess()
	 */
	public static void issueStartProcess(ISelverixLogger logger) {
		if (testStartProcess(logger)) {
			String message = formatStartProcess();
			logger.log(message);
		}
	}

	/**
	 * Log startProcess() with an associated exception
	 */
	public static void issueStartProcess(ISelverixLogger logger, Throwable exception) {
		if (testStartProcess(logger)) {
			String message = formatStartProcess();
			logger.log(message + "\n" + exception.toString());
		}
	}

	/**
	 * Format startProcess()
	 */
	public static String formatStartProcess() {
		return EDISplitterMessageResources.getLocalizedStartProcessMessageText();
	}

	/**
	 * Test to determine whether the xDoc is null message is
	 * sufficiently enabled on the logger to use.
	 */
	public static boolean testXDocIsNull(ISelverixLogger logger) {
		// This has its own category key, separate from the other error messages, so it can be
		// enabled or disabled independently.
		return logger.isErrorEnabled("XDocIsNull(EDISplitter)");
	}
	
	/**
	 * Log xDoc is null when it should message
	 */
	public static void issueXDocIsNull(ISelverixLogger logger, String lookForXDoc, String foundXDoc) {
		issueXDocIsNull(logger,lookForXDoc,foundXDoc,null);
	}
	
	/**
	 * Log xDoc is null when it should with an associated exception
	 */
	public static void issueXDocIsNull(ISelverixLogger logger, String lookForXDoc, String foundXDoc, Throwable exception) {
		if (testXDocIsNull(logger)) {
			// The argument order is what was looked for, then what was found. Swapping them swaps
			// the two values in the logged text.
			XDocIsNullMessage message = new XDocIsNullMessage(lookForXDoc, foundXDoc);
			if (exception != null) {
				message.setRelatedException(exception);
			}
			logger.log(message);
		}
	}
	
	/**
	 * Format xDoc is null when it should message
	 */
	public static String formatXDocIsNull(String lookForXDoc, String foundXDoc) {
		return XDocIsNullMessage.format(lookForXDoc, foundXDoc);
	}

	/**
	 * Test to determine whether the error opening an xDoc
	 * stream is sufficiently enabled on the logger to use.
	 */
	public static boolean testOpenXDocStreamError(ISelverixLogger logger) {
		// This is the category key for the stream-open error. Renaming it changes which
		// configuration entry controls this message.
		return logger.isErrorEnabled("OpenXDocStreamError(EDISplitter)");
	}

	/**
	 * Log error opening an xDoc stream, but only if this
	 * is enabled.
	 */
	public static void issueOpenXDocStreamError(ISelverixLogger logger, String errorMsg) {
		issueOpenXDocStreamError(logger,errorMsg,null);
	}

	/**
	 * Log error opening an xDoc stream with an
	 * associated exception, but only if this
	 * is enabled.
	 */
	public static void issueOpenXDocStreamError(ISelverixLogger logger, String errorMsg, Throwable exception) {
		if (testOpenXDocStreamError(logger)) {
			OpenXDocStreamErrorMessage message = new OpenXDocStreamErrorMessage(errorMsg);
			if (exception != null) {
				message.setRelatedException(exception);
			}
			logger.log(message);
		}
	}

	/**
	 * Format error opening an xDoc stream.
	 */
	public static String formatOpenXDocStreamError(String errorMsg) {
		return OpenXDocStreamErrorMessage.format(errorMsg);
	}

	/**
	 * Test to determine whether headerAndStructureUsage(String, String) is
	 * sufficiently enabled on the logger to use
	 */
	public static boolean testHeaderAndStructureUsage(ISelverixLogger logger) {
		return logger.isDebugEnabled();
	}

	/**
	 * Log headerAndStructureUsage(String, String)
	 */
	public static void issueHeaderAndStructureUsage(ISelverixLogger logger, String headerDefName, String structureDefName) {
		issueHeaderAndStructureUsage(logger,headerDefName,structureDefName,null);
	}

	/**
	 * Log headerAndStructureUsage(String, String) with associated exception
	 */
	public static void issueHeaderAndStructureUsage(ISelverixLogger logger, String headerDefName, String structureDefName, Throwable exception) {
		if (testHeaderAndStructureUsage(logger)) {
			String message = formatHeaderAndStructureUsage(headerDefName,structureDefName);
			if (exception == null) {
				logger.log(message);
			} else {
				logger.log(message + "\n" + exception.toString());
			}
		}
	}

	/**
	 * Format headerAndStructureUsage(String, String)
	 */
	public static String formatHeaderAndStructureUsage(String headerDefName, String structureDefName) {
		String message = EDISplitterMessageResources.getLocalizedHeaderAndStructureUsageMessageText();
		// The header name fills {0} and the structure name fills {1}. For example, a pattern
		// "Header {0} uses {1}" with "H1" and "S1" gives "Header H1 uses S1".
		message = MessageFormat.format(message,new Object [] {headerDefName, structureDefName});
		return message;
	}

	/**
	 * Test to determine whether the message that a candidate
	 * dictionary name has no definition in memory is
	 * sufficiently enabled on the logger to use.
	 */
	public static boolean testDictionaryNotInMemory(ISelverixLogger logger) {
		// This is the error-level category key for a dictionary name that has no in-memory
		// definition.
		return logger.isErrorEnabled("DictionaryNotInMemory(EDISplitter)");
	}

	/**
	 * Log that a candidate dictionary name does not have a 
	 * definition in memory, but only if this is enabled.
	 */
	public static void issueDictionaryNotInMemory(ISelverixLogger logger, String candidateDictionaryName) {
		issueDictionaryNotInMemory(logger,candidateDictionaryName,null);
	}

	/**
	 * Log that a candidate dictionary name does not have a 
	 * definition in memory with an associated exception,
	 * but
	 * only if this is enabled.
	 */
	public static void issueDictionaryNotInMemory(ISelverixLogger logger, String candidateDictionaryName, Throwable exception) {
		if (testDictionaryNotInMemory(logger)) {
			// The candidate name is passed through unchanged. The message class alone decides how
			// it is shown.
			DictionaryNotInMemoryMessage message = new DictionaryNotInMemoryMessage(candidateDictionaryName);
			if (exception != null) {
				message.setRelatedException(exception);
			}
			logger.log(message);
		}
	}

	/**
	 * Format could not find candidate dictionary in memory.
	 */
	public static String formatDictionaryNotInMemory(String candidateDictionaryName) {
		return DictionaryNotInMemoryMessage.format(candidateDictionaryName);
	}

	/**
	 * Test to determine whether startAckCreation() is
	 * sufficiently enabled on the logger to use
	 */
	public static boolean testStartAckCreation(ISelverixLogger logger) {
		return logger.isDebugEnabled();
	}

	/**
	 * Log startAckCreation()
	 */
	public static void issueStartAckCreation(ISelverixLogger logger) {
		if (testStartAckCreation(logger)) {
			String message = formatStartAckCreation();
			logger.log(message);
		}
	}

	/**
	 * Log startAckCreation() with associated exception
	 */
	public static void issueStartAckCreation(ISelverixLogger logger, Throwable exception) {
		if (testStartAckCreation(logger)) {
			String message = formatStartAckCreation();
			// As in the other no-argument messages, the exception must not be null here.
			logger.log(message + "\n" + exception.toString());
		}
	}

	/**
	 * Format startAckCreation()
	 */
	public static String formatStartAckCreation() {
		return EDISplitterMessageResources.getLocalizedStartAckCreationMessageText();
	}

	/**
	 * Test to determine whether doneAckCreation() is
	 * sufficiently enabled on the logger to use
	 */
	public static boolean testDoneAckCreation(ISelverixLogger logger) {
		return logger.isDebugEnabled();
	}

	/**
	 * Log doneAckCreation()
	 */
	public static void issueDoneAckCreation(ISelverixLogger logger) {
		if (testDoneAckCreation(logger)) {
			String message = formatDoneAckCreation();
			logger.log(message);
		}
	}

	/**
	 * Log doneAckCreation() with associated exception
	 */
	public static void issueDoneAckCreation(ISelverixLogger logger, Throwable exception) {
		if (testDoneAckCreation(logger)) {
			String message = formatDoneAckCreation();
			logger.log(message + "\n" + exception.toString());
		}
	}

	/**
	 * Format doneAckCreation()
	 */
	public static String formatDoneAckCreation() {
		return EDISplitterMessageResources.getLocalizedDoneAckCreationMessageText();
	}

	/**
	 * Test to determine whether ackCreationFalse() is
	 * sufficiently enabled on the logger to use
	 */
	public static boolean testAckCreationFalse(ISelverixLogger logger) {
		return logger.isDebugEnabled();
	}

	/**
	 * Log ackCreationFalse()
	 */
	public static void issueAckCreationFalse(ISelverixLogger logger) {
		if (testAckCreationFalse(logger)) {
			String message = formatAckCreationFalse();
			logger.log(message);
		}
	}

	/**
	 * Log ackCreationFalse() with associated exception
	 */
	public static void issueAckCreationFalse(ISelverixLogger logger, Throwable exception) {
		if (testAckCreationFalse(logger)) {
			String message = formatAckCreationFalse();
			logger.log(message + "\n" + exception.toString());
		}
	}

	/**
	 * Format ackCreationFalse()
	 */
	public static String formatAckCreationFalse() {
		return EDISplitterMessageResources.getLocalizedAckCreationFalseMessageText();
	}

	/**
	 * Test to determine whether all job variables have been
	 * set is
	 * sufficiently enabled on the logger to use
	 */
	public static boolean testJobVarsSet(ISelverixLogger logger) {
		return logger.isDebugEnabled();
	}

	/**
	 * Log all job variables have been set
	 */
	public static void issueJobVarsSet(ISelverixLogger logger, String jobVars) {
		// jobVars is a single preformatted string, and this class does not build it from
		// individual variables.
		issueJobVarsSet(logger,jobVars,null);
	}

	/**
	 * Log all job variables have been set with associated exception
	 */
	public static void issueJobVarsSet(ISelverixLogger logger, String jobVars, Throwable exception) {
		if (testJobVarsSet(logger)) {
			String message = formatJobVarsSet(jobVars);
			if (exception == null) {
				logger.log(message);
			} else {
				logger.log(message + "\n" + exception.toString());
			}
		}
	}

	/**
	 * Format all job variables have been set
	 */
	public static String formatJobVarsSet(String jobVars) {
		String message = EDISplitterMessageResources.getLocalizedJobVarsSetMessageText();
		// The whole job-variable string fills {0}. A null value appears as "null".
		message = MessageFormat.format(message,new Object [] {jobVars});
		return message;
	}

	/**
	 * Test to determine whether sendMessage() is
	 * sufficiently enabled on the logger to use
	 */
	public static boolean testSendMessage(ISelverixLogger logger) {
		return logger.isDebugEnabled();
	}

	/**
	 * Log sendMessage()
	 */
	public static void issueSendMessage(ISelverixLogger logger, String resultNames, String sendFlowName) {
		issueSendMessage(logger,resultNames,sendFlowName,null);
	}

	/**
	 * Log sendMessage() with associated exception
	 */
	public static void issueSendMessage(ISelverixLogger logger, String resultNames, String sendFlowName, Throwable exception) {
		if (testSendMessage(logger)) {
			String message = formatSendMessage(resultNames,sendFlowName);
			if (exception == null) {
				logger.log(message);
			} else {
				logger.log(message + "\n" + exception.toString());
			}
		}
	}

	/**
	 * Format sendMessage()
	 */
	public static String formatSendMessage(String resultNames, String sendFlowName) {
		String message = EDISplitterMessageResources.getLocalizedSendMessageMessageText();
		// resultNames fills {0} and sendFlowName fills {1}. The localized text for every locale
		// must use the same two indexes.
		message = MessageFormat.format(message,new Object [] {resultNames,sendFlowName});
		return message;
	}

}
