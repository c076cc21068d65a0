/*
 * Sits between the SWIFT parser and its dictionary, checking the order and count of block events
 * before passing each one on to the dictionary together with the parser. The basic, application,
 * user and trailer blocks may each be started once; a second start throws a SwiftInputException
 * that carries the line, its row and the block name. Transaction-set lines are not passed on one
 * by one. They are buffered from initTransactionSet, through addTransactionSet and
 * appendTransactionSet, until endTransactionSet hands the whole list to the dictionary in a single
 * call.
 */
package com.selverix.transform.parser;

import com.selverix.transform.dictionary.SwiftDictionary;

import java.util.ArrayList;
import java.util.List;

/**
 * This class acts as an intermediary between the SWIFT parser and its dictionary.
 * It stores some temporary information which may be used for producing input error nicely.
 * It is used internally.
 */
 
class SwiftInput {
    
    /**
     * Passed along unchanged in every dictionary call.
     */
    private SWIFTParser            parser;
    private SwiftDictionary        dictionary;
    
    /**
     * Each flag turns true when its block is first started, and it then rejects any further start
     * of that block.
     */
    private boolean                basicDone;
    private boolean                appDone;
    private boolean                userDone;
    private boolean                trailerDone;
    
    /**
     * True between initTransactionSet and endTransactionSet; addTransactionSet refuses lines while
     * it is false.
     */
    private boolean                transactionInProcess;
    /**
     * Buffered fields of the open set, each an Object[] of tag, message text, row and column. It
     * is null when no set is open, which lets initTransactionSet open a new set after an earlier
     * one has ended.
     */
    private List                   transactionSet;
    
    SwiftInput(SWIFTParser parser, SwiftDictionary dictionary) {
        this.parser = parser;
        this.dictionary = dictionary;
        
        transactionInProcess = false;
        
        basicDone = false;
        appDone = false;
        trailerDone = false;
        userDone = false;
    }
    
    void setBasic(String line, int row, int col) throws SwiftInputException, Exception {
        if (!basicDone) {
            dictionary.parseInputBasic(parser, line, row, col);
            basicDone = true;
            return ;
        }
        // The error arguments carry a 1-based row: row + 1 is computed before the string
        // concatenation, so row 4 gives "5".
        throw new SwiftInputException(null, "transform.msg.swift.input.error.duplicate",
            new String[] {line, row + 1 + "", "BASIC"}, row, col, line.length());
    }
    
    void setApp(String line, int row, int col) throws SwiftInputException, Exception {
        if (!appDone) {
            char c = line.charAt(0);
            if (c != 'I' && c != 'O') throw new SwiftInputException(null, "transform.msg.swift.input.error.app.io",
                new String[] {line, row + 1 + ""}, row, col, line.length());
            dictionary.parseInputApp(parser, c, line, row, col);
            appDone = true;
            return ;
        }
        throw new SwiftInputException(null, "transform.msg.swift.input.error.duplicate",
            new String[] {line, row + 1 + "", "APP"}, row, col, line.length());
    }
    
    void initUser(String line, int row, int col) throws SwiftInputException, Exception {
        if (!userDone) {
            dictionary.startParsingInputUser(parser);
            userDone = true;
            return ;
        }
        throw new SwiftInputException(null, "transform.msg.swift.input.error.duplicate",
            new String[] {line, row + 1 + "", "USER"}, row, col, line.length());
    }
    
    void initTrailer(String line, int row, int col) throws SwiftInputException, Exception {
        if (!trailerDone) {
            dictionary.startParsingInputTrailer(parser);
            trailerDone = true;
            return ;
        }
        // A repeated trailer start uses the generic input error key, not the duplicate key, so no
        // block name is passed.
        throw new SwiftInputException(null, "transform.msg.swift.input.error",
            new String[] {line, row + 1 + ""}, row, col, line.length());
    }
    
    void addUser(String tag, String content, int row, int col) throws SwiftInputException, Exception {
        dictionary.parseInputUser(parser, tag, content, row, col);
    }
    
    void addTrailer(String tag, String content, int row, int col) throws SwiftInputException, Exception {
        dictionary.parseInputTrailer(parser, tag, content, row, col);
    }
    
    void endUser() throws SwiftInputException, Exception {
        dictionary.endParsingInputUser(parser);
    }
    
    void endTrailer() throws SwiftInputException, Exception {
        dictionary.endParsingInputTrailer(parser);
    }
    
    void initTransactionSet(String line, int row, int col) throws SwiftInputException, Exception {
        if (transactionSet == null) {
            transactionSet = new ArrayList();
            transactionInProcess = true;
            return ;
        }
        throw new SwiftInputException(null, "transform.msg.swift.input.error.duplicate",
            new String[] {line, row + 1 + "","TransactionSet"}, row, col, line.length());
    }
    
    void endTransactionSet(String line, int row, int col) throws SwiftInputException, Exception {
        if (transactionInProcess) {
            transactionInProcess = false;
            // The dictionary gets the full list in one call; clearing it afterwards allows a later
            // set to be opened.
            dictionary.parseInputTransactionSet(parser, transactionSet);
            transactionSet = null;
            return ;
        }
        throw new SwiftInputException(null, "transform.msg.swift.input.error",
            new String[] {line, row + 1 + ""}, row, col, line.length());
    }
    
    void addTransactionSet(String line, int row, int col) throws SwiftInputException, Exception {
        if (!transactionInProcess) {
            throw new SwiftInputException(null, "transform.msg.swift.input.error",
                new String[]{line, row + 1 + ""}, row, col, line.length());
        }
        
        // The search starts at index 1 to skip the leading colon; for ":20:ABC" the colon is found
        // at 3, giving tag "20" and message "ABC".
        int i = line.indexOf(':', 1);
        if (i == -1) throw new SwiftInputException(null, "transform.msg.swift.input.error",
            new String[]{line, row + 1 + ""}, row, col, line.length());
        String tag = line.substring(1, i);
        String msg = line.substring(i + 1);
        // A tag with nothing after its colon, such as ":20:", is rejected, and the tag is named in
        // the message.
        if (msg.length() == 0) 
            throw new SwiftInputException(null,
                "transform.msg.swift.input.error.no.message",
                new String[]{tag, row + 1 + ""}, row, col, line.length());
        // Row and column are boxed and stored with each field, so the location travels with it
        // into the dictionary.
        transactionSet.add(new Object[] {tag, msg, new Integer(row), new Integer(col)});
    }
    
    boolean transactionInProcess() {
        return transactionInProcess;
    }
    
    void appendTransactionSet(String line, int row, int col) throws SwiftInputException, Exception {
        // A continuation line extends the last buffered field; with no field yet there is nothing
        // to extend, so this counts as an input error.
        int i = transactionSet.size();
        if (i == 0) throw new SwiftInputException(null, "transform.msg.swift.input.error",
            new String[]{line, row + 1 + ""}, row, col, line.length());
        Object[] o = (Object[])transactionSet.get(i - 1);
        String c = (String)o[1];
        // For a last field "ABC" and the line "DEF", the stored message becomes "ABC\nDEF". The
        // array is changed in place, so the list itself needs no update.
        c += "\n" + line;
        o[1] = c;
    }
    
}
