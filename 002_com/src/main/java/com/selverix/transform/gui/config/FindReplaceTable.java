package com.selverix.transform.gui.config;

import com.selverix.framework.gui.Actions;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.ResourceException;
import com.selverix.framework.gui.table.CellEditor;
import com.selverix.framework.gui.table.ColumnPolicy;
import com.selverix.framework.gui.table.ColumnWidthProvider;
import com.selverix.framework.gui.table.DynamicTable;
import com.selverix.transform.gui.model.JdbcLookup;
import com.selverix.transform.gui.model.JdbcReplaceFunction;
import com.selverix.transform.gui.model.ProjectModel;
import com.selverix.transform.gui.util.ExceptionHelper;
import com.selverix.transform.gui.editors.InputField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Set;

import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.table.AbstractTableModel;

/**
 * A table with data for editing the find/replace functions
 */
public class FindReplaceTable extends DynamicTable {

    /**
     * The "owner" of this table
     */
    private LookupPage owner;

    /**
     * The configuration
     */
    private ProjectModel config;

    /**
     * The structure that this table represents
     */
    JdbcLookup structure;

    /**
     * Whether the names of the columns must be loaded again on the next combo edit
     */
    boolean reloadColumns = true;

    /**
     * The refresh action
     */
    private Action refreshAction;

    /**
     * The class of a String
     */
    static Class stringClass;

    /**
     * The class of a Vector
     */
    static Class vectorClass;

// METHODS START HERE

    /** 
     * Create a new table for the find/replace functions
     * @param owner the owner of this table
     * @param structure the structure to configure
     */
    public FindReplaceTable(LookupPage owner, JdbcLookup structure) {
        this.owner = owner;
        this.structure = structure;

        // Set the model and the editor
        setModel(new FindReplaceTableModel(this));
        // This line and getColumnClass fill the shared cache with the same Class object, so
        // whichever runs first sets it.
        setDefaultEditor(stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass, 
            new CellEditor(new InputField()));
    }

    /**
     * Get (and eventually load) the configuration
     * @return the configuration
     */
    public ProjectModel getConfig() {
        if (config == null) {
            config = owner.getConfig();
        }
        return config;
    }

    /**
     * Get the structure managed by this table
     * @return the structure
     */
    public JdbcLookup getStructure() {
        return structure;
    }

    /**
     * Customize the editor by adding the items to the combo
     * @param combo the combo to be customized (it is empty)
     * @param value the current value
     * @param isSelected whether this row is selected
     * @param row the row that is being edited
     * @param column the column that is being edited
     * @return the combo (or null if an exception was thrown)
     */
    protected JComboBox customizeComboEditor(JComboBox combo, Object value, boolean isSelected, int row, int column) {
        // reloadColumns starts true, so the first combo edit fetches the column names, and later
        // edits reuse that combo model. A failed fetch returns before the flag is cleared, so the
        // next edit tries again.
        if (reloadColumns) {
            try {
                // Any exception from getColumns empties the combo below. A null result also leaves
                // it empty.
                String[] items = owner.getConnectionPanel().getColumns();
                if (items == null) {
                    combo.removeAllItems();
                } else {
                    combo.setModel(new DefaultComboBoxModel(items));
                }
            } catch (Exception ex) {
                combo.removeAllItems();
                ExceptionHelper.showException(this, 
                    new ResourceException("configStructureLoadError", ex));
                // Null tells the caller that no editor is available for this cell.
                return null;
            }
            reloadColumns = false;
        }
        // The current value is selected even if it isn't among the loaded columns.
        combo.setSelectedItem(value);
        return combo;
    }

    /**
     * Get the refresh action
     * @return the special refresh action
     */
    public Action getRefreshAction() {
        if (refreshAction == null) {
            ActionListener listener = new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                }
            };

