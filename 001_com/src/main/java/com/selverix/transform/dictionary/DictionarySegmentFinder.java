package com.selverix.transform.dictionary;

/**
 * To find a specific segment information in the dictionary. 
 */
public interface DictionarySegmentFinder {
	/**
	 * Initialize the segment finder.
	 * @param dic, the dictionary to lookup.
	 * @param fsX12Native, whether to return X12 native segment.
	 * @throws DictionaryParseException
	 */
	public void init(Dictionary dic, boolean fsX12Native) throws DictionaryParseException;
	
	/**
	 * Get the dictionary reader type for this finder.
	 */
	public byte getReaderType();
	
	/**
	 * Close the segment finder.
	 */
	public void close();
}
