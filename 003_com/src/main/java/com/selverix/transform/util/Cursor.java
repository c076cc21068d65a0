/*
 * Declares a read interface that extends Dictionary, with flag and index checks, a count and a
 * limit, the current value, a settable integer state, and a flush that can throw IOException.
 */
package com.selverix.transform.util;

import com.selverix.transform.dictionary.Dictionary;

import java.io.IOException;

public interface Cursor extends Dictionary {

    public boolean hasFlag(int flag);

    public boolean isValidAt(long index);

    public boolean matches(Object o);

    public int getCount();

    public long getLimit();

    public Object getValue();

    public boolean isReady();

    public int getState();

    public void setState(int state);

    public void flush() throws IOException;
}
