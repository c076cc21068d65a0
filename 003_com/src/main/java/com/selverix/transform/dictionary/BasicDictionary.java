package com.selverix.transform.dictionary;

import com.selverix.transform.util.DocumentFormat;

/**
 * Pool entry for a loaded dictionary. Its identity in the pool is its name.
 */
public class BasicDictionary implements DictionaryItem {
    private byte dictionaryType;
    private String name;
    private int usageCount = 0;
    private com.selverix.transform.util.Node3 node;

    public BasicDictionary(
        com.selverix.transform.util.Node3 node, byte dictionaryType, String name) {
        this.node = node;
        this.dictionaryType = dictionaryType;
        this.name = name;
    }

    public String getDescription() {
        return DocumentFormat.nameOfType(dictionaryType);
    }

    /**
     * isCompatibleWith
     *
     * @param otherDictionary DictionaryItem
     * @return boolean
     */
    public boolean isCompatibleWith(DictionaryItem otherDictionary) {
        if (otherDictionary == null)
            return false;

        // Compatibility means the same name; null is never compatible.
        return getName().equals(otherDictionary.getName());
    }

    public com.selverix.transform.util.Node3 getFormat() {
        return node;
    }

    /**
     * getName
     *
     * @return String
     */
    public String getName() {
        return name;
    }

    /**
     * getKind
     *
     * @return byte
     */
    public byte getKind() {
        return dictionaryType;
    }

    /**
     * matches
     *
     * @param obj Object
     * @return boolean
     */
    public boolean matches(Object obj) {
        // The pool looks entries up by name, so obj is compared as the name string.
        return getName().equals(obj);
    }

    /**
     * setState
     *
     * @param usageOrdinal int
     */
    public void setState(int usageOrdinal) {
        // Holds the usage count that the cache raises on each hit.
        this.usageCount = usageOrdinal;
    }

    public int getState() {
        return usageCount;
    }

    /**
     * getValue
     *
     * @return Object
     */
    public Object getValue() {
        return getName();
    }

    /**
     * flush
     */
    public void flush() {
    }

    /**
     * isValidAt
     *
     * @param time long
     * @return boolean
     */
    public boolean isValidAt(long time) {
        // Entries never expire and are always ready.
        return true;
    }

    /**
     * hasFlag
     *
     * @param flags int
     * @return boolean
     */
    public boolean hasFlag(int flags) {
        return true;
    }

    /**
     * isReady
     *
     * @return boolean
     */
    public boolean isReady() {
        return true;
    }

    /**
     * getLimit
     *
     * @return long
     */
    public long getLimit() {
        // -1 is returned for both limit and count.
        return -1L;
    }

    /**
     * getCount
     *
     * @return int
     */
    public int getCount() {
        return -1;
    }

}
