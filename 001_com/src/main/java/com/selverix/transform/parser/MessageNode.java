/*
 * Builds a tree of named nodes for a parsed Swift message, where each node holds either a text
 * value or a list of child nodes. The same depth-first walk renders the tree in two ways.
 * toElement turns it into a JDOM element tree, which toString then prints. writeTo replays it as
 * start, characters and end events through a SwiftParser.
 */
package com.selverix.transform.parser;

import com.selverix.transform.util.SwiftToolkit;

import org.jdom.Element;

/**
 * A message in SwiftParser is stored in a tree structure.  A MessageNode represents one node in the tree.
 */

public class MessageNode
{
   private String name;
   private java.util.List children;
   private String value;

   public MessageNode(String name)
   {
      this.name = name;
      // Only nodes built from a name alone get a children list; nodes built with a value keep it
      // null, so addChild, removeChild and getChildren belong to branch nodes.
      children = new java.util.ArrayList();
   }

   public MessageNode(String name, String value)
   {
      this.name = name;
      this.value = value;
   }

   public void addChild(MessageNode child)
   {
      children.add(child);
   }

   public void removeChild(MessageNode child)
   {
      children.remove(child);
   }

   public String getName()
   {
      return name;
   }

   public String getValue()
   {
      return value;
   }

   public java.util.List getChildren()
   {
      return children;
   }

   public boolean hasValue()
   {
      return value != null;
   }

   public Element toElement()
   {
      Element parent = new Element(SwiftToolkit.toElementName(name));
      // A value takes precedence over children, so a leaf becomes an element with text content
      // only.
      if (hasValue()) {
	 parent.addContent(value);
      }
      else {
	 java.util.Iterator iter = children.iterator();
	 while (iter.hasNext()) {
	    MessageNode subtree = (MessageNode) iter.next();
	    parent.addContent(subtree.toElement());
	 }
      }
      return parent;
   }

   @Override
   public String toString()
   {
      return SwiftToolkit.elementToString(toElement());
   }

   /**
    * Generates SAX events for this node and its children through the given parser.
    */

   public void writeTo(SwiftParser parser) throws org.xml.sax.SAXException
   {
      // Children are written recursively between this node's start and end events, so the event
      // nesting follows the tree.
      parser.startElement(name);
      if (value != null) {
	 parser.characters(value);
      }
      else {
	 java.util.Iterator iter = children.iterator();
	 while (iter.hasNext()) {
	    MessageNode node = (MessageNode) iter.next();
	    node.writeTo(parser);
	 }
      }
      parser.endElement(name);
   }
}
