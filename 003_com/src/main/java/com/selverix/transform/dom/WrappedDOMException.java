/*
 * Carries a TransformException through APIs that can only throw DOMException, reusing its message
 * and keeping it for getTransformException.
 */
package com.selverix.transform.dom;

import com.selverix.transform.TransformException;

import org.w3c.dom.DOMException;

public class WrappedDOMException extends DOMException{
    
    private TransformException cause;
    
    public WrappedDOMException(short code, TransformException ex) {
        super(code, ex.getMessage());
        cause = ex;
    }
    
    public TransformException getTransformException() {
        return cause;
    }
}
