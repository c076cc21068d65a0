/*
 * Turns a tree of extracted data into an XBRL instance: each output call walks the tree, strips
 * the XBRLContext, XBRLUnit, XBRLDecimal and XBRLScale marker attributes, and gives every
 * text-bearing fact element the nearest enclosing context, unit, decimals and scale. Contexts,
 * units, facts and namespace prefixes collect in maps across calls, while the four reference
 * stacks restart on each call. endDocument must follow at least one output call: it builds the
 * xbrl root from the VALIDATING attribute and the collected prefixes. It then appends contexts,
 * units and the facts moved out of their original parents, and hands the root to the XML writer.
 */
package com.selverix.transform.kernel.output;

import com.selverix.transform.template.Configure;
import com.selverix.transform.template.Variable;
import com.selverix.transform.tree.W3CDocument;
import com.selverix.transform.util.CommonUtil;
import com.selverix.transform.util.xbrl.XBRLContext;
import com.selverix.transform.util.xbrl.XBRLStructureLoader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * This class provides methods to generate an XBRL instance document from the
 * extracted data.  The resulting root element is passed on to the XML output.
 */
public class XbrlOutput extends XmlOutputWriter 
{
	public static final String CONTEXT = "context";
	
	public static final String XBRL_INSTANCE_NS = "http://www.xbrl.org/2003/instance";
	public static final String GCD_PREFIX = "gcd";
	public static final String GCD_NS = "http://www.xbrl.org/2003/gcd";
	public static final String XLINK_NS = "http://www.w3.org/1999/xlink";
	public static final String LINKBASE_NS = "http://www.xbrl.org/2003/linkbase";
	public static final String XSI_NS = "http://www.w3.org/2001/XMLSchema-instance";
	public static final String XSI_PREFIX = "xsi";
	public static final String ISO4217_PREFIX = "iso4217";
	public static final String ISO4217_NS = "http://www.xbrl.org/2003/iso4217";
	public static final String SCHEMA_LOCATION_ATTR = "schemaLocation";
	public static final String XBRL_ELEMENT = "xbrl";
	public static final String XMLNS_PREFIX = "xmlns:";
	public static final String XLINK_PREFIX = "xlink";
	public static final String LINK_PREFIX = "link";
	public static final String CONTEXT_REF_ATTR = "contextRef";
	public static final String UNIT_REF_ATTR = "unitRef";
	public static final String DECIMAL_ATTR = "decimals";
	public static final String SCALE_ATTR = "scale";
	public static final String MEASURE_ELEMENT = "measure";
	public static final String UNIT_ELEMENT = "unit";
	
	/**
	 * Namespace declaration attributes are set in this namespace so DOM treats them as xmlns
	 * declarations.
	 */
	public static final String XMLNS_NS = "http://www.w3.org/2000/xmlns/";
	 
  /**
   * Read from the VALIDATING attribute and written as xsi:schemaLocation on the root.
   */
  String validatingSchema;
  /**
   * Owner document of the last element passed to output; createUnitElement and loadSettings build
   * their nodes with it.
   */
  W3CDocument document;
  Element xbrlRootElement;
  /**
   * Each stack holds one entry per open ancestor that declared that reference, so the top is the
   * nearest declaration; serializeElementBody pops exactly what it pushed.
   */
  Stack contextStack;
  Stack unitStack;
  Stack decimalStack;
  Stack scaleStack;
  
  /**
   * Lists of fact elements keyed by local name; endDocument moves them under the root grouped by
   * name, in no defined group order since HashMap iteration is unordered.
   */
  Map elementsByName = new HashMap();
  /**
   * The first context stored for an id is kept; later elements with the same id reuse that id
   * without replacing it.
   */
  Map contextsById = new HashMap();
  Map unitsById = new HashMap();
  /**
   * Namespace URI to prefix, filled during traversal and declared on the root by loadSettings,
   * which is why the root is built only at endDocument.
   */
  Map namespacePrefixes = new HashMap();
  
  public XbrlOutput(Configure conf, boolean isPipeline ) 
  {
    super( conf, isPipeline );
  }

  @Override
  public void setAttributeMap( Map attrMap ) 
  {
  	super.setAttributeMap( attrMap );
  }

	private void loadSettings()
	{
		Variable validateTax = ( Variable )attributeMap.get( "validating".toUpperCase() );
		if( validateTax != null )
		{
			try
			{
				validatingSchema = validateTax.getValue();
		  	new XBRLStructureLoader( validatingSchema );
			}
			catch( Exception e1 )
			{
			}
		}
		xbrlRootElement = document.createElementNS( XBRL_INSTANCE_NS, XBRL_ELEMENT, new Integer( 0 ) );
		xbrlRootElement.setAttributeNS( 
			XMLNS_NS, 
			XMLNS_PREFIX + XLINK_PREFIX, 
			XLINK_NS );
		xbrlRootElement.setAttributeNS( 
			XMLNS_NS, 
			XMLNS_PREFIX + LINK_PREFIX, 
			LINKBASE_NS );
		xbrlRootElement.setAttributeNS( 
			XMLNS_NS, 
			XMLNS_PREFIX + GCD_PREFIX, 
			GCD_NS );
		xbrlRootElement.setAttributeNS( 
			XMLNS_NS, 
			XMLNS_PREFIX + ISO4217_PREFIX, 
			ISO4217_NS );
		xbrlRootElement.setAttributeNS( 
			XSI_NS, 
			XSI_PREFIX + ":" + SCHEMA_LOCATION_ATTR, 
			validatingSchema );
		// Each collected URI is declared with its first-seen prefix, after the fixed declarations
		// above.
		Iterator it = namespacePrefixes.keySet().iterator();
		String url;
		String prefix;
		while( it.hasNext() )
		{
			url = ( String )it.next();
			prefix = ( String )namespacePrefixes.get( url );
			xbrlRootElement.setAttributeNS( 
				XMLNS_NS, 
				XMLNS_PREFIX + prefix, 
				url );
		}
	}
	
