package com.selverix.transform.util;

/**
 * Marks positions and collects errors while parsing HL7 data.
 */
public interface HL7Locator
{
    public void mark();
    public void reset();
    
    public void demark();
    
    public void addError(String message);
    public void addError(String message, String[] vars);
    
    public String dumpError();    
}
