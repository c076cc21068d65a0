package com.selverix.transform.util.flattext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class is the object presentation of RecordSet element in 
 * "Flat File Dictionary A2A".
 * 
 * @see com.selverix.transform.util.flattext.DataModel
 *
 */
public class RecordSet extends DataModel {
  
  //the description of RecordSet
  protected String m_description;
  //the records of RecordSet, contains Record and RecordGroup
  protected List m_records;
  //the recordSets of the RecordSet
  protected List m_recordSets;
  //the sequence attribute
  protected boolean m_isSequenced;
  //the mandatory attribute
  protected boolean m_isMandatory;
  //the maxLoop attribute
  protected int m_maxLoop;
  
  /**
   * Constructor
   * 
   * @param aName - the name of the RecordSet, must be valid per DTD
   * @throws InvalidDictionaryException for invalid name of RecordSet
   */
  public RecordSet(String aName) throws InvalidDictionaryException {
    // The superclass constructor validates the name and throws InvalidDictionaryException if it is
    // invalid, so no field below is set for a rejected name.
    super(aName);
    // Both lists start empty and are never null, so toString and callers can iterate them without
    // a null check.
    m_records = new ArrayList();
    m_recordSets = new ArrayList();
    // A new RecordSet defaults to sequenced and not mandatory, with maxLoop 0, until these fields
    // are set elsewhere.
    m_isSequenced = true;
    m_isMandatory = false;
    m_maxLoop = 0;
  }
  
  /** 
   * Returns the description of the RecordSet.
   *  
   *@return the description of the RecordSet.
   */
  public String getDescription() {
    return m_description;
  }

  /** 
   * Returns the conent Record and RecordGroup of the RecordSet.
   *  
   *@return the content Record and RecordGroup of the RecordSet.
   */  
  public List getRecords() {
    // Returns the live list rather than a copy, so changes made by the caller change this
    // RecordSet.
    return m_records;
  }
  
  /** 
   * Returns the recordSets of the RecordSet.
   *  
   *@return the recordSets of the RecordSet.
   */
  public List getRecordSets() {
    return m_recordSets;
  }
  
  /** 
   * Returns if the RecordSet has the sequence attribute.
   *  
   *@return true if RecordSet has the sequence attribute.
   */  
  public boolean isSequence() {
    return m_isSequenced;
  }
  
  /** 
   * Returns if the RecordSet has the mandatory attribute.
   *  
   *@return true if RecordSet has the mandatory attribute.
   */  
  public boolean isMandatory() {
    return m_isMandatory;
  }
  
  /** 
   * Returns the maxLoop of the RecordSet.
   *  
   *@return the maxLoop of the RecordSet.
   */  
  public int getMaxLoop() {
    return m_maxLoop;
  }
  
  
  /* (non-Javadoc)
   * @see com.selverix.transform.util.flattext.DataModel#toString()
   */
  public String toString() {
    StringBuffer sb = new StringBuffer();
    
    sb.append("----RecordSet--\"" + m_name + "\"--\n");
    sb.append("name:" + m_name + "\n");
    sb.append("xpath:" + m_xpath + "\n");
    sb.append("sequence:" + m_isSequenced + "\n");
    sb.append("mandatory:" + m_isMandatory + "\n");
    sb.append("maxLoop:" + m_maxLoop + "\n");
    // The description is never set here, so it prints as "null" until assigned.
    sb.append("description:" + m_description + "\n\n");
    
    // Records and groups are printed before nested record sets, and each child is followed by a
    // newline.
    Iterator it = m_records.iterator();
    while (it.hasNext()) {
      sb.append(it.next());
      sb.append("\n");
    }

    it = m_recordSets.iterator();
    while (it.hasNext()) {
      sb.append(it.next());
      sb.append("\n");
    }

    // The closing banner repeats the name so the end of a nested dump can be matched to its start.
    sb.append("----RecordSet--\"" + m_name + "\"--\n");
    
    return sb.toString();
  }
}
