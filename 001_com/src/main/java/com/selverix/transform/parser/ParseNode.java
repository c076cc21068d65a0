/*
 * Builds a tree of named nodes that replays itself as start, characters and end events through an
 * EDIParser. Only the name-only constructor creates a child list, so calling addChild on a node
 * made with a value or with attributes throws NullPointerException.
 */
package com.selverix.transform.parser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.SAXException;

public class ParseNode {
	private String name;
	private List children;
	private String value;
	private List attributes;

	public ParseNode(String name) {
		this.name = name;
		children = new ArrayList();
	}

	public ParseNode(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public ParseNode(String name, List attributes) {
		this.name = name;
		this.attributes = attributes;
	}

	public void addChild(ParseNode node) {
		children.add(node);
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public List getAttributes() {
		return attributes;
	}

	public List getChildren() {
		return children;
	}

	public void writeTo(EDIParser parser) throws SAXException {
		parser.emitStartElement(name, attributes);

		// A value takes precedence, so a node with a value writes only its text and never visits
		// its children.
		if ( value != null ) {
			parser.emitCharacters(value);
		} else if ( children != null ) {
			Iterator iter = children.iterator();
			while (iter.hasNext()) {
				ParseNode node = (ParseNode) iter.next();
				node.writeTo( parser );
			}
		}

		parser.emitEndElement(name);
	}
}