  @Override
  public void output( Node element ) throws OutputException 
  {
  	super.advanceOutput();
  	// Stacks restart per call, but the maps keep growing, so facts and contexts from every output
  	// call end up in one instance.
  	contextStack = new Stack();
  	unitStack = new Stack();
  	decimalStack = new Stack();
  	scaleStack = new Stack();
  	document = ( W3CDocument )element.getOwnerDocument();
    try 
	  {
    	serializeElementBody( ( Element )element );
	  } 
    catch( Exception e ) 
    {
      e.printStackTrace();
      throw new OutputException( "ERROR", e.getMessage() );
	  }
  }

  public void serializeElementBody( Element element ) throws Exception
  {
  	//add namespace to map
  	String url = element.getNamespaceURI();
  	String prefix = ( String )namespacePrefixes.get( url );
  	// The first non-null prefix seen for a URI wins; null prefixes are not stored.
  	if( ( prefix == null ) && ( url != null ) && ( element.getPrefix() != null ) )
  	{
  		namespacePrefixes.put( url, element.getPrefix() );
  	}
  	
  	Attr contextNode = element.getAttributeNode( "XBRLContext" );
  	String context = null;
  	String id = null;
  	if( contextNode != null )
  	{
  		context = contextNode.getNodeValue();
  		// Marker attributes are removed so they do not appear in the written XML.
  		element.removeAttributeNode( contextNode );
  		if( context != null )
  		{
  			// A context is recorded only when the element also has an id; that id becomes the
  			// contextRef of the facts beneath it.
  			Attr idNode = element.getAttributeNode( "id" );
  			if( idNode != null )
  			{
    			element.removeAttributeNode( idNode );
    			id = idNode.getNodeValue();
    			if( id != null )
    			{
    				XBRLContext xbrlContext = ( XBRLContext )contextsById.get( id );
    				XBRLContext tempContext = null;
    				String instant = element.getAttribute( "instant" );
      			// A non-empty instant wins; otherwise a start/end period is built. Example: a
      			// group element with XBRLContext, id c1 and an instant makes c1 the contextRef of
      			// every fact inside it.
      			if( ( instant != null ) && ( instant.length() > 0 ) )
      			{
      				element.removeAttribute( "instant" );
      				tempContext = new XBRLContext( id, instant, context, configure, document );
      			}
      			else
      			{
        			String startDate = element.getAttribute( "startDate" );
        			String endDate = element.getAttribute( "endDate" );
        			if( startDate != null && endDate != null )
        			{
        				element.removeAttribute( "startDate" );
        				element.removeAttribute( "endDate" );
        				tempContext = new XBRLContext( id, startDate, endDate, context, configure, document );
        			}
      			}
    				if( xbrlContext == null )
    				{
    					contextsById.put( id, tempContext );
    				}
    				else if( !xbrlContext.equals( tempContext ) )
    				{
    				}
    				contextStack.push( id );
    			}
  			}
  		}
  	}

  	//	prepare for unit
  	Attr unitAttr = element.getAttributeNode( "XBRLUnit" );
  	String unitID = null;
  	if( unitAttr != null )
  	{
			element.removeAttributeNode( unitAttr );
			String unit = unitAttr.getNodeValue();
			if( unit != null )
			{
				Element tempElement = createUnitElement( unit );
				// The id comes from the configured unit entry; units sharing an id are stored
				// once, with the first one kept.
				unitID = tempElement.getAttribute( "id" );
				Element unitElement = ( Element )unitsById.get( unitID );
				if( unitElement == null )
				{
					unitsById.put( unitID, tempElement );
				}
				unitStack.push( unitID );
			}
  	}
  	
  	//	prepare for decimal
  	Attr decimalAttr = element.getAttributeNode( "XBRLDecimal" );
  	if( decimalAttr != null )
  	{
			element.removeAttributeNode( decimalAttr );
			String decimal = decimalAttr.getNodeValue();
			if( decimal != null )
			{
				decimalStack.push( decimal );
			}
  	}
  	
  	//	prepare for scale
  	Attr scaleAttr = element.getAttributeNode( "XBRLScale" );
  	if( scaleAttr != null )
  	{
			element.removeAttributeNode( scaleAttr );
			String scale = scaleAttr.getNodeValue();
			if( scale != null )
			{
				scaleStack.push( scale );
			}
  	}
  	
    // text elements are collected and get the current references;
    // element children are processed recursively
  	Node firstChild = element.getFirstChild();
  	// Skips whitespace-only text that sits before a child element, so indented markup such as a
  	// group with a newline before its first Revenue child is still treated as a container, not a
  	// fact.
  	while( ( firstChild instanceof Text ) && ( firstChild.getNodeValue().trim().length() == 0 )
  		&& ( firstChild.getNextSibling() instanceof Element ) )
  	{
  		firstChild = firstChild.getNextSibling();
  	}
    // An element whose first child (after indentation before nested elements) is text is treated
    // as a fact: it is collected by local name and given the current references.
    if( firstChild instanceof Text )
    {
      String localName = element.getLocalName();
      CommonUtil.addListInMap( elementsByName, localName, element );
      // Each reference comes from its stack top and is set only when non-empty.
      if( contextStack.size() > 0 )
      {
      	String contextID = ( String )contextStack.peek();
      	if( ( contextID != null ) && ( contextID.length() > 0 ) )
      	{
      		element.setAttribute( CONTEXT_REF_ATTR, contextID );
      	}
      }
      if( unitStack.size() > 0 )
      {
      	String unit = ( String )unitStack.peek();
      	if( ( unit != null ) && ( unit.length() > 0 ) )
      	{
      		element.setAttribute( UNIT_REF_ATTR, unit );
      	}
      }
      if( decimalStack.size() > 0 )
      {
      	String unit = ( String )decimalStack.peek();
      	if( ( unit != null ) && ( unit.length() > 0 ) )
      	{
      		element.setAttribute( DECIMAL_ATTR, unit );
      	}
      }
      if( scaleStack.size() > 0 )
      {
      	String unit = ( String )scaleStack.peek();
      	if( ( unit != null ) && ( unit.length() > 0 ) )
      	{
      		element.setAttribute( SCALE_ATTR, unit );
      	}
      }
    }
    else if( firstChild instanceof Element )
    {
    	Node child = firstChild;
      // Only element children recurse; text and other nodes between them are ignored.
      while( child != null )
      {
        if( child instanceof Element )
        {
          serializeElementBody( ( Element )child );
        }
        child = child.getNextSibling();
      }
    }
    // These pops mirror the push conditions above, so ancestors' references are restored before
    // the next sibling is processed.
    if( id != null )
    {
    	contextStack.pop();
    }
    if( unitID != null )
    {
    	unitStack.pop();
    }
    if( ( decimalAttr != null ) && ( decimalAttr.getNodeValue() != null ) )
    {
    	decimalStack.pop();
    }
    if( ( scaleAttr != null ) && ( scaleAttr.getNodeValue() != null ) )
    {
    	scaleStack.pop();
    }
  }

