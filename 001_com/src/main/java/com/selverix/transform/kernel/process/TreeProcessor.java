/*
 * Runs queued per-element actions over a DOM tree of W3CElement nodes. The pending nodes in
 * processNodes are sorted and taken one at a time. Each node's action list is looked up in
 * processMap by element ID and dispatched by action code to sorting, uniqueness, filtering,
 * visibility unwrapping, loop splitting or aggregation. Eliminate actions are held back in two
 * parallel lists and run only after the queue is empty. Each structural change (removal,
 * splitting, merging, unwrapping) is mirrored into processNodes, so removed nodes are skipped and
 * new copies still get their actions. Merging combines GroupFunction accumulators and honours
 * filter marker attributes.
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
 * processNodes, processMap, hasGroupFunc, sort and unique are not declared here, so they come from
 * AbstractProcessor and are state shared with it.
 */
public class TreeProcessor extends AbstractProcessor{
	
	/**
	 * Parallel lists: entry i of eliminateNodes is the element that the eliminate action at entry
	 * i of eliminateActions applies to, so both must always be added and cleared together.
	 */
	List eliminateNodes = new ArrayList();
	List eliminateActions = new ArrayList();
	
	static long lastTime=0;
	
	public void process(SimpleTable simpleTable) {}
	
	public void reset() {
		super.reset();
		
		// Fresh lists mean a reused processor starts with no eliminations left over from the
		// previous run.
		eliminateNodes = new ArrayList();
		eliminateActions = new ArrayList();
	}
	
	public void process() {
				
		if (processNodes.size() > 0) {
			
			// The elements' own ordering decides which node is handled first; nodes added later by
			// loop splitting are appended after this sort and so come last.
			Collections.sort(processNodes);
				
			// Always taking index 0 and removing by object is needed because performAction can
			// itself add to or remove from processNodes, which would break an index or iterator
			// walk.
			for (; processNodes.size() > 0;) {
				
				Object node = processNodes.get(0);

				performAction(node);
				processNodes.remove(node);
						
			}
						
			if(eliminateNodes.size()>0){
				for(int i=0;i<eliminateNodes.size();i++){		
					// Pairs the i-th deferred element with the argument list of the i-th deferred
					// action.
					eliminate((W3CElement)eliminateNodes.get(i),((Action)eliminateActions.get(i)).getArguments());
				}									
				eliminateNodes.clear();
				eliminateActions.clear();
			}			
		}

	}

	private void performAction(Object node) {
				
		if (node instanceof W3CElement) {
			
			W3CElement e = (W3CElement)node;
						
			// A null list means no actions were registered for this element ID, and the node is
			// simply dropped from the queue.
			List actionLst = (List)processMap.get(e.getID());
			
			if(actionLst!=null){
				
				// Actions are sorted by their own ordering, so their run order does not depend on
				// the order they were registered in.
				Collections.sort(actionLst);
									
				for (Iterator i=actionLst.iterator(); i.hasNext();) {
									
					Action action = (Action)i.next();
									
					// Codes: 10 sort, 9 unique, 8 filter, 11 visible, 12 deferred eliminate, 7
					// loop; any other code is ignored.
					switch (action.getActionCode()) {
									
					case 10: 
						super.sort(e,action); 
						break;
									
					case 9: 
						super.unique(e,action); 
						break;
									
					case 8:
						filter(e,action.getArguments()); 
						break;
									
					case 11: 
						visible(e,action.getArguments()); 
						break;
									
					case 12:
						//eliminate runs after all other actions are done
						eliminateNodes.add(e);
						eliminateActions.add(action);
						break;
						
					case 7: 
						loop(e,action.getArguments()); 
						break;
					}
				}
			}
						
			}				
		}

		/**
		 * Each argument is a list of name, static flag, ID and aggregate keys. "TRUE" splits the
		 * matching children, "FALSE" aggregates them, and any other flag value does nothing.
		 */
		private void loop(W3CElement parent, List args){
			
			
			for (Iterator i=args.iterator(); i.hasNext();){
				List argLst = (List)i.next();
				String isStatic = (String)argLst.get(1);
				
				if("TRUE".equalsIgnoreCase(isStatic)){					
					loop(parent,(String)argLst.get(0),(Integer)argLst.get(2));
				}else if("FALSE".equalsIgnoreCase(isStatic)){
					aggregate(parent,(String)argLst.get(0),(Integer)argLst.get(2),(String[])argLst.get(3));
				}
				
			}
				
			

		}
		
