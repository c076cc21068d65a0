/*
 * Represents one HL7 segment built from a DOM node, whose children become HL7OutputField objects
 * that use the header's separators. Field nodes are recognized by a numeric suffix after the last
 * dot, and other children are treated as wrappers whose own children are taken as fields. toString
 * writes the segment ID and then the fields, placing field separators by seq and repetition
 * separators between fields that share a seq.
 */
package com.selverix.transform.kernel.output;

import com.selverix.transform.util.HL7Toolkit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;

/**
 * Implements an HL7 segment.
 * <h2>Thread-safety</h2><p>This component is completely mutable.</p>
 */
public class HL7OutputSegment implements HL7OutputPanSegment {

   protected HL7OutputSegment() { }

   protected String segmentID;
   protected List fields;
   protected HL7OutputHeaderSegment header;
   
   // default segment terminator
   public static String segmentTerminator = "\n";

   /**
    * Creates a new HL7OutputSegment instance based on the DOM 
    * representation of it in the HL7 Tree document.
    * @param header header segment supplying the separator and escape characters.
    * @param segment Node corresponding to the segment Node.
    * @throws com.selverix.transform.kernel.output.HL7OutputException
    */
   public HL7OutputSegment(HL7OutputHeaderSegment header, Node segment) 
                throws HL7OutputException { 
      init(header, segment);
   }
   
   protected void init(HL7OutputHeaderSegment header, Node segment) throws HL7OutputException {
      this.header = header;
      segmentID = segment.getNodeName();
      fields = new ArrayList();
      List children = HL7Toolkit.getChildren(segment);
      Iterator iter = children.iterator();
      while (iter.hasNext()) {
        Node field = (Node)iter.next();
        String name = field.getNodeName();
        try {
          int index = name.lastIndexOf('.');
          String number = name.substring(index+1);
          // A name whose suffix does not parse is treated as a wrapper, and each of its children
          // is added as a field. A wrapper with no children is reported as an invalid field.
          Integer.parseInt(number);
        }
        catch (Exception ex) { 
          List subChildren = HL7Toolkit.getChildren(field);
          if (subChildren != null && subChildren.size() > 0) {
            Iterator subIter = subChildren.iterator();
            while (subIter.hasNext()) {
              field = (Node)subIter.next();
              fields.add(new HL7OutputField(header, field));
            }
          }
          else {
            throw new HL7OutputException(null, "transform.msg.hl7.output.invalidField", 
                                   new String[] { name });
          }
          continue;
        }
        fields.add(new HL7OutputField(header, field));
      }
   }

   /** 
    * Converts to its String representation, escaping the characters according to 
    * the separators of the header segment.
    */
   public String toString() {
      StringBuffer sb = new StringBuffer(segmentID);
      Iterator iter = fields.iterator();
      // Counting starts at 0, so field 1 gets one separator. Two PID.3 repetitions give
      // "PID|||a~b": three field separators before the first and a repetition separator before the
      // second. Fields are expected in ascending seq, and one whose seq is lower than the previous
      // gets no separator.
      int seq = 0; char s = header.getFieldSeparator();      
      while (iter.hasNext()) {
         HL7OutputField field = (HL7OutputField)iter.next();
         int oldSeq = seq;
         seq = field.getSeq();
         for (int n=oldSeq; n<seq; n++) sb.append(s);
         // In a header segment, the separator already written stands for field 1, so that field's
         // value is skipped and seq becomes 2, letting field 2 follow with no separator. Fields
         // "|", "^~\&" and "APP" give "MSH|^~\&|APP".
         if (this instanceof HL7OutputHeaderSegment && seq==1) { 
           seq = 2;
           continue;
         }
         if (this instanceof HL7OutputHeaderSegment && seq==2) { }
         else if (oldSeq == seq) { sb.append(header.getRepetitionSeparator()); }
         sb.append(field.toString());
      }
      HL7Toolkit.trimSeparators(sb,s); sb.append(segmentTerminator);
      String seg = sb.toString();
      // A segment whose text holds no field separator at all is written as nothing.
      if (seg.indexOf(s)==-1) seg = "";
      return seg;
   }
   
   public String getID() { return segmentID; }

   public List getFields() { return fields; }

   /**
    * Returns every repetition with the given seq in order, or an empty array if there is none.
    */
   public HL7OutputField[] getFields(int seq) {
      List list = new ArrayList();
      Iterator iter = fields.iterator();
      while (iter.hasNext()) {
         HL7OutputField field = (HL7OutputField)iter.next();
         if (field.getSeq() == seq) { list.add(field); }
      }
      return (HL7OutputField[])list.toArray(new HL7OutputField[0]);
   }
}
