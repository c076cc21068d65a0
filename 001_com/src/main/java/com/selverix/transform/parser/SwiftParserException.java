/*
 * Exception raised during Swift parsing that names its problem by a message key, optional format
 * arguments and an optional cause, all passed to ParserException. The convenience constructors
 * fill the missing pieces with null and end in the seven-argument constructor. There, a row other
 * than -1 attaches a single ErrorLocator so a GUI can point at the spot. Locators use the shared
 * static sourceFileName, which must be set before the exception is built for the location to name
 * the right file.
 */
package com.selverix.transform.parser;

import com.selverix.transform.ErrorLocator;
import com.selverix.transform.kernel.EngineFactory;

import java.util.ArrayList;
import java.util.Collection;

/**
 * This is an exception thrown by SwiftParser and its related classes when a problem occurs.
 * It has extra capability of specifying exactly where the error occurred, for GUI engines.
 */

public class SwiftParserException extends ParserException
{
   // don't internationalize these:

   public static final String NULL_PARAMETER = "transform.msg.swift.input.null.parameter";
   /**
    * Each key here is passed as errorCodeMsgID to the superclass, as SwiftInputValidator does with
    * DUPLICATE_ERROR, ERROR, APP_IO_ERROR and NO_MESSAGE_ERROR.
    */
   public static final String FILE_NOT_FOUND = "transform.msg.swift.input.file.not.found";
   public static final String ERROR = "transform.msg.swift.input.error";
   public static final String END_ERROR = "transform.msg.swift.input.end.error";
   public static final String TOO_LONG = "transform.msg.swift.input.too.long";
   public static final String TRANSACTION_SET_TOO_LONG = "transform.msg.swift.input.transaction.set.too.long";
   public static final String TRANSACTION_SET_END_ERROR = "transform.msg.swift.input.transaction.set.end.error";
   public static final String SEGMENT_MATCHING_ERROR = "transform.msg.swift.input.segment.matching.error";
   public static final String SEGMENT_MATCHING_ERROR_TYPE = "transform.msg.swift.input.segment.matching.error.type";
   public static final String DUPLICATE_ERROR = "transform.msg.swift.input.error.duplicate";
   public static final String APP_IO_ERROR = "transform.msg.swift.input.error.app.io";
   public static final String NO_MESSAGE_ERROR = "transform.msg.swift.input.error.no.message";

   public int errorPosition = -1;

   private Collection errorLocators;

   /**
    * Static, so one value is shared by every instance and thread and applies to all exceptions
    * created until it is changed.
    */
   public static String sourceFileName;

   /**
    * This gives any GUI engine using this class a way to retrieve the error locations that
    * this exception knows about.
    */

   @Override
   public Collection getErrorLocators()
   {
      // Null when the exception was built without a position, that is, with row -1.
      return errorLocators;
   }

   public SwiftParserException(String level, String errorCodeMsgID)
   {
      this(level, errorCodeMsgID, null, null);
   }

   public SwiftParserException(String level, String errorCodeMsgID, int row, int column, int length)
   {
      this(level, errorCodeMsgID, null, null, row, column, length);
   }

   public SwiftParserException(String level, Throwable t)
   {
      this(level, null, null, t);
   }

   public SwiftParserException(String level, Throwable t, int row, int column, int length)
   {
      this(level, null, null, t, row, column, length);
   }

   public SwiftParserException(String level, String errorCodeMsgID, String[] arguments)
   {
      this(level, errorCodeMsgID, arguments, null);
   }

   public SwiftParserException(String level, String errorCodeMsgID, String[] arguments, int row, int column, int length)
   {
      this(level, errorCodeMsgID, arguments, null, row, column, length);
   }

   public SwiftParserException(String level, String errorCodeMsgID, Throwable t)
   {
      this(level, errorCodeMsgID, null, t);
   }

   public SwiftParserException(String level, String errorCodeMsgID, Throwable t, int row, int column, int length)
   {
      this(level, errorCodeMsgID, null, t, row, column, length);
   }

   public SwiftParserException(String level, String errorCodeMsgID, String[] arguments, Throwable t)
   {
      // Row -1, column -1 and length 0 mark an exception with no position, so no locator is
      // created.
      this(level, errorCodeMsgID, arguments, t, -1, -1, 0);
   }

   public synchronized void reportLevel(String errorLevel)
   {
      // Replaces the level given at construction and then calls logException; the method is
      // synchronized, so concurrent calls on one instance run one at a time.
      this.level = errorLevel;
      logException();
   }

   public SwiftParserException(String level, String errorCodeMsgID, String[] arguments, Throwable t,
                          int row, int column, int length)
   {
      super(level, errorCodeMsgID, arguments, t);

      if (row != -1) {
	 errorLocators = new ArrayList(1);
	 errorLocators.add(new ErrorLocator(sourceFileName, true, row+1, column+1, length, detailMessage));

	 if (EngineFactory.gui_call) {
	 }
      }

   }
}