		/**
		 * Each matching child that processLoop splits is replaced in place by its copies, and the
		 * queue is updated for the removed subtree and for each inserted subtree.
		 */
		private void loop(W3CElement parent, String name, Integer id){
			
			List list = SortHelper.getChildrenElementsByNameAndID(parent,name,id);
			
			for (Iterator it= list.iterator();it.hasNext();){
			
				Node node = (Node)it.next();
				
				List tempChildren = processLoop(node);
				
				//用拆分出来的节点替换原节点
				if (tempChildren.size() > 0) {
					
					// Read before removal, since a detached node has no siblings; if it is null,
					// insertBefore appends the copies at the end of parent.
					Node refNode = node.getNextSibling();
					
					parent.removeChild(node);
					refreshProcessNodes(node,true);
					
					for (Iterator i=tempChildren.iterator();i.hasNext();){
						Node child = (Node)i.next();
						parent.insertBefore(child,refNode);
						refreshProcessNodes(child,false);	
					}
				}
			}
		}
		
		/*
		 * 分离叶子节点和子表：每一轮拷贝所有叶子节点，并为每种子表各取一个，生成相对独立的节点。
		 */
		private List processLoop(Node node){
			
			List retList = new ArrayList();
			List removeList = new ArrayList();
								
			boolean hasSubBlock = true;

			// Each pass copies every leaf and non-element child, plus each sub-block whose name
			// differs from the last one taken in that pass. For children A1 A2 B1, pass one yields
			// A1 and B1, pass two yields A2, and pass three finds no sub-block and stops. A node
			// without sub-blocks yields an empty list.
			while(node.hasChildNodes() && hasSubBlock){
				
				String subBlockName = null;
				
				hasSubBlock = false;
				
				// Sub-blocks taken in the previous pass are detached before cloning so they are
				// not copied again; on the first pass the list is empty.
				removeChildren(node,removeList);
				
				Node clonedNode = node.cloneNode(false);
				
				NodeList nodeList = node.getChildNodes();

				for(int i=0;i<nodeList.getLength();i++){
				
					Node cur = nodeList.item(i);
					short type = cur.getNodeType();
					
					if(type == Node.ELEMENT_NODE && !SortHelper.isLeafNode(cur)){
						
						hasSubBlock = true;
						String curName = cur.getNodeName();
						
						if(!curName.equals(subBlockName)){
												
							removeList.add(cur);
							Node clonedCur = cur.cloneNode(true);
							clonedNode.appendChild(clonedCur);							
							subBlockName = cur.getNodeName();	
							
						}
						
					}else{
						clonedNode.appendChild(cur.cloneNode(true));
					}
									
				}
				
				if(hasSubBlock){
					retList.add(clonedNode);
				}

			}
			
			return retList;
			
		}
		
		/**
		 * Clears the list afterwards so it can collect the next pass's sub-blocks.
		 */
		private void removeChildren(Node parent, List list){
			
			for(Iterator it=list.iterator();it.hasNext();)
				parent.removeChild((Node)it.next());
			
			list.clear();
		}



