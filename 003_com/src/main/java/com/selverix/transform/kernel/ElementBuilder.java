/*
 * Builds output DOM nodes from a tree of ContextElement models as parse actions fire, keeping each
 * built instance in nodeListMap under its model's identifier until a parent takes it or the root
 * list is handed to the listener and released. executeAction dispatches numbered actions: storing
 * leaf values into ValueFields, building elements at block ends, and discarding finished roots.
 * Per-leaf BooleanSetting flags link the two halves: buildElement enables a flag when it binds a
 * node to a field, and updateFieldsFromArgs reads it to decide whether the next value needs a
 * fresh field. When the target declares variables, the root is emitted each time a tracked value
 * changes, not at each root block end.
 */
package com.selverix.transform.kernel;

import com.selverix.transform.LicenseException;
import com.selverix.transform.debug.AggregateFunction;
import com.selverix.transform.debug.Expression;
import com.selverix.transform.debug.OutputTargetBuilder;
import com.selverix.transform.debug.TransformConstants;
import com.selverix.transform.debug.TransformFunction;
import com.selverix.transform.dom.BooleanSetting;
import com.selverix.transform.dom.CDataNode;
import com.selverix.transform.dom.ContextElement;
import com.selverix.transform.dom.FieldAttribute;
import com.selverix.transform.dom.FieldBinding;
import com.selverix.transform.dom.FieldComment;
import com.selverix.transform.dom.FieldTextNode;
import com.selverix.transform.dom.MapField;
import com.selverix.transform.dom.OrderedElement;
import com.selverix.transform.dom.ValueField;
import com.selverix.transform.kernel.output.CobolOutputException;
import com.selverix.transform.util.CommonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Namespace;
import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ElementBuilder extends AbstractXmlActionHandler {
	/**
	 * Namespace URI for xmlns declaration attributes; createElement and createFieldElement put
	 * each additional namespace prefix in it.
	 */
	public static final String XMLNS_NAMESPACE_URI = "http://www.w3.org/2000/xmlns/";
	
	/**
	 * Identifier of the root model; its entry in nodeListMap holds the finished root instances
	 * that discardNodes and process hand over.
	 */
	protected Integer rootId = null;
	protected Map valueMap; // used to store the old values.
	/**
	 * Set by action 15, which addEndAction appends to the root's end actions; until then
	 * handleAttributeChange only records values and never builds.
	 */
	protected boolean pendingUpdate = false;
	protected boolean trackingEnabled = false; // track the change of value to decide whether to output a new node
	/**
	 * Latest value of the current field when its key is tracked, compared against valueMap by
	 * handleAttributeChange.
	 */
	protected String currentValue = "";

	/**
	 * With a non-empty variable map, tracking is switched on and the root's end-of-block build is
	 * replaced by action 15; mapByKey and endActionMap must already be filled once the superclass
	 * constructor returns.
	 */
	public ElementBuilder(OutputTargetBuilder target) throws LicenseException {
		super(target);
		rootId = target.getRootContext();
		valueMap = target.getVariables();
		if (valueMap.size() > 0) {
			addEndAction();
			trackingEnabled = true;
		}
	}

	public void endElement(Integer hashcode, String namespaceURI, String localName,
			String qName) throws LicenseException, CobolOutputException {
		super.endElement(hashcode, namespaceURI, localName, qName);
	}

	/**
	 * Dispatches one action by code; codes not listed do nothing. Returns true only for code 15,
	 * the action that addEndAction appends and reset re-adds.
	 */
	public boolean executeAction(ActionCall action)
			throws LicenseException, CobolOutputException {
		int actionCode = action.getActionCode();
		List arguments = action.getArguments();
		boolean remove = false;
		switch (actionCode) {
		case 0:
			updateFieldsFromArgs(arguments);
			break;
		case 1:
			appendElements(arguments);
			break;
		case 2:
			handleIf(arguments);
			break;
		case 3:
			discardNodes(arguments);
			break;
		case 4:
			// Code 4 only sets the inherited copyingContent flag; no node is built here.
			copyingContent = true;
			break;
		case 5:
			appendNodeToTargets(arguments);
			break;
		case 13:
			initNodeLists(arguments);
			break;
		case 14:
			handleAttributeChange(arguments);
			break;
		case 15:
            pendingUpdate = true;
            remove = true;
            break;
		case 16:
            applyFunctions(arguments);
            break;
		default:;

		}
		return remove;
	}

	/**
	 * Stores the current value into the ValueField under currentKey. Each argument leaf's flag
	 * says whether a node already bound the field: if not and a value is set, the enclosing
	 * element (the grandparent when the parent is itself a leaf) is built now so the old value
	 * gets a node; either way a set value leads to a fresh ValueField.
	 */
	public void updateFieldsFromArgs(List args) throws LicenseException {
		 boolean newInstance = false;
		    ValueField currentField = (ValueField) fieldMap.get(currentKey);
		
		    for (int index = 0; index < args.size(); ++index)
		    {
		      FieldBinding leaf = (FieldBinding)args.get(index);
		      BooleanSetting tempFlag = (BooleanSetting)flagMap.get(leaf
		        .getIdentifier());

		      if ((!tempFlag.isEnabled()) && (currentField.isValueSet())) {
		        ContextElement parent = (ContextElement)leaf.getParentElement();
		        if (!parent.isLeaf())
		          buildElement(parent, false);
		        else
		          buildElement((ContextElement)parent.getParent(), false);
		        newInstance = true;
		      } else if ((tempFlag.isEnabled()) && (currentField.isValueSet())) {
		        newInstance = true;
		      }

		      // Every leaf flag is cleared, so the next build must bind the field again before
		      // another value counts as consumed.
		      tempFlag.setEnabled(false);
		    }

		    // Replacing the map entry rather than resetting the field leaves nodes built earlier
		    // holding the old ValueField and its value.
		    if (newInstance) {
		      currentField = new ValueField();
		      currentField.setEnvironment(this.environment);
		      this.fieldMap.put(currentKey, currentField);
		    }

		    setValueInto(currentField);
		    
		    // Only keys in the variable map are copied into currentValue for action 14 to compare.
		    if (trackingEnabled && valueMap.containsKey(currentKey)) {
				currentValue = currentField.getValue();
			}
	}

	/**
	 * Builds each listed model as a block end; checked exceptions from buildElement are rethrown
	 * wrapped in RuntimeException, and a failure stops the remaining models.
	 */
	public void appendElements(List args) {
		for (int index = 0; index < args.size(); ++index)
			try {
				buildElement((ContextElement)args.get(index), true);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
	}

	/**
	 * Builds one instance of the triggered model, its attributes first and then each child, and
	 * appends it to the model's instance list in nodeListMap, which must be an ArrayList.
	 * Childless unfrozen children are made here by type; other children contribute the instances
	 * already collected for them, which are then cleared, so each instance goes under one parent
	 * only.
	 */
	public void buildElement(ContextElement triggered, boolean isEndofBlock)
			throws LicenseException {
		OrderedElement returnElement = createElement(triggered);
		returnElement.setOrder(triggered.getLevel());
		
		// create the attributes of returnElement;
		
		List atts = triggered.getAttributes();
		ValueField tempField;
		Attr attr;
		int attSize = atts.size();
		for(int index = 0; index < attSize;++index){
			FieldAttribute tempAtt = (FieldAttribute)atts.get(index);
			
			// An attribute with a stored field shows that field, unless its path field is an
			// aggregate function, which is rendered from its own function instead; without a
			// stored field it is rendered from the model alone.
			tempField = (ValueField)fieldMap.get(tempAtt.getPathId());
		      if (tempField != null)
		      {
		        if (tempAtt.getPathField() instanceof AggregateFunction)
		          //apply a aggregate function;
		          attr = createAttribute(tempAtt);
		        
		        else
		        {
		          attr = createFieldAttribute(tempField, tempAtt);
		          //set the leaf flag to true;
		          BooleanSetting tempflag = (BooleanSetting)flagMap.get(tempAtt.getIdentifier());
		          if(tempflag != null)
		           tempflag.setEnabled(true);
		        }
		      }
		      else{
		    	  attr = createAttribute(tempAtt);
		    	
		      }
		      //set the attribute;
		      returnElement.setAttributeNode(attr);
			}
		      
		
		
		
		List children = triggered.getChildren();
		
		BooleanSetting flag;
		for (int index = 0; index < children.size(); ++index) {
			ContextElement modelElement = 
				(ContextElement)children.get(index);
			OrderedElement tempElement = 
				outputBuilder.newElement(modelElement.getName(), modelElement.getIdentifier());
			// Only childless, unfrozen models are built inline; anything else is treated as a
			// nested block with its own instance list.
			if ((modelElement.getChildren().size() == 0) && (!modelElement.isFrozen())) {
				switch (modelElement.getType()) {
				case 0: // field node
					tempField =	(ValueField)fieldMap.get(modelElement
							.getContext());
					
					
					if (tempField != null) {
						if (modelElement.getPathField() instanceof AggregateFunction) {
							
							tempElement = createElement(modelElement);
						} else {
							tempElement = createFieldElement(tempField,
									modelElement);
							BooleanSetting flag1 = (BooleanSetting) flagMap
									.get(modelElement.getIdentifier());
							if (flag1 != null) {
								flag1.setEnabled(true);
							}
						}
					} else {
						tempElement = createElement(modelElement);
					}
					
					returnElement.appendChild(tempElement);
					
					List attsOfLeaf = modelElement.getAttributes();
					int attsize = attsOfLeaf.size();
					if(attsize>0){
						for(int attIndex = 0;attIndex<attsize;++attIndex){
							FieldAttribute att = (FieldAttribute)attsOfLeaf.get(attIndex);
							tempField = (ValueField)fieldMap.get(att.getPathId());
							if(tempField != null){
								if(att.getPathField() instanceof AggregateFunction){
									attr = createAttribute(att);
								}else{
									attr = createFieldAttribute(tempField,att);
									BooleanSetting attflag = (BooleanSetting)flagMap.get(att.getIdentifier());
									if(attflag != null){
										attflag.setEnabled(true);
									}
								}
							}else{
								attr = createAttribute(att);
							}
							tempElement.setAttributeNode(attr);
						}
					}
					break;
				// A childless loop adds no node; it only marks its flag as consumed.
				case 1: // loop
					flag = (BooleanSetting) flagMap.get(modelElement
							.getIdentifier());
					if (flag != null) {
						flag.setEnabled(true);
					}
					break;
				case 2: // comment
					tempField = (ValueField) fieldMap.get(modelElement.getContext());
					Comment tempComment; 
					if (tempField != null) {
						tempComment =
							createFieldComment(tempField);
						flag = (BooleanSetting) flagMap.get(modelElement
								.getIdentifier());
						if (flag != null) {
							flag.setEnabled(true);
						}
					} else {
						tempComment = createComment(modelElement);
					}
					
					// set the comment to the parent element;

					returnElement.appendChild(tempComment);
					break;
				case 3: // text
					FieldTextNode tempContent;
					tempField = (ValueField)fieldMap.get(modelElement.getContext());
					if (tempField != null) {
						tempContent = 
							createFieldTextNode(tempField);
						flag = (BooleanSetting) flagMap.get(modelElement
								.getIdentifier());
						if (flag != null) {
							flag.setEnabled(true);
						}
					} else {
						tempContent = createLeafTextNode(modelElement);
					}
					// set the text node;
					returnElement.appendChild(tempContent);
					break;
				case 4: // CDATA
					CDATASection tempCdata;
					tempField =	(ValueField)fieldMap.get(modelElement.getContext());
					if (tempField != null) {
						tempCdata = 
							createFieldCDataSection(tempField);

						flag = (BooleanSetting) flagMap.get(modelElement
								.getIdentifier());
						if (flag != null) {
							flag.setEnabled(true);
						}
					} else {
						tempCdata = createCDataSection(modelElement);
					}
					// set the cdata section;
					
					returnElement.appendChild(tempCdata);
					break;
				}
			} else {
				Integer loopId = modelElement.getIdentifier();
				
				// Every nested model is expected to have a list in nodeListMap under its
				// identifier.
				List tempChildren = (List)nodeListMap.get(loopId);
				// If the nested block collected no instances, one is built now, so the parent
				// always gets at least one: an empty list holds one instance after the recursive
				// call, childCount is 1, and that instance is appended.
				if (tempChildren.size() == 0) {
					buildElement(modelElement, isEndofBlock);
				}
				// append the tempChildren to the returnElement;
				int childCount = tempChildren.size();
				
				for(int childIndex = 0;childIndex<childCount;++childIndex){
					returnElement.appendChild((Element)tempChildren.get(childIndex));
				}
				//clear the tempChildren List;
				tempChildren.clear();
			}
		} //for loop children.size()

		// Only block-end builds add the block instances; builds caused by a new value or a tracked
		// change skip this.
		if (isEndofBlock)
			addBlockInstances(triggered);

		if(hasListener)
			listener.elementCreated(returnElement);
		
		//put the element to the list of the output;
		((ArrayList) nodeListMap.get(triggered.getIdentifier()))
				.add(returnElement);
	}

	public void handleIf(List args) {
	}

	/**
	 * Releases every finished root instance when output is enabled, telling the listener to finish
	 * before each release; the arguments are not read. A LicenseException is rethrown as
	 * CobolOutputException with its level, and the root list is emptied even on failure.
	 */
	public void discardNodes(List args) throws CobolOutputException {
	    if (enabled) {
	      List loops = (List)nodeListMap.get(this.rootId);
	      try {
	        for (int index = 0; index < loops.size(); ++index) {
	          Node root = (Node)loops.get(index);
	          if(hasListener)
	        	  listener.finish();
	          FieldBinding.releaseNode(root);
	        }
	      } catch (LicenseException te) {
	        throw new CobolOutputException(te.getLevel(), te);
	      } finally {
	        loops.clear();
	      }
	    }
	}

	public void setRootId(Integer hashCode) {
		rootId = hashCode;
	}
	
	/**
	 * Ends a run. With output disabled, all root instances are moved under a synthetic element
	 * ordered -1, delivered to the listener in one call, then detached and released; with tracking
	 * on, the final root instance is built as a block end and released.
	 */
	public void process() throws LicenseException, CobolOutputException {
		// not enabled
		if(!enabled){
			OrderedElement fakeElement = outputBuilder.newElement("fakeRoot",TransformConstants.magicNumber);
			fakeElement.setOrder(-1);
			//put all the loop(element) to fakeRoot. then pass it to the listener;
			List loops = (List) nodeListMap.get(rootId);
			for(int index = 0;index < loops.size();++index){
				Node root = (Node)loops.get(index);
				fakeElement.appendChild(root);
			}
			// deliver the fakeRoot to the listener;
			listener.elementCreated(fakeElement);
			listener.finish();
			
			NodeList childList = fakeElement.getChildNodes();
			
			// release the nodes; 
			
			while(childList.getLength() > 0){
				Node child = childList.item(0);
				fakeElement.removeChild(child);
				FieldBinding.releaseNode(child);
			}
			
			//release the loops;
			loops.clear();
			
		}else if(trackingEnabled){
			buildElement((ContextElement) mapByKey.get(rootId), true);
			discardNodes(null);
		}
		FieldBinding.flushAll();
	}

	protected FieldTextNode createFieldTextNode(ValueField field) {
		FieldTextNode newTextNode = new FieldTextNode(outputBuilder, "");
		newTextNode.setField(field);
		return newTextNode;
	}
	
	/**
	 * Required attributes get the model's namespace and qualified name; others are created without
	 * a namespace under their plain name. The value comes from createLeafTextNode, so functions
	 * are copied per attribute.
	 */
	protected Attr createAttribute(FieldAttribute tempAtt) throws LicenseException{
		Attr attr = null;
		if(tempAtt.isRequired())
			attr = outputBuilder.createAttributeNS(tempAtt.getNamespaceURI(),tempAtt.getQualifiedName());
		else
			attr = outputBuilder.createAttributeNS(null,tempAtt.getName());
		
		attr.appendChild(createLeafTextNode(tempAtt));
		return attr;
	}
	
	/**
	 * Same naming rule as createAttribute, but the text is bound to the given stored field.
	 */
	protected Attr createFieldAttribute(ValueField tempField,FieldAttribute tempAtt){
		Attr attr = null;
		if(tempAtt.isRequired())
			attr = outputBuilder.createAttributeNS(tempAtt.getNamespaceURI(),tempAtt.getQualifiedName());
		else
			attr = outputBuilder.createAttributeNS(null,tempAtt.getName());
		
		attr.appendChild(createFieldTextNode(tempField));
		return attr;
	}

	/**
	 * Makes an element for the model, namespaced when isEnabled2 holds, declares each additional
	 * namespace as an xmlns:prefix attribute, and adds leaf text when the model has a path field;
	 * the element's order is the model's level.
	 */
	protected OrderedElement createElement(ContextElement tempElement)
			throws LicenseException {
		OrderedElement element = null;
		if (tempElement.isEnabled2()) {
			String uri = tempElement.getNamespaceURI();
			String qName = tempElement.getQualifiedName();
			
			element = outputBuilder.newElementNS(uri, qName, tempElement.getIdentifier());
		} else {
			element = outputBuilder.newElement(tempElement.getName(), tempElement.getIdentifier());
		}
		
		//append additional namespaces;
		Attr attr;
		int count;
		List namespaces;
		
		namespaces = tempElement.getAdditionalNamespaces();
		if((namespaces != null) && ((count = namespaces.size())>0)){
			for(int index = 0;index<count;++index){
				Namespace ns = (Namespace)namespaces.get(index);
				
				attr = outputBuilder.createAttributeNS(XMLNS_NAMESPACE_URI,"xmlns:"+ns.getPrefix());
				attr.setValue(ns.getURI());
				element.setAttributeNodeNS(attr);
			}
		}
		
		FieldTextNode t1 = createLeafTextNode(tempElement);
		if (t1 != null) {
			element.appendChild(t1);
		}
		element.setOrder(tempElement.getLevel());
		return element;
	}

	/**
	 * Like createElement, but the text child is always bound to the given stored field instead of
	 * the model's own path field.
	 */
	protected OrderedElement createFieldElement(ValueField tempField,
			ContextElement tempElement) {
		OrderedElement element = null;
		if (tempElement.isEnabled2()) {
			String uri = tempElement.getNamespaceURI();
			String qName = tempElement.getQualifiedName();

			element = outputBuilder.newElementNS(uri, qName, tempElement.getIdentifier());
		} else {
			element = outputBuilder.newElement(tempElement.getName(), tempElement.getIdentifier());
		}

		//append additional namespaces;
		List namespaces;
		int count;
		Attr attr;
		namespaces = tempElement.getAdditionalNamespaces();
		if((namespaces != null) && ((count = namespaces.size())>0)){
			for(int index = 0;index<count;++index){
				Namespace ns = (Namespace)namespaces.get(index);
				
				attr = outputBuilder.createAttributeNS(XMLNS_NAMESPACE_URI,"xmlns:"+ns.getPrefix());
				attr.setValue(ns.getURI());
				element.setAttributeNodeNS(attr);
			}
		}
		
		
		element.appendChild(createFieldTextNode(tempField));
		element.setOrder(tempElement.getLevel());
		return element;
	}

	/**
	 * Comment and CDATA nodes made from the model take their field from resolveLeafField, so
	 * functions and expressions get a copy per node.
	 */
	protected Comment createComment(ContextElement tempElement) {
		FieldComment comment = outputBuilder.newComment();
		ValueField field = resolveLeafField(tempElement);
		comment.setField(field);
		return comment;
	}

	protected CDATASection createCDataSection(ContextElement tempElement) {
		CDataNode cdata = outputBuilder.newCDataNode();
		ValueField field = resolveLeafField(tempElement);
		cdata.setField(field);
		return cdata;
	}

	/**
	 * These bind the node straight to the stored field with no copy, so every node made from the
	 * same ValueField shares it.
	 */
	protected Comment createFieldComment(ValueField tempField) {
		FieldComment comment = outputBuilder.newComment();
		comment.setField(tempField);
		return comment;
	}

	protected CDATASection createFieldCDataSection(ValueField tempField) {
		CDataNode cdata = outputBuilder.newCDataNode();
		cdata.setField(tempField);
		return cdata;
	}

	
	/**
	 * Writes each attribute name of the element to standard output between marker lines.
	 */
	public static void printAttributes(OrderedElement element){
		NamedNodeMap attrs = element.getAttributes();
		int size = attrs.getLength();
		System.out.println("++++++++++++++++++++++++++++++");
		for(int index=0;index<size;++index){
			Node node = attrs.item(index);
			System.out.println("the attribute is :"+node.getNodeName());
		}
		System.out.println("===============================");
	}
	
	/**
	 * Writes the name of an attribute leaf, or the description of an element leaf, to standard
	 * output; other leaf kinds print nothing.
	 */
	public static void printLeaf(FieldBinding leaf){
		if(leaf instanceof FieldAttribute){
			System.out.println("leaf attribute:++++++++");
			System.out.println(((FieldAttribute)leaf).getName());
		}else if(leaf instanceof ContextElement){
			System.out.println("leaf element:++++++++");
			System.out.println(((ContextElement)leaf).describe());
		}
	}
	
	/**
	 * Makes the text for a leaf from its path field. An aggregate function stays with this node
	 * while the leaf gets a new copy for later instances, and its text is raw unless its type is
	 * 5. Other functions and expressions are cloned, a MapField is shared, any other field gives
	 * fixed text of its current value, and a leaf without a path field gives null.
	 */
	public FieldTextNode createLeafTextNode(FieldBinding leaf) throws LicenseException{
		FieldTextNode textNode = null;
		ValueField tempFunction = leaf.getPathField();
		if (tempFunction instanceof TransformFunction) {
			if (tempFunction instanceof AggregateFunction) {
				AggregateFunction gFunc =(AggregateFunction) tempFunction;
				leaf.setField( new AggregateFunction(gFunc));
				textNode = createFieldTextNode(tempFunction);
				if (gFunc.getType() != 5) {
					textNode.setRaw(true);
				}
			} else {
				tempFunction = cloneFunction(tempFunction);
				textNode = createFieldTextNode(tempFunction);
			}
		} else if (tempFunction instanceof Expression) {
			tempFunction = cloneExpression((Expression) tempFunction);
			textNode = createFieldTextNode(tempFunction);
		} else if (tempFunction instanceof MapField) {
			textNode = createFieldTextNode(tempFunction);
		} else if (tempFunction != null) {
			textNode = new FieldTextNode(outputBuilder, tempFunction.getValue());
		}
		return textNode;
	}
	
	/**
	 * Returns the leaf's path field, cloned when it is a function or expression so the caller gets
	 * its own instance; other fields, and null, are returned as they are.
	 */
	public ValueField resolveLeafField(FieldBinding leaf) {
		ValueField tempFunction = leaf.getPathField();
		if (tempFunction instanceof TransformFunction) {
			tempFunction = cloneFunction(tempFunction);
		} else if (tempFunction instanceof Expression) {
			tempFunction = cloneExpression((Expression) tempFunction);
		}
		return tempFunction;
	}
	@Override
	protected void clearAllLoops() {
		Iterator entrys = nodeListMap.entrySet().iterator();
		Map.Entry tempEntry = null;
		List list = null;
		while(entrys.hasNext()){
			tempEntry = (Map.Entry)entrys.next();
			list = (List)tempEntry.getValue();
			list.clear();
		}
	}
	
	@Override
	public void reset() {
		super.reset();
		clearAllLoops();
		if(trackingEnabled){
			clearValues();
			addEndAction();
			pendingUpdate = false;
		}
	}
	
	// reset the variables to their initial empty value
	public void clearValues(){
		Integer key;
		for(Iterator it = valueMap.keySet().iterator();it.hasNext();){
			key = (Integer)it.next();
			valueMap.put(key, "");
			System.out.println(key);
		}
	}
	
	/**
	 * Takes the root out of its end-of-block build and appends action 15 to the same end actions.
	 * The root is removed only when it is the last argument of the type-1 action; the end-action
	 * list and that action must exist. reset calls this again, adding action 15 once per call.
	 */
	public void addEndAction() {
		ContextElement root = (ContextElement) mapByKey.get(rootId);
		Integer rootContext = root.getContext();
		List acts = (List) endActionMap.get(rootContext);
		ActionCall endBlock = CommonUtil.findActionByType(acts,
				1);
		List args = endBlock.getArguments();
		int size = args.size();
		if (root == args.get(size - 1)) {
			args.remove(size - 1);
		}
		acts.add(new ActionCall(15));
	}
	
	/**
	 * Action 14. Before action 15 has run it only records currentValue; afterwards a change of the
	 * tracked value stores the new value, then builds the root and releases it. E.g. stored "A"
	 * and current "B": the map gets "B" and one root is emitted; with current "A" nothing happens.
	 */
	public void handleAttributeChange(List arguments) throws LicenseException,
			CobolOutputException {
		if (pendingUpdate) {
			String value = (String) valueMap.get(currentKey);
			String newValue = currentValue;
			if (!value.equals(newValue)) {
				valueMap.put(currentKey, newValue);
				buildElement((ContextElement) mapByKey.get(rootId), false);
				discardNodes(null);
			}
		} else {
			valueMap.put(currentKey, currentValue);
		}
	}
}
