/*
 * Wraps one byte in a mutable object whose public field callers may overwrite.
 */
package com.selverix.transform.util;

public class ByteHolder {
 
    public byte value;
 
    public ByteHolder(byte value) {
        this.value = value;
    }
}
