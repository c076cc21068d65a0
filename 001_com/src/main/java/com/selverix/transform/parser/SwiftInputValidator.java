/*
 * Checks the structure of Swift input as the parser feeds it pieces, and forwards each accepted
 * piece to a SwiftDictionary together with the parser. The basic, application, user and trailer
 * blocks may each arrive only once per validator, and a repeat raises DUPLICATE_ERROR. Fields
 * between startTransactionSet and endTransactionSet are buffered as name, message, row and column
 * entries. Continuation lines are joined onto the last entry, and the whole list goes to the
 * dictionary when the set ends. Error arguments carry row+1, so messages show one-based line
 * numbers while the row and col given to the exception stay zero-based.
 */
package com.selverix.transform.parser;

import com.selverix.transform.dictionary.SwiftDictionary;

/**
 * Validates the blocks and fields of the Swift input and passes them on to the dictionary.
 */

class SwiftInputValidator
{

   private SwiftParser parser;
   private SwiftDictionary dictionary;

   /**
    * One flag per header block, set only after the dictionary call returns, so a block the
    * dictionary rejects with an exception is not marked as received.
    */
   private boolean basicReceived;
   private boolean appReceived;
   private boolean userReceived;
   private boolean trailerReceived;
   private boolean inTransactionSet;
   /**
    * Non-null exactly while a transaction set is open; endTransactionSet clears it, which lets a
    * later set start again.
    */
   private java.util.List transactionSetFields;

   SwiftInputValidator(SwiftParser parser, SwiftDictionary dictionary)
   {
      this.parser = parser;
      this.dictionary = dictionary;
      inTransactionSet = false;
      trailerReceived = false;
      userReceived = false;
      appReceived = false;
      basicReceived = false;
   }

/**
 * Do processing and validation for a Basic field.
 */

   void parseBasic(String basic, int row, int col)
               throws com.selverix.transform.parser.SwiftParserException, java.lang.Exception
   {

      if (! basicReceived) {
	 dictionary.processBasic(parser, basic, row, col);
	 basicReceived = true;
      }
      else {
	 throw new SwiftParserException(null, SwiftParserException.DUPLICATE_ERROR, new String[] {basic, (row+1)+"", "BASIC"},
				   row, col, basic.length());
      }
   }

/**
 * Do processing and validation for an App field.
 */

   void parseApp(String app, int row, int col)
               throws com.selverix.transform.parser.SwiftParserException, java.lang.Exception

   {
      if (!appReceived) {
	 // The first character is the input/output marker and only 'I' or 'O' passes; an application
	 // block starting with 'X', for example, fails with APP_IO_ERROR.
	 char ioCode = app.charAt(0);
	 if (ioCode != 'I' && ioCode != 'O') {
	    throw new SwiftParserException(null, SwiftParserException.APP_IO_ERROR, new String[] {app, (row+1)+""}, row,
				      col, app.length());
	 }

	 dictionary.processApp(parser, ioCode, app, row, col);
	 appReceived = true;
      }
      else {
	 throw new SwiftParserException(null, SwiftParserException.DUPLICATE_ERROR, new String[] {app, (row+1)+"", "APP"},
				   row, col, app.length());
      }
   }

   void parseUser(String line, int row, int col)
               throws com.selverix.transform.parser.SwiftParserException, java.lang.Exception

   {
      if (!userReceived) {
	 dictionary.processUser(parser);
	 userReceived = true;
      }
      else {
	 throw new SwiftParserException(null, SwiftParserException.DUPLICATE_ERROR, new String[] {line, (row+1)+"", "USER"}, row, col,
				   line.length());
      }
   }

   void parseTrailer(String line, int row, int col)
               throws com.selverix.transform.parser.SwiftParserException, java.lang.Exception

   {
      if (!trailerReceived) {
	 dictionary.processTrailer(parser);
	 trailerReceived = true;
      }
      else {
	 throw new SwiftParserException(null, SwiftParserException.DUPLICATE_ERROR, new String[] {line, (row+1)+"", "TRAILER"}, row, col,
				   line.length());
      }
   }

   void addHeaderField(String name, String value, int row, int col)
               throws com.selverix.transform.parser.SwiftParserException, java.lang.Exception

