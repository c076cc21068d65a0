/*
 * Static helpers over W3C DOM nodes for sorting and grouping: they find children by node name or
 * by W3CElement ID, read sort keys from attributes or child text, and map runs of leaf or nested
 * children to the sibling that follows each run. A node counts as a group function only through a
 * MagicTextNode first child, and getAggregateNames leaves such nodes out. Other helpers copy an
 * element tree without namespaces, print DOM or JDOM trees to standard output, and run a stable
 * merge sort over object arrays with a comparator.
 */
package com.selverix.transform.util.xml;

import com.selverix.transform.template.GroupFunction;
import com.selverix.transform.tree.MagicTextNode;
import com.selverix.transform.tree.W3CElement;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SortHelper{
    
    /**
     * A sort name of the form element@attr, such as "row@id", returns the id attribute only when
     * this element's tag is "row" and null for any other tag; an absent attribute yields the empty
     * string that DOM getAttribute gives.
     */
    public static String getElementValue(Element element, String sortName){
        int loc;
        if((loc = sortName.indexOf("@")) != -1){
            String elementName = sortName.substring(0,loc);
            String attrName = sortName.substring(loc+1);
            if(!elementName.equals(element.getTagName()))
                return null;
            return element.getAttribute(attrName);
        }
        
        // Otherwise the value joins every direct child named sortName: text, comment and CDATA
        // children add their own value, and element children add their first child's value, or
        // nothing when they have no child; null means no child matched.
        StringBuffer valueBuffer = new StringBuffer();
        List childrenList = getChildrenElementsByName(element,sortName);
        if(childrenList.size()==0) return null;
        
        for(Iterator it=childrenList.iterator();it.hasNext();){
            Node child = (Node)it.next();
            switch(child.getNodeType()){
                case Node.TEXT_NODE:
                case Node.COMMENT_NODE:
                case Node.CDATA_SECTION_NODE:
                    valueBuffer.append(child.getNodeValue());
                    break;
                case Node.ELEMENT_NODE:
                    Node elementTextNode = child.getFirstChild();
                    String elementValue = elementTextNode == null ? "" : elementTextNode.getNodeValue();
                    valueBuffer.append(elementValue);
                default:
                    continue;
            }
        }
        return valueBuffer.toString();
    }
    
    /**
     * Matches on getNodeName, so a qualified name such as p:x must match exactly and "#text"
     * matches text nodes; the list keeps document order and is empty, never null, when nothing
     * matches.
     */
    public static List getChildrenElementsByName(Node parent, String tagName){
        List childrenList = new ArrayList();
        NodeList allChildren = parent.getChildNodes();
        for(int i=0;i<allChildren.getLength();i++){
            Node child = allChildren.item(i);
            if(child.getNodeName().equals(tagName))
                childrenList.add(child);
        }
        return childrenList;
    }
    
    /**
     * Same as getChildrenElementsByName but the child must also be a W3CElement whose ID equals
     * the given one; children of other classes are skipped even when their name matches.
     */
    public static List getChildrenElementsByNameAndID(Node parent, String tagName, Integer ID){
        List childrenList = new ArrayList();
        NodeList allChildren = parent.getChildNodes();
        for(int i=0;i<allChildren.getLength();i++){
            Node child = allChildren.item(i);
            if(child.getNodeName().equals(tagName) &&
                    child instanceof W3CElement &&
                    ((W3CElement)child).getID().equals(ID))
                childrenList.add(child);
        }
        return childrenList;
    }
    
    /**
     * Returns the first child in document order whose node name equals tagName, or null.
     */
    public static Node getChildByName(Node parent, String tagName){
        NodeList allChildren = parent.getChildNodes();
        for(int i=0;i<allChildren.getLength();i++){
            Node child = allChildren.item(i);
            if(child.getNodeName().equals(tagName))
                return child;
        }
        return null;
    }
    
    /**
     * Scans every child and overwrites on each match, so the last match wins; null when none
     * match.
     */
    public static Node getLastChildByName(Node parent, String tagName){
        Node retNode = null;
        NodeList allChildren = parent.getChildNodes();
        for(int i=0;i<allChildren.getLength();i++){
            Node child = allChildren.item(i);
            if(child.getNodeName().equals(tagName))
                retNode = child;
        }
        return retNode;
    }
        
    /**
     * Joins only direct text-node children, skipping CDATA and nested elements; a text child with
     * a null value makes the whole result null, and no text children gives an empty string.
     */
    public static String getTextValue(Node node){
        StringBuffer valueBuf = new StringBuffer(128);
        NodeList allChildren = node.getChildNodes();
        for(int i=0;i<allChildren.getLength();i++){
            Node child = allChildren.item(i);
            if(child.getNodeType()==Node.TEXT_NODE){
                String value = child.getNodeValue();
                if(value == null)
                    return null;
                valueBuf.append(value);
            }
        }
        return valueBuf.toString();
    }
    
    /**
     * True when no direct child is an element, so text nodes, empty elements and elements holding
     * only text or comments all count as leaves.
     */
    public static boolean isLeafNode(Node node){
        NodeList childList = node.getChildNodes();
        for(int i=0;i<childList.getLength();i++){
            Node child = childList.item(i);
            if(child.getNodeType() == Node.ELEMENT_NODE)
                return false;
        }
        return true;
    }
    
    /**
     * Collects the non-group-function names: attributes as "node@attr" (attribute id on row gives
     * "row@id"), then each leaf child's node name in document order. Returns null rather than an
     * empty array when nothing qualifies.
     */
    public static String[] getAggregateNames(Node node){
        List names = new ArrayList();
        if(node.hasAttributes()){
            NamedNodeMap nnm = node.getAttributes();
            for(int i=0;i<nnm.getLength();i++){
                Node attrNode = nnm.item(i);
                if(getGroupFunction(attrNode)==null){
                    String attrName = node.getNodeName() + "@" + attrNode.getNodeName();
                    names.add(attrName);
                }
            }
        }
        // Walks siblings from the first child; a name that occurs on several leaf children is
        // added once per occurrence.
        Node firstNode = node.getFirstChild();
        if(firstNode!=null){
            Node child = firstNode;
            do{
                if(isLeafNode(child) && getGroupFunction(child)==null)
                    names.add(child.getNodeName());
            }while((child=child.getNextSibling())!=null);
        }
        
        if(names.size()>0){
            String[] nameArray = new String[names.size()];
            names.toArray(nameArray);
            return nameArray;
        }
        return null;
    }
    
    private static boolean isFakedFilterNode(Node node){
        String name = node.getNodeName();
        if( (name.indexOf("__FAKED_FILTER_ATTRIBUTE__") != -1) ||
                (name.indexOf("__FAKED_FILTER_ELEMENT__") != -1) )
            return true;
        return false;
    }
    
    /**
     * Maps each run of same-named non-leaf children to the node after the run. For W3CElement
     * children the key is name$ID: adjacent item elements with IDs 1 and 2 at the end give
     * "item$1" to the second item and "item$2" to null. Neighbours with the same name and same ID
     * add no entry, and plain nodes are keyed by name alone, so a later run replaces an earlier
     * one.
     */
    public static Map getSubBlockElementMap(Node node){
        Map map = new LinkedHashMap();
        Node firstNode = node.getFirstChild();
        if(firstNode != null){
            Node child = firstNode;
            do{
                // continue inside a do-while jumps to the loop condition, so the walk still
                // advances to the next sibling.
                if(isLeafNode(child))
                    continue;
                
                Node sibling = child.getNextSibling();
                if(sibling == null || !sibling.getNodeName().equals(child.getNodeName())){
                    if(child instanceof W3CElement)
                        map.put(child.getNodeName()+"$"+((W3CElement)child).getID(),sibling);
                    else
                        map.put(child.getNodeName(),sibling);
                }else{
                    if(sibling instanceof W3CElement && child instanceof W3CElement){
                        if( !((W3CElement)child).getID().equals(((W3CElement)sibling).getID()) )
                            map.put(child.getNodeName()+"$"+((W3CElement)child).getID(),sibling);
                    }
                }
            }while((child=child.getNextSibling())!=null);
        }
        return map;
    }
    
    /**
     * Same run logic as getSubBlockElementMap but for leaf children and keyed by plain node name;
     * a later run with the same name replaces the value while the LinkedHashMap keeps the first
     * run's position.
     */
    public static Map getLeafElementMap(Node node){
        Map map = new LinkedHashMap();
        Node firstNode = node.getFirstChild();
        if(firstNode != null){
            Node child = firstNode;
            do{
                if(isLeafNode(child)){
                    Node sibling = child.getNextSibling();
                    if(sibling == null || !sibling.getNodeName().equals(child.getNodeName()))
                        map.put(child.getNodeName(),sibling);
                }
            }while((child=child.getNextSibling())!=null);
        }
        return map;
    }
    
    /**
     * Builds the hidden filter attribute name by putting the marker after any prefix: "p:x"
     * becomes "p:__FAKED_FILTER_ATTRIBUTE__x" and "x" becomes "__FAKED_FILTER_ATTRIBUTE__x". The
     * node must be an Element, or the cast throws ClassCastException.
     */
    public static Attr getFakedFilterAttr(Node node,String name){
        int index = name.indexOf(":");
        String fakedAttrName;
        if(index!=-1){
            String prefix = name.substring(0,index);
            String localname = name.substring(index+1);
            fakedAttrName = prefix + ":" +
                     "__FAKED_FILTER_ATTRIBUTE__" + localname ;
        }else
            fakedAttrName = "__FAKED_FILTER_ATTRIBUTE__" + name;
        return ((Element)node).getAttributeNode(fakedAttrName);
    }
    
    /**
     * Only a MagicTextNode first child whose isGroupFunc is true yields a result, its field cast
     * to GroupFunction; any other first child, or none, gives null.
     */
    public static GroupFunction getGroupFunction(Node node){
        Node txtNode = node.getFirstChild();
        if(txtNode!=null){
            if(txtNode instanceof MagicTextNode){
                MagicTextNode magicTxtNode = (MagicTextNode)txtNode;
                if(magicTxtNode.isGroupFunc())
                    return (GroupFunction)magicTxtNode.getField();
            }
        }
        return null;
    }
    
    /**
     * Prints an Element to System.out with 4-space indenting and no XML declaration; non-element
     * nodes print nothing and every exception is swallowed.
     */
    public static void nodeSnapshot(Node node){
        try{
            OutputFormat format = new OutputFormat(node.getOwnerDocument());
            format.setOmitXMLDeclaration(true);
            format.setIndenting(true);
            format.setIndent(4);
            format.setLineSeparator("\n");
            XMLSerializer serial = new XMLSerializer(System.out,format);
            // If setNamespaces is missing at run time, the NoSuchMethodError is ignored and
            // printing goes ahead without it.
            try{
                serial.setNamespaces(true);
            }catch(NoSuchMethodError nme){}

            if(node instanceof Element){
                serial.serialize((Element)node);
            }
        }catch(Exception e){
        }
    }
    
    /**
     * JDOM counterpart of nodeSnapshot: starts from the raw format, sets a 4-space indent and
     * newline separator, and discards any output error.
     */
    public static void jdomSnapshot(org.jdom.Element element){
        Format format = Format.getRawFormat();
        format.setIndent("    ");
        format.setLineSeparator("\n");
        XMLOutputter outputter = new XMLOutputter(format);
        try{
            outputter.output(element,System.out);
        }catch(Exception e){
        }
    }
    
    /**
     * Deep-copies an element into the same owner document. A prefixed element keeps its namespace
     * URI and qualified name; an unprefixed one is recreated with createElement under its local
     * name, so any default namespace is dropped. Attributes are deep-cloned and added with or
     * without namespace to match; element children recurse, other children are cloned as they are,
     * and the source node is left unchanged.
     */
    public static Node cloneAndRemoveNS(Node node){
        Element retNode;
        Document doc = node.getOwnerDocument();
        if (node.getPrefix() != null)
            retNode = doc.createElementNS(node.getNamespaceURI(),node.getNodeName());
        else
            retNode = doc.createElement(node.getLocalName() != null ? node.getLocalName() : node.getNodeName());
        NamedNodeMap nnm = node.getAttributes();
        if(nnm != null){
            for(int i=0;i<nnm.getLength();i++){
                Attr attr = (Attr)nnm.item(i).cloneNode(true);
                if(attr.getNamespaceURI()!=null)
                    retNode.setAttributeNodeNS(attr);
                else
                    retNode.setAttributeNode(attr);
            }
        }
        NodeList list = node.getChildNodes();
        if(list!=null){
            for(int i=0;i<list.getLength();i++){
                Node child = list.item(i);
                Node clonedNode;
                if(child.getNodeType()==Node.ELEMENT_NODE)
                    clonedNode = cloneAndRemoveNS(child);
                else
                    clonedNode = child.cloneNode(true);
                retNode.appendChild(clonedNode);
            }
        }
        return retNode;
    }

    /**
     * Stable merge sort of target[min..max) using source as scratch. Both arrays must hold the
     * same elements over the range before the call, because each level sorts the halves from one
     * array into the other by swapping roles and negating offset; offset is added to min and max
     * to index source, so 0 means both ranges line up.
     */
    public static void sort(Object[] source, Object[] target,
                            int min,int max,int offset,Comparator comparator) {        
        int len = max-min;
        // Runs shorter than 10 are insertion-sorted in place in target; swapping only when compare
        // is above 0 keeps equal elements in their order.
        if (len < 10){
            for (int i=min; i<max; i++)
                for (int j=i; j>min &&
                         (comparator.compare(target[j-1],target[j])>0); j--){
                    Object t = target[j];
                    target[j] = target[j-1];
                    target[j-1] = t;
                }
            return;
        }
            
        int targetMin = min;
        int targetMax = max;
        min += offset;
        max += offset;
        // The unsigned shift keeps the midpoint correct even when min+max overflows int.
        int mid  = (min+max) >>> 1;
    
        // Each half is sorted into source with the roles swapped, which leaves target free to be
        // overwritten by the merge below.
        sort(target, source, min,  mid,-offset,comparator);
        sort(target, source, mid,  max,-offset,comparator);
    
        // If the left half's last element is not greater than the right half's first, the halves
        // are already in order and are copied in one block; halves [1,3] and [3,5] compare 3 with
        // 3 and are copied.
        if (comparator.compare(source[mid-1],source[mid])<=0) {
            System.arraycopy(source, min, target, targetMin, len);
            return;
        }
    
        // Two-way merge that takes from the left half while it has items and its head compares at
        // most equal to the right head, so ties favour the left and the sort stays stable.
        int x=min, y=mid; 
        for (int i=targetMin; i<targetMax; i++) {
            if (y>=max || (x<mid && 
                   (comparator.compare(source[x],source[y])<=0)))
                target[i] = source[x++];
            else
                target[i] = source[y++];
        }
    }
}
