/*
 * Builds W3C DOM output trees from a template model of MagicElement nodes as source values arrive,
 * driven by Action codes that executeAction dispatches. Value and end-of-element triggers call
 * addElementToTree, which turns a model element into a W3CElement, binds attributes and leaf
 * children to the live SimpleField held in sourceMap, and gathers child instances already built in
 * targetLoops. Each finished element is filed under its own ID in targetLoops, so the parent's
 * build can collect it. Root instances collected under rootHashCode are emitted by writeOut in
 * pipeline mode or by endDocument otherwise. When the target has a pipe aggregation map,
 * setPipeAggFlag rewires the root's end actions so that processPipeAgg emits a root each time the
 * watched value changes.
 */
package com.selverix.transform.kernel;

import com.selverix.transform.TransformException;
import com.selverix.transform.kernel.output.OutputException;
import com.selverix.transform.template.Expression;
import com.selverix.transform.template.Function;
import com.selverix.transform.template.GroupFunction;
import com.selverix.transform.template.Target;
import com.selverix.transform.template.TemplateConstant;
import com.selverix.transform.tree.Leaf;
import com.selverix.transform.tree.MagicAttribute;
import com.selverix.transform.tree.MagicBoolean;
import com.selverix.transform.tree.MagicCdata;
import com.selverix.transform.tree.MagicComment;
import com.selverix.transform.tree.MagicElement;
import com.selverix.transform.tree.MagicTextNode;
import com.selverix.transform.tree.SimpleField;
import com.selverix.transform.tree.Variable;
import com.selverix.transform.tree.W3CElement;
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

public class DOMEngine extends AbstractEngine
{
	/**
	 * Standard XML namespace URI reserved for xmlns declarations; createElement and
	 * createSimpleElement put each additional namespace declaration in it.
	 */
	public static final String NAMESPACEURI = "http://www.w3.org/2000/xmlns/";
	
	/**
	 * Key of the root model element, used both in targetElements and in targetLoops, where
	 * finished root instances collect until output.
	 */
	protected Integer rootHashCode = null;
	/**
	 * Maps a source hash to the last value recorded for it; reset sets every value to "" and
	 * processPipeAgg compares new values against it.
	 */
	protected Map pipeAggMap;
	/**
	 * False until the PIPE_AGGREGATION_FIRST_TIME action runs; while false processPipeAgg only
	 * records values, afterwards a changed value emits a root.
	 */
	protected boolean pipeAggFlag = false;
	/**
	 * True when the target's pipe aggregation map was non-empty at construction; it enables the
	 * aggregation paths in newValueTrigger, endDocument and reset.
	 */
	protected boolean pipeAgg = false;
	/**
	 * Latest value of a field whose hash is in pipeAggMap, captured by newValueTrigger and read by
	 * processPipeAgg.
	 */
	protected String pipeAggValue = "";

	public DOMEngine(Target target) throws TransformException
	{
		super(target);
		this.rootHashCode = target.getRootHashCode();
		this.pipeAggMap = target.getPipeAggregationMap();
		// With aggregation entries present, the root is detached from its end trigger, so roots
		// are emitted when the value changes rather than at the end of the root context.
		if (pipeAggMap.size() > 0)
		{
			setPipeAggFlag();
			pipeAgg = true;
		}
	}

	public void endElement(
		Integer hashcode,
		String namespaceURI,
		String localName,
		String qName)
		throws TransformException, OutputException
	{
		super.endElement(hashcode, namespaceURI, localName, qName);
	}

