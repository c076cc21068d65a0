/*
 * Contract for nodes bound to a value field, covering their trigger and enabled flags, identifier,
 * path field and column definition.
 */
package com.selverix.transform.dom;

public interface FieldBinding {

    void setField(ValueField field);

    void setTriggered(boolean triggered);

    boolean isTriggered();

    boolean isEnabled();

    Object getParentElement();

    boolean isNullField();

    Integer getIdentifier();

    PathField getPathField();

    ColumnDefinition getColumnDefinition();

}
