/*
 * Renders one field node of an HL7 segment. It builds an Hl7Component for each child and reads its
 * position from the number after the last dot of the node name, keeping the part before the dot as
 * the parent segment name. toString joins components in their numbered slots with the component
 * separator from the shared Hl7OutputFormat. Without components it writes the field's own text,
 * escaped except for the separator-defining fields of header segments.
 */
package com.selverix.transform.kernel.output;

import com.selverix.transform.util.EdiSegmentUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;

public class Hl7Field {

  private Hl7OutputFormat context;
  private String name;
  private String parentName;
  private int position;
  private String value;
  private List components;

  /**
   * @param context the message header that supplies separators and escaping.
   * @param field node to be processed.
   * @throws Hl7OutputException
   */
  public Hl7Field(Hl7OutputFormat context, Node field)
      throws Hl7OutputException {
    this.context = context;
    components = new ArrayList();
    List children = EdiSegmentUtil.getChildNodes(field);
    Iterator iter = children.iterator();
    while (iter.hasNext()) {
      Node c = (Node)iter.next();
      components.add(new Hl7Component(context, c));
    }
    name = field.getNodeName();
    // For "PID.3" the parent is "PID" and the position is 3. Without a dot, substring(0, -1)
    // throws, and a non-numeric suffix fails parseInt. Both cases are reported as invalidField.
    try {
      int index = name.lastIndexOf('.');
      String number = name.substring(index + 1);
      parentName = name.substring(0, index);
      position = Integer.parseInt(number);
    }
    catch (Exception ex) {
      throw new Hl7OutputException(null, "transform.msg.hl7.output.invalidField", new String[] {name});
    }
    value = EdiSegmentUtil.getNodeText(field);
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();
    if (hasComponents()) {
      Iterator iter = components.iterator();
      // Same slot logic as for subcomponents: components at positions 1 and 4 have three
      // separators between them. Components must arrive in ascending order for the gaps to be
      // filled.
      int position = 1;
      char s = context.getComponentSeparator();
      while (iter.hasNext()) {
        Hl7Component component = (Hl7Component)iter.next();
        int oldSeq = position;
        position = component.getSequence();
        for (int n = oldSeq; n < position; n++) {
          sb.append(s);
        }
        sb.append(component.toString());
      }
      EdiSegmentUtil.trimTrailing(sb, s);
    }
    else if (value == null) {
      // A null value renders as nothing, while an empty value becomes the two-character literal ""
      // so the two stay distinguishable.
      return "";
    }  else if (value.equals("")) {
      sb.append("\"\"");
    }  else if (
        (parentName.equals("MSH") || parentName.equals("FHS")
        || parentName.equals("BHS"))
        && (position == 1 || position == 2)) {
      // Positions 1 and 2 of MSH, FHS and BHS hold the separator characters themselves, so they
      // are copied as they are instead of going through escape.
      sb.append(value);
    }
    else {
      sb.append(context.escape(value));
    }
    return sb.toString();
  }

  /**
   * @return field name.
   */
  public String getName() {
    return name;
  }

  /**
   * @return field parent segment/message/group.
   */
  public String getParentName() {
    return parentName;
  }

  /**
   * @return field position in the segment.
   */
  public int getPosition() {
    return position;
  }

  /**
   * @return field value.
   */
  public String getValue() {
    return value;
  }

  /**
   * @return true if it has components.
   */
  public boolean hasComponents() {
    return components.size() > 0;
  }

  /**
   * @return the field components.
   */
  public List getComponents() {
    return components;
  }

  /**
   * @return the component at the given position, or null.
   */
  public Hl7Component getComponent(int position) {
    // Linear search by position. The first match wins, and null means no component has that
    // position.
    Iterator iter = components.iterator();
    while (iter.hasNext()) {
      Hl7Component component = (Hl7Component)iter.next();
      if (component.getSequence() == position) {
        return component;
      }
    }
    return null;
  }

}
