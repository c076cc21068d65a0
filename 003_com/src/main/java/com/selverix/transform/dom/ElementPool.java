/*
 * Keeps three fixed-size stacks of up to 40 spare PathField, ContextElement and FieldAttribute
 * objects for reuse, each switched on by its own flag and off by default. A create method pops a
 * spare and overwrites its name, namespace and field when the stack is non-empty, else it
 * constructs a new object. A release method pushes an object back unless pooling is off or the
 * stack is full. Stack access is synchronized on the class; the flag setters take no lock.
 */
package com.selverix.transform.dom;

import org.jdom.Namespace;

public class ElementPool {

  private static final int fieldPoolSize = 40;
  private static final int elementPoolSize = 40;
  private static final int attributePoolSize = 40;

  private static PathField[] fieldPool = new PathField[fieldPoolSize];
  private static ContextElement[] elementPool = new ContextElement[elementPoolSize];
  private static FieldAttribute[] attributePool = new FieldAttribute[attributePoolSize];

  /**
   * Each count is also the stack top: the next spare sits at index count - 1 and a released object
   * goes to index count.
   */
  private static int fieldPoolCount = 0;
  private static int elementPoolCount = 0;
  private static int attributePoolCount = 0;

  private static boolean fieldPooling = false;
  private static boolean elementPooling = false;
  private static boolean attributePooling = false;

  /**
   * Turning a flag off makes release drop objects, but spares already pooled stay in the array and
   * are used again if it is turned back on.
   */
  public static void setFieldPooling(boolean poolSupport){
    fieldPooling = poolSupport;
  }

  public static void setElementPooling(boolean poolSupport){
    elementPooling = poolSupport;
  }

  public static void setAttributePooling(boolean poolSupport){
    attributePooling = poolSupport;
  }

  public static PathField createField(String name, Integer context) {
    return createField(name, null, context);
  }

  public static PathField createField(String name, String value) {
    return createField(name, value, PathField.UNSET_ID);
  }

  public static synchronized PathField createField(String name, String value, Integer context) {
    if (fieldPooling) {
      PathField field;
      // Example: with fieldPoolCount at 3, the field at index 2 is returned and the count drops to
      // 2.
      if (fieldPoolCount == 0) {
        field = new PathField(name, value, context);
      } else {
        field = fieldPool[--fieldPoolCount];
        field.name = name;
        field.value = value;
        // Only name, value and id are reset; any other state of the reused field carries over.
        field.id = context;
      }
      return field;
    } else {
      return new PathField(name, value, context);
    }
  }

  public static synchronized void releaseField(PathField field) {
    // When the stack already holds 40 fields, the released one is not kept.
    if (fieldPooling && fieldPoolCount < fieldPoolSize) {
      fieldPool[fieldPoolCount++] = field;
    }
  }

  /**
   * Uses JDOM's NO_NAMESPACE rather than null.
   */
  public static ContextElement createElement(String name, PathField field) {
    return createElement(name, Namespace.NO_NAMESPACE, field);
  }

  public static synchronized ContextElement createElement(String name, Namespace namespace, PathField field) {
    if (elementPooling) {
      ContextElement element;
      if (elementPoolCount == 0) {
        element = new ContextElement(name, namespace, field);
      } else {
        element = elementPool[--elementPoolCount];
        element.setName(name);
        element.setNamespace(namespace);
        // The field and typedField are set afresh. Attributes, children and flags stay as they
        // were from earlier use.
        element.field = field;
        element.typedField = field;
        // Removes the reused element from any parent it still had, so it can be attached again.
        element.detach();
      }
      return element;
    } else {
      return new ContextElement(name, namespace, field);
    }
  }

  public static synchronized void releaseElement(ContextElement element) {
    if (elementPooling && elementPoolCount < elementPoolSize) {
      elementPool[elementPoolCount++] = element;
    }
  }

  public static FieldAttribute createAttribute(String name, PathField field) {
    return createAttribute(name, Namespace.NO_NAMESPACE, field);
  }

  public static synchronized FieldAttribute createAttribute(String name, Namespace namespace, PathField field) {
    if (attributePooling) {
      FieldAttribute attribute;
      if (attributePoolCount == 0) {
        attribute = new FieldAttribute(name, namespace, field);
      } else {
        attribute = attributePool[--attributePoolCount];
        attribute.setName(name);
        attribute.setNamespace(namespace);
        attribute.field = field;
        attribute.pathField = field;
        attribute.detach();
      }
      return attribute;
    } else {
      return new FieldAttribute(name, namespace, field);
    }
  }

  public static synchronized void releaseAttribute(FieldAttribute attribute) {
    if (attributePooling && attributePoolCount < attributePoolSize) {
      attributePool[attributePoolCount++] = attribute;
    }
  }

}
