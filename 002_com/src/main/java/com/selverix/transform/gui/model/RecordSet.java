/*
 * A named group of flat-file records and nested groups, with options for sequence, requirement and
 * maximum use. It is read from and written to RecordSet XML elements. The owning FlatDataDef
 * supplies unique names and resolves Record references while reading. readElement and toElement
 * recurse through the children in list order and write only non-default attributes. getTooltip
 * turns the same options into an HTML tooltip.
 */
package com.selverix.transform.gui.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

import com.selverix.framework.gui.busy.GuiResources;

public class RecordSet {

  // Instance Variables ------------------------------------------------

  public String name;
  public String description = "";
  public boolean sequenced = true;
  public boolean required = false;
  public int maxUse = 0;
  public List children = new ArrayList();

  public FlatDataDef context;

  // Initialization -----------------------------------------------------

  public RecordSet(FlatDataDef flatDataDef) {
    context = flatDataDef;
    // The definition hands out a unique record_set name, which readElement replaces when loading.
    name = flatDataDef.uniqueName("record_set", false);
  }

  // Public -------------------------------------------------------------

  public String toString() {
    return name;
  }

  public String getTooltip() {
    // use description, if available
    String tip = description.length() == 0 ? name : description;
    // Plain text is returned when every option has its default. Otherwise the result is HTML with
    // one emphasized line per non-default option; for example, maxUse 3 adds the max-use label
    // followed by 3.
    if (!sequenced || required || maxUse > 0) {
      tip = "<html>" + tip + "<blockquote>";
      // sequence
      if (!sequenced) tip += ("<em>" + GuiResources.getDefaultString("flattextWizardToolTipRecordSetNotSequenced") + "</em><p>");
      // required
      if (required) tip += ("<em>" + GuiResources.getDefaultString("flattextWizardToolTipRecordSetRequired") + "</em><p>");
      // maxUse
      if (maxUse > 0) tip += ("<em>" + GuiResources.getDefaultString("flattextWizardToolTipRecordSetMaxUse") + " = </em>" + maxUse + "<p>");
      // finish list
      tip += "</blockquote></html>";
    }
    return tip;
  }

  // Serialization ---------------------------------------------------------

  public void readElement(Element element) {
    name = element.getAttributeValue("name");
    description = element.getAttributeValue("description");
    if (description == null) description = "";
    // Only the text false, in any case, turns sequencing off; a missing attribute keeps it on.
    sequenced = !"false".equalsIgnoreCase(element.getAttributeValue("sequence"));
    // Required is "M", as written by toElement, or "true" ignoring case. A missing attribute gives false.
    String req = element.getAttributeValue("req");
    required = "M".equals(req) || Boolean.valueOf(req).booleanValue();
    try {
      // A missing or non-numeric maxUse leaves the current value, which is 0 for a new set.
      maxUse = Integer.parseInt(element.getAttributeValue("maxUse"));
    }
    catch (Exception e) {/* consume */}
    // read children
    Iterator iter = element.getChildren().iterator();
    Element child;
    RecordSet rSet;
    RecordReference ref;
    String qName;
    while (iter.hasNext()) {
      child = (Element) iter.next();
      qName = child.getName();
      // record set
      if (qName.equals("RecordSet")) {
        // Nested sets share this set's definition and recurse. Record references that resolve to
        // null, and elements with other names, are dropped.
        rSet = new RecordSet(context);
        rSet.readElement(child);
        children.add(rSet);
      }
      // record reference
      else if (qName.equals("Record")) {
        ref = RecordReference.fromElement(child, context);
        if (ref != null) children.add(ref);
      }
    }
  }

  public Element toElement() {
    Element element = new Element("RecordSet");
    element.setAttribute("name", name);
    if (description.length() > 0) element.setAttribute("description", description);
    // Defaults are left out: sequence is written only as false, req only as M, and maxUse only
    // when positive.
    if (!sequenced) element.setAttribute("sequence", String.valueOf(sequenced));
    if (required) element.setAttribute("req", required ? "M" : "O");
    if (maxUse > 0) element.setAttribute("maxUse", String.valueOf(maxUse));
    // write children

    Iterator iter = children.iterator();
    Object o;
    while (iter.hasNext()) {
      o = iter.next();
      // record set
      if (o instanceof RecordSet) {
        element.addContent(((RecordSet) o).toElement());
      }
      // record reference
      else if (o instanceof RecordReference) {
        element.addContent(((RecordReference) o).toElement());
      }
    }
    return element;
  }

}