	/**
	 * Returns true only for PIPE_AGGREGATION_FIRST_TIME, which just turns on pipeAggFlag; every
	 * other code returns false, and an unknown code does nothing.
	 */
	public boolean executeAction(Action action)
		throws TransformException, OutputException
	{
		int actionCode = action.getActionCode();
		boolean remove = false;
		List arguments = action.getArguments();

		switch (actionCode)
		{
			case Action.NEW_VALUE_TRIGGER :
				newValueTrigger(arguments);
				break;
			case Action.END_OF_ELEMENT_TRIGGER :
				endOfElementTrigger(arguments);
				break;
			case Action.SET_CONDITION_VALUE :
				setConditionValue(arguments);
				break;
			case Action.END_OF_DOCUMENT :
				writeOut(arguments);
				break;
			case Action.START_BUILD_NODE :
				buildingNode = true;
				break;
			case Action.END_BUILD_NODE :
				endBuildNode(arguments);
				break;
			case Action.PROCESS_GROUP_FUNCTION :
				processGroupFunction(arguments);
				break;
			case Action.PIPE_AGGREGATION :
				processPipeAgg(arguments);
				break;
			case Action.PIPE_AGGREGATION_FIRST_TIME :
				pipeAggFlag = true;
				remove = true;
				break;
			case Action.CLEAN_NODE_LIST :
				cleanNodeList(arguments);
				break;
		}
		return remove;
	}

	/**
	 * A leaf's flag in targetFlags is true when an earlier addElementToTree already bound that
	 * leaf to the current field.
	 */
	public void newValueTrigger(List args) throws TransformException
	{
		boolean newInstance = false;
		SimpleField currentField =
			(SimpleField) sourceMap.get(this.currentHash);
		for (int i = 0; i < args.size(); i++)
		{
			Leaf leaf = (Leaf) args.get(i);
			MagicBoolean tempFlag =
				(MagicBoolean) targetFlags.get(leaf.getID());
			// An unflagged leaf getting a new value means the previous instance was never built,
			// so its enclosing element (the grandparent when the direct parent is itself a leaf)
			// is built now, still holding the old value.
			if (tempFlag.getValue() == false && currentField.isNewValue())
			{
				MagicElement parent = (MagicElement) leaf.getUpper();
				if (!parent.isLeaf())
				{
					addElementToTree(parent, false);
				}
				else
				{
					addElementToTree((MagicElement) parent.getParent(), false);
				}
				newInstance = true;
			}
			else if (
				tempFlag.getValue() == true && currentField.isNewValue())
			{
				newInstance = true;
			}
			// Flags are cleared for every argument leaf, so the next value starts unbound.
			tempFlag.setValue(false);
		}
		// A fresh SimpleField replaces the old one in sourceMap, so nodes already built keep the
		// old field and its value. Example: a node built on field F holding "A"; when "B" arrives,
		// F keeps "A" and the new field gets "B".
		if (newInstance)
		{
			currentField = new SimpleField();
			currentField.setRunningEnv(runningEnv);
			sourceMap.put(this.currentHash, currentField);
		}
		setNewValue(currentField);
		if (pipeAgg)
		{
			if (pipeAggMap.containsKey(currentHash))
			{
				pipeAggValue = currentField.getValue();
			}
		}
	}

	/**
	 * Builds each listed element with isEndofBlock true. The method declares no checked
	 * exceptions, so a failure is wrapped in a RuntimeException.
	 */
	public void endOfElementTrigger(List args)
	{
		RuntimeException failure = null;
		for (int i = 0; i < args.size(); i++)
		{
			try
			{
				addElementToTree((MagicElement) args.get(i), true);
			}
			catch (Exception e)
			{
				// A failing element does not stop the remaining elements from being added. The
				// first failure is thrown once the loop ends.
				if (failure == null)
				{
					failure = new RuntimeException(e);
				}
			}
		}
		if (failure != null)
		{
			throw failure;
		}
	}

