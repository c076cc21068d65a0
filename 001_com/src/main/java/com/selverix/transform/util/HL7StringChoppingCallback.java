package com.selverix.transform.util;

/**
 * Receives the pieces of a string split by HL7Toolkit.chopString.
 */
public interface HL7StringChoppingCallback
{
    /**
     * Called for each piece of the chopped string.
     * <p>
     * @param chopChip The chip of the vertically chopped string.
     */
    public void stringChip(String chopChip);
    
    
}
