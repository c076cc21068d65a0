/*
 * Holds one USER entry of a SWIFT dictionary: a required ID plus an optional Loop read from the
 * element's first Loop child. On input, registerUser and unregisterUser open and close a tag named
 * by the ID around parseUser, which hands the field data to the loop, so the calls are expected in
 * that order. On output, toSwiftOutput gathers the tree's child nodes named after the ID, asks the
 * loop for their text and wraps it in a "{3:" block, dropping the block when nothing was produced.
 * toXmlString and toElement write the entry back out as text and as a JDOM element.
 */
package com.selverix.transform.dictionary;

import com.selverix.transform.kernel.output.SwiftOutputException;
import com.selverix.transform.parser.SwiftInputException;
import com.selverix.transform.parser.SwiftParser;
import com.selverix.transform.util.XmlUtils;

import java.util.Iterator;

import org.jdom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class SwiftUserDictionary implements Locatable{

	private SwiftDictionary parentDictionary;
	private String userId;
	private Loop loop;

	public SwiftUserDictionary(SwiftDictionary parentDictionary, 
			Element element)
			throws DictionaryException{
		this.parentDictionary = parentDictionary;
		userId = element.getAttributeValue("ID");
		
		// The error names the parent's description and the tag "USER".
		if(userId == null){
			throw new DictionaryException(
					"ERROR", "transform.msg.swift.dictionary.id.null",
					new String[]{parentDictionary.getDescription(), "USER"});
		}
		loadLoop(element);
	}

	private void loadLoop(Element element)throws DictionaryException{
		// Only the first Loop child is used. Without one, loop stays null, and parseUser and
		// toSwiftOutput then produce nothing.
		Iterator iter = element.getChildren("Loop").iterator();
		if(iter.hasNext()){
			Element ele = (Element)iter.next();
			loop = new Loop(this, ele);
		}
	}

	/**
	 * Example: parent description "P" and ID "U1" give "P/U1".
	 */
	public String getDescription(){
		return parentDictionary.getDescription() + "/" + userId;
	}
	
	public void registerUser(SwiftParser parser) 
	throws DictionaryException, SwiftInputException, SwiftMatchException, SAXException
	{
		parser.startTag(userId);
	}

	public void parseUser(SwiftParser parser, String[] user)
			throws DictionaryException, SwiftInputException,
			SwiftMatchException, SAXException{
		if(loop != null){
			loop.writeTriple(parser, user);
		}
	}
	
	public void unregisterUser(SwiftParser parser) 
	throws DictionaryException, SwiftInputException, SwiftMatchException, SAXException
	{
		parser.endTag(userId);
	}
	
	public String toSwiftOutput(Node tree)
	throws DictionaryException, SwiftOutputException, SwiftMatchException{
		StringBuffer output = new StringBuffer();
		output.append("{3:");
		// Child nodes are found by the XML-safe form of the ID, the same name toElement uses.
		Iterator iter = XmlUtils.findChildren(tree, XmlUtils.toXmlName(this.userId)).iterator();
		while(iter.hasNext()){
			Node user = (Node)iter.next();
			if(loop != null){
				String loopText = loop.generateSwiftPair(user);
				if(loopText.length() > 0){
					output.append(loopText);
				}
			}
		}
		output.append("}");
		// A length of 4 means only "{3:" and "}" were written, so an empty block is returned as
		// "".
		if(output.length() == 4){
			return "";
		}
		return output.toString();
	}

	/**
	 * Exceptions from serialization are returned as their text instead of being thrown.
	 */
	public String toString() {
		try {
			return toXmlString(0);
		}
		catch (Exception ex) {
			return ex.toString();
		}
	}
	
	public String toXmlString(int indent) throws DictionaryException {
		String ind = XmlUtils.indent(indent);

		StringBuffer sb = new StringBuffer();
		sb.append(ind);
		// The text form uses a literal USER tag with an ID attribute, while toElement names the
		// element after the ID itself.
		sb.append("<").append("USER").append(" ").append("ID").append("=\"").append(userId).append("\">\n");

		if(this.loop != null){
			sb.append(this.loop.toXmlString(indent+1));
		}

		sb.append(ind);
		sb.append("</").append("USER").append(">\n");

		return sb.toString();
	}
	
	public Element toElement() throws DictionaryException{
		Element dic = new Element(XmlUtils.toXmlName(this.userId));

		if(this.loop != null){
			dic.addContent(this.loop.toElement());
		}
		
		return dic;
	}
}
