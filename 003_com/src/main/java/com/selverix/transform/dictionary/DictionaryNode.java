package com.selverix.transform.dictionary;

import com.selverix.transform.parser.EdiInputException;
import com.selverix.transform.parser.EdiParser;
import com.selverix.transform.kernel.output.AbstractEdiWriter;

import java.io.IOException;

import org.jdom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * A dictionary node that can both parse EDI input into markup and format a data tree back into EDI
 * text.
 */
public interface DictionaryNode {
	
	/**
	 * @return the id of the dictionary node
	 */
	public String getTagId();
	
	/**
	 * @return the id of the dictionary node,
	 * which is composed of the parent's id
	 * and the node's id.
	 */	
	public String getId();
	
	public Element toElement() throws DictionaryException3;
	
	/**
	 * Returns the element index after the segments this node consumed.
	 */
	public int parseInput(EdiParser ediParser, int elementIndex)
			throws DictionaryException3, EdiInputException, SAXException, IOException;

	/**
	 * Returns the index of the first child of dataTree that this node did not consume.
	 */
	public int formatOutput(AbstractEdiWriter ediLine, Node dataTree, StringBuffer ediOutput, 
				int nodeIndex,boolean first, boolean last, boolean inLoop)
			throws DictionaryException3, com.selverix.transform.kernel.output.EdiWriteException;
	
}
