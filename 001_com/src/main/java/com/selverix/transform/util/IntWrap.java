package com.selverix.transform.util;

/**
 * Mutable holder for an int value.
 */
public class IntWrap
{
    //-----------------------------------------
    // Constructors
    //-----------------------------------------
    public IntWrap(int i)
    {
        // Callers share one instance, so a callee's change to value is seen by the caller.
        value = i;
    }

    //-----------------------------------------
    // public Fields
    //-----------------------------------------
    public int value;
}
