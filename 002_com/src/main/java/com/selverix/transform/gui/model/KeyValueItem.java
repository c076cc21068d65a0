/*
 * Stores one key/value pair of a replace function, read from and written as a single name/value
 * attribute through ProjectModel helpers. The ProjectModel constructor and the setters keep both
 * strings non-null. The two-string constructor stores its arguments unchanged.
 */
package com.selverix.transform.gui.model;

import org.jdom.Element;

public class KeyValueItem {
    private String key;
    private String value;


    public KeyValueItem(ProjectModel projectmodel) {
        key = "";
        value = "";
    }

    public KeyValueItem(String s, String s1) {
        key = s;
        value = s1;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setKey(String s) {
        if (s == null)
            key = "";
        else
            key = s;
    }

    public void setValue(String s) {
        if (s == null)
            value = "";
        else
            value = s;
    }

    /**
     * An item with an empty key is one that getValidItems in ReplaceFunction drops.
     */
    public boolean hasKey() {
        return key.length() > 0;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof KeyValueItem))
            return false;
        KeyValueItem keyvalueitem = (KeyValueItem) obj;
        return key.equals(keyvalueitem.key)
                && value.equals(keyvalueitem.value);
    }

    /**
     * The first entry from readNameValue becomes the key and the second the value, with null
     * turned into "" by the setters.
     */
    public static KeyValueItem fromElement(ProjectModel projectmodel, Element element) {
        KeyValueItem keyvalueitem = new KeyValueItem(projectmodel);
        String as[] = ProjectModel.readNameValue(element);
        keyvalueitem.setKey(as[0]);
        keyvalueitem.setValue(as[1]);
        return keyvalueitem;
    }

    public void writeTo(Element element) {
        ProjectModel.addOptionalAttribute(element, key, value, true);
    }
}
