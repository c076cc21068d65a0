/*
 * Hands out dictionaries keyed by document type, body location and optional header location,
 * through a lazily created singleton pool. With a cache size of zero, each request builds a fresh
 * dictionary and the pool is bypassed; otherwise a miss builds and adds the dictionary, and a hit
 * raises its usage ordinal before returning it.
 */
package com.selverix.transform.dictionary;

import com.selverix.transform.util.PoolEntry;
import com.selverix.transform.util.ResourcePool;

public class DictionaryMgr extends ResourcePool {

	private static DictionaryMgr m_mgr;
	private static int CACHE_MAX_SIZE =0;
	private static String DEFAULT_MAX_SIZE = "0";
	
	private DictionaryMgr(int maxSize) {
		super(maxSize);
	}
	
	public static DictionaryMgr getInstance() {
		if(m_mgr == null) {
			m_mgr = new DictionaryMgr(CACHE_MAX_SIZE);
		}
		return m_mgr;
	}

	public synchronized Dictionary getDictionary(byte docType, String bodyLocation) throws DictionaryException {
		return getDictionary(docType, null, bodyLocation);
	}
	
	public synchronized Dictionary getDictionary(byte docType, String headerLocation, String bodyLocation)
		throws DictionaryException {
		
	    String dictionaryName = createDictionaryName(docType, bodyLocation, headerLocation);

		if (CACHE_MAX_SIZE==0){
			return  DictionaryBuilder.getInstance(docType).
							buildDictionary(docType, headerLocation, bodyLocation, dictionaryName);
		}

		PoolEntry poolEntry = super.findEntryByObjectId(null, dictionaryName);

		if(poolEntry == null) {
			Dictionary dictionary = DictionaryBuilder.getInstance(docType).
						buildDictionary(docType, headerLocation, bodyLocation, dictionaryName);
			super.addEntry(dictionary);
			return dictionary;
		}else {
			// Each hit adds one to the ordinal the pool keeps for the entry.
			poolEntry.setUsageOrdinal(poolEntry.getUsageOrdinal() + 1);
			return (Dictionary)poolEntry;
		}
	}


    private static final String createDictionaryName(byte docType, String bodyLocation, String headerLocation){
    	// Example: type 3 with body location b and header h gives 3:b:h; a null or empty header
    	// gives just 3:b.
    	String dicName = docType + ":" + bodyLocation;
    	if (headerLocation!=null && headerLocation.length()!=0)
    		dicName += ":" + headerLocation;
    	return dicName;
    }

}
