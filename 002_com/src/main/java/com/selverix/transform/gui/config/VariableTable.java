/*
 * Shows the project's variables as a two-column name and value table that reads and writes the
 * project's variables list directly, with no copy. The table model marks the project dirty after
 * edits, swaps, removal of named variables and clearing. Values are wrapped in ValueCell so that
 * the value column has its own column class, and with it its own default editor built on
 * InputField. A second constructor can put a SortableTableModel between the table and the model.
 */
package com.selverix.transform.gui.config;

import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.table.CellEditor;
import com.selverix.framework.gui.table.ColumnPolicy;
import com.selverix.framework.gui.table.ColumnWidthProvider;
import com.selverix.framework.gui.table.DynamicTable;
import com.selverix.framework.gui.table.SortableTableModel;
import com.selverix.transform.gui.editors.InputField;
import com.selverix.transform.gui.model.ProjectModel;
import com.selverix.transform.gui.model.Variable;

import javax.swing.table.AbstractTableModel;

public class VariableTable extends DynamicTable {

    private VariablePanel owner;
    private ProjectModel project;
    private VariableTableModel model;
    private SortableTableModel sorter;
    /**
     * Set only by the two-argument constructor; when false, sorter stays null.
     */
    private boolean sortingEnabled = false;

    /**
     * Only its class matters as a key for setDefaultEditor and getColumnClass; toString supplies
     * the text the cell shows.
     */
    private class ValueCell {

        private String text;

        public ValueCell(String text) {
            this.text = text;
        }

        public String toString() {
            return text;
        }
    }

    public VariableTable(VariablePanel owner) {
        this.owner = owner;
        model = new VariableTableModel(this);
        setModel(model);
        // The class obtained here is the same one getColumnClass returns for the value column, so
        // the editor applies to that column only.
        setDefaultEditor(new ValueCell(null).getClass(),
                new CellEditor(new InputField()));
    }

    public VariableTable(VariablePanel owner, boolean withSorting) {
        this.owner = owner;
        this.model = new VariableTableModel(this);
        this.sortingEnabled = withSorting;
        // With sorting, the table sees the sorter, which wraps the model; setCellsEditable still
        // talks to the model underneath.
        if (withSorting) {
            sorter = new SortableTableModel(model);
            setModel(sorter);
            sorter.setTableHeader(getTableHeader());
        } else {
            setModel(model);
        }
        setDefaultEditor(new ValueCell(null).getClass(),
                new CellEditor(new InputField()));
    }

    /**
     * Fetched lazily from owner.getConfig() on first use and cached, so the model only reaches the
     * owner when it first needs a row.
     */
    public ProjectModel getProject() {
        if (project == null) {
            project = owner.getConfig();
        }
        return project;
    }

    public void setCellsEditable(boolean val) {
        model.setEditable(val);
    }

    public SortableTableModel getSorter() {
        return sorter;
    }

    public boolean isSortingEnabled() {
        return sortingEnabled;
    }

    private static class VariableTableModel extends AbstractTableModel implements
            ColumnPolicy, ColumnWidthProvider {

        private static final int NAME_COLUMN = 0;
        private static final int VALUE_COLUMN = 1;
        private static final int COLUMN_COUNT = 2;
        private boolean editable;
        private final VariableTable table;

        public VariableTableModel(VariableTable table) {
            this.table = table;
            this.editable = true;
        }

        public int getColumnCount() {
            return COLUMN_COUNT;
        }

        /**
         * Row count follows the live size of the project's variables list.
         */
        public int getRowCount() {
            return table.getProject().variables.size();
        }

        public Object getValueAt(int row, int column) {
            Variable variable = (Variable) table.getProject().variables.get(row);
            switch (column) {
            case NAME_COLUMN:
                return variable.getName();
            case VALUE_COLUMN:
                // A new ValueCell is made on every call.
                return table.new ValueCell(variable.getValue());
            }
            return null;
        }

        public String getColumnName(int column) {
            String key = null;
            switch (column) {
            case NAME_COLUMN:
                key = "variableName";
                break;
            case VALUE_COLUMN:
                key = "variableValue";
                break;
            }
            return GuiResources.getDefaultString(key);
        }

        public Class getColumnClass(int column) {
            switch (column) {
            case NAME_COLUMN:
                return String.class;
            case VALUE_COLUMN:
                return table.new ValueCell(null).getClass();
            }
            return String.class;
        }

        /**
         * One flag governs every cell of both columns.
         */
        public boolean isCellEditable(int row, int column) {
            return editable;
        }

        public void setEditable(boolean val) {
            editable = val;
        }

        /**
         * A null value is ignored; any other value is cast to String, and the project is marked
         * dirty even when the text did not change.
         */
        public void setValueAt(Object value, int row, int column) {
            if (value == null) return;
            Variable variable = (Variable) table.getProject().variables.get(row);
            switch (column) {
            case NAME_COLUMN:
                variable.setName((String) value);
                break;
            case VALUE_COLUMN:
                variable.setValue((String) value);
                break;
            }
            table.getProject().setDirty(true);
        }

        /**
         * Inserts a blank Variable without marking the project dirty.
         */
        public boolean insertRowAt(int row) {
            table.getProject().variables.add(row, new Variable(table.getProject()));
            return true;
        }

        /**
         * Removing an unnamed variable leaves the dirty flag as it is, so adding and then removing
         * a blank row leaves the project unchanged.
         */
        public boolean removeRowAt(int row) {
            Variable variable = (Variable) table.getProject().variables.remove(row);
            if (variable.hasName()) table.getProject().setDirty(true);
            return true;
        }

        /**
         * Marks the project dirty even when the list was already empty.
         */
        public boolean removeAllRows() {
            table.getProject().variables.clear();
            table.getProject().setDirty(true);
            return true;
        }

        /**
         * Removing a row needs confirmation only while its variable has a name.
         */
        public boolean requiresConfirmation(int row) {
            Variable variable = (Variable) table.getProject().variables.get(row);
            return variable.hasName();
        }

        /**
         * step gives the direction: row 3 with step -1 swaps rows 3 and 2; when the two objects
         * are equal nothing changes and the project stays clean.
         */
        public boolean swapRows(int row, int step) {
            Object o1 = table.getProject().variables.get(row);
            Object o2 = table.getProject().variables.get(row + step);
            if (!o1.equals(o2)) {
                table.getProject().variables.set(row, o2);
                table.getProject().variables.set(row + step, o1);
                table.getProject().setDirty(true);
            }
            return true;
        }

        /**
         * Name column 100, value column 300; any other column gets 0.
         */
        public int getColumnWidth(int column) {
            int size = 0;
            switch (column) {
            case NAME_COLUMN:
                size = 100;
                break;
            case VALUE_COLUMN:
                size = 300;
                break;
            }
            return size;
        }
    }
}
