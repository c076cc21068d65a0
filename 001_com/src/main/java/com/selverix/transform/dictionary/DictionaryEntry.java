package com.selverix.transform.dictionary;

import com.selverix.transform.util.Node;
import com.selverix.transform.util.PoolEntry;

/**
 * Defines classes that specify dictionary entities in the dictionary
 * pool. This covers all common information across all formats.
 *
 */
public interface DictionaryEntry extends PoolEntry {

    /**
     * Returns the name of this dictionary.
     */
    public String getName();

    /**
     * Returns the type of this dictionary.
     */
    public byte getType();

    /**
     * Returns the parsed dictionary document as a node tree.
     */
    public Node getNode();

    /**
     * Returns the document type name of this dictionary.
     */
    public String getDocName();

}
