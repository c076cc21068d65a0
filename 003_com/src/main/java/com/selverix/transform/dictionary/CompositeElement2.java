/*
 * Maps one composite element of a segment between delimited text and markup, using an ordered list
 * of EdiElement components built from a JDOM dictionary entry. On input, write takes the segment
 * value at a given position and, in strict mode, checks its requirement. It then splits the value
 * on the parser's component delimiter, and each component collects its attribute into one
 * MarkupNode named tagName. On output, read consumes the matching DOM child and lets each
 * component append its part. It then appends the joined value and the element delimiter, and
 * returns the next child position so the enclosing segment can walk its elements in order.
 */
package com.selverix.transform.dictionary;

import com.selverix.transform.kernel.output.AbstractEdiWriter;
import com.selverix.transform.kernel.output.EdiWriteException;
import com.selverix.transform.parser.CountedValue;
import com.selverix.transform.parser.EdiInputException;
import com.selverix.transform.parser.EdiParser;
import com.selverix.transform.parser.MarkupNode;
import com.selverix.transform.util.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CompositeElement2 implements DictionaryItem3, Identified, ElementListHolder  {
	/**
	 * Owning segment definition; its id prefixes the label used in every error message.
	 */
	private SegmentDefinition2 dictionary;
	private String id; // this is the Tag for identification
	private String tagName; // use this name for XML DOM
	private String name;
	private String note;
	private EdiRequirement requirement;
	
	/**
	 * EdiElement components in dictionary order; list position lines up with the position of each
	 * split input part.
	 */
	private List components;

	public CompositeElement2( SegmentDefinition2 dictionary, Element element ) throws DictionaryException3 {
		this.dictionary = dictionary;
		
		this.id = element.getAttributeValue( "ID" );
		if( id == null )
			throw new DictionaryException3( "ERROR", "transform.msg.edi.dictionary.id.null", new String[]{dictionary.getId(), "CompositeElement"} );
		this.tagName = TextUtils.toXmlName( id );
		this.name = element.getAttributeValue( "Name" );
		this.note = element.getAttributeValue( "Note" );
		String reqStr = element.getAttributeValue( "Req" );
		this.requirement = new EdiRequirement( getLabel(), reqStr );

		components = new ArrayList();
		Iterator iter = element.getChildren().iterator();
		int n = 0;
		while( iter.hasNext() ) {
			Element ele = (Element)iter.next();
			// Each child element becomes a component numbered by its zero-based position among the
			// children.
			EdiElement component = new EdiElement( this, ele, n );
			components.add( component );
			n++;
		}
	}

	public String getTag() {
		return id;
	}

	public String getUniqueId() {
		return tagName;
	}
	
	public List getElements() {
		return components;
	}

	public String getLabel() {
		// Segment id and this id joined by a slash, e.g. segment "SEG" and id "C001" give
		// "SEG/C001".
		return new StringBuffer().append( dictionary.getId() ).append( "/" ).append( id ).toString();
	}

	public String toString() {
		// A failure while building the element is returned as its text instead of being thrown.
		try {
			return TextUtils.toXmlString( toElement() );
		}
		catch( Exception ex ) {
			return ex.toString();
		}
	}
	
	public Element toElement() throws DictionaryException3 {
		Element dic = new Element( tagName );
		dic.addContent( TextUtils.describe( name, note ) );
		Iterator iter = components.iterator();
		while( iter.hasNext() ){
			EdiElement component = (EdiElement)iter.next();
			// Each component contributes one attribute on this single element, not a child
			// element.
			dic.setAttribute( component.toAttribute() );
		}
		return dic;
	}

	/**
	 * Returns the zero-based position of the first component whose tag equals componentId; an
	 * unknown id raises DictionaryException3 instead of returning a sentinel.
	 */
	public int componentIndex( String componentId ) throws DictionaryException3 {
		Iterator iter = components.iterator();
		int n = 0;
		while( iter.hasNext() ) {
			EdiElement component = (EdiElement)iter.next();
			if( component.getTag().equals( componentId ) )
				return n;
			n++;
		}
		throw new DictionaryException3(
			null,
			"transform.msg.edi.dictionary.component.element.not.defined",
			new String[]{componentId, this.getLabel()} );
	}

	/**
	 * index is the position of this composite within segment, whose entries are CountedValue
	 * objects; outside strict mode no requirement check is made.
	 */
	public void write(EdiParser parser, MarkupNode tree, List segment, int index) throws DictionaryException3, EdiInputException {
		boolean validating = parser.isStrict();
		char cs = parser.getComponentDelimiter();
		int size = segment.size();
		CountedValue element = null;
		if( !validating ) {
			if( index < size )
				element = (CountedValue)segment.get( index );
		}
		else {
			String value = "";
			String lineNo, position;
			if( index < size ) {
				element = (CountedValue)segment.get( index );
				value = element.text;
				lineNo = new StringBuffer().append("").append( element.index ).toString();
				position = new StringBuffer().append("").append( element.occurrence ).toString();
			}
			else {
				// With no value at index, errors are located by the segment id entry at position
				// 0, or by "?" when the segment list is empty.
				lineNo = "?";
				position = "?";
				if( segment.size() > 0 ) {
					CountedValue segmentId = (CountedValue)segment.get( 0 );
					lineNo = new StringBuffer().append("").append( segmentId.index ).toString();
					position = new StringBuffer().append("").append( segmentId.occurrence ).toString();
				}
			}
			// Requirement code 0 demands a non-empty value and code 2 forbids one; other codes
			// pass unchecked, and a missing value counts as empty.
			switch( requirement.getRequirement( dictionary, segment, parser, true ) ) {
			case 0:
				if( value.length() == 0 ) 
					throw new EdiInputException( 
						null,
						"transform.msg.edi.input.element.manadatory",
						new String[]{ "CompositeElement", this.getLabel(), lineNo, position } );
				break;
			case 2:
				if( value.length() > 0 )
					throw new EdiInputException( 
					null,
					"transform.msg.edi.input.element.null",
					new String[]{ "CompositeElement", this.getLabel(), value, lineNo, position } );
				break;
			}
		}
		// An empty or missing value produces no markup node at all.
		if( element != null && element.text.length() > 0 ) {
			List inputComponents = TextUtils.splitElement( element, cs );
			List attributes = new ArrayList();
			Iterator iter = components.iterator();
			// index is reused as the component counter; after the loop it equals the number of
			// dictionary components.
			index = 0;
			while( iter.hasNext() ) {
				EdiElement component = (EdiElement)iter.next();
				component.collectElement( parser, attributes, inputComponents, index );
				index++;
			}
			// The node is added before the surplus check, so a failure below leaves it in the
			// tree.
			tree.addChild( new MarkupNode( tagName, attributes ) );
			// Example: three components and input split into four parts leave index 3 < 4, so the
			// fourth part is reported with its own line and position.
			if( validating && index < inputComponents.size() ) {
				CountedValue component = (CountedValue)inputComponents.get( index );
				throw new EdiInputException( 
					null,
					"transform.msg.edi.input.more.component.elements",
					new String[]{ this.getLabel(),
					new StringBuffer().append("").append( component.index ).toString(),
					new StringBuffer().append("").append( component.occurrence ).toString() } );
			}
		}
	}

	/**
	 * index is the position of the next unread child of tree; it advances by one only when that
	 * child's name equals tagName.
	 */
	public int read(AbstractEdiWriter handler, Node tree, StringBuffer output, int index) throws DictionaryException3, EdiWriteException {
		boolean validating = handler.isValidating();
		String value = "";
		NodeList list = tree.getChildNodes();
		int length = list.getLength();
		if( index < length ) {
			Node node = list.item( index );
			String nodeName = node.getNodeName();
			if( nodeName.equals( tagName ) ) {
				// A matching child with no attributes, or only empty attribute values, is still
				// consumed but yields an empty value.
				if( node.hasAttributes() && !TextUtils.hasNoAttributeValues( node ) ) {
					Iterator iter = components.iterator();
					int _index = 0;
					StringBuffer _output = new StringBuffer();
					while( iter.hasNext() ) {
						EdiElement component = (EdiElement)iter.next();
						_index = component.writeElement( handler, node, _output, _index );
					}
					if( validating ) {
						NamedNodeMap attrs = node.getAttributes();
						if( _index < attrs.getLength() )
							throw new EdiWriteException(
								null,
								"transform.msg.edi.output.more.nodes",
								new String[]{ getLabel(), attrs.item( _index ).getNodeName() } );
					}
					value = handler.removeEscapes( _output, handler.getComponentDelimiter() ).toString();
				}
				index++;
			}
		}
		// The requirement check also runs when no matching child was found, so an absent mandatory
		// composite fails here.
		if( validating ) {
			switch( requirement.getNodeRequirement( dictionary, tree, true ) ) {
			case 0:
				if( value.length() == 0 ) 
					throw new EdiWriteException( 
						null,
						"transform.msg.edi.output.element.mandatory",
						new String[]{ getLabel() } );
				break;
			case 2:
				if( value.length() > 0 )
					throw new EdiWriteException( 
					null,
					"transform.msg.edi.output.element.null",
					new String[]{ getLabel(), value } );
				break;
			}
		}
		// The element delimiter is always appended, so an absent composite still occupies its
		// position as an empty element.
		output.append( value ).append( handler.getElementDelimiter() );
		return index;
	}

}
