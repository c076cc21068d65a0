package com.selverix.transform;

import javax.xml.transform.Result;

/**
 * Represents a reference to an external java object.  This is
 * one type of result allowed by the transformer.
 */
public class ObjectResult implements Result {

    private Object ref_ = null;

    private String xml_ = null;

    public void setSystemId(String systemid)
    {}

    public String getSystemId()
    {
        // The system ID is always empty; setSystemId is ignored.
        return "";
    }

    public void setObject(Object object)
    {
        ref_ = object;
    }

    public Object getObject()
    {
        return ref_;
    }

    /**
     * Returns string XML generated from a marshaled Java object.
     */
    public String getMarshaledXML() {
        return xml_;
    }

    /**
     * Stores XML marshaled into string.
     */
    public void setMarshaledXML(String xml) {
        // Stored separately from the object; setting one does not change the other.
        xml_ = xml;
    }

}
