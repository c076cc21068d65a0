/*
 * Extends a JDOM element into a node of a mapping tree that binds a value field, takes a fresh id
 * from CommonUtil.nextId in every constructor, and carries a context path. For a node without a
 * typed field, computeContext builds the context bottom-up. It narrows this node's context list
 * with NamePath.commonPrefixList over the contexts of its children, their attributes and its own
 * attributes. It then flags each child inbound and each attribute enabled when its context starts
 * with that list. describe and toElement render the same state as text and as a plain element for
 * inspection.
 */
package com.selverix.transform.dom;

import com.selverix.transform.LicenseException;
import com.selverix.transform.debug.Expression;
import com.selverix.transform.debug.TransformFunction;
import com.selverix.transform.util.CommonUtil;
import com.selverix.transform.util.expression.NamePath;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.Namespace;

public class ContextElement extends Element implements FieldBinding {

  /**
   * Free-form name/value pairs filled by putProperty; nothing in this class reads them back.
   */
  protected Map properties = new HashMap();
  protected ValueField field = null;
  /**
   * Holds the field only when it is a PathField, TransformFunction or Expression; when set, it
   * takes priority over the computed context in getContext and getContextList.
   */
  protected PathField typedField = null;
  protected Integer elementId;
  protected Integer tag;
  protected boolean triggered = false;
  protected int level = -1;
  /**
   * Set to the string hash by setContextString, or by computeContext from the merged list, with
   * Integer.MIN_VALUE standing for a null list.
   */
  protected Integer context = null;
  protected List contextList = null;
  /**
   * Set by setContextString; while true, computeContext flags children and attributes against
   * contextList but never narrows it.
   */
  protected boolean contextFixed = false;
  /**
   * Starts true, so a child that computeContext skips keeps true unless something else sets it.
   */
  protected boolean inbound = true;
  protected boolean frozen = false;
  protected String contextString = null;
  protected List pendingList = new LinkedList();
  protected int type = 0;
  protected ColumnDefinition handler = null;
  public boolean enabled = false;

  public ContextElement(String name) {
    this.name = name;
    setNamespace(null);
    elementId = CommonUtil.nextId();
  }

  public ContextElement(String name, ValueField field) {
    this.name = name;
    setNamespace(null);
    setField(field);
    elementId = CommonUtil.nextId();
  }

  public ContextElement(String name, Namespace namespace, ValueField field) {
    this.name = name;
    setNamespace(namespace);
    setField(field);
    elementId = CommonUtil.nextId();
  }

  public ContextElement(String name, Namespace namespace) {
    this.name = name;
    setNamespace(namespace);
    elementId = CommonUtil.nextId();
  }

  public void updateText() throws LicenseException {
    if (field != null) {
      String value = field.getValue();
      if (value != null) {
        setText(value);
      }
    }
  }

  public void setField(ValueField newField) {
    field = newField;
    // A plain ValueField leaves typedField as it was, so replacing a typed field with a plain one
    // keeps the old typed field visible through getPathField and getContext; the cast needs
    // TransformFunction and Expression fields to be PathField subtypes.
    if (newField instanceof PathField ||
        newField instanceof TransformFunction ||
        newField instanceof Expression) {
      typedField = (PathField) newField;
    }
  }

  public ValueField getField() {
    return field;
  }

  public PathField getPathField() {
    return typedField;
  }

  public Integer getIdentifier() {
    return elementId;
  }

  public void setLevel(int level) {
    this.level = level;
  }

  public int getLevel() {
    return level;
  }

  public void setTriggered(boolean triggered) {
    this.triggered = triggered;
  }

  public boolean isTriggered() {
    return triggered;
  }

  public void putProperty(String name, String value) {
    properties.put(name, value);
  }

  /**
   * JDOM getChildren lists only child elements, so a node holding only text counts as a leaf.
   */
  public boolean isLeaf() {
    return getChildren().size() == 0;
  }

  public boolean isFrozen() {
    return frozen;
  }

  public void setFrozen(boolean b) {
    frozen = b;
  }

  public void addChild(ContextElement me) {
    addContent(me);
  }

  public Integer getContext() {
    if (typedField != null) {
      return typedField.getId();
    } else {
      // The context is set during context analysis
      return context;
    }
  }

  public List getContextList() {
    if (typedField != null) {
      return typedField.getContext();
    } else {
      // The context is set during context analysis
      return contextList;
    }
  }

  public void setContextString(String str) {
    contextString = str;
    contextList = NamePath.pathToContext(str);
    context = new Integer(str.hashCode());
    // Also read by computeContext, which later overwrites context with the list-based hash.
    contextFixed = true;
  }

  public String getContextString() {
    return contextString;
  }

  private void mergeContext(List str) {
    contextList = NamePath.commonPrefixList(contextList, str);
  }

