/*
 * Splits a DOM batch node into an optional BHS header, a list of messages and a BTS trailer, and
 * renders them back as text. The first child is parsed as the header only when it is named BHS.
 * Every later child up to BTS is a group whose own children each become an Hl7Message. getElements
 * builds the ordered header, messages and trailer list once and caches it, and toString
 * concatenates the text of each part.
 */
package com.selverix.transform.kernel.output;

import com.selverix.transform.util.EdiSegmentUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;

public class Hl7Batch extends ElementGroup {

  private String batchName;
  private Hl7OutputFormat header;
  private List messages;
  private Segment trailer;
  private List allParts;

  public Hl7Batch(Node batch) throws Hl7OutputException {

    batchName = batch.getNodeName();
    List list = EdiSegmentUtil.getChildNodes(batch);
    Iterator i = list.iterator();
    if (i.hasNext()) {
      Node segment = (Node) i.next();
      String name = segment.getNodeName();
      // If the BHS segment fails to parse, header stays null and the segment is still consumed, so
      // it does not become a message group.
      if (name.equals("BHS")) {
        try {
          header = new Hl7OutputFormat(segment);
        } catch (Hl7OutputException e) {
        }
      } else {
        // Restarting the iterator makes a first child not named BHS the first message group.
        i = list.iterator();
      }
    }
    messages = new ArrayList();
    while (i.hasNext()) {
      Node segment = (Node) i.next();
      String name = segment.getNodeName();
      if (name.equals("BTS")) {
        // Without a parsed header the trailer uses the default separators of a fresh
        // Hl7OutputFormat.
        this.trailer = new Segment(header == null ? new Hl7OutputFormat()
            : header, segment);
        // Children after BTS are not read.
        break;
      } else {

        List list2 = EdiSegmentUtil.getChildNodes(segment);
        Iterator j = list2.iterator();
        while (j.hasNext()) {
          Node segment2 = (Node) j.next();
          Hl7Message pr = new Hl7Message(segment2);
          messages.add(pr);
        }
      }
    }

  }

  public String describe() {
    return batchName;
  }

  public Hl7OutputFormat getHeader()
  {
    return header;
  }

  public List getMessages() {
    return messages;
  }

  public Segment getTrailer() {
    return this.trailer;
  }

  public List getElements() {
    if (allParts == null) {
      allParts = new ArrayList();
      if (header != null) {
        allParts.add(header);
      }
      Iterator i = messages.iterator();
      while (i.hasNext()) {
        Hl7Message message = (Hl7Message) i.next();
        allParts.add(message);
      }
      if (this.trailer != null) {
        allParts.add(trailer);
      }
    }
    return allParts;
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();
    Iterator i2 = getElements().iterator();
    while (i2.hasNext()) {
      Section pan = (Section)i2.next();
      sb.append(pan.toString());
    }
    return sb.toString();
  }
}
