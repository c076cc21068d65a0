package com.selverix.transform.gui.model;

import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * Represents an EDI formatter.
 * 
 */
public class EDIFormatter {

	/**
	 * Constructor.
	 * 
	 * @param project
	 *            The owner project.
	 * @param name
	 *            The unit name.
	 */
	public EDIFormatter(ProjectModel project, String name) {
		// These defaults are exactly the state isDefault() checks for. If one changes, the other
		// must change with it.
		this.project = project;
		this.name = name;
		this.segmentDelimiter = "";
		this.segmentLine = true;
		this.elementDelimiter = "";
		this.componentDelimiter = "";
		this.escapeCharacter = "";
		this.ignoreNTESegment = false;
	}

	/**
	 * Whether the attributes are set to default.
	 * 
	 * @return true if the attributes are set to default.
	 */
	private boolean isDefault() {
		// A fresh formatter must pass this check. Otherwise hasDefinitions() reports every new
		// formatter as defined.
		return segmentDelimiter.length() == 0 && segmentLine
				&& elementDelimiter.length() == 0
				&& componentDelimiter.length() == 0
				&& escapeCharacter.length() == 0 && !ignoreNTESegment;
	}

	/** The owner project. */
	private ProjectModel project;

	/** The unit name. */
	private String name;

	/** Segment delimiter. */
	private String segmentDelimiter;

	/** segmentLine. */
	private boolean segmentLine;

	/** Element delimiter. */
	private String elementDelimiter;

	/** Component delimiter. */
	private String componentDelimiter;

	/** Escape character. */
	private String escapeCharacter;

	/** Ignore NTE segment. */
	private boolean ignoreNTESegment;

	/**
	 * Gets the unit name.
	 * 
	 * @return The unit name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Gets the segmentDelimiter.
	 * 
	 * @return The segmentDelimiter.
	 */
	public String getSegmentDelimiter() {
		return segmentDelimiter;
	}

	/**
	 * Gets the segmentLine.
	 * 
	 * @return The segmentLine.
	 */
	public boolean isSegmentLine() {
		return segmentLine;
	}

	/**
	 * Gets the elementDelimiter.
	 * 
	 * @return The elementDelimiter.
	 */
	public String getElementDelimiter() {
		return elementDelimiter;
	}

	/**
	 * Gets the componentDelimiter.
	 * 
	 * @return The componentDelimiter.
	 */
	public String getComponentDelimiter() {
		return componentDelimiter;
	}

	/**
	 * Gets the escapeCharacter.
	 * 
	 * @return The escapeCharacter.
	 */
	public String getEscapeCharacter() {
		return escapeCharacter;
	}

	/**
	 * Gets the ignoreNTESegment.
	 * 
	 * @return The ignoreNTESegment.
	 */
	public boolean isIgnoreNTESegment() {
		return ignoreNTESegment;
	}

	/**
	 * Sets the unit name.
	 * 
	 * @param name
	 *            The unit name.
	 */
	public void setName(String name) {
		// A null or empty name is ignored and the existing name is kept.
		if (name != null && name.length() > 0) {
			this.name = name;
		}
	}

	/**
	 * Sets the segmentDelimiter.
	 * 
	 * @param segmentDelimiter
	 *            The segmentDelimiter.
	 */
	public void setSegmentDelimiter(String segmentDelimiter) {
		// Null is ignored. An empty string is accepted and restores the default.
		if (segmentDelimiter != null) {
			this.segmentDelimiter = segmentDelimiter;
		}
	}

	/**
	 * Sets the segmentLine.
	 * 
	 * @param segmentLine
	 *            The segmentLine.
	 */
	public void setSegmentLine(boolean segmentLine) {
		this.segmentLine = segmentLine;
	}

	/**
	 * Sets the elementDelimiter.
	 * 
	 * @param elementDelimiter
	 *            The elementDelimiter.
	 */
	public void setElementDelimiter(String elementDelimiter) {
		if (elementDelimiter != null) {
			this.elementDelimiter = elementDelimiter;
		}
	}

	/**
	 * Sets the componentDelimiter.
	 * 
	 * @param componentDelimiter
	 *            The componentDelimiter.
	 */
	public void setComponentDelimiter(String componentDelimiter) {
		if (componentDelimiter != null) {
			this.componentDelimiter = componentDelimiter;
		}
	}

