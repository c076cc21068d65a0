/*
 * Builds the dictionary entry for one segment element from its XML definition and uses it both to
 * read parsed input and to write output. The constructor turns the "Type" attribute, including
 * picture forms such as X(n) and 9(n)V(m), into a shared ElementType and builds a Requirement from
 * "Req". readFrom takes the value at index i of a parsed segment, checks it when the parser is
 * validating, and adds a ParseNode child. writeTo takes the DOM child at index i only if its name
 * matches, checks it, then escapes it and appends it with the element delimiter. The parent
 * SegmentDef supplies the path used in every description and error.
 */
package com.selverix.transform.dictionary;

import com.selverix.framework.util.xml.IXmlConstants;
import com.selverix.transform.kernel.output.EdiOutput;
import com.selverix.transform.kernel.output.EdiOutputException;
import com.selverix.transform.parser.DataElement;
import com.selverix.transform.parser.EDIParser;
import com.selverix.transform.parser.EdiParseException;
import com.selverix.transform.parser.ParseNode;
import com.selverix.transform.util.EDIToolkit;

import java.util.List;

import org.jdom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Dictionary definition of a single data element of a segment.
 */
public class ElementDefinition implements SefDefinition, Keyed {
	private SegmentDef parent;
	private String elementId;
	private String elementName;
	private String name;
	private String note;
	private Requirement requirement;
	private ElementType elementType;
	private boolean variableLength = false;
	private int variableLengthSize = 0;

	/**
	 * Creates an element definition from its dictionary XML element.
	 * @param parent
	 * @param element
	 * @throws EdiDefinitionException
	 */
	public ElementDefinition(SegmentDef parent, Element element) throws EdiDefinitionException {
		this.parent = parent;
		elementId = element.getAttributeValue("ID");
		// The ID supplies both the returned name and the node name, so a definition without one is
		// rejected with MSG_ID_NULL and the parent's path.
		if (elementId == null) {
			throw new EdiDefinitionException("ERROR",EdiDefinitionException.MSG_ID_NULL, 
					new String[] {parent.getPath(), "Element"} );
		}
		elementName = EDIToolkit.toElementName(elementId);
		name = element.getAttributeValue("Name");
		note = element.getAttributeValue("Note");
		
		//1. Requirement
		String reqStr = element.getAttributeValue("Req");
		// getDescription reads parent and elementId, so this must run after both are assigned.
		requirement = new Requirement(getDescription(), reqStr);

		//2. ElementType
		int minLen,maxLen;
		String typeStr = element.getAttributeValue("Type");
		int length = 0;
		if (typeStr != null && typeStr.length() > 0) {
			// An "X(n)" picture becomes type AN with length n, taken from the digits between the
			// first pair of parentheses; for example "X(35)" gives length 35.
			if (typeStr.charAt(0) == 'X') {
				int p1 = typeStr.indexOf("(");
				int p2 = typeStr.indexOf(")");
				length = Integer.parseInt(typeStr.substring(p1 + 1, p2));
				typeStr = "AN";
			}
			else if (typeStr.charAt(0) == '9') {
				// A "9" picture becomes type N. A bare "9" has length 1 and "9(5)" has length 5.
				// "9(5)V(2)" reads 5 and then 2 from the parentheses after the first ")", so it
				// gives length 7 with 2 implied decimal digits.
				String picture = typeStr;
				typeStr = "N"; //"NX(.)XV(.)": X5 V2 => length 7
				if (picture.length() == 1) {
					length = 1;
				}
				else {
					int p1 = picture.indexOf("(");
					int p2 = picture.indexOf(")");
					int p3 = picture.indexOf("V");
					if (p3 > -1) {
						int p4 = picture.indexOf("(", p2);
						int p5 = picture.indexOf(")", p4);

						int first = Integer.parseInt(picture.substring(p1 + 1, p2));
						int second = Integer.parseInt(picture.substring(p4 + 1, p5));
						length = first + second;
						variableLength = true;
						variableLengthSize = second; 
					}
					else {
						length = Integer.parseInt(picture.substring(p1 + 1, p2));
					}
				}
			}
		}
		// A length from a picture replaces MinLength and MaxLength. Fixed="true" sets both bounds
		// to that length; otherwise the minimum is 1. Without a picture, the attributes are read
		// with 1 and Integer.MAX_VALUE as the defaults.
		if (length > 0) { //Type X, 9 case에서만 length가 정의됨.
			String fixedStr = element.getAttributeValue("Fixed");
			if ("true".equalsIgnoreCase(fixedStr)) {
				minLen = length;
				maxLen = length;
			}
			else {
				minLen = 1;
				maxLen = length;
			}
		}
		else {
			String minLenStr = element.getAttributeValue("MinLength");
			minLen = EDIToolkit.getInt(minLenStr, 1);
			String maxLenStr = element.getAttributeValue("MaxLength");
			maxLen = EDIToolkit.getInt(maxLenStr, Integer.MAX_VALUE);
		}
		// ElementType may still change these bounds for DT and TM, and it throws for an unknown
		// type name.
		elementType = new ElementType(getDescription(), typeStr, minLen, maxLen);
	}
	
