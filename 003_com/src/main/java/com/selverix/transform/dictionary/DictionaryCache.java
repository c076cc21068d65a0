package com.selverix.transform.dictionary;

import com.selverix.transform.util.Cursor;
import com.selverix.transform.util.ObjectPool;

/**
 * Pool of loaded dictionaries, keyed by document type and locations.
 */

public class DictionaryCache extends ObjectPool
{
    /**
     * At 0 the pool is bypassed, and every request builds a new dictionary.
     */
    private static int poolSize = 0;
    private static String defaultName = "0";
    private static DictionaryCache instance;

    /**
     * @param maxPoolSize int
     */
    private DictionaryCache(int maxPoolSize)
    {
        super(maxPoolSize);
    }
    /**
     * getInstance
     *
     * @return DictionaryCache
     */
    public static DictionaryCache getInstance()
    {
        // Created on first call with the current poolSize.
        if (instance == null)
            instance = new DictionaryCache(poolSize);
        return instance;
    }

    /**
     * getDictionary
     *
     * @param docType byte
     * @param bodyLocation String
     * @throws DictionaryException2
     * @return DictionaryItem
     */
    public synchronized DictionaryItem getDictionary(byte docType, String bodyLocation)
    throws DictionaryException2 {
        return getDictionary(docType, null, bodyLocation);
    }

    /**
     * getDictionary
     *
     * @param docType byte
     * @param headerLocation String
     * @param bodyLocation String
     * @throws DictionaryException2
     * @return DictionaryItem
     */
    public synchronized DictionaryItem getDictionary(byte docType, String headerLocation,
    String bodyLocation) throws DictionaryException2 {
        // docType 3, body "b.xml" and header "h.xml" give "3:b.xml:h.xml". A null or empty header
        // is left out.
        String dictionaryName = buildDictionaryName(docType, bodyLocation, headerLocation);

        if (poolSize == 0)
            return DictionaryTypeFactory.forType(docType)
                        .validate(docType, headerLocation, bodyLocation, dictionaryName);

        Cursor poolEntry = super.find(null, dictionaryName);
        if (poolEntry == null)
        {
            DictionaryItem dictionary = DictionaryTypeFactory.forType(docType)
                    .validate(docType, headerLocation, bodyLocation, dictionaryName);

            super.add(dictionary);
            return dictionary;
        }
        // A pool hit raises the entry's usage state by one before it is returned.
        poolEntry.setState(poolEntry.getState() + 1);
        return (DictionaryItem)poolEntry;
    }
    /**
     * buildDictionaryName
     *
     * @param docType byte
     * @param bodyLocation String
     * @param headerLocation String
     * @return String
     */
    private static final String buildDictionaryName(byte docType, String bodyLocation,
            String headerLocation) {
        String dicName = docType + ":" + bodyLocation;
        if (headerLocation != null && headerLocation.length() > 0)
            dicName += ":" + headerLocation;
        return dicName;
    }

}
