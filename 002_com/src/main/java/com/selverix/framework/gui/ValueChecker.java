package com.selverix.framework.gui;

/**
 * interface for value checking 
 * 
 */

public interface
    ValueChecker
{
    /**
     * check field value 
     * @param string field value
     * @param show flag, if <CODE>true</CODE> then error message should be
     * shown in case of check failure
     * @return <CODE>true</CODE> if check passed, <CODE>false</CODE> otherwise
     */
    public boolean check(String string, boolean show);
}