	@Override
	public String getName() { 	return elementId; }
	
	@Override
	public String getElementName() { return elementName; }

	@Override
	public final String getDescription() {
		return parent.getPath() + '/' + elementId;
	}
	
	@Override
	public String toString() { 
		// Any failure while building the XML is returned as the exception's text instead of being
		// thrown.
		try {
			return EDIToolkit.elementToString(getXmlElement());
		}
		catch (Exception ex) {
			return ex.toString();
		}
	}

	@Override
	public Element getXmlElement() throws EdiDefinitionException {
		// The node takes its name from elementName and carries the label and the required flag in
		// the template namespace; the description is also added as its text.
		Element dic = new Element(elementName);
		
		String desc = EDIToolkit.getDescription(name, note);
		dic.setAttribute("label", EDIToolkit.getLabel(elementId, desc), IXmlConstants.selverixTemplateNS);
		dic.addContent(desc);
		dic.setAttribute("required", requirement.describe(), IXmlConstants.selverixTemplateNS);
		return dic;
	}

	@Override
	public void readFrom(EDIParser parser, ParseNode tree, List segment, int i) 
			throws EdiDefinitionException, EdiParseException {
		boolean validating = parser.isValidating();
		// An index past the end of the segment means the element is absent, so value stays "".
		int len = segment.size();
		String value = "";
		if (!validating) {
			if (i < len) {
				DataElement delem = (DataElement) segment.get(i);
				value = delem.getValue();
			}
		} 
		else {
			String lno,pos;
			if (i < len) {
				DataElement delem = (DataElement) segment.get(i);
				value = delem.getValue();
				lno = "" + delem.lineNumber;
				pos = "" + delem.position;
			}
			else {
				// For an absent element, the line and position in messages come from the segment's
				// first element, or "?" when the segment is empty.
				lno = "?";
				pos = "?";
				if (segment.size() > 0) {
					DataElement delem = (DataElement) segment.get(0);
					lno = "" + delem.lineNumber;
					pos = "" + delem.position;
				}
			}
			//1. Mandatory check
			switch (requirement.resolveForSegment(parent, segment, parser, true)) {
			// An empty mandatory value is reported in lenient mode and parsing goes on; in strict
			// mode it throws. A conditional requirement reports a different code.
			case Requirement.MANDATORY: // mandatory
				if (value.length() == 0) {
					if (parser.isLenient()) {
						// A conditional requirement reports ERROR_CODE_2 for this error only; the
						// shared elementType keeps its own error code.
						parser.reportError(requirement.hasCondition() ? ElementType.ERROR_CODE_2
								: elementType.getErrorCode(), parser.getSegmentCount(),
								parser.outputName, getName(),
								"transform.msg.edi.input.element.manadatory");
					}
					else { //strict
						throw new EdiParseException(parser.systemId, lno, pos, 0, null, 
							"transform.msg.edi.input.element.manadatory", 
							new String[] {"Element", getDescription(), lno, pos} );
					}
				}
				break;
			// A value that must not appear throws in strict mode; in lenient mode the same
			// exception is added to the segment's list and parsing goes on.
			case Requirement.NOT_USED: // must not be present
				if (value.length() > 0) {
					if (!parser.isLenient()) {
						throw new EdiParseException(parser.systemId, lno, pos, value.length(), null, 
								"transform.msg.edi.input.element.null", 
								new String[] {"Element", getDescription(), value, lno, pos} );
					}
					else {
						parser.addSegmentException(new EdiParseException(parser.systemId, 
							lno, pos, value.length(), null, 
							"transform.msg.edi.input.element.null", 
							new String[] {"Element", getDescription(), value, lno, pos} ));
					}
				}
				break;
            default :
            		break;
			}
				
			//2. 정의된 타입에 따라 값 검사
			if (value.length() > 0 && !elementType.isValid(value, parser.getDecimalSeparator())) {
				// Only non-empty values are type-checked. The lenient report reads the errorCode
				// that isValid has just set.
				if (!parser.isLenient()) {
					throw new EdiParseException(parser.systemId, lno, pos, value.length(), null, 
							"transform.msg.edi.input.element.invalid", 
							new String[] {"Element", getDescription(), elementType.toString(), value, lno, pos} );
				}
				else {
					parser.reportError(elementType.getErrorCode(), parser.getSegmentCount(),
							parser.outputName, getName(),
							"transform.msg.edi.input.element.invalid");
				}
			}
		}
		// An empty value adds no node, so the tree shows an empty element and an absent one the
		// same way.
		if (value.length() > 0) {
			// The point is inserted before the last variableLengthSize digits: "12345" with size 2
			// gives "123.45", "45" gives ".45", and "5" gives ".05".
			if (variableLength) {
				value = splitImpliedDecimal(value);
			}
			// The decimal point is added after validation, so the type check sees only the raw
			// digits.
			tree.addChild(new ParseNode(elementName, value));
		}
	}


