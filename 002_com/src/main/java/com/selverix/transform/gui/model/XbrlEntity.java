/*
 * An XBRL entity for one context id, made of an identifier and a scheme. It is stored in the
 * project as a properties element keyed by that id. fromAttributes starts from empty values and
 * fills both fields from name/value elements, and toElement writes them back.
 */
package com.selverix.transform.gui.model;

import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class XbrlEntity {

  // Instance Variables ---------------------------

  private ProjectModel project;
  private String contextId;
  private String identifier;
  private String scheme;

  // Initialization ----------------------------------------------

  public XbrlEntity(ProjectModel project, String contextId) {
    this.project = project;
    this.contextId = contextId;
    // Fields start empty rather than null, and the setters ignore null, so isComplete can call
    // length directly. The four-argument constructor takes its values as given.
    identifier = "";
    scheme = "";
  }

  public XbrlEntity(ProjectModel project, String contextId, String identifier, String scheme) {
    this.project = project;
    this.contextId = contextId;
    this.identifier = identifier;
    this.scheme = scheme;
  }


  // Accessors ---------------------------------------------------

  public String getContextId() {
    return contextId;
  }

  public String getIdentifier() {
    return identifier;
  }

  public String getScheme() {
    return scheme;
  }

  // Modifiers ----------------------------------------------------

  public void setContextId(String contextId) {
    // A null or empty id is ignored, so the entity keeps its key.
    if (contextId != null && contextId.length() > 0) this.contextId = contextId;
  }

  public void setIdentifier(String identifier) {
    if (identifier != null) this.identifier = identifier;
  }

  public void setScheme(String scheme) {
    if (scheme != null) this.scheme = scheme;
  }

  // Functionality ------------------------------------------------

  public boolean isComplete() {
    // Complete only when both parts are non-empty; filling in one is not enough.
    return (identifier.length() > 0 && scheme.length() > 0);
  }

  // Serialization ------------------------------------------------

  public static XbrlEntity fromAttributes(ProjectModel project, String contextId, List attributes) {
    XbrlEntity item = new XbrlEntity(project, contextId);
    Iterator iter = attributes.iterator();
    String[] nameValue;
    while (iter.hasNext()) {
      nameValue = ProjectModel.readNameValue((Element) iter.next());
      // Other attribute names are skipped, and for a repeated name the last value wins.
      if ("identifier".equals(nameValue[0]))
        item.setIdentifier(nameValue[1]);
      else if ("scheme".equals(nameValue[0]))
        item.setScheme(nameValue[1]);
    }
    return item;
  }

  public Element toElement() {
    Element root = ProjectModel.createPropertiesElement("XBRLEntity", contextId);
    ProjectModel.addAttribute(root, "identifier", identifier);
    ProjectModel.addAttribute(root, "scheme", scheme);
    return root;
  }

}
