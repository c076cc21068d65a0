package com.pelrivan.magicgate;

import javax.xml.transform.Result;

/**
 <p>Return value from an EJB Marshaler/Unmarshaler</p>
 <p>Description: This object contains a reference to an EJB or to an XML
 field value.</p>
 */

public class ObjectResult implements Result  {

	private Object ref_;
	private String xml_;

	/**
	 * Constructor.
	 */
	public ObjectResult() {
	}

	/**
	 * The system id is ignored: the value is discarded here and getSystemId always returns an
	 * empty string.
	 */
	public void  setSystemId(String systemid){
	}
	public String getSystemId(){
		return "";
	}

/**
 * Set the object reference.
 * @param Object ob
 */
public void  setObject(Object ob){
	ref_ = ob;
}
public Object  getObject(){
	return ref_;
}

/**
 * Get the marshaled XML.
 * @return String
 */
public String  getMarshaledXML(){
	return xml_;
}
/**
 * The XML and the object reference are independent. Setting one leaves the other unchanged.
 */
public void  setMarshaledXML (String xml){
	xml_ = xml;
}
}
