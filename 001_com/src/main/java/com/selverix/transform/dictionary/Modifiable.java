/*
 * Lets an implementing object report, through isModified, whether its state has changed.
 */
package com.selverix.transform.dictionary;

public interface Modifiable
{
	//-----------------------------------------------------------------------------------
	public abstract boolean isModified();
}
