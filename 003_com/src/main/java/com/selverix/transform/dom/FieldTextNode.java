/*
 * Extends a Xerces text node so its value is read from a bound ValueField when one is set, falling
 * back to the stored text otherwise. Failures from the field go to the function registry's error
 * handler or are rethrown as WrappedDOMException, so callers of the DOM API see a DOMException.
 * The raw flag is only stored and reported here. main builds a small document with field-backed
 * text under an element and under an attribute and serializes it to standard output.
 */
package com.selverix.transform.dom;

import com.selverix.transform.ErrorHandler2;
import com.selverix.transform.LicenseException;
import com.selverix.transform.TransformException;
import com.selverix.transform.kernel.FunctionRegistry;
import com.selverix.transform.kernel.function.FunctionException;
import com.selverix.transform.util.CommonUtil;

import org.apache.xerces.dom.CoreDocumentImpl;
import org.apache.xerces.dom.TextImpl;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

public class FieldTextNode extends TextImpl{

  protected ValueField field;
  protected boolean raw = false;

  public FieldTextNode(CoreDocumentImpl ownerDoc, String data) {
    super(ownerDoc, data);
  }

  public void setField(ValueField field){
    this.field = field;
  }

  public ValueField getField(){
    return field;
  }

  public void setRaw(boolean value){
    raw = value;
  }

  public boolean isRaw(){
    return raw;
  }

  /**
   * If the field's LicenseException wraps a FunctionException, the node path is added to that
   * error and it goes to the error handler. The display message is returned only if the error was
   * logged; otherwise the result is null. Any other cause is rethrown, wrapped as when the
   * handler stops processing.
   */
  public String getNodeValue() throws WrappedDOMException {
    String ret;
    if (field != null) {
      ret = null;
      try{
        ret = field.getValue();
      } catch(LicenseException te) {
        // This is a side effect of implementing Node :|
        FunctionRegistry env = field.getEnvironment();
        ErrorHandler2 errHandler = env.getErrorHandler();
        Throwable zthrow = te.getUnderlying();
        if (zthrow != null && zthrow instanceof FunctionException) {
          FunctionException fe = (FunctionException)zthrow;
          // The node path is added before the handler sees the error, so the handled exception
          // shows where in the document it arose.
          fe.addErrMsg(CommonUtil.getNodePath(this));
          if (te.isLogged()) {
            ret = fe.getDisplayMessage();
          }
          if (errHandler != null) {
            try{
              // If the handler stops processing with a TransformException, the original
              // LicenseException is what gets wrapped, not the handler's exception.
              errHandler.handle(fe.toCascadeException());
            } catch (TransformException ce){
              throw new WrappedDOMException(DOMException.SYNTAX_ERR, te);
            }
          } else {
            System.out.println("errHandler is null");
          }
        } else {
          throw new WrappedDOMException(DOMException.SYNTAX_ERR, te);
        }
      }
    } else {
      // Without a field the node behaves as an ordinary Xerces text node.
      ret = super.getNodeValue();
    }
    return ret;
  }

  public static void main(String[] args) {
    try {
      CoreDocumentImpl ownerDoc = new CoreDocumentImpl();
      Element root = ownerDoc.createElement("root");
      Attr attr = ownerDoc.createAttribute("attr");
      FieldTextNode textNode;
      ValueField innerField;
      textNode = new FieldTextNode(ownerDoc, "");
      innerField = new ValueField();
      innerField.setValue("dummy");
      textNode.setField(innerField);
      root.appendChild(textNode);
      textNode = new FieldTextNode(ownerDoc, "");
      innerField = new ValueField();
      innerField.setValue("dummy");
      textNode.setField(innerField);
      attr.appendChild(textNode);
      root.setAttributeNode(attr);
      OutputFormat format  = new OutputFormat(ownerDoc);
      XMLSerializer serial = new XMLSerializer(System.out, format);
      serial.asDOMSerializer();
      serial.serialize( root );
    } catch (Exception ex) {
      ex.printStackTrace();
    }

  }

}
