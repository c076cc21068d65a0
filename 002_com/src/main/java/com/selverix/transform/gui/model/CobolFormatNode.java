package com.selverix.transform.gui.model;

import com.selverix.transform.util.SourceInfo;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.transform.dictionary.DictionaryFactory;
import com.selverix.transform.util.Cobol.CopybookMergeUtil;

import java.util.Iterator;
import java.util.Map;

import org.jdom.Element;

/**
 * Represents a COBOL file source/target node.
 * 
 */
public class CobolFormatNode extends AbstractFormatNode {

	private boolean enabled = true;

	/**
	 * This may be null. It is then omitted on save and compared null-safely.
	 */
	private String cobolFormatter;

	/**
	 * This may be null. getDirectiveText() then finds no directive and returns "".
	 */
	private String cobolIODirective;

	private String instanceName = "";

	private String structureName = "";

	private String fileDataType = "LineBased";

	private String encoding = "EBCDIC";

	/**
	 * While this is true, copybookFormatType is neither saved nor compared.
	 */
	private boolean cobol85FreeFormat = true;

	private String copybookFormatType = "FIX";

	/**
	 * Filler loading is saved and passed on only for a source.
	 */
	private boolean loadFiller = true;

	public CobolFormatNode(ProjectModel project, DataFormat dataFormat) {
		this(project, dataFormat, null);
	}
	
	public CobolFormatNode(ProjectModel project, DataFormat dataFormat, FormatNode anotherOne) {
		super(project, dataFormat, anotherOne);
	}

	public String getCobolFormatter() {
		return cobolFormatter;
	}

