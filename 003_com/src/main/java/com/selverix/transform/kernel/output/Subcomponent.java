/*
 * Holds one HL7 subcomponent element. Its name is split at the last dot into a parent name and a
 * numeric index, and toString renders its text through the owning format's escaping.
 */
package com.selverix.transform.kernel.output;

import com.selverix.transform.util.EdiSegmentUtil;

import org.w3c.dom.Node;

public class Subcomponent {
  private Hl7OutputFormat owner;
  private String name;
  private String parentName;
  private int index;
  private String value;

  public Subcomponent(Hl7OutputFormat owner, Node subcomponent) throws Hl7OutputException {
    this.owner = owner;
    name = subcomponent.getNodeName();
    // element names have the form <parent>.<index>
    try {
      // Example: A.1.2 gives parent A.1 and index 2. A name with no dot or a non-numeric tail
      // fails and is reported as an invalid subcomponent.
      int dot = name.lastIndexOf('.');
      String number = name.substring(dot + 1);
      index = Integer.parseInt(number);
      parentName = name.substring(0, dot);
    }
    catch (Exception ex) {
      throw new Hl7OutputException(null, "transform.msg.hl7.output.invalidSubcomponent", new String[]{ name });
    }
    value = EdiSegmentUtil.getNodeText(subcomponent);
  }

  /**
   * Null text renders as nothing and empty text as two double quotes, keeping an explicitly empty
   * value distinct from an absent one.
   */
  public String toString() {
    if (value == null)
      return "";
    if (value.equals(""))
      return "\"\"";
    return owner.escape(value);
  }

  public String getName() {
    return name;
  }

  public String getParentName() {
    return parentName;
  }

  public int getIndex() {
    return index;
  }

  public String getValue() {
    return value;
  }
}
