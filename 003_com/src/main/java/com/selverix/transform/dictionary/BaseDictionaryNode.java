/*
 * Abstract Dictionary base whose protected FilePath owner is exposed through getOwner.
 */
package com.selverix.transform.dictionary;

public abstract class BaseDictionaryNode implements Dictionary {
	
	protected FilePath owner;
	
	public FilePath getOwner() { return owner; }

}
