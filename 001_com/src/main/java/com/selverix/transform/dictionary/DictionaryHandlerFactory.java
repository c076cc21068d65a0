/*
 * Chooses a dictionary handler by document type: IDOC_TYPE gets an EdiDictionaryReader attached to
 * the dictionary with the validating flag, and any other type returns null, which callers must
 * handle.
 */
package com.selverix.transform.dictionary;

import com.selverix.transform.util.DocumentType;

public class DictionaryHandlerFactory
{

    private DictionaryHandlerFactory()
    {
        super();
    }

    public static DictionaryHandler createSegmentFinder(DictionaryEntry dictionary, boolean validating)
            throws DictionaryEntryParseException
    {
    	DictionaryHandler handler = null; 
        switch (dictionary.getType())
        {
        case DocumentType.IDOC_TYPE:
            handler = new EdiDictionaryReader();
            handler.attach(dictionary, validating);
            return handler;
        default:
            return null;
        }
    }
}
