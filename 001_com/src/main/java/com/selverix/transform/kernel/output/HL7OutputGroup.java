package com.selverix.transform.kernel.output;

import com.selverix.transform.util.HL7Toolkit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;

/**
 * Implements an output HL7 Group. 
 * <h2>Thread-safety</h2><p>This component is completely mutable.</p>
 */
public class HL7OutputGroup 
      implements HL7OutputPanGroup, HL7OutputPanSegment {

   /**
    * Lets subclasses such as HL7OutputMessage set up their own state. groupID, panSegments and
    * header stay null on this path.
    */
   protected HL7OutputGroup() { }

   private String groupID;
   private List panSegments;
   private HL7OutputHeaderSegment header;

   /**
    * Creates a new HL7OutputGroup instance based on the DOM representation of 
    * it in the HL7 Tree document.
    * @param header header segment supplying the separator and escape characters.
    * @param group Node corresponding to HL7 Group.
    * @throws com.selverix.transform.kernel.output.HL7OutputException
    */
   public HL7OutputGroup(HL7OutputHeaderSegment header, Node group) 
           throws HL7OutputException { 
      // The same header is passed down to every nested segment and group, so the whole tree
      // escapes with one set of separators.
      this.header = header;
      groupID = group.getNodeName();
      panSegments = new ArrayList();
      List children = HL7Toolkit.getChildren(group);
      Iterator iter = children.iterator();
      while (iter.hasNext()) {
         Node c = (Node)iter.next();
         String name = c.getNodeName();
         // Only child names of exactly three characters are read as segments. Any other name is
         // built as a nested group, recursively.
         if (name.length()==3)
            panSegments.add(new HL7OutputSegment(header, c));
         else
            panSegments.add(new HL7OutputGroup(header, c));
      }
   }

   /** 
    * Converts to its String representation by concatenating its segments and groups.
    */
   public String toString() {
      StringBuffer sb = new StringBuffer();
      Iterator iter = panSegments.iterator();
      while (iter.hasNext()) {
         HL7OutputPanSegment pan = (HL7OutputPanSegment)iter.next();
         // Each segment's text already ends with its terminator, so no separator is added between
         // children.
         sb.append(pan.toString());
      }
      return sb.toString();
   }

   public String getID() { return groupID; }

   public List getPanSegments() { return panSegments; }

}
