package com.selverix.transform.dom;

import com.selverix.transform.LicenseException;
import com.selverix.transform.debug.VariableExpression;

import java.util.ArrayList;
import java.util.List;

import org.apache.xerces.dom.CoreDocumentImpl;

/**
 * Element node holding the column layout and rows of a model table.
 */
public class TableElement extends ElementNode {

	protected String[] columnNames;

	protected Integer[] columnIds;

	protected List rows;

	protected boolean written = false;

	protected String alias;

	protected VariableExpression source;

	protected List cachedRows = null;

	protected int[] columnTypes = null;

	public TableElement (CoreDocumentImpl ownerDoc, ModelTable modelTable) {
		// The node takes the model table's name and identifier.
		super(ownerDoc, modelTable.getName(), modelTable.getIdentifier());
		// This builds three parallel arrays: index i of names, ids and types describes the same
		// column.
		ContextElement[] columns = modelTable.resolveColumns();
		int n = columns.length;
		columnNames = new String[n];
		columnIds = new Integer[n];
		columnTypes = new int[n];
		for (int i = 0; i < n; i++) {
			columnNames[i] = columns[i].getName();
			columnIds[i] = columns[i].getIdentifier();
			// Types are taken by position. columnTypes must hold at least as many entries as there
			// are resolved columns.
			columnTypes[i] = ((Integer) modelTable.columnTypes.get(i))
				.intValue();
		}
		rows = new ArrayList();

		alias = modelTable.getAlias();
		source = modelTable.getSource();
		// The model table's list is stored as returned.
		cachedRows = modelTable.getPendingList();
	}

	/**
	 * get rows
	 * @return rows of this table
	 */
	public List getRows () {
		return rows;
	}

	/**
	 * add row
	 * @param rowValues row values
	 */
	public void addRow (Object[] rowValues) {
		// The row array is stored as given. Its length is not checked against the column count.
		rows.add(rowValues);
	}

	/**
	 * get column names
	 * @return list of column names of this table
	 */
	public String[] getColumnNames () {
		return columnNames;
	}

	/**
	 * get column ids
	 * @return list column identifiers of this table
	 */
	public Integer[] getColumnIds () {
		return columnIds;
	}

	public int[] getColumnTypes () {
		return columnTypes;
	}

	/**
	 * set written
	 * @param written written or not
	 */
	public void setWritten (boolean written) {
		this.written = written;
	}

	/**
	 * is written
	 */
	public boolean isWritten () {
		return written;
	}

	public String getAlias () {
		return alias;
	}

	public String getSourceValue () throws LicenseException {
		// Evaluated on each call. Requires the model table to have had a source.
		return source.evaluate();
	}

	public List getCachedRows () {
		return cachedRows;
	}

}
