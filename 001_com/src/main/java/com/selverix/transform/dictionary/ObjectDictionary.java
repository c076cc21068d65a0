/*
 * Collects xsi:type attributes from an XML structure, keyed by element qualified name, and later
 * copies them onto a W3C DOM tree. The constructor loads the structure with xsi:type values kept
 * and walks every element; mergeXsiTypeAttributes then sets the stored attribute on each DOM
 * element whose tag name matches, recursing through element children only.
 */
package com.selverix.transform.dictionary;

import com.selverix.transform.util.xml.XMLStructureViewer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.Namespace;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ObjectDictionary implements Modifiable {

	Map m_xsiTypeMap = new HashMap();

	Namespace m_xsiNamespace = Namespace.getNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");

	public ObjectDictionary(String uri) throws Exception {
		XMLStructureViewer viewer = new XMLStructureViewer(true);
		viewer.setKeepXsiTypeValue(true);
		Element root = viewer.getXMLStructure(uri);
		readXsiTypeAttributes(root);
	}

	private void readXsiTypeAttributes(Element element) {

		// Matched by local name "type" in the XSI namespace, then kept only with the "xsi" prefix;
		// a later element with the same name overwrites an earlier entry.
		Attribute attr = element.getAttribute("type", m_xsiNamespace);
		if(attr != null && attr.getQualifiedName().equals("xsi:type"))
			m_xsiTypeMap.put(element.getQualifiedName(), attr);
		Iterator it = element.getChildren().iterator();
		while(it.hasNext())
			readXsiTypeAttributes((Element)it.next());
	}

	private Attribute getAttribute(String qname) {

		Attribute attr = null;
		attr = (Attribute)m_xsiTypeMap.get(qname);
		return attr;
	}

	public void mergeXsiTypeAttributes(org.w3c.dom.Element w3cElement) {
		// getTagName includes any prefix, matching keys built from jdom qualified names.
		Attribute xsiTypeAttr = getAttribute(w3cElement.getTagName());
		if(xsiTypeAttr != null)
			w3cElement.setAttributeNS(xsiTypeAttr.getNamespaceURI(), xsiTypeAttr.getQualifiedName(), xsiTypeAttr.getValue());
		NodeList nodeList = w3cElement.getChildNodes();
		for(int i = 0; i < nodeList.getLength(); i++)
		{
			Node child = nodeList.item(i);
			// Text and other nodes are not visited.
			if(child.getNodeType() == Node.ELEMENT_NODE)
			{
				mergeXsiTypeAttributes((org.w3c.dom.Element)child);
				continue;
			}
		}

	}

	public boolean isModified() {
		return false;
	}
}
