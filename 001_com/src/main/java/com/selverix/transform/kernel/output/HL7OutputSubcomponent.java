package com.selverix.transform.kernel.output;

import com.selverix.transform.util.HL7Toolkit;

import org.w3c.dom.Node;

/**
 * Implements an output HL7 Subcomponent. <h2>Thread-safety</h2><p>This component 
 * is completely mutable.</p>
 */
public class HL7OutputSubcomponent {

   private int       seq;
   private String    value;
   private String    name;
   private String    dataTypeID;
   private HL7OutputHeaderSegment header;

   /**
    * Creates a new HL7OutputSubcomponent instance based on the DOM representation 
    * of it in the HL7 Tree document.
    * @param header header segment supplying the separator and escape characters.
    * @param subcomponent Node corresponding to HL7 Subcomponent.
    * @throws com.selverix.transform.kernel.output.HL7OutputException
    */
   public HL7OutputSubcomponent(HL7OutputHeaderSegment header, Node subcomponent) 
                throws HL7OutputException { 
      this.header = header;
      name = subcomponent.getNodeName();
      try {
        // A name such as "CE.1" gives seq 1 and dataTypeID "CE". A name with no '.' fails in
        // substring(0,-1), and a non-numeric suffix fails in parseInt; both throw
        // invalidSubcomponent.
        int index = name.lastIndexOf('.');
        String number = name.substring(index+1);
        seq = Integer.parseInt(number);
        dataTypeID = name.substring(0,index);
      }
      catch (Exception ex) { 
        throw new HL7OutputException(null, 
                               "transform.msg.hl7.output.invalidSubcomponent", 
                               new String[] { name });
      }
      value = HL7Toolkit.getText(subcomponent);
   }

   /** 
    * Converts to its String representation, escaping the characters according to the 
    * separators of the header segment.
    */
   public String toString() {
      // Null writes nothing, and an empty value writes a pair of double quotes. Other values are
      // escaped with the header's separators as they stand when this is called.
      if(value==null) return "";
      if(value.equals("")) return "\"\"";
      return header.escape(value);
   }

   public String getName() { return name; }

   public String getDataTypeID() { return dataTypeID; }

   public int getSeq() { return seq; }

   public String getValue() { return value; }

}