	@Override
	public int writeTo(EdiOutput handler, Node tree, StringBuffer output, int i) 
			throws EdiDefinitionException, EdiOutputException {
		// Returns the next child index to use.
		boolean validating = handler.isValidating();
		String value = "";
		NodeList list = tree.getChildNodes();
		int len = list.getLength();
		if (i < len) {
			Node node = list.item(i);
			String nodeName = node.getNodeName();
			// A child is consumed, and i advanced, only when its name matches. Otherwise value
			// stays "" and the same child is left for the following definition.
			if (nodeName.equals(elementName) ) {
				value = EDIToolkit.getText(node);
				if (value == null) {
					value = "";
				}
				i++;
			}
		}
		if (validating) {
			// In output, requirement violations always throw; there is no lenient path here.
			switch (requirement.resolveForNode(parent, tree, true)) {
			case Requirement.MANDATORY: // mandatory
				if (value.length() == 0) {
					throw new EdiOutputException(null, "transform.msg.edi.output.element.mandatory",
							new String[] {getDescription()} );
				}
				break;
			case Requirement.NOT_USED: // must not be present
				if (value.length() > 0) {
					throw new EdiOutputException(null, "transform.msg.edi.output.element.null",
							new String[] {getDescription(), value} );
				}
				break;
            default :
            		break;
			}			
		}
		// A value starting with the section sign is passed to formatCounter with the type's
		// minimum length. This runs before the type check, so the formatted result is what gets
		// validated.
		if (value.startsWith("\u00a7")) {
			value = handler.formatCounter(value, elementType.getMinLength());
		}
		if (validating && value.length() > 0) {
			if (!elementType.isValid(value, handler.getDecimalMark())) {
				throw new EdiOutputException(null, "transform.msg.edi.output.element.invalid",
						new String[] {getDescription(), elementType.toString(), value} );
			}
		}
		value = handler.escapeValue(value, false);
		// The delimiter is appended after every element, empty ones included, so positions stay
		// aligned.
		output.append(value).append(handler.getElementDelimiter());
		return i;
	}

	/**
	 * Inserts the implied decimal point before the last variableLengthSize digits.
	 */
	private String splitImpliedDecimal(String value) {
		// A value shorter than variableLengthSize is padded on the left with zeros.
		while (value.length() < variableLengthSize) {
			value = "0" + value;
		}
		// Both substrings are cut from the end, so the fraction always has exactly
		// variableLengthSize digits.
		String first = value.substring(0, value.length() - variableLengthSize); //앞자리
		String second = value.substring(value.length() - variableLengthSize, value.length()); //소수부분...
		return first + "." + second;
	}

}
