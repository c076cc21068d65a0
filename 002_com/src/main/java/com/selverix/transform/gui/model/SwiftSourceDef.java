package com.selverix.transform.gui.model;

import com.selverix.transform.util.SourceInfo;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.transform.dictionary.DictionaryFactory;

import java.util.Map;

import org.jdom.Element;

/**
 * Represents a structure-instance source/target node.
 * 
 */
public class SwiftSourceDef extends AbstractFormatNode {

	/**
	 * A new node starts enabled.
	 */
	private boolean enabled = true;

	private String instanceName = "";

	private String structureName = "";

	public SwiftSourceDef(ProjectModel project, DataFormat dataFormat) {
		this(project, dataFormat, null);
	}
	
	public SwiftSourceDef(ProjectModel project, DataFormat dataFormat, FormatNode anotherOne) {
		super(project, dataFormat, anotherOne);
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Null is stored as "", so the length and equalsIgnoreCase calls below never see null.
	 */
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

	/**
	 * Compares with another object.
	 * 
	 * @param another
	 *            The another object.
	 * @return true if this object is the same as another one.
	 */
	protected boolean equalsContent(Object another) {
		if (!(another instanceof SwiftSourceDef)) {
			return false;
		} else {
			SwiftSourceDef anotherOne = (SwiftSourceDef) another;
			// Names are compared ignoring case. The enabled flag must match exactly.
			return instanceName
					.equalsIgnoreCase(anotherOne.instanceName)
					&& structureName
							.equalsIgnoreCase(anotherOne.structureName)
					&& enabled == anotherOne.enabled;
		}
	}

	/**
	 * Applies an attribute.
	 * 
	 * @param name
	 *            The property key.
	 * @param value
	 *            The property value.
	 * @return true if the property is applied.
	 */
	protected boolean applyAttribute(String name, String value) {
		if ("structure".equals(name)) {
			// Both structure and instance paths are stored in project-relative form.
			setStructureName(project.toRelativePath(value));
		} else if ("instance".equals(name)) {
			setInstanceName(project.toRelativePath(value));
		} else {
			// Returning false tells the caller this node did not consume the attribute.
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
		// The enabled flag is not written by this method.
		project.addStringAttribute(element, "structure", structureName);
		project.addStringAttribute(element, "instance", instanceName);
	}

	/**
	 * Gets the node type.
	 * 
	 * @return The type.
	 */
	public int getType() {
		return DataFormat.FORMAT_SWIFT;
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
		// This always returns one element, even when the name is empty.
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
		// Every index reports size 0.
		return 0;
	}

	/**
	 * Reads the structure content.
	 * 
	 * @param index
	 *            The file index.
	 * @return The structure content.
	 */
	public String readStructure(int index) throws Exception {
		// The index must be within the bounds of getStructureFilePaths().
		return GuiUtils.readTextFile(getStructureFilePaths()[index]);
	}

	/**
	 * Checks whether the structure is the same as another one.
	 * 
	 * @param another
	 *            Another node.
	 * @return true if the structure is the same as another one.
	 */
	public boolean isSameStructure(FormatNode another) {
		if (!(another instanceof SwiftSourceDef)) {
			return false;
		} else {
			SwiftSourceDef anotherOne = (SwiftSourceDef) another;
			// Only the structure name is compared, ignoring case. Instance and enabled state do
			// not matter here.
			return structureName.equalsIgnoreCase(anotherOne.structureName);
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
		// Every index reports offset -1.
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
		// An empty name returns "" without touching the file system. Otherwise the first instance
		// path is read, whatever the index.
		if (instanceName.length() > 0) {
			return GuiUtils.readTextFile(getInstanceFilePaths()[0]);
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
		if (!(another instanceof SwiftSourceDef)) {
			return false;
		} else {
			SwiftSourceDef anotherOne = (SwiftSourceDef) another;
			return instanceName.equalsIgnoreCase(anotherOne.instanceName);
		}
	}

	/**
	 * Creates SourceInfo.
	 * 
	 * @param isSource
	 *            Whether this is source data.
	 * @return The data source.
	 */
	public SourceInfo createDataSource(boolean isSource) throws Exception {
		String structureFile = getStructureFilePaths()[0];
		// The structure file is indexed before the parameter map is built.
		DictionaryFactory.refreshDictionary(null, structureFile);
		Map pm = buildAttributeMap(isSource);
		// This overrides any "fileName" entry already placed by buildAttributeMap.
		pm.put("fileName", structureFile);
		// 16 is the data source kind for this node.
		return new SourceInfo(SourceInfo.SWIFT, pm);
	}

}
