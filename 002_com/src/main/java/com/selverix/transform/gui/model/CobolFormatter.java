package com.selverix.transform.gui.model;

import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * CobolFormatter object represents a COBOL Data Format in a Transform build
 * script. It offers the properties used in COBOL Data Format and methods to get
 * and set them.
 * 
 */
public class CobolFormatter {

	/** Reference to the Transform project for this data node */
	private ProjectModel project;

	private String name;

	private boolean leftPadding;

	private String paddingChar;

	private String reoccurPaddingChar;

	private boolean truncateData;

	/**
	 * Only written if TruncateData is true
	 */
	private String truncateOption;

	/**
	 * Constructor
	 * 
	 * @param project
	 *            Transform project
	 * @param name
	 *            of a data node
	 */
	public CobolFormatter(ProjectModel project, String name) {
		this.project = project;
		this.name = name;
		this.leftPadding = true;
		this.paddingChar = "";
		this.reoccurPaddingChar = "";
		this.truncateData = false;
		this.truncateOption = "left";
	}

	/**
	 * Checks whether all settings have their default values
	 * @return true if all values are default, otherwise false
	 */
	private boolean isDefault() {
		// truncateOption is ignored because it is written only when truncateData is set.
		return leftPadding && paddingChar.length() == 0
				&& reoccurPaddingChar.length() == 0 && !truncateData;
	}

	public String getName() {
		return name;
	}

	public boolean isLeftPadding() {
		return leftPadding;
	}

	public String getPaddingChar() {
		return paddingChar;
	}

	public String getReoccurPaddingChar() {
		return reoccurPaddingChar;
	}

	public boolean isTruncateData() {
		return truncateData;
	}

	public String getTruncateOption() {
		return truncateOption;
	}

	public void setName(String name) {
		// A null or empty name keeps the current one.
		if (name != null && name.length() > 0) {
			this.name = name;
		}
	}

	public void setLeftPadding(boolean leftPadding) {
		this.leftPadding = leftPadding;
	}

	public void setPaddingChar(String paddingChar) {
		if (paddingChar != null) {
			this.paddingChar = paddingChar;
		}
	}

	public void setReoccurPaddingChar(String reoccurPaddingChar) {
		if (reoccurPaddingChar != null) {
			this.reoccurPaddingChar = reoccurPaddingChar;
		}
	}

	public void setTruncateData(boolean truncateData) {
		this.truncateData = truncateData;
	}

	public void setTruncateOption(String truncateOption) {
		// Anything but "right" in any case, including null, becomes "left", so only these two
		// values are ever stored.
		if ("right".equalsIgnoreCase(truncateOption)) {
			this.truncateOption = "right";
		} else {
			this.truncateOption = "left";
		}
	}

	/**
	 * Returns true if this formatter has non-default settings or is bound to
	 * a target data node.
	 * 
	 * @return whether this CobolFormatter is non-default
	 */
	public boolean isNonDefault() {
		// A formatter with default settings still counts as non-default while some COBOL target
		// data refers to it by name.
		return !(isDefault() && findData() == null);
	}

	/**
	 * Returns the data object that is bound to this CobolFormatter object.
	 * 
	 * @return reference of a data node
	 */
	public DataFormat findData() {
		// Returns the first target data whose COBOL format name matches exactly, including case.
		for (Iterator iter = project.getTargetData().iterator(); iter.hasNext();) {
			DataFormat data = (DataFormat) iter.next();
			if (data.getFormat() == DataFormat.FORMAT_COBOL
					&& name.equals(data.getCobolFormat().getCobolFormatter())) {
				return data;
			}
		}
		return null;
	}

	/**
	 * Loads the data node from the build script and sets them as properties
	 * 
	 * @param project
	 *            Transform project
	 * @param name
	 *            of a data node
	 * @param attributes
	 *            of a data node
	 * @return formatter object reference
	 */
	public static CobolFormatter load(ProjectModel project, String name,
			List attributes) {
		// Unknown attribute names are ignored, missing ones keep the constructor defaults, and a
		// later duplicate wins.
		CobolFormatter formatter = new CobolFormatter(project, name);
		for (Iterator iter = attributes.iterator(); iter.hasNext();) {
			String[] attr = ProjectModel.readNameValue((Element) iter.next());
			if ("LeftPadding".equals(attr[0])) {
				formatter.setLeftPadding(ProjectModel.parseBoolean(attr[1]));
			} else if ("PaddingChar".equals(attr[0])) {
				formatter.setPaddingChar(attr[1]);
			} else if ("ReoccurPaddingChar".equals(attr[0])) {
				formatter.setReoccurPaddingChar(attr[1]);
			} else if ("TruncateData".equals(attr[0])) {
				formatter.setTruncateData(ProjectModel.parseBoolean(attr[1]));
			} else if ("TruncateOption".equals(attr[0])) {
				formatter.setTruncateOption(attr[1]);
			}
		}

		return formatter;
	}

	/**
	 * Write the COBOL formatter representation as an Element object
	 * @return an Element object reference
	 * @see com.selverix.transform.gui.model.ProjectModel#createPropertiesElement(String,
	 *      String)
	 */
	public Element toXml() {
		Element element = ProjectModel.createPropertiesElement(
				"COBOLFormatter", name);
		ProjectModel.addBooleanAttribute(element, "LeftPadding", leftPadding);
		ProjectModel.addAttribute(element, "PaddingChar", paddingChar);
		ProjectModel.addAttribute(element, "ReoccurPaddingChar",
				reoccurPaddingChar);
		ProjectModel.addBooleanAttribute(element, "TruncateData", truncateData);
		// When TruncateOption is absent, load falls back to "left".
		if (truncateData) {
			ProjectModel.addAttribute(element, "TruncateOption", truncateOption);
		}
		return element;
	}

}
