package com.selverix.transform.dictionary;

public class DictionaryFactory3
{

    private DictionaryFactory3()
    {
        super();
    }

    public static DictionaryHandler createSegmentFinder(DictionaryEntry dictionary, boolean validating)
            throws DictionaryParseException2
    {
    	DictionaryHandler handler = null; 
        // Only type 4 dictionaries get a reader. Any other type returns null, so callers must
        // check the result.
        switch (dictionary.getType())
        {
        case 4:
            handler = new EdiDictionaryReader();
            handler.attach(dictionary, validating);
            return handler;
        default:
            return null;
        }
    }
}
