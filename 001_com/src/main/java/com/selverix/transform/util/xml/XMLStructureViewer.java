/*
 * Builds a JDOM element tree that records only the shape of an XML document: element names,
 * namespaces and attribute names, with attribute values left empty. Same-named siblings are merged
 * into one node, and a merged node collects every attribute name seen on any of them, so the tree
 * holds each distinct path once. The field parent is the single cursor: startElement moves it down
 * into an existing or new child, and endElement moves it back up. Because the root has no parent,
 * the cursor ends on the root, which getXMLStructure returns. Set namespace support and the
 * xsi:type options before calling getXMLStructure.
 */
package com.selverix.transform.util.xml;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.Namespace;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * xml 结构查看器
 * dom tree 和 xml document 的区别
 * 多个同名的节点被作为 dom tree 的一个节点处理，成为 xml document 的深度
 *
 */
public class XMLStructureViewer extends DefaultHandler {
    /**
     * Cursor into the tree being built; null before parsing starts, and the root element once
     * parsing has finished.
     */
    Element parent = null;
    /**
     * When false, every element and attribute is built in NO_NAMESPACE, and xmlns declarations are
     * not copied.
     */
    boolean ns_support = false;

    /**
     * When true, xsi:type attributes are left out of the structure.
     */
    boolean m_castorGenerated = false;
    /**
     * When true, xsi:type keeps its real value instead of an empty string, so the type name
     * survives in the structure.
     */
    boolean m_keepXsiTypeValue = false;

    Namespace m_xsiNamespace = Namespace.getNamespace(
            "xsi", "http://www.w3.org/2001/XMLSchema-instance");


    public XMLStructureViewer(boolean namespace_support) {
        ns_support = namespace_support;
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        Namespace eleNS = getNamespace(qName, uri);

        if (parent == null) {
            Element element = makeElement(localName, attributes, eleNS);
            parent = element;
        } else {
            // getChild matches on local name plus namespace, so a repeated sibling reuses the node
            // created for the first one. For example, <a><b x="1"/><b y="2"/></a> yields one b
            // carrying x="" and y="".
            Element brother = parent.getChild(localName, eleNS);
            if (brother != null) {
                checkAndInsertAttributes(brother, attributes); //多个相同节点有不同属性时，自动补上
                parent = brother;
            } else {
                Element element = makeElement(localName, attributes, eleNS);
                parent.addContent(element);
                parent = element;
            }
        }
    }

