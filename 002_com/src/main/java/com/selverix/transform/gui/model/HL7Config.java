/*
 * Configures an HL7 data format node: the instance file, the structure, data-type and batch
 * dictionary paths, and the useBatch and validating flags. applyAttribute reads saved attributes,
 * converting paths with toRelativePath, and writeFormatAttributes writes the same six back.
 * getStructureFilePaths resolves the dictionary paths and substitutes default names for empty
 * ones; createDataSource uses those paths to refresh the dictionaries and build an HL7 SourceInfo.
 * The comparison methods match paths case-insensitively. The setters turn null into "", so every
 * string field stays non-null.
 */
package com.selverix.transform.gui.model;

import com.selverix.transform.util.SourceInfo;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.transform.dictionary.DictionaryFactory;

import java.util.Map;

import org.jdom.Element;

public class HL7Config extends AbstractFormatNode {

	/**
	 * Defaults to true. Neither applyAttribute nor writeFormatAttributes reads or writes it.
	 */
	private boolean enabled = true;
	private String instance = "";
	private String structureName = "";
	private String dataType = "";
	private String batch = "";
	private boolean useBatch = false;
	protected boolean validating = false;

	public HL7Config(ProjectModel project, DataFormat format) {
		this(project, format, null);
	}

	public HL7Config(ProjectModel project, DataFormat format, FormatNode anotherOne) {
		super(project, format, anotherOne);
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isUseBatch() {
		return useBatch;
	}

	public boolean isValidating() {
		return validating;
	}

	/**
	 * Null becomes "", so hasInstance and readInstance can call length without a null check.
	 */
	public void setInstance(String instance) {
		if (instance != null) {
			this.instance = instance;
		} else {
			this.instance = "";
		}
	}

	public void setStructure(String structure) {
		if (structure != null) {
			this.structureName = structure;
		} else {
			this.structureName = "";
		}
	}

	public void setBatch(String batch) {
		if (batch != null) {
			this.batch = batch;
		} else {
			this.batch = "";
		}
	}

	public void setDataType(String dataType) {
		if (dataType != null) {
			this.dataType = dataType;
		} else {
			this.dataType = "";
		}
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setUseBatch(boolean useBatch) {
		this.useBatch = useBatch;
	}

	public void setValidating(boolean validating) {
		this.validating = validating;
	}

	/**
	 * Case-insensitive on the four paths; all seven fields must match. enabled is compared here
	 * even though writeFormatAttributes never writes it.
	 */
	protected boolean equalsContent(Object other) {
		if (!(other instanceof HL7Config)) {
			return false;
		}
		HL7Config otherNode = (HL7Config) other;

		return (this.instance.equalsIgnoreCase(otherNode.instance) &&
				this.structureName.equalsIgnoreCase(otherNode.structureName) &&
				this.batch.equalsIgnoreCase(otherNode.batch) &&
				this.dataType.equalsIgnoreCase(otherNode.dataType) &&
				this.enabled == otherNode.enabled &&
				this.validating == otherNode.validating &&
				this.useBatch == otherNode.useBatch);
	}

	/**
	 * Returns true when the name was handled and false for any other name. Path values go through
	 * toRelativePath; flags go through parseBoolean.
	 */
	protected boolean applyAttribute(String name, String value) {
		if ("structure".equals(name)) {
			this.setStructure(project.toRelativePath(value));
		} else if ("batch".equals(name)) {
			this.setBatch(project.toRelativePath(value));
		} else if ("useBatch".equals(name)) {
			this.setUseBatch(ProjectModel.parseBoolean(value));
		} else if ("dataType".equals(name)) {
			this.setDataType(project.toRelativePath(value));
		} else if ("instance".equals(name)) {
			this.setInstance(project.toRelativePath(value));
		} else if ("validating".equals(name)) {
			this.setValidating(ProjectModel.parseBoolean(value));
		} else {
			return false;
		}
		return true;
	}

	protected void writeFormatAttributes(Element element, boolean isSource) {
		project.addStringAttribute(element,"structure",this.structureName);
		project.addStringAttribute(element,"batch",this.batch);
		ProjectModel.addBooleanAttribute(element,"useBatch",this.useBatch);
		project.addStringAttribute(element,"dataType",this.dataType);
		project.addStringAttribute(element,"instance",this.instance);
		ProjectModel.addBooleanAttribute(element,"validating",this.validating);
	}

	public int getType() {
		return DataFormat.FORMAT_HL7;
	}

	public boolean isStructured() {
		return true;
	}

	public boolean hasStructureName() {
		return structureName.length() > 0;
	}

	/**
	 * The order is structure, dataType, batch; getStructureFilePaths, getFilePath and
	 * createDataSource all rely on indexes 0, 1 and 2. A new array is built on each call, so
	 * callers may overwrite its entries.
	 */
	public String[] getStructureFiles() {
		return new String[] {
				structureName,
				dataType,
				batch,
		};
	}

	/**
	 * Returns three entries when useBatch is set, two otherwise. Empty entries fall back to
	 * getFilePath(n) and the rest are evaluated and resolved by the project. Example: with useBatch
	 * false and dataType "", entry 1 becomes "HL7DataTypes.dic".
	 */
	public String[] getStructureFilePaths() {
		// When useBatch is off the batch entry is left out, so the result has two entries. Both
		// branches build a fresh array, so the loop's rewrites never change the fields.
		String[] ss = (this.useBatch) ? this.getStructureFiles() : new String[] {
				this.structureName,
				this.dataType
		};
		for (int n = 0; n < ss.length; n++) {
			if (ss[n].length() == 0) {
				ss[n] = getFilePath(n);
			} else {
				ss[n] = project.toRelativePath(project.evaluate(ss[n]));
			}
		}
		return ss;
	}

	/**
	 * Index 1 gives the data-type dictionary name; any other index, including 0, gives the batch
	 * name. So an empty structureName resolves to "HL7Batch.dic".
	 */
	public String getFilePath(int index) {
		if (index == 1) {
			return "HL7DataTypes.dic";
		}
		return "HL7Batch.dic";
	}

	public int getStructureSize(int index) {
		return 0;
	}

	/**
	 * Resolves every path on each call and then picks one entry. Index 2 exists only when useBatch
	 * is set; otherwise the array lookup throws ArrayIndexOutOfBoundsException.
	 */
	public String readStructure(int index) throws Exception {
		return GuiUtils.readTextFile(this.getStructureFilePaths()[index]);
	}

	/**
	 * Only the three dictionary paths and useBatch are compared; instance and validating are
	 * ignored.
	 */
	public boolean isSameStructure(FormatNode other) {
		if (!(other instanceof HL7Config)) {
			return false;
		}
		HL7Config otherNode = (HL7Config) other;

		return (this.structureName.equalsIgnoreCase(otherNode.structureName) &&
				this.batch.equalsIgnoreCase(otherNode.batch) &&
				this.dataType.equalsIgnoreCase(otherNode.dataType) &&
				this.useBatch == otherNode.useBatch);
	}

	public boolean canSerialize() {
		return true;
	}

	public boolean hasInstance() {
		return instance.length() > 0;
	}

	public String[] getInstanceFiles() {
		return new String[] {
				instance
		};
	}

	public int getInstanceOffset(int index) {
		return -1;
	}

	/**
	 * Returns "" without touching the file system when no instance is set. Otherwise it reads the
	 * first inherited instance path.
	 */
	public String readInstance(int index) throws Exception {
		if (instance.length() > 0) {
			return GuiUtils.readTextFile(this.getInstanceFilePaths()[0]);
		}
		return "";
	}

	public boolean isValid() {
		return true;
	}

	public boolean hasInstanceName() {
		return this.instance.length() > 0;
	}

	public boolean isSameInstance(FormatNode other) {
		if (!(other instanceof HL7Config)) {
			return false;
		}
		HL7Config otherNode = (HL7Config) other;

		return (this.instance.equalsIgnoreCase(otherNode.instance));
	}

	public SourceInfo createDataSource(boolean isSource) throws Exception {
		final String[] files = getStructureFilePaths();
		final String structureFile = files[0];
		final String dataTypeFile = files[1];
		// With useBatch off, getStructureFilePaths returns two entries, so batchFile is null and
		// is stored in the map as null.
		final String batchFile = (files.length == 2) ? null : files[2];

		// Dictionaries are loaded before the SourceInfo is built from the same resolved paths.
		DictionaryFactory.refreshDictionary(structureFile, dataTypeFile, batchFile, this.useBatch);

		// These puts replace any entries with the same keys that buildAttributeMap already put in
		// the map.
		Map pm = buildAttributeMap(isSource);
		pm.put("fileName",structureFile);
		pm.put("batch",batchFile);
		pm.put("useBatch",(this.useBatch) ? "true" : "false");
		pm.put("dataType",dataTypeFile);
		return new SourceInfo(SourceInfo.HL7,pm);
	}
}