	/**
	 * Turns one model element into a W3CElement with its attributes and children, then files it in
	 * targetLoops under the model's ID for the parent build or for output to pick up.
	 */
	public void addElementToTree(MagicElement triggered, boolean isEndofBlock)
		throws TransformException
	{
		W3CElement returnElement = createElement(triggered);

		returnElement.setLevel(triggered.getLevel());

		List atts = triggered.getAttributes();
		int attSize = atts.size();
		for (int i = 0; i < attSize; i++)
		{
			MagicAttribute tempAtt = (MagicAttribute) atts.get(i);
			SimpleField tempField =
				(SimpleField) sourceMap.get(tempAtt.getContext());
			Attr attr;
			// A field in sourceMap for the attribute's context binds the attribute to live data
			// and sets its flag, telling newValueTrigger it was consumed; group functions and
			// absent fields take template text through createAttr.
			if (tempField != null)
			{
				if (tempAtt.getZField() instanceof GroupFunction)
				{
					attr = createAttr(tempAtt);
				}
				else
				{
					attr = createSimpleAttr(tempField, tempAtt);
					MagicBoolean tempflag =
						(MagicBoolean) targetFlags.get(tempAtt.getID());
					if (tempflag != null)
					{
						tempflag.setValue(true);
					}
				}
			}
			else
			{
				attr = createAttr(tempAtt);
			}
			returnElement.setAttributeNode(attr);
		}
		List children = triggered.getChildren();
		for (int i = 0; i < children.size(); i++)
		{
			MagicElement modelElement = (MagicElement) children.get(i);
			// Placeholder element; only the node-type 0 branch uses it, and that branch replaces
			// it first.
			W3CElement tempElement =
				ownerDoc.createElement(
					modelElement.getName(),
					modelElement.getID());
			// Leaf children (no children and not a node) are built inline by node type; any other
			// child is a nested block whose instances come from targetLoops.
			if (modelElement.getChildren().size() == 0
				&& !modelElement.isNode())
			{
				SimpleField tempField;
				MagicBoolean flag;
				switch (modelElement.getNodeType())
				{
					// Type 0 is a leaf element, whose own attributes are bound the same way as the
					// parent's attributes.
					case 0 :
						{
							tempField =
								(SimpleField) sourceMap.get(
									modelElement.getContext());
							if (tempField != null)
							{
								if (modelElement.getZField()
									instanceof GroupFunction)
								{
									tempElement = createElement(modelElement);
								}
								else
								{
									tempElement =
										createSimpleElement(
											tempField,
											modelElement);
									MagicBoolean flag1 =
										(MagicBoolean) targetFlags.get(
											modelElement.getID());
									if (flag1 != null)
									{
										flag1.setValue(true);
									}
								}
							}
							else
							{
								tempElement = createElement(modelElement);
							}
							returnElement.appendChild(tempElement);
							List attsOfLeaf = modelElement.getAttributes();
							int attsize = attsOfLeaf.size();
							if (attsize > 0)
							{
								for (int j = 0; j < attsize; j++)
								{
									MagicAttribute att =
										(MagicAttribute) attsOfLeaf.get(j);
									tempField =
										(SimpleField) sourceMap.get(
											att.getContext());
									Attr attr;
									if (tempField != null)
									{
										if (att.getZField()
											instanceof GroupFunction)
										{
											attr = createAttr(att);
										}
										else
										{
											attr =
												createSimpleAttr(
													tempField,
													att);
											MagicBoolean attflag =
												(MagicBoolean) targetFlags.get(
													att.getID());
											if (attflag != null)
											{
												attflag.setValue(true);
											}
										}
									}
									else
									{
										attr = createAttr(att);
									}
									tempElement.setAttributeNode(attr);
								}
							}
							break;
						}
					// Type 1 adds no node; it only marks the leaf as consumed.
					case 1 :
						{
							flag =
								(MagicBoolean) targetFlags.get(
									modelElement.getID());
							if (flag != null)
							{
								flag.setValue(true);
							}
							break;
						}
					case 2 :
						{
							// Types 2, 3 and 4 add a comment, text or CDATA child, bound to the
							// live field when one exists and built from template content
							// otherwise.
							Comment tempComment;
							tempField =
								(SimpleField) sourceMap.get(
									modelElement.getContext());
							if (tempField != null)
							{
								tempComment = createSimpleComment(tempField);
								flag =
									(MagicBoolean) targetFlags.get(
										modelElement.getID());
								if (flag != null)
								{
									flag.setValue(true);
								}
							}
							else
							{
								tempComment = createComment(modelElement);
							}
							returnElement.appendChild(tempComment);
							break;
						}
					case 3 :
						{
							MagicTextNode tempContent;
							tempField =
								(SimpleField) sourceMap.get(
									modelElement.getContext());
							if (tempField != null)
							{
								tempContent = newTextNode(tempField);
								MagicBoolean flag1 =
									(MagicBoolean) targetFlags.get(
										modelElement.getID());
								if (flag1 != null)
								{
									flag1.setValue(true);
								}
							}
							else
							{
								tempContent = createText(modelElement);
							}
							returnElement.appendChild(tempContent);
							break;
						}
					case 4 :
						{
							CDATASection tempCdata;
							tempField =
								(SimpleField) sourceMap.get(
									modelElement.getContext());
							if (tempField != null)
							{
								tempCdata = createSimpleCdata(tempField);
								MagicBoolean flag1 =
									(MagicBoolean) targetFlags.get(
										modelElement.getID());
								if (flag1 != null)
								{
									flag1.setValue(true);
								}
							}
							else
							{
								tempCdata = createCdata(modelElement);
							}
							returnElement.appendChild(tempCdata);
							break;
						}
					default :
						break;
				}
			}
			else
			{
				// Instances of this child built by earlier triggers wait in targetLoops under its
				// ID. If there are none, one is built now, and the recursive call appends it to
				// this same list, which is why n is read after the call. Clearing the list
				// afterwards keeps an instance from being attached twice.
				Integer loopId = modelElement.getID();
				List tempChildren = (List) targetLoops.get(loopId);
				if (tempChildren.size() == 0)
				{
					addElementToTree(modelElement, isEndofBlock);
				}
				int n = tempChildren.size();
				for (int m = 0; m < n; m++)
				{
					returnElement.appendChild(
						(Element) tempChildren.get(m));
				}
				tempChildren.clear();
			}
		}
		// Only end-of-block builds call addNewInstanceLists.
		if (isEndofBlock)
		{
			addNewInstanceLists(triggered);
		}
		// The element goes to the processor, when present, before it is filed under the triggering
		// model's ID.
		if (hasProcessor)
		{
			processor.addNode(returnElement);
		}
		((ArrayList) targetLoops.get(triggered.getID())).add(returnElement);
	}

