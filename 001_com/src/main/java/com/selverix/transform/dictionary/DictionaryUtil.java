package com.selverix.transform.dictionary;

import com.selverix.transform.util.Node;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.Verifier;

/**
 * Miscellaneous utility functions used to work with dictionaries components.
 */
public class DictionaryUtil {
    public static List idList;

    /**
     * The character prefixing the component attribute.
     */
    public static final char COMP_ATTR_PREFIX = 'A';

    /**
     * Replaces every character that is not allowed in an XML name with "_",
     * and prefixes the name with "_" when its first character cannot start
     * an XML name.
     * 
     * @param id
     *            The element or attribute name that needs to be decorated (e.g.
     *            F_1234-1, or 1304, or mand, dmf ...)
     * @return The decorated id (e.g. _1304, _mand...)
     */
    public static String decorateName(String id) {
        // id must not be empty, because charAt(0) throws on "". The "_" is added before the loop,
        // so it passes through unchanged. For example, "1304" becomes "_1304" and "a b" becomes
        // "a_b".
        if (!Verifier.isXMLNameStartCharacter(id.charAt(0)))
            id = "_" + id;

        StringBuffer sb = new StringBuffer();
        int len = id.length();
        for ( int i = 0; i < len; i++ ) {
            char ch = id.charAt(i);
            if (Verifier.isXMLNameCharacter(ch))
                sb.append(ch);
            else
                sb.append("_");
        }

        return sb.toString();
    }

    /**
     * Always adds "_", even when id already starts with one.
     */
    public static String decorateComponentName(String id)
    {
        return ("_" + id);
    }

    /**
     * Drops everything up to and including the first "_": "_mand" gives "mand" and "A_x" gives
     * "x". A name without "_" is returned as is.
     */
    private static String revertComponentName(String name)
    {
        int idx = name.indexOf("_");
        if (idx != -1)
            return name.substring(idx+1);
        
        return name;
    }
    
    /**
     * The parameter hides the static idList. It is appended to, never cleared, so pass an empty
     * list. Names are joined root first with no separator: EDI/Seg/El gives "EDISegEl".
     */
    private static String getContext(Element e, List idList) {
        idList.add(e.getName());
        Element ep = e.getParentElement();
        if (ep != null)
            return getContext(ep, idList);
        else {
            StringBuffer sb = new StringBuffer();
            for ( int i = idList.size() - 1; i > -1; i-- )
                sb.append((String) idList.get(i));
            return sb.toString();
        }
    }

    /**
     * Get a map name/require for this composite element taking into account any
     * ID requirement that might be added at a CompositeElement level, rather
     * than a C-Element Level.
     * 
     * 
     * @param root
     *            The root element (i.e. a composite element)
     * @param compMap
     *            The map to store the component context, and the attribute
     *            required names and values.
     */
    private static void fillCompMap(Element root, Map compMap, StringBuffer sb)
    {
        // sb holds the parent's path ending in "/". This element's name is appended to it to form
        // the key.
        sb.append(root.getName());
        
        // now check for component attribute.
        List attributes = root.getAttributes();
        
        // Only elements that have attributes get an entry. The inner map goes from the reverted
        // name to the real attribute name, and a later attribute with the same reverted name
        // overwrites an earlier one.
        if ( attributes.size() > 0 )
        {
            Map attMap = new HashMap();
            Iterator iter = attributes.iterator();
            while ( iter.hasNext() )
            {
                Attribute att = (Attribute) iter.next();
                String name = att.getName();
                attMap.put(DictionaryUtil.revertComponentName(name), name); // keep track of attribute real names
            }
            
            compMap.put(sb.toString(), attMap);
        }
        
        sb.append("/");
        
        Iterator children = root.getChildren().iterator();
        while ( children.hasNext() )
        {
            // Each child appends its own name and "/". Truncating back to spos lets the next
            // sibling start from this element's path.
            int spos = sb.length();
            DictionaryUtil.fillCompMap((Element) children.next(), compMap, sb);
            if ( spos < sb.length() )
                sb.delete(spos, sb.length());
        }            
    }
    
    /**
     * Generate a map of key/value that will be used as a hint while transforming
     * XML into EDI output.
     * 
     * @param root, the dictionary root document
     */    
    public static Map generateCompMap(Element root)
    {
        /*
         * The new map will keep track of the component context, and the list
         * of associated attribute requirement (and subsequent required value)
         */
        Map compMap = new HashMap();
        StringBuffer sb = new StringBuffer(); 
        // The leading "/" makes every key absolute. For example, root EDI with child Seg gives the
        // keys "/EDI" and "/EDI/Seg/".
        sb.append("/");
        DictionaryUtil.fillCompMap(root, compMap, sb);
        return compMap;        
    }

    /**
     * Recursively copies the node's decorated name, its desc text and its children. Recursion
     * depth follows tree depth.
     */
    public static Element convertNode(Node node) {
        Element ele = new Element(DictionaryUtil.decorateName(node
                .getNodeName()));
        ele.setText(node.getDesc());
        Iterator iter = node.getChildren().iterator();
        while (iter.hasNext()) {
            Node child = (Node) iter.next();
            ele.addContent(DictionaryUtil.convertNode(child));
        }
        return ele;
    }

    /**
     * Builds the path root first, adding [ID] where present and "/" after each name. For example,
     * EDI with child Segment ID="ST" gives "EDI/Segment[ST]/".
     */
    private static void getXPath(Element e, StringBuffer sb) {
        Element ep = e;
        if ((ep = e.getParentElement()) != null) {
            DictionaryUtil.getXPath(ep, sb);
        }
        sb.append(e.getName());
        if (e.getAttributeValue(EDIDictionary.XML_ID) != null)
            sb.append("[").append(e.getAttributeValue(EDIDictionary.XML_ID))
                    .append("]");
        sb.append("/");
    }

}
