/*
 * Turns one element definition from a dictionary XML element into an element of a segment, and
 * then uses it to read input and to write output. Picture-style types are turned into N or AN
 * types with length limits before the type object is built. The X(n), 9, 9(n) and 9(n)V(m) forms
 * are handled this way. parseInput reads the value at a given index of a parsed segment and adds
 * it to the input tree. parseOutput takes the value from a matching child of an output DOM node
 * and appends it to the output buffer. Requirement and type checks run only when the parser or
 * handler is validating. In acknowledgement creation, input errors are recorded on the parser
 * instead of thrown.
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

import java.util.List;

import org.jdom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * EDI dictionary element.
 */
public class EDIDictionaryElement implements EDIDictionarySegmentKid, EDIDictionaryExpressionId {

	/**
	 * Owning segment; it supplies the path prefix and is the context for evaluating the
	 * requirement.
	 */
	private EDIDictionarySegment parent;
	private String id;
	/**
	 * Node name used for the tree node on input and matched against child names on output.
	 */
	private String xid;
	private String name;
	private String note;
	private EDIDictionaryRequirement req;
	private EDIDictionaryElementType type;
	/**
	 * Set only for a 9(n)V(m) picture, where decimalLength holds the digits after the point.
	 */
	private boolean isDecimal=false;
	private int decimalLength=0;

	public EDIDictionaryElement(EDIDictionarySegment parent,Element element) throws EDIDictionaryException {
		this.parent=parent;
		id=element.getAttributeValue("ID");
		if (id==null) {
			// An element without an ID cannot be placed, so the error names the parent path
			// instead.
			throw new EDIDictionaryException("ERROR",EDIDictionaryException.EDI_DICTIONARY_ID_NULL,new String[]{parent.getPath(),"Element"});
		}
		xid=EDIToolkit.toElementName(id);
		name=element.getAttributeValue("Name");
		note=element.getAttributeValue("Note");
		String reqStr=element.getAttributeValue("Req");
		// getPath reads id, so id has to be assigned before this call.
		req=new EDIDictionaryRequirement(getPath(),reqStr);
		String typeStr=element.getAttributeValue("Type");
		int fixedLength=0;

		// Examples: "X(10)" gives AN with length 10, "9" gives N with length 1, "9(5)" gives N
		// with length 5, and "9(3)V(2)" gives N with length 5 and 2 decimals. Any other type
		// string is passed on unchanged.
		if (typeStr!=null && typeStr.length()>0) {
			if (typeStr.charAt(0)=='X') {
				int leftPar=typeStr.indexOf("(");
				int rightPar=typeStr.indexOf(")");
				fixedLength=Integer.parseInt(typeStr.substring(leftPar+1,rightPar));
				typeStr="AN";
			} else if (typeStr.charAt(0)=='9') {
				if (typeStr.length()==1) fixedLength=1;
				else {
					int leftPar=typeStr.indexOf("(");
					int rightPar=typeStr.indexOf(")");
					if (typeStr.indexOf("V")>-1) {
						// The second parenthesised number is searched for only after the first
						// closing parenthesis, so the V part is read correctly.
						int secondLeftPar=typeStr.indexOf("(",rightPar);
						int secondRightPar=typeStr.indexOf(")",secondLeftPar);
						int left=Integer.parseInt(typeStr.substring(leftPar+1,rightPar));
						int right=Integer.parseInt(typeStr.substring(secondLeftPar+1,secondRightPar));
						fixedLength = left + right;  
						isDecimal = true;
						decimalLength = right;
					}
					else fixedLength=Integer.parseInt(typeStr.substring(leftPar+1,rightPar));
				}
				typeStr="N";
			}
		}

		int minLen,maxLen;
		// With a picture length, Fixed="true" makes min and max both that length; otherwise min is
		// 1. Without a picture length, MinLength and MaxLength are read, with 1 and
		// Integer.MAX_VALUE passed as the second argument.
		if (fixedLength>0) {
			String isFixed=element.getAttributeValue("Fixed");
			if ("true".equalsIgnoreCase(isFixed)) {
				minLen=fixedLength;
				maxLen=fixedLength;
			} else {
				minLen=1;
				maxLen=fixedLength;
			}
		} else {
			String minLenStr=element.getAttributeValue("MinLength");
			minLen=EDIToolkit.getInt(minLenStr,1);
			String maxLenStr=element.getAttributeValue("MaxLength");
			maxLen=EDIToolkit.getInt(maxLenStr,Integer.MAX_VALUE);
		}
		// The type may override these lengths further for DT and TM.
		type=new EDIDictionaryElementType(getPath(),typeStr,minLen,maxLen);
	}

	public String getId() {
		return id;
	}

	public String getXId() {
		return xid;
	}

	/**
	 * Rebuilt on every call from the parent's path, a slash and this id.
	 */
	public String getPath() {
		return new StringBuffer().append(parent.getPath()).append("/").append(id).toString();
	}

	public String toString() {
		try {
			// Returns the exception text instead of throwing, so toString itself cannot fail here.
			return EDIToolkit.elementToString(getGuiDictionary());
		} catch (Exception e) {
			return e.toString();
		}
	}

	public Element getGuiDictionary() throws EDIDictionaryException {
		Element dic=new Element(xid);
		String desc=EDIToolkit.getDescription(name,note);
		dic.setAttribute("label",EDIToolkit.getLabel(id,desc),Template.selverixTemplateNS);
		dic.addContent(desc);
		dic.setAttribute("required",req.getRequirement(),Template.selverixTemplateNS);
		return dic;
	}

