/*
 * Runs the actions registered for each element once a DOM tree has been built. finish sorts the
 * inherited elements list, takes elements off its front one at a time and hands each registered
 * ActionCall, by action code, to flattening, merging, flag filtering, duplicate removal, sorting
 * or unwrapping. Those steps move, clone and delete nodes, and they keep elements in step through
 * trackElement or direct removal, so the list is re-sorted after every element. Trim actions are
 * only collected in the parallel pendingElements and pendingActions lists and run last, so
 * emptiness is judged after all other removals. When the inherited enabled flag is set, merged
 * elements combine their AggregateFunction counters through mergeFilterValues.
 */
package com.selverix.transform.kernel.actions;

import com.selverix.transform.debug.AggregateFunction;
import com.selverix.transform.dom.TableElement;
import com.selverix.transform.dom.OrderedElement;
import com.selverix.transform.kernel.ActionCall;
import com.selverix.transform.log.LogConfigurator;
import com.selverix.transform.util.xml.NodeComparator;
import com.selverix.transform.util.xml.DomUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Applies the actions registered for each element:
 * flattening or merging of duplicate elements, element and
 * attribute filter flags, duplicate removal, sorting, unwrapping
 * of hidden elements and removal of empty parents or leaves.
 */


public class MergeFilter extends AbstractActionProcessor {
    /**
     * Elements whose trim action is deferred until finish has drained elements; entry i pairs with
     * entry i of pendingActions.
     */
    List pendingElements = new ArrayList();
    /**
     * The trim ActionCall for the element at the same index in pendingElements; the two lists are
     * always appended together.
     */
    List pendingActions = new ArrayList();
    /**
     * empty implementation, depending on the concrete processor
     * @param table The table found by the action
     */
    public void processTable(TableElement table) {

    }

    /**
     * Resets the deferred trim lists along with the inherited state, so trims queued in one run
     * are not replayed in the next.
     */
    public void clearElements() {
        super.clearElements();
        pendingElements = new ArrayList();
        pendingActions = new ArrayList();
    }

    /**
     * Drains elements in sorted order and applies each one's actions, then runs the deferred
     * trims; if elements is empty at the start, nothing runs, including trims.
     */
    public void finish() {
        if (elements.size()>0) {
            Collections.sort(elements);
            // Always takes index 0 and sorts again after each element, because the actions can add
            // tracked elements (flattening) or remove them (merging, filtering, trimming), which
            // would invalidate a fixed iteration.
            while(elements.size()>0) {
                Object item = elements.get(0);
                applyElementActions(item);
                // Removes by object, not by index, since the actions may already have shifted or
                // dropped the item.
                elements.remove(item);
                Collections.sort(elements);
            }
            // delay the trim action
            if (pendingElements.size()>0) {
                // Trims run in the order their actions were met, each with its own argument list.
                for (int i=0;i<pendingElements.size();i++) {
                    trimElements((OrderedElement)pendingElements.get(i), ((ActionCall)pendingActions.get(i)).getArguments());
                }
            }
        }
    }

    /**
     * Looks up the element's action list in processMap by its ID; non-OrderedElement objects and
     * elements without registered actions are skipped.
     */
    private void applyElementActions(Object element) {
        if (element instanceof OrderedElement) {
            OrderedElement xmlElement = (OrderedElement)element;
            List actions = (List)processMap.get(xmlElement.getID());
            if (actions!=null) {
                // Sorts the ActionCalls before applying them, so their natural order decides, for
                // example, whether merging happens before sorting.
                Collections.sort(actions);
                //apply actions
                Iterator it = actions.iterator();
                while (it.hasNext()) {
                    ActionCall action = (ActionCall)it.next();
                    switch (action.getActionCode()) {
                    case 7:
                        // flatten or merge options
                        applyOptions(xmlElement, action.getArguments());
                        break;
                    case 8:
                        // element and attribute filter flags
                        applyElementFlags(xmlElement, action.getArguments());
                        break;
                    case 9:
                        super.removeDuplicateElements(xmlElement, action);
                        break;
                    case 10:
                        super.sortElements(xmlElement, action);
                        break;
                    case 11:
                        unwrapHidden(xmlElement, action.getArguments());
                        break;
                    // Trim is only queued here; finish runs it after every other action so that it
                    // does not act on elements that later steps would still change.
                    case 12:
                        //perform trim only when no more element will be removed
                        pendingElements.add(xmlElement);
                        pendingActions.add(action);
                    }
                }
            }
        }
    }

