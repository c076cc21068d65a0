/*
 * Adds an integer ID and a sort position to a namespace-aware Xerces element. The ID is carried
 * over to clones, and elements sort by position through Comparable.
 */
package com.selverix.transform.dom;

import org.apache.xerces.dom.CoreDocumentImpl;
import org.apache.xerces.dom.ElementNSImpl;
import org.w3c.dom.DOMException;
import org.w3c.dom.Node;

/**
 * A DOM element that carries an ID and a sort order.
 */

public class OrderedElement extends ElementNSImpl implements Comparable {

  private Integer id;
  private int order;

  protected OrderedElement(CoreDocumentImpl ownerDoc, String name, Integer id){
    super(ownerDoc, name);
    this.id = id;
  }
  protected OrderedElement(CoreDocumentImpl ownerDoc, String namespaceURI, String qualifiedName, Integer id)
    throws DOMException
  {
    super(ownerDoc, namespaceURI, qualifiedName);
    this.id = id;
  }

  public void setID(Integer id){
    this.id = id;
  }

  public Integer getID(){
    return id;
  }

  /**
   * Sets the ID again on the copy so a clone keeps this element's ID.
   */
  public Node cloneNode(boolean deep) {
    Node retNode = super.cloneNode(deep);
    if (retNode instanceof OrderedElement) {
      ( (OrderedElement) retNode).setID(id);
    }
    return retNode;
  }

  public void setOrder(int order){
    this.order = order;
  }

  public int getOrder(){
    return order;
  }

  /**
   * Example: orders 3 and 5 give -2, so the first sorts earlier; anything that is not an
   * OrderedElement compares as equal.
   */
  public int compareTo(Object other) {
    if (other instanceof OrderedElement){
      return order - ((OrderedElement)other).getOrder();
    }
    return 0;
  }

}
