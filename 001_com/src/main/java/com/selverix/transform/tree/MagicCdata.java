/*
 * Subclasses the Xerces CDATA node so that its node value comes from an attached SimpleField when
 * one is set, and from the stored text otherwise.
 */
package com.selverix.transform.tree;

import com.selverix.transform.TransformException;

import org.apache.xerces.dom.CDATASectionImpl;
import org.apache.xerces.dom.CoreDocumentImpl;
import org.w3c.dom.DOMException;

public class MagicCdata extends CDATASectionImpl
{
    protected SimpleField field;

    public MagicCdata( CoreDocumentImpl ownerDoc, String data )
    {
        super(ownerDoc, data);
    }

    public void setField( SimpleField field )
    {
        this.field = field;
    }

    public SimpleField getField()
    {
        return field;
    }

    /**
     * Field errors are rethrown as a MagicDOMException with SYNTAX_ERR, keeping the
     * TransformException as the linked cause for callers.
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
            return super.getNodeValue();
        }
    }
}
