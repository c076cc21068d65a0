/*
 * Common contract for the Loop, Segment and Element entries a loop holds, which lets
 * SwiftDictionaryLoop drive them uniformly. The list forms of parseInput start at lineNumber and
 * return the line reached, sending events to a parser or adding nodes to a tree. parseOutput
 * renders the kid's text from a DOM tree.
 */
package com.selverix.transform.dictionary;

import com.selverix.transform.kernel.output.SwiftOutputException;
import com.selverix.transform.parser.SwiftParser;
import com.selverix.transform.parser.SwiftInputException;
import com.selverix.transform.parser.SwiftInputTree;

import java.util.List;

import org.jdom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public interface SwiftDictionaryLoopKid
{
	String getPath();
	String toString(int level) throws SwiftDictionaryException;
	int parseInput(SwiftParser parser, List inputArray, int lineNumber) throws SwiftDictionaryException, SwiftInputException, SwiftTypeVerifyingException, SAXException;
	int parseInput(SwiftInputTree parent, List inputArray, int lineNumber) throws SwiftDictionaryException, SwiftInputException, SwiftTypeVerifyingException, SAXException;
	String parseOutput(Node tree) throws SwiftDictionaryException, SwiftOutputException, SwiftTypeVerifyingException;
	Element getGuiDictionary() throws SwiftDictionaryException;
}
