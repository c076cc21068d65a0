/*
 * Defines a dictionary node that can describe itself as a GUI tree element and walk EDI input or
 * XML output from a position. Both parse methods take a start index and return the next one, so a
 * caller can chain kids one after another.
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

public interface EDIDictionaryKid {

  String getId ();
  String getPath ();

  Element getGuiDictionary () throws EDIDictionaryException;

  /**
   * Returns the input position after what this node consumed.
   */
  int parseInput (EDIParser parser, int index) throws EDIDictionaryException, EDIInputException, SAXException, IOException;
  int parseOutput (EDIOutputHandler outputHandler,  Node parent, StringBuffer outBuffer, int index, boolean interOrHeader, boolean postFooter, boolean hasPreviousConditionalMatch) throws EDIDictionaryException, EDIOutputException;
}
