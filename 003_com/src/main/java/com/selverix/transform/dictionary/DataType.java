/*
 * Models one HL7 data type read from a dictionary element: its ID, Name, Format and Note
 * attributes, plus an ordered list of Hl7Component objects built from its Component children. A
 * type without components is treated as basic, and addComponentsTo and both validators branch on
 * that first. For composite types they delegate to the components in declaration order, passing
 * this type's ID along, and the validators stop at the first component that fails.
 */
package com.selverix.transform.dictionary;

import com.selverix.transform.kernel.output.FieldNode;
import com.selverix.transform.kernel.output.SegmentCursor;
import com.selverix.transform.parser.TreeBuilder;
import com.selverix.transform.util.EdiSegmentUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class DataType {

	public final static String STRING_TYPE = "ST";
	private final static String ID_TYPE = "ID";
	private final static String IS_TYPE = "IS";
	
	
	protected Hl7Dictionary dictionary;
	protected String typeId;
	protected String name;
	protected String format;
	protected String note;

	/**
	 * Stays null unless the element has at least one Component child, so callers test
	 * hasNoComponents rather than checking only for null or only for size.
	 */
	protected List/* <Hl7Component> */components;

	protected DataType() {
	}

	public DataType(Hl7Dictionary parent, Element element) {
		dictionary = parent;
		// JDOM returns null for a missing attribute, so any of these four fields can be null, and
		// describe then prints it as the text null.
		typeId = element.getAttributeValue("ID", Hl7Dictionary.NO_NAMESPACE);
		name = element.getAttributeValue("Name", Hl7Dictionary.NO_NAMESPACE);
		format = element.getAttributeValue("Format", Hl7Dictionary.NO_NAMESPACE);
		note = element.getAttributeValue("Note", Hl7Dictionary.NO_NAMESPACE);
		List cComponents = element.getChildren("Component", Hl7Dictionary.NO_NAMESPACE);
		// A data type with Component children is composite
		if (cComponents != null && cComponents.size() > 0) {
			components = new ArrayList();
			
			Element component;
			for (Iterator iter = cComponents.iterator(); iter.hasNext();) {
				component = (Element) iter.next();
				Hl7Component hl7Component = new Hl7Component(parent, component);
				components.add(hl7Component);
			}
		}
	}

	public boolean hasNoComponents() {
		return components == null || components.size() == 0;
	}

	public boolean isIdType() {
		return ID_TYPE.equals(typeId);
	}

	public boolean isCodedType() {
		return IS_TYPE.equals(typeId);
	}

	public String getTypeId() {
		return typeId;
	}

	public String getName() {
		return name;
	}

	public String getFormat() {
		return format;
	}

	public String getNote() {
		return note;
	}

	public List getComponents() {
		return components;
	}
	
	public void addComponentsTo(Element item7Node, String item) throws Hl7DictionaryException {
		if (hasNoComponents())
			return;
		List components2 = getComponents();
		if (components2 == null)
			throw new Hl7DictionaryException("ERROR",
					"transform.msg.hl7.dictionary.noComponentsDefinition", new String[] { typeId });
		Hl7Component component;
		// Each component adds its own element, built with this type's ID, as a child of the given
		// node in declaration order; a basic type adds nothing.
		for (Iterator iter3 = components2.iterator(); iter3.hasNext();) {
			component = (Hl7Component) iter3.next();
			item7Node.addContent(component.toElement(typeId));
		}
	}

	
	
	/**
	 * Go into the data type to verify a parsed value. A data type without components adds the
	 * value as a leaf; otherwise each component is verified under a new node.
	 */
	public boolean validateParsed(TreeBuilder locator, String item11Source,
			String item11Value, String parent) {
		if (hasNoComponents()) {
			locator.addLeaf(item11Source, item11Value);
			return true;
		} else {
			List compos2 = getComponents();
			if (compos2 == null) {
				locator.addErrorWithParams("transform.msg.hl7.dictionary.components.datatype.not.found", 
					new String[] { typeId });
				return false;
			}
			// The node pushed here is popped below whether or not every component passes, so a
			// failing component still leaves the builder's node stack balanced.
			locator.pushNode(item11Source);
			Hl7Component component;
			Iterator iter3 = compos2.iterator();
			boolean ret = true;
			// For example, with three components where the second returns false, the first is
			// checked, the loop breaks at the second, the third is never validated and false is
			// returned.
			while (iter3.hasNext()) {
				component = (Hl7Component) iter3.next();
				if (false == component.validate(locator, 0, typeId)) {
					ret = false;
					break;
				}
			}
			locator.popNode(false, true);
			return ret;
		}
	}

	/**
	 * Go into the data type to verify an output field. A data type without components accepts
	 * only a field without components; otherwise each component verifies the field.
	 */
	public boolean validateOutput(SegmentCursor locator, FieldNode field,
			String item7) {
		if (hasNoComponents()) {
			// A basic type accepts a field only when that field has no components; the error names
			// the field and this type's ID.
			if (field.hasComponents()) {
				locator.addError("transform.msg.hl7.dictionary.field.datatype.basic", new String[] { field.getName(), typeId });
				return false;
			}
			return true;
		}
		List components2 = getComponents();
		if (components2 == null) {
			locator.addError("transform.msg.hl7.dictionary.components.datatype.not.found", new String[] { typeId });
			return false;
		}
		Hl7Component component;
		Iterator iter3 = components2.iterator();
		boolean ret = true;
		while (iter3.hasNext()) {
			component = (Hl7Component) iter3.next();
			if (false == component.validateField(locator, field, typeId)) {
				ret = false;
				break;
			}
		}
		return ret;
	}

	/**
	 * Return a verbose string description.
	 */
	public String toString() {
		return describe(0);
	}

	/**
	 * Print the data type with leading spaces for nice tree representation.
	 */
	public String describe(int level) {
		String indent = EdiSegmentUtil.indent(level);
		StringBuffer sb = new StringBuffer();
		sb.append(indent).append("DataType").append("::");
		sb.append(" ").append("ID").append("=").append(typeId);
		sb.append(" ").append("Name").append("=").append(name);
		sb.append(" ").append("Format").append("=").append(format);
		// Each entry ends with CRLF, and components are described one level deeper, so a type at
		// level 0 lists its components at level 1 beneath its own line.
		sb.append("\r\n");

		if (components != null) {
			Hl7Component component;
			for (Iterator iter = components.iterator(); iter.hasNext();) {
				component = (Hl7Component) iter.next();
				sb.append(component.describe(level + 1));
			}
		}
		return sb.toString();
	}
}