		/*
		 *第一步，获得参照节点的所有叶子节点和子表。
		 *第二步，扫描其余节点，可以聚合的合并到参照节点中。
		 */
		private void aggregate(W3CElement parent, String name, Integer id,
				String[] aggKeys) {

			List list = SortHelper.getChildrenElementsByNameAndID(parent,name,id);

			// With fewer than two matching nodes there is nothing to merge.
			if (list.size() > 1) {
				
				Node refNode = (Node)list.get(0);
				String[] aggNames = SortHelper.getAggregateNames(refNode);
				
				// Without aggregate names on the reference, every other matching node is merged
				// into the first one unconditionally.
				if(aggNames==null){
					
					Map subBlockMap = SortHelper.getSubBlockElementMap(refNode);
					Map leafMap = SortHelper.getLeafElementMap(refNode);
					
					for(int i=1;i<list.size();i++){
						
						Node node = (Node)list.get(i);
						aggregate(refNode, node, subBlockMap, leafMap);
						
					}

				}else{
					
					AggComparator aggComparator = new AggComparator(aggNames, hasGroupFunc);
					// Sorting makes nodes that are equal under aggNames adjacent, so one backward
					// pass can merge each run into a single reference.
					Collections.sort(list, aggComparator);
				
				//从后往前扫描排序后的节点，能聚合的合并到当前参照节点，否则换成新的参照节点
					
				//负责连续对比的节点
					Node referNode = (Node)list.get(list.size()-1);
				//负责连续对比的节点的MAP
					Map referMap = SortHelper.getSubBlockElementMap(referNode);
				//叶子节点的MAP
					Map constMap = SortHelper.getLeafElementMap(referNode);
				
					// Nodes are walked from the end back to the front. A node that cannot be
					// merged becomes the new reference, and referMap and constMap follow it.
					for (int i = list.size() - 2; i > -1; i--) {
						
				//负责加入的节点
						Node insertNode = (Node)list.get(i);
						// The comparator is checked first. Only if it differs are the aggKeys
						// leaves tried, and when processAggElements succeeds it has already
						// written the merged attributes into referNode.
						if (!aggComparator.equals(referNode, insertNode) && (aggKeys == null || !processAggElements(referNode, insertNode, aggKeys))) {
							referNode = insertNode;
							referMap = SortHelper.getSubBlockElementMap(referNode);
							constMap = SortHelper.getLeafElementMap(referNode);
						}else{
							aggregate(referNode, insertNode, referMap, constMap);
						}
				
					}
					
				}
							
			}
			
		}

		/*
		 * 把node合并到refNode：累加group函数的值，并把node的子表插到refNode对应的子表之前。
		 */
		private void aggregate(Node refNode, Node node, Map subBlockMap, Map leafMap){
			
			// Detaching the node and dropping it from the queue stops its actions from running
			// after it has been merged away.
			refNode.getParentNode().removeChild(node);
			int index = processNodes.indexOf(node);
			if(index!=-1) processNodes.remove(index);
			
			if(hasGroupFunc){
				
				NamedNodeMap refNnm = refNode.getAttributes();
				NamedNodeMap nnm = node.getAttributes();
				
				// Attributes are paired by position, so the i-th attribute of node is combined
				// into the i-th attribute of refNode.
				for (int i = 0; i < nnm.getLength(); i++) {
					Node refAttrNode = refNnm.item(i);
					GroupFunction refGF = SortHelper.getGroupFunction(refAttrNode);
					if(refGF!=null){
						Node attrNode = nnm.item(i);
						processGroupFunction(refGF, SortHelper.getGroupFunction(attrNode));
					}
				}
				
				// For each leaf name of the reference, the group functions on the matching leaf
				// children and on their attributes are combined positionally.
				for (Iterator it = leafMap.keySet().iterator();it.hasNext();){
					
					String leafName = (String)it.next();
					Node insertNode = SortHelper.getChildByName(node, leafName);
					Node refInsertNode = SortHelper.getChildByName(refNode, leafName);
					
					GroupFunction gf = SortHelper.getGroupFunction(insertNode);
					if(gf!=null){
						processGroupFunction(SortHelper.getGroupFunction(refInsertNode), gf);
					}
					
					refNnm = refInsertNode.getAttributes();
					nnm = insertNode.getAttributes();
					if(nnm!=null){
						for (int i = 0; i < nnm.getLength(); i++) {
							Node refAttrNode = refNnm.item(i);
							GroupFunction refGF = SortHelper.getGroupFunction(refAttrNode);
							if(refGF!=null){
								Node attrNode = nnm.item(i);
								processGroupFunction(refGF, SortHelper.getGroupFunction(attrNode));
							}
						}
					}
				}
			}
			
			//subBlockMap的key是"名字$ID"或"名字"，value是refNode中用来定位插入位置的节点
			Map aggMap = new HashMap();
			
			for (Iterator it = subBlockMap.keySet().iterator();it.hasNext();){
				
				String fullName = (String)it.next();
				// For example "row$3" splits into the name "row" and the ID 3; a key with no "$"
				// matches by name only.
				int idIndex = fullName.indexOf("$");
				List nodeList;
				
				if(idIndex!=-1){
					String id = fullName.substring(idIndex+1);
					String subBlockName = fullName.substring(0,idIndex);
					nodeList = SortHelper.getChildrenElementsByNameAndID(node,subBlockName,Integer.valueOf(id));
				}else{
					nodeList = SortHelper.getChildrenElementsByName(node,fullName);
				}
				
				// The value node in refNode becomes the key, so every sub-block list of node is
				// grouped under the place it must be inserted before.
				aggMap.put(subBlockMap.get(fullName), nodeList);
			}
			
			for (Iterator it = aggMap.keySet().iterator();it.hasNext();){
				
				Node keyNode = (Node)it.next();
				List nodeList = (List)aggMap.get(keyNode);
				
				for (Iterator i = nodeList.iterator();i.hasNext();){
					// insertBefore moves each sub-block out of the merged node and places it ahead
					// of refNode's own matching block.
					refNode.insertBefore((Node)i.next(),keyNode);
				}
			}
		}

