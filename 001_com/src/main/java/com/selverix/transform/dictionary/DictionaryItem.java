/*
 * Defines the shared contract for loop and element definitions: a path, an indented text
 * rendering, index-based parsing over a list of transaction-set entries, output formatting from a
 * DOM tree, and building a data tree.
 */
package com.selverix.transform.dictionary;

import com.selverix.transform.kernel.output.SwiftOutputException;
import com.selverix.transform.parser.MessageNode;
import com.selverix.transform.parser.SwiftParserException;
import com.selverix.transform.parser.SwiftParser;

import java.util.List;

import org.jdom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public interface DictionaryItem
{
	String getPath();
	String toXml(int indent) throws DictionaryException;
	/**
	 * Returns the index of the first entry this item did not consume.
	 */
	int parseInput(SwiftParser parser, List transactionSet, int index)
		throws DictionaryException, SwiftParserException, SwiftTypeException, SAXException;
	/**
	 * Adds the results as children of parent instead of sending them as parser events.
	 */
	int parseInput(MessageNode parent, List transactionSet, int index)
		throws DictionaryException, SwiftParserException, SwiftTypeException, SAXException;
	String parseOutput(Node requestTree)
		throws DictionaryException, SwiftOutputException, SwiftTypeException;
	/**
	 * Make data tree from dictionary tree.
	 */
	Element toElement() throws DictionaryException;
}
