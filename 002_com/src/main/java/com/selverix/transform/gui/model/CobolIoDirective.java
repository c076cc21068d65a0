/*
 * Holds one COBOL I/O directive, keyed by a directive id: a format plus length, size, style and an
 * inclusive flag. A new instance starts from fixed defaults, which fromAttributes then overwrites
 * from name/value elements. toElement and toString emit only the fields that belong to the chosen
 * format. isUsable keeps a directive whose values differ from the defaults, or whose id some COBOL
 * source or target data of the project refers to.
 */
package com.selverix.transform.gui.model;

import com.selverix.transform.template.Variable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

import com.selverix.transform.util.Cobol.SupportObject.CobolUtil;

public class CobolIoDirective {

  // Instance Variables ---------------------------------------

  private ProjectModel project;
  private String directiveId;
  private String format;
  private String length;
  private String size;
  private String style;
  private boolean inclusive;

  // Initialization ---------------------------------------------------

  public CobolIoDirective(ProjectModel context, String id) {
    project = context;
    directiveId = id;
    // These defaults must match isDefault exactly. Changing one without the other makes every new
    // directive look customized to isUsable.
    format = "Fixed";
    length = "555";
    size = "2";
    style = "IntelInt";
    inclusive = false;
  }

  // Accessors ---------------------------------------------------

  private boolean isDefault() {
    return (format.equals("Fixed") && length.equals("555") &&
     size.equals("2") && style.equals("IntelInt") && !inclusive);
  }

  public String getDirectiveId() {
    return directiveId;
  }

  public String getFormat() {
    return format;
  }

  public String getLength() {
    return length;
  }

  public String getSize() {
    return size;
  }

  public String getStyle() {
    return style;
  }

  public boolean isInclusive() {
    return inclusive;
  }

  // Modifiers ------------------------------------------------------

  public void setDirectiveId(String id) {
    // A null or empty id is ignored, so the directive keeps the id it was built with.
    if (id != null && id.length() > 0) directiveId = id;
  }

  public void setFormat(String format) {
    this.format = format;
  }

  public void setLength(String length) {
    this.length = length;
  }

  public void setSize(String size) {
    this.size = size;
  }

  public void setStyle(String style) {
    this.style = style;
  }

  public void setInclusive(boolean inclusive) {
    this.inclusive = inclusive;
  }

  // Functionality ----------------------------------------------------
  
  public boolean isUsable() {
    // The test short-circuits. A customized directive is usable without scanning the project,
    // while a default one needs a reference from some data, with sources searched first.
    return (!isDefault() || findData(true) != null || findData(false) != null);
  }

  public DataFormat findData(boolean source) {
    // Returns the first COBOL-format data whose directive id equals this id. Other formats are
    // skipped, and null means no match.
    Iterator iter = source ? project.getSourceData().iterator() : project.getTargetData().iterator();
    DataFormat data;
    while (iter.hasNext()) {
      data = (DataFormat) iter.next();
      if (data.getFormat() == DataFormat.FORMAT_COBOL &&
        directiveId.equals(data.getCobolFormat().getCobolIODirective())) return data;
    }
    return null;
  }

  // Serialization ----------------------------------------------------

  public static CobolIoDirective fromAttributes(ProjectModel context, 
    String id, List attributes) {
    CobolIoDirective item = new CobolIoDirective(context, id);
    Iterator iter = attributes.iterator();
    String[] nameValue;
    while (iter.hasNext()) {
      // Unknown names are ignored, and a repeated name overwrites the earlier value, so the last
      // one wins. IsInclusive goes through parseBoolean.
      nameValue = ProjectModel.readNameValue((Element) iter.next());
      if ("Format".equals(nameValue[0])) item.setFormat(nameValue[1]);
      else if ("Length".equals(nameValue[0])) item.setLength(nameValue[1]);
      else if ("Size".equals(nameValue[0])) item.setSize(nameValue[1]);
      else if ("Style".equals(nameValue[0])) item.setStyle(nameValue[1]);
      else if ("IsInclusive".equals(nameValue[0])) item.setInclusive(ProjectModel.parseBoolean(nameValue[1]));
    }
    return item;

  }

  public Element toElement() {
    Element root = ProjectModel.createPropertiesElement("CobolIODirective", directiveId);
    ProjectModel.addAttribute(root, "Format", format);
    // Length is written only for Fixed, and size, style and inclusive only for the format named
    // Style. Any other format writes just Format.
    if (format.equals("Fixed")) ProjectModel.addAttribute(root, "Length", length);
    else if (format.equals("Style")) {
      ProjectModel.addAttribute(root, "Size", size);
      ProjectModel.addAttribute(root, "Style", style);
      ProjectModel.addBooleanAttribute(root, "IsInclusive", inclusive);
    }
    return root;
  }

  public String toString() {
    Map vars = project.getVariableMap();
    Map pm = new HashMap();
    // Each value is wrapped with the project variables for the I/O directive text. The field selection
    // follows the same rules as toElement.
    pm.put("Format", new Variable(format, vars));
    if (format.equals("Fixed")) pm.put("Length", new Variable(length, vars));
    else if (format.equals("Style")) {
      pm.put("Size", new Variable(size, vars));
      pm.put("Style", new Variable(style, vars));
      pm.put("IsInclusive", new Variable(String.valueOf(inclusive), vars));
    }
    String res = null;
    try {
      res = CobolUtil.getIODirStrFromMap(pm);
    }
    catch (Exception e) {/* consume */}
    return (res != null ? res : "");
  }

}