		/*
		 * 逐个合并aggKeys指定的叶子子节点，全部能合并时才把合并结果的属性写回currentNode的子节点。
		 */
		private boolean processAggElements(Node currentNode, Node insertNode,
				String[] aggKeys) {
					
			Map cloneNodes = new HashMap();
							
			for (int i = 0; i < aggKeys.length; i++) {
				Node child = SortHelper.getChildByName(currentNode, aggKeys[i]);
				Node aggChild = SortHelper.getChildByName(insertNode, aggKeys[i]);
				if (child == null) {
					LoggerFactory.getLogger().info(new StringBuffer().append( currentNode.getNodeName()).append(" has no such child named \"").append(aggKeys[i]).append("\"").toString());
					return false;
				}
				
				if (aggChild == null) {
					LoggerFactory.getLogger().info(new StringBuffer().append( insertNode.getNodeName()).append(" has no such child named \"").append(aggKeys[i]).append("\"").toString());
					return false;
				}
				// Clones are merged, so a failure on a later key returns false and leaves both
				// original elements unchanged.
				Node cloneChild = child.cloneNode(true);
				Node cloneAggChild = aggChild.cloneNode(true);

				if (!mergeLeafElements(cloneChild, cloneAggChild)) {
					return false;
				}
				
				cloneNodes.put(child, cloneChild);	
			}
			
			//将clone的child的值设置到原节点上,以removeAttr加到新的节点上的方法更动原节点
			for (Iterator it = cloneNodes.keySet().iterator();it.hasNext();){
				
				Node child = (Node)it.next();	
				Node cloneChild  = (Node)cloneNodes.get(child);
				NamedNodeMap nnm = child.getAttributes();

				//nnm是动态的,每次删除第一个直到为空
				while (nnm.getLength() > 0) {
					Attr attr = (Attr) nnm.item(0);
					((Element)child).removeAttributeNode(attr);
				}
				
				nnm = cloneChild.getAttributes();
								
				// Each attribute is removed from the clone before being set on child, since the
				// DOM rejects an Attr that is still owned by another element.
				while (nnm.getLength() > 0) {
					
					Attr attr = (Attr) nnm.item(0);
					((Element)cloneChild).removeAttributeNode(attr);
					((Element)child).setAttributeNode(attr);
					
				}
				
			}
				
			return true;

		}


		/**
		 * Returns false as soon as a text value or a non-group attribute conflicts; on success
		 * refNode holds the merged attribute values.
		 */
		private boolean mergeLeafElements(Node refNode, Node mergeNode){
			
			//去掉faked filter attribute
			doFilter(mergeNode);
			
			//不是group函数的节点,文本值必须相同才能合并
			if(!hasGroupFunc||SortHelper.getGroupFunction(refNode)==null){
				String refValue = SortHelper.getTextValue(refNode);
				String mergeValue = SortHelper.getTextValue(mergeNode);
			
				// Together the two tests pass only when both values are null or both are equal
				// strings, e.g. "A" and "A" pass, while null and "A" fail.
				if((mergeValue!=null&&!mergeValue.equals(refValue))
					||(refValue!=null&&!refValue.equals(mergeValue))){
					return false;
				}
			}
			
			NamedNodeMap mergeNnm = mergeNode.getAttributes();
		
			for (int i = 0; i < mergeNnm.getLength(); i++) {
					
				Attr mergeAttr = (Attr)mergeNnm.item(i);
				String name = mergeAttr.getName();
				String value = mergeAttr.getValue();
				int index = name.indexOf("__FAKED_FILTER_ATTRIBUTE__");
				
				// Group-function attributes are skipped here, because aggregate combines them
				// separately.
				if(!hasGroupFunc||SortHelper.getGroupFunction(mergeAttr)==null){
					
					if("__FAKED_FILTER_ATTRIBUTE__".equals(name) && 
						!value.equals(((Element)refNode).getAttribute(name)))
							return false;
					
					// With a companion marker, a "true" marker requires equal values; any other
					// marker value lets refNode take the merged value and sets the marker to
					// "true".
					Attr filterAttr = SortHelper.getFakedFilterAttr(refNode, name);
						
					Attr refAttr = ((Element)refNode).getAttributeNode(name);
					String refValue = refAttr != null ? refAttr.getValue() : null;
					if (filterAttr != null) {
						if ("true".equalsIgnoreCase(filterAttr.getValue())) {
							if ((value != null && !value.equals(refValue))||
								(refValue!=null&&!refValue.equals(value))) {
								return false;
							}
						} else {
							refAttr.setValue(value);
							filterAttr.setValue("true");
						}
					} else {
						// Without a marker, the attribute values must match exactly, with null
						// treated as in the text check above.
						if ((value != null && !value.equals(refValue))
								|| (refValue != null && !refValue.equals(value)))
							return false;
					}
				}
			}
						
			return true;
		}
		