  /**
   * Every child must be a ContextElement, and every attribute here and on the children a
   * FieldAttribute, or the casts below throw ClassCastException. A child without a typed field
   * contributes the contextList its own computeContext or setContextString left.
   */
  public void computeContext() throws Exception {
    // If this is leaf node or frozen then no need to compute the context
    if (isLeaf() || frozen) {
      return;
    }
    // check if the root of the document is reached
    boolean isMultipleDocRoot = false;
    // see if any of the children will apply to this
    List list = getChildren();
    ContextElement me;
    FieldAttribute ma;
    Iterator cIt = list.iterator();
    while (cIt.hasNext()) {
      me = (ContextElement) cIt.next();
      // build the context overlap
      if (!contextFixed && !isMultipleDocRoot) {
        mergeContext(me.getContextList());
        // check for root of multiple document
        if (contextList != null && contextList.size() == 0) {
          isMultipleDocRoot = true;
        }
      }
      // update the element in/out status
      if (me.isLeaf()) {
        // Leaf children with no path field, or a null field, keep their previous inbound status.
        if (me.getPathField() != null && !me.getPathField().isNullField()) {
          // The test uses the list merged so far, this child included, not the final list after
          // all children.
          me.setInbound(NamePath.startsWithContext(contextList, me.getContextList()));
        }
      } else {
        me.setInbound(NamePath.startsWithContext(contextList, me.getContextList()));
      }
      // see if the attributes apply to this
      Iterator aIt = me.getAttributes().iterator();
      while (aIt.hasNext()) {
        ma = (FieldAttribute) aIt.next();
        // build the context overlap
        if (!contextFixed && !isMultipleDocRoot) {
          mergeContext(ma.getContext());
          // check for root of multiple document
          if (contextList != null && contextList.size() == 0) {
            isMultipleDocRoot = true;
          }
        }
        // A child's attributes narrow this node's context too and are flagged the same way.
        ma.setEnabled(NamePath.startsWithContext(contextList, ma.getContext()));
      }
    }
    // finally apply to the attributes of the current node itself
    Iterator aIt = getAttributes().iterator();
    while (aIt.hasNext()) {
      ma = (FieldAttribute) aIt.next();
      // build the context overlap
      if (!contextFixed && !isMultipleDocRoot) {
        mergeContext(ma.getContext());
        // check for root of multiple document
        if (contextList != null && contextList.size() == 0) {
          isMultipleDocRoot = true;
        }
      }
      ma.setEnabled(NamePath.startsWithContext(contextList, ma.getContext()));
    }
    // The hash is taken from the list even when setContextString fixed it, replacing the string
    // hash stored there.
    if (contextList == null) {
      context = new Integer(Integer.MIN_VALUE);
    } else {
      context = new Integer(NamePath.contextHashCode(contextList));
    }
  }

  public void setInbound(boolean b) {
    inbound = b;
  }

  /**
   * Returns the inbound flag set by the parent's computeContext; the separate enabled field is
   * read by isEnabled2.
   */
  public boolean isEnabled() {
    return inbound;
  }

  /**
   * Leaves are framed with dashes and blocks with hashes; each child's context list and hash come
   * straight from its fields, not its typed field, so they show null until its computeContext or
   * setContextString has run.
   */
  public String describe() {
    List ch, attrs;
    Iterator it;
    StringBuffer sb = new StringBuffer();
    if (isLeaf()) {
      sb.append("----------------------------------------\n");
    } else {
      sb.append("########################################\n");
    }
    sb.append("Name is [" + name + "] and ID is " + elementId + "\n");
    sb.append("Level is " + level + ( inbound ? " -IN-" : " -OUT-"));
    sb.append("\n");
    if (!isLeaf()){
      sb.append("context str is [" + NamePath.contextToPath(contextList) + "] and context is " +
                context);
      sb.append("\n");
    }
    attrs = getAttributes();
    for (it = attrs.iterator(); it.hasNext(); ) {
      Attribute at = (Attribute) it.next();
      sb.append(at.toString());
      sb.append("\n");
    }
    if (typedField != null){
      sb.append(typedField.getDisplayValue());
    }
    ch = getChildren();
    for (it = ch.iterator(); it.hasNext(); ) {
      ContextElement el = (ContextElement) it.next();
      if (el.isLeaf()) {
        sb.append(el.getName());
        sb.append("\n");
      } else {
        sb.append(el.getName() + " *block*");
        sb.append("\n");
      }
      sb.append("context str is [" + NamePath.contextToPath(el.contextList) + "] and context is " +
                el.context);
      sb.append("\n");
    }
    if (isLeaf()) {
      sb.append("----------------------------------------\n");
    } else {
      sb.append("########################################\n");
    }
    sb.append("\n");
    return sb.toString();
  }

  /**
   * Builds a detached summary with no children of its own; contextStr and context appear only for
   * non-leaf nodes, and the typed field's display value goes into a zField child.
   */
  public Element toElement() {
    Element el;
    Element el2;
    el = new Element(name);
    el.setAttribute("id", "" + elementId);
    el.setAttribute("level", "" + level);
    el.setAttribute("inOrOut", ( inbound ? "IN" : "OUT"));
    if (!isLeaf()) {
      el.setAttribute("contextStr", NamePath.contextToPath(contextList));
      el.setAttribute("context", "" + context);
    }
    if (typedField != null){
      el2 = new Element("zField");
      el2.addContent(typedField.getDisplayValue());
      el.addContent(el2);
    }
    return el;
  }

  /**
   * True only for a typed field that is a TransformFunction or Expression; a plain PathField gives
   * false.
   */
  public boolean isSpecialField() {
    if (typedField == null) {
      return false;
    } else {
      return ( ( typedField instanceof TransformFunction) ||
              ( typedField instanceof Expression));
    }
  }

  public boolean isNullField(){
    if (typedField == null) {
      return false;
    } else {
      return typedField.isNullField();
    }
  }

  public String toString(){
    StringBuffer sb = new StringBuffer();
    if (typedField != null){
      sb.append(typedField.getDisplayValue());
    }
    return sb.toString();
  }

  public Object getParentElement() {
    return super.getParent();
  }

  public List getPendingList(){
    return pendingList;
  }

  public void setType(int type){
    this.type = type;
  }

  public int getType(){
    return type;
  }

  public void setHandler(ColumnDefinition handler) {
    this.handler = handler;
  }

  public ColumnDefinition getColumnDefinition() {
    return handler;
  }
  
  public void setEnabled(boolean enabled){
  	this.enabled = enabled;
  }
  
  public boolean isEnabled2(){
  	return enabled;
  }

  public static void printObject(Object message) {
    System.out.println(message);
  }

  public static void main(String[] args) {

  }

}