	/**
	 * i is this element's index in the segment list; an index past the end is read as an empty
	 * value.
	 */
	public void parseInput(EDIParser parser,EDIInputTree tree,List segment,int i) throws EDIDictionaryException,EDIInputException {
		boolean isValidating=parser.validating();
		int segSize=segment.size();
		String value="";
		if (!isValidating) {
			if (i<segSize) value=((EDIInputElement)segment.get(i)).getValue();
		} else {
			String lineNo,position;
			if (i<segSize) {
				EDIInputElement element=(EDIInputElement)segment.get(i);
				value=element.getValue();
				lineNo=""+element.lineNo;
				position=""+element.position;
			} else {
				lineNo="?";
				position="?";
				if (segment.size()>0) {
					EDIInputElement firstElement=(EDIInputElement)segment.get(0);
					lineNo=""+firstElement.lineNo;
					position=""+firstElement.position;
				}
			}
			// Code 0 rejects an empty value and code 2 rejects a non-empty one. Any other code
			// passes without a check.
			switch (req.getRequirement(parent,segment,parser,true)) {
				case 0:
					if (value.length()==0) {
						if (!parser.isAckCreation()) throw new EDIInputException(parser.m_systemId,lineNo,position,0,null,"transform.msg.edi.input.element.manadatory",new String[]{"Element",getPath(),lineNo,position});
						else {
							// This overwrites the error code stored on the shared type object,
							// which is then read back on the next line.
							if (req.isConditional()) type.setErrorCode(EDIDictionaryElementType.CONDITIONAL_REQUIRED_ELEMENT_MISSING);
							parser.addElementError(type.getErrorCode(),parser.getSegmentCount(),parser.lastSegmentRun,getId(),"transform.msg.edi.input.element.manadatory");
						}
					}
					break;
				case 2:
					if (value.length()>0) {
						if (!parser.isAckCreation()) throw new EDIInputException(parser.m_systemId,lineNo,position,value.length(),null,"transform.msg.edi.input.element.null",new String[]{"Element",getPath(),value,lineNo,position});
						else parser.addElementError(new EDIInputException(parser.m_systemId,lineNo,position,value.length(),null,"transform.msg.edi.input.element.null",new String[]{"Element",getPath(),value,lineNo,position}));
					}
					break;
			}
			// Only non-empty values are type-checked; isValid leaves the reason in the type's
			// error code, which is what gets reported.
			if (value.length()>0 && !type.isValid(value, parser.getDecimalNotation())) {
				if (!parser.isAckCreation()) throw new EDIInputException(parser.m_systemId,lineNo,position,value.length(),null,"transform.msg.edi.input.element.invalid",new String[]{"Element",getPath(),type.toString(),value,lineNo,position});
				else {
					parser.addElementError(type.getErrorCode(),parser.getSegmentCount(),parser.lastSegmentRun,getId(),"transform.msg.edi.input.element.invalid");
				}
			}
		}
		// Empty values add no tree node, so an absent element and an empty one look the same in
		// the tree. The decimal point is inserted only after validation, so the type check sees
		// the raw digits.
		if (value.length()>0) {
			if (isDecimal) {
				value=getDecimalVal(value);
			}
			tree.addTreeNode(new EDIInputTree(xid,value));
		}
	}

	/**
	 * The child at index i is consumed only if its name equals xid; i is then returned
	 * incremented, otherwise unchanged, so the next definition can try the same child.
	 */
	public int parseOutput(EDIOutputHandler handler,Node tree,StringBuffer output,int i) throws EDIDictionaryException,EDIOutputException {
		boolean isValidating=handler.validating();
		String value="";
		NodeList nodeList=tree.getChildNodes();
		int treeSize=nodeList.getLength();
		if (i<treeSize) {
			Node node=nodeList.item(i);
			String nodeName=node.getNodeName();
			if (nodeName.equals(xid)) {
				value=EDIToolkit.getText(node);
				if (value==null) value="";
				i++;
			}
		}
		if (isValidating) {
			switch (req.getRequirement(parent,tree, true)) {
				case 0:
					if (value.length()==0 ) {
							throw new EDIOutputException(null,"transform.msg.edi.output.element.mandatory",new String[]{getPath()});
					}
					break;
				case 2:
					if (value.length()>0) {
							throw new EDIOutputException(null,"transform.msg.edi.output.element.null",new String[]{getPath(),value});
					}
					break;
			}
		}
		// A value starting with the section sign is replaced by handler.getCount, given the type's
		// minimum length, before it is validated.
		if (value.startsWith("\u00a7")) value=handler.getCount(value,type.getMinLen());
		if (isValidating && value.length()>0 && !type.isValid(value, handler.getDecimalNotation())) {
			throw new EDIOutputException(null,"transform.msg.edi.output.element.invalid",new String[]{getPath(),type.toString(),value});
		}
		// Escaping happens after validation, so the check sees the unescaped text. The separator
		// is appended even for an empty value, which keeps later element positions in place.
		value=handler.escape(value,false);
		output.append(value).append(handler.getElementSeparator());
		return i;
	}

	/**
	 * Inserts a point before the last decimalLength characters. "12345" with decimalLength 2 gives
	 * "123.45", and a shorter value is padded on the left with zeros: "5" gives ".05".
	 */
	private String getDecimalVal(String value) {
		while (value.length()<decimalLength) value="0"+value;
		String left = value.substring(0, value.length()-decimalLength);
		String right = value.substring(value.length()-decimalLength, value.length());
		return new StringBuffer().append(left).append(".").append(right).toString();
	} 
}
