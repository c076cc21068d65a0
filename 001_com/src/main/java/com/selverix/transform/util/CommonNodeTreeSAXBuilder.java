/*
 * SAX handler that builds a CommonNode tree, leaving node creation to the subclass through
 * createElement. addChildToParentNode links a new node under the current one, or records it as
 * root when there is none, and makes it current. endElement moves back to the parent. Text is
 * accumulated per open node and written to its value.
 */
package com.selverix.transform.util;

import com.selverix.transform.CascadeException;

import java.util.IdentityHashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class CommonNodeTreeSAXBuilder extends DefaultHandler {
    private CommonNode m_currentNode;
    private CommonNode m_rootNode;
    private final Map<CommonNode, StringBuilder> m_textByNode = new IdentityHashMap<CommonNode, StringBuilder>();

    public abstract CommonNode createElement(String namespaceURI,
            String localName, String qName, Attributes atts)
            throws CascadeException;

    public CommonNodeTreeSAXBuilder() {
    }

    public void startElement(String namespaceURI, String localName,
            String qName, Attributes atts) throws SAXException {
        CommonNode newNode = null;

        try {
            newNode = createElement(namespaceURI, localName, qName, atts);
        } catch (CascadeException exc) {
        	exc.printStackTrace();
            throw new SAXException(exc.getMessage());
        }

        // Whatever createElement returned becomes the current node, even if it changed the current
        // node itself.
        m_currentNode = newNode;
    }

    public void addChildToParentNode(CommonNode childNode) {
        if (m_currentNode != null) {
            m_currentNode.addChild(childNode);
            childNode.setParent(m_currentNode);
        } else {
            m_rootNode = childNode;
        }
        m_currentNode = childNode;
    }

    public CommonNode getParentNode() {
        return m_currentNode;
    }

    public void characters(char[] ch, int start, int length)
            throws SAXException {
        // Each call appends to the text collected so far for the current node.
        StringBuilder text = m_textByNode.get(m_currentNode);
        // Buffers are keyed by identity. Because SAX may split text across several calls, each
        // chunk is appended and the node value is set to all the text so far.
        if (text == null) {
            text = new StringBuilder();
            m_textByNode.put(m_currentNode, text);
        }
        text.append(ch, start, length);
        m_currentNode.setNodeValue(text.toString());
    }

    public void endElement(String namespaceURI, String localName, String qName)
            throws SAXException {
        // Example: for <a>x<b/>y</a> the buffer for a survives while b is open, so a ends with the
        // value "xy".
        m_textByNode.remove(m_currentNode);
        m_currentNode = (CommonNode) m_currentNode.getParent();
    }

    public CommonNode getRootNode() {
        return m_rootNode;
    }
}
