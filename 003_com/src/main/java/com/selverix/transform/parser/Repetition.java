package com.selverix.transform.parser;

import com.selverix.transform.util.IntParser;
import com.selverix.transform.util.Node2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Models an HL7 repetition that may contain multiple fields,
 * but only one string form.
 */

public class Repetition implements Labeler, Node2 {

   private MshSegment segmentDefinition; // declared encoding
   private String name;
   private List fields;

   /*****************************************************
    * Construct a repetition from the MSH declaration
    * and a text string.
    *
    * @param  segmentDef declaration
    * @param  name text string
    */
   public Repetition(MshSegment segmentDef, String name) {
      // The definition must be set before tokenizing, since the separator comes from it. The
      // fields list must exist before tokenizing too, because the tokenizer calls addField back
      // during construction.
      this.segmentDefinition = segmentDef;
      this.name = name;
      fields = new ArrayList();
      // Each piece between repetition separators becomes one Field, in input order.
      IntParser.tokenize(
         name,
         segmentDefinition.getRepetitionSeparator(),
         (Node2) this
      );
   }
   /*****************************************************
    * Called back by the tokenizer to set data.
    * @param  name string value
    */
   public void addField(String name) {
      // Every field is decoded with the same MSH definition as its repetition.
      fields.add(new Field(segmentDefinition, name));
   }

   /***************************************
    * Report the string. It is already clipped
    * from the segment.
    *
    * @return the string value of the repetition
    */
   public String getName() {
      return name;
   }

   /*****************************************************
    * Obtain the list of fields, which correspond to the
    * component fields of the original delimited string.
    *
    * @return the fields
    */
   public List getFields() {
      return fields;
   }

   /*****************************************************
    * Get a string representation of this repetition,
    * with appropriate uniform spacing.
    *
    * @return the label and fields
    */
   public String toString() {
      return labelAt(0);
   }

   /*****************************************************
    * Describe the label and the fields.
    * @return label and value string
    */
   public String labelAt(int indent) {
      // Fields are printed one level deeper than the repetition label. For example, indent 0 gives
      // the label at level 0 and each field at level 1.
      String ind = IntParser.indent(indent);
      StringBuffer sb = new StringBuffer();
      sb.append(ind).append("Repetition: ").append(name);
      Iterator iter = fields.iterator();
      while (iter.hasNext()) {
         Field field = (Field) iter.next();
         sb.append("\n").append(field.labelAt(indent + 1));
      }
      return sb.toString();
   }

}
