/*
 * Holds one record definition of a flat data dictionary, filled in directly by FlatDataUtil: its
 * name, a sequence number in document order, its parent record set, its Field list and flags for
 * ignoring, indexing, mandatory use and value matching. Shared records from a RecordsDef block are
 * made with sequence 0 and no parent, and keep only raw Field elements that each referencing
 * record rebuilds into its own Fields.
 */
package com.selverix.transform.util.flattext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Record extends DataModel
{
  protected RecordSet m_parent;
  protected List m_fields;
  protected boolean m_toMatchValue;
  protected boolean m_toIgnore;
  protected boolean m_isIndex;
  protected int m_sequenceNum;
  /**
   * Set only on shared records; null on ordinary ones.
   */
  protected List m_sharedRecordfieldElements;
  /**
   * -1 means not yet computed; the first getLength call caches the sum, so fields added later are
   * not counted.
   */
  protected int m_length;
  protected boolean m_isMandatory;
  /**
   * 0 when maxUse is absent or not a number.
   */
  protected int m_maxLoop;

  public Record(String name,int seqNum,RecordSet parent) throws InvalidDictionaryException
  {
    super(name);
    this.m_parent=parent;
    this.m_toMatchValue=false;
    this.m_toIgnore=false;
    this.m_isIndex=false;
    this.m_sequenceNum=seqNum;
    this.m_fields=new ArrayList();
    this.m_length=-1;
    this.m_isMandatory=false;
    this.m_maxLoop=0;
  }

  public List getFields()
  {
    return this.m_fields;
  }

  public RecordSet getParent()
  {
    return this.m_parent;
  }

  public boolean toMatchValue()
  {
    return this.m_toMatchValue;
  }

  public boolean toIgnore()
  {
    return this.m_toIgnore;
  }

  public boolean isIndex()
  {
    return this.m_isIndex;
  }

  public int getSequenceNum()
  {
    return this.m_sequenceNum;
  }

  public boolean isMandatory()
  {
    return this.m_isMandatory;
  }

  public int getMaxLoop()
  {
    return this.m_maxLoop;
  }

  /**
   * Sums the field lengths once, for example fields of 3 and 5 give 8.
   */
  public int getLength()
  {
    if(m_length==-1)
    {
      m_length=0;
      for(Iterator it=m_fields.iterator();it.hasNext();)
      {
        Field field=(Field)it.next();
        m_length+=field.getLength();
      }
    }
    return m_length;
  }

  /**
   * Empty only with exactly one zero-length field; no fields, or two zero-length fields, returns
   * false.
   */
  public boolean isEmpty()
  {
    if(m_fields.size()==1)
      return getLength()==0;
    else
      return false;
  }

  @Override
  public String toString()
  {
    StringBuffer sb=new StringBuffer();
    sb.append("----Record----\n");
    sb.append("name:"+m_name+"\n");
    sb.append("xpath:"+m_xpath+"\n");
    sb.append("check match value:"+this.m_toMatchValue+"\n");
    sb.append("ignore:"+this.m_toIgnore+"\n");
    sb.append("index:"+this.m_isIndex+"\n");
    sb.append("seqNumber:"+this.m_sequenceNum+"\n");
    sb.append("mandatory:"+this.m_isMandatory+"\n");
    sb.append("maxLoop:"+this.m_maxLoop+"\n");
    sb.append("parent:"+(m_parent==null?null:m_parent.getXPath())+"\n\n");
    for(Iterator it=m_fields.iterator();it.hasNext();)
    {
      sb.append(it.next());
      sb.append("\n");
    }
    sb.append("----Record----\n");
    return sb.toString();
  }
}
