/*
 * One field of a RecordDef, held in public mutable fields: start and length, an optional match
 * value, alignment, filler and an ignored flag. Default names are made unique through the owning
 * record. toXml and readXml persist the settings but not start or index. getTooltip renders the
 * same settings as HTML, under the same conditions that toXml uses to decide what to write.
 */
package com.selverix.transform.gui.model;

import com.selverix.framework.gui.busy.GuiResources;

import org.jdom.Element;

/**
 * A definition for a field in a record
 */
public class FieldDef
{
	public static final String ALIGN_LEFT = "LEFT";
	public static final String ALIGN_MIDDLE = "MIDDLE";
	public static final String ALIGN_RIGHT = "RIGHT";
	
	public String name;
	public int length = 0;
	public String matchedValue = "";
	public boolean ignored = false;
	public String align = ALIGN_LEFT;
	public String fillerChar = " ";
	/**
	 * Not written by toXml; RecordDef.readXml rebuilds it as the running sum of the lengths of
	 * earlier fields.
	 */
	public int start;
	public RecordDef record;
	public int index; // not persisted
	/**
	 * When true the match value is neither written nor shown; readXml sets it to true exactly when
	 * the match value is empty.
	 */
	public boolean noMatch = true;
	
	public FieldDef(RecordDef record) {
		this.record = record;
	}
	
	public FieldDef(RecordDef record, String matchedValue) {
		this(record);
		this.matchedValue = matchedValue;
	}
	
	public FieldDef(RecordDef record, int start, int length, String matchedValue) {
		this(record, matchedValue);
		this.start = start;
		this.length = length;
	}
	
	public FieldDef copy() {
		FieldDef f2 = new FieldDef(record);
		f2.name = name;
		f2.length = length;
		f2.matchedValue = matchedValue;
		f2.ignored = ignored;
		f2.align = align;
		f2.fillerChar = fillerChar;
		f2.start = start;
		f2.index = index;
		f2.noMatch = noMatch;
		return f2;
	}
	
	public void assignDefaultName(int index) {
		this.index = index;
		// A default name is "field" plus the one-based position, e.g. index 0 gives "field1", then
		// made unique within the record with ignoreSelf true.
		name = record.uniqueFieldName("field" + (index + 1), true);
	}
	
	/**
	 * The end is inclusive: start 10 and length 5 give "10-14"; a zero length gives "10-9".
	 */
	public String getRange() { return new StringBuffer().append(start).append("-").append(start + length - 1).toString(); }
	public String toString() { return name; }
	public String getTooltip() {
		String tip = new StringBuffer().append("<html>").append(name).append("<blockquote>").toString();
		// Length, alignment and filler are shown only for fixed-length fields, and alignment and
		// filler only when they differ from the defaults.
		if (length > 0) {
			tip = new StringBuffer().append(tip).append("<em>")
				.append(GuiResources.getDefaultString("flattextWizardToolTipRecordFieldLength")).append(" = </em>")
				.append(length).append("<p>").toString();
			if (!align.equals(ALIGN_LEFT))
				tip = new StringBuffer().append(tip).append("<em>")
					.append(GuiResources.getDefaultString("flattextWizardToolTipRecordFieldAlignment")).append(": </em>")
					.append(align).append("<p>").toString();
			if (!fillerChar.equals(" "))
				tip = new StringBuffer().append(tip).append("<em>")
					.append(GuiResources.getDefaultString("flattextWizardToolTipRecordFieldFiller")).append(": </em>")
					.append(fillerChar).append("<p>").toString();
		}
		if (!noMatch && matchedValue.length() > 0)
			tip = new StringBuffer().append(tip).append("<em>")
				.append(GuiResources.getDefaultString("flattextWizardToolTipRecordFieldMatchValue")).append(" = </em>")
				.append(matchedValue).append("<p>").toString();
		if (ignored)
			tip = new StringBuffer().append(tip).append("<em>")
				.append(GuiResources.getDefaultString("flattextWizardToolTipRecordFieldIgnored")).append("</em><p>").toString();
		tip = new StringBuffer().append(tip).append("</blockquote></html>").toString();
		return tip;
	}
	
	/**
	 * Equality depends on position and length only, so name, match value and flags are ignored;
	 * any argument that is not a FieldDef, null included, throws ClassCastException.
	 */
	public boolean equals (Object o) {
		if (o instanceof FieldDef) {
			FieldDef f2 = (FieldDef) o;
			return start == f2.start && length == f2.length;
		} else
			throw new ClassCastException ("Object must be class " + getClass());
	}
	
	public void readXml(Element fe) {
		name = fe.getAttributeValue("name");
		// A missing attribute gives false here.
		ignored = Boolean.valueOf(fe.getAttributeValue("ignore")).booleanValue();
		matchedValue = fe.getAttributeValue("matchedValue");
		if (matchedValue == null)
			matchedValue = "";
		noMatch = matchedValue.length() == 0;
		align = fe.getAttributeValue("align");
		if (align == null)
			align = ALIGN_LEFT;
		fillerChar = fe.getAttributeValue("fillerChar");
		if (fillerChar == null)
			fillerChar = " ";
		// A missing or non-numeric length leaves the current value, 0 for a new field.
		try { length = Integer.parseInt(fe.getAttributeValue("length")); } catch (Exception e) { }
	}
	
	public Element toXml() {
		Element fe = new Element("Field");
		fe.setAttribute("name", name);
		// Defaults are omitted, and readXml restores them when the attributes are missing.
		if (length > 0) {
			fe.setAttribute("length", String.valueOf(length));
			if (!align.equals(ALIGN_LEFT))
				fe.setAttribute("align", align);
			if (!fillerChar.equals(" "))
				fe.setAttribute("fillerChar", fillerChar);
		}
		if (!noMatch && matchedValue.length() > 0)
			fe.setAttribute("matchedValue", matchedValue);
		if (ignored)
			fe.setAttribute("ignore", String.valueOf(ignored));
		return fe;
	}
}
