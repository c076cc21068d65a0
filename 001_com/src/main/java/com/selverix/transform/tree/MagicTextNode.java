/*
 * Text node for a Xerces DOM whose value comes from an attached field, produced on demand instead
 * of from the stored text, so serialising the document writes the field's current values. An
 * evaluation error caused by a function failure is tagged with the node's XPath and handed to the
 * error handler of the field's registry, and its message may become the text. Any other failure
 * becomes a DOM exception.
 */
package com.selverix.transform.tree;

import com.selverix.transform.CascadeException;
import com.selverix.transform.ErrorHandler;
import com.selverix.transform.TransformException;
import com.selverix.transform.kernel.TransformRegistry;
import com.selverix.transform.kernel.function.FunctionException;
import com.selverix.transform.util.CommonUtil;

import org.apache.xerces.dom.CoreDocumentImpl;
import org.apache.xerces.dom.TextImpl;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;

public class MagicTextNode extends TextImpl {
  protected SimpleField field;

  /**
   * Flag that is only stored and reported by isGroupFunc, and is not read elsewhere in this class.
   */
  protected boolean isGFunction = false;
  
  public MagicTextNode( CoreDocumentImpl ownerDoc, String value ) {
    super( ownerDoc, value );
  }

  /**
   * set field associated with this document
   * @param field - field associated with the element
   */
  public void setField( SimpleField field ) { 
    this.field = field; 
  }

  /**
   * get field associated with this document
   * @return field associated with the element
   */
  public SimpleField getField() { return field; }

  public void setIsGFunction(boolean value){
  	isGFunction = value;
  }
  
  public boolean isGroupFunc(){
  	return isGFunction;
  }
  
  /* (non-Javadoc)
   * @see org.w3c.dom.Node#getNodeValue()
   */
  public String getNodeValue() throws MagicDOMException {
    if( field != null ) {
      String ret = null;
      try {
        ret = field.getValue();
      } catch( TransformException te ) {
        TransformRegistry registry = field.getRunningEnv();
        ErrorHandler errHandler = registry.getErrorHandler();
        Throwable zthrow = te.getTrace();
        // Only a FunctionException cause goes to the handler. Any other cause is rethrown, wrapped
        // as a rethrowing handler's error is.
        if( zthrow != null && zthrow instanceof FunctionException ) {
          FunctionException fe = (FunctionException)zthrow;
          // Appending the XPath of this node lets the report point to the place in the output
          // where the function failed.
          fe.addErrMsg( CommonUtil.getXPathFromNode( this ) );

          // When the exception asks for errors in the output, the function's display message
          // becomes this node's text; otherwise ret stays null.
          if( te.getErrMsgInOutput() )
            ret = fe.getDisplayMessage();

          if( errHandler != null ) {
            try {
              errHandler.handleException( fe.toCascadeException() );
            } catch( CascadeException ce ) {
              // A CascadeException from the handler stops the run, and the original
              // TransformException, not the handler's exception, is the wrapped cause.
              throw new MagicDOMException(
                          (short)12,
                          te);
            }
          } else {
          	System.out.println("errHandler is null");
          }	
        } else {
          throw new MagicDOMException( (short)12, te );
        }
      }
      return ret;
    }
    // Without a field the node acts as a plain text node and returns the text it was built with.
    return super.getNodeValue();
  }

  /**
   * Builds a document with two field-backed text nodes, one under an element and one as an
   * attribute value, and serialises the element to standard output, so both places show the field
   * value "dummy".
   */
  public static void main(String[] args) {
    try {
      CoreDocumentImpl ownerDoc = new CoreDocumentImpl();
      Element root = ownerDoc.createElement( "root" );
      Attr attr = ownerDoc.createAttribute( "attr" );
      
      MagicTextNode textNode = new MagicTextNode( ownerDoc, "" );
      SimpleField innerField = new SimpleField();
      innerField.setValue("dummy");
      textNode.setField(innerField);
      
      root.appendChild(textNode);
      
      textNode = new MagicTextNode( ownerDoc, "" );
      innerField = new SimpleField();
      innerField.setValue("dummy");
      textNode.setField(innerField);
      
      attr.appendChild(textNode);
      
      root.setAttributeNode(attr);
      
      OutputFormat format = new OutputFormat( ownerDoc );

      XMLSerializer serial = new XMLSerializer( System.out, format);
      serial.asDOMSerializer();
      serial.serialize(root);
    } catch( Exception ex ) {
      ex.printStackTrace();
    }

  }
}