	public void setConditionValue(List args)
	{
	}

	/**
	 * Acts only in pipeline mode: each collected root goes to outputHandler, with
	 * processor.process run before each one. A TransformException becomes an OutputException with
	 * the same error level, and the finally block clears the list, so a root is not output a
	 * second time even after a failure.
	 */
	public void writeOut(List args) throws OutputException
	{
		if (isPipeline)
		{
			List loops = (List) targetLoops.get(rootHashCode);
			try
			{
				for (int i = 0; i < loops.size(); i++)
				{
					
					Node root = (Node) loops.get(i);
					
					if (hasProcessor)
						processor.process();
					outputHandler.output(root);
					
				}
			}
			catch (TransformException te)
			{
				throw new OutputException(te.getErrorLevel(), te);
			}
			finally
			{
				loops.clear();
			}

		}
	}

	public void setRootHashCode(Integer hashCode)
	{
		this.rootHashCode = hashCode;
	}

	/**
	 * Non-pipeline mode outputs every collected root here; pipeline mode with aggregation builds
	 * and writes the last root; in every mode outputHandler.endDocument runs last.
	 */
	public void endDocument() throws TransformException, OutputException
	{

		if (!isPipeline)
		{
			// All roots are gathered under a synthetic element at level -1, so the processor
			// handles them together in one call.
			W3CElement fakeElement =
				ownerDoc.createElement("fakeRoot", TemplateConstant.DOCUMENT_ID);
			fakeElement.setLevel(-1);
			List loops = (List) targetLoops.get(rootHashCode);

			for (int i = 0; i < loops.size(); i++)
			{
				
				Node root = (Node) loops.get(i);
				fakeElement.appendChild(root);


			}
			processor.addNode(fakeElement);
			processor.process();

			// The child NodeList is live, so removing item 0 shifts the next child into place;
			// roots come out in their original order until the synthetic parent is empty.
			NodeList childList = fakeElement.getChildNodes();
			while (childList.getLength() > 0)
			{
				Node child = childList.item(0);

				fakeElement.removeChild(child);
				outputHandler.output(child);
			}
			loops.clear();
		}
		else if (pipeAgg)
		{
			// time to output the last nodeTree
			addElementToTree(
				(MagicElement) targetElements.get(rootHashCode),
				true);
			// setPipeAggFlag removed the root from its end trigger, so the final group, built just
			// above with isEndofBlock true, has to be written here.
			writeOut(null);
		}

		outputHandler.endDocument();

	}

