/*
 * Copies xsi:type attributes from one XML source onto a W3C DOM tree. The constructor parses the
 * source named by uri with xsi:type values kept and walks it once, storing each element's xsi:type
 * attribute under that element's qualified name. applyXsiTypes later walks a DOM element and its
 * descendants and sets the stored attribute on each element whose tag name matches. Matching is by
 * name only, not by position in the tree.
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

public class XsiTypeRestorer implements Modifiable {
  Map xsiTypeAttributes = new HashMap();
  Namespace xsiNamespace = Namespace.getNamespace("xsi","http://www.w3.org/2001/XMLSchema-instance");

  public XsiTypeRestorer(String uri)  throws Exception{

    XMLStructureViewer viewer = new XMLStructureViewer(true);
    viewer.setKeepXsiTypeValue(true);
    Element root = viewer.getXMLStructure(uri);
    collectXsiTypes(root);
  }


  private void collectXsiTypes(Element element) {
    Attribute attr = element.getAttribute("type", xsiNamespace);
    if (attr != null) {
      // Only an attribute written with the xsi prefix is kept; elements sharing a qualified name
      // keep the last one met in this depth-first order.
      if (attr.getQualifiedName().equals("xsi:type")) {
        xsiTypeAttributes.put(element.getQualifiedName(), attr);
      }
    }

    for (Iterator it = element.getChildren().iterator(); it.hasNext(); ) {
      Element child = (Element) it.next();
      collectXsiTypes(child);
    }
  }

  private Attribute getXsiType(String qname) {
    Attribute attr = null;
    attr = (Attribute) xsiTypeAttributes.get(qname);
    return attr;

  }

  public void applyXsiTypes(org.w3c.dom.Element w3cElement) {
    Attribute xsiTypeAttr = getXsiType(w3cElement.getTagName());
    if (xsiTypeAttr != null) {
      w3cElement.setAttributeNS(xsiTypeAttr.getNamespaceURI(), xsiTypeAttr.getQualifiedName(), xsiTypeAttr.getValue());
    }

    NodeList nodeList = w3cElement.getChildNodes();
    for (int i = 0; i < nodeList.getLength(); i++) {
      Node child = nodeList.item(i);
      if (child.getNodeType() == Node.ELEMENT_NODE) {
        applyXsiTypes((org.w3c.dom.Element) child);
      }
    }


  }

  @Override
  public boolean isModified() {
    return false;
  }
}
