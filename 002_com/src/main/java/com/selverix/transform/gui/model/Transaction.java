package com.selverix.transform.gui.model;

import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * Represents a transaction.
 * 
 */
public class Transaction {

	/**
	 * Constructor
	 * 
	 * @param project
	 *            The owner project.
	 */
	public Transaction(ProjectModel project) {
		this.project = project;
		// These defaults must match isDefault(), or hasRecords() reports a fresh transaction as
		// having records.
		this.type = 0;
		this.recordCount = "10";
		this.exceptionControl = true;
	}

	/**
	 * Whether the attributes are set to default.
	 * 
	 * @return true if the attributes are set to default.
	 */
	private boolean isDefault() {
		// The record count is compared as text, so "010" does not count as the default "10".
		return type == 0 && recordCount.equals("10") && exceptionControl;
	}

	/** The owner project. */
	private ProjectModel project;

	/** Type. */
	private int type;

	/** Record count. */
	private String recordCount;

	/** Exception control. */
	private boolean exceptionControl;

	/**
	 * Gets the type.
	 * 
	 * @return The type.
	 */
	public int getType() {
		return type;
	}

	/**
	 * Gets the recordCount.
	 * 
	 * @return The recordCount.
	 */
	public String getRecordCount() {
		return recordCount;
	}

	/**
	 * Gets the exceptionControl.
	 * 
	 * @return The exceptionControl.
	 */
	public boolean isExceptionControl() {
		return exceptionControl;
	}

	/**
	 * Sets the type.
	 * 
	 * @param type
	 *            The type.
	 */
	public void setType(int type) {
		// Only 0 to 2 are accepted. Any other value is ignored and the previous type is kept.
		if (type >= 0 && type <= 2) {
			this.type = type;
		}
	}

	/**
	 * Sets the recordCount.
	 * 
	 * @param recordCount
	 *            The recordCount.
	 */
	public void setRecordCount(String recordCount) {
		if (recordCount != null) {
			this.recordCount = recordCount;
		}
	}

	/**
	 * Sets the exceptionControl.
	 * 
	 * @param exceptionControl
	 *            The exceptionControl.
	 */
	public void setExceptionControl(boolean exceptionControl) {
		this.exceptionControl = exceptionControl;
	}

	/**
	 * Checks whether a target has format 1 or the attributes differ from the
	 * defaults.
	 * 
	 * @return true if this transaction has records.
	 */
	public boolean hasRecords() {
		// Any target with format 1 is enough, whatever this transaction's own settings are.
		for (Iterator iter = project.getTargetData().iterator(); iter.hasNext();) {
			DataFormat data = (DataFormat) iter.next();
			if (data.getFormat() == DataFormat.FORMAT_JDBC) {
				return true;
			}
		}
		return !isDefault();
	}

	/**
	 * Checks whether the transaction has a record count specified.
	 * 
	 * @return true if the transaction has a record count specified.
	 */
	public boolean isRecordCounted() {
		// Type 1 is the only type whose record count is saved.
		return type == 1;
	}

	/**
	 * Loads a unit from XML.
	 * 
	 * @param project
	 *            The owner transformation project.
	 * @param attributes
	 *            The unit attributes.
	 * @return The unit.
	 */
	public static Transaction load(ProjectModel project,
			List attributes) {
		Transaction transaction = new Transaction(project);
		Iterator iter = attributes.iterator();
		while (iter.hasNext()) {
			String[] pair = ProjectModel.readNameValue((Element) iter.next());
			if ("TransactionType".equals(pair[0])) {
				// The parsed value still passes through setType's range check.
				transaction.setType(ProjectModel.parseInt(pair[1]));
			} else if ("TransactionRecordCount".equals(pair[0])) {
				transaction.setRecordCount(pair[1]);
			} else if ("ExceptionControl".equals(pair[0])) {
				transaction.setExceptionControl(ProjectModel
						.parseBoolean(pair[1]));
			}
		}
		return transaction;
	}

	public Element toElement() {
		Element element = ProjectModel.createPropertiesElement(
				"Transaction", null);
		ProjectModel.addIntAttribute(element, "TransactionType", type);
		// For any other type the count is not saved, so it reloads as the default "10".
		if (isRecordCounted()) {
			ProjectModel.addAttribute(element, "TransactionRecordCount",
					recordCount);
		}
		ProjectModel.addBooleanAttribute(element, "ExceptionControl",
				exceptionControl);
		return element;
	}

}