            refreshAction = Actions.createActionWithIcon(listener,
                "refreshIt", "jdbcFindReplaceRefreshToolTip",
                0, 0);
        }
        return refreshAction;
    }
            
    /**
     * The table model for this table
     */
    private static class FindReplaceTableModel extends AbstractTableModel 
        implements ColumnPolicy, ColumnWidthProvider {

        /**
         * The columns
         */
        private static final int COLUMN_ID = 0, COLUMN_FIND = 1, COLUMN_REPLACE = 2, COLUMN_COUNT = 3;

        /**
         * The associated table
         */
        private final FindReplaceTable table;

        /**
         * Create a new FindReplaceTableModel
         * @param table the associated table
         */
        public FindReplaceTableModel(FindReplaceTable table) {
            this.table = table;
        }
        
        /**
         * Get the number of columns in the table. This static table
         * always has 3 columns
         */
        public int getColumnCount() {
            return COLUMN_COUNT;
        }
    
        /**
         * Get the number of rows in the table
         * @return the number of entries in the structure
         */
        public int getRowCount() {
            // Rows are read live from structure.items; nothing is cached here.
            return table.structure.items.size();
        }
        
        /**
         * Get the object, given its row and column
         * @param row the row index
         * @param column the column index
         * @return the requested object
         */
        public Object getValueAt(int row, int column) {
            JdbcReplaceFunction rf = (JdbcReplaceFunction)table.structure.items.get(row);
            switch (column) {
            case COLUMN_ID:
                return rf.getName();
            case COLUMN_FIND:
                return rf.getMatch();
            case COLUMN_REPLACE:
                return rf.getReplace();
            }
            return null;
        }
    
        /**
         * Get the name of a column
         * @param column the column index
         * @return the name of the column
         */
        public String getColumnName(int column) {
            String key = null;
            switch (column) {
            case COLUMN_ID:
                key = "jdbcFindReplaceID";
                break;
            case COLUMN_FIND:
                key = "jdbcFindReplaceFindWhat";
                break;
            case COLUMN_REPLACE:
                key = "jdbcFindReplaceReplaceWith";
                break;
            }

            return GuiResources.getDefaultString(key);
        }

        /**
         * Get the class of a column
         * @param column the column index
         */
        public Class getColumnClass(int column) {
            // Only COLUMN_ID reports String. The find and replace columns report Vector, so the
            // String default editor set in the constructor applies only to the ID column.
            return column == COLUMN_ID ? 
                (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass) :
                (vectorClass == null ? (vectorClass = classForName("java.util.Vector")) : vectorClass);
        }

        /**
         * Indicate that all cells are editable
         * @param row the row index
         * @param column the column index
         * @return true always
         */
        public boolean isCellEditable(int row, int column) {
            return true;
        }

        /**
         * Set the value of a cell
         * @param value the new value
         * @param row the row index
         * @param column the column index
         */
        public void setValueAt(Object value, int row, int column) {
            // A null value leaves both the row and the dirty flag untouched.
            if (value == null) {
                return;
            }

            JdbcReplaceFunction rf = (JdbcReplaceFunction)table.structure.items.get(row);
            switch (column) {
            case COLUMN_ID:
                String oldId = rf.getName();
                String id = value.toString().trim();
                // A blank ID is ignored and the old name kept. An unchanged ID skips uniqueId,
                // which would otherwise find the row's own name and add a suffix. The dirty flag
                // is still set in both cases.
                if (id.length() > 0) {
                    if (!id.equals(oldId)) {
                        rf.setName(uniqueId(id));
                    }
                }
                break;
            case COLUMN_FIND:
                rf.setMatch(value.toString());
                break;
            case COLUMN_REPLACE:
                rf.setReplace(value.toString());
                break;
            }

            // Mark the configuration as modified
            table.getConfig().setDirty(true);
        }

        /**
         * Insert an empty row in the table (insert policy)
         * @param row the position at which to insert a row
         * @return true always, to indicate that the addition is completed
         */
        public boolean insertRowAt(int row) {
            // Insert policy. The new row gets a unique name built from "ID", e.g. "ID_2" when "ID"
            // and "ID_1" are already taken.
            table.structure.items.add(row, new JdbcReplaceFunction(table.getConfig(), uniqueId("ID")));
            return true;
        }

        /**
         * Remove a row from the table
         * @param row the position of the row to remove
         * @return true always, to indicate that the removal is completed
         */
        public boolean removeRowAt(int row) {
            JdbcReplaceFunction rf = (JdbcReplaceFunction)table.structure.items.remove(row);
            // Removing an invalid entry does not mark the project modified.
            if (rf.isValid()) {
                table.getConfig().setDirty(true);
            }
            return true;
        }

        /**
         * Delete all rows in the data set
         * @return true always, to indicate that the deletion is completed
         */
        public boolean removeAllRows() {
            // Clearing always marks the project modified, even if the list was already empty.
            table.structure.items.clear();
            table.getConfig().setDirty(true);
            return true;
        }

        /**
         * Whether the entry in a row is valid
         * @param row the row index
         * @return true if the entry in the row is valid
         */
        public boolean requiresConfirmation(int row) {
            JdbcReplaceFunction rf = (JdbcReplaceFunction)table.structure.items.get(row);
            return rf.isValid();
        }

        /**
         * Swap two rows of the set (move policy)
         * @param row1 the first row to swap
         * @param p the offset of the other row to swap
         * @return true to indicate that the swap took place
         */
        public boolean swapRows(int row1, int p) {
            // p is an offset, not an index: row1 = 2 and p = -1 swap rows 2 and 1. row1 + p must
            // be a valid row. Equal entries are left in place and don't mark the project modified.
            Object rf1 = table.structure.items.get(row1);
            Object rf2 = table.structure.items.get(row1 + p);
            if (!rf1.equals(rf2)) {
                table.structure.items.set(row1, rf2);
                table.structure.items.set(row1 + p, rf1);
                table.getConfig().setDirty(true);
            }
            return true;
        }

        /**
         * Generate a unique id
         * @param id the starting id
         * @return the id with a numeric suffix until it is unique
         */
        private String uniqueId(String id) {
            // Uniqueness is checked against every id in the configuration, not only against this
            // table. Suffixes start at 1, so "Lookup" with "Lookup" and "Lookup_1" taken gives
            // "Lookup_2". The loop ends because the set is finite.
            Set ids = table.getConfig().getAllIds();
            if (ids.contains(id)) {
                for (int i = 1; ; ++i) {
                    String alt = new StringBuffer(id).append("_").append(i).toString();
                    if (!ids.contains(alt)) {
                        id = alt;
                        break;
                    }
                }
            }
            return id;
        }

        /**
         * Get the preferred width of each column
         */
        public int getColumnWidth(int column) {
            // Unknown columns get a width of 0.
            switch (column) {
            case COLUMN_ID:
                return 100;
            case COLUMN_FIND:
                return 200;
            case COLUMN_REPLACE:
                return 200;
            }
            return 0;
        }
    }

    /**
     * Simulates the mechanism of Class.forName catching the un-necessary exception
     * @param className the name of the class
     * @return the class
     */
    static Class classForName(String className) {
        // ClassNotFoundException is turned into an error so callers need no try block. In this
        // class it is only used for core Java classes.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