	/**
	 * The text node starts empty; its content comes from the bound field.
	 */
	protected MagicTextNode newTextNode(SimpleField field)
	{
		MagicTextNode newTextNode =
			(MagicTextNode) (new MagicTextNode(ownerDoc, ""));
		newTextNode.setField(field);
		return newTextNode;
	}

	/**
	 * Uses template text from createText, while createSimpleAttr binds the live field instead.
	 * With getUseNS the attribute is namespace-qualified; otherwise it gets a null namespace and
	 * the plain name.
	 */
	protected Attr createAttr(MagicAttribute tempAtt) throws TransformException
	{
		Attr attr = null;
		if (tempAtt.getUseNS())
		{
			attr =
				ownerDoc.createAttributeNS(
					tempAtt.getNamespaceURI(),
					tempAtt.getQualifiedName());
		}
		else
		{
			attr = ownerDoc.createAttributeNS(null, tempAtt.getName());
		}
		attr.appendChild(createText(tempAtt));
		return attr;
	}

	protected Attr createSimpleAttr(
		SimpleField tempField,
		MagicAttribute tempAtt)
	{
		Attr attr = null;
		if (tempAtt.getUseNS())
		{
			attr =
				ownerDoc.createAttributeNS(
					tempAtt.getNamespaceURI(),
					tempAtt.getQualifiedName());
		}
		else
		{
			attr = ownerDoc.createAttributeNS(null, tempAtt.getName());
		}
		attr.appendChild(newTextNode(tempField));
		return attr;
	}

	/**
	 * Builds the element, namespace-qualified or plain, adds an xmlns:prefix attribute for each
	 * additional namespace, appends template text and copies the model's level.
	 */
	protected W3CElement createElement(MagicElement tempElement)
		throws TransformException
	{
		W3CElement element = null;
		if (tempElement.getUseNS())
		{
			String uri = tempElement.getNamespaceURI();
			String qName = tempElement.getQualifiedName();
			element =
				ownerDoc.createElementNS(uri, qName, tempElement.getID());
		}
		else
		{
			element =
				ownerDoc.createElement(
					tempElement.getName(),
					tempElement.getID());
		}
		List addDecl = tempElement.getAdditionalNamespaces();
		int n;
		if (addDecl != null && (n = addDecl.size()) > 0)
		{
			for (int i = 0; i < n; i++)
			{
				Namespace ns = (Namespace) addDecl.get(i);
				Attr attr =
					ownerDoc.createAttributeNS(
						NAMESPACEURI,
						"xmlns:" + ns.getPrefix());
				attr.setValue(ns.getURI());
				element.setAttributeNodeNS(attr);
			}
		}
		// createText returns null when the leaf has no field, so such an element gets no text
		// child.
		MagicTextNode node = createText(tempElement);
		if (node != null)
		{
			element.appendChild(node);
		}
		element.setLevel(tempElement.getLevel());
		return element;
	}

