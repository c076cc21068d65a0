/*
 * Holds the metadata of one column: name, label, sort order, nullable flag, data type, default
 * value, validation rules, range, scale and related lists. Setters for name, comment, sort order
 * and nullable flag normalise or filter their input; the other setters store what they are given.
 */
package com.selverix.transform.dom;

import com.selverix.transform.gui.model.ValueRange;

import java.util.ArrayList;
import java.util.List;

public class ColumnDefinition {

	public static final String SORT_ASCEND = "ASCEND";
	public static final String SORT_DESCEND = "DESCEND";

	public static final String VALUE_TRUE = "TRUE";
	public static final String VALUE_FALSE = "FALSE";

	public static final String NODE_PARENT = "parent";
	public static final String NODE_LEAF = "leaf";

	private String name = "";
	private String label = null;

	private transient List dependencies = new ArrayList();
	private transient List constraints = new ArrayList();

	private String sortOrder = SORT_ASCEND;
	private String nullableFlag = null;

	private transient List keys = new ArrayList();

	private String comment = "";
	private transient String cachedValue = null;

	private String dataType;
	private String defaultValue = null;
	private List validationRules;
	private boolean required;
	private String description;
	private String displayName;
	private ValueRange range;
	private double scale;

	/**
	 * Defaults are VARCHAR, an empty rule list and a range built from Integer.MIN_VALUE.
	 * Double.MIN_VALUE is the smallest positive double, not a negative bound.
	 */
	public ColumnDefinition(){
		dataType = "VARCHAR";
		validationRules = new ArrayList();
		required = false;
		description = null;
		displayName = null;
		range = new ValueRange(Integer.MIN_VALUE);
		scale = Double.MIN_VALUE;

	}
	public String getName() {
		return name;
	}

	public String getLabel() {
		return label;
	}

	public List getDependencies() {
		return dependencies;
	}

	public List getConstraints() {
		return constraints;
	}

	public String getSortOrder() {
		return sortOrder;
	}

	public String getNullableFlag() {
		return nullableFlag;
	}

	public List getKeys() {
		return keys;
	}

	public String getComment() {
		return comment;
	}

	public String getCachedValue() {
		return cachedValue;
	}

	public String getDataType(){
		return dataType;
	}
	public String getDefaultValue(){
		return defaultValue;
	}
	public List getValidationRules(){
		return validationRules;
	}
	public boolean isRequired(){
		return required;
	}
	public String getDescription(){
		return description;
	}
	public String getDisplayName(){
		return displayName;
	}
	public ValueRange getRange(){
		return range;
	}

	public double getScale(){
		return scale;
	}
	/**
	 * A null name becomes the empty string and any other name is trimmed, so "  id " is stored as
	 * "id".
	 */
	public void setName(String aName) {
		if (aName == null) {
			name = "";
		} else {
			name = aName.trim();
		}
	}

	public void setLabel(String aLabel) {
		label = aLabel;
	}

	/**
	 * The list reference is stored as given, so later changes made by the caller show through the
	 * getter.
	 */
	public void setDependencies(List aDependencies) {
		dependencies = aDependencies;
	}

	public void setConstraints(List aConstraints) {
		constraints = aConstraints;
	}

	/**
	 * Only ASCEND or DESCEND are accepted, in any case, and the given spelling is kept. Any other
	 * value leaves the previous order in place, and a null argument throws NullPointerException.
	 */
	public void setSortOrder(String aSortOrder) {
		if (aSortOrder.equalsIgnoreCase(SORT_ASCEND) ||
			aSortOrder.equalsIgnoreCase(SORT_DESCEND)) {
			sortOrder = aSortOrder;
		}
	}

	/**
	 * Null clears the flag, and TRUE or FALSE in any case is stored as given. Any other string is
	 * ignored, so the old flag stays.
	 */
	public void setNullableFlag(String nullable) {
		if (nullable == null) {
			nullableFlag = null;
		} else if (nullable.equalsIgnoreCase(VALUE_TRUE) ||
				   nullable.equalsIgnoreCase(VALUE_FALSE)) {
			nullableFlag = nullable;
		}
	}

	public void setKeys(List aKeys) {
		keys = aKeys;
	}

	/**
	 * Trimmed like the name, so null gives the empty string.
	 */
	public void setComment(String aComment) {
		if (aComment == null) {
			comment = "";
		} else {
			comment = aComment.trim();
		}
	}

	public void setCachedValue(String aString) {
		cachedValue = aString;
	}
	public void setDataType(String type){
		dataType = type;
	}
	public void setDefaultValue(String value){
		defaultValue = value;
	}
	public void setValidationRules(List rules){
		validationRules = rules;
	}
	public void setRequired(boolean boo){
		required = boo;
	}
	public void setDescription(String string){
		description = string;
	}
	public void setDisplayName(String string){
		displayName = string;
	}
	public void setRange(ValueRange Range){
		range = Range;
	}
	public void setScale(double dou){
		scale = dou;
	}

}
