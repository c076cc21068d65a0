/*
 * Builds a DOM element tree inside a given Xerces document from SAX events. startElement appends
 * each new element to the element on top of a stack of open elements and pushes it; endElement
 * pops it and attaches the collected text. The character buffer is cleared at every start and end
 * tag, so an element receives only the text since the most recent tag, and whitespace-only runs
 * are dropped. After the outermost end tag the stack is empty, isDone reports true and
 * getBuildedNode returns the root.
 */
package com.selverix.transform.util.xml;

import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

import org.apache.xerces.dom.CoreDocumentImpl;
import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Text;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class W3CNodeBuilder extends DefaultHandler{
    private CoreDocumentImpl doc;
    /**
     * Holds the last element popped, which is the root once it closes; startElement briefly sets
     * it to the parent.
     */
    private Element node = null;
    /**
     * Open elements with the innermost on top; only the first element pushed gets no parent.
     */
    private Stack elemPool = new  Stack();
    /**
     * When false, elements and attributes are named by their SAX local names and no
     * namespace-aware nodes are created.
     */
    private boolean namespaced;
    StringBuffer m_stringBuffer = new StringBuffer();
    
    /**
     * Builds namespace-aware by default.
     */
    public W3CNodeBuilder(CoreDocumentImpl doc){
        this.doc = doc;
        namespaced = true;
    }
    
    public W3CNodeBuilder(CoreDocumentImpl doc,boolean namespaced){
        this.doc = doc;
        this.namespaced = namespaced;
    }
    
    
    public void startElement(String namespaceURI, String localName,
                             String qName, Attributes atts) throws DOMException{
        Element newElement;
        newElement = createElement(namespaceURI,localName,qName,atts);
        if(!elemPool.empty()){
            node = (Element)elemPool.peek();
            node.appendChild(newElement);
        }
        elemPool.push(newElement);        
        stringBufferClear(m_stringBuffer);
    }
    
    public void characters(char[] ch, int start, int length){
        m_stringBuffer.append(ch,start,length);
    }
    
    public void endElement(String namespaceURI, String localName, String qName){
        if(!elemPool.empty()){
            node = (Element)elemPool.pop();
            // Whitespace-only text between tags, such as indentation, is dropped; any other run is
            // kept whole, surrounding spaces included.
            if(m_stringBuffer.length() > 0){
                boolean allWhite = true;
                for(int i=0; i < m_stringBuffer.length(); i++){
                    char ch = m_stringBuffer.charAt(i);
                    if(!Character.isWhitespace(ch)){
                        allWhite = false;
                        break;
                    }
                }
                if(!allWhite){
                    String str = m_stringBuffer.toString();
                    Text text = doc.createTextNode(str);
                    node.appendChild(text);
                }
            }
        }
        stringBufferClear(m_stringBuffer);
    }
    
    public Element getBuildedNode(){
        return node;
    }

    private Element createElement(String namespaceURI, String localName,
                                  String qName, Attributes atts) throws DOMException {
        Element retElement;
        Set uriSet = new HashSet();
        
        // With namespaces on, an element with a non-empty URI is made with createElementNS under
        // its qualified name and its URI is recorded, so attributes in that URI become plain
        // attributes.
        if(!namespaced){
            retElement = doc.createElement(localName);
        }else{
            if(!"".equals(namespaceURI)){
                retElement = doc.createElementNS(namespaceURI,qName);
                uriSet.add(namespaceURI);
            }else{
                retElement = doc.createElement(qName);
            }
        }
        
        for(int i=0;atts!=null && i<atts.getLength();i++){
            String attrQName = atts.getQName(i);
            String attrLocalName = atts.getLocalName(i);
            String attrURI = atts.getURI(i);
            String attrValue = atts.getValue(i);
            Attr attribute = null;
            if(!namespaced){
                // Prefixed xmlns: declarations are skipped; other attributes take their SAX local
                // name.
                if(!attrQName.startsWith("xmlns:"))
                    attribute = doc.createAttribute(attrLocalName);
                else
                    continue;
            }else{
                // An attribute gets a namespace-aware node only if its URI is new for this
                // element; p:a on a p:e element in the same namespace becomes a plain attribute
                // named "p:a".
                if(attrURI.length()>0){
                    //a attribute with namespace
                    if(uriSet.add(attrURI))
                        //the namespace wasn't declared before
                        attribute = doc.createAttributeNS(attrURI,attrQName);
                    else
                        //the namespace was declared before
                        attribute = doc.createAttribute(attrQName);
                        
                    
                }else if("xmlns".equals(attrQName)){
                    //default namespace declaration
                    //そのまま捨てる
                }else if(attrQName.startsWith("xmlns:")){
                    //attrValue means a namespaceURI 
                    //nonamespace declaration should be created
                    //unless the namespace was declared before and the prefix is the current tag's
                    if(uriSet.add(attrValue) || !getLocalName(attrQName).equals(getPrefix(qName))){
                        // For <a:x xmlns:a="u"> in namespace u, u is already recorded and the
                        // prefix a matches, so the declaration is dropped; xmlns:b="u" on the same
                        // element is kept because b differs from a.
                        attribute = doc.createAttribute(attrQName);
                    }
                }else{
                    //normal (not a namespace declaration)
                    attribute = doc.createAttribute(attrQName);
                }
            }
            // The value becomes a text child of the attribute node; setAttributeNode replaces any
            // attribute already set under the same name.
            if(attribute!=null){
                Text text = doc.createTextNode(attrValue);
                attribute.appendChild(text);
                retElement.setAttributeNode(attribute);
            }
        }
        return retElement;
    }
    
    /**
     * Empties the buffer in place so the same instance keeps collecting text.
     */
    public void stringBufferClear(StringBuffer sb){
        if(sb.length() > 0){
            sb.delete(0, sb.length());
        }
    }
    
    public boolean isDone(){
        return elemPool.empty();
    }
    
    /**
     * Without a colon the whole name comes back, so an unprefixed tag "x" compares as prefix "x".
     */
    private String getPrefix(String qName){
        int index = qName.indexOf(":");
        return (index != -1) ? qName.substring(0, index) : qName;
    }        
    
    /**
     * Without a colon the whole name is returned as the local name.
     */
    private String getLocalName(String qName){
        int index = qName.indexOf(":");
        return (index != -1) ? qName.substring(index+1) : qName;
    }  
}
