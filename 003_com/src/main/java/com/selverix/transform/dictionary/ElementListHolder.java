/*
 * Exposes a list of elements through a single getter.
 */
package com.selverix.transform.dictionary;

import java.util.List;

public interface ElementListHolder {
    public List getElements();
}
