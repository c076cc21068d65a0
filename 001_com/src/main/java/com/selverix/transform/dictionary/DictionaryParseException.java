/*
 * Carries errors found while parsing against a dictionary. It extends the parser's exception type
 * so the message code, arguments and level go through the parent class. The collection constructor
 * can also turn EdiAckWriter error entries into ErrorLocator objects. It does this only when
 * EngineFactory.gui_call is set, and then it logs the exception.
 */
package com.selverix.transform.dictionary;

import com.selverix.transform.ErrorLocator;
import com.selverix.transform.kernel.EngineFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class DictionaryParseException extends com.selverix.transform.parser.ParserException
{
    private Collection errorLocators;
    
    @Override
    public Collection getErrorLocators()
    {
        // Stays null when the collection constructor ran with gui_call off, and also when the
        // (msgCode, msgArgs) constructor was used, so callers must allow for null.
        return errorLocators;
    }
    
    public DictionaryParseException(String msgCode, String[] msgArgs)
    {
        super("FATAL_ERROR", msgCode, msgArgs);
    }
    
    public DictionaryParseException (String arg_msgCode, Collection errors, boolean source, String id)
    {
        super(arg_msgCode);
        // This sets the inherited level field directly, because the one-argument super constructor
        // takes only the message code.
        level = "ERROR";
        if (EngineFactory.gui_call)
        {
            errorLocators = new ArrayList();
            Iterator iter = errors.iterator();
            while( iter.hasNext() )
            {
                EdiAckWriter.ErrorEntry err = (EdiAckWriter.ErrorEntry) iter.next();
                int line = 0;
                // The line number and position are stored as text; a value that will not parse
                // falls back to 0 instead of dropping the locator. The length is passed through
                // unchanged.
                try{line = Integer.parseInt(err.lineNo);}catch (Exception ee){}
                int start = 0;
                try{start = Integer.parseInt(err.position);}catch (Exception ee){}
                errorLocators.add(
                    new ErrorLocator(
                                                  id,
                                                  source,
                                                  line,
                                                  start,
                                                  err.length,
                                                  err.toString()
                                              ));
            }
        }
        logException();
    }
}
