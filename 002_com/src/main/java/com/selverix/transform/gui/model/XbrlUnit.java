/*
 * An XBRL unit stored under a key, with an id, a type and a measure, read from and written to a
 * properties element. Two static lists of suggested measures and types are loaded once, at class
 * initialization, from pipe-separated resource strings. fromAttributes and toElement mirror each
 * other over the id, type and measure attributes. The key names the element itself.
 */
package com.selverix.transform.gui.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.jdom.Element;

import com.selverix.framework.gui.busy.GuiResources;

public class XbrlUnit {

  // Constants ----------------------------------------------

  public static final String[] MEASURE_CONSTANTS;
  public static final String[] TYPE_CONSTANTS;

  static {
    // measure
    List res = new ArrayList();
    // A missing resource leaves the list empty rather than null. Example: "a|b||c" gives a, b, c,
    // because StringTokenizer skips empty tokens.
    String listing = GuiResources.getDefaultString("xbrlUnitMeasureConstants");
    if (listing != null) {
      for (StringTokenizer st = new StringTokenizer(listing, "|"); st.hasMoreTokens();) {
        res.add(st.nextToken());
      }
    }
    MEASURE_CONSTANTS = (String[]) res.toArray(new String[0]);
    // type
    res = new ArrayList();
    listing = GuiResources.getDefaultString("xbrlUnitTypeConstants");
    if (listing != null) {
      for (StringTokenizer st = new StringTokenizer(listing, "|"); st.hasMoreTokens();) {
        res.add(st.nextToken());
      }
    }
    TYPE_CONSTANTS = (String[]) res.toArray(new String[0]);

  }


  // Instance Variables ----------------------------------------------

  private ProjectModel project;
  private String unitKey;
  private String unitId;
  private String type;
  private String measure;

  // Initialization -----------------------------------------------

  public XbrlUnit(ProjectModel project, String unitKey) {
    this.project = project;
    this.unitKey = unitKey;
    // Values start empty and the setters ignore null, so hasUnitId can call length directly.
    unitId = "";
    type = "";
    measure = "";
  }

  public XbrlUnit(ProjectModel project, String unitKey, String unitId, String type, String measure) {
    this.project = project;
    this.unitKey = unitKey;
    this.unitId = unitId;
    this.type = type;
    this.measure = measure;
  }

  // Accessors ---------------------------------------------------

  public String getUnitKey() {
    return unitKey;
  }

  public String getUnitId() {
    return unitId;
  }

  public String getType() {
    return type;
  }

  public String getMeasure() {
    return measure;
  }

  // Modifiers ----------------------------------------------------

  public void setUnitKey(String unitKey) {
    // The key changes only to a non-empty value.
    if (unitKey != null && unitKey.length() > 0) this.unitKey = unitKey;
  }

  public void setUnitId(String unitId) {
    if (unitId != null) this.unitId = unitId;
  }

  public void setType(String type) {
    if (type != null) this.type = type;
  }

  public void setMeasure(String measure) {
    if (measure != null) this.measure = measure;
  }

  // Functionality ------------------------------------------------

  public boolean hasUnitId() {
    // An empty id counts as not set.
    return (unitId.length() > 0);
  }

  // Serialization ------------------------------------------------

  public static XbrlUnit fromAttributes(ProjectModel project, String unitKey, List attributes) {
    XbrlUnit item = new XbrlUnit(project, unitKey);
    Iterator iter = attributes.iterator();
    String[] nameValue;
    while (iter.hasNext()) {
      nameValue = ProjectModel.readNameValue((Element) iter.next());
      // Unrecognized names are skipped, and for a repeated name the last value wins.
      if ("id".equals(nameValue[0]))
        item.setUnitId(nameValue[1]);
      else if ("type".equals(nameValue[0]))
        item.setType(nameValue[1]);
      else if ("measure".equals(nameValue[0]))
        item.setMeasure(nameValue[1]);
    }
    return item;
  }

  public Element toElement() {
    Element root = ProjectModel.createPropertiesElement("XBRLUnit", unitKey);
    ProjectModel.addAttribute(root, "id", unitId);
    ProjectModel.addAttribute(root, "type", type);
    ProjectModel.addAttribute(root, "measure", measure);
    return root;
  }

}
