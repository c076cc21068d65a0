/*
 * Declares a mutable tree node: name, value and namespace strings, attributes keyed by string with
 * object values, and child nodes linked through addChild, createChild and setParent.
 */
package com.selverix.transform.util;

import java.util.List;

public interface Node3 {

    void setName(String name);

    void setValue(String value);

    String getName();

    String getValue();

    void addChild(Node3 node);

    void removeAttribute(String key);

    void setNamespace(String nss);

    String getNamespace();

    List getChildren();

    void setAttribute(String key, Object v);

    Object getAttribute(String key);

    Node3 createChild();

    void setParent(Node3 parent);

    List getAttributes();

    String getText();

}
