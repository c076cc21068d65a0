package com.selverix.transform.parser;

import com.selverix.transform.ErrorLocator;
import com.selverix.transform.kernel.EngineFactory;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Thrown at run-time or formating process when errors are occured.
 */
public class SwiftInputException extends SwiftParserException {
    public static final String SWIFT_INPUT_NULL_PARAMETER = "transform.msg.swift.input.null.parameter";
    
    public static final String SWIFT_INPUT_FILE_NOT_FOUND = "transform.msg.swift.input.file.not.found";
    
    public static final String SWIFT_INPUT_ERROR = "transform.msg.swift.input.error";
    
    public static final String SWIFT_INPUT_END_ERROR = "transform.msg.swift.input.end.error";
    
    public static final String SWIFT_INPUT_TOO_LONG = "transform.msg.swift.input.too.long";
    
    public static final String SWIFT_INPUT_TRANSACTION_SET_TOO_LONG = "transform.msg.swift.input.transaction.set.too.long";
    
    public static final String SWIFT_INPUT_TRANSACTION_SET_END_ERROR = "transform.msg.swift.input.transaction.set.end.error";
    
    public static final String SWIFT_INPUT_SEGMENT_MATCHING_ERROR = "transform.msg.swift.input.segment.matching.error";
    
    public static final String SWIFT_INPUT_SEGMENT_MATCHING_ERROR_TYPE = "transform.msg.swift.input.segment.matching.error.type";
    
    public static final String SWIFT_INPUT_ERROR_DUPLICATE = "transform.msg.swift.input.error.duplicate";
    
    public static final String SWIFT_INPUT_ERROR_APP_IO = "transform.msg.swift.input.error.app.io";
    
    public static final String SWIFT_INPUT_ERROR_NO_MESSAGE = "transform.msg.swift.input.error.no.message";
    
    public int index = -1;
    
    public Collection getErrorLocators() {
        return m_errorLocators;
    }
    
    private Collection m_errorLocators;
    
    /**
     * Static, so every exception built afterwards records the last value set here, whichever
     * parser set it.
     */
    public static String m_systemId;

	/**
	 * Constructs a <code>SwiftInputException</code> using level and
	 * predefined message ID.
	 *
	 * @param level		logging level.
	 * @param id			predefined message ID.
	 */
    public SwiftInputException(String level, String id) {
        this(level, id, null, (Throwable)null);
    }

	/**
	 * Constructs a <code>SwiftInputException</code> using level and
	 * predefined message ID with indication of error.
	 *
	 */
    public SwiftInputException(String level, String id, int line, int column, int length) {
        this(level, id, null, (Throwable)null, line, column, length);
    }

	/**
	 * Constructs a <code>SwiftInputException</code> using level
	 * and a base exception.
	 *
	 * @param level		logging level.
	 * @param e			base exception.
	 */
    public SwiftInputException(String level, Throwable e) {
        this(level, null, null, e);
    }

	/**
	 * Constructs a <code>SwiftInputException</code> using level
	 * and a base exception with indication of error.
	 *
	 */
    public SwiftInputException(String level, Throwable e, int line, int column, int length) {
        this(level, null, null, e, line, column, length);
    }

	/**
	 * Constructs a <code>SwiftInputException</code> using level,
	 * predefined message ID and formating arguments.
	 *
	 * @param level		logging level.
	 * @param id			predefined message ID.
	 * @param args		formating arguments.
	 */
    public SwiftInputException(String level, String id, String[] args) {
        this(level, id, args, (Throwable)null);
    }

	/**
	 * Constructs a <code>SwiftInputException</code> using level,
	 * predefined message ID and formating arguments with indication of errors.
	 *
	 */
    public SwiftInputException(String level, String id, String[] args, int line, int column, int length) {
        this(level, id, args, (Throwable)null, line, column, length);
    }

	/**
	 * Constructs a <code>SwiftInputException</code> using level,
	 * predefined message ID and a base exception.
	 *
	 * @param level		logging level.
	 * @param id			predefined message ID.
	 * @param e			base exception.
	 */
    public SwiftInputException(String level, String id, Throwable e) {
        this(level, id, null, e);
    }

	/**
	 * Constructs a <code>SwiftInputException</code> using level,
	 * predefined message ID and a base exception with indication of errors.
	 *
	 */
    public SwiftInputException(String level, String id, Throwable e, int line, int column, int length) {
        this(level, id, null, e, line, column, length);
    }
    
	/**
	 * Constructs a <code>SwiftInputException</code> using level,
	 * predefined message ID, formating arguments and a base exception.
	 *
	 * @param level		logging level.
	 * @param id			predefined message ID.
	 * @param args		formating arguments.
	 * @param e			base exception.
	 */
    public SwiftInputException(String level, String id, String[] args, Throwable e) {
        // A row of -1 means no position is known, so no error locator is created.
        this(level, id, args, e, -1, -1, 0);
    }

	/**
	 * Constructs a <code>SwiftInputException</code> using level,
	 * predefined message ID, formating arguments and a base exception with
	 * indication of errors.
	 *
	 */
    public SwiftInputException(String level, String id, String[] args, Throwable e,
    int indexOfError, int column, int length) {
        super(level, id, args, e);
        // getErrorLocators returns null unless a row was given. The row and column are zero-based
        // and stored one-based: row 4, column 0 becomes line 5, column 1.
        if (indexOfError != -1) {
            m_errorLocators = new ArrayList(1);
            // detailMessage is read after the superclass constructor has run, so the locator
            // carries the resolved message.
            m_errorLocators.add(new ErrorLocator(m_systemId, true, indexOfError + 1,
                column + 1, length, detailMessage));
            if (EngineFactory.gui_call) {
            }
        }
        
    }

    /**
     *  Logs this exception.
     */
    public synchronized void logException(String level) {
        // The level is replaced and then the exception is logged. Both steps happen under the same
        // lock.
        this.level = level;
        this.logException();
    }

}
