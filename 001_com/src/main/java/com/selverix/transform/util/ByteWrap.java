/*
 * Mutable holder for a single byte, read and written through value.
 */
package com.selverix.transform.util;

public class ByteWrap {
    
    public byte value;
    
    public ByteWrap(byte b) {
        value = b;
    }
    
}
