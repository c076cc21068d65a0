package com.pelrivan.magicgate;

import javax.xml.transform.Source;

/**
 <p>Parameter for an EJB unmarshaler</p>
 <p>Description: This object contains a reference to an EJB bean or to an XML
 field value.</p>
 */

public class ObjectSource implements Source  {

	private Object ref_;
	/**
	 * Unlike ObjectResult, the system id is stored and returned. It stays null until set.
	 */
	private String systemid_;


  /**
   * Constructor.
   */
  public ObjectSource() {
  }

	public void  setSystemId(String systemid){
		systemid_ = systemid;
	}
	public String getSystemId(){
		return systemid_;
	}

/**
 * Set the object reference.
 * @param Object ob
 */
public void  setObject(Object ob){
	ref_ = ob;
}

/**
 * Get the object reference.
 * @return Object
 */
public Object  getObject(){
	return ref_;
}

}
