/*
 * Holds one coded value read from a dictionary element: the namespaced Value attribute and the
 * element's whitespace-normalized text, which toText renders as one indented line.
 */
package com.selverix.transform.dictionary;

import com.selverix.transform.util.EdiSegmentUtil;

import org.jdom.Element;

public class CodeValue {
    private String value;
    private String description;

    /**
     * The dictionary argument is not read; a missing Value attribute leaves value null, and toText
     * then prints Value=null.
     */
    public CodeValue(Hl7Dictionary dic, Element v) {
        this.value = v.getAttributeValue("Value", Hl7Dictionary.NAMESPACE);
        this.description = v.getTextNormalize();
    }

    public String getValue() {
        return value;
    }

    public String getDescription() {
        return description;
    }

    public String toString() {
        return toText(0);
    }

    public String toText(int indent) {
        String ind = EdiSegmentUtil.indent(indent);

        StringBuffer sb = new StringBuffer();
        sb.append(ind).append("Value").append("::");
        sb.append(" ").append("Value").append("=").append(value);
        sb.append(" ").append("description").append("=").append(description);
        // Each entry ends with CRLF so that nested descriptions can be concatenated line by line.
        sb.append("\r\n");
        return sb.toString();
    }
}
