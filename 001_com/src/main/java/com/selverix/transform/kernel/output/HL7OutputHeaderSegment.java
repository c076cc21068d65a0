/*
 * Reads the separator and escape characters of a header segment such as MSH from its first two
 * fields, then uses them to escape values. The constructor first parses its own fields through
 * init with itself as the header. It then takes field 1 for the field separator and field 2 for
 * the encoding characters. Fields and segments built with this header read the separators when
 * they render, so they see the values set here.
 */
package com.selverix.transform.kernel.output;

import org.w3c.dom.Node;

/**
 * Implements an HL7 Header Segment of a message,
 * as a special case of a HL7 OutputSegment.
 */
public class HL7OutputHeaderSegment extends HL7OutputSegment {
   
   /**
    * Defaults that stay in effect when the encoding characters are shorter than four.
    */
   public static char FIELD_SEPARATOR = '|';
   public static char COMPONENT_SEPARATOR = '^';
   public static char REPETITION_SEPARATOR = '~';
   public static char ESCAPE_CHARACTER = '\\';
   public static char SUBCOMPONENT_SEPARATOR = '&';
   
   private char fieldSeparator = FIELD_SEPARATOR;
   private char componentSeparator = COMPONENT_SEPARATOR;
   private char repetitionSeparator = REPETITION_SEPARATOR;
   private char escapeCharacter = ESCAPE_CHARACTER;
   private char subcomponentSeparator = SUBCOMPONENT_SEPARATOR;

   public HL7OutputHeaderSegment() { }

   public HL7OutputHeaderSegment(Node header) throws HL7OutputException { 
      this();
      init(this, header);
      String encodingChars = null;
      try {
         HL7OutputField fieldSeparatorField = (HL7OutputField)fields.get(0);
         // Field 1 must be the first field, carry seq 1 and be exactly one character, otherwise
         // the header1 error is raised.
         if (fieldSeparatorField.getSeq() != 1) throw new Exception();
         String fieldSeparatorValue = fieldSeparatorField.getValue();
         if (fieldSeparatorValue.length() != 1) throw new Exception();
         fieldSeparator = fieldSeparatorValue.charAt(0);
      }
      catch (Exception ex) { 
         throw new HL7OutputException(null, "transform.msg.hl7.output.header1", new String[] { segmentID });
      }
      
      try {
         
      
      // Each character of field 2 is read on its own, so shorter text keeps the trailing defaults:
      // "^~" sets the component and repetition separators and leaves '\' and '&'. More than four
      // characters ends in the header2 error. So does a missing field 2, because its null value
      // makes charAt throw past the inner handlers.
      try {
         HL7OutputField encodingField = (HL7OutputField)fields.get(1);
         if (encodingField.getSeq() != 2) throw new Exception();
         encodingChars = encodingField.getValue();
      }
      catch (Exception ex) { }
      
      if (encodingChars != null && encodingChars.length() > 4) throw new Exception();
      
      try {
         componentSeparator = encodingChars.charAt(0);
      } catch (StringIndexOutOfBoundsException e) {
         // the encodingChars may not have all 4 chars
      }
         
      try {
         repetitionSeparator = encodingChars.charAt(1);
      } catch (StringIndexOutOfBoundsException e) {
         // the encodingChars may not have all 4 chars
      }
          
      try {   
         escapeCharacter = encodingChars.charAt(2);
      } catch (StringIndexOutOfBoundsException e) {
         // the encodingChars may not have all 4 chars
      }
          
      try {
         subcomponentSeparator = encodingChars.charAt(3);
      } catch (StringIndexOutOfBoundsException e) {
         // the encodingChars may not have all 4 chars
      }
      }
      catch (Exception ex) {
         throw new HL7OutputException(null, "transform.msg.hl7.output.header2", 
                                new String[] { segmentID });
      }
   }
   
   public char getFieldSeparator() { return fieldSeparator; }
   
   public char getComponentSeparator() { return componentSeparator; }
   
   public char getRepetitionSeparator() { return repetitionSeparator; }
   
   public char getEscapeCharacter() { return escapeCharacter; }
   
   public char getSubcomponentSeparator() { return subcomponentSeparator; }
   
   public String getType() throws HL7OutputException {
      // When there is no field 9, getFields returns an empty array, so [0] throws and the
      // noMessageType error is raised.
      try { return getFields(9)[0].getComponent(1).getValue(); }
      catch (Exception e) { throw new HL7OutputException(null, "transform.msg.hl7.output.noMessageType"); }
   }

   public String escape(String value) {
      // The escape character is replaced first, so the escape characters added by the later steps
      // are not escaped again.
      value = escape(value, escapeCharacter,
               escapeCharacter + "E" + escapeCharacter);
      value = escape(value, fieldSeparator,
               escapeCharacter + "F" + escapeCharacter);
      value = escape(value, componentSeparator,
               escapeCharacter + "S" + escapeCharacter);
      value = escape(value, subcomponentSeparator,
               escapeCharacter + "T" + escapeCharacter);
      value = escape(value, repetitionSeparator,
               escapeCharacter + "R" + escapeCharacter);
      return value;
   }
   
   private String escape(String value, char c, String esc) {
      int index = 0;
      do {
        // search from index instead of 0 so the same characters are not found again,
        // which would repeatedly escape the escape character
        index = value.indexOf(c, index);
        if (index != -1)  { 
          value = value.substring(0,index) + esc + value.substring(index+1); 
          // Skips past the three-character sequence just inserted. When escaping '\', the text a\b
          // becomes a\E\b and the search resumes at index 4, beyond the new escape characters.
          index+=3;
        }
      } while (index != -1);
      return value;
   }
   
}
