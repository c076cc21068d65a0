package com.selverix.transform.kernel.input;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Implementation of the org.xml.sax.ErrorHandler interface in order to capture errors from 
 * the SAXParser. 
 * <p>
 * Every warning, error and fatal error is turned into a SAXException whose message has the form
 * <ul>
 * <li>[type] systemId:line:column: message</li>
 * </ul>
 * </p>
 */
public class InputErrorHandler implements ErrorHandler {

	public InputErrorHandler(){
		super();
	}
	
	/**
	 * Wraps the SAXParseException of a warning in a new SAXException.
	 * @param ex - SAXParseException passed from the parser.
	 */
	public void warning(SAXParseException ex) throws SAXException {
		// Throwing even for a warning means any parser warning stops the parse, just as an error
		// or fatal error does.
		throw new SAXException( getError("Warning", ex) );
	}

	
	/**
	 * Wraps the SAXParseException of an error in a new SAXException.
	 * @param ex - SAXParseException to determine the error.
	 */	
	public void error(SAXParseException ex) throws SAXException {
		throw new SAXException( getError("Error", ex) );
	}

	/**
	 * Wraps the SAXParseException of a fatal error in a new SAXException.
	 * @param ex - SAXParseException to determine the error.
	 */
	public void fatalError(SAXParseException ex) throws SAXException {
		throw new SAXException( getError("Fatal Error", ex) );
	}
	
	
	/**
	 * Builds the message based on passed SAXParseException.
	 * @param type - Type of error to build the message on. 
	 * @param ex the SAXParseException.
	 * @return String - Once the message is complete it returns as a string
	 */
	protected String getError( String type, SAXParseException ex ) {
		StringBuffer sb = new StringBuffer( 1024 );
		
		sb.append( "[" ).append( type ).append( "] " );
		
		// A null exception still gives a message with the type prefix instead of a
		// NullPointerException.
		if( ex == null ) {
			sb.append( "!!!" );
			return sb.toString();
		}
		
		String systemId = ex.getSystemId();
		
		// A null system id is appended as "null", and the parser reports -1 for an unknown line or
		// column. For example: "[Error] in.xml:12:5: some message" followed by a newline.
		sb.append( systemId )
		  .append( ':' )
		  .append( ex.getLineNumber() )
		  .append( ':' )
		  .append( ex.getColumnNumber() )
		  .append( ": " )
		  .append( ex.getMessage() )
		  .append( "\n" );

		
	    return sb.toString();
	}

}
