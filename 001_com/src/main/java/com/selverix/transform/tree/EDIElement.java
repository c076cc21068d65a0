/*
 * Models a DOM element node in a Xerces document whose node value is computed from an attached
 * SimpleField rather than stored as text. Each element carries a name and an Integer id, and
 * cloning keeps the id.
 */
package com.selverix.transform.tree;

import com.selverix.transform.TransformException;

import org.apache.xerces.dom.CoreDocumentImpl;
import org.apache.xerces.dom.ParentNode;
import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.UserDataHandler;

public class EDIElement extends ParentNode
{

    private Integer id;
    protected String    name;
    private SimpleField field;

    public EDIElement( CoreDocumentImpl ownerDoc, String name, Integer id )
    {
        super(ownerDoc);
        this.name = name;
        this.id = id;
    }

    public void setID( Integer id )
    {
        this.id = id;
    }

    public Integer getID()
    {
        return id;
    }

    public void setField( SimpleField sField )
    {
        this.field = sField;
    }

    public final SimpleField getField()
    {
        return field;
    }

    public String getNodeName()
    {
        return name;
    }

    public short getNodeType()
    {
        return ELEMENT_NODE;
    }

    /**
     * A TransformException from the field is rethrown as a DOMException with SYNTAX_ERR, and the
     * cause stays reachable through MagicDOMException. Without a field the value is null.
     */
    public String getNodeValue() throws DOMException
    {
        if ( field != null )
        {
            try
            {
                return field.getValue();
            }
            catch ( TransformException te )
            {
                throw new MagicDOMException(
                    DOMException.SYNTAX_ERR,
                    te );
            }
        }
        else
        {
            return null;
        }
    }

    // User data is not stored on this node.
    public Object setUserData(
        String key,
        Object data,
        UserDataHandler handler )
    {
        // Always returns null as the previous data, and the given handler is never called.
        return null;
    }

    /**
     * Overrides ParentNode.cloneNode()
     */
    public Node cloneNode( boolean deep )
    {
        // The id is set on the copy explicitly so that the clone reports the same id as this
        // element.
        Node retNode = super.cloneNode( deep );

        if ( retNode instanceof EDIElement )
        {
            ( (EDIElement) retNode ).setID( id );
        }

        return retNode;
    }
}