   {
      dictionary.processUserField(parser, name, value, row, col);
   }

   void addNamedValue(String name, String value, int row, int col)
               throws com.selverix.transform.parser.SwiftParserException, java.lang.Exception

   {
      dictionary.processTrailerField(parser, name, value, row, col);
   }

   /**
    * Entering the message body tells the dictionary that the user header is finished, just as
    * endMessage closes the trailer.
    */
   void startMessage()
               throws com.selverix.transform.parser.SwiftParserException, java.lang.Exception

   {
      dictionary.endUser(parser);
   }

   void endMessage()
               throws com.selverix.transform.parser.SwiftParserException, java.lang.Exception

   {
      dictionary.endTrailer(parser);
   }

   void startTransactionSet(String line, int row, int col)
               throws com.selverix.transform.parser.SwiftParserException, java.lang.Exception

   {
      // A null list means no set is open; a second start before the matching end finds the list
      // present and is reported as a duplicate.
      if (transactionSetFields == null) {
	 transactionSetFields = new java.util.ArrayList();
	 inTransactionSet = true;
      }
      else {
	 throw new SwiftParserException(null, SwiftParserException.DUPLICATE_ERROR,
				   new String[] {line, (row + 1) + "", "TransactionSet"}, row, col,
				   line.length());
      }
   }

   void endTransactionSet(String line, int row, int col)
               throws com.selverix.transform.parser.SwiftParserException, java.lang.Exception

   {
      if (inTransactionSet) {
	 inTransactionSet = false;
	 // The buffered list is handed over before it is dropped, so the dictionary receives every
	 // field of the set in input order.
	 dictionary.processTransactionSet(parser, transactionSetFields);
	 transactionSetFields = null;
      }
      else {
	 throw new SwiftParserException(null, SwiftParserException.ERROR, new String[] {line, (row+1)+""}, row, col,
				   line.length());
      }
   }

   void addSegmentLine(String line, int row, int col)
               throws com.selverix.transform.parser.SwiftParserException, java.lang.Exception

   {
      if (! inTransactionSet) {
	 throw new SwiftParserException(null, SwiftParserException.ERROR, new String[] {line, (row+1)+""}, row, col,
				   line.length());
      }

      // The search starts at index 1, skipping the leading character; for ":20:ABC" the name is
      // "20" and the message is "ABC", while ":20:" leaves an empty message and fails below.
      int colonPos = line.indexOf(':', 1);
      if (colonPos == -1) {
	 throw new SwiftParserException(null, SwiftParserException.ERROR, new String[] {line, (row+1)+""}, row, col,
				   line.length());
      }

      String name = line.substring(1, colonPos);
      String message = line.substring(colonPos+1);

      // sanity check -- message must not be empty
      if (message.length() == 0) {
	 throw new SwiftParserException(null, SwiftParserException.NO_MESSAGE_ERROR, new String[] {name, (row+1)+""}, row, col,
				   line.length());
      }

      // Each entry holds four items: name, message, then row and column boxed as Integer;
      // appendSegmentContinuation rewrites item 1 in place.
      Object[] triple = new Object[] {name, message, new Integer(row), new Integer(col) };
      transactionSetFields.add(triple);
   }

   boolean isInTransactionSet()
   {
      return inTransactionSet;
   }

/**
 * This is for when we've processed a segment but have gotten a continuation line,
 * so we'll need to add it back to the message segment, separated by a newline.
 */

   void appendSegmentContinuation(String line, int row, int col)
               throws com.selverix.transform.parser.SwiftParserException, java.lang.Exception

   {
      // find the previous triple and append a newline and this line to its message
      int size = transactionSetFields.size();
      // A continuation needs an earlier field in the set to attach to; with none buffered, the
      // line is reported as ERROR.
      if (size == 0) {
	 throw new SwiftParserException(null, SwiftParserException.ERROR, new String[] {line, (row+1)+""}, row, col,
				   line.length());
      }
      Object[] triple = (Object[]) transactionSetFields.get(size-1);
      // For example, a buffered message "ABC" followed by the continuation "DEF" becomes
      // "ABC\nDEF".
      triple[1] = ((String) triple[1]) + "\n" + line;
   }
}
