package com.selverix.transform.dictionary;

import java.util.List;

/**
 * Read-only view of one dictionary tree node. getChildren gives the nested entries, if any.
 */
public interface DictionaryEntry2 {

	/**
	 * Retrieves the count of how many times a dictionary element occurs
	 * @return count
	 */
	public int getCount();
	
	/**
	 * Retrieves the label of the dictionary element
	 * @return label
	 */
	public String getLabel();
	
	/**
	 * Retrieves the offset of the dictionary element
	 * @return offset
	 */
	public long getOffset();
	
	/**
	 * Retrieves the children, if any, of the dictionary tree
	 * @return list
	 */
	public List getChildren();

}
