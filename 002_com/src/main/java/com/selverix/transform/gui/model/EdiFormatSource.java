/*
 * Abstract base for EDI format nodes described by a structure file plus a header file, with an
 * optional instance file as sample data. Paths read through applyAttribute are made relative to
 * the project, and writeFormatAttributes writes the same attribute names back, though not enabled.
 * Subclasses supply getType. createDataSource maps that type to a SourceInfo type, refreshes the
 * dictionary for the header and structure files, and passes both paths in the attribute map.
 */
package com.selverix.transform.gui.model;

import com.selverix.transform.util.SourceInfo;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.transform.dictionary.DictionaryFactory;

import java.util.Map;

import org.jdom.Element;

public abstract class EdiFormatSource extends AbstractSelectableNode
{
	protected boolean enabled = true;
	protected String formatter = "";
	protected String instance = "";
	protected String structure = "";
	protected String header = "";
	protected boolean validating = false;
	/**
	 * Compared case-sensitively in equalsContent, while the other strings are compared ignoring
	 * case.
	 */
	protected String loopPath = "";
	
	protected EdiFormatSource(ProjectModel owner, DataFormat format) {
		this(owner, format, null);
	}
	
	public EdiFormatSource(ProjectModel owner, DataFormat format, FormatNode copyFrom) {
		super(owner, format, copyFrom);
	}
	
	public String getFormatter() {
		return formatter;
	}
	
	public boolean isValidating() {
		return validating;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public String getLoopPath() {
		return loopPath;
	}

	public void setFormatter(String formatter) {
		this.formatter = formatter;
	}
	
	public void setInstance(String instance) {
		if (instance != null)
			this.instance = instance;
		else
			this.instance = "";
	}
	
	public void setHeader(String header) {
		if (header != null)
			this.header = header;
		else
			this.header = "";
	}
	
	public void setStructure(String structure) {
		if (structure != null)
			this.structure = structure;
		else
			this.structure = "";
	}
	
	public void setValidating(boolean validating) {
		this.validating = validating;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public void setLoopPath(String path) {
		if (path != null)
			this.loopPath = path;
		else
			this.loopPath = "";
	}

	protected boolean equalsContent(Object ob) {
		if (!(ob instanceof EdiFormatSource))
			return false;
		EdiFormatSource s = (EdiFormatSource) ob;
		// Every stored setting takes part, so two nodes differing only in letter case of a path
		// are still equal.
		return formatter.equalsIgnoreCase(s.formatter)
			&& instance.equalsIgnoreCase(s.instance)
			&& header.equalsIgnoreCase(s.header)
			&& structure.equalsIgnoreCase(s.structure)
			&& loopPath.equals(s.loopPath)
			&& validating == s.validating
			&& enabled == s.enabled;
	}

	protected boolean applyAttribute(String name, String value) {
		if ("EDIFormatter".equals(name)) {
			setFormatter(value);
		} else if ("structure".equals(name)) {
			// Structure, header and instance pass through toRelativePath; formatter and loopPath
			// are stored as given.
			setStructure(project.toRelativePath(value));
		} else if ("header".equals(name)) {
			setHeader(project.toRelativePath(value));
		} else if ("instance".equals(name)) {
			setInstance(project.toRelativePath(value));
		} else if ("validating".equals(name)) {
			// The text is turned into a flag by ProjectModel.parseBoolean.
			setValidating(ProjectModel.parseBoolean(value));
		} else if ("loopPath".equals(name)) {
			setLoopPath(value);
		} else
			return false;
		
		return true;
	}

	protected void writeFormatAttributes(Element pe, boolean isSrc) {
		if (formatter != null)
			ProjectModel.addAttribute(pe, "EDIFormatter", formatter);
		project.addStringAttribute(pe, "structure", structure);
		project.addStringAttribute(pe, "header", header);
		project.addStringAttribute(pe, "instance", instance);
		ProjectModel.addBooleanAttribute(pe, "validating", validating);
		ProjectModel.addAttribute(pe, "loopPath", loopPath);
	}
	
	public boolean isStructured() {
		return true;
	}
	
	public boolean hasStructureName() {
		return structure.length() > 0;
	}
	
	/**
	 * Order matters: element 0 is the structure and 1 the header, matching how createDataSource
	 * reads getStructureFilePaths.
	 */
	public String[] getStructureFiles() {
		return new String[] {
			structure,
			header};
	}

	/**
	 * Gives 0 for every index.
	 */
	public int getStructureSize(int index) {
		return 0;
	}
	
	/**
	 * Reads the whole text of the file at the given position of getStructureFilePaths.
	 */
	public String readStructure(int index) throws Exception {
		return GuiUtils.readTextFile(getStructureFilePaths()[index]);
	}

	/**
	 * Structure identity is the structure and header names together, ignoring case; formatter,
	 * instance and flags do not count.
	 */
	public boolean isSameStructure(FormatNode node2) {
		if (!(node2 instanceof EdiFormatSource))
			return false;
		EdiFormatSource e2 = (EdiFormatSource) node2;
		return structure.equalsIgnoreCase(e2.structure)
			&& header.equalsIgnoreCase(e2.header);
	}
	
	public boolean canSerialize() {
		return true;
	}
	
	public boolean hasInstance() {
		return instance.length() > 0;
	}
	
	public String[] getInstanceFiles() {
		return new String[] {
			instance};
	}

	public int getInstanceOffset(int index) {
		return -1;
	}
	
	public String readInstance(int index) throws Exception {
		// An empty instance name yields "" without touching the disk; any index reads the first
		// path.
		return instance.length() > 0
			? GuiUtils.readTextFile(getInstanceFilePaths()[0])
			: "";
	}
	
	public boolean isValid() { return true; }

	public boolean hasInstanceName() {
		return instance.length() > 0;
	}
	
	public boolean isSameInstance(FormatNode node2) {
		if (!(node2 instanceof EdiFormatSource))
			return false;
		EdiFormatSource e2 = (EdiFormatSource) node2;
		return instance.equalsIgnoreCase(e2.instance);
	}
	
	
	public SourceInfo createDataSource(boolean writable) throws Exception {
		String[] filePaths = getStructureFilePaths();
		String structureFile = filePaths[0];
		String headerFile = filePaths[1];

		// Stays -1 if getType returns none of the three EDI types, and the SourceInfo is then
		// built with -1.
		int dataSourceType = -1;
		int dataType = getType();
		// maps the format type to the matching data source type
		switch (dataType) {
		case DataFormat.FORMAT_EDIX12:
			dataSourceType = SourceInfo.EDIX12;
			break;
		case DataFormat.FORMAT_EDIHIPAA:
			dataSourceType = SourceInfo.EDIHIPAA;
			break;
		case DataFormat.FORMAT_EDIFACT:
			dataSourceType = SourceInfo.EDIFACT;
			break;
		}
		
		// Runs on each call before the attribute map is built, with the header path first and the
		// structure path second.
		DictionaryFactory.refreshDictionary(headerFile, structureFile);
		
		Map atts = buildAttributeMap(writable);
		// The structure file is passed under the key "fileName".
		atts.put("fileName", structureFile);
		atts.put("header", headerFile);
		return new SourceInfo(dataSourceType, atts);
	}
}
