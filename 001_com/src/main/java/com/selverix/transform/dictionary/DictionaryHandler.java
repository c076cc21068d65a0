package com.selverix.transform.dictionary;

/**
 * Handler types are bytes, like DictionaryEntry.getType.
 */
public interface DictionaryHandler {

    /**
     * attaches the dic entry to the Dic Handler
     */
    public void attach (DictionaryEntry dicEntry, boolean reloadDic)
        throws DictionaryEntryParseException;

    /**
     * Returns the type of dictionary handler.
     */
    public byte getType();

    public void release();
    
}