		/**
		 * Called on the cloned merge node, so the marker attributes are stripped only from the
		 * copy being compared.
		 */
		private void doFilter(Node mergeNode){
			
			NamedNodeMap mergeNnm = mergeNode.getAttributes();
			
			// The NamedNodeMap is live. Each removal shifts the later attributes down, hence the
			// scan starts over after it. The companion marker is always dropped, and the real
			// attribute is dropped only when the marker says "false".
			for (int i = 0; i < mergeNnm.getLength(); i++) {
						
				Attr mergeAttr = (Attr)mergeNnm.item(i);
				String name = mergeAttr.getName();
				String value = mergeAttr.getValue();
				
				int index = name.indexOf("__FAKED_FILTER_ATTRIBUTE__");
								
				if (index==-1){
					 
					Attr filterAttr = SortHelper.getFakedFilterAttr(mergeNode,name);
					if(filterAttr!=null){
						if ("false".equalsIgnoreCase(filterAttr.getValue())){
							((Element)mergeNode).removeAttributeNode(mergeAttr);
							i--;
						}
						((Element)mergeNode).removeAttributeNode(filterAttr);
						i = -1;		
					}
				}
			}			
		}

		/**
		 * Each argument lists table name, flag and ID; flag "2" also carries an attribute name and
		 * a namespace URI.
		 */
		private void filter(W3CElement parent,List args){
							
			for (Iterator i=args.iterator(); i.hasNext();){
				
				List l = (List)i.next();
				String tableName = (String)l.get(0);
				String flag = (String)l.get(1);
				Integer id = (Integer)l.get(2);
				
				List list = SortHelper.getChildrenElementsByNameAndID(parent,tableName,id);
				
				// Flag "0": the marker is the last child element; the text FALSE removes the whole
				// row and its subtree from the queue, while any other value drops only the marker.
				if("0".equals(flag)){
					for (Iterator it= list.iterator();it.hasNext();){
								
						Node child = (Node)it.next();
						Node faked = SortHelper.getLastChildByName(child,"__FAKED_FILTER_ELEMENT__");
						
						String value = SortHelper.getTextValue(faked);

						if("FALSE".equalsIgnoreCase(value)){
							parent.removeChild(child);
							refreshProcessNodes(child,true);	
						}else{
							child.removeChild(faked);
						}
	
					}
				}else if("1".equals(flag)){
					// Flag "1": the marker is an attribute; FALSE removes the row, but only the
					// row itself is taken out of the queue.
					for (Iterator it= list.iterator();it.hasNext();){
						
						Node child = (Node)it.next();
						String value = ((Element)child).getAttribute("__FAKED_FILTER_ELEMENT__");
						
						if("FALSE".equalsIgnoreCase(value)){
							parent.removeChild(child);
							int index = processNodes.indexOf(child);
							if(index!=-1) processNodes.remove(index);
						}else{
							((Element)child).removeAttribute("__FAKED_FILTER_ELEMENT__");
						}
						
					}
				}else if("2".equals(flag)){
					
					// Flag "2": the marker attribute is named after the real attribute and is
					// looked up in the namespace when a URI is given.
					String attrName = (String)l.get(3);
					String uri = (String)l.get(4);
					
					for (Iterator it= list.iterator();it.hasNext();){
						
						Element child = (Element)it.next();	
						Attr faked;
						if(uri!=null&&uri.length()>0){
							faked = child.getAttributeNodeNS(uri,"__FAKED_FILTER_ATTRIBUTE__"+attrName);
						}else{
							faked = child.getAttributeNode("__FAKED_FILTER_ATTRIBUTE__"+attrName);
						}
						
						String value = SortHelper.getTextValue(faked);
						if("FALSE".equalsIgnoreCase(value)&&attrName!=null){
							if(uri!=null&&uri.length()>0){
								child.removeAttributeNS(uri,attrName);
							}else{
								child.removeAttribute(attrName);
							}
						}
						// The marker attribute is removed whatever its value; the real attribute
						// is removed only for FALSE.
						child.removeAttributeNode(faked);
						
					}
				}	
							
				}
								
			}
			
