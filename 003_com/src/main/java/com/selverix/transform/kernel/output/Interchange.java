package com.selverix.transform.kernel.output;

import com.selverix.transform.util.EdiSegmentUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;

/** A container for the file header, the batches and the trailer.
 */

public class Interchange implements ElementSource {
  
  private Hl7OutputFormat header;
  
  private List batches; //List of Hl7Batches
  
  private Segment trailer;
  
  private List allSegments;  //Segment elements combined
  
  /** Provide the input file to insert Hl7Batches and all
   * segments from the Node.
   * 
   * @param batchFile Node where the Hl7Batches exist.
   * @throws Hl7OutputException
   */
  public Interchange(Node batchFile) throws Hl7OutputException {
    List list = EdiSegmentUtil.getChildNodes(batchFile);
    Iterator iter = list.iterator();
    Node segment;
    String name;
    // Only a first child named FHS becomes the header. If building it fails, the header stays null
    // but FHS is still consumed. Otherwise the iterator restarts, so the first child is read as a
    // batch.
    if (iter.hasNext()) {
      segment = (Node) iter.next();
      name = segment.getNodeName();
      if (name.equals("FHS")) {
        try {
          header = new Hl7OutputFormat(segment);
        } catch (Hl7OutputException ex){
          //the header stays unset
        }
      } else {
        iter = list.iterator();
      }
    }
    batches = new ArrayList();
    //get batches and trailer
    while (iter.hasNext()) {
      segment = (Node) iter.next();
      name = segment.getNodeName();
      // FTS ends the scan, and nodes after it are ignored. Without a header, the trailer gets a
      // default Hl7OutputFormat.
      if (name.equals("FTS")) {
        trailer = new Segment( header==null ? new Hl7OutputFormat() : header, segment); 
        break;
      }
      batches.add(new Hl7Batch(segment));
    }
  }
  
  /** Returns the Hl7OutputFormat header.
   */
  public Hl7OutputFormat getHeader() {
    return header;
  }
  
  /** Returns the list of Hl7Batches.
   */
  public List getBatches() {
    return batches;
  }
  
  /** Returns the trailer Segment.
   */
  public Segment getTrailer() {
    return trailer;
  }
  
  /** Returns all Segments and Hl7Batches: 
   * header, batches and trailer.
   */
  public List getElements() {
    // Built on the first call and cached, so batches added later through getBatches are not
    // included.
    if (allSegments == null) {
      allSegments = new ArrayList();
      if (header != null) {
        allSegments.add(header);
      }
      Hl7Batch batch;
      Iterator iter = batches.iterator();
      while (iter.hasNext()) {
        batch = (Hl7Batch)iter.next();
        allSegments.add(batch);
      }
      if (trailer != null) {
        allSegments.add(trailer);
      }
    }
    return allSegments;
  }
  
  /** Returns a text representation of this Interchange. 
   */
  public String toString() {
    Section section;
    StringBuffer sb = new StringBuffer();
    Iterator iter = getElements().iterator();
    while (iter.hasNext()) {
      // Every element must be a Section, or the cast throws ClassCastException.
      section = (Section) iter.next();
      sb.append(section.toString());
    }
    return sb.toString();
  }
}
