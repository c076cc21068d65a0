package com.selverix.transform.dictionary;

import com.selverix.transform.util.TreeNode;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.Verifier;

public class XmlUtil {
	public final static char UPPERCASE_A = 'A';

	public static List shareList;

	/**
	 * Replace the illegal characters in the name with underscore. Return the name with all the
	 * illegal characters replaced.
	 */
	public static String toXmlName(String name) {
		// The name must not be empty, since charAt(0) throws otherwise. A bad first character is
		// kept and prefixed, so "1AB" becomes "_1AB" rather than "_AB".
		if (!Verifier.isXMLNameStartCharacter(name.charAt(0)))
			name = "_" + name;
		StringBuffer ret = new StringBuffer();
		int max = name.length();
		// Characters not allowed in a name become underscores one for one, so "A B" becomes "A_B"
		// and the length never shrinks.
		for (int n = 0; n < max; n++) {
			char c = name.charAt(n);
			if (Verifier.isXMLNameCharacter(c))
				ret.append(c);
			else
				ret.append("_");
		}
		return ret.toString();
	}

	/**
	 * Add an underscore before the name and return the new name.
	 */
	public static String withUnderscore(String name) {
		return "_" + name;
	}

	/**
	 * Remove everything up to and including the first underscore from the name and return the new
	 * name.
	 */
	private static String stripPrefix(String name) {
		int n = name.indexOf("_");
		if (n != -1)
			return name.substring(n + 1);
		else
			return name;
	}

	/**
	 * Collect the names of the given Element and all its parents up to the root Element and return
	 * them concatenated from the root down.
	 * 
	 * @param child
	 *            the child Element whose parents names are collected.
	 * @param namePath
	 *            the list the names are collected into, from the child up to the root.
	 */
	private static String collectNamePath(Element child, List namePath) {
		namePath.add(child.getName());
		Element parent = child.getParent();
		if (parent != null)
			return collectNamePath(parent, namePath);
		// reach the root elemet, return the name path
		StringBuffer ret = new StringBuffer();
		// Names were added child first, so reading the list backwards puts the root first. Root
		// "A" with child "B" gives "AB", with no separator.
		for (int n = namePath.size() - 1; n > -1; n--)
			ret.append((String) namePath.get(n));
		return ret.toString();
	}

	/**
	 * Collect the names of attributes of each Element an its decsendants into a Map.
	 * 
	 * @param root
	 *            the root Element to parse.
	 * @param compositeMap
	 *            the Map to store, for each Element path, the names of the Element's attributes.
	 * @param elementPath
	 *            the full Path of the Element
	 */
	private static void collectAttributeNames(Element root, Map compositeMap,
			StringBuffer elementPath) {
		// get current Element name
		elementPath.append(root.getName());
		List attributes = root.getAttributes();
		// Elements without attributes get no entry in the map.
		if (attributes.size() > 0) {
			Map attrNameMap = new HashMap();
			for (Iterator iter = attributes.iterator(); iter.hasNext();) {
				Attribute attr = (Attribute) iter.next();
				// the name without its prefix is the key, the full name the value
				String attrName = attr.getName();
				// Keys drop everything up to the first underscore, so "x_ID" and "ID" share the
				// key "ID" and the later attribute replaces the earlier.
				attrNameMap.put(stripPrefix(attrName), attrName);
			}
			// for each Element path store the map of its attribute names
			compositeMap.put(elementPath.toString(), attrNameMap);
		}
		elementPath.append("/");
		// get all the children Elements
		List children = root.getChildren();
		// process all the children Elements one by one
		for (Iterator iter = children.iterator(); iter.hasNext();) {
			// Trimming back to this length after each child stops sibling paths from piling up.
			// For example, "/Root/A" is cut back to "/Root/" before "B" is appended.
			int prevLength = elementPath.length();
			collectAttributeNames((Element) iter.next(), compositeMap, elementPath);
			if (prevLength < elementPath.length())
				elementPath.delete(prevLength, elementPath.length());
		}
	}

	/**
	 * Build the Map of each Element path, i.e. the slash separated names from the root down to
	 * the Element, mapping to the names of all the attributes for the Element and return it.
	 */
	public static Map attributeNameMap(Element root) {
		Map compositeMap = new HashMap();
		StringBuffer elementPath = new StringBuffer();
		// Paths start with a slash, so root "Root" with child "Seg" is keyed "/Root/Seg".
		elementPath.append("/");
		collectAttributeNames(root, compositeMap, elementPath);
		return compositeMap;
	}

	/**
	 * Build a Element including all the Element's descendents from a TreeNode.
	 */
	public static Element buildElement(TreeNode root) {
		Element ele = new Element(toXmlName(root.getValue()));
		// The node's namespace becomes the Element text.
		ele.setText(root.getNamespace());
		List kids = root.getChildren();
		TreeNode kid;
		for (Iterator iter = kids.iterator(); iter.hasNext();) {
			kid = (TreeNode) iter.next();
			ele.addContent(buildElement(kid));
		}
		return ele;
	}

	/**
	 * Append the path of the given Element, from the root down, to the buffer. Each part is the
	 * Element name, followed by its ID attribute in brackets if it has one, and a slash.
	 * <P>
	 * For example,
	 * <P>
	 * <font color="blue"><u> Dictionary/BATCH/MSG/CUST/CUST_ID/ </u></font>
	 */
	private static void appendPath(Element element, StringBuffer buffer) {
		Element parent = element;
		// Append the parents first
		if ((parent = element.getParent()) != null)
			appendPath(parent, buffer);
		// Append the XML tag then plus splash mark(/)
		buffer.append(element.getName());
		if (element.getAttributeValue("ID") != null) {
			buffer.append("[").append(element.getAttributeValue("ID")).append("]");
		}
		buffer.append("/");
	}
}
