/*
 * Builds a whole HL7 message from a DOM node whose first child must be MSH. That child becomes the
 * HL7OutputHeaderSegment that supplies separators to every later segment and group. Later children
 * with three-character names become segments and the others become groups. getPanSegments puts the
 * header at the front of a new list, and toString renders that list, so the header is written
 * first.
 */
package com.selverix.transform.kernel.output;

import com.selverix.transform.util.HL7Toolkit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;

/**
 * Implements an output HL7 Message.
 * <h2>Thread-safety</h2><p>This component is completely mutable.</p>
 */
public class HL7OutputMessage extends HL7OutputGroup {
   
   private String messageID;
   private HL7OutputHeaderSegment msh;
   /**
    * Holds only the segments and groups after MSH; the header is kept apart in msh.
    */
   private List panSegments;

   /**
    * Creates a new HL7OutputMessage instance based on the DOM representation
    * of it in the HL7 Tree document.
    * @param message Node corresponding to HL7 Message.
    * @throws com.selverix.transform.kernel.output.HL7OutputException
    */
   public HL7OutputMessage(Node message) throws HL7OutputException { 
      messageID = message.getNodeName();
      List children = HL7Toolkit.getChildren(message);
      Iterator iter = children.iterator();
      msh = null;
      // A message with no children, or whose first child is not MSH, ends in the noHeader error.
      if (iter.hasNext()) {
        Node mshElement = (Node)iter.next();
        String name = mshElement.getNodeName();
        if (name.equals("MSH")) {
          msh = new HL7OutputHeaderSegment(mshElement);
        }
      }
      if (msh == null)
        throw new HL7OutputException(null, "transform.msg.hl7.output.noHeader", 
                               new String[] { "MSH" });
      panSegments = new ArrayList();
      while (iter.hasNext()) {
         Node c = (Node)iter.next();
         String name = c.getNodeName();
         if (name.length()==3)
            panSegments.add(new HL7OutputSegment(msh, c));
         else
            panSegments.add(new HL7OutputGroup(msh, c));
      }
   }


   public String getID() { return messageID; }

   public HL7OutputHeaderSegment getHeader() { return msh; }

   public List getPanSegments() { 
      // Builds a new list on each call, so changes to it do not reach the message; the header is
      // at index 0.
      List segments = new ArrayList(panSegments.size()+1);
	  segments.add(msh);
	  segments.addAll(panSegments);
      return segments; 
   }
   
   public String toString() {
      StringBuffer sb = new StringBuffer();
      Iterator iter = getPanSegments().iterator();
      while (iter.hasNext()) {
         HL7OutputPanSegment pan = (HL7OutputPanSegment)iter.next();
         sb.append(pan.toString());
      }
      return sb.toString();
   }

}
