/*
 * Table that edits enumeration mappings held in parallel lists: optional names, then values and
 * maps, where row i is the i-th element of each list. With names null there are two columns
 * (value, map), otherwise three (name, value, map), and the model maps column indices to lists
 * that way. Edits write straight into the caller's lists, so inserts, removals and swaps touch
 * every list in step to keep rows aligned. Drag and drop only targets the map column.
 */
package com.selverix.transform.gui.dialogs;

import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.dnd.DragController;
import com.selverix.framework.gui.table.ColumnPolicy;
import com.selverix.framework.gui.table.DragHeader;
import com.selverix.framework.gui.table.DragTable;
import com.selverix.framework.gui.table.GestureDynamicTable;

import java.util.Iterator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class EnumerationMappingTable extends GestureDynamicTable {

    /**
     * May be null; a null here selects the two-column layout throughout the model.
     */
    List names;
    List values;
    List maps;

    public EnumerationMappingTable(List names, List values, List maps) {
        this.names = names;
        this.values = values;
        this.maps = maps;

        setModel(new EnumerationTableModel(this));
    }

    /**
     * Drops are accepted only on the last column, which holds the maps in both layouts: index 1 of
     * two columns, index 2 of three.
     */
    protected boolean isDropAllowed(DragController source, int[] cell, int operation) {
        if (!super.isDropAllowed(source, cell, operation))
            return false;

        int cols = getColumnCount();
        return (cols == 2 && cell[1] == 1) ||
                (cols == 3 && cell[1] == 2);
    }

    protected void applyDrop(DragController source, int[] cell, int operation, int gesture) {
        if (source instanceof DragTable) {
            DragTable table = (DragTable) source;
            // A table source supplies one value, copied into the target cell; a null value leaves
            // the cell unchanged.
            Object value = table.getPressedValue();
            if (value != null)
                setValueAt(value, cell[0], cell[1]);
        } else if (source instanceof DragHeader) {
            DragHeader header = (DragHeader) source;
            Object[] value = header.getDraggedColumnValues();
            int index = 0;

            int rows = getRowCount();
            // A header source supplies a whole column, written downward from the drop row until
            // either the rows or the values run out. For example, five rows, a drop on row 3 and
            // four values fill rows 3 and 4 with the first two values.
            for (int row = cell[0]; row < rows && index < value.length; row++, index++) {
                setValueAt(value[index], row, cell[1]);
            }
        }
    }

    /**
     * Fills the map column from the top, one element per row, stopping at whichever ends first,
     * the list or the table; rows past the list keep their maps.
     */
    public void setValues(List newValues) {
        int col = names == null ? 1 : 2;
        int rows = getRowCount();
        Iterator iter = newValues.iterator();
        for (int row = 0; iter.hasNext() && row < rows; row++) {
            setValueAt(iter.next(), row, col);
        }
    }

    private static class EnumerationTableModel extends AbstractTableModel implements ColumnPolicy {
        private final EnumerationMappingTable owner;

        public EnumerationTableModel(EnumerationMappingTable owner) {
            this.owner = owner;
        }

        public int getColumnCount() {
            return owner.names == null ? 2 : 3;
        }

        /**
         * Row count follows values, so names (when present) and maps must be at least as long.
         */
        public int getRowCount() {
            return owner.values.size();
        }

        public Object getValueAt(int row, int column) {
            List list = null;
            if (column == 0) {
                list = owner.names == null ? owner.values : owner.names;
            } else if (column == 1) {
                list = owner.names == null ? owner.maps : owner.values;
            } else {
                list = owner.maps;
            }
            return list.get(row);
        }

        public String getColumnName(int column) {
            String key = null;
            if (column == 0) {
                key = owner.names == null ? "enumerationDialogValue" : "enumerationDialogName";    // value has different meanings
            } else if (column == 1) {
                key = owner.names == null ? "enumerationDialogMap" : "enumerationDialogValue";
            } else {
                key = "enumerationDialogMap";
            }
            return GuiResources.getDefaultString(key);
        }

        public Class getColumnClass(int column) {
            return String.class;
        }

        /**
         * With names present the name column is read-only; without names every column is editable.
         */
        public boolean isCellEditable(int row, int column) {
            return owner.names == null || column != 0;
        }

        public void setValueAt(Object value, int row, int column) {
            List list = null;
            if (column == 0) {
                list = owner.names == null ? owner.values : owner.names;
            } else if (column == 1) {
                list = owner.names == null ? owner.maps : owner.values;
            } else {
                list = owner.maps;
            }
            list.set(row, value);
        }

        /**
         * New rows start as empty strings in every list so the lists keep equal lengths.
         */
        public boolean insertRowAt(int row) {
            if (owner.names != null)
                owner.names.add(row, "");
            owner.values.add(row, "");
            owner.maps.add(row, "");
            return true;
        }

        public boolean removeRowAt(int row) {
            if (owner.names != null)
                owner.names.remove(row);
            owner.values.remove(row);
            owner.maps.remove(row);
            return true;
        }

        public boolean removeAllRows() {
            if (owner.names != null)
                owner.names.clear();
            owner.values.clear();
            owner.maps.clear();
            return true;
        }

        public boolean requiresConfirmation(int row) {
            return false;
        }

        /**
         * Swaps row with row + step in every list. Both indices must lie within the lists, so a
         * negative step works only while row + step stays at zero or above.
         */
        public boolean swapRows(int row, int step) {
            Object o1;
            Object o2;

            if (owner.names != null) {
                o1 = owner.names.get(row);
                o2 = owner.names.get(row + step);
                owner.names.set(row, o2);
                owner.names.set(row + step, o1);
            }

            o1 = owner.values.get(row);
            o2 = owner.values.get(row + step);
            owner.values.set(row, o2);
            owner.values.set(row + step, o1);

            o1 = owner.maps.get(row);
            o2 = owner.maps.get(row + step);
            owner.maps.set(row, o2);
            owner.maps.set(row + step, o1);

            return true;
        }
    }
}