    /**
     * Each entry of argumentList is a list of element name, option, element ID and, for merging,
     * an array of key names; an option that is neither TRUE nor FALSE (in any case) is ignored.
     */
    private void applyOptions(OrderedElement element, List argumentList) {
        Iterator it = argumentList.iterator();
        while(it.hasNext()) {
            List arguments = (List)it.next();
            String option = (String)arguments.get(1);
            if ("TRUE".equalsIgnoreCase(option)) {
                    flattenElements(element, (String)arguments.get(0), (Integer)arguments.get(2));
            } else if ("FALSE".equalsIgnoreCase(option)) {
                    mergeDuplicates(element, (String)arguments.get(0), (Integer)arguments.get(2), (String[])arguments.get(3));
            }
        }
    }

    /**
     * Replaces each matching child with the blocks produced by splitIntoBlocks, inserted at the
     * same position; a child with no non-leaf element children is left as it is.
     */
    private void flattenElements(OrderedElement parent, String elementName, Integer elementID) {
        // flatten all the sub-elements with the name
        List list = DomUtil.getElements(parent, elementName, elementID);
        Iterator it = list.iterator();
        while (it.hasNext()) {
            Node node = (Node)it.next();
            List newList = splitIntoBlocks(node);
            if (newList.size()>0) {
                // Captured before removal, because the removed node has no siblings afterwards; a
                // null reference makes insertBefore append at the end.
                Node refNode = node.getNextSibling();
                parent.removeChild(node);
                //maintenance elements
                trackElement(node, true);
                Iterator iterator = newList.iterator();
                while (iterator.hasNext()) {
                    node = (Node)iterator.next();
                    parent.insertBefore(node, refNode);
                    trackElement(node, false);
                }
            }
        }
    }

    /**
     * Splits a node into shallow copies that each hold at most one non-leaf child of each run of
     * same-named children plus copies of all other children. Example: children A1, A2, B
     * (non-leaf) and text give block {A1, B, text} in the first pass; A1 and B are then removed
     * from the node, the second pass gives {A2, text}, and the third finds no sub-block and stops.
     */
    private List splitIntoBlocks(Node node) {
        List retList = new ArrayList(), removeList = new ArrayList();

        boolean hasSubBlock = true;
        // The loop ends when a pass finds no non-leaf child or the node has no children left; a
        // pass without a sub-block adds no block.
        while (node.hasChildNodes() && hasSubBlock) {
            String subBlockName = null;
            hasSubBlock = false;
            // Removes the children copied in the previous pass from the original node before
            // scanning again; the original is mutated, which flattenElements accepts because it
            // detaches the node.
            removeNodes(node, removeList);
            Node clonedNode = node.cloneNode(false);
            NodeList nodeList = node.getChildNodes();
            for (int i=0;i<nodeList.getLength();i++) {
                Node childNode = nodeList.item(i);
                int type = childNode.getNodeType();
                if (type == Node.ELEMENT_NODE && !DomUtil.isLeaf(childNode)) {
                    hasSubBlock = true;
                    // A non-leaf child with the same name as the previous copied one is skipped in
                    // this pass and stays in the node for a later block.
                    if (!childNode.getNodeName().equals(subBlockName)) {
                        removeList.add(childNode);
                        Node clonedChildNode = childNode.cloneNode(true);
                        clonedNode.appendChild(clonedChildNode);
                        subBlockName = childNode.getNodeName();
                    }
                } else {
                    // Leaves, text and other non-element children are copied into every block.
                    clonedNode.appendChild(childNode.cloneNode(true));
                }
            }
            if (hasSubBlock) {
                // add this block
                retList.add(clonedNode);
            }
        }
        return retList;
    }

