/*
 * Table element whose content holds context-element columns. resolveColumns runs once and caches
 * its result. It splits columns into fixed ones (type 0) and variable ones (type 1). Fixed columns
 * are ordered by the column names taken from the evaluated source, when a source is set. The
 * index-based accessors read that cached array, so resolveColumns must run before them.
 */
package com.selverix.transform.dom;

import com.selverix.transform.debug.VariableExpression;
import com.selverix.transform.util.sql.SqlUtils;

import java.util.ArrayList;
import java.util.List;

public class ModelTable extends ContextElement {

	protected ContextElement[] columns;

	protected boolean[] columnFlags;

	protected String alias;

	protected VariableExpression source;

	protected List columnTypes = new ArrayList(); // Integer

	protected List variableColumns = new ArrayList();

	public ModelTable(String name) {
		super(name);
	}

	protected List columnList = new ArrayList();

	public List getVariableColumns() {
		return variableColumns;
	}

	/**
	 * Throws NullPointerException if resolveColumns has not yet filled the array.
	 */
	public Integer getColumnIdAt(int j) {
		return columns[j].getContext();
	}

	public void setColumnFlag(int i, boolean status) {
		columns[i].setTriggered(status);
	}

	public ContextElement getColumn(int i) {
		return columns[i];
	}

	public void setColumnList(List columnArray) {
		columnList = columnArray;
	}

	public List getColumnList() {
		return columnList;
	}

	/**
	 * Resolves the fixed columns once, ordering them by the column names
	 * extracted from the source when one is set.
	 */
	public ContextElement[] resolveColumns() {
		// Once the array is built, later content changes are not picked up.
		if (columns == null) {
			int size = getContent().size();
			ArrayList tempList = new ArrayList();
			ContextElement column;
			for (int i = 0; i < size; i++) {
				column = (ContextElement) getContent().get(i);
				if (column.getType() == 0) {
					tempList.add(column);
				} else if (column.getType() == 1) {
					variableColumns.add(column);
				}
			}

			try {
				if (source != null) {
					String[] varColumns = SqlUtils
							.extractColumnNames(source.evaluate());

					// Here size is reused to hold the number of extracted names.
					if (varColumns != null && (size = varColumns.length) > 0) {
						columns = new ContextElement[size];
						// Each extracted name is matched against every fixed column, ignoring
						// case. A later match overwrites an earlier one, and an unmatched name
						// leaves its slot null. With names [B, A] and fixed columns [A, B, C],
						// this gives [B, A].
						for (int i = 0; i < size; i++) {
							for (int j = 0; j < tempList.size(); j++) {
								column = (ContextElement) tempList.get(j);
								if (varColumns[i].equalsIgnoreCase(column
									.getName())) {
									columns[i] = column;
								}
							}
						}
						// Fixed columns beyond the name count are copied by position; in the
						// example, slot 2 takes C, giving [B, A, C].
						if (tempList.size() > size) {
							ContextElement[] moreColumns = new ContextElement[tempList.size()];
							System.arraycopy(columns, 0, moreColumns, 0, size);

							for (int k = size; k < tempList.size(); k++) {
								moreColumns[k] = (ContextElement) tempList
									.get(k);
							}

							columns = moreColumns;
						}
					} else {
						columns = new ContextElement[tempList.size()];
						columns = (ContextElement[]) tempList
							.toArray(columns);
					}
				} else {
					columns = new ContextElement[tempList.size()];
					columns = (ContextElement[]) tempList.toArray(columns);
				}
			} catch (Exception e) {
				// Resetting both the array and the variable list lets the next call start from
				// scratch, and the cause is rethrown unchecked.
				columns = null;
				variableColumns.clear();
				throw new RuntimeException(e);
			}
		}
		return columns;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getAlias() {
		return alias;
	}

	public void setSource(VariableExpression source) {
		this.source = source;
	}

	public VariableExpression getSource() {
		return source;
	}

	public void addColumnType(int type) {
		columnTypes.add(new Integer(type));
	}

}