  public Element createUnitElement( String unit )
  {
  	Element unitEle = document.createElementNS( XBRL_INSTANCE_NS, UNIT_ELEMENT );
  	Element measureEle;
  	
  	// Looks up the configured entry for this unit name, which must supply id and measure
  	// Variables; if the lookup or either value fails, the unit element is returned without id or
  	// measure.
  	Map unitMap = configure.getItem( 16, unit );
  	if( unitMap != null )
  	{
    	try
    	{
    		String id = ( ( Variable )unitMap.get( "id" ) ).getValue();
    		String measure = ( ( Variable )unitMap.get( "measure" ) ).getValue();
      	unitEle.setAttribute( "id", id );
      	measureEle = document.createElementNS( XBRL_INSTANCE_NS, MEASURE_ELEMENT );
      	measureEle.appendChild( document.createTextNode( measure ) );
      	unitEle.appendChild( measureEle );
    	}
    	catch( Exception e1 )
    	{
    	}
  	}
  	return unitEle;
  }
  
  @Override
  public void endDocument() throws OutputException 
  {
  	// The root is built only now, after every output call has added its namespace prefixes.
  	loadSettings();
  	Iterator it = contextsById.values().iterator();
  	XBRLContext context;
  	while( it.hasNext() )
  	{
  		context = ( XBRLContext )it.next();
  		xbrlRootElement.appendChild( context.toXML() );
  	}
  	it = unitsById.values().iterator();
  	Element unit;
  	while( it.hasNext() )
  	{
  		unit = ( Element )it.next();
  		xbrlRootElement.appendChild( unit );
  	}
  	it = elementsByName.values().iterator();
  	List list;
  	Iterator elements;
  	Element element;
  	Node parent;
  	while( it.hasNext() )
  	{
  		list = ( List )it.next();
  		elements = list.iterator();
  		while( elements.hasNext() )
  		{
  			element = ( Element )elements.next();
  			parent = element.getParentNode();
  			// Each fact is detached from its source parent before being appended, so it appears
  			// once, directly under the root.
  			parent.removeChild( element );
  			xbrlRootElement.appendChild( element );
  		}
  	}
  	// The assembled root goes through the ordinary XML output path, and then the writer finishes
  	// the document.
  	super.output( xbrlRootElement );
  	super.endDocument();
  }
}