	/**
	 * Same construction as createElement, except that the content is a text node bound to the live
	 * source field.
	 */
	protected W3CElement createSimpleElement(
		SimpleField tempField,
		MagicElement tempElement)
	{
		W3CElement element = null;
		if (tempElement.getUseNS())
		{
			String uri = tempElement.getNamespaceURI();
			String qName = tempElement.getQualifiedName();
			element =
				ownerDoc.createElementNS(uri, qName, tempElement.getID());
		}
		else
		{
			element =
				ownerDoc.createElement(
					tempElement.getName(),
					tempElement.getID());
		}
		List addDecl = tempElement.getAdditionalNamespaces();
		int n;
		if (addDecl != null && (n = addDecl.size()) > 0)
		{
			for (int i = 0; i < n; i++)
			{
				Namespace ns = (Namespace) addDecl.get(i);
				Attr attr =
					ownerDoc.createAttributeNS(
						NAMESPACEURI,
						"xmlns:" + ns.getPrefix());
				attr.setValue(ns.getURI());
				element.setAttributeNodeNS(attr);
			}
		}
		element.appendChild(newTextNode(tempField));
		element.setLevel(tempElement.getLevel());
		return element;
	}

	/**
	 * Template comments and CDATA get a copied field through copyField, so functions and
	 * expressions are evaluated per instance; the Simple variants share the source field itself.
	 */
	protected Comment createComment(MagicElement tempElement)
	{
		MagicComment comment = (MagicComment) ownerDoc.createComment();
		SimpleField field = copyField(tempElement);
		comment.setField(field);
		return comment;
	}

	protected CDATASection createCdata(MagicElement tempElement)
	{
		MagicCdata cdata = (MagicCdata) ownerDoc.createCdata();
		SimpleField field = copyField(tempElement);
		cdata.setField(field);
		return cdata;
	}

	protected Comment createSimpleComment(SimpleField tempField)
	{
		MagicComment comment = (MagicComment) ownerDoc.createComment();
		comment.setField(tempField);
		return comment;
	}

	protected CDATASection createSimpleCdata(SimpleField tempField)
	{
		MagicCdata cdata = (MagicCdata) ownerDoc.createCdata();
		cdata.setField(tempField);
		return cdata;
	}

	/**
	 * Debug helper that prints each attribute name to standard output between separator lines.
	 */
	public static void printW3CAttributes(W3CElement element)
	{
		NamedNodeMap attrs = element.getAttributes();
		int size = attrs.getLength();
		System.out.println("++++++++++++++++++++++++++++++");
		for (int i = 0; i < size; i++)
		{
			Node node = attrs.item(i);
			System.out.println(
				"the attribute is :" + (String) node.getNodeName());
		}
		System.out.println("===============================");

	}

	/**
	 * Debug helper that prints an attribute leaf's name or an element leaf's dump; other leaves
	 * print nothing.
	 */
	public static void printLeaf(Leaf leaf)
	{
		if (leaf instanceof MagicAttribute)
		{
			System.out.println("leaf attribute:++++++++");
			System.out.println(((MagicAttribute) leaf).getName());
		}
		else if (leaf instanceof MagicElement)
		{
			System.out.println("leaf element:++++++++");
			System.out.println(((MagicElement) leaf).dump());
		}
	}

	/**
	 * Picks the text source by the leaf's field type: functions and expressions are copied per
	 * node, variables are shared, any other field becomes fixed text from its current value, and a
	 * null field gives null.
	 */
	public MagicTextNode createText(Leaf leaf) throws TransformException
	{
		MagicTextNode textNode = null;
		SimpleField tempFunction = leaf.getZField();
		if (tempFunction instanceof Function)
		{
			if (tempFunction instanceof GroupFunction)
			{
				GroupFunction gFunc = (GroupFunction) tempFunction;
				// The leaf receives a fresh copy of its group function while this node keeps the
				// existing object, so later builds work on the copy.
				leaf.setField(new GroupFunction(gFunc));
				textNode = newTextNode(tempFunction);
				// Every group type except 5 marks the node as a group-function node.
				if (gFunc.getGType() != 5)
				{
					textNode.setIsGFunction(true);
				}
			}
			else
			{
				tempFunction = functionCopy(tempFunction);
				textNode = newTextNode(tempFunction);
			}
		}
		else if (tempFunction instanceof Expression)
		{
			tempFunction = expressionCopy((Expression) tempFunction);
			textNode = newTextNode(tempFunction);
		}
		else if (tempFunction instanceof Variable)
		{
			textNode = newTextNode(tempFunction);
		}
		else
		{
			if (tempFunction != null)
			{
				textNode =
					new MagicTextNode(ownerDoc, tempFunction.getValue());
			}
		}
		return textNode;
	}