    /**
     * Detaches each listed node from parent and empties the list so it can collect the next pass.
     */
    private void removeNodes(Node parent, List list) {
        Iterator it = list.iterator();
        while(it.hasNext()) {
            parent.removeChild((Node)it.next());
        }
        list.clear();
    }

    /**
     * Without key names on the first match, all later matches are merged into the first one. With
     * key names, the matches are sorted by NodeComparator and walked from last to first; each node
     * merges into the current run head when duplicate (or key children merge), otherwise it
     * becomes the new head. Example: sorted [a, a, b] gives head b, then a starts a new head, then
     * the first a merges into it.
     */
    private void mergeDuplicates(OrderedElement parent,
                                  String elementName,
                                  Integer elementID,
                                  String[] aggKeys) {
        // merge the elements with the given name
        List list = DomUtil.getElements(parent, elementName, elementID);
        // Zero or one match leaves nothing to merge.
        if (list.size() > 1) {
            Node refNode = (Node)list.get(0);
            String[] aggNames = DomUtil.getKeyNames(refNode);
            if (aggNames==null) {
              // no key names, simply merge all into the first element
              Map subBlockMap = DomUtil.getSubBlockMap(refNode);
              Map leafMap = DomUtil.getLeafMap(refNode);
                for (int i = 1; i < list.size(); i++) {
                    mergeInto(refNode, (Node)list.get(i), subBlockMap, leafMap);
                }
            } else {
                NodeComparator aggComparator = new NodeComparator(aggNames, enabled);
                Collections.sort(list, aggComparator);
                Node currentNode = (Node) list.get(list.size() - 1);
                Map subBlockMap = DomUtil.getSubBlockMap(currentNode);
                Map leafMap = DomUtil.getLeafMap(currentNode);
                for (int i = list.size() - 2; i > -1; i--) {
                    Node aggNode = (Node) list.get(i);
                    if (aggComparator.isDuplicate(currentNode, aggNode) ||
                        (aggKeys!=null && mergeKeyChildren(currentNode, aggNode, aggKeys))) {
                        mergeInto(currentNode, aggNode, subBlockMap, leafMap);
                    } else {
                        currentNode = aggNode;
                        // A new head needs fresh maps, since they hold that head's own sub-block
                        // and leaf nodes.
                        subBlockMap = DomUtil.getSubBlockMap(currentNode);
                        leafMap = DomUtil.getLeafMap(currentNode);
                    }
                }
            }
        }
    }

