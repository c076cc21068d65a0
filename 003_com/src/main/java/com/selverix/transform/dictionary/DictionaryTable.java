/*
 * Holds one code table from an HL7 dictionary. It reads the ID, Type and Name attributes in
 * Hl7Dictionary's namespace and makes one CodeValue per "Value" child, in document order. format
 * renders a plain-text dump: a header line, then each value indented one level deeper.
 */
package com.selverix.transform.dictionary;

import com.selverix.transform.util.EdiSegmentUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class DictionaryTable {
	private static final String HL7_TYPE = "HL7";
	
	private String id;
	private String type;
	private String name;
	private List values;
	
	public DictionaryTable(Hl7Dictionary dic, Element table) {
		this.id = table.getAttributeValue("ID", Hl7Dictionary.NAMESPACE);
		this.type = table.getAttributeValue("Type", Hl7Dictionary.NAMESPACE);
		this.name = table.getAttributeValue("Name", Hl7Dictionary.NAMESPACE);
		this.values = new ArrayList();
		// Only "Value" children in that namespace are read; other children are ignored.
		Iterator iter = table.getChildren("Value", Hl7Dictionary.NAMESPACE).iterator();
		while (iter.hasNext()) {
			Element value = (Element)iter.next();
			values.add(new CodeValue(dic, value));
		}
	}
	
	public String getId() { return id; }
	/**
	 * Exact, case-sensitive comparison with "HL7".
	 */
	public boolean isHl7() { return type.equals(HL7_TYPE); }
	public String getName() { return name; }
	public List getValues() { return values; }
	
	public String toString() { return format(0); }

	public String format(int indent) {
		String ind = EdiSegmentUtil.indent(indent);
		StringBuffer sb = new StringBuffer();
		sb.append(ind).append("Table").append("::");
		sb.append(" ").append("ID").append("=").append(id);
		sb.append(" ").append("Type").append("=").append(type);
		sb.append(" ").append("Name").append("=").append(name);
		// Lines end with CRLF, and each CodeValue adds its own text after the header.
		sb.append("\r\n");
		Iterator iter = values.iterator();
		while (iter.hasNext()) {
			CodeValue value = (CodeValue)iter.next();
			sb.append(value.toText(indent+1));
		}
		return sb.toString();
	}
}
