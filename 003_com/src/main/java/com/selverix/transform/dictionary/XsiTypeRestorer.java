/*
 * Loads an XML document namespace-aware, records each element's xsi:type attribute keyed by the
 * element's qualified name, and later sets those attributes on DOM elements whose tag name equals
 * a recorded key, recursing through the whole subtree.
 */
package com.selverix.transform.dictionary;

import com.selverix.transform.util.xml.XmlViewer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.Namespace;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XsiTypeRestorer implements Dictionary {
	Map typeAttributes;
	Namespace xsiNamespace;
	
	public XsiTypeRestorer(String uri) throws Exception {
		typeAttributes = new HashMap();
		xsiNamespace = Namespace.getNamespace("xsi","http://www.w3.org/2001/XMLSchema-instance");
		XmlViewer viewer = new XmlViewer(true);
		viewer.setNamespaceAware(true);
		Element root = viewer.load(uri); 
		collectTypes(root);	
	}
	
	private void collectTypes(Element element) {
		Attribute attr = element.getAttribute("type",xsiNamespace);
		// The prefix must be exactly "xsi", so a type attribute bound to the same namespace under
		// another prefix is not collected.
		if ((attr!= null) && attr.getQualifiedName().equals("xsi:type")) {
			// Elements sharing a qualified name share one entry; the last one met in this
			// depth-first walk wins.
			typeAttributes.put(element.getQualifiedName(),attr);
		}
		Iterator it = element.getChildren().iterator();
		while (it.hasNext()) {
			collectTypes((Element)it.next());
		}		
	}
	
	private Attribute getTypeAttribute(String qname) {
		Attribute attr = null;
		attr = (Attribute)typeAttributes.get(qname);		
		return attr;
	}	
	
	// copies the collected xsi:type attributes onto the matching DOM elements
	public void restoreTypes(org.w3c.dom.Element w3cElement) {
		Attribute xsiTypeAttr = getTypeAttribute(w3cElement.getTagName());
		if (xsiTypeAttr != null) {
			w3cElement.setAttributeNS(xsiTypeAttr.getNamespaceURI(),
							xsiTypeAttr.getQualifiedName(),
							xsiTypeAttr.getValue());
		}	
			
		NodeList nodeList = w3cElement.getChildNodes();
		// Only element children are visited; text and other node types are skipped.
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node child = nodeList.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				restoreTypes((org.w3c.dom.Element)child);
			}
		}
	}
	
	
	
}
