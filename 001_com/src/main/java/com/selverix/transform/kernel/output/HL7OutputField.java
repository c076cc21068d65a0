/*
 * Models one HL7 field parsed from a DOM node whose name ends in a dot and a number, so "PID.5"
 * gives segment PID and seq 5. Each child node becomes an HL7OutputComponent that shares the same
 * header segment, and the node's text is kept as the plain value. toString renders the components
 * when there are any and the escaped value otherwise; a segment then places the result by getSeq.
 */
package com.selverix.transform.kernel.output;

import com.selverix.transform.util.HL7Toolkit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;

/**
 * Implements an output HL7 Field. <h2>Thread-safety</h2><p>This component is completely mutable.</p>
 */
public class HL7OutputField {

    private List      components;
    private int       seq;
    private String    value;
    private String    name;
    private String    segmentID;
    private HL7OutputHeaderSegment header;

   /**
    * Creates a new HL7OutputField instance based on the DOM representation of it in
    * the HL7 Message Tree.
    * @param header header segment supplying the separator and escape characters.
    * @param field Node corresponding to HL7 Field.
    * @throws com.selverix.transform.kernel.output.HL7OutputException
    */
   public HL7OutputField(HL7OutputHeaderSegment header, Node field) 
                throws HL7OutputException { 
      this.header = header;
      components = new ArrayList();
      List children = HL7Toolkit.getChildren(field);
      Iterator iter = children.iterator();
      while (iter.hasNext()) {
         Node c = (Node)iter.next();
         components.add(new HL7OutputComponent(header, c));
      }
      name = field.getNodeName();
      try {
        // A name without a dot gives index -1, so substring(0,-1) below throws and the name is
        // reported as an invalid field. A suffix that is not a number fails parseInt and is
        // reported the same way.
        int index = name.lastIndexOf('.');
        String number = name.substring(index+1);
        segmentID = name.substring(0,index);
        seq = Integer.parseInt(number);
      }
      catch (Exception ex) { 
        throw new HL7OutputException(null, 
                               "transform.msg.hl7.output.invalidField", 
                               new String[] { name });
      }
      value = HL7Toolkit.getText(field);
   }

   /** 
    * Converts to its String representation, escaping the characters according 
    * to the separators of the header segment.
    */
   public String toString() {
      StringBuffer sb = new StringBuffer();
      if (hasComponents()) {
        Iterator iter = components.iterator();
        // Gaps between component seq values are filled with separators. Components 1 and 3 give
        // "A^^C", because counting starts at 1 and two separators are added before component 3.
        int seq = 1;
        char s = header.getComponentSeparator();
        while (iter.hasNext()) {
          HL7OutputComponent component = (HL7OutputComponent) iter.next();
          int oldSeq = seq;
          seq = component.getSeq();
          for (int n = oldSeq; n < seq; n++) { sb.append(s); }
          sb.append(component.toString());
        }
        HL7Toolkit.trimSeparators(sb,s);
      }
      else {
        // A null value renders as nothing and an empty one as a pair of double quotes, the HL7
        // explicit null. Fields 1 and 2 of MSH, FHS and BHS hold the separator and encoding
        // characters themselves, so they are written raw, since escaping would turn them into
        // escape sequences.
        if(value==null) return ""; 
        if(value.equals("")) sb.append("\"\""); 
        else if ((segmentID.equals("MSH") || 
                  segmentID.equals("FHS") ||
                  segmentID.equals("BHS")) && (seq==1 || seq==2))
          sb.append(value);
        else
          sb.append(header.escape(value));
      }
      return sb.toString();
   }

   public String getName() { return name; }

   public String getSegmentID() { return segmentID; }

   public int getSeq() { return seq; }

   public String getValue() { return value; }

   public boolean hasComponents() { 
      return components.size()>0; 
   }

   public List getComponents() { return components; }

   /**
    * Scans in order and returns the first component with the given seq, or null if none has it.
    */
   public HL7OutputComponent getComponent(int seq) {
      Iterator iter = components.iterator();
      while (iter.hasNext()) {
         HL7OutputComponent component = (HL7OutputComponent)iter.next();
         if (component.getSeq()==seq) return component;
      }
      return null;
   }

}
