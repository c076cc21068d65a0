/*
 * Lists what tree walkers need from a field-backed leaf: its field, id, trigger and block flags,
 * parent, constancy and properties.
 */
package com.selverix.transform.tree;

public interface Leaf
{
    
    public void setField(SimpleField field);
    public void setIsTriggered(boolean b);
    public boolean isTriggered();
    public boolean isWithin();
    public Object getUpper();
    public boolean isConstant();
    public Integer getID();
    public Field getZField();
    public MagicProperties getProperties();

}
