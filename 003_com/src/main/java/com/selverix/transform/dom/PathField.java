package com.selverix.transform.dom;

import com.selverix.transform.LicenseException;
import com.selverix.transform.gui.util.report.ReportItem;
import com.selverix.transform.util.expression.NamePath;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Field is identified by its context and name
 */
public class PathField extends ValueField implements Comparable, Cloneable {

	/**
	 * Because NULL_NAME is null, the constructors' == tests against it amount to null checks.
	 */
	public static final String NULL_NAME = null;

	public static final String NULL_VALUE = null;

	public static final String EMPTY_VALUE = "";

	/**
	 * Not assigned by any constructor here; id is null until set.
	 */
	public static final Integer UNSET_ID = new Integer(-1);

	protected String name = null;

	protected List context = null;

	protected Integer id = null;

	protected boolean attribute = false;

	protected boolean nullField = false;

	protected PathField() {}

	/**
	 * Create Field object with famliar name representation for the field
	 * @param namePath name path of this field
	 */
	public PathField(String namePath) {

		context = new ArrayList();
		StringBuffer tmpSb = new StringBuffer();
		// Fills context and the name buffer, and returns whether the path names an attribute.
		attribute = NamePath.splitNameAndContext(namePath, context, tmpSb);
		// An empty name leaves name null and makes this a null field.
		if (tmpSb.length() > 0) {
			name = tmpSb.toString();
		} else {
			nullField = true;
		}

		logTrace("from Field(String) - context list size is " + context.size());
		// An empty context stays an empty list only for paths starting with '/'. Otherwise it
		// becomes null, so getContext can return null.
		if (context.size() == 0 && namePath.charAt(0) != '/') {
			context = null;
		}

		if (name != null) {
			// nameHashCode may rewrite the name through the buffer, so the stored name is read
			// back from it.
			StringBuffer namebuf = new StringBuffer(name);
			id = NamePath.nameHashCode(context, namebuf, attribute);
			name = namebuf.toString();

		} else {
			id = NamePath.nameHashCode(context, null, attribute);
		}
	}

	/**
	 * Create Field from free parameters set
	 * @param name name of the field
	 * @param context within context
	 * @param isAttribute whether this field is an attribute field or not
	 */
	public PathField(String name, List context, boolean isAttribute) {

		this.name = name;
		attribute = isAttribute;
		// The list is stored by reference, not copied.
		this.context = context;
		if (name == null) {
			nullField = true;
			id = NamePath.nameHashCode(context, null, isAttribute);
		} else {
			id = NamePath.nameHashCode(context, new StringBuffer(name),
					isAttribute);
		}
	}

	/**
	 * Constructs a Field with name and id given.
	 * @param name name of the field
	 * @param id id of the field
	 */
	public PathField(String name, Integer id) {
		// These constructors leave context null and attribute false.
		setName(name);
		setId(id);
		// setValue marks the value as set. This clears the flag again, so only the three-argument
		// constructor leaves valueSet true.
		valueSet = false;
		if (name == NULL_NAME) {
			nullField = true;
		}
	}

	/**
	 * Constructs a Field with name and value given.
	 * @param name name of the field
	 * @param value value of the field
	 */
	public PathField(String name, String value) {
		setName(name);
		setValue(value);
		valueSet = false;
		if (name == NULL_NAME) {
			nullField = true;
		}
	}

	/**
	 * Construct a Field with name, value and id given.
	 * @param name name of the field
	 * @param value value of the field to be constructed
	 * @param id id of the field
	 */
	public PathField(String name, String value, Integer id) {
		setName(name);
		setValue(value);
		setId(id);
		if (name == NULL_NAME) {
			nullField = true;
		}
	}

	/*
	 * A PathField is equal to this field when name, context, id and attribute
	 * flag all match; other objects are compared by identity.
	 */
	public boolean equals(Object o) {
		if (o instanceof PathField) {
			PathField f = (PathField) o;
			return attribute == f.attribute && same(name, f.name)
					&& same(context, f.context) && same(id, f.id);
		} else {
			return super.equals(o);
		}
	}

	public int hashCode() {
		int h = attribute ? 1 : 0;
		h = 31 * h + (name == null ? 0 : name.hashCode());
		h = 31 * h + (context == null ? 0 : context.hashCode());
		h = 31 * h + (id == null ? 0 : id.hashCode());
		return h;
	}

