/*
 * Wraps a single subcomponent string and renders it as an indented label line.
 */
package com.selverix.transform.parser;

import com.selverix.transform.util.EdiSegmentUtil;

public class Subcomponent {
  private String value;

  public Subcomponent(String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }

  public String toString() {
    return toStringIndented(0);
  }

  /**
   * Prefixes the value with the indent that EdiSegmentUtil gives for the requested level.
   */
  public String toStringIndented(int indent) {
    String ind = EdiSegmentUtil.indent(indent);
    StringBuffer sb = new StringBuffer();
    sb.append(ind).append("Subcomponent: ").append(value);
    return sb.toString();
  }
}
