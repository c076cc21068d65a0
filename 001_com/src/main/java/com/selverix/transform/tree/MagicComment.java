/*
 * Subclasses the Xerces comment node so that its node value comes from an attached SimpleField
 * when one is set, and from the stored text otherwise.
 */
package com.selverix.transform.tree;

import com.selverix.transform.TransformException;

import org.apache.xerces.dom.CommentImpl;
import org.apache.xerces.dom.CoreDocumentImpl;
import org.w3c.dom.DOMException;

public class MagicComment extends CommentImpl
{
    protected SimpleField field;

    public MagicComment( CoreDocumentImpl ownerDoc, String data )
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
     * A TransformException from the field becomes a MagicDOMException with SYNTAX_ERR, and callers
     * can still get the original through it.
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