	/**
	 * Functions and expressions are copied; any other field, or null, is returned as is, so it
	 * stays shared with the leaf.
	 */
	public SimpleField copyField(Leaf leaf)
	{
		SimpleField tempFunction = leaf.getZField();
		if (tempFunction instanceof Function)
		{
			tempFunction = functionCopy(tempFunction);
		}
		else if (tempFunction instanceof Expression)
		{
			tempFunction = expressionCopy((Expression) tempFunction);
		}
		return tempFunction;
	}

	/**
	 * Empties every list but keeps the keys, because addElementToTree casts and appends to the
	 * list under each ID. The local variable shadows the field of the same name.
	 */
	protected void resetTargetLoops()
	{
		Map.Entry tempEntry;
		List targetLoops;
		Iterator entrys = this.targetLoops.entrySet().iterator();
		while (entrys.hasNext())
		{
			tempEntry = (Map.Entry) entrys.next();
			targetLoops = (List) tempEntry.getValue();
			targetLoops.clear();
		}
	}

	public void reset()
	{
		super.reset();
		resetTargetLoops();
		if (pipeAgg)
		{
			resetPipeAggMap();
			// Re-running setPipeAggFlag adds another first-time action, and its removal check
			// finds the root already gone. pipeAggFlag goes false, so processPipeAgg records a
			// value before it compares again.
			setPipeAggFlag();
			pipeAggFlag = false;
		}
	}

	/**
	 * Sets every existing key's value to "", which leaves the key set unchanged while it is
	 * iterated; each key is also printed.
	 */
	public void resetPipeAggMap()
	{
		Iterator it = pipeAggMap.keySet().iterator();
		while (it.hasNext())
		{
			Integer key = (Integer) it.next();
			pipeAggMap.put(key, "");
			System.out.println(key);
		}
	}

	/**
	 * Detaches the root from its end-of-element trigger and schedules
	 * the first-time pipe aggregation action instead.
	 */
	public void setPipeAggFlag()
	{
		MagicElement root = (MagicElement) targetElements.get(rootHashCode);
		Integer rootContext = root.getContext();
		List acts = (List) endActions.get(rootContext);
		Action endBlock = CommonUtil.findAction(acts, Action.END_OF_ELEMENT_TRIGGER);
		List args = endBlock.getArguments();
		int size = args.size();
		// The root is removed only when it is the last argument of the trigger, so a repeated call
		// removes nothing.
		if (root == args.get(size - 1))
		{
			args.remove(size - 1);
		}
		// This is the action that makes executeAction set pipeAggFlag.
		acts.add(new Action(Action.PIPE_AGGREGATION_FIRST_TIME));
	}

	/**
	 * Before the first-time action has run, only records the latest value for the current hash.
	 * After that, a differing value is stored, then the root is built from what has gathered so
	 * far and written out.
	 */
	public void processPipeAgg(List arguments)
		throws TransformException, OutputException
	{
		if (pipeAggFlag)
		{
			String value = (String) pipeAggMap.get(currentHash);
			String newValue = pipeAggValue;
			// Example: stored "A" and pipeAggValue "A" give no output; pipeAggValue "B" stores "B"
			// and emits the root built so far.
			if (!(value.equals(newValue)))
			{
				pipeAggMap.put(currentHash, newValue);
				addElementToTree(
					(MagicElement) targetElements.get(rootHashCode),
					false);
				writeOut(null);
			}
		}
		else
		{
			pipeAggMap.put(currentHash, pipeAggValue);
		}
	}
}
