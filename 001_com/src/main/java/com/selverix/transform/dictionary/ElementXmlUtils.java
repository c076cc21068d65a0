/*
 * Static helpers that turn names and trees into JDOM XML. They make node names into valid XML
 * names and build elements from util Node trees. They also map each element path to its attribute
 * names, stripping one prefix, and form slash-joined element paths from the root down.
 */
package com.selverix.transform.dictionary;

import com.selverix.transform.util.Node;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.Verifier;

public class ElementXmlUtils
{
    public static final char DEFAULT_CHAR = 'A';

    public static List elementList;

    /**
     * Turns a node name into a valid XML name, replacing invalid characters with "_".
     */
    public static String toXmlName(String nodeName)
    {
        // An empty name throws at charAt(0). A name whose first character cannot start an XML name
        // gets "_" in front: "1A B" becomes "_1A B", and then "_1A_B" once the space is replaced.
        if (!Verifier.isXMLNameStartCharacter(nodeName.charAt(0)))
            nodeName = "_" + nodeName;
        
        StringBuffer buffer = new StringBuffer();
        
        int length = nodeName.length();
        
        for (int i = 0; i < length; i++)
        {
            char temp = nodeName.charAt(i);
            
            if (Verifier.isXMLNameCharacter(temp))
                buffer.append(temp);
            else
                buffer.append("_");
        }
        
        return buffer.toString();
    }

    public static String prefixName(String toElementName)
    {
        return "_" + toElementName;
    }

    private static String stripPrefix(String name)
    {
        // Drops everything up to and including the first underscore: "_E01" gives "E01", and
        // "ab_cd" gives "cd".
        int i = name.indexOf("_");
        
        if (i != -1)
            return name.substring(i + 1);
        else
            return name;
    }

    /**
     * Collects the names from the element up to the root; only the call on the root returns the joined path.
     */
    private static String buildElementPath(Element ele, List elementNames)
    {
        elementNames.add(ele.getName());
        ele = ele.getParentElement();
        
        if (ele != null)
            buildElementPath(ele, elementNames);
        else
        {
            StringBuffer buffer = new StringBuffer();
            
            for (int i = elementNames.size() - 1; i > -1; i--)
                buffer.append((String) elementNames.get(i));

            return buffer.toString();
        }

        return null;
    }

    private static void collectAttributeNames(Element ele, Map map, StringBuffer context)
    {
        // context holds the path so far, for example "/ROOT/SEG" when SEG is reached.
        context.append(ele.getName());
        
        List atts = ele.getAttributes();
        
        if (atts.size() > 0)
        {
            Map attrMap = new HashMap();
            
            for (Iterator i = atts.iterator(); i.hasNext();)
            {
                Attribute att = (Attribute) i.next();
                String name = att.getName();
                // The inner map goes from stripped name to full name; if two names strip to the
                // same key, the last one wins.
                attrMap.put(stripPrefix(name), name);
            }
            
            map.put(context.toString(), attrMap);
        }
        
        context.append("/");
        
        for (Iterator i = ele.getChildren().iterator(); i.hasNext();)
        {
            int position = context.length();
            Element temp = (Element) i.next();
            collectAttributeNames(temp, map, context);
            
            // Cutting context back to its length before the child keeps sibling paths from piling
            // up.
            if (position < context.length())
            {
                context.delete(position, context.length());
            }
        }
    }

    /**
     * Maps each element path to its attribute names, keyed by the name without prefix.
     */
    public static Map getAttributeNameMap(Element root)
    {
        // Elements without attributes get no entry, and every key begins with "/".
        Map map = new HashMap();
        StringBuffer context = new StringBuffer();
        context.append("/");
        collectAttributeNames(root, map, context);
        return map;
    }

    public static Element toElement(Node node)
    {
        // Builds the JDOM tree recursively, giving each element a sanitized name, the node's
        // description as text, and its converted children in order.
        Element element = new Element(toXmlName(node.getNodeName()));
        element.setText(node.getDesc());
        
        for (Iterator i = node.getChildren().iterator(); i.hasNext();)
        {
            Node temp = (Node) i.next();
            element.addContent(toElement(temp));
        }
        
        return element;
    }

    private static void appendElementPath(Element ele, StringBuffer buffer)
    {
        Element parent = ele;
        parent = ele.getParentElement();

        if (parent != null)
            appendElementPath(parent, buffer);

        // Ancestors are written first, so a root ROOT with a child SEG whose ID is E1 gives
        // "ROOT/SEG[E1]/", ending in a slash.
        buffer.append(ele.getName());

        if (ele.getAttributeValue("ID") != null)
            buffer.append("[").append(ele.getAttributeValue("ID")).append("]");

        buffer.append("/");
    }
}
