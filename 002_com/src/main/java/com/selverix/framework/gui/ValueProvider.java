package com.selverix.framework.gui;

/**
 * interface for providing default value 
 * 
 */

public interface
    ValueProvider
{
	    /**
	     * reset value
	     */
    public void reset();

    /**
     * @return default value
     */
    public String getValue();
}