	/**
	 * Sets the escapeCharacter.
	 * 
	 * @param escapeCharacter
	 *            The escapeCharacter.
	 */
	public void setEscapeCharacter(String escapeCharacter) {
		if (escapeCharacter != null) {
			this.escapeCharacter = escapeCharacter;
		}
	}

	/**
	 * Sets the ignoreNTESegment.
	 * 
	 * @param ignoreNTESegment
	 *            The ignoreNTESegment.
	 */
	public void setIgnoreNTESegment(boolean ignoreNTESegment) {
		this.ignoreNTESegment = ignoreNTESegment;
	}

	/**
	 * Checks whether this formatter has definitions.
	 * 
	 * @return true if this formatter has definitions.
	 */
	public boolean hasDefinitions() {
		// A formatter counts as defined if any setting differs from the defaults, or if any source
		// or target data refers to it by name. The settings are checked first, so the data lists
		// are scanned only when everything is at default.
		return !isDefault() || findMatchingData(true) != null
				|| findMatchingData(false) != null;
	}

	/**
	 * Finds a matching EDI source/target data.
	 * 
	 * @param isSource
	 *            Whether to search the source data.
	 * @return A matching data or null if no match is found.
	 */
	public DataFormat findMatchingData(boolean isSource) {

		Iterator iter;
		if (isSource) {
			iter = project.getSourceData().iterator();
		} else {
			iter = project.getTargetData().iterator();
		}
		while (iter.hasNext()) {

			DataFormat data = (DataFormat) iter.next();

			// Get the EDI source/target
			EdiFormatSource edi = null;
			int format = data.getFormat();
			// Only formats 6, 7 and 8 have an EDI definition. Any other format leaves edi null and
			// the data is skipped.
			if (format == DataFormat.FORMAT_EDIX12) {
				edi = data.getEdix12Format();
			} else if (format == DataFormat.FORMAT_EDIHIPAA) {
				edi = data.getHipaaFormat();
			} else if (format == DataFormat.FORMAT_EDIFACT) {
				edi = data.getEdifactFormat();
			}

			// Check this EDI source/target.
			if (edi != null && name.equals(edi.getFormatter())) {
				return data;
			}

		}

		return null;

	}

	/**
	 * Loads a unit from XML.
	 * 
	 * @param project
	 *            The owner transformation project.
	 * @param id
	 *            The unit id.
	 * @param attributes
	 *            The unit attributes.
	 * @return The unit.
	 */
	public static EDIFormatter load(ProjectModel project, String id,
			List attributes) {
		// The id becomes the name as given, because the constructor does not apply setName's
		// checks.
		EDIFormatter formatter = new EDIFormatter(project, id);
		Iterator iter = attributes.iterator();
		while (iter.hasNext()) {
			String[] pair = ProjectModel.readNameValue((Element) iter.next());
			// Stored names differ from field names, e.g. "ComponentElementDelimiter" for
			// componentDelimiter. They must match the names used in toElement().
			if ("SegmentDelimiter".equals(pair[0])) {
				formatter.setSegmentDelimiter(pair[1]);
			} else if ("SegmentLine".equals(pair[0])) {
				formatter.setSegmentLine(ProjectModel.parseBoolean(pair[1]));
			} else if ("ElementDelimiter".equals(pair[0])) {
				formatter.setElementDelimiter(pair[1]);
			} else if ("ComponentElementDelimiter".equals(pair[0])) {
				formatter.setComponentDelimiter(pair[1]);
			} else if ("EscapeCharacter".equals(pair[0])) {
				formatter.setEscapeCharacter(pair[1]);
			} else if ("EDIIgnoreNTESegment".equals(pair[0])) {
				formatter.setIgnoreNTESegment(ProjectModel.parseBoolean(pair[1]));
			}
		}
		return formatter;
	}

	public Element toElement() {
		Element element = ProjectModel.createPropertiesElement(
				"EDIFormatter", name);
		// Every setting is written, even when it is at its default.
		ProjectModel.addAttribute(element, "SegmentDelimiter", segmentDelimiter);
		ProjectModel.addBooleanAttribute(element, "SegmentLine", segmentLine);
		ProjectModel.addAttribute(element, "ElementDelimiter", elementDelimiter);
		ProjectModel.addAttribute(element, "ComponentElementDelimiter",
				componentDelimiter);
		ProjectModel.addAttribute(element, "EscapeCharacter", escapeCharacter);
		ProjectModel.addBooleanAttribute(element, "EDIIgnoreNTESegment", ignoreNTESegment);
		return element;
	}

}
