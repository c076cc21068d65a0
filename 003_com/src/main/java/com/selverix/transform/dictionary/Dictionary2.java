package com.selverix.transform.dictionary;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import com.selverix.transform.kernel.output.SwiftOutputException;
import com.selverix.transform.parser.SwiftInputException;
import com.selverix.transform.parser.SwiftParser;
import com.selverix.transform.util.XmlUtils;

/**
 * Single application header block (APP node).
 */
public class Dictionary2 implements Pathable {

  /** Owning dictionary. */
  private SwiftDictionary parent;
  /** Name of block. */
  private String id;
  /** Segments of block. */
  private List segments;

  public Dictionary2(SwiftDictionary parent, Element element)
  throws DictionaryException
  {
    this.parent = parent;

    // We assume element to contain an APP block.
    this.id = element.getAttributeValue("ID");
    // ID is required. The error names the owning dictionary and the node kind.
    if ( id == null ) {

      throw new DictionaryException(
        "ERROR",
        "transform.msg.swift.dictionary.id.null",
        new String[]
          {
            parent.getId(),
            "APP"
          });
    }

    loadSegments(element);
  }

  /** Load segments from dictionary node. */
  private void loadSegments(Element element)
  throws DictionaryException
  {
    segments = new ArrayList();
    // Only direct children named "Segment", in document order. render emits segments in this
    // order.
    Iterator iter = element.getChildren("Segment").iterator();
    while ( iter.hasNext() ) {

      Element ele = (Element)iter.next();
      segments.add(new SwiftSegment(this, ele));
    }
  }

  /** Get path of this dictionary in dictionary tree (without message type).
   * Implements Pathable. */
  public String getPath()
  {
    // For example, parent id "D1" and block id "B2" give "D1/B2".
    return parent.getId() + "/" + id;
  }

  // --- PARSING ---

  /** Parse headers into SwiftParser.
   * @param parser mandatory SwiftParser; the block is enclosed in a tag
   *        named by the block id.
   * @param app mandatory segment id, followed by two values passed to the
   *        matching segment.
   * @throws SwiftInputException on invalid input MT.
   * @throws SwiftMatchException on invalid input MT. */
  public void parseInto(SwiftParser parser, String[] app)
  throws
    DictionaryException,
    SwiftInputException,
    SwiftMatchException,
    SAXException
  {
    // The tag is opened before the segment search, so the block element exists even when no
    // segment id matches. If validateSegment throws, endTag is not reached.
    parser.startTag(id);

    Iterator iter = segments.iterator();
    while ( iter.hasNext() ) {

      SwiftSegment dicSegment = (SwiftSegment)iter.next();
      String segId = dicSegment.getId();
      // Only the first segment whose id equals app[0] is validated. app needs three elements
      // whenever a segment matches.
      if ( segId.equals(app[0]) ) {

        dicSegment.validateSegment(parser, app[1], app[2]);
        break;
      }
    }

    parser.endTag(id);
  } 

  // --- RENDERING ---

  /** Render header block.
   * @param tree mandatory document tree for block.
   * @return rendered block, empty if the block is not found */
  public String render(Node tree)
  throws DictionaryException, SwiftOutputException, SwiftMatchException
  {
    StringBuffer output = new StringBuffer();

    // Find block.
    Node app = XmlUtils.findChild(tree, XmlUtils.toXmlName(id));
    if ( app != null )
    {
      // Inside "{2:...}"
      output.append("{2:");

      // Output each segment:
      Iterator iter = segments.iterator();
      while ( iter.hasNext() ) {

        SwiftSegment dicSegment = (SwiftSegment)iter.next();
        // Every segment of the block is rendered in dictionary order.
        output.append(dicSegment.extractValues(app));
      }

      output.append("}");
    }

    return output.toString();
  }

  /** Output entry (for debugging...). */
  public String toString()
  {
    // toString cannot throw checked exceptions, so a failure is returned as text.
    try {
      return toXml(0);
    }
    catch (Exception ex) {
      return ex.toString();
    }
  }

  // --- OUTPUT DICTIONARY (PLAIN TEXT) ---

  /** Output block.
   * @param indent mandatory indentation in levels of 2 spaces */
  public String toXml(int indent)
  throws DictionaryException
  {
    String ind = XmlUtils.indent(indent);
    StringBuffer sb = new StringBuffer();
    sb.append(ind);
    sb
      .append("<")
      .append("APP")
      .append(" ")
      .append("ID")
      .append("=\"").append(id).append("\">\n");

    Iterator iter = segments.iterator();
    while ( iter.hasNext() ) {

      SwiftSegment dicSegment = (SwiftSegment)iter.next();
      sb.append(dicSegment.toXmlString(indent+1));
    }

    sb.append(ind);
    sb
      .append("</")
      .append("APP")
      .append(">\n");

    return sb.toString();
  }

  // --- OUTPUT DICTIONARY (ELEMENT) ---

  /** Output entry into Element tree. */
  public Element toElement()
  throws DictionaryException
  {
    Element dic = new Element(XmlUtils.toXmlName(id));
    Iterator iter = segments.iterator();
    while ( iter.hasNext() ) {

      SwiftSegment dicSegment = (SwiftSegment)iter.next();
      dic.addContent(dicSegment.toElement());
    }

    return dic;
  }

}
