package com.selverix.transform.dictionary;

/**
 * Implements a data dictionary framework to specify the format
 * of incoming or outbound Transaction.
 */
public abstract class AbstractDictionary implements Modifiable {
    /**
     * Left null unless a subclass assigns it.
     */
    protected DictionaryPath path_;

    public DictionaryPath getPath() {
        return path_;
    }
}
