/*
 * Builds an HL7 message from a DOM node whose first child must be the MSH segment. That segment
 * becomes the Hl7OutputFormat shared by every later segment and group for separators and escaping.
 * getElements puts the header first, followed by the remaining children in document order, and
 * toString concatenates their text.
 */
package com.selverix.transform.kernel.output;

import com.selverix.transform.util.EdiSegmentUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;

public class Hl7Message extends ElementGroup {

  private String messageName;
  private Hl7OutputFormat header;
  private List segments;

  /**
   * @param message node to be processed.
   * @throws Hl7OutputException
   */
  public Hl7Message(Node message) throws Hl7OutputException {
    messageName = message.getNodeName();
    List children = EdiSegmentUtil.getChildNodes(message);
    Iterator iter = children.iterator();
    header = null;
    // Only the first child is checked. An MSH appearing later, or a message with no children,
    // leaves header null and raises noHeader.
    if (iter.hasNext()) {
      Node mshElement = (Node)iter.next();
      String name = mshElement.getNodeName();
      if (name.equals("MSH")) {
        header = new Hl7OutputFormat(mshElement);
      }
    }
    if (header == null) {
      throw new Hl7OutputException(null, "transform.msg.hl7.output.noHeader", new String[] {"MSH"});
    }
    segments = new ArrayList();
    while (iter.hasNext()) {
      Node c = (Node)iter.next();
      String name = c.getNodeName();
      // Three-character names such as "PID" are built as segments, and any other name is built as
      // a nested ElementGroup.
      if (name.length() == 3) {
        segments.add(new Segment(header, c));
      }
      else {
        segments.add(new ElementGroup(header, c));
      }
    }
  }

  /**
   * @return String describing the type of message.
   */
  public String describe() {
    return messageName;
  }

  /**
   * @return the MSH header associated with the message.
   */
  public Hl7OutputFormat getHeader() {
    return header;
  }

  /**
   * @return segments and groups of elements in the message.
   */
  public List getElements() {
    // A new list is built on each call, sized for the header plus the segments.
    List elements = new ArrayList(segments.size() + 1);
    elements.add(header);
    elements.addAll(segments);
    return elements;
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();
    Iterator iter = getElements().iterator();
    while (iter.hasNext()) {
      // Every element, header included, must be a Section or this cast throws.
      Section pan = (Section)iter.next();
      sb.append(pan.toString());
    }
    return sb.toString();
  }
}
