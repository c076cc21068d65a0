package com.selverix.transform.dictionary;

import com.selverix.transform.util.Node;
import com.selverix.transform.util.PoolEntry;

/**
 * This interface represents a base format dictionary that can be kept
 * in a resource pool.
 */
public interface Dictionary extends PoolEntry{
	
    /**
     * @return the name of this dictionary that derives from the full
     * path name of the dictionary.
     */
    String getDictionaryName();

    /**
     * @return the type of this <code>Dictionary</code>.
     * @see DocumentType
     */
    byte getDictionaryType();

    /**
     * @return a <code>Node</code> instance representing the dictionary
     * that is ready for dynamic change.
     */
    Node getTreeNode();

    /**
     * @param otherDictionary another <code>Dictionary</code>
     * @return <code>true</code> if this dictionary equals to
     * another dictionary. <code>false</code> otherwise.
     */
    boolean equals(Dictionary otherDictionary);
    
    /**
     * Readable name of getDictionaryType(). equals(Dictionary) above is an overload, not an
     * override of Object.equals, so hash-based collections compare by identity unless an
     * implementation also overrides equals(Object).
     */
    public String getDictionaryTypeString();
}
