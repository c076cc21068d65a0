package com.selverix.transform.dictionary;

/**
 * EDI expression id interface.
 */
public interface EDIDictionaryExpressionId {

	/**
	 * getId names the value inside expressions. getXId is the node name matched in output trees.
	 */
	public String getId();
	public String getXId();
	
}
