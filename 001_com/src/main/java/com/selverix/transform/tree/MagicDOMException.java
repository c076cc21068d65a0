/*
 * Carries a CascadeException inside a DOMException, reusing its message, so DOM getters can report
 * transform failures.
 */
package com.selverix.transform.tree;

import com.selverix.transform.CascadeException;

import org.w3c.dom.DOMException;

public class MagicDOMException extends DOMException
{

    private CascadeException ce;

    public MagicDOMException( short code, CascadeException ex )
    {
        super(code, ex.getMessage());
        ce = ex;
    }

    public CascadeException getLinkedException()
    {
        return ce;
    }
}
