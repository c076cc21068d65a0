/*
 * Extends the XML source definition with a package name, a class name and two generation flags,
 * castor and xbean, and reports itself as the object format type. The extra values are read in
 * applyAttribute when a project is loaded and written in writeFormatAttributes when it is saved,
 * and each step defers to the XML base first. createDataSource builds on the base SourceInfo and
 * adds one marker property chosen from the flags.
 */
package com.selverix.transform.gui.model;

import com.selverix.transform.util.SourceInfo;

import java.util.Map;

import org.jdom.Element;

public class CastorSourceDef extends XmlSourceDef {
	private String packageName = "";
	private boolean castor = false;
	private String className = "";
	private boolean xbean = false;

	public CastorSourceDef(ProjectModel project, DataFormat context) {
		this(project, context, null);
	}

	public CastorSourceDef(ProjectModel project, DataFormat context,
			FormatNode anotherOne) {
		super(project, context, anotherOne);
	}

	// ************** SPECIFIC MODEL ***************************************

	public String getPackageName() {
		return packageName;
	}

	public boolean isCastor() {
		return castor;
	}

	public String getClassName() {
		return className;
	}

	public boolean isXbean() {
		return xbean;
	}

	/**
	 * Null is stored as the empty string, so packageName is never null and equalsContent can call
	 * equals on it directly.
	 */
	public void setPackageName(String packageName) {
		if (packageName != null)
			this.packageName = packageName;
		else
			this.packageName = "";
	}

	public void setCastor(boolean castor) {
		this.castor = castor;
	}

	public void setClassName(String className) {
		if (className != null)
			this.className = className;
		else
			this.className = "";
	}

	public void setXbean(boolean xbean) {
		this.xbean = xbean;
	}

	/**
	 * {@inheritDoc}
	 */
	protected boolean equalsContent(Object another) {
		if (!(another instanceof CastorSourceDef))
			return false;
		if (!super.equalsContent(another))
			return false;

		CastorSourceDef anotherOne = (CastorSourceDef) another;
		return (packageName.equals(anotherOne.packageName)
				&& castor == anotherOne.castor && xbean == anotherOne.xbean && className
				.equals(anotherOne.className));
	}

	/** {@inheritDoc} */
	protected boolean applyAttribute(String name, String value) {
		// Attributes that the XML base recognizes are consumed there first. Only unknown names
		// reach the four checks below, and false tells the caller that no layer knows the name.
		if (super.applyAttribute(name, value))
			return true;

		if ("package".equals(name))
			setPackageName(value);
		else if ("castor".equals(name))
			setCastor(ProjectModel.parseBoolean(value));
		else if ("className".equals(name))
			setClassName(value);
		else if ("xbean".equals(name))
			setXbean(ProjectModel.parseBoolean(value));
		else
			return false;

		return true;
	}

	/** {@inheritDoc} */
	protected void writeFormatAttributes(Element element, boolean isSource) {
		super.writeFormatAttributes(element, isSource);
		ProjectModel.addAttribute(element, "package", packageName);
		// Only one flag is written, and castor takes precedence: when both flags are set, xbean is
		// left out of the element.
		if (castor)
			ProjectModel.addBooleanAttribute(element, "castor", castor);
		else if (xbean)
			ProjectModel.addBooleanAttribute(element, "xbean", xbean);
		ProjectModel.addAttribute(element, "className", className);
	}

	// ************** STRUCTURE SHARED INTERFACE
	// ******************************************

	public int getType() {
		return DataFormat.FORMAT_OBJECT;
	}

	public boolean isSameStructure(FormatNode another) {
		if (!(another instanceof CastorSourceDef))
			return false;
		return super.isSameStructure(another);
	}

	// ************** INSTANCE SHARED INTERFACE
	// *****************************************

	public boolean isSameInstance(FormatNode another) {
		if (!(another instanceof CastorSourceDef))
			return false;
		return super.isSameInstance(another);
	}

	public SourceInfo createDataSource(boolean isSource) throws Exception {
		SourceInfo si = super.createDataSource(isSource);
		Map pm = si.getPropMap();
		// Uses the same precedence as writeFormatAttributes: with both flags set only
		// castorGenerated is put, and with neither flag set the base map is returned unchanged.
		if (castor)
			pm.put("castorGenerated", "true");
		else if (xbean)
			pm.put("xbeanGenerated", "true");
		return si;
	}

}
