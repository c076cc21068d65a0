package com.selverix.transform;

import javax.xml.transform.Source;

/**
 * Represents a reference to an external java object.  This is
 * one type of source allowed by the transformer.
 */
public class ObjectSource implements Source {

    private Object ref_;

    private String systemid_;

    public void setSystemId(String systemid) {
        // Unlike ObjectResult, the system ID is kept; both fields are null until set.
        systemid_ = systemid;
    }

    public String getSystemId() {
        return systemid_;
    }

    public void setObject(Object object) {
        ref_ = object;
    }

    public Object getObject() {
        return ref_;
    }

}
