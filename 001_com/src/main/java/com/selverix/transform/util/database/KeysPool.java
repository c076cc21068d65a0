package com.selverix.transform.util.database;

import java.util.Vector;

import org.apache.xml.utils.IntVector;

/**
 * Tracks which key combinations have already been seen, using a chained hash table. m_hashStart
 * holds the first index per bucket, and m_hashChain[i] holds the index after m_currentKeys[i] in
 * that bucket, or NULL at the end.
 */
public class KeysPool {
    int m_size; // The number of keys
    boolean m_isSingleKey; //Whether there is only one key involved; if so, the key is kept as a plain String instead of a Keys object.

    final static int HASHPRIME = 101; 

    int[] m_hashStart; // the first element in list
    Vector m_freeKeys; //pools of non-used objects
    Vector m_currentKeys; //the set of keys created
    IntVector m_hashChain; // elements in lists point to next element
    public static final int NULL = -1;
    public KeysPool(int size) {
        int chainSize = 32;
        m_hashStart = new int[HASHPRIME];
        m_size = size;

        m_currentKeys = new Vector();
        m_hashChain = new IntVector(chainSize);

        // With one key the String itself is the table key, so no Keys objects are pooled and
        // m_freeKeys is never created.
        if (m_size == 1)
            m_isSingleKey = true;
        else {
            m_isSingleKey = false;
            m_freeKeys = new Vector();
        }

        for (int i = 0; i < HASHPRIME; i++)
            m_hashStart[i] = NULL;
    }

    /**
     * Returns true and stores the key the first time a combination appears. Returns false when an
     * equal key is already stored.
     */
    public final boolean isNewKeys(int[] keyIndex, String[] values) {
        Object key;
        //a single key is used directly as a String
        if (m_isSingleKey) {
            key = values[keyIndex[0]];
        } else {
            Keys keys = null;
            int freeKeysSize;
            if ((freeKeysSize = m_freeKeys.size()) > 0) {
                keys = (Keys) m_freeKeys.remove(freeKeysSize - 1);
            } else {
                keys = new Keys(m_size);
            }
            keys.setValues(keyIndex, values);
            key = keys;
        }

        // The remainder is negative for negative hash codes, so it is flipped into 0..100. For
        // example, -205 % 101 is -3, giving slot 3.
        int hashslot = (key == null ? 0 : key.hashCode()) % HASHPRIME;
        if (hashslot < 0)
            hashslot = -hashslot;

        int hashlast = m_hashStart[hashslot];
        for (int hashcandidate = hashlast; hashcandidate != NULL; hashcandidate = m_hashChain.elementAt(hashcandidate)) {
            if (m_currentKeys.elementAt(hashcandidate) == null ? key == null : m_currentKeys.elementAt(hashcandidate).equals(key))
                return false; //key is already in hashtable
            // This ends as the chain's tail, so a new key is linked after it.
            hashlast = hashcandidate;
        }

        //otherwise add the key to the table
        int newIndex = m_currentKeys.size();
        m_currentKeys.addElement(key);
        // Keeps m_hashChain parallel to m_currentKeys, with one link per stored key.
        m_hashChain.addElement(NULL);
        if (hashlast == NULL)
            m_hashStart[hashslot] = newIndex;
        else
            m_hashChain.setElementAt(newIndex, hashlast);

        return true;
    }
        
    
    /**
     * Empties the table. Keys objects are reset and moved to the free pool for reuse by isNewKeys;
     * removing from the end avoids shifting the vector.
     */
    public final void removeAllElements() {
        if (m_isSingleKey) {
            m_currentKeys.removeAllElements();
        } else {
            int size = m_currentKeys.size();
            for (int i = size - 1; i >= 0; i--) {
                Keys keys = (Keys) m_currentKeys.remove(i);
                keys.reset(); //restore Keys object to default state
                m_freeKeys.addElement(keys);
            }
        }
        for (int i = 0; i < HASHPRIME; i++)
            m_hashStart[i] = NULL;
        m_hashChain.removeAllElements();
    }    
}