    /**
     * Detaches node, drops it from elements, then, when enabled, folds its aggregate values into
     * refNode and finally moves its sub-block children into refNode before the matching nodes
     * taken from subBlockMap.
     */
    private void mergeInto(Node refNode, Node node, Map subBlockMap, Map leafMap) {
        // remove the duplicated entry
        refNode.getParentNode().removeChild(node);
            //maintenance elements
            int index = elements.indexOf(node);
            // Only the node itself is taken out of elements; its descendants stay listed.
            if (index != -1) {
                elements.remove(index);
            }
          //merge filter values
        if (enabled) {
            NamedNodeMap refnnm = refNode.getAttributes();
            NamedNodeMap nnm = node.getAttributes();
            // Attributes are paired by index position, so the aggregated attribute at position i
            // of refNode is combined with position i of node.
            for (int i = 0; i < nnm.getLength(); i++) {
                Node refAttrNode = refnnm.item(i);
                AggregateFunction refGF = DomUtil.getAggregateFunction(refAttrNode);
                if (refGF != null) {
                    // found filtered attribute
                    Node attrNode = nnm.item(i);
                    mergeFilterValues(refGF,
                            DomUtil.getAggregateFunction(attrNode));
                }
            }
            // For each leaf name, the first child of that name in both nodes is used; its own
            // aggregate and those of its attributes are combined.
            Iterator it = leafMap.keySet().iterator();
            while (it.hasNext()) {
                String leafName = (String) it.next();
                Node insertNode = DomUtil.getChild(node, leafName);
                Node refInsertNode = DomUtil.getChild(refNode, leafName);
                //merge values
                AggregateFunction gf = null;
                if ((gf = DomUtil.getAggregateFunction(insertNode)) != null) {
                    mergeFilterValues(DomUtil.getAggregateFunction(refInsertNode), gf);
                }
                //attributes
                refnnm = refInsertNode.getAttributes();
                nnm = insertNode.getAttributes();
                // getAttributes returns null for non-element nodes, which skips the attribute pass
                // for them.
                if (nnm != null) {
                    for (int i = 0; i < nnm.getLength(); i++) {
                        Node refAttrNode = refnnm.item(i);
                        AggregateFunction refGF = DomUtil.getAggregateFunction(refAttrNode);
                        if (refGF != null) {
                            // found filtered attribute
                            Node attrNode = nnm.item(i);
                            mergeFilterValues(refGF,
                                    DomUtil.getAggregateFunction(attrNode));
                        }
                    }
                }
            }
        }
        // merge sub block
        Map aggMap = new HashMap();
        Iterator it = subBlockMap.keySet().iterator();
        while (it.hasNext()) {
            // Keys have the form name$id or name; with an id, the part after the dollar sign is
            // parsed as an Integer, so a non-numeric id throws NumberFormatException.
            String fullname = (String) it.next();
            String id = null, subBlockName = null;
            List nodeList;
            int id_index = fullname.indexOf("$");
            if (id_index != -1) {
                id = fullname.substring(id_index + 1);
                subBlockName = fullname.substring(0, id_index);
                nodeList = DomUtil.getElements(node, subBlockName, Integer.valueOf(id));
            } else {
                subBlockName = fullname;
                nodeList = DomUtil.getElementsByName(node, subBlockName);
            }
            // The map value is the reference node in refNode; each list found in node is inserted
            // before it.
            aggMap.put(subBlockMap.get(fullname), nodeList);
        }
        Iterator key = aggMap.keySet().iterator();
        while (key.hasNext()) {
            Node keyNode = (Node) key.next();
            List nodeList = (List) aggMap.get(keyNode);
            Iterator it1 = nodeList.iterator();
            while (it1.hasNext()) {
                Node aggChildNode = (Node) it1.next();
                // insertBefore moves the child out of node, so the sub-blocks of the removed
                // duplicate end up in refNode.
                refNode.insertBefore(aggChildNode, keyNode);
            }
        }
    }