    /**
     * The root is never attached to a parent, so the cursor stops on it and stays there after the
     * last end tag.
     */
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        if (parent.getParent() != null) {
            //end one depth
            parent = parent.getParentElement();
        }
    }

    /**
     * 返回Element,转化的XML结构（含相同节点，只含标签名和属性名）
     *
     * @param xmlFile xml文件对象
     * @return Element
     * @throws Exception
     */
    public Element getXMLStructure(File xmlFile) throws Exception {
        // The file is turned into a URL string and parsed by the String overload, which leaves the
        // root in parent.
        getXMLStructure(xmlFile.toURL().toString());
        return parent;
    }

    /**
     * 返回Element,转化的XML结构（含相同节点，只含标签名和属性名）
     *
     * @param xmlURI xml文件URI
     * @return Element
     * @throws Exception
     */
    public Element getXMLStructure(String xmlURI) throws Exception {
        XMLReader xmlReader = ParserHelper.getXMLReader();
        // These two features make the parser supply namespace URIs and local names and also report
        // xmlns declarations as attributes, which makeElement and checkAndInsertAttributes copy
        // onto elements.
        xmlReader.setFeature("http://xml.org/sax/features/namespaces", true);
        xmlReader.setFeature("http://xml.org/sax/features/namespace-prefixes", true);
        // An Apache parser feature that stops the external DTD from being loaded, so a missing DTD
        // does not stop the scan.
        xmlReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        //不解析外部实体
        xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

        xmlReader.setContentHandler(this);
        // Clearing the cursor makes the first startElement create a new root; otherwise a second
        // parse would hang its tree under the old one.
        parent = null;
        xmlReader.parse(new InputSource(xmlURI));
        return parent;
    }

    private Element findDuplicate(List children, String eleName) {
        for (Iterator it = children.iterator(); it.hasNext(); ) {
            Element child = (Element) it.next();
            if (ns_support && child.getQualifiedName().equals(eleName)
                    || (!ns_support && child.getName().equals(eleName)))
                return child;
        }
        return null;
    }

    /**
     * Merges a repeated element's attributes into its existing node: only names not yet present
     * are added, with empty values, and existing attributes are left unchanged.
     */
    private void checkAndInsertAttributes(Element element, Attributes attributes) {
        for (int i = 0; i < attributes.getLength(); i++) {
            String attrName = attributes.getLocalName(i);
            String attrQName = attributes.getQName(i);
            String attrURI = attributes.getURI(i);
            Namespace attrNS = getNamespace(attrQName, attrURI);

            if (attrName.length() > 0) {
                if (m_castorGenerated && "xsi:type".equals(attrQName)) {
                } else {
                    //空属性
                    Attribute attr = element.getAttribute(attrName, attrNS);
                    if (attr == null) {
                        attr = new Attribute(attrName, "", attrNS);
                        if (m_keepXsiTypeValue && "xsi:type".equals(attrQName)) {
                            attr.setValue(attributes.getValue(i));
                        }

                        element.setAttribute(attr);
                    }
                }
            } else if (ns_support && attrQName.startsWith("xmlns:")) {
                // An entry with an empty local name is treated as an xmlns declaration. The prefix
                // is the text after "xmlns:", so "xmlns:soap" declares prefix soap, and a plain
                // "xmlns" is ignored.
                String value = attributes.getValue(i);
                String prefix = attrQName.substring(6, attrQName.length());
                Namespace ns = Namespace.getNamespace(prefix, value);
                element.addNamespaceDeclaration(ns);
            }
        }
    }

    /**
     * Builds the namespace from the prefix in the qualified name. For example, "soap:Body" with a
     * non-empty URI gives prefix soap, an unprefixed name gives a default namespace, and an empty
     * URI or disabled support gives NO_NAMESPACE.
     */
    private Namespace getNamespace(String qName, String uri) {
        Namespace ns = Namespace.NO_NAMESPACE;

        if (ns_support && uri != null && uri.length() > 0) {
            int loc = qName.indexOf(":");
            if (loc != -1) {
                String prefix = qName.substring(0, loc);
                ns = Namespace.getNamespace(prefix, uri);
            } else {
                ns = Namespace.getNamespace(uri);
            }
        }
        return ns;
    }

    /**
     * Creates a new node with all of its attributes set to empty values, applying the same
     * xsi:type and xmlns rules as checkAndInsertAttributes.
     */
    private Element makeElement(String localName, Attributes attributes, Namespace eleNS) {
        Element element = new org.jdom.Element(localName, eleNS);
        for (int i = 0; i < attributes.getLength(); i++) {
            String attrName = attributes.getLocalName(i);
            String attrQName = attributes.getQName(i);
            String attrURI = attributes.getURI(i);
            Namespace attrNS = getNamespace(attrQName, attrURI);

            if (attrName.length() > 0) {
                if (m_castorGenerated && "xsi:type".equals(attrQName)) {
                    continue;
                }

                //空属性
                Attribute attr = new Attribute(attrName, "", attrNS);
                if (m_keepXsiTypeValue && "xsi:type".equals(attrQName)) {
                    attr.setValue(attributes.getValue(i));
                }
                element.setAttribute(attr);
            } else if (ns_support && attrQName.startsWith("xmlns:")) {
                String value = attributes.getValue(i);
                String prefix = attrQName.substring(6, attrQName.length());
                Namespace ns = Namespace.getNamespace(prefix, value);
                element.addNamespaceDeclaration(ns);
            }
        }
        return element;
    }

    /**
     * Affects only elements and attributes built after the call, so it must be called before
     * parsing.
     */
    public void setCastorGenerated(boolean castorGenerated) {
        m_castorGenerated = castorGenerated;
    }

    public void setKeepXsiTypeValue(boolean xsiTypeValue) {
        m_keepXsiTypeValue = xsiTypeValue;
    }
}