	public String getCobolIODirective() {
		return cobolIODirective;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public String getFileDataType() {
		return fileDataType;
	}

	public String getEncoding() {
		return encoding;
	}

	public boolean isCobol85FreeFormat() {
		return cobol85FreeFormat;
	}

	public String getCopybookFormatType() {
		return copybookFormatType;
	}

	public boolean isLoadFiller() {
		return loadFiller;
	}

	public void setCobolFormatter(String cobolFormatter) {
		this.cobolFormatter = cobolFormatter;
	}

	public void setCobolIODirective(String cobolIODirective) {
		this.cobolIODirective = cobolIODirective;
	}

	public void setInstanceName(String instanceName) {
		if (instanceName != null) {
			this.instanceName = instanceName;
		} else {
			this.instanceName = "";
		}
	}

	public void setStructureName(String structureName) {
		if (structureName != null) {
			this.structureName = structureName;
		} else {
			this.structureName = "";
		}
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setFileDataType(String fileDataType) {
		this.fileDataType = fileDataType;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public void setCobol85FreeFormat(boolean cobol85FreeFormat) {
		this.cobol85FreeFormat = cobol85FreeFormat;
	}

	public void setCopybookFormatType(String copybookFormatType) {
		this.copybookFormatType = copybookFormatType;
	}

	public void setLoadFiller(boolean loadFiller) {
		this.loadFiller = loadFiller;
	}

	/**
	 * Compares with another object.
	 * 
	 * @param another
	 *            The another object.
	 * @return true if this object is the same as another one.
	 */
	protected boolean equalsContent(Object another) {
		if (!(another instanceof CobolFormatNode)) {
			return false;
		} else {
			CobolFormatNode anotherOne = (CobolFormatNode) another;
			// The copybook type counts only when free format is off, and it is compared ignoring
			// case. fileDataType and encoding are compared case-sensitively and must not be null.
			return GuiUtils.equalsNullSafe((Object) cobolFormatter,
					(Object) anotherOne.cobolFormatter)
					&& GuiUtils.equalsNullSafe((Object) cobolIODirective,
							(Object) anotherOne.cobolIODirective)
					&& instanceName
							.equalsIgnoreCase(anotherOne.instanceName)
					&& structureName
							.equalsIgnoreCase(anotherOne.structureName)
					&& fileDataType.equals(anotherOne.fileDataType)
					&& encoding.equals(anotherOne.encoding)
					&& enabled == anotherOne.enabled
					&& cobol85FreeFormat == anotherOne.cobol85FreeFormat
					&& (cobol85FreeFormat || copybookFormatType
							.equalsIgnoreCase(anotherOne.copybookFormatType))
					&& loadFiller == anotherOne.loadFiller;
		}
	}

	/**
	 * Applies an attribute.
	 * 
	 * @param name
	 *            The property key.
	 * @param value
	 *            The property value.
	 * @return Returns true if the property is applied.
	 */
	protected boolean applyAttribute(String name, String value) {
		if ("COBOLFormatter".equals(name)) {
			setCobolFormatter(value);
		} else if ("CobolIODirective".equals(name)) {
			setCobolIODirective(value);
		} else if ("structure".equals(name)) {
			// Both paths are stored in project-relative form.
			setStructureName(project.toRelativePath(value));
		} else if ("instance".equals(name)) {
			setInstanceName(project.toRelativePath(value));
		} else if ("FileDataType".equals(name)) {
			setFileDataType(value);
		} else if ("encoding".equals(name)) {
			setEncoding(value);
		} else if ("IsCOBOL85FreeFormat".equals(name)) {
			setCobol85FreeFormat(ProjectModel.parseBoolean(value));
		} else if ("CopybookFormatType".equals(name)) {
			setCopybookFormatType(value);
		} else if ("LoadFiller".equals(name)) {
			setLoadFiller(ProjectModel.parseBoolean(value));
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Writes attributes to XML.
	 * 
	 * @param element
	 *            The node element.
	 * @param isSource
	 *            Flag indicates to save as source.
	 */
	protected void writeFormatAttributes(Element element, boolean isSource) {
		// A null formatter writes no attribute, so loading leaves the field null.
		if (cobolFormatter != null) {
			ProjectModel
					.addAttribute(element, "COBOLFormatter", cobolFormatter);
		}
		if (cobolIODirective != null) {
			ProjectModel.addAttribute(element, "CobolIODirective",
					cobolIODirective);
		}
		project.addStringAttribute(element, "structure", structureName);
		project.addStringAttribute(element, "instance", instanceName);
		ProjectModel.addAttribute(element, "FileDataType", fileDataType);
		ProjectModel.addAttribute(element, "encoding", encoding);
		// The flag is written only when false, so a missing attribute reloads as the default true.
		if (!cobol85FreeFormat) {
			ProjectModel.addBooleanAttribute(element, "IsCOBOL85FreeFormat",
					cobol85FreeFormat);
			ProjectModel.addAttribute(element, "CopybookFormatType",
					copybookFormatType);
		}
		// LoadFiller is saved only for a source.
		if (isSource) {
			ProjectModel
					.addBooleanAttribute(element, "LoadFiller", loadFiller);
		}
	}

	/**
	 * Gets the directive text.
	 * 
	 * @return The directive text.
	 */
	public String getDirectiveText() {
		for (Iterator iter = project.getCobolIoDirectives()
				.iterator(); iter.hasNext();) {
			CobolIoDirective dir = (CobolIoDirective) iter.next();
			// The first directive whose id equals cobolIODirective wins. Each directive id must be
			// non-null. With no match, "" is returned.
			if (dir.getDirectiveId().equals(cobolIODirective)) {
				return dir.toString();
			}
		}
		return "";
	}

	/**
	 * Gets the node type.
	 * 
	 * @return The type.
	 */
	public int getType() {
		return DataFormat.FORMAT_COBOL;
	}

	/**
	 * Checks whether the format has a structure.
	 * 
	 * @return true if the format has a structure.
	 */
	public boolean isStructured() {
		return true;
	}

	/**
	 * Checks whether the format has a structure file name.
	 * 
	 * @return true if the format has a structure file.
	 */
	public boolean hasStructureName() {
		return structureName.length() > 0;
	}

	/**
	 * Gets the structure file names.
	 * 
	 * @return The file names for the structure.
	 */
	public String[] getStructureFiles() {
		return new String[] { structureName };
	}

	/**
	 * Gets the size of a structure file.
	 * 
	 * @param index
	 *            The file index.
	 * @return The size of that file.
	 */
	public int getStructureSize(int index) {
		// Every index reports size -1.
		return -1;
	}

	/**
	 * Reads the structure content.
	 * 
	 * @return The structure content.
	 */
	public String readStructure(int index) throws Exception {
		return GuiUtils.readTextFile(getStructureFilePaths()[index]);
	}

	/**
	 * Checks whether the structure is the same as another FormatNode.
	 * 
	 * @param another
	 *            Another node.
	 * @return true if the structure is the same as another FormatNode.
	 */
	public boolean isSameStructure(FormatNode another) {
		if (!(another instanceof CobolFormatNode)) {
			return false;
		} else {
			CobolFormatNode anotherOne = (CobolFormatNode) another;
			// Besides the name, the free-format flag, the copybook type (only when not free
			// format) and the load-filler flag must all agree.
			return structureName.equalsIgnoreCase(anotherOne.structureName)
					&& cobol85FreeFormat == anotherOne.cobol85FreeFormat
					&& (cobol85FreeFormat || copybookFormatType
							.equalsIgnoreCase(anotherOne.copybookFormatType))
					&& loadFiller == anotherOne.loadFiller;
		}
	}

	/**
	 * Checks whether the format can be serialized.
	 * 
	 * @return true if the format can be serialized.
	 */
	public boolean canSerialize() {
		return true;
	}

	/**
	 * Checks whether the format has an instance.
	 * 
	 * @return true if the format has an instance.
	 */
	public boolean hasInstance() {
		return instanceName.length() > 0;
	}

	/**
	 * Gets the instance file names.
	 * 
	 * @return The file names for the instance.
	 */
	public String[] getInstanceFiles() {
		return new String[] { instanceName };
	}

	/**
	 * Gets the offset of an instance file.
	 * 
	 * @param index
	 *            The file index.
	 * @return The offset of that file.
	 */
	public int getInstanceOffset(int index) {
		return -1;
	}

	/**
	 * Reads the instance content.
	 * 
	 * @param index
	 *            The file index.
	 * @return The instance content.
	 */
	public String readInstance(int index) throws Exception {
		if (instanceName.length() > 0) {
			String instanceFile = getInstanceFilePaths()[0];
			// At most 102400 bytes (100 × 1024) of the first instance file are read and dumped
			// along with the directive text.
			return GuiUtils.dumpBytes(instanceFile, GuiUtils
					.readFileBytes(instanceFile, 102400), getDirectiveText());
		} else {
			return "";
		}
	}

	/**
	 * Checks whether the FormatNode has the necessary definitions.
	 * 
	 * @return true if the FormatNode has the necessary definitions.
	 */
	public boolean isValid() {
		return true;
	}

	/**
	 * Checks whether the format has an instance file name.
	 * 
	 * @return true if the format has an instance file.
	 */
	public boolean hasInstanceName() {
		return instanceName.length() > 0;
	}

	/**
	 * Checks whether the instance is the same as another one.
	 * 
	 * @param another
	 *            Another node.
	 * @return true if the instance is the same as another one.
	 */
	public boolean isSameInstance(FormatNode another) {
		if (!(another instanceof CobolFormatNode)) {
			return false;
		} else {
			CobolFormatNode anotherOne = (CobolFormatNode) another;
			return instanceName.equalsIgnoreCase(anotherOne.instanceName);
		}
	}

	/**
	 * Loads structure.
	 */
	public void loadStructure() {
		String structureFile = getStructureFilePaths()[0];
		DictionaryFactory.refreshDictionary(null, structureFile);
	}

	/**
	 * Creates SourceInfo.
	 * 
	 * @param isSource
	 *            Whether this is source data.
	 * @return The data source.
	 */
	public SourceInfo createDataSource(boolean isSource) throws Exception {

		// The structure file is indexed before any parameters are built.
		loadStructure();

		// Build parameters
		String structureFile = getStructureFilePaths()[0];
		Map pm = buildAttributeMap(isSource);
		pm.put("fileName", structureFile);
		// The flags go into the map as Boolean objects, not as text.
		pm.put("IsCOBOL85FreeFormat", new Boolean(cobol85FreeFormat));
		if (!cobol85FreeFormat) {
			pm.put("CopybookFormatType", copybookFormatType);
		}
		if (isSource) {
			pm.put("LoadFiller", new Boolean(loadFiller));
		}
		if (structure != null) {
			// JDOM's detach() removes the tree from its current parent before it is handed over.
			// The structure field still refers to the same element.
			pm.put("MergeTree", structure.detach());
		}

		// 14 is the data source kind for COBOL.
		return new SourceInfo(SourceInfo.COBOL, pm);

	}

	/**
	 * Checks whether the FormatNode is editable.
	 * 
	 * @return true if the FormatNode is editable.
	 */
	public boolean isEditable() {
		return true;
	}

	/**
	 * Checks the FormatNode is loaded.
	 * 
	 * @return true if the FormatNode is loaded.
	 */
	public boolean isLoaded() {
		return true;
	}

	/**
	 * Copies the definition of this format node.
	 * 
	 * @return The copied definition.
	 */
	public Element copyDefinition() {
		// The clone leaves the node's own element unchanged, so the trim affects only the returned
		// copy.
		Element root = (Element) element.clone();
		CopybookMergeUtil.trimCopybookTree(root);
		return root;
	}

}
