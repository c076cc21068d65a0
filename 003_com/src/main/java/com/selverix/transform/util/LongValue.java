/*
 * Mutable long holder whose public value field callers update in place.
 */
package com.selverix.transform.util;

public class LongValue {

    public long value;

    public LongValue(long v) {
        value = v;
    }

}
