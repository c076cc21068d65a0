package com.selverix.transform.dictionary;

import com.selverix.transform.util.DocumentType;
import com.selverix.transform.util.Node;

/**
 * Defines classs that specify dictionary entities in the dictionary
 * pool. 
 *
 */
public class NodeDictionaryEntry implements DictionaryEntry {

  /**
   * Parsed dictionary document in the form of a node tree.
   */
  private Node node;

  /**
   * Document type byte; getDocName turns it into a name through DocumentType.
   */
  private byte docType;

  
  /**
   * Starts at 0, and DictionaryPool adds one each time it hands this cached entry out again.
   */
  private int usageOrdinal = 0;
  private String name;

  public NodeDictionaryEntry (Node node, byte dictionaryType, String name) {
    this.node = node;
    
    this.docType = dictionaryType;
    this.name = name;
  }
  
  /**
   * Returns the name of this doc's Type name 
   */
  public String getDocName() {
    return DocumentType.getDocNameByType(docType);
  }

  /**
   * 
   * Returns if this instance contains the same information as the incoming
   * one.  This implementation compares only the names, which have the
   * document type embedded in them.
   */
  public boolean equals (Object otherDictionary) {
    /*
     * NOTE:  This implementation assumes that for two instances of
     * DictionaryEntry to be equal, both the document type and the
     * dictionary name must be equivalent.
     *
     * Since the name of a DictionaryEntry object begins with a string
     * representation of the document type, this implementation does not
     * need to check the document type.
     */
    boolean ret = false;

    // Compares names only. For example, two entries named "4:a.xml" are equal whatever their node
    // trees hold.
    if (otherDictionary instanceof NodeDictionaryEntry) {
      ret = (this.getName().
              equals(((NodeDictionaryEntry)otherDictionary).getName()));
    }

    return ret;
  }

  public int hashCode() {
    return (name == null) ? 0 : name.hashCode();
  }
  
  public Node getNode() {
    return node;
  }
  
  public String getName () {
    return name;
  }
  
  public byte getType () {
    return docType;
  }

  /**
   * Implementations must provide PoolEntry interface with the ability
   * to tell if it matches the supplied ID. The object ID here is the name.
   */
  public boolean objectIdEquals (Object objectId) {
    return getName().equals(objectId);
  }

  /**
   * This implementation does not support alternate IDs
   */
  public boolean intIdEquals (int id) {
    // Every int id matches, because this entry has no int id; lookups have to go through the
    // object id.
    return true;
  }

  /**
   * This implementation does not support alternate IDs
   */
  public boolean longIdEquals (long id) {
    return true;
  }

  /**
   * Reports itself swappable even though swapOut does nothing.
   */
  public boolean canSwapOut() {
    return true;
  }

  public void setUsageOrdinal (int ordinal) {
    this.usageOrdinal = ordinal;
  }

  public int getUsageOrdinal () {
    return this.usageOrdinal;
  }

  public Object getObjectId () {
    return this.getName();
  }

  /**
   * Swapping out has no meaning for this implementation, so
   * this method performs no operation.
   */
  public void swapOut() {
  }

  /**
   * This implementation does not support alternate IDs
   */
  public long getLongId () {
    return -1L;
  }

  /**
   * This implementation does not support alternate IDs
   */
  public int getIntId () {
    return -1;
  }

  /**
   * Returns false because a NodeDictionaryEntry instance never changes after
   * its creation.
   */
  public boolean isModified() {
    return false;
  }

  
}
