/*
 * Defines a loop member, either a segment or a nested loop, as EDIDictionaryLoop builds them.
 * getXId names the element used for matching and for random-order bookkeeping, and isMandatory
 * drives the mandatory-kid check in random loops. parseOutput may return a negative value, which
 * stops the enclosing loop's output.
 */
package com.selverix.transform.dictionary;

import com.selverix.transform.kernel.output.EDIOutputException;
import com.selverix.transform.kernel.output.EDIOutputHandler;
import com.selverix.transform.parser.EDIInputException;
import com.selverix.transform.parser.EDIParser;

import java.io.IOException;

import org.jdom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public interface EDIDictionaryLoopKid {
    
  String getXId ();
  String getPath ();
  boolean isMandatory ();

  Element getGuiDictionary () throws EDIDictionaryException;

  int parseInput (EDIParser parser, int index) throws EDIDictionaryException, EDIInputException, SAXException, IOException;
  int parseOutput (EDIOutputHandler outputHandler, Node parent, StringBuffer outBuffer, int index, boolean interOrHeader, boolean postFooter, boolean hasPreviousConditionalMatch) throws EDIDictionaryException, EDIOutputException;
}
