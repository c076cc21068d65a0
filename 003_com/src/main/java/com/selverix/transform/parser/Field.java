/*
 * Holds one EDI field value and its components. The value is split with the owning segment's
 * component separator, and the field can render itself and its components as indented label lines.
 */
package com.selverix.transform.parser;

import com.selverix.transform.util.EdiSegmentUtil;
import com.selverix.transform.util.Node2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Field implements Labeler, Node2 {

  private MshSegment owner;
  private String fieldName;
  private List components;

  public Field(MshSegment owner, String fieldName) {
    this.owner = owner;
    this.fieldName = fieldName;
    components = new ArrayList();
    // The owner must be non-null here because its separator drives the split; this field is passed
    // to the tokenizer as the target.
    EdiSegmentUtil.tokenize(fieldName, owner.getComponentSeparator(), this);
  }

  /**
   * Leaves the owner null and the component list empty.
   */
  public Field(String fieldName) {
    this.fieldName = fieldName;
    components = new ArrayList();
  }

  public void addComponent(String component) {
    components.add(new Component(owner, component));
  }

  public String getName() {
    return fieldName;
  }

  public List getComponents() {
    return components;
  }

  public String toString() {
    return labelAt(0);
  }

  public String labelAt(int indent) {
    String ind = EdiSegmentUtil.indent(indent);

    StringBuffer sb = new StringBuffer();
    sb.append(ind).append("Field: ").append(fieldName);

    // Components are listed, each one indent level deeper, only when there are two or more.
    if (components.size() > 1) {
      Iterator iter = components.iterator();

      while (iter.hasNext()) {
        Component component =  (Component) iter.next();
        sb.append("\n").append(component.describe(indent + 1));
      }
    }
    return sb.toString();

  }

}
