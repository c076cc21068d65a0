package com.selverix.transform.dom;

import com.selverix.transform.LicenseException;

import org.apache.xerces.dom.CommentImpl;
import org.apache.xerces.dom.CoreDocumentImpl;
import org.w3c.dom.DOMException;

/**
 * This is used as a place holder in the document for a later lookup.
 * The comment is then substituted with the string literal.
 */
public class FieldComment extends CommentImpl {

  protected ValueField field;

  public FieldComment(CoreDocumentImpl ownerDoc, String data) {
    super(ownerDoc, data);
  }

  public void setField(ValueField field){
    this.field = field;
  }

  public ValueField getField(){
    return field;
  }

  /**
   * With a field bound, the text comes from the field on every read; otherwise the stored comment
   * data is returned.
   */
  public String getNodeValue() throws WrappedDOMException {
    if (field != null) {
      try{
        return field.getValue();
      } catch(LicenseException te) {
        // This is a side effect of implementing Node :|
        throw new WrappedDOMException(DOMException.SYNTAX_ERR, te);
      }
    } else {
      return super.getNodeValue();
    }
  }

}
