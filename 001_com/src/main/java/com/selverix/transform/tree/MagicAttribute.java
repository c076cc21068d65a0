/*
 * Ties a JDOM attribute, created with empty text, to a SimpleField that supplies its value, and
 * implements Leaf so tree walkers can treat it like other field-backed nodes. Each attribute gets
 * a unique id from CommonUtil when it is built. zField keeps the field as a Field when it is a
 * Field, Function or Expression, and isConstant and isFuncOrExpr read it. Other fields record
 * triggering, block context, properties and namespace use.
 */
package com.selverix.transform.tree;

import com.selverix.transform.template.Expression;
import com.selverix.transform.template.Function;
import com.selverix.transform.util.CommonUtil;

import java.util.List;

import org.jdom.Attribute;
import org.jdom.Namespace;

public class MagicAttribute extends Attribute implements Leaf
{

    protected Integer id;
    protected SimpleField  field;
    /**
     * Stays null for any other kind of SimpleField, and then isConstant and isFuncOrExpr both
     * return false.
     */
    protected Field zField = null;
    protected boolean withinBlockContext = false;
    protected boolean isTriggered = false;
    protected MagicProperties properties = null;
    protected boolean useNS = false;

    public MagicAttribute( String name, SimpleField field )
    {
        super( name, "" );
        this.id = CommonUtil.getUniqueID();
        this.field = field;
        if (field instanceof Field ||
            field instanceof Function ||
            field instanceof Expression) {
            // The cast assumes that Function and Expression are Field types.
            this.zField = (Field)field;
        }
    }

    public MagicAttribute(
        String name,
        Namespace namespace,
        SimpleField field )
    {
        super( name, "", namespace );
        this.id = CommonUtil.getUniqueID();
        this.field = field;
        if (field instanceof Field ||
            field instanceof Function ||
            field instanceof Expression) {
            this.zField = (Field)field;
        }
    }

    /**
     * When the new field is none of those types, zField keeps its previous value instead of being
     * cleared.
     */
    public void setField( SimpleField newField )
    {
        field = newField;
        if (newField instanceof Field ||
            newField instanceof Function ||
            newField instanceof Expression){
            zField = (Field)newField;
        }
    }

    public SimpleField getField()
    {
        return field;
    }


    public Field getZField()
    {
        return zField;
    }


    /**
     * Both context getters cast the current field to Field, so they need a Field-typed field.
     */
    public Integer getContext()
    {
      return ((Field)field).getContext();
    }

    public List getContextStr()
    {
        return ((Field)field).getContextStr();
    }

    public void setIsTriggered( boolean b )
    {
        isTriggered = b;
    }

    public boolean isTriggered()
    {
        return isTriggered;
    }

    public void setWithinBlockContext( boolean b )
    {
        withinBlockContext = b;
    }

    public boolean isWithin()
    {
        return withinBlockContext;
    }


    /**
     * Returns the JDOM parent element, or null when the attribute is detached.
     */
    public Object getUpper()
    {
        return super.getParent();
    }

    public boolean isFuncOrExpr()
    {
        if (this.zField == null ) {
            return false;
        }
        return zField instanceof Function ||
            zField instanceof Expression;
    }

    public boolean isConstant()
    {
        if ( this.zField == null ) {
            return false;
        } else {
            return zField.isConstant();
        }
    }
    public Integer getID()
    {
        return id;
    }


    public void setProperties(MagicProperties properties)
    {
        this.properties = properties;
    }

    public MagicProperties getProperties()
    {
        return properties;
    }

    public void setUseNS(boolean useNS){
        this.useNS = useNS;
    }

    public boolean getUseNS(){
        return useNS;
    }
}
