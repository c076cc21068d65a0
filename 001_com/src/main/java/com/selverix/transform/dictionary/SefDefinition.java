package com.selverix.transform.dictionary;

import java.util.List;

import org.jdom.Element;
import org.w3c.dom.Node;
import com.selverix.transform.parser.EDIParser;
import com.selverix.transform.parser.ParseNode;
import com.selverix.transform.parser.EdiParseException;
import com.selverix.transform.kernel.output.EdiOutput;
import com.selverix.transform.kernel.output.EdiOutputException;

/**
 * The shared contract for dictionary items: each describes itself as an XML element, reads itself
 * from parsed input, and writes itself to output.
 */
public interface SefDefinition
  {
  public String getName();
  public String getDescription();

  /**
   * Creates an XML Element that corresponds to this definition.
   */
  public Element getXmlElement() throws DictionaryException;

  /**
   * Takes care of reading the representation of the object from the input.
   */
  void readFrom(EDIParser parser, ParseNode parent, final List elements, int startPos) throws DictionaryException, EdiParseException;

  /**
   * Takes care of writing the representation of the object to the output.
   */
  int writeTo(EdiOutput outputter, Node parent, final StringBuffer tgtBuf, int startPos) throws DictionaryException, EdiOutputException;
  }
