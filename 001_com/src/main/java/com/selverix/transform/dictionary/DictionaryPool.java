/*
 * Hands out dictionary entries through one shared, lazily created pool. loadDictionary builds a
 * key from the type and location. It asks DictionaryEntryFactory for a new entry when the pool
 * size is 0 or the key is not pooled, and otherwise returns the pooled entry after raising its
 * usage count. Both lookup methods synchronize on the single instance.
 */
package com.selverix.transform.dictionary;

import com.selverix.transform.util.PoolEntry;
import com.selverix.transform.util.ResourcePool;

public class DictionaryPool extends ResourcePool {

    private static DictionaryPool instance = null;
    /**
     * This is set to 0 in the static block and not changed here, so ResourcePool gets size 0 and
     * loadDictionary takes its no-cache branch.
     */
    private static int poolSize;
    private static String defaultKey = "0";
    static {
        poolSize = 0;
    }


    private DictionaryPool(int size) {
        super(size);
    }

    public static synchronized DictionaryPool getInstance() {
        if (instance == null) {
            instance = new DictionaryPool(poolSize);
        }
        return instance;
    }

    public synchronized DictionaryEntry getDictionary (byte docType,
                                               String dictionaryLocation)

        throws DictionaryEntryException {
        // Same as loadDictionary with no second location.
        return loadDictionary (docType, null, dictionaryLocation);
    }

    public synchronized DictionaryEntry loadDictionary (byte docType,
                                                        String secondDictionaryLocation,
                                                        String dictionaryLocation)

        throws DictionaryEntryException {

        DictionaryEntry dictionary;
        PoolEntry poolEntry;
        String dictionaryName;
        // The key is the type byte in decimal, a colon, then the location; for example type 3 with
        // "a.xml" gives "3:a.xml".
        dictionaryName = buildDictionaryName(docType, dictionaryLocation, secondDictionaryLocation);
        if (poolSize == 0) {
            // The second location goes to the factory as defaultFilePath and the main location as
            // distDefaultFilePath; the order differs from this method's own parameters.
            dictionary = DictionaryEntryFactory.forType(docType).
                create(docType, secondDictionaryLocation,dictionaryLocation, dictionaryName);
            return dictionary;

        }

        poolEntry = super.findEntryByObjectId (null, dictionaryName);

        if (poolEntry == null) {
            dictionary = DictionaryEntryFactory.forType(docType).
                create(docType, secondDictionaryLocation, dictionaryLocation, dictionaryName);
            super.addEntry (dictionary);
            return dictionary;
        }

        // A hit counts as one more use; every caller with this key receives the same entry object.
        poolEntry.setUsageOrdinal (poolEntry.getUsageOrdinal () + 1);
        return (DictionaryEntry)poolEntry;
    }


    private final static String buildDictionaryName (byte dictionaryType,
                                                     String dictionaryLocation,String defaultdictionaryLocation) {

        String dicName;
        dicName = dictionaryType + ":" + dictionaryLocation;
        if (defaultdictionaryLocation != null && defaultdictionaryLocation.length() == 0)
            dicName+=":"+defaultdictionaryLocation;

        return dicName;
    }
}
