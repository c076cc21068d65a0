package com.selverix.transform.dictionary;

import com.selverix.transform.util.DocumentType;

/**
 * 工厂类，负责创建合适的工厂Dictionary对象。<br>
 * 
 */
public abstract class DictionaryEntryFactory {

    /**
     * Returns an instance of DictionaryEntryFactory for the specified document
     * type.
     *
     * @param docType The document type of the dictionary.
     *
     * @return The factory instance for the document type, or null if none exists.
     */
    public static DictionaryEntryFactory forType(byte docType) {

        // Only document type 4 has a factory. Every other type yields null, so callers must check
        // before calling create.
        switch (docType) {
        case DocumentType.IDOC_TYPE:
            return IdocDictionary.getInstance();
        default:
            return null;
        }
    }

    /**
     * Creates a new dictionary entry of the specified type.
     */
    public abstract DictionaryEntry create(
        byte docType,
        String defaultFilePath,
        String distDefaultFilePath,
        String name)
        throws DictionaryEntryException;
}
