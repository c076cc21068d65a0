package com.selverix.framework.gui.table;

/**
 * A TableModel can implement ColumnWidthProvider if it can
 * provide information about a default column size.
 */

public interface ColumnWidthProvider {
		/**
		 * @param column The column index, where 0 is the first
		 * @return The column width.
		 */
		int getColumnWidth(int column);


}
