/*
 * Models one component inside a composite element of an EDI dictionary, built from a dictionary
 * XML element whose ID, Req and Type attributes are read once in the constructor. parseInput takes
 * the component at a given position from a chopped input element, optionally checks requirement
 * and type, and adds an attribute name/value pair for the input tree. parseOutput does the
 * reverse: it reads the DOM attribute at the current index, checks it, and appends the escaped
 * value and a component separator. The composite calls each component in dictionary order,
 * threading a position through parseInput and a returned index through parseOutput.
 */
package com.selverix.transform.dictionary;

import com.selverix.transform.kernel.output.EDIOutputException;
import com.selverix.transform.kernel.output.EDIOutputHandler;
import com.selverix.transform.parser.EDIInputElement;
import com.selverix.transform.parser.EDIInputException;
import com.selverix.transform.parser.EDIParser;
import com.selverix.transform.util.EDIToolkit;

import java.util.List;

import org.jdom.Attribute;
import org.jdom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class EDIDictionaryComponentElement
implements EDIDictionaryExpressionId
{
	private EDIDictionaryCompositeElement parent;
	private String id;
	private String xid; // xml attribute name version of id
	private String name;
	private String note;
	private EDIDictionaryRequirement req;
	private EDIDictionaryElementType type;
	/**
	 * Set only for '9' types that contain V; decimalLength then holds the digit count after the
	 * implied decimal point, which getDecimalVal uses on parsed input.
	 */
	private boolean isDecimal = false;
	private int decimalLength = 0;
	
	public EDIDictionaryComponentElement(EDIDictionaryCompositeElement parent, Element element, int order) throws
	EDIDictionaryException
	{
		this.parent = parent;
		id = element.getAttributeValue("ID");
		if (id == null) throw new EDIDictionaryException("ERROR", "transform.msg.edi.dictionary.id.null", new String[] {parent.getPath(), "ComponentElement"});
		// The order argument is the component's position among its siblings, so each component
		// gets its own attribute name even when IDs repeat.
		xid = EDIToolkit.toAttributeName(id, order);
		name = element.getAttributeValue("Name");
		note = element.getAttributeValue("Note");
		
		String reqStr = element.getAttributeValue("Req");
		req = new EDIDictionaryRequirement(getPath(), reqStr);
		
		String typeStr = element.getAttributeValue("Type");
		int length = 0;
		if ((typeStr != null) && (typeStr.length() > 0))
		{
			int firstBracket = 0;
			int firstClosing = 0;
			int secondBracket = 0;
			int secondClosing = 0;
			// An X type becomes AN with its length taken from the parentheses, for example "X(10)"
			// gives length 10; any other first character leaves typeStr unchanged and length at 0.
			if (typeStr.charAt(0) == 'X')
			{
				firstBracket = typeStr.indexOf("(");
				firstClosing = typeStr.indexOf(")");
				length = Integer.parseInt(typeStr.substring(firstBracket + 1, firstClosing));
				typeStr = "AN";
			}
			else if (typeStr.charAt(0) == '9')
			{
				if (typeStr.length() == 1)
				{
					// A bare "9" counts as one numeric digit.
					length = 1;
				}
				else
				{
					firstBracket = typeStr.indexOf("(");
					firstClosing = typeStr.indexOf(")");
					if (typeStr.indexOf("V") > -1)
					{
						// For "9(5)V9(2)" the parts are 5 and 2, giving length 7, isDecimal true
						// and decimalLength 2.
						secondBracket = typeStr.indexOf("(", firstClosing);
						secondClosing = typeStr.indexOf(")", secondBracket);
						int firstLength = Integer.parseInt(typeStr.substring(firstBracket + 1, firstClosing));
						int secondLength = Integer.parseInt(typeStr.substring(secondBracket + 1, secondClosing));
						length = firstLength + secondLength;
						isDecimal = true;
						decimalLength = secondLength;
					}
					else
					{
						length = Integer.parseInt(typeStr.substring(firstBracket + 1, firstClosing));
					}
				}
				typeStr = "N";
			}			
		}
		
		int minLen;
		int maxLen;
		// A length parsed from Type wins over MinLength and MaxLength; Fixed="true" makes it
		// exact, otherwise any length from 1 up to it is allowed, so "X(10)" without Fixed allows
		// 1..10.
		if (length > 0)
		{
			String fixedStr = element.getAttributeValue("Fixed");			
			if ("true".equalsIgnoreCase(fixedStr))
			{
				minLen = length;
				maxLen = length;
			}
			else
			{
				minLen = 1;
				maxLen = length;				
			}
		}
		else
		{
			String minLenStr = element.getAttributeValue("MinLength");
			// Without a parsed length the bounds come from the attributes, with 1 and
			// Integer.MAX_VALUE passed as fallbacks.
			minLen = EDIToolkit.getInt(minLenStr, 1);
			String maxLenStr = element.getAttributeValue("MaxLength");
			maxLen = EDIToolkit.getInt(maxLenStr, Integer.MAX_VALUE);
		}
		
		type = new EDIDictionaryElementType(getPath(), typeStr, minLen, maxLen);
	}
	
	public String getId()
	{
		return id;
	}
	
	public String getXId()
	{
		return xid;
	}

	public String getPath()
	{
		// The component's path is its composite's path, "@", then its own ID.
		return parent.getPath() + "@" + id;
	}

	public String toString()
	{
		try
		{
			return EDIToolkit.attributeToString(getGuiDictionary());
		}
		catch (Exception ex)
		{
			return ex.toString();
		}
	}

	public Attribute getGuiDictionary() throws EDIDictionaryException
	{
		String description = getDescription();
		// Falls back to the ID so the GUI attribute never carries a null value.
		if (description == null) description = id;
		return new Attribute(xid, description);
	}

	public EDIDictionaryRequirement getReq()
	{
		return req;
	}

	public String getDescription()
	{
		return EDIToolkit.getDescription(name, note);
	}

	public void parseInput(EDIParser parser, List attributes, List components, int index) throws EDIDictionaryException,
			EDIInputException
	{
		boolean validating = parser.validating();
		int size = components.size();		
		// A component beyond the end of the input list is treated as empty rather than as an
		// error.
		String value = "";
		if (!validating)
		{
			if (index < size)
			{
				value = ((EDIInputElement)components.get(index)).getValue();
			}
		}
		else
		{
			String lineNo;
			String position;
			if (index < size)
			{
				EDIInputElement element = (EDIInputElement) components.get(index);
				value = element.getValue();
				lineNo = "" + element.lineNo;
				position = "" + element.position;
			}
			else
			{
				// With no component at this position, the error location comes from the first
				// component, or "?" when the list is empty.
				lineNo = "?";
				position = "?";
				if (components.size() > 0)
				{
					EDIInputElement first = (EDIInputElement) components.get(0);
					lineNo = "" + first.lineNo;
					position = "" + first.position;
				}
			}
			
			// check component element requirement (0 = mandatory, 2 = must be empty)
			switch (req.getRequirement(parent, components, parser, false))
			{
				case 0:
				{
					if (value.length() == 0)
					{
						// When an acknowledgement is being created, the error is recorded and
						// parsing carries on; otherwise the first violation stops parsing.
						if (parser.isAckCreation())
						{
							parser.addElementError(new EDIInputException(parser.m_systemId, lineNo, position, 0, null, 
								"transform.msg.edi.input.element.manadatory", 
								new String[] {"ComponentElement", getPath(), lineNo, position}));
						}
						else
						{
							throw new EDIInputException(parser.m_systemId, lineNo, position, 0, null, 
								"transform.msg.edi.input.element.manadatory", 
								new String[] {"ComponentElement", getPath(), lineNo, position});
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
									new String[] {"ComponentElement", getPath(), value, lineNo, position}));
						}
						else
						{
							throw new EDIInputException(parser.m_systemId, lineNo, position, value.length(), null, 
									"transform.msg.edi.input.element.null", 
									new String[] {"ComponentElement", getPath(), value, lineNo, position});
						}
					}
					break;
				}
			}
			
			// The type is checked only for non-empty values, so an empty optional component never
			// fails type validation.
			if (value.length() > 0)
			{
				if (!type.isValid(value, parser.getDecimalNotation()))
				{
					System.out.println("value is invalid");				
					if (!parser.isAckCreation())
					{
						throw new EDIInputException(parser.m_systemId, lineNo, position, value.length(), null, 
							"transform.msg.edi.input.element.invalid", 
							new String[] {"ComponentElement", getPath(), type.toString(), value, lineNo, position});
					}
					else
					{
						parser.addElementError(new EDIInputException(parser.m_systemId, lineNo, position, value.length(), null, 
								"transform.msg.edi.input.element.invalid", 
								new String[] {"ComponentElement", getPath(), type.toString(), value, lineNo, position}));
					}
				}
			}
		}				
		// Empty values add no attribute at all, and the decimal point is inserted only after
		// validation, so isValid sees the raw digits.
		if (value.length() > 0)
		{
			if(isDecimal)
			 value = getDecimalVal(value);

			attributes.add(new String[] { xid, value });
		}
	}

	public int parseOutput(EDIOutputHandler handler, Node node, StringBuffer output, int index)
		throws EDIDictionaryException, EDIOutputException
	{
		boolean validating = handler.validating();
		String value = "";
		NamedNodeMap attrs = node.getAttributes();		
		int length = attrs.getLength();		
		if (index < length)
		{
			Node attr = attrs.item(index);
			String attrName = attr.getNodeName();
			// The index only advances when the attribute at this position has this component's
			// name; otherwise the value stays empty and the same attribute is offered to the next
			// component.
			if (attrName.equals(xid))
			{
				value = attr.getNodeValue();
				if (value == null) value = "";
				index ++;
			}
		}
		if (validating)
		{
			// check component element requirement (0 = mandatory, 2 = must be empty)
			switch (req.getRequirement(parent, node, false))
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
			if (value.length() > 0)
			{
				if (!type.isValid(value, handler.getDecimalNotation()))
				{
					throw new EDIOutputException(null, "transform.msg.edi.output.element.invalid", new String[] {getPath(), type.toString(), value});
				}
			}			
		}
		// The separator is appended even for empty values, so later components keep their
		// positions; the composite strips trailing ones.
		output.append(handler.escape(value, true)).append(handler.getComponentSeparator());
		return index;
	}
	
	private String getDecimalVal( String value)
	{
		// Inserts the implied decimal point: "12345" with decimalLength 2 gives "123.45"; a value
		// shorter than decimalLength, such as "5", is returned unchanged.
		if (value.length() < decimalLength) return value;
		String firstPart  = value.substring(0, value.length()-decimalLength);
		String secondPart = value.substring(value.length()-decimalLength, value.length());
		return firstPart + "." + secondPart;
	}
}