	private static boolean same(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * Set id
	 * @param id id of this field
	 */
	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * Get id
	 * @return id of this field
	 */
	public Integer getId() {
		return id;
	}

	/**
	 * set name
	 * @param name name of this field
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Get name
	 * @return name of this field
	 */
	public String getName() {
		return name;
	}

	/**
	 * set context
	 * @param context within context
	 */
	public void setContext(List context) {
		this.context = context;
	}

	/**
	 * get context
	 * @return context of this field
	 */
	public List getContext() {
		return context;
	}

	/**
	 * Return true if the field is an attribute.
	 */
	public boolean isAttribute() {
		return attribute;
	}

	/**
	 * @return whether this is a null field
	 */
	public boolean isNullField() {
		return nullField;
	}

	public boolean isNullable() {
		return nullField;
	}

	/**
	 * fill value into this field
	 * @param valueMap map that contains value of this field
	 */
	public void fillValueFrom(Map valueMap) {
		if (valueMap == null) {
			return;
		}
		// The map is keyed by this field's Integer id. A missing or null entry keeps the current
		// value.
		String found = (String) valueMap.get(id);
		if (found != null) {
			value = found;
		}
	}

	/**
	 * Returns the value, first filling it from the map unless this is a null
	 * field.
	 * @param valueMap map that contains value of this field
	 */
	public String resolveValue(Map valueMap) throws LicenseException {
		// A null field keeps its literal value and never reads the map.
		if (!nullField) {
			fillValueFrom(valueMap);
		}
		return value;
	}

	/**
	 * Puts an empty value into the map for this field's id if none is there
	 * yet; null fields are skipped.
	 * @param valueMap map that contains value of this field
	 */
	public void registerValue(Map valueMap) {

		if (valueMap == null) {
			return;
		}

		if (nullField) {
			return;
		}

		// An existing value is never overwritten. A key mapped to null also counts as absent and
		// gets "".
		String found = (String) valueMap.get(id);
		if (found == null) {
			valueMap.put(id, EMPTY_VALUE);
		}

	}

	/**
	 * describe this field
	 * @param item report item describing the error existing in this field if
	 *        any, or null otherwise
	 */
	public String describe(ReportItem item) throws LicenseException {

		StringBuffer buffer = new StringBuffer();
		if (isNullField()) {
			// A null field prints its quoted value, e.g. 'abc'. Other fields print their name.
			buffer.append("'").append(getValue()).append("'");
		} else {
			String s = getName();
			if (isAttribute()) {
				buffer.append("Attribute Field \"");
			} else {
				buffer.append("Field \"");
			}
			buffer.append(s).append("\"");
		}
		return buffer.toString();
	}

	/**
	 * get value text
	 * @return value text
	 */
	public String getValueText() {
		StringBuffer buffer = new StringBuffer();
		if (isNullField()) {
			// A null value prints as 'null'.
			buffer.append("'").append(value).append("'");
		} else {
			buffer.append(name);
		}
		return buffer.toString();
	}

	/**
	 * get indented name
	 * @param curIndent current indent
	 * @param indentWidth indent width
	 */
	public String getIndentedName(int curIndent, int indentWidth,
			ReportItem item) throws LicenseException {
		return name;
	}

	/**
	 * @return true if this field is dynamic, otherwise false
	 */
	public boolean isDynamic() {
		return false;
	}

	/**
	 * @return path string of this field
	 */
	public String toPathString() {
		StringBuffer sb = new StringBuffer();
		sb.append(NamePath.contextToPath(context));
		// An attribute is joined to the context path with "@", an element with "/".
		if (isAttribute()) {
			sb.append("@" + name);
		} else {
			sb.append("/" + name);
		}
		return sb.toString();
	}

	/**
	 * @see java.lang.Comparable#compareTo
	 */
	public int compareTo(Object o) {
		try {
			// Orders by value only. When this value is set, the other field's value must not be
			// null. A null value on this side compares as equal.
			if ((o instanceof PathField) && value != null) {
				return value.compareTo(((PathField) o).getValue());
			}
		} catch (LicenseException te) {
			return 0;
		}
		return 0;
	}

	public Object clone() throws CloneNotSupportedException {
		// Object.clone copies references. The context list is copied so the clone can change it
		// independently, but it must be an ArrayList.
		PathField clonedField = (PathField) super.clone();
		if (context != null) {
			clonedField.context = (List) ((ArrayList) context).clone();
		}
		return clonedField;
	}

	public String getDisplayValue() {
		StringBuffer sb = new StringBuffer();
		sb.append("[Field name=" + name + " context="
			+ NamePath.contextToPath(context) + " int=" + id
			+ (value != null ? " value=" + value : "") + "]\n");
		return sb.toString();
	}

	public String toNameString() {
		StringBuffer sb = new StringBuffer();
		sb.append("name: " + name + "");
		return sb.toString();
	}

	private static void logTrace(Object str) {
	}

	private static void debugPrint(Object str) {
		System.out.println("<D>Field.java: " + str);
	}

	/**
	 * Prints a field and its clone before and after renaming the clone.
	 */
	public static void main(String[] args) throws Exception {

		// Test clone
		PathField aField = new PathField("/a/b/c");

		PathField clone = (PathField) aField.clone();

		debugPrint(aField.toNameString());
		debugPrint(clone.toNameString());

		debugPrint("---- after modify ----");

		// Renaming the clone must leave the original's name unchanged.
		clone.setName("e");

		debugPrint(aField.toNameString());
		debugPrint(clone.toNameString());

	}

}
