/*
 * Holds a dictionary's root tree node, type byte and name so the resource pool can cache it.
 * Identity rests on the name alone; the long and int id checks always match and both ids are fixed
 * at -1. The usage ordinal is the only mutable field, raised by the manager on each cache hit.
 */
package com.selverix.transform.dictionary;

import com.selverix.transform.util.DocumentType;
import com.selverix.transform.util.Node;

public class DictionaryImpl implements Dictionary {

    private Node m_rootNode;

    private byte m_dictionaryType;

    private String m_name;
    
    private int m_usageOrdinal=0;

    public DictionaryImpl(Node rootNode, byte dictionaryType, String name) {
        m_rootNode = rootNode;
        m_dictionaryType = dictionaryType;
        m_name = name;
    }

    public String getDictionaryTypeString() {
        return DocumentType.getDocNameByType(m_dictionaryType);
    }

    public boolean equals(Dictionary otherDictionary) {
        if (otherDictionary == null) {
            return false;
        }
        else {
            // Only names are compared, so dictionaries with different trees or types but one name
            // count as equal.
            return this.getDictionaryName().equals(otherDictionary.getDictionaryName());
        }
    }

    public Node getTreeNode() {
        return m_rootNode;
    }

    public String getDictionaryName() {
        return m_name;
    }

    public byte getDictionaryType() {
        return m_dictionaryType;
    }

	public boolean objectIdEquals(Object obj) {
		// True when the argument is the same name string, such as the key the manager looks up.
		return getDictionaryName().equals(obj);
	}

	public void setUsageOrdinal(int usageOrdinal) {
		m_usageOrdinal = usageOrdinal;
	}

	public int getUsageOrdinal() {
		return m_usageOrdinal;
	}

	public Object getObjectId() {
		return getDictionaryName();
	}

	public void swapOut() {
	}

	public boolean longIdEquals(long id) {
		return true;
	}

	public boolean intIdEquals(int id){
		return true;
	}
	
	public boolean canSwapOut() {
		return true;
	}

	/**
	 * @see com.selverix.transform.util.PoolEntry#getLongId()
	 */
	public long getLongId() {
		return -1;
	}

	/**
	 * @see com.selverix.transform.util.PoolEntry#getIntId()
	 */
	public int getIntId() {
		return -1;
	}

	public boolean isModified() {
		return false;
	}
}
