/*
 * Applies per-element actions from the inherited processMap to a DOM tree: splitting sub-blocks
 * into sibling copies, merging matching elements, filtering elements or attributes, dropping
 * duplicates, sorting, unwrapping hidden elements and pruning empty nodes. process() drains the
 * inherited pendingElements queue, looks up each element's actions by its ID and dispatches them,
 * while eliminate actions are parked in two parallel lists and run only once the queue is empty.
 * Splits, merges, filter removals and unwrapping keep pendingElements in step, adding inserted
 * elements that have actions and dropping detached ones. Merging combines GroupFunction values on
 * attributes and leaves when group functions are enabled. Marker nodes named
 * __FAKED_FILTER_ELEMENT__, __FAKED_FILTER_ATTRIBUTE__ and __FAKED_VISIBLE_ELEMENT__ decide what
 * is dropped, and they are stripped afterwards.
 */
package com.selverix.transform.kernel.process;

import com.selverix.transform.kernel.Action;
import com.selverix.transform.log.LoggerFactory;
import com.selverix.transform.template.GroupFunction;
import com.selverix.transform.tree.SimpleTable;
import com.selverix.transform.tree.W3CElement;
import com.selverix.transform.util.xml.AggComparator;
import com.selverix.transform.util.xml.SortHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ActionProcessor extends AbstractProcessor
{
	/**
	 * Elements whose eliminate action is postponed; entry i pairs with entry i of deferredActions,
	 * so both lists must be appended and cleared together.
	 */
	List deferredElements = new ArrayList();
	/**
	 * Only the argument list of each stored Action is read when the deferred pass runs.
	 */
	List deferredActions = new ArrayList();
	
	public ActionProcessor() {}

	/**
	 * Tables get no processing here; only elements queued in pendingElements are acted on.
	 */
	@Override
	public void processTable(SimpleTable table)
	{
		//do nothing
	}
	
	@Override
	public void reset()
	{
		super.reset();
		// Replacing the lists drops any eliminate work left over from an earlier run along with
		// the inherited state.
		deferredElements = new ArrayList();
		deferredActions = new ArrayList();
	}
	
	@Override
	public void process()
	{
		if(super.pendingElements.size() > 0)
		{
			// Sorting uses the pending elements' own ordering, so they must be mutually
			// Comparable; elements that trackNode appends later are not re-sorted.
			Collections.sort(super.pendingElements);
			while(super.pendingElements.size() > 0)
			{
				// The head is fetched afresh each round instead of iterating, because the actions
				// add split copies to this same list and remove merged, filtered or unwrapped
				// elements from it while the loop runs; remove(item) is harmless if the item is
				// already gone.
				Object item = super.pendingElements.get(0);
				applyActions(item);
				super.pendingElements.remove(item);
			}
			
			if(deferredElements.size() > 0)
			{
				// Eliminate actions run in the order they were deferred, after the queue is empty,
				// so emptiness is judged on the tree as splits, merges, filters and unwrapping
				// left it.
				for(int i=0; i<deferredElements.size(); i++)
				{	
					removeEmptyNodes((W3CElement)deferredElements.get(i), ((Action)deferredActions.get(i)).getArguments());
				}
				deferredElements.clear();
				deferredActions.clear();
			}
		}
	}

	/**
	 * Objects that are not W3CElement and elements with no registered actions are ignored; the
	 * actions run in the order Action's comparison gives, and codes not listed in the switch do
	 * nothing.
	 */
	private void applyActions(Object element)
	{
		if(element instanceof W3CElement)
		{
			W3CElement xmlElement = (W3CElement) element; //xml node
			List actions = (List) super.processMap.get(xmlElement.getID());
			if(actions != null)
			{
				Collections.sort(actions);
				Iterator it = actions.iterator();
				Action action;
				while(it.hasNext())
				{
					action = (Action) it.next();
					switch(action.getActionCode())
					{
						case Action.ACTION_LOOP:
						{
							applySplit(xmlElement, action.getArguments());
							break;
						}
						case Action.ACTION_FILTER:
						{
							applyFilters(xmlElement, action.getArguments());
							break;
						}
						case Action.ACTION_UNIQUE:
						{
							super.removeDuplicateElements(xmlElement, action);
							break;
						}
						case Action.ACTION_SORT:
						{
							super.sortElements(xmlElement, action);
							break;
						}
						case Action.ACTION_VISIBLE:
						{
							removeHiddenElements(xmlElement, action.getArguments());
							break;
						}
						case Action.ACTION_ELIMINATE: //not at this time
						{
							// Eliminate is not applied here; the element and its action wait for
							// the post-pass in process().
							deferredElements.add(xmlElement);
							deferredActions.add(action);
							break;
						}
					}
				}
			}
		}
	}

	private void applySplit(W3CElement element, List argumentList)
	{
		// Each argument is a list of element name, a case-insensitive "TRUE"/"FALSE" option and an
		// element ID, plus aggregate key names at index 3 for "FALSE"; any other option value is
		// skipped.
		Iterator it = argumentList.iterator();
		String option;
		List arguments;
		while(it.hasNext())
		{
			arguments = (List) it.next(); //<parent element name, group by label, parent index>
			option = (String) arguments.get(1);
			if("TRUE".equalsIgnoreCase(option))
			{
				splitElements(element, (String) arguments.get(0), (Integer) arguments.get(2));
			}						
			else if("FALSE".equalsIgnoreCase(option))
			{
				aggregateElements(element, (String) arguments.get(0), (Integer) arguments.get(2), (String[]) arguments.get(3));
			}
		}
	}
	
	private void splitElements(W3CElement parent, String elementName, Integer elementID)
	{
		// Each matching child that has sub-blocks is replaced in place by the copies
		// splitSubBlocks builds; a child without sub-blocks yields an empty list and stays
		// untouched.
		List list = SortHelper.getChildrenElementsByNameAndID(parent, elementName, elementID);
		
		Iterator it = list.iterator();
		while(it.hasNext())
		{
			Node node = (Node) it.next();
        
			List newList = splitSubBlocks(node);
			if(newList.size() > 0)
			{
				// Captured before removal so the copies land where the original stood; if it was
				// the last child, refNode is null and insertBefore appends.
				Node refNode = node.getNextSibling();
				parent.removeChild(node);
				// The whole removed subtree leaves the pending queue, and each inserted copy is
				// registered so its actions still run in this pass.
				trackNode(node, true);
				
				Iterator iterator = newList.iterator();
				while(iterator.hasNext())
				{
					Node newNode = (Node) iterator.next();
					parent.insertBefore(newNode, refNode);  
					trackNode(newNode, false);
				}
			}
		}
	}
	
	private List splitSubBlocks(Node node)
	{
		// Each round yields a shallow copy of node holding deep copies of all leaf and non-element
		// children plus one non-leaf child per run of same-named ones. Example, with L a leaf:
		// children A1, A2, B1, L give (A1, B1, L), since A2 repeats the last taken name; then (A2,
		// L); the third round finds no sub-block, so its copy is dropped. Picked children are
		// detached from node at the start of the next round, leaving node with only what no round
		// took.
		List retList = new ArrayList();
		List removeList = new ArrayList();
		
	    boolean hasSubBlock = true;
	    int type, i;
	    Node childNode, clonedChildNode;
	    String subBlockName;
	    Node clonedNode;
	    
	    while(node.hasChildNodes() && hasSubBlock)
	    {
	    	subBlockName = null;
	        hasSubBlock = false;
	        removeNodes(node, removeList);
	        
	        // A shallow clone keeps the element and its attributes but no children, so each round
	        // starts from an empty copy.
	        clonedNode = node.cloneNode(false);
	        
	        NodeList nodeList = node.getChildNodes();            
	        for(i=0; i<nodeList.getLength(); i++)
	        {
	        	childNode = nodeList.item(i);
	            type = childNode.getNodeType();
	            			
	            if(type == Node.ELEMENT_NODE && !SortHelper.isLeafNode(childNode))
	            {
	            	hasSubBlock = true;
		            if(!childNode.getNodeName().equals(subBlockName))
		            {
		            	//clonedNode does not have any related information about its
		            	//siblings and parents   
		            	removeList.add(childNode);
		            	        	
		            	clonedChildNode= childNode.cloneNode(true);
		            	clonedNode.appendChild(clonedChildNode);
		            	
		            	subBlockName = childNode.getNodeName();		            	
		            }
	            }
	            else
	            {
	            	clonedNode.appendChild(childNode.cloneNode(true));  
	            }
	        }
	        
	        if(hasSubBlock)
	        {
	        	retList.add(clonedNode);
	        }
	    }
	    
	    return retList;
	}
	
	private void removeNodes(Node parent, List list)
	{
		// Emptying the list after detaching lets the next round collect its own picks.
		Iterator it = list.iterator();
		while(it.hasNext())
		{
			parent.removeChild((Node)it.next());
		}
		list.clear();
	}
	
	private void aggregateElements(W3CElement parent, String elementName, Integer elementID, String[] aggKeys)
	{
		List list = SortHelper.getChildrenElementsByNameAndID(parent, elementName, elementID);

		// Fewer than two matching children means nothing to merge.
		if(list.size() > 1)
		{
			Node refNode = (Node) list.get(0);
            
            //aggregate names are the names used to sort on
			String[] aggNames = SortHelper.getAggregateNames(refNode);
			if(aggNames == null)
            {
				/**
*				Without aggregate names every further element is merged into
*				the first one. subBlockMap holds its sub block elements and
*				leafMap its leaf elements.
**/
                Map subBlockMap = SortHelper.getSubBlockElementMap(refNode);
                Map leafMap = SortHelper.getLeafElementMap(refNode);

                for(int i=1; i<list.size(); i++)
                {
                	mergeInto(refNode, (Node) list.get(i), subBlockMap, leafMap);
                }
            }
			else // with aggregate names
			{
            	// The matches are sorted with AggComparator and the sorted order is written back
            	// into list; only the list is reordered, not the children in the document.
            	AggComparator aggComparator = new AggComparator(aggNames, super.enabled);
            	Object[] array = list.toArray();
            	Object[] clone = array.clone();
            	SortHelper.sort(clone, array, 0, array.length, 0, aggComparator);
            	ListIterator z = list.listIterator();
            	for(int x=0; x<array.length; x++)
            	{
            		z.next();
            		z.set(array[x]);
            	}
            	
            	Map subBlockMap;
    			Map leafMap;
            	// The walk runs backward from the last sorted node. Each earlier node is merged
            	// into the current head when the comparator calls them equal or, failing that,
            	// when aggKeys is given and matchByKeys succeeds; otherwise it becomes the new
            	// head with fresh maps. Example: sorted (x1, x2, y1) with x1 and x2 equal makes y1
            	// a head, x2 a new head, and x1 is merged into x2.
            	Node currentNode = (Node) list.get(list.size()-1);
				Node aggNode;
				subBlockMap = SortHelper.getSubBlockElementMap(currentNode);
				leafMap = SortHelper.getLeafElementMap(currentNode);
				            	
            	for(int i=list.size()-2; i>-1; i--)
            	{
            		aggNode = (Node) list.get(i);
            		// matchByKeys runs only when the comparator says unequal, and on success it
            		// has already rewritten the attributes of the head's key children.
            		if(!aggComparator.equals(currentNode, aggNode) && (aggKeys == null || !matchByKeys(currentNode, aggNode, aggKeys)))
            		{
            			currentNode = aggNode;
            			subBlockMap = SortHelper.getSubBlockElementMap(currentNode);
            			leafMap = SortHelper.getLeafElementMap(currentNode);
            		}
            		else
            		{
            			mergeInto(currentNode, aggNode, subBlockMap, leafMap);
            		}
            	}
            }
		}
	}

 	/**
 	 * Detaches node, drops it from the pending queue so its own actions never run, combines
 	 * group-function values when enabled, then moves node's sub-block children into refNode; node
 	 * must share refNode's parent.
 	 */
 	private void mergeInto(Node refNode, Node node, Map subBlockMap, Map leafMap)
	{		
		refNode.getParentNode().removeChild(node);
		
		int index = super.pendingElements.indexOf(node);
	    if(index != -1)
	    {
	       super.pendingElements.remove(index);
	    }
		
		if(enabled) //if group function exists
		{
			NamedNodeMap refnnm = refNode.getAttributes();
			NamedNodeMap nnm =node.getAttributes();
			Node refAttrNode;
			Node attrNode;
			GroupFunction refGF;
			
			if(nnm != null && refnnm != null)
            {
                // Attributes are paired by position, so both elements must list them in the same
                // order; only pairs whose refNode attribute carries a group function are combined.
                for(int i=0; i<nnm.getLength(); i++)
                {
                	refAttrNode = refnnm.item(i);
                	refGF = SortHelper.getGroupFunction(refAttrNode);
                	if(refGF != null)
                	{
                		attrNode = nnm.item(i);
                		accumulate(refGF, SortHelper.getGroupFunction(attrNode));
                	}
                }
            }
			
			Node insertNode, refInsertNode;
			// For each leaf name recorded for refNode, the same-named leaves of both elements are
			// combined at element level, then their attributes by position as above.
			Iterator it = leafMap.keySet().iterator();
			String leafName;

			GroupFunction gf = null;
			while(it.hasNext())
            {									
				leafName = (String)it.next();
				insertNode = SortHelper.getChildByName(node, leafName); 
				
            	refInsertNode = SortHelper.getChildByName(refNode, leafName);
            	if((gf = SortHelper.getGroupFunction(insertNode)) != null)
            	{
            		accumulate(SortHelper.getGroupFunction(refInsertNode), gf);
            	}
                                               
                refnnm = refInsertNode.getAttributes();
                nnm =insertNode.getAttributes();
                if(nnm != null && refnnm != null)
                {
                    for(int i=0; i<nnm.getLength(); i++)
                    {
                        refAttrNode = refnnm.item(i);
                        refGF = SortHelper.getGroupFunction(refAttrNode);
                        if(refGF != null)
                        {
                            attrNode = nnm.item(i);
                            accumulate(refGF, SortHelper.getGroupFunction(attrNode));
                        }
                    }
                }
            }
		}
		
		//move all sub block <b>GI</b> nodes in node into refNode
		Map aggMap = new LinkedHashMap();  //to preserve order
		
		Iterator it = subBlockMap.keySet().iterator();
		String fullname;
		String id;
		String subBlockName;
				
		int id_index;
		List nodeList;
		
		while(it.hasNext())
		{
			fullname = (String)it.next();
			id = null;
			subBlockName = null;
			
			// Keys are a plain element name or name$id; for "line$3" only children named "line"
			// with ID 3 are collected. Each key's value is the child of refNode before which the
			// collected children go.
			id_index = fullname.indexOf("$");
			if(id_index != -1)
			{
				id = fullname.substring(id_index+1);
				subBlockName = fullname.substring(0, id_index);
				nodeList = SortHelper.getChildrenElementsByNameAndID(node, subBlockName, Integer.valueOf(id));
			}
			else
			{
				subBlockName = fullname;
				nodeList = SortHelper.getChildrenElementsByName(node, subBlockName);
			}
						
			aggMap.put(subBlockMap.get(fullname), nodeList);
		}

		Iterator key = aggMap.keySet().iterator();
		Node aggChildNode;
		Node keyNode;
		
		// Each list is inserted in collected order before its anchor, so moved children keep their
		// relative order; insertBefore takes each one out of node.
		while(key.hasNext())
		{
			keyNode = (Node) key.next();
			nodeList = (List) aggMap.get(keyNode);
			it = nodeList.iterator();
			while(it.hasNext())
			{			
				aggChildNode = (Node) it.next();						
				refNode.insertBefore(aggChildNode, keyNode);
			}
		}	
	}

	private boolean matchByKeys(Node currentNode, Node aggNode, String keys[])
	{
		// Each key child is compared on deep clones via mergeValues, so a failing key leaves both
		// real nodes untouched; a key child missing on either side is logged and fails. Only when
		// every key passes are the clones' attributes, possibly updated by mergeValues, moved onto
		// currentNode's real key children, replacing their old ones. An empty keys array returns
		// true.
		Map cloneNodes = new LinkedHashMap();
		Node child;
		Node cloneChild;
		Node aggChild;
		Node cloneAggChild;
		
		for(int i=0; i<keys.length; i++)
		{
			child = SortHelper.getChildByName(currentNode, keys[i]);
			aggChild = SortHelper.getChildByName(aggNode, keys[i]);
			if(child == null)
			{
				LoggerFactory.getLogger().info(currentNode.getNodeName() + " has no such child named \"" + keys[i] + "\"");
				return false;
			}
			if(aggChild == null)
			{
				LoggerFactory.getLogger().info(aggNode.getNodeName() + " has no such child named \"" + keys[i] + "\"");
				return false;
			}
			
			cloneChild = child.cloneNode(true);
			cloneAggChild = aggChild.cloneNode(true);
			if(!mergeValues(cloneChild, cloneAggChild))
			{
				return false;
			}
			
			cloneNodes.put(child, cloneChild);
		}
		
		Iterator it = cloneNodes.keySet().iterator();
		int i;
		while(it.hasNext())
		{
			child = (Node)it.next();
			cloneChild = (Node)cloneNodes.get(child);
			NamedNodeMap nnm = child.getAttributes();
			if(nnm != null)
			{
				//the map is live, so removing shrinks it until it is empty
				for(i=0; i<nnm.getLength();)
				{
					Attr attr = (Attr) nnm.item(i);
					((Element)child).removeAttributeNode(attr);
				}
			}
			
			nnm = cloneChild.getAttributes();
			if(nnm != null)
			{
				// Each transfer removes the attribute from the clone first, so index 0 keeps
				// yielding the next one until the clone has none.
				for(i=0; i<nnm.getLength();)
				{
					Attr attr = (Attr) nnm.item(i);
					((Element)cloneChild).removeAttributeNode(attr);
					((Element)child).setAttributeNode(attr);
				}
			}
		}
		return true;
	}
	
	private boolean mergeValues(Node refNode, Node mergeNode)
	{
		// mergeNode loses its filter markers before any comparison, and its text must equal
		// refNode's unless refNode has a group function while enabled; two null texts count as
		// equal, null against a value does not.
		removeFilterAttributes(mergeNode);
		
		if(enabled && SortHelper.getGroupFunction(refNode) != null)
		{
			//do not compare text content
		}
		else
		{
			String refValue = SortHelper.getTextValue(refNode);
			String mergeValue = SortHelper.getTextValue(mergeNode);
			if((mergeValue != null && !mergeValue.equals(refValue)) 
					|| (refValue != null && !refValue.equals(mergeValue)))
			{
				return false;
			}
		}
		
		NamedNodeMap mergeNnm = mergeNode.getAttributes();
		Attr mergeAttr, filterAttr, refAttr;
		String name, value, refValue;
		int index;
		
		// Every attribute of mergeNode other than group-function ones must agree with refNode's.
		// When refNode's marker for that attribute is present and not "true", nothing is compared:
		// refNode takes mergeNode's value and the marker becomes "true", so later merges must
		// match it. Example: ref a="1" marked "false" and merge a="2" leave ref a="2" marked
		// "true".
		if(mergeNnm != null)
        {
            for(int i=0; i<mergeNnm.getLength(); i++)
            {
                mergeAttr = (Attr) mergeNnm.item(i);
                name = mergeAttr.getName();
                value = mergeAttr.getValue();
                
                index = name.indexOf("__FAKED_FILTER_ATTRIBUTE__");
                if(enabled && SortHelper.getGroupFunction(mergeAttr) != null)
                {
                	//do not compare attribute value
                }
                else
                {
                	// A plain marker attribute is compared with refNode's own; getAttribute
                	// returns an empty string when refNode lacks it.
                	if("__FAKED_FILTER_ATTRIBUTE__".equals(name) && value != null && refNode != null && !value.equals(((Element) refNode).getAttribute(name)))
                	{
                    	return false;
                	}
                	if(refNode != null) 
                	{
                		filterAttr = SortHelper.getFakedFilterAttr(refNode, name);
                		refAttr = ((Element) refNode).getAttributeNode(name);
                		refValue = refAttr != null ? refAttr.getValue() : null;
                    
                		if(filterAttr != null)
                		{
                			if("true".equalsIgnoreCase(filterAttr.getValue()))
                			{
                				if((value != null && !value.equals(refValue)) || (refValue != null && !refValue.equals(value)))
                				{
                					return false;
                				}
                			}
                			else
                			{
                				refAttr.setValue(value);
                				filterAttr.setValue("true");
                			}
                		}
                		else
                		{
                			if((value != null && !value.equals(refValue)) || (refValue != null && !refValue.equals(value)))
                			{
                				return false;
                			}
                		}	                    	
                	}
                }
            }
        }
		return true;
	}
	
	private void removeFilterAttributes(Node mergeNode)
	{
		// For each ordinary attribute that has a marker, the attribute is dropped when its marker
		// reads "false", and the marker is dropped in any case; markers are only ever removed
		// through their attribute.
		NamedNodeMap mergeNnm = mergeNode.getAttributes();
        Attr mergeAttr;
        Attr filterAttr;
        String name;
        String value;
        int index;
        
        if(mergeNnm != null)
        {
            for(int i=0; i<mergeNnm.getLength(); i++)
            {
                mergeAttr = (Attr) mergeNnm.item(i);
                name = mergeAttr.getName();
                value = mergeAttr.getValue();
                
                index = name.indexOf("__FAKED_FILTER_ATTRIBUTE__");
                if(index == -1) //do not process faked filter attribute
                {
                	filterAttr = SortHelper.getFakedFilterAttr(mergeNode, name);
                	if(filterAttr != null)
                	{
                		if("false".equalsIgnoreCase(filterAttr.getValue()))
    					{
                			((Element) mergeNode).removeAttributeNode(mergeAttr);
                			i--;
    					}
                		((Element) mergeNode).removeAttributeNode(filterAttr);
                		// The marker may sit before or after the attribute, so the scan starts over.
                		i = -1;
                	}
                }
            }
        }
	}
	
	private void applyFilters(W3CElement parent, List argumentList)
	{
		// Each argument holds element name, option and element ID, plus attribute name and
		// namespace URI for option "2". Option "0" reads the last marker child, "1" a marker
		// attribute on the element, "2" a per-attribute marker; a case-insensitive "FALSE" removes
		// the element or attribute, any other value keeps it, and the marker is removed either
		// way. Other options do nothing.
		Iterator iterator = argumentList.iterator();
		String option;
		List arguments;
		String elementName;
		Integer elementID;
		List list;
		Iterator it;
		Node child;
		Element element;
		String value;
		Node fakedNode;
		int index;
		Attr fakedAttr;
		String attrName;
		String uri;
		
		while(iterator.hasNext())
		{
			arguments = (List)iterator.next();
			elementName = (String) arguments.get(0);
			option = (String)arguments.get(1);
			elementID = (Integer) arguments.get(2);
			list = SortHelper.getChildrenElementsByNameAndID(parent, elementName, elementID);
			if("0".equals(option))
			{
				it = list.iterator();
				while(it.hasNext())
				{
					child = (Node) it.next();
					fakedNode = SortHelper.getLastChildByName(child, "__FAKED_FILTER_ELEMENT__");
					value = SortHelper.getTextValue(fakedNode);
					if("FALSE".equalsIgnoreCase(value))
					{
						parent.removeChild(child);
						// Here the child's whole subtree leaves the pending queue; option "1"
						// below drops only the child itself.
						trackNode(child, true);
					}
					else
					{
						child.removeChild(fakedNode);
					}
				}
			}
			else if("1".equals(option))
			{
				it = list.iterator();
				while(it.hasNext())
				{
					child = (Node) it.next();
					element = (Element) child;
					value = element.getAttribute("__FAKED_FILTER_ELEMENT__");
					if("FALSE".equalsIgnoreCase(value))
					{
						parent.removeChild(child);
						index = super.pendingElements.indexOf(child);
					    if(index != -1)
					    {
					       super.pendingElements.remove(index);
					    }
					}
					else
					{
						element.removeAttribute("__FAKED_FILTER_ELEMENT__");
					}
				}
			}
			else if("2".equals(option))
			{
				attrName = (String) arguments.get(3);
				uri = (String) arguments.get(4);
				it = list.iterator();
				while(it.hasNext())
				{
					element = (Element) it.next();
					// A non-empty URI switches both lookup and removal to namespace-aware calls;
					// the marker name is the fixed prefix followed by attrName.
					if(uri != null && uri.length() > 0)
					{
						fakedAttr = element.getAttributeNodeNS(uri, "__FAKED_FILTER_ATTRIBUTE__"+attrName);
					}
					else
					{
						fakedAttr = element.getAttributeNode("__FAKED_FILTER_ATTRIBUTE__"+attrName);
					}
					value = SortHelper.getTextValue(fakedAttr);
					if("FALSE".equalsIgnoreCase(value) && attrName != null)
					{						
						if(uri != null && uri.length() > 0)
						{
							element.removeAttributeNS(uri, attrName);
						}
						else
						{
							element.removeAttribute(attrName);
						}	
					}					
					element.removeAttributeNode(fakedAttr);
				}
			}
		} 
	}
	
	private void removeHiddenElements(W3CElement parent, List argumentList)
	{
		// Each argument holds element name and element ID; the visibility marker child is always
		// removed, and a child whose marker reads "FALSE" is replaced by its own children at the
		// same place.
		Iterator iterator = argumentList.iterator();
		List arguments;
		String elementName;
		Integer elementID;
		List list;
		Iterator it;
		Node child, refNode;
		Node fakedNode;
		String value;
		NodeList grandChildren;
		int index;
		int i;
		
		while(iterator.hasNext())
		{
			arguments = (List)iterator.next();
			elementName = (String) arguments.get(0);
			elementID = (Integer) arguments.get(1);
            list = SortHelper.getChildrenElementsByNameAndID(parent, elementName, elementID);
		
			it = list.iterator();
	        while(it.hasNext())
	        {
	            child = (Node) it.next();
	            // Captured before the child is detached so its children land exactly where it
	            // stood; null means append at the end.
	            refNode = child.getNextSibling();
	            
	            fakedNode = SortHelper.getChildByName(child, "__FAKED_VISIBLE_ELEMENT__");
	            value = SortHelper.getTextValue(fakedNode); 
	            child.removeChild(fakedNode);
	            if("FALSE".equalsIgnoreCase(value))
	            {
	            	// The child's own actions run now, before it is unwrapped, because it is
	            	// dropped from the pending queue below.
	            	applyActions(child);
	                parent.removeChild(child);
	
	                //each insert moves the first grandchild out, so the index stays at 0
	                grandChildren = child.getChildNodes();
	                i =0;
	                while(i < grandChildren.getLength())
	                {
	                    parent.insertBefore(grandChildren.item(i), refNode);
	                    i--;
	                    i++;
	                }
	                 
	                index = super.pendingElements.indexOf(child);
	                if(index != -1)
	                {
	                	super.pendingElements.remove(index);
	                }
	            }
	        }
		}
	}
	
	private void removeEmptyNodes(W3CElement parent, List argumentList)
	{
		// Each argument holds element name, element ID and a type: "leaf" prunes with
		// removeEmptyLeaf, "parent" with removeEmptyParent, and other types are ignored.
		Iterator it = argumentList.iterator();
		List list;
		List arguments;
		String elementName;
		Integer elementID;
		String type;
		
		while(it.hasNext())
		{
			arguments = (List)it.next();
			elementName = (String) arguments.get(0);
			elementID = (Integer) arguments.get(1);
			type = (String) arguments.get(2);
			
			list = SortHelper.getChildrenElementsByNameAndID(parent, elementName, elementID);
			for(Iterator iterator=list.iterator(); iterator.hasNext();)
			{
				Node childNode = (Node) iterator.next();
				if("leaf".equalsIgnoreCase(type))
				{
					removeEmptyLeaf(childNode);
				}
				else if("parent".equalsIgnoreCase(type))
				{
					removeEmptyParent(childNode);
				}
			}
		}
	}
	
	private boolean removeEmptyLeaf(Node node)
	{
		// Returns true when node was removed. Blank attributes are deleted first; node then goes
		// if no non-blank text child, surviving element child or non-blank attribute remains. Only
		// TEXT_NODE children count as content, so comments or CDATA sections do not keep it.
		// Example: <a x=" "><b/></a> loses x, then b, then a.
		boolean isEmpty = true;
		boolean hasChild = false;
		boolean hasAttribute = false;
		short type;
		int i;
		NamedNodeMap nnm;
		Node attrNode;
		String attrValue;
		
		if(node.hasAttributes())
		{
			nnm = node.getAttributes();
            if(nnm != null)
            {
                for(i=0; nnm != null && i<nnm.getLength();)
                {
                    attrNode = nnm.item(i);
                    attrValue = attrNode.getNodeValue();
                    if(attrValue == null || attrValue.trim().length() <= 0)
                    {
                       ((Element)node).removeAttributeNode((Attr)attrNode);
                       // The live map shrinks on removal, so i stays put to read the attribute
                       // that moved into this slot.
                       nnm = node.getAttributes();
                    }
                    else
                    {
                    	hasAttribute = true;
                        i++;
                    }
                }
            }
        }
				
		if(node.hasChildNodes())
		{
			NodeList list = node.getChildNodes();
			Node child;
			String content;			
			
			for(i=0; i<list.getLength();i++)
			{
				child = list.item(i);
				type = child.getNodeType();
				if(type == Node.TEXT_NODE)
				{
					content = child.getNodeValue();
					if(content != null && content.trim().length() > 0)
					{
						isEmpty = false;
					}
				}
				else if(type == Node.ELEMENT_NODE)
	            {
	                if(!removeEmptyLeaf(child))         
	                {
	                	hasChild = true;
	                }
	                else
	                {
	                	// A removed child shifts later siblings down, so the index steps back to
	                	// read the same slot again.
	                	list = node.getChildNodes();
	                	i--;
	                }
	            }
			}
		}
	
		if(isEmpty && !hasChild && !hasAttribute)
        {
            node.getParentNode().removeChild(node);
            super.pendingElements.remove(node);
            return true;
        }
		return false;
	}
	
	private int removeEmptyParent(Node node)
	{
		// Returns 0 when node was removed, 1 for a leaf kept because it has no attributes and no
		// element children, and 2 when kept otherwise; blank attributes stay in place and xmlns
		// declarations never count as content.
		boolean isEmpty = true;
		boolean hasEmptyChild = true;
		boolean hasAttribute = false;
		boolean hasChildren = false;
		int i;
		
		if(node.hasAttributes())
		{
			NamedNodeMap nnm = node.getAttributes();
            if(nnm != null)
            {
                for(i=0; i<nnm.getLength(); i++)
                {
                    Node attrNode = nnm.item(i);
                    if(!attrNode.getNodeName().startsWith("xmlns")) //any attribute count except namespace
                    {
                       String attrValue = attrNode.getNodeValue();
                       if(attrValue != null && attrValue.trim().length() > 0)
                       {
                          hasAttribute = true;
                          break;
                       }
                    }
                }
            }
        }
		
		if(node.hasChildNodes())
		{
			short type;
			NodeList list = node.getChildNodes();
			Node child;
			String content;
			int stat;
			
			for(i=0; i<list.getLength(); i++)
			{
				child = list.item(i);
				type = child.getNodeType();
				if(type == Node.TEXT_NODE)
				{
					content = child.getNodeValue();
					if(content != null && content.trim().length() > 0)
					{
						isEmpty = false;
					}
				}
				else if(type == Node.ELEMENT_NODE)
				{
					// A child returning 1 still counts as empty, so a parent of only bare leaves
					// is removed with them, while a 2 keeps this node. Example, if SortHelper
					// treats q as a leaf and p not: <p><q/></p> gives 1 for q and 0 for p.
					stat = removeEmptyParent(child);
					if(stat == 0)
					{
						list = node.getChildNodes();
						i--;
					}
					else if(stat == 2)
					{
						hasEmptyChild = false;
					}
					hasChildren = true;
				}
			}
		}
		
		if(isEmpty && !hasAttribute)
        {
			// A leaf with any attribute at all, even blank or xmlns, or with element children is
			// removed; hasChildren stays true even when those children were removed.
			if(SortHelper.isLeafNode(node))
			{
				if(!node.hasAttributes() && !hasChildren)
				{
					return 1; //leaf with not attributes or child
				}
	            node.getParentNode().removeChild(node);
	            super.pendingElements.remove(node);
	            return 0;
			}
			else if(hasEmptyChild)
			{
	            node.getParentNode().removeChild(node);
	            super.pendingElements.remove(node);
	            return 0;
			}
        }
		return 2;
	}
	
	private void accumulate(GroupFunction refGF, GroupFunction gf)
	{
		// The type code of refGF picks the rule: 4 keeps the smaller min, 3 the larger max, 0 and
		// 1 add the sums, any other code only adds counts, and every code adds counts. Example:
		// min 5 against 3 gives 3, counts 2 and 1 give 3.
		switch(refGF.getGType())
		{
			case 4 :
			    refGF.min = refGF.min < gf.min ? refGF.min : gf.min;
			    break;             
	        case 3 :
	        	refGF.max = refGF.max > gf.max ? refGF.max : gf.max;
	        	break;
	        case 0 :
	            refGF.sum = refGF.sum += gf.sum;
	            break;
	        case 1 :
	        	refGF.sum = refGF.sum += gf.sum;
	            break;
		}
		refGF.count = refGF.count + gf.count;
	}
	
	private void trackNode(Node node, boolean remove)
	{
		// The node is added to or removed from the pending queue only when processMap has actions
		// for its ID, then its descendants likewise; recursion stops at children that are not
		// W3CElement, such as text nodes.
		if(node instanceof W3CElement)
		{
			if(super.processMap.get(((W3CElement)node).getID()) != null)
			{
				if(remove)
				{
					super.pendingElements.remove(node);
				}
				else
				{
					super.pendingElements.add(node);
				}
			}
			
			NodeList nodeList = node.getChildNodes();
			for(int i=0; i<nodeList.getLength(); i++)
			{
				Node childNode = nodeList.item(i);
				trackNode(childNode, remove);
			}
		}
	}
}
