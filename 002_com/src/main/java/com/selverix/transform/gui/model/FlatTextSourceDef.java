package com.selverix.transform.gui.model;

import com.selverix.transform.util.SourceInfo;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.transform.dictionary.DictionaryFactory;

import java.util.Map;

import org.jdom.Element;

/**
 * Represents a validating source/target node.
 * 
 */
public class FlatTextSourceDef extends AbstractFormatNode {

	private boolean enabled = true;

	private String instanceName = "";

	private String structureName = "";

	/**
	 * Validation starts off. The flag is saved as the "validating" attribute.
	 */
	private boolean validating = false;

	/**
	 * Being transient, the flag is skipped by Java serialization and reads back as false.
	 * markDirty() sets it and clearDirty() resets it.
	 */
	private transient boolean dirty = false;

	public FlatTextSourceDef(ProjectModel project, DataFormat dataFormat) {
		this(project, dataFormat, null);
	}
	
	public FlatTextSourceDef(ProjectModel project, DataFormat dataFormat, FormatNode anotherOne) {
		super(project, dataFormat, anotherOne);
	}

	public boolean isValidating() {
		return validating;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isDirty() {
		return dirty;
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

	public void setValidating(boolean validating) {
		this.validating = validating;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void markDirty() {
		this.dirty = true;
	}

	/**
	 * Compares with another object.
	 * 
	 * @param another
	 *            The another object.
	 * @return true if this object is the same as another one.
	 */
	protected boolean equalsContent(Object another) {
		if (!(another instanceof FlatTextSourceDef)) {
			return false;
		} else {
			FlatTextSourceDef anotherOne = (FlatTextSourceDef) another;
			// A dirty node on either side makes the comparison false, even against itself. Names
			// are compared ignoring case.
			return !dirty
					&& !anotherOne.dirty
					&& instanceName
							.equalsIgnoreCase(anotherOne.instanceName)
					&& structureName
							.equalsIgnoreCase(anotherOne.structureName)
					&& validating == anotherOne.validating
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
	 * @return Returns true if the property is applied.
	 */
	protected boolean applyAttribute(String name, String value) {
		if ("structure".equals(name)) {
			setStructureName(project.toRelativePath(value));
		} else if ("instance".equals(name)) {
			setInstanceName(project.toRelativePath(value));
		} else if ("validating".equals(name)) {
			// The value is converted with ProjectModel.parseBoolean before it is stored.
			setValidating(ProjectModel.parseBoolean(value));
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
		project.addStringAttribute(element, "structure", structureName);
		project.addStringAttribute(element, "instance", instanceName);
		// Unlike the two names, the flag goes through the static boolean helper.
		ProjectModel.addBooleanAttribute(element, "validating", validating);
	}

	/**
	 * Gets the node type.
	 * 
	 * @return The type.
	 */
	public int getType() {
		return DataFormat.FORMAT_FLATTEXT;
	}

	/**
	 * Checks whether the format has a structure.
	 * 
	 * @return Returns true if the format has a structure.
	 */
	public boolean isStructured() {
		return true;
	}

	/**
	 * Checks whether the format has a structure file name.
	 * 
	 * @return Returns true if the format has a structure file.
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
	 * Gets the size of the structure file.
	 * 
	 * @return The size of the structure file.
	 */
	public int getStructureSize(int index) {
		return 0;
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
	 * Checks whether the structure is the same as another one.
	 * 
	 * @param another
	 *            Another node.
	 * @return Returns true if the structure is the same as another one.
	 */
	public boolean isSameStructure(FormatNode another) {
		if (!(another instanceof FlatTextSourceDef)) {
			return false;
		} else {
			FlatTextSourceDef anotherOne = (FlatTextSourceDef) another;
			// As in equalsContent, a dirty node never matches. isSameInstance ignores the dirty
			// flag.
			return !dirty
					&& !anotherOne.dirty
					&& structureName
							.equalsIgnoreCase(anotherOne.structureName);
		}
	}

	/**
	 * Checks whether the format can be serialized.
	 * 
	 * @return Returns true if the format can be serialized.
	 */
	public boolean canSerialize() {
		return true;
	}

	/**
	 * Checks whether the format has an instance.
	 * 
	 * @return Returns true if the format has an instance.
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
	 * Reads the instance content, unless the instance is the structure file.
	 * 
	 * @return The instance content.
	 */
	public String readInstance(int index) throws Exception {
		// When the instance names the structure file (ignoring case), "" is returned instead of
		// reading that file a second time.
		if (instanceName.length() > 0
				&& !instanceName.equalsIgnoreCase(structureName)) {
			// The first instance path is always read, whatever the index.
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
		if (!(another instanceof FlatTextSourceDef)) {
			return false;
		} else {
			FlatTextSourceDef anotherOne = (FlatTextSourceDef) another;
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
		DictionaryFactory.refreshDictionary(null, structureFile);
		Map pm = buildAttributeMap(isSource);
		pm.put("fileName", structureFile);
		// Kind 6 is used for a source and 7 for a target.
		return new SourceInfo(isSource ? 6 : 7, pm);
	}

	/**
	 * Clears the dirty flag.
	 */
	public void clearDirty() {
		// Besides deserialization, this is the only way dirty returns to false.
		dirty = false;
	}

}
