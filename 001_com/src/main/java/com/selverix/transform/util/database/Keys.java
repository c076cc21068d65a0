package com.selverix.transform.util.database;

/**
 * A fixed-size tuple of string key values, used by KeysPool as a hash table key. Two instances are
 * equal when every position holds equal strings or both hold null.
 */
public class Keys {
    int m_size; //size of the array of keys
    String[] m_keys; //the keys (array of references to strings)
    int[] m_hashcodes; //the hash codes of the keys, for quick equality testing
    int m_hashCode = 0; //hash code for this instance

    public Keys(int size) {
        m_size = size;
        m_keys = new String[m_size];
        m_hashcodes = new int[m_size];
    }

    /**
     * keyIndex[i] picks the value for position i, so keyIndex needs at least m_size entries. The
     * instance hash is added to rather than replaced, so a reused instance must go through reset()
     * first.
     */
    public void setValues(int[] keyIndex, String[] values) {
        for (int i = 0; i < m_size; i++) {
            m_keys[i] = values[keyIndex[i]];

            //keep the hash code of each key for quick comparison
            if (m_keys[i] != null) {
                m_hashcodes[i] = m_keys[i].hashCode();
                //the combined hash code is a sum, so key order does not matter
                m_hashCode += (m_hashcodes[i] << 4);
            }
        }
    }

    public void reset() {
        for (int i = 0; i < m_size; i++) {
            m_keys[i] = null;
            m_hashcodes[i] = 0;
        }
        m_hashCode = 0;
    }

    /**
     * Expects another Keys with at least m_size positions; any other type throws
     * ClassCastException.
     */
    public boolean equals(Object newKey) {
        Keys key = (Keys) newKey;

        if (key == null) {
            return false;
        }

        //A quick test
        if (m_hashCode != key.m_hashCode) {
            return false;
        }
        //Check integer hash codes first
        for (int i = 0; i < m_size; i++) {
            if (m_hashcodes[i] != key.m_hashcodes[i]) {
                return false;
            }
        }
        //Check string values if necessary
        for (int i = 0; i < m_size; i++) {
            String newValue = key.m_keys[i];
            String oldValue = m_keys[i];

            // A null key matches only a null key at the same position.
            if (oldValue != null) {
                if (!m_keys[i].equals(key.m_keys[i])) {
                    return false;
                }
            } else {
                if (newValue != null) {
                    return false;
                }
            }
        }

        return true;
    }

    public int hashCode() {
        return m_hashCode;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < m_size; i++) {
          // A null key prints as "null".
          sb.append(m_keys[i]).append('/');  
        }
        return sb.toString();
    }
}