		/**
		 * Each argument lists table name and ID. A child whose visibility marker says FALSE is
		 * replaced in place by its own children.
		 */
		private void visible(W3CElement parent, List args){
			
		    for (Iterator i=args.iterator(); i.hasNext();) {
		        
		    	List l = (List)i.next();
		    	String tableName = (String)l.get(0);
		    	Integer id = (Integer)l.get(1);
		    	
		    	List list = SortHelper.getChildrenElementsByNameAndID(parent,tableName,id);
		    	
		    	for (Iterator it=list.iterator(); it.hasNext();){
		    	
		    		Node child = (Node)it.next();
		    		// Captured before the child is removed so its children can be inserted at its
		    		// former position.
		    		Node refNode = child.getNextSibling();
		    		Node faked = SortHelper.getChildByName(child,"__FAKED_VISIBLE_ELEMENT__");
		    		String value = SortHelper.getTextValue(faked);
		    		child.removeChild(faked);					
				
		    		if("FALSE".equalsIgnoreCase(value)){
		    			// The child's own actions run first, while its children are still under it
		    			// where those actions expect them.
		    			performAction(child);
		    			parent.removeChild(child);
		    			NodeList grandChildren = child.getChildNodes();
					
		    			//insertBefore moves the node out of child, so item(0) is always the next one
		    			for(int j=0;j<grandChildren.getLength();j--,j++){
		    				parent.insertBefore(grandChildren.item(j),refNode);
		    			}
					
		    			// Dropped from the queue so the unwrapped element is not processed a
		    			// second time.
		    			int index = processNodes.indexOf(child);
		    			if(index!=-1) processNodes.remove(index);
					
		    		}
		    	
		    	}
		    			    			    			    	   	
		    }
			
		}
				
		/**
		 * Each argument lists table name, ID and type; "leaf" and "parent" choose the elimination
		 * rule, and other types are ignored.
		 */
		private void eliminate(W3CElement parent, List args){
			
			for (Iterator it=args.iterator(); it.hasNext();){
				
				List l = (List)it.next();
				String tableName = (String)l.get(0);
				Integer id = (Integer)l.get(1);
				String type = (String)l.get(2);
		    			
				List list = SortHelper.getChildrenElementsByNameAndID(parent,tableName,id);
				
				for(Iterator i=list.iterator();i.hasNext();){
					
					Node childNode = (Node)i.next();
					
					if("leaf".equalsIgnoreCase(type)){
						
						eliminateLeaf(childNode);
				
					}else if("parent".equalsIgnoreCase(type)){
					
						eliminateParent(childNode);	
					
					}
				}
		    			    			    			    	   	
			}
		}
		
		/**
		 * Returns true when the node was removed. Blank attributes are stripped and element
		 * children are checked recursively first. For <a x=""><b/></a>, x is stripped, b is
		 * removed, and then a is removed.
		 */
		private boolean eliminateLeaf(Node node){
					
			boolean isEmpty = true;
			boolean hasChild = false;
			boolean hasAttribute = false;
			
			if(node.hasAttributes()){
				
				NamedNodeMap nnm = node.getAttributes();
				
				for (int i=0; i<nnm.getLength(); i++){
					
					Node attrNode = nnm.item(i);
					String attrValue = attrNode.getNodeValue();
					if(attrValue==null||attrValue.trim().length()<=0){
						
						((Element)node).removeAttributeNode((Attr)attrNode);
						// Removal shifts the remaining attributes down, so the map is read again
						// and the index is stepped back.
						nnm = node.getAttributes();
						i--;
						
					}else{
						
						hasAttribute = true;
						
					}
				}				
			}
			
			
			if (node.hasChildNodes()) {
				NodeList list = node.getChildNodes();
			
				for (int i=0; i<list.getLength(); i++) {
					Node child = list.item(i);
					short type = child.getNodeType();
         			
					if (type == Node.TEXT_NODE) {
						String content = child.getNodeValue();
						if (content!=null&&content.trim().length()>0)
							isEmpty = false;
					}else if (type == Node.ELEMENT_NODE) {	
						if(!eliminateLeaf(child)){
							hasChild = true;							
						}else{
							// The child removed itself, so the same index now holds the next
							// sibling.
							list = node.getChildNodes();
							i--;
						}
						
					}
				}
				
         	}
			
			if(isEmpty&&!hasChild&&!hasAttribute){
				node.getParentNode().removeChild(node);
				processNodes.remove(node);
				return true;
			}else{
				return false;				
			}
				
			
		}
		
