/*
 * JAXP Source carrying a system id plus any content object, held by plain setters and getters
 * without checks.
 */
package com.pelrivan.magicgate;

import javax.xml.transform.Source;

/**
 *  template source
 */
public class TemplateSource implements Source {
	
    /**
     * Untyped, so any object, null included, may be stored.
     */
    private Object content;
    private String systemId;


    public void setSystemId(String systemid) {
        this.systemId = systemid;
    }


    public String getSystemId() {
        return systemId;
    }


    public void setContent(Object content) {
        this.content = content;
    }


    public Object getContent() {
        return content;
    }

}
