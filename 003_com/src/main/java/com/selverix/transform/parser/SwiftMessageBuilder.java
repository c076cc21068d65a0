/*
 * Collects the blocks of SWIFT messages as SwiftParser finds them and forwards each one to the
 * SwiftDictionary. Blocks 1, 2, 3 and 5 are each accepted once per builder, which the done flags
 * track. Block 4 fields are gathered as tag, text and line-number arrays between
 * startTransactionSet and endTransactionSet, then handed over as one list. The builder relies on
 * the parser calling it in input order, with line numbers passed as strings.
 */
package com.selverix.transform.parser;

import com.selverix.transform.dictionary.SwiftDictionary;

import java.util.ArrayList;
import java.util.List;

class SwiftMessageBuilder
{
    private SwiftParser      parser;
    private SwiftDictionary  dictionary;
    private boolean          basicDone;         // for duplicate block control
    private boolean          appDone;           // for duplicate block control
    private boolean          userDone;          // for duplicate block control
    private boolean          trailerDone;       // for duplicate block control
    private boolean          inTransactionSet;  // for nested set detection
    /**
     * Null whenever no block 4 is open; endTransactionSet resets it, so several block 4s may
     * follow one another.
     */
    private List             transactionSet;

    SwiftMessageBuilder(SwiftParser p, SwiftDictionary d)
    {
        this.parser              = p; // parser
        this.dictionary          = d; // dictionary
        this.inTransactionSet   = false;
        this.trailerDone        = false;
        this.userDone           = false;
        this.appDone            = false;
        this.basicDone          = false;
    }
    
    void handleBasic(int endIndex, String line, String lineNumber)
                    throws SwiftInputException, Exception
    {
        if (!basicDone) {
            // Passes the text between the "{1:" prefix and the closing brace; e.g. "{1:F01ABC}"
            // with endIndex 9 gives "F01ABC".
            String[] args = { line.substring(3, endIndex), lineNumber };
            dictionary.parseBasic(parser, args);
            basicDone = true;
        }
        else
            throw new SwiftInputException(null, 
                     "transform.msg.swift.input.error.duplicate", 
                     new String[] { line, lineNumber, "BASIC" });
    }
    
    void handleApp(int endIndex, String line, String lineNumber)
                   throws SwiftInputException, Exception
    {
        if (!appDone) {
            String s = line.substring(3, 4);
            if (!(s.equals("I") || s.equals("O")))
                throw new SwiftInputException(null, 
                         "transform.msg.swift.input.error.app.io", 
                         new String[] { line, lineNumber });
            String[] args = { s, line.substring(3, endIndex), 
                              lineNumber};
            dictionary.parseApp(parser, args);
            appDone = true;
        }
        else
            throw new SwiftInputException(null, 
                         "transform.msg.swift.input.error.duplicate", 
                         new String[] { line, lineNumber, "APP" });
    }
    
    void handleUser(String line, String lineNumber)
                   throws SwiftInputException, Exception
    {
        if (!userDone) {
            // Only the block opening is handled here; the key and value pairs inside arrive
            // through handleUserInput and handleUserEnd.
            dictionary.parseUser(parser);
            userDone = true;
        }
        else
            throw new SwiftInputException(null, 
                                         "transform.msg.swift.input.error.duplicate", 
                                         new String[] { line, lineNumber, "USER" });
    }
    
    void handleTrailer(String line, String lineNumber)
                       throws SwiftInputException, Exception
    {
        if (!trailerDone) {
            // A second trailer block raises the generic input error key.
            dictionary.parseTrailer(parser);
            trailerDone = true;
        }
        else
            throw new SwiftInputException(null,
                                          "transform.msg.swift.input.error",
                                          new String[] { line, lineNumber });
    }
    
    void handleUserInput(String[] args)
                        throws SwiftInputException, Exception
    {
       dictionary.parseUserInput(parser, args); 
    }
    
    void handleTrailerInput(String[] args)
                           throws SwiftInputException, Exception
    {
        dictionary.parseTrailerInput(parser, args );     
    }
    
    void handleUserEnd()
                        throws SwiftInputException, Exception
    {
        dictionary.validateUser(parser);
    }
    
    void handleTrailerEnd()
                           throws SwiftInputException, Exception
    {
        dictionary.checkTrailer(parser);    
    }
    
    void startTransactionSet(String line, String lineNumber)
                            throws SwiftInputException, Exception
    {
        // Create the transaction set
        if (transactionSet == null) {
            // Opening a block 4 while one is still open is reported as a duplicate.
            transactionSet = new ArrayList();
            inTransactionSet = true;
        }
        else
            throw new SwiftInputException(null,
                             "transform.msg.swift.input.error.duplicate",
                             new String[] { line, lineNumber, 
                                            "TransactionSet" } );
    }
    
    void endTransactionSet(String line, String lineNumber)
                           throws SwiftInputException, Exception
    {
        // Process the whole transaction set
        if (inTransactionSet) {
            inTransactionSet = false;
            // The fields reach the dictionary only when the block closes, so every field and
            // continuation line is complete by then.
            dictionary.parseTransactionSet(parser, transactionSet);
            transactionSet = null;
        }
        else
            throw new SwiftInputException(null, 
                                   "transform.msg.swift.input.error",
                                   new String[] { line, lineNumber });
    }
    
    void addField(String line, String lineNumber)
                  throws SwiftInputException, Exception
    {
        if (!inTransactionSet)
            throw new SwiftInputException(null, 
                                    "transform.msg.swift.input.error",
                                    new String[] { line, lineNumber });
        else {
            // Searching from index 1 skips the leading colon; e.g. ":20:REF1" gives tag "20" and
            // text "REF1", and a line without a second colon is an input error.
            int index = line.indexOf(':', 1);
            if (index == -1)
                throw new SwiftInputException(null, 
                                         "transform.msg.swift.input.error",
                                         new String[] { line, lineNumber });
            else {
                String tag     = line.substring(1, index);
                String message = line.substring(index + 1);
                // A field with nothing after its tag is rejected.
                if (message.length() == 0)
                    throw new SwiftInputException(null, 
                             "transform.msg.swift.input.error.no.message",
                              new String[] { tag, lineNumber });
                // Stored as a mutable array so that appendToField can extend the text in place.
                transactionSet.add(new String[] {tag, message, lineNumber});
            }
        }
    }
    
    boolean isInTransactionSet()
    {
        return inTransactionSet;
    }
    
    void appendToField(String line, String lineNumber)
                       throws SwiftInputException, Exception
    {
        // SwiftParser calls this only while a block 4 is open; a continuation line before any
        // field is an error.
        int size = transactionSet.size();
        if (size == 0)
            throw new SwiftInputException(null,
                                         "transform.msg.swift.input.error",
                                         new String[] { line, lineNumber });
        else {
            String[] token = (String[]) transactionSet.get(size - 1);
            // Continuation lines join the previous field's text with a newline, e.g. "A" followed
            // by "B" gives "A\nB".
            token[1] += "\n" + line;
        }
    }
}
