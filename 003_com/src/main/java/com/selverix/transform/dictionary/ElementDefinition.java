/*
 * Defines one simple element of a segment: the constructor reads its ID, name, note, requirement
 * and type with length bounds from a dictionary XML element. write moves a value from a parsed
 * segment into the markup tree, and read moves a value from a DOM data node into EDI text. Both
 * apply the requirement and type checks only when the parser is strict or the writer is
 * validating.
 */
package com.selverix.transform.dictionary;

import com.selverix.transform.parser.CountedValue;
import com.selverix.transform.parser.EdiInputException;
import com.selverix.transform.parser.EdiParser;
import com.selverix.transform.parser.MarkupNode;
import com.selverix.transform.kernel.output.AbstractEdiWriter;
import com.selverix.transform.util.TextUtils;

import java.util.List;

import org.jdom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ElementDefinition implements DictionaryItem3, Identified {
	private SegmentDefinition2 parent;
	private String tagId;
	private String xmlName;
	private String name;
	private String note;
	private EdiRequirement requirement;
	private ElementType valueType;
	
	public ElementDefinition(SegmentDefinition2 parent,Element element) throws DictionaryException3 {
		this.parent = parent;
		tagId = element.getAttributeValue("ID");
		if (tagId == null) {
			throw new DictionaryException3("ERROR", "transform.msg.edi.dictionary.id.null",
					new String[] {parent.getId(), "Element"});
		}	
		xmlName = TextUtils.toXmlName(tagId);			
		name = element.getAttributeValue("Name");
		note = element.getAttributeValue("Note");
		String reqStr = element.getAttributeValue("Req");
		// getLabel reads parent and tagId, so both must be set before this point; the label is
		// what error messages report.
		requirement = new EdiRequirement(getLabel(),reqStr);
		String typeStr = element.getAttributeValue("Type");
		String minLenStr = element.getAttributeValue("MinLength");
		// A missing length falls back to 1 as minimum and Integer.MAX_VALUE as maximum.
		int minLen = TextUtils.parseIntOrDefault(minLenStr, 1);
		String maxLenStr = element.getAttributeValue("MaxLength");
		int maxLen =  TextUtils.parseIntOrDefault(maxLenStr, Integer.MAX_VALUE);		
		valueType = new ElementType(getLabel(),typeStr,minLen,maxLen);
	}

	public String getTag() { return tagId; }	
	
	public String getUniqueId() { return xmlName;	}

	public String getLabel() {
		// Joins the parent segment id and the tag, e.g. parent id "A/B" with tag "03" gives
		// "A/B/03".
		return new StringBuffer().append(parent.getId()).append("/").append(tagId).toString();
	}

	public String toString() {
		try {
			return TextUtils.toXmlString(toXml());
		} catch (Exception ex) {
			return ex.toString();
		}
	}
	
	public Element toXml() throws DictionaryException3 {
		Element dic = new Element(xmlName);
		dic.addContent(TextUtils.describe(name, note));
		return dic;
	}
	
	public void write(EdiParser ediParser, MarkupNode tree, List elements, int index)
			throws DictionaryException3, EdiInputException {
		// Non-strict mode takes the value at index, or an empty string when the list is shorter,
		// and skips every check.
		boolean validating = ediParser.isStrict();
		int size = elements.size();
		String value = "";
		if (!validating) {
			if (index < size) {
				value = ((CountedValue) elements.get(index)).getText();
			}
		} else {
			String lineNo;
			String position;
			if (index < size) {
				CountedValue element = (CountedValue) elements.get(index);
				value = element.getText();
				lineNo = "" + element.index;
				position = "" + element.occurrence;
			}
			else {
				lineNo = "?";
				position = "?";	
				if(elements.size() > 0) {
					CountedValue segmentId = (CountedValue) elements.get(0);
					lineNo = "" + segmentId.index;
					position = "" + segmentId.occurrence;
				} 				
			}			
			// Code 0 demands a non-empty value and code 2 forbids one; any other code leaves
			// presence unchecked.
			switch (requirement.getRequirement(parent, elements,ediParser,true)) {
				case 0 :
					if (value.length() == 0) {
						throw new EdiInputException(null, "transform.msg.edi.input.element.manadatory", new String[] {
								"Element", getLabel(), lineNo,position });
					}
					break;
				case 2 :
					if (value.length() > 0) {
						throw new EdiInputException(null, "transform.msg.edi.input.element.null", new String[] {
								"Element", getLabel(), value, lineNo,position });
					}
					break;
			}
			// Type validation runs only on non-empty values, so an empty optional element passes.
			if ((value.length() > 0) && !valueType.validate(value,ediParser.getDecimalMark())) {
				throw new EdiInputException(null, "transform.msg.edi.input.element.invalid", new String[] {
						"Element", getLabel(), valueType.toString(), value, lineNo,position });
			}
		}
		// Empty values add no child node, so the tree holds only elements that had text.
		if (value.length() > 0) {
			tree.addChild(new MarkupNode(xmlName, value));
		}
	}	
	
	public int read(AbstractEdiWriter ediWriter,  Node dataTree,  StringBuffer ediOutput, int nodeIndex)
			throws DictionaryException3, com.selverix.transform.kernel.output.EdiWriteException {
		boolean validating = ediWriter.isValidating();
		String value = "";
		NodeList dataNodes = dataTree.getChildNodes();
		int dataNodesLength = dataNodes.getLength();
		if (nodeIndex < dataNodesLength) {
			Node node = dataNodes.item(nodeIndex);
			String nodeName = node.getNodeName();
			// Only a node named like this element is consumed and advances the index; otherwise
			// the value stays empty and the same node is left for the next definition.
			if (nodeName.equals(xmlName)) {
				value = TextUtils.textContent(node);
				if (value == null) {
					value = "";
				}
				nodeIndex++;
			}
		}		
		if (validating) {
			switch (requirement.getNodeRequirement(parent,dataTree,true)) {
				case 0 :
					if (value.length() == 0) {
						throw new com.selverix.transform.kernel.output.EdiWriteException(null, "transform.msg.edi.output.element.mandatory", 
										new String[] { getLabel() });
					}
					break;
				case 2 :
					if (value.length() > 0) {
						throw new com.selverix.transform.kernel.output.EdiWriteException(null, "transform.msg.edi.output.element.null", 
					    	new String[] { getLabel(), value });
					}
					break;
			}
		}
		// Values starting with the section sign are counter placeholders that the writer expands
		// to at least the minimum length; this runs before type validation, so the check sees the
		// expanded text.
		if(value.startsWith("\u00a7")) {
			value = ediWriter.formatCounter(value,valueType.getMinLength());
		}		
		if (validating) {
			if ((value.length() > 0) && 
					!valueType.validate(value,ediWriter.getDecimalMark())) {
				throw new com.selverix.transform.kernel.output.EdiWriteException(null, "transform.msg.edi.output.element.invalid",
				  	new String[] { getLabel(), valueType.toString(), value });
			}
		}
		value = ediWriter.escape(value,false);
		// A delimiter is appended even for an empty value so later elements keep their positions.
		ediOutput.append(value).append(ediWriter.getElementDelimiter());
		return nodeIndex;
	}	
	
}