    /**
     * For each key name, clones both key children and merges the aggregated child's attributes
     * into the clone of currentNode's child; a missing child (logged) or a failed merge returns
     * false with both nodes unchanged. Only when every key succeeds are the merged attributes
     * moved into the original children.
     */
    private boolean mergeKeyChildren(Node currentNode, Node aggNode, String[] aggKeys) {
        Map cloneNodes = new HashMap();
        for (int i=0;i<aggKeys.length;i++) {
            Node child = DomUtil.getChild(currentNode, aggKeys[i]);
            Node aggChild = DomUtil.getChild(aggNode, aggKeys[i]);
            if (child==null) {
                LogConfigurator.getLog().warn(currentNode.getNodeName()+" has no such child named \""+aggKeys[i]+"\"");
                return false;
            } else if (aggChild==null) {
                LogConfigurator.getLog().warn(aggNode.getNodeName()+" has no such child named \""+aggKeys[i]+"\"");
                return false;
            }
            //check further
            Node cloneChild = child.cloneNode(true);
            Node cloneAggChild = aggChild.cloneNode(true);
            // Working on clones keeps the originals untouched if a later key fails.
            if (mergeAttributes(cloneChild, cloneAggChild)) {
                cloneNodes.put(child, cloneChild);
            } else {
                return false;
            }
        }
        Iterator it = cloneNodes.keySet().iterator();
        while (it.hasNext()) {
            Node child = (Node)it.next();
            Node cloneChild = (Node)cloneNodes.get(child);
            //clear the attributes of the original child
            NamedNodeMap nnm = child.getAttributes();
            // i stays 0 because the NamedNodeMap is live: each removal shortens it until it is
            // empty.
            int i = 0;
            while (i<nnm.getLength()) {
                Attr attr = (Attr)nnm.item(i);
                ((Element)child).removeAttributeNode(attr);
            }
            //move the merged attributes into the original child
            nnm = cloneChild.getAttributes();
            i=0;
            // Taking the attribute off the clone first frees it to be attached to the original
            // child; the live map shrinks each time, so index 0 is always the next one.
            while (i<nnm.getLength()) {
                Attr attr = (Attr)nnm.item(i);
                ((Element)cloneChild).removeAttributeNode(attr);
                ((Element)child).setAttributeNode(attr);
            }
        }
        return true;
    }
    /**
     * Returns true when mergeNode's text and non-aggregated attributes agree with refNode's. A
     * refNode attribute whose filter attribute is not true takes mergeNode's value and gets its
     * filter attribute set to true, so refNode may change even when a later attribute fails.
     */
    private boolean mergeAttributes(Node refNode, Node mergeNode) {
        //eliminate the faked filtered attributes with false value
        stripFilterAttributes(mergeNode);
        //merge node value
        if (!enabled || DomUtil.getAggregateFunction(refNode) == null) {
            // Text values are compared with null-safe equality; when enabled and refNode carries
            // an aggregate, text may differ because it is combined elsewhere.
            String refValue = DomUtil.getValue(refNode);
            //merge node value
            String mergeValue = DomUtil.getValue(mergeNode);
            if (mergeValue != null && !mergeValue.equals(refValue) ||
                refValue != null && !refValue.equals(mergeValue)) {
                return false;
            }
        }
        //all attributes to be merged
        NamedNodeMap mergeNnm = mergeNode.getAttributes();
        for (int i=0;i<mergeNnm.getLength();i++) {
            Attr mergeAttr = (Attr)mergeNnm.item(i);
            String name = mergeAttr.getName();
            String value = mergeAttr.getValue();
            int index = name.indexOf("__FAKED_FILTER_ATTRIBUTE__");
            if (!enabled || DomUtil.getAggregateFunction(mergeAttr)==null) {
                // An attribute named exactly as the marker must carry the same value on refNode.
                if ("__FAKED_FILTER_ATTRIBUTE__".equals(name)) {
                    if (!value.equals(((Element)refNode).getAttribute(name))) {
                        return false;
                    }
                }
                Attr filterAttr = DomUtil.getFilterAttribute(refNode, name);
                Attr refAttr = ((Element)refNode).getAttributeNode(name);
                // An attribute that refNode lacks cannot be merged, so the whole merge fails.
                if (refAttr == null) {
                    return false;
                }
                String refValue = refAttr.getValue();
                if (filterAttr!=null) {
                    //merge with false value
                    if ("true".equalsIgnoreCase(filterAttr.getValue())) {
                        // A filter attribute set to true means refNode's value is real, so values
                        // must match exactly.
                        if ((value != null && !value.equals(refValue)) ||
                            (refValue != null && !refValue.equals(value)))
                            return false;
                    } else {
                        //set value to be true, and apply the real filtered value
                        refAttr.setValue(value);
                        filterAttr.setValue("true");
                    }
                } else if ((value != null && !value.equals(refValue)) ||
                           (refValue != null && !refValue.equals(value))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Removes from mergeNode each attribute whose filter attribute is false, and always removes
     * the filter attribute itself, so only real values reach the merge.
     */
    private void stripFilterAttributes(Node mergeNode) {
        //all attributes to be merged
        NamedNodeMap mergeNnm = mergeNode.getAttributes();
        for (int i=0;i<mergeNnm.getLength();i++) {
            Attr mergeAttr = (Attr)mergeNnm.item(i);
            String name = mergeAttr.getName();
            String value = mergeAttr.getValue();
            int index = name.indexOf("__FAKED_FILTER_ATTRIBUTE__");
            // Marker attributes are skipped here; they are reached through their owning attribute.
            if (index == -1) {
                Attr filterAttr = DomUtil.getFilterAttribute(mergeNode, name);
                if (filterAttr!=null) {
                    //merge with false value
                    if ("false".equalsIgnoreCase(filterAttr.getValue())) {
                        //remove the filtered attribute itself
                        ((Element)mergeNode).removeAttributeNode(mergeAttr);
                        // Each removal shifts the live map left, so the index steps back to avoid
                        // skipping the next attribute; it can step back twice when both nodes go.
                        i--;
                    } // always strip the faked filter attribute node
                    ((Element)mergeNode).removeAttributeNode(filterAttr);
                    i--;
                }
            }
        }
    }

    /**
     * Each argument list holds element name, flag, element ID and, for flag 2, attribute name and
     * namespace URI; other flag values do nothing.
     */
    private void applyElementFlags(OrderedElement parent, List argumentList) {
        Iterator iterator = argumentList.iterator();
        while(iterator.hasNext()) {
            List arguments = (List)iterator.next();
            String elementName = (String)arguments.get(0);
            String flag = (String)arguments.get(1);
            Integer elementID = (Integer)arguments.get(2);

            List list = DomUtil.getElements(parent, elementName, elementID);
            // Flag 0 reads a marker child element: FALSE removes the child and untracks its
            // subtree, any other value removes only the marker.
            if ("0".equals(flag)) {
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    Node child = (Node)it.next();
                    // A child without the marker gives a null fakedNode here, which removeChild in
                    // the else branch receives.
                    Node fakedNode = DomUtil.findChild(child, "__FAKED_FILTER_ELEMENT__");
                    String value = DomUtil.getValue(fakedNode);
                    if ("FALSE".equalsIgnoreCase(value)) {
                        parent.removeChild(child);
                        trackElement(child, true);
                    } else {
                        child.removeChild(fakedNode);
                    }
                }
            } else if ("1".equals(flag)) {
                //remove elements by the ID
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    Node child = (Node) it.next();
                    String value = ((Element)child).getAttribute("__FAKED_FILTER_ELEMENT__");
                    if ("FALSE".equalsIgnoreCase(value)) {
                        parent.removeChild(child);
                        //maintenance filter elements
                        int index = elements.indexOf(child);
                        if (index != -1) {
                            elements.remove(index);
                        }
                    } else {
                        //remove this attribute.
                        ((Element)child).removeAttribute("__FAKED_FILTER_ELEMENT__");
                    }
                }
            } else if ("2".equals(flag)) {
                // remove the true-false attribute
                String attrName = (String) arguments.get(3);
                String uri = (String) arguments.get(4);
                Iterator it = list.iterator();
                Element child = null;
                Attr fakedAttr = null;
                while (it.hasNext()) {
                    child = (Element) it.next();
                    if (uri != null && uri.length() > 0) {
                        fakedAttr = child.getAttributeNodeNS(uri, "__FAKED_FILTER_ATTRIBUTE__" + attrName);
                    } else {
                        fakedAttr = child.getAttributeNode("__FAKED_FILTER_ATTRIBUTE__" +
                                                           attrName);
                    }
                    String value = DomUtil.getValue(fakedAttr);
                    // A FALSE marker with a null attribute name removes nothing but the marker.
                    if ("FALSE".equalsIgnoreCase(value) && attrName != null) {
                        if (uri != null && uri.length() > 0) {
                            child.removeAttributeNS(uri, attrName);
                        } else {
                            child.removeAttribute(attrName);
                        }
                    }
                    //always remove the faked attribute!
                    child.removeAttributeNode(fakedAttr);
                }
            }
        }
    }

    /**
     * Each argument list holds element name and element ID. Every match loses its marker child;
     * when the marker reads FALSE, the element is replaced in place by its own children.
     */
    private void unwrapHidden(OrderedElement parent, List argumentList) {
        Iterator iterator = argumentList.iterator();
        while(iterator.hasNext()) {
            List arguments = (List)iterator.next();
            String elementName = (String)arguments.get(0);
            Integer elementID = (Integer)arguments.get(1);
            List list = DomUtil.getElements(parent, elementName, elementID);
            Iterator it = list.iterator();
            Node refNode;
            while (it.hasNext()) {
                Node child = (Node)it.next();
                // Taken before any removal, so the children land where the element stood.
                refNode = child.getNextSibling();
                Node fakedNode = DomUtil.getChild(child, "__FAKED_VISIBLE_ELEMENT__");
                String value = DomUtil.getValue(fakedNode);
                //always remove the faked element
                child.removeChild(fakedNode);
                if ("FALSE".equalsIgnoreCase(value)) {
                    // remove the element and add the children
                    // remember to add action to children
                    applyElementActions(child);
                    parent.removeChild(child);
                    NodeList grandChildren = child.getChildNodes();
                    // The index stays at 0: each insertBefore moves the first grandchild out of
                    // the live child list, until it is empty.
                    for (int i=0;i<grandChildren.getLength();i--, i++) {
                        parent.insertBefore(grandChildren.item(i), refNode);
                    }
                    //maintenance filter elements
                    int index = elements.indexOf(child);
                    if (index != -1) {
                        elements.remove(index);
                    }
                }
            }
        }
    }

    /**
     * Each argument list holds element name, element ID and a type of leaf or parent, in any case;
     * other types do nothing.
     */
    private void trimElements(OrderedElement parent, List argumentList) {
        Iterator it = argumentList.iterator();
        while(it.hasNext()) {
            List arguments = (List)it.next();
            String elementName = (String)arguments.get(0);
            Integer elementID = (Integer)arguments.get(1);
            String type = (String)arguments.get(2);
            List list = DomUtil.getElements(parent, elementName, elementID);
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                Node childNode = (Node)iterator.next();
                if ("leaf".equalsIgnoreCase(type)) {
                    removeEmptyLeaves(childNode);
                } else if ("parent".equalsIgnoreCase(type)) {
                    removeEmptyParents(childNode);
                }
            }
        }
    }

    /**
     * leaf element removal rules:
     *   1. empty, ie. does not have any non-blank attribute or text content
     *   2. with no non-empty leaf-children element
     * @param node Node
     * @return boolean
     */
    private boolean removeEmptyLeaves(Node node) {
        // Blank attributes are deleted on the way, so a kept node loses them too. Example: x with
        // attribute a=" " and one empty child y loses a and y, then is removed itself, returning
        // true.
        boolean isEmpty = true, hasChild = false, hasAttribute = false;
        //check attributes
        if (node.hasAttributes()) {
            NamedNodeMap nnm = node.getAttributes();
            for (int i = 0; i < nnm.getLength(); i++) {
                Node attrNode = nnm.item(i);
                String attrValue = attrNode.getNodeValue();
                if (attrValue != null && attrValue.trim().length() > 0) {
                    hasAttribute = true;
                } else {
                    ((Element) node).removeAttributeNode((Attr)attrNode);
                    // The live map is fetched again and the index stepped back so the attribute
                    // moved into slot i is not skipped.
                    nnm = node.getAttributes();
                    i--;
                }
            }
        }
        //check child nodes
        NodeList list;
        if (node.hasChildNodes()) {
            list = node.getChildNodes();
            for (int i=0;i<list.getLength();i++) {
                Node child = list.item(i);
                short type = child.getNodeType();
                if (type == Node.TEXT_NODE) {
                    String content = child.getNodeValue();
                    if (content != null && content.trim().length() > 0) {
                        isEmpty = false;
                    }
                } else if (type == Node.ELEMENT_NODE) {
                    // Recurses first, so empty descendants go before this node is judged; a
                    // removed child shifts the list, hence the step back.
                    if (!removeEmptyLeaves(child)) {
                        hasChild = true;
                    } else {
                        //removed
                        list = node.getChildNodes();
                        i--;
                    }
                }
            }
        }
        // Removal needs no non-blank text, no kept element child and no non-blank attribute;
        // comments and other node types do not count.
        if (isEmpty && !hasChild && !hasAttribute) {
            //remove node
            node.getParentNode().removeChild(node);
            //maintenance the element list
            elements.remove(node);
            return true;
        }
        return false;
    }

    /**
     * parent element removal rules:
     *   1. empty, ie. does not have any non-blank attribute (apart from xmlns) or text content
     *   2. with no non-empty children element
     *
     * @param node Node
     * @return int 0 if removed, 1 if kept as an empty leaf, 2 if not empty
     */
    private int removeEmptyParents(Node node) {
        // hasEmptyChild stays true unless some element child reports 2, so a parent whose children
        // were all removed or kept as bare leaves can itself be removed.
        boolean isEmpty = true, hasEmptyChild = true,
                hasAttribute = false, hasChildren = false;
        //check attributes
        if (node.hasAttributes()) {
            NamedNodeMap nnm = node.getAttributes();
            for (int i = 0; i < nnm.getLength(); i++) {
                Node attrNode = nnm.item(i);
                // Attributes starting with xmlns are ignored, and the first non-blank other
                // attribute ends the scan.
                if (!attrNode.getNodeName().startsWith("xmlns")) {
                   String attrValue = attrNode.getNodeValue();
                   if (attrValue != null && attrValue.trim().length() > 0) {
                      hasAttribute = true;
                      break;
                   }
               }
            }
        }
        //check child nodes
        NodeList list;
        if (node.hasChildNodes()) {
            list = node.getChildNodes();
            for (int i=0;i<list.getLength();i++) {
                Node child = list.item(i);
                short type = child.getNodeType();
                if (type == Node.TEXT_NODE) {
                    String content = child.getNodeValue();
                    if (content != null && content.trim().length() > 0) {
                        isEmpty = false;
                    }
                } else if (type == Node.ELEMENT_NODE) {
                    // Children are judged first; a removed child shifts the live list, hence the
                    // step back.
                    int stat = removeEmptyParents(child);
                    if (stat == 0) {
                        //removed
                        list = node.getChildNodes();
                        i--;
                    } else if (stat == 2) {
                        //not an empty child
                        hasEmptyChild = false;
                    }
                    hasChildren = true;
                }
            }
        }
        if (isEmpty && !hasAttribute) {
            // A leaf with no attributes and no element children is kept and reported as 1; a leaf
            // that has only blank or xmlns attributes, or only empty element children, is removed.
            if (DomUtil.isLeaf(node)) {
               if (!node.hasAttributes() && !hasChildren) {
                   return 1;
               }
               //else remove it
                node.getParentNode().removeChild(node);
                //maintenance the element list
                elements.remove(node);
                return 0;
            }
            // only when there is no non-empty child that this element can be removed
            if (hasEmptyChild) {
                //remove the element
                node.getParentNode().removeChild(node);
                //maintenance the element list
                elements.remove(node);
                return 0;
            }
        }
        // Reached when there is non-blank text or attribute, or when some child reported 2.
        return 2;
    }

    /**
     * Types 0 and 1 add sums, 3 keeps the larger max, 4 the smaller min and other types keep the
     * value; count is always added, e.g. max 5 and 8 with counts 2 and 3 give max 8, count 5.
     */
    private void mergeFilterValues(AggregateFunction refGF, AggregateFunction gf) {
        switch (refGF.getType()) {
        case 0:
        case 1:
            refGF.sum += gf.sum;
            break;
        case 3:
            refGF.max = refGF.max > gf.max ? refGF.max : gf.max;
            break;
        case 4:
            refGF.min = refGF.min < gf.min ? refGF.min : gf.min;
            break;
        default:
            break;
        }
        refGF.count += gf.count;
    }
    /**
     * track the elements with action on the node
     * @param node Node
     * @param remove boolean if the element should be removed from the list
     */
    private void trackElement(Node node, boolean remove) {
      // Only OrderedElement nodes are tracked, and descent stops at any other node, so text and
      // elements of other classes and their children are never visited.
      if (node instanceof OrderedElement) {
        // Only elements with actions in processMap enter or leave elements; their descendants are
        // visited either way.
        if (processMap.get( ( (OrderedElement) node).getID()) != null) {
          if (remove) {
            elements.remove(node);
          } else {
            elements.add(node);
          }
        }
        NodeList nodeList = node.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
          Node childNode = nodeList.item(i);
          trackElement(childNode, remove);
        }
      }
    }
}
