/*
 * Describes the trailer block of a SWIFT message by its tag and an optional loop of fields. On
 * input a caller opens the trailer element with readTrailer, passes the trailer fields to
 * parseTrailerLoop and closes it with endTrailer; on output writeTrailer builds the "{5:...}"
 * block from matching children of a data node. format and toElement render the definition as
 * indented text or as a JDOM element.
 */
package com.selverix.transform.dictionary;

import com.selverix.transform.parser.SwiftInputException;
import com.selverix.transform.parser.SwiftParser;
import com.selverix.transform.kernel.output.SwiftOutputException;
import com.selverix.transform.util.XmlUtils;

import java.util.Iterator;

import org.jdom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class TrailerDefinition implements Locatable {
	private SwiftDictionary parent;
	private String tagId;
	private Loop loop;

	public TrailerDefinition(SwiftDictionary parent, Element element) throws DictionaryException {
		this.parent = parent;
		tagId = element.getAttributeValue("ID");
		if (tagId == null) {
			throw new DictionaryException("ERROR", "transform.msg.swift.dictionary.id.null",
					new String[] { parent.getId(), "TRAILER" });
		}
		parseLoop(element);
	}
	
	private void parseLoop(Element element) throws 	DictionaryException {
		// Only the first Loop child is used; without one, loop stays null and the trailer carries
		// no fields.
		Iterator iter = element.getChildren("Loop").iterator();
		if (iter.hasNext()) {
			Element ele = (Element) iter.next();
			loop = new Loop(this,ele);
		}
	}
	
	public String getDescription() {
		return new StringBuffer().append(parent.getId()).append("/").append(tagId).toString();
	}
	
	public void readTrailer(SwiftParser parser)
			throws DictionaryException, SwiftInputException, SwiftMatchException, SAXException {
		parser.startTag(tagId);
	}
		
	public void parseTrailerLoop(SwiftParser parser, String[] trailer)
			throws DictionaryException, SwiftInputException, SwiftMatchException, SAXException {
		if (loop != null) {
			loop.writeTriple(parser,trailer);
		}
	}	
	
	public void endTrailer(SwiftParser parser)
			throws DictionaryException, SwiftInputException, SwiftMatchException, SAXException {
		parser.endTag(tagId);
	}	
		
	public String writeTrailer(Node tree)
			throws DictionaryException, SwiftOutputException, SwiftMatchException {
		StringBuffer output = new StringBuffer();
		output.append("{5:");
		// Every child named after the tag contributes its loop text, in document order.
		Iterator iter = XmlUtils.findChildren(tree,XmlUtils.toXmlName(tagId)).iterator();		
		while (iter.hasNext()) {
			Node trailer = (Node) iter.next();
			if (loop != null) {
				String loopText = loop.generateSwiftPair(trailer);
				if (loopText.length() > 0) {
						output.append(loopText);
				} 	
			}
		}
		output.append("}");
		// A length of 4 means nothing was appended between "{5:" and the closing brace, so an
		// empty string is returned instead of an empty block.
		if (output.length() == 4) { //{5:}
			return "";
		}
		return output.toString();
	}

	public String toString() {
		try {
			return format(0);
		} catch (Exception ex) {
			return ex.toString();
		}
	}
	
	public String format(int indent)  throws DictionaryException  {
		String ind = XmlUtils.indent(indent);
		StringBuffer sb = new StringBuffer();
		sb.append(ind);
		sb.append("<").append("TRAILER");
		// The ID value is inserted as it is, without escaping.
		sb.append(" ").append("ID").append("=\"").append(tagId).append("\">\n");
		if (loop != null) {
			sb.append(loop.toXmlString(indent+1));
		}
		sb.append(ind);
		sb.append("</").append("TRAILER").append(">\n");
		return sb.toString();
	}	

	public Element toElement()  throws DictionaryException  {
		Element dic = new Element(XmlUtils.toXmlName(tagId));
		if(loop != null) {
			dic.addContent(loop.toElement());
		}
		return dic;
	}
		
}
