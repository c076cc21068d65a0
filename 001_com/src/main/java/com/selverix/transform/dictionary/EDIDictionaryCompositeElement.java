/*
 * Models a composite element of an EDI segment: its child XML elements become component elements
 * in document order, each given its position so their attribute names stay distinct. On input,
 * parseInput takes the segment's element at a given position, splits it at the component separator
 * and lets every dictionary component add its attribute. The collected attributes then become a
 * tree node named by xid. On output, parseOutput reads the matching child node, lets the
 * components write into a local buffer, strips trailing component separators and appends the
 * result plus an element separator. Both directions optionally check the composite's requirement.
 * They also reject surplus components that the dictionary does not define.
 */
package com.selverix.transform.dictionary;

import com.selverix.transform.kernel.output.EDIOutputException;
import com.selverix.transform.kernel.output.EDIOutputHandler;
import com.selverix.transform.parser.EDIInputElement;
import com.selverix.transform.parser.EDIInputException;
import com.selverix.transform.parser.EDIInputTree;
import com.selverix.transform.parser.EDIParser;
import com.selverix.transform.template.Template;
import com.selverix.transform.util.EDIToolkit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EDIDictionaryCompositeElement 
	implements EDIDictionarySegmentKid, EDIDictionaryExpressionId, EDIDictionaryExpressionParent
{
	private EDIDictionarySegment parent;
	private String id;
	private String xid;
	private String name;
	private String note;
	private EDIDictionaryRequirement req;
	private List components;
	
	public EDIDictionaryCompositeElement(EDIDictionarySegment parent, Element element) throws EDIDictionaryException
	{
		this.parent = parent;
		id = element.getAttributeValue("ID");
		if (id == null) throw new EDIDictionaryException("ERROR", "transform.msg.edi.dictionary.id.null", new String[] {parent.getPath(), "CompositeElement"});		
		xid = EDIToolkit.toElementName(id);
		name = element.getAttributeValue("Name");
		note = element.getAttributeValue("Note");
		
		String reqStr = element.getAttributeValue("Req");
		req = new EDIDictionaryRequirement(getPath(), reqStr);

		components = new ArrayList();
		Iterator iter = element.getChildren().iterator();
		// n counts children from 0 and is passed to each component, where it shapes that
		// component's attribute name.
		int n = 0;
		while (iter.hasNext())
		{
			Element ele = (Element) iter.next();
			EDIDictionaryComponentElement component = new EDIDictionaryComponentElement(this, ele, n);
			components.add(component);
			n ++;
		}
	}
	
	// EDIDictionarySegmentKid implementation
	
	public String getId()
	{
		return id;
	}
	
	public String getXId()
	{
		return xid;
	}

	/**
	 * Returns the live component list in definition order, the same list that parseInput and
	 * parseOutput walk.
	 */
	public List getExpressionIds()
	{
		return components;
	}

	public String getPath()
	{
		// The composite's path is the segment path, "/", then its ID; its components extend it
		// with "@" and their own ID.
		return parent.getPath() + "/" + id;
	}

	public String toString()
	{
		try
		{
		return EDIToolkit.elementToString(getGuiDictionary());
		}
		catch (Exception ex)
		{
			return ex.toString();
		}
	}

	public Element getGuiDictionary() throws EDIDictionaryException
	{
		// Builds a GUI description element named by xid that carries a label, the description text
		// and the requirement. Each component adds its own attribute plus "label" and "required"
		// attributes suffixed with its xid.
		Element dic = new Element(xid);

		String desc = EDIToolkit.getDescription(name, note);
		dic.setAttribute("label", EDIToolkit.getLabel(id, desc), Template.selverixTemplateNS);		
		dic.addContent(desc);
		dic.setAttribute("required", req.getRequirement(), Template.selverixTemplateNS);		
		
		Iterator iter = components.iterator();
		while (iter.hasNext())
		{
			EDIDictionaryComponentElement component = (EDIDictionaryComponentElement) iter.next();
			dic.setAttribute(component.getGuiDictionary());
			dic.setAttribute("label" + component.getXId(), EDIToolkit.getLabel(component.getId(), component.getDescription()), Template.selverixTemplateNS);		
			dic.setAttribute("required" + component.getXId(), component.getReq().getRequirement(), Template.selverixTemplateNS);			
		}
		return dic;
	}

	/**
	 * Linear search returning the position of the first component whose ID matches; an unknown ID
	 * throws instead of returning -1.
	 */
	public int indexOfElement(String componentId) throws EDIDictionaryException
	{
		Iterator iter = components.iterator();
		int n = 0;
		while (iter.hasNext())
		{
			EDIDictionaryComponentElement component = (EDIDictionaryComponentElement) iter.next();			
			if (component.getId().equals(componentId)) return n;
			n ++;
		}
		throw new EDIDictionaryException(null, "transform.msg.edi.dictionary.component.element.not.defined",
			new String[] {componentId, getPath()});
	}
	
	public void parseInput(EDIParser parser, EDIInputTree tree, List segment, int index) throws EDIDictionaryException,
			EDIInputException
	{
		boolean validating = parser.validating();
		String cs = parser.getComponentSeparator();
		int size = segment.size();
		EDIInputElement element = null;
		if (!validating)
		{			
			// When not validating, a missing element simply leaves element null, and no tree node
			// is added below.
			if (index < size)
			{
				element = (EDIInputElement) segment.get(index);
			}
		}
		else
		{
			String value = "";
			String lineNo;
			String position;
			if (index < size)
			{
				element = (EDIInputElement) segment.get(index);
				value = element.value;
				lineNo = "" + element.lineNo;
				position = "" + element.position;
			}
			else
			{
				lineNo = "?";
				position = "?";
				// With no element at this position, errors point at the segment's first entry, or
				// at "?" when the segment is empty.
				if (segment.size() > 0)
				{
					EDIInputElement segmentId = (EDIInputElement) segment.get(0);
					lineNo = "" + segmentId.lineNo;
					position = "" + segmentId.position;
				}
			}
			// check composite requirement (0 = mandatory, 2 = must be empty)
			switch (req.getRequirement(parent, segment, parser, true))
			{
				case 0:
				{
					if (value.length() == 0)
					{
						// In acknowledgement mode the error is collected and parsing continues;
						// otherwise it is thrown at once.
						if (parser.isAckCreation())
						{
							parser.addElementError(new EDIInputException(parser.m_systemId, lineNo, position, 0, null,
								"transform.msg.edi.input.element.manadatory",
								new String[] {"CompositeElement", getPath(), lineNo, position}));
						}
						else
						{
							throw new EDIInputException(parser.m_systemId, lineNo, position, 0, null,
								"transform.msg.edi.input.element.manadatory",
								new String[] {"CompositeElement", getPath(), lineNo, position});
						}
					}
					break;
				}
				
				case 2:
				{
					if (value.length() > 0)
					{
						if (parser.isAckCreation())
						{
							parser.addElementError(new EDIInputException(parser.m_systemId, lineNo, position, value.length(), null,
								"transform.msg.edi.input.element.null",
								new String[] {"CompositeElement", getPath(), value, lineNo, position}));
						}
						else
						{
							throw new EDIInputException(parser.m_systemId, lineNo, position, value.length(), null,
								"transform.msg.edi.input.element.null",
								new String[] {"CompositeElement", getPath(), value, lineNo, position});
						}
					}
					break;
				}			
			}			
		}
		
		// A missing or empty element produces no tree node, so an empty composite leaves no trace
		// in the input tree.
		if ((element != null) && (element.value.length() > 0))
		{
			// divide element into components and iterate through them
			List inputComponents = EDIToolkit.chopElement(element, cs);
			List attributes = new ArrayList();
			Iterator iter = components.iterator();
			// index is reused as the component position; after the loop it equals the number of
			// dictionary components.
			index = 0;
			while (iter.hasNext())
			{
				EDIDictionaryComponentElement component = (EDIDictionaryComponentElement) iter.next();
				component.parseInput(parser, attributes, inputComponents, index);
				index ++;
			}
			// The node is added even when every component was empty, in which case its attribute
			// list is empty.
			tree.addTreeNode(new EDIInputTree(xid, attributes));
			if (validating)
			{
				// Surplus check: with 3 dictionary components and 4 input pieces, index 3 is below
				// 4 and the piece at position 3 is reported.
				if (index < inputComponents.size()) 
				{
					EDIInputElement component = (EDIInputElement) inputComponents.get(index);
					
					if (!parser.isAckCreation())
					{
						throw new EDIInputException(parser.m_systemId, "" + component.lineNo, "" + component.position, component.value.length(), null, 
							"transform.msg.edi.input.more.component.elements", 
							new String[] {getPath(), "" + component.lineNo, "" + component.position});
					}
					else
					{
						parser.addElementError(new EDIInputException(parser.m_systemId, "" + component.lineNo, "" + component.position, component.value.length(), null, 
								"transform.msg.edi.input.more.component.elements", 
								new String[] {getPath(), "" + component.lineNo, "" + component.position}));				
					}
				}
			}
		}		
	}

	public int parseOutput(EDIOutputHandler handler, Node tree, StringBuffer output, int index) 
		throws EDIDictionaryException, EDIOutputException
	{
		boolean validating = handler.validating();
		String value = "";
		NodeList list = tree.getChildNodes();		
		int length = list.getLength();		
		if (index < length)
		{
			Node node = list.item(index);
			String nodeName = node.getNodeName();
			if (nodeName.equals(xid))
			{
				// A node with no attributes, or only null ones, yields an empty value, but the
				// index still advances below because the node was consumed.
				if (node.hasAttributes() && !EDIToolkit.allNullAttributes(node))
				{
					Iterator iter = components.iterator();
					int _index = 0;
					StringBuffer _output = new StringBuffer();
					while (iter.hasNext())
					{
						EDIDictionaryComponentElement component = (EDIDictionaryComponentElement) iter.next();
						// Each component returns the next attribute index, so attributes must
						// follow dictionary order for each one to be matched.
						_index = component.parseOutput(handler, node, _output, _index);
					}
					if (validating)
					{
						// check if there are too many nodes undefined in dictionary
						NamedNodeMap attrs = node.getAttributes();
						// Any attribute left after all components have run was matched by none of
						// them and is reported by name.
						if (_index < attrs.getLength()) throw new EDIOutputException(null, "transform.msg.edi.output.more.nodes", new String[] {getPath(), attrs.item(_index).getNodeName()});
					}						
					// Trailing component separators are removed so that empty trailing components
					// leave no separators behind.
					value = handler.removeTrailingSeparators(_output, handler.getComponentSeparator()).toString();
				}
				index ++;
			}
		}

		if (validating)
		{
			// check composite requirement (0 = mandatory, 2 = must be empty)
			switch (req.getRequirement(parent, tree, true))
			{
				case 0: 
				{
					if (value.length() == 0)
					{
						throw new EDIOutputException(null, "transform.msg.edi.output.element.mandatory", new String[] {getPath()});
					}
					break;
				}
				
				case 2:
				{
					if (value.length() > 0)
					{
						throw new EDIOutputException(null, "transform.msg.edi.output.element.null", new String[] {getPath(), value});
					}
					break;
				}
			}
		}
		// The element separator is always written, even for an empty value, so later elements of
		// the segment keep their positions.
		output.append(value).append(handler.getElementSeparator());
		// The returned index tells the caller which child node the next segment element should
		// read.
		return index;
	}
}
