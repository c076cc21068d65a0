/*
 * Describes the basic header block of a SWIFT dictionary: an ID plus an ordered list of
 * DictionaryElement entries read from its Element children. parse feeds the block text through
 * each element in turn, each starting where the previous one stopped, and wraps the result in
 * start and end tags for the id. format writes a matching DOM child back as "{1:" followed by the
 * elements' values and "}". render and toElement produce two XML views of the definition.
 */
package com.selverix.transform.dictionary;

import com.selverix.transform.util.XmlUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class SwiftBasicBlock implements Describable {
	private SwiftDictionary parent;
	private String id;
	private List elements;

	public SwiftBasicBlock(SwiftDictionary parent, Element element) throws DictionaryException {
		this.parent = parent;
		id = element.getAttributeValue("ID");
		if(id==null) {
			// A missing ID aborts construction, and the error names the parent id and "BASIC".
			throw new DictionaryException("ERROR","transform.msg.swift.dictionary.id.null",new String[] {parent.getId(), "BASIC"});
		}

		loadElements(element);
	}

	private void loadElements(Element element) throws DictionaryException {
		elements = new ArrayList();
		// Only children named "Element" are loaded, in document order.
		Iterator iter = element.getChildren("Element").iterator();
		while(iter.hasNext() ) {
			Element ele = (Element)iter.next();
			elements.add(new DictionaryElement(this, ele));
		}
	}

	public String getDescription() {
		return new StringBuffer().append(parent.getId()).append("/").append(id).toString();
	}

	/**
	 * basic[0] holds the block text. basic[1] is passed to each element and quoted in errors.
	 */
	public void parse(com.selverix.transform.parser.SwiftParser parser, String[] basic) throws DictionaryException, com.selverix.transform.parser.SwiftInputException, SwiftMatchException, SAXException {
		parser.startTag(id);

		Iterator iter = elements.iterator();
		int index = 0;
		while(iter.hasNext() ) {
			DictionaryElement dicElement = (DictionaryElement)iter.next();

			// Each element returns the index in basic[0] where the next element starts.
			index = dicElement.parseText(parser, basic[0], index, basic[1]);
		}

		// Text left over is an error reported as a one-based position; for example, 20 characters
		// with 18 consumed reports 19.
		if( index < basic[0].length() ) {
			throw new com.selverix.transform.parser.SwiftInputException(null, "transform.msg.swift.input.too.long",new String[] {basic[1], basic[0], (index+1)+""});
		}

		parser.endTag(id);
	}

	public String format(Node tree) throws DictionaryException, com.selverix.transform.kernel.output.SwiftOutputException, SwiftMatchException {
		StringBuffer output = new StringBuffer();
		Node basic = XmlUtils.findChild(tree, XmlUtils.toXmlName(id));
		// If the block's node is absent, the result is an empty string rather than an error.
		if( basic!=null ) {
			output.append("{1:");
			Iterator iter = elements.iterator();
			while(iter.hasNext() ) {
				DictionaryElement dicElement = (DictionaryElement)iter.next();
				output.append(dicElement.extractValue(basic));
			}
			output.append("}");
		}
		return output.toString();
	}

	public String toString() {
		try {
			return render(0);
		}
		catch (Exception ex) {
			return ex.toString();
		}
	}

	public String render(int indent) throws DictionaryException {
		String ind = XmlUtils.indent(indent);
		StringBuffer sb = new StringBuffer();

		sb.append(ind);
		// The tag name here is always "BASIC", while toElement names its element from the id.
		sb.append("<").append("BASIC").append(" ").append("ID").append("=\"").append(id).append("\">\n");

		Iterator iter = elements.iterator();
		while(iter.hasNext() ) {
			DictionaryElement dicElement = (DictionaryElement)iter.next();
			// Elements are rendered one indent level deeper than the BASIC tag.
			sb.append(dicElement.toXmlString(indent+1));
		}

		sb.append(ind);
		sb.append("</").append("BASIC").append(">\n");

		return sb.toString();
	}

	public Element toElement() throws DictionaryException {
		Element dic = new Element(XmlUtils.toXmlName(id));
		Iterator iter = elements.iterator();
		while(iter.hasNext() ) {
			DictionaryElement dicElement = (DictionaryElement)iter.next();
			dic.addContent(dicElement.toElement());
		}
		return dic;
	}
}
