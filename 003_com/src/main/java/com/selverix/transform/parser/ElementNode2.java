package com.selverix.transform.parser;

import com.selverix.transform.util.IntParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * Implements a tree node that either holds child nodes
 * or a text value, and converts to a JDOM element.
 */

public class ElementNode2 {

   private String name; // element type or root name
   private List children;
   private String text;
   private boolean loaded = false;
   private boolean forced = false;

   /**********************************************
    * Create an element with a name and no content.
    *
    * @param  source element type name
    */
   public ElementNode2(String source) {
      // text stays null, so this is an element node with an empty child list.
      this.name = source;
      children = new ArrayList();
   }

   /**********************************************
    * Create an element with a name and load it
    * through the parser.
    *
    * @param  source element type name
    * @param  parser the parser
    */
   public ElementNode2(String source, Hl7Parser parser) {
      // The name must be set before load, since it is passed to startElement.
      this(source);
      load(parser);
   }

   /**********************************************
    * Create a text node. The root name must be supplied,
    * but the content is simply text.
    *
    * @param  name element type name
    * @param  text text content
    */
   public ElementNode2(String name, String text) {
      // children stays null, so addChild must not be called on a text node. getChildren returns
      // null for it.
      this.name = name;
      this.text = text;
   }

   /*****************************************
    * Load the element through the parser.
    *
    * @param  parser the parser
    */
   public void load(Hl7Parser parser) {
      // Any exception from startElement is swallowed, leaving loaded false. Callers must check
      // isLoaded.
      try {
         parser.startElement(name);
         loaded = true; // conditionally set true
      } catch (Exception what) {
      }
   }

   /*****************************************
    * Indicate whether load was a success.
    *
    * @return whether the load was a success
    *    or failure
    */
   public boolean isLoaded() {
      return loaded;
   }

   /*****************************************
    * Add a child.
    *
    * @param  node child to add
    */
   public void addChild(ElementNode2 node) {
      children.add(node);
   }

   /*****************************************
    * Remove a child that is no longer needed.
    *
    * @param  node child to drop
    */
   public void removeChild(ElementNode2 node) {
      children.remove(node);
   }

   /*****************************************
    * Mark this optional join as needed.
    */
   public void markRequired() {
      forced = true;
   }

   /*****************************************
    * Return whether there is content.
    *
    * @return whether the node is marked required
    *    or has children
    */
   public boolean hasContent() {
      // && binds before ||, so a node marked required has content even with no children. A text
      // node has content only if marked.
      return forced || children != null && children.size() > 0;
   }

   /*****************************************
    * Get the local name of an element.
    *
    * @return the name of the element
    */
   public String getName() {
      return name;
   }

   /*****************************************
    * Get text of this node, suitable for output.
    * @return text by itself
    */
   public String getText() {
      return text;
   }

   /*****************************************
    * Get direct children.
    *
    * @return children or null for text nodes
    */
    public List getChildren() {
       return children;
    }

   /*****************************************
    * Self-describe whether this node has content or
    * represents physical text.
    *
    * @return true if a text node
    */
    public boolean isTextNode() {
       return text != null;
    }

    /*****************************************
     * Convert this tree to a JDOM element.
     *
     * @return the tree in JDOM element format
     */
    public Element toElement() {
       // Text nodes become an element holding only their text. Other nodes recurse, adding
       // children in list order.
       Element root = new Element(name);
       if (!isTextNode()) {
          Iterator iter = children.iterator();
          while (iter.hasNext()) {
             ElementNode2 l1 = (ElementNode2) iter.next();
             root.addContent(l1.toElement());
          }
          return root;
       } else {
          root.addContent(text);
          return root;
       }
    }

    public String toString() {
       // Renders the whole subtree, so the cost grows with the tree size.
       return IntParser.getElementText(toElement());
    }

}
