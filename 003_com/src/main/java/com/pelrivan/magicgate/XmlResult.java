package com.pelrivan.magicgate;

import javax.xml.transform.Result;

/**
 *  XmlResult<P>
 *
 *  holds a result value and its xml text
 */
public class XmlResult implements Result {
    /**
     * value and xmlText are independent, so setting one does not update the other.
     */
    private Object value = null;
    private String xmlText = null;

    /**
     *  Constructor for the XmlResult object
     */
    public XmlResult() {
    }


    /**
     *  Ignored; the system id is not kept
     *
     *@param  systemid  system id
     */
    public void setSystemId(String systemid) {
    }


    /**
     *  Gets the systemId attribute of the XmlResult object
     *
     *@return    The systemId value
     */
    public String getSystemId() {
        // Always the empty string, never null, whatever setSystemId received.
        return "";
    }


    /**
     *  Sets the value attribute of the XmlResult object
     *
     *@param  value  The new value value
     */
    public void setValue(Object value) {
        // Accepts any object, including null, and stores it as given.
        this.value = value;
    }


    /**
     *  Gets the value attribute of the XmlResult object
     *
     *@return    The value value
     */
    public Object getValue() {
        return value;
    }

    /**
    *  Gets the XmlText attribute of the XmlResult object
    *
    *@return    The XmlText value
    */
    public String getXmlText() {
        // Stays null until setXmlText is called.
        return xmlText;
    }
    
    
    /**
     *  Sets the XmlText attribute of the XmlResult object
     *
     *@param  xml  The new XmlText value
     */
    public void setXmlText(String xml) {
        this.xmlText = xml;
    }

}
