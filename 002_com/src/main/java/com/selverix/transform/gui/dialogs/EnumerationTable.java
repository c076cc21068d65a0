package com.selverix.transform.gui.dialogs;

import java.util.ArrayList;
import java.util.List;

import javax.swing.RootPaneContainer;
import javax.swing.table.AbstractTableModel;

import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.table.DragTable;

/**
 * This class represents an enumeration table offering enumeration names and values table 
 * formatting. In a name/value pair the names are put into the first column followed by 
 * the values in the second. A normal enumeration will have the values in the first column 
 * instead; for this, the names list should be null.
 */
public class EnumerationTable extends DragTable {

    /** 
     * Names to be shown in the table. When a name/value pair is rendered to the table, the names
     * are put into the first column followed by the values in the next column. However, if a simple
     * enumeration without names is used, the name list should be null. The values are then put 
     * into the first column. 
     */
    List names;

    /**
     * Values to be shown in the table.
     */
    List values;
     
    /**
     * Creates a table whose header is draggable.
     * @param owner A reference to the container that uses this enumeration table.
     * @param names Names to be shown in the first column followed by the values in the second 
     * column.
     * @param values Values to be shown in the second column.
     */
    public EnumerationTable(RootPaneContainer owner, List names, List values) {
    	// Header dragging is on by default; use the four-argument constructor to turn it off.
    	this(owner, names, values, true);
    }
    
    /** 
     * @param owner A reference to the container that uses this enumeration table.
     * @param names Names to be shown in the first column followed by the values in the second 
     * column.
     * @param values Values to be shown in the second column.
     * @param headerDraggable <code>true</code> to make the table's columns draggable to change 
     * column order; <code>false</code> to not allow moving columns.
     */
    public EnumerationTable(RootPaneContainer owner, List names, List values, boolean headerDraggable) {
        super(owner, headerDraggable);
        // Names and values must be set before setModel. Installing the model makes the table build
        // its columns from getColumnCount, which reads names.
        setNames(names);
        setValues(values);
        setModel(new EnumerationTableModel(this));
        if(headerDraggable) {
            // The header is given the column model that setModel filled above, so this call must
            // come after it.
            setTableHeader(new com.selverix.framework.gui.table.DragHeader(owner, getColumnModel()));
        }
    }

    /**
     * @param cell An array containing the row on position 0 and the column on position 1.
     */
    protected boolean isCellValid(int[] cell) {
        // The superclass checks run first; a cell they reject is never valid here.
        if(!super.isCellValid(cell)) {
            return false;
        }
        
        // Only the value column counts: column 0 of a one-column table, column 1 of a two-column
        // table. In a name/value table, cell {3, 0} is rejected and {3, 1} is accepted.
        int cols = getColumnCount();
        return 
            (cols == 1) && (cell[1] == 0) || 
            (cols == 2) && (cell[1] == 1);
    }

    /**
     * Returns the values shown in the table.
     */
    public List getValues() {
        return values;
    }
            
    /**
     * If the <code>values </code>argument is null, it will be replaced with an empty list.
     */
    public void setValues(List values) {
        // Null becomes an empty list so getRowCount can always call size().
        this.values = values == null ? new ArrayList() : values;
    }

    /**
     * If the <code>names </code>argument is null, the values will be rendered into the first
     * column. Use this when setting a simple enumeration which has no label/name pairs.
     */
    public void setNames(List names) {
        // Null is kept as is and switches the model to a single value column. An empty list still
        // gives two columns.
        this.names = names;
    }
    
    /**
     * This class presents the table model used for the enumeration table. An enumeration value is 
     * displayed in one row and either one or two columns depending if a second column of names 
     * is needed.
     */
    private static class EnumerationTableModel extends AbstractTableModel {
        
        /**
         * A reference to the object which encapsulates this model.
         */
        private final EnumerationTable table;

        /**
         * @param table The object which shall use this model.
         */
        public EnumerationTableModel(EnumerationTable table) {
            this.table = table;
        }
        
        public int getColumnCount() {
            // Only a null names list gives one column.
            return table.names == null ? 1 : 2;
        }

        public int getRowCount() {
            // Rows follow the values list alone. A names list must hold at least as many entries
            // as there are values, or getValueAt fails for the extra rows.
            return table.values.size();
        }

        public Object getValueAt(int row, int column) {
            List list = null;
            if(column == 0) {
                // Without names, column 0 shows the values.
                list = table.names == null ? table.values : table.names;
            } else {
                list = table.values;
            }
            
            return list.get(row);
        }

        /**
         * Returns the name header for the first column if the list of names isn't null, the value 
         * header if the list of names is null. The second column is always the value header.
         * @param column The column whose header is to be returned.
         * @return Returns the header for the required column of the enumeration table.
         */
        public String getColumnName(int column) {
            String key = null;
            if(column == 0) {
                key = table.names == null ? "enumerationDialogValue" : "enumerationDialogName";
            } else {
                key = "enumerationDialogValue";
            }
            return GuiResources.getDefaultString(key);
        }

        /**
         * @param columnIndex Irrelevant.
         * @return Since all columns contain text, the <code>getColumnClass</code> method 
         * returns String.class for both of them.
         */
        public Class getColumnClass(int columnIndex) {
            return String.class;
        }

        /**
         * @param rowIndex Irrelevant.
         * @param columnIndex Irrelevant.
         * @return Returns always <code>false</code>, as the tables are only for showing 
         * enumerations.
         */
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return false;
        }
    }
}
