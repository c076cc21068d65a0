package com.selverix.transform.dom;

import com.selverix.transform.debug.Expression;
import com.selverix.transform.debug.TransformFunction;
import com.selverix.transform.util.CommonUtil;

import java.util.List;

import org.jdom.Attribute;
import org.jdom.Namespace;

/**
 * Field attribute
 */
public class FieldAttribute extends Attribute implements FieldBinding {

	protected Integer identifier;

	protected ValueField field;

	protected PathField pathField = null;

	protected boolean enabled = false;

	protected boolean triggered = false;

	protected ColumnDefinition columnDefinition = null;

	protected boolean required = false;

	/**
	 * Create a field attribute skeleon with specific field
	 *
	 * @param name
	 *            name of the attribute
	 * @param field
	 *            assigned field
	 */
	public FieldAttribute (String name, ValueField field) {
		// The attribute text starts as "". Values come through the assigned field.
		super(name, "");
		// Each attribute gets its own identifier from CommonUtil, independent of the field's id.
		identifier = CommonUtil.nextId();
		setField(field);
	}

	/**
	 * Create a field attribute skeleon with specific field
	 *
	 * @param name
	 *            name of the attribute
	 * @param namespace
	 *            namespace of this element
	 * @param field
	 *            assigned field
	 */
	public FieldAttribute (String name, Namespace namespace, ValueField field) {
		super(name, "", namespace);
		identifier = CommonUtil.nextId();
		setField(field);
	}

	/**
	 * set field
	 * @param field field to be assigned
	 */
	public void setField (ValueField field) {
		this.field = field;
		// The cast succeeds only when TransformFunction and Expression are PathField subtypes. A
		// field of any other type leaves pathField as it was.
		if(this.field instanceof PathField
				|| this.field instanceof TransformFunction
				|| this.field instanceof Expression) {
			pathField = (PathField) this.field;
		}
	}

	/**
	 * get field
	 * @return assigned field
	 */
	public ValueField getField () {
		return field;
	}

	/**
	 * get path field
	 * @return assigned path field
	 */
	public PathField getPathField() {
		return this.pathField;
	}

	/**
	 * get path id
	 * @return identifier of the assigned field as a path field
	 */
	public Integer getPathId() {
		// Assumes the field is a PathField. Any other type throws ClassCastException, and a null
		// field throws NullPointerException.
		return ((PathField) this.field).getId();
	}

	public List getContext() {
		return ((PathField) this.field).getContext();
	}

	/**
	 * set triggered
	 * @param triggered whether this is triggered or not
	 */
	public void setTriggered (boolean triggered) {
		this.triggered = triggered;
	}

	/**
	 * @return whether this field is triggered or not
	 */
	public boolean isTriggered () {
		return triggered;
	}

	/**
	 * set whether this attribute is enabled
	 * @param enabled whether this attribute is enabled or not
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * @return whether this attribute is enabled or not
	 */
	public boolean isEnabled() {
		return this.enabled;
	}

	public Object getParentElement() {
		// This is the owning element from JDOM, or null when the attribute is detached.
		return super.getParent();
	}

	public boolean isComputed() {
		// Only function and expression path fields count as computed. Plain path fields and other
		// fields do not.
		if (pathField == null) {
			return false;
		} else {
			return (pathField instanceof TransformFunction || pathField instanceof Expression);
		}
	}

	/**
	 * @return true if this is a null field, otherwise false
	 */
	public boolean isNullField() {
		// Without a path field, this is never a null field.
		if(pathField == null) {
			return false;
		} else {
			return pathField.isNullField();
		}
	}

	/**
	 * @return identifier
	 */
	public Integer getIdentifier(){
		return identifier;
	}

	/**
	 * set column definition
	 * @param cd column definition
	 */
	public void setColumnDefinition(ColumnDefinition cd) {
		columnDefinition = cd;
	}

	/**
	 * get column definition
	 * @return column definition, if any, or null otherwise
	 */
	public ColumnDefinition getColumnDefinition() {
		return columnDefinition;
	}

	/**
	 * set whether this attribute is required or not
	 * @param required whether this attribute is required or not
	 */
	public void setRequired(boolean required) {
		this.required = required;
	}

	/**
	 * @return whether this attribute is required or not
	 */
	public boolean isRequired() {
		return this.required;
	}

}