		/*
		0 removed
		1 empty leaf, not removed
		2 keep
		*/
		private int eliminateParent(Node node){
			
			boolean isEmpty = true;
			boolean hasEmptyChild = true;
			boolean hasAttribute = false;
			boolean hasChildren = false;
			
			if(node.hasAttributes()){
				
				NamedNodeMap nnm = node.getAttributes();
				
				for (int i=0; i<nnm.getLength(); i++){
					
					Node attrNode = nnm.item(i);
					
					// Namespace declarations do not count as content.
					if(!attrNode.getNodeName().startsWith("xmlns")){
						String attrValue = attrNode.getNodeValue();
						if(attrValue!=null&&attrValue.trim().length()>0){
							hasAttribute = true;
							break;
						}
					}
				}				
			}
			
			
			if (node.hasChildNodes()) {
				NodeList list = node.getChildNodes();
			
				for (int i=0; i<list.getLength(); i++) {
					Node child = list.item(i);
					short type = child.getNodeType();
         			
					if (type == Node.TEXT_NODE) {
						String content = child.getNodeValue();
						if (content!=null&&content.trim().length()>0){
							isEmpty = false;
						}
					}else if (type == Node.ELEMENT_NODE) {	
						int stat = eliminateParent(child);
						if(stat==0){
							list = node.getChildNodes();
							i--;
						}
						else if(stat==2) hasEmptyChild = false;
						hasChildren = true;
						
					}
				}
				
         	}
			
			// A leaf per SortHelper is removed only if it still carries an attribute or an element
			// child, and returns 1 otherwise. A non-leaf is removed when none of its element
			// children returned 2.
			if(isEmpty&&!hasAttribute){
				if(SortHelper.isLeafNode(node)){
					if(node.hasAttributes()||hasChildren){
						node.getParentNode().removeChild(node);
						processNodes.remove(node);
						return 0;
					}
					return 1;
				}else{
					if(hasEmptyChild){
						node.getParentNode().removeChild(node);
						processNodes.remove(node);
						return 0;//removed.
					}
				}	
			}
				
			return 2;
		}
		
		/**
		 * Types 0 and 1 add sums, 3 keeps the larger max, and 4 keeps the smaller min; count
		 * always adds. For example sum 5 and count 2 merged with sum 3 and count 1 gives sum 8 and
		 * count 3.
		 */
		private void processGroupFunction(GroupFunction refGF,GroupFunction gf){
			int gType = refGF.getGType();
			switch(gType){
			case 0:
			case 1:
				refGF.sum += gf.sum;
				break;
			case 3:
				refGF.max = refGF.max>gf.max?refGF.max:gf.max;
				break;
			case 4:
				refGF.min = refGF.min<gf.min?refGF.min:gf.min;
				break;
		
			}
			refGF.count += gf.count;
		}
		
		/**
		 * Walks the subtree and adds or removes each W3CElement that has actions in processMap;
		 * any node that is not a W3CElement, such as text, ends the walk on that branch.
		 */
		private void refreshProcessNodes(Node node, boolean remove){

			if(node instanceof W3CElement){
				
				if(processMap.get(((W3CElement)node).getID())!=null){
					if(remove){
						processNodes.remove(node);	
					}else{
						processNodes.add(node);
					}
				}
				
				NodeList nodeList = node.getChildNodes();
				for(int j=0;j<nodeList.getLength();j++){
					Node childNode = nodeList.item(j);
					refreshProcessNodes(childNode,remove);
				}
				
			}
					
		}		
	
}
