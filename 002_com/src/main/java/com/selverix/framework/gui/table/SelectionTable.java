package com.selverix.framework.gui.table;

import com.selverix.framework.gui.busy.GuiResources;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.table.AbstractTableModel;

/**
 * This displays a list of items that can be added or removed from the table.
 */
public class SelectionTable extends DynamicTable {
	/**
	 * Construct the table from the given keys, and populated
	 * with the selected items.
	 * @param allKeys List
	 * @param selected List
	 */
	public SelectionTable(List allKeys, List selected) {
		// The superclass constructor has already installed the popup listener with a default
		// model; only the model is replaced here.
		setModel(new SelectionTableModel(this, allKeys, selected));
	}
	protected JComboBox customizeComboEditor(JComboBox combo, Object value, boolean isSelected, int row, int column) {

		combo.removeAllItems();
		// only allow unselected keys in the combo
		SelectionTableModel model = (SelectionTableModel)getModel();
		// The combo lists only keys not used by other rows, with this row's own key first, so no
		// key can appear twice in the table.
		combo.setModel(new DefaultComboBoxModel(new Vector(model.getUnselectedKeys(row))));

       return combo;


	}


	static Class integerClass;
	static Class vectorClass;

		/**
		 * Convenience method to get the Class for a name.
		 * @param className The name of the class we need
		 * @return The Class itself
		 */
	 static Class classForName(String className)
		{
			// A missing class is turned into an error rather than a checked exception, so callers
			// need no try block.
			try	 {
				return Class.forName(className);
			}
			catch (ClassNotFoundException ex) {
				throw new NoClassDefFoundError(ex.getMessage());
			}
		}


	/**
	 * The table model for the selection table.
	 */
	private static class SelectionTableModel extends AbstractTableModel
		implements ColumnPolicy, ColumnWidthProvider {




		private final SelectionTable table;
		/**
		 * Construct a model from the given list of all possible keys,
		 * and the list of initially selected keys.
		 * @param table   The table that is using the model
		 * @param allKeys List
		 * @param selected List
		 */
		public SelectionTableModel(SelectionTable table, List allKeys, List selected) {
			super();
			this.table = table;
			// The model keeps the caller's selected list, not a copy. retainAll drops keys absent
			// from allKeys in that list, and every later insert, remove, move and edit changes it
			// in place.
			this.allKeys = allKeys;
			// remove any selections that aren't in allKeys
			selected.retainAll(allKeys);

			this.selectedKeys = selected;
		}
		private static final int COLUMN_ID = 0;
		private static final int COLUMN_KEY = 1;
		private static final int COLUMN_SPARE = 2;
		private List allKeys;
		private List selectedKeys;
		/**
		 * @return int
		 */
		public int getColumnCount() {
			// Only the ID and key columns are shown.
			return 2;
		}
		/**
		 * @return int
		 */
		public int getRowCount() {
			// if the table is disabled, then the selection table
			// should not be editable as well; i.e. no entries
			return table.isEnabled() ? selectedKeys.size() : 0;
		}
		/**
		 * @param row int
		 * @param column int
		 * @return Object
		 */
		public Object getValueAt(int row, int column) {
			if (column == COLUMN_ID) {
				// The ID column is 1-based: row 0 shows 1.
				return new Integer(row + 1);
			}
			return selectedKeys.get(row);
		}
		/**
		 * @param column int
		 * @return String
		 */
		public String getColumnName(int column)
		{
			String key = null;
			switch (column) {
				case COLUMN_ID :
					key = "keyTableID";
					break;
				case COLUMN_KEY :
					key = "keyTableKey";
					break;
			}
			return GuiResources.getDefaultString(key);
		}



		/**
		 * @param column int
		 * @return Class
		 */
		public Class getColumnClass(int column) {

			if (column == COLUMN_ID) {
				// Each Class object is looked up once and then cached in a static field.
				return integerClass == null ? (integerClass = classForName("java.lang.Integer")) : integerClass;
			} else {
				return vectorClass == null ? (vectorClass = classForName("java.util.Vector")) : vectorClass;
			}

		}
		/**
		 * @param row int
		 * @param column int
		 * @return boolean
		 */
		public boolean isCellEditable(int row, int column) {
			return column == COLUMN_KEY;
		}
		/**
		 * @param object Object
		 * @param row int
		 * @param column int
		 */
		public void setValueAt(Object object, int row, int column) {
			// A null value leaves the stored key unchanged.
			if (object == null) {
				return;
			}
			selectedKeys.set(row, object);
		}
		/**
		 * returns a list of keys that are not selected
		 * @param row The row currently being edited.  This is included in the list.
		 * @return List
		 */
		public List getUnselectedKeys(int row) {
			List unselected = new ArrayList();
			// removeAll drops every occurrence of a selected key. Example: all keys [a, b, c],
			// selected [b] and row 0 give [b, a, c], while row -1 gives [a, c].
			unselected.addAll(allKeys);
			// remove the currently selected keys
			unselected.removeAll(selectedKeys);
			// add back in the one for the row being edited
			if (row >= 0) {
				unselected.add(0, selectedKeys.get(row));
			}
			return unselected;
		}
		/**
		 * @param row int
		 * @return boolean
		 */
		public boolean insertRowAt(int row) {
			// append the first unselected key as a new row
			List unselected = getUnselectedKeys(-1);
			// The row argument is not used. Nothing is added, and false is returned, when every
			// key is already selected.
			if (unselected.size() > 0) {
				this.selectedKeys.add(unselected.get(0));
				return true;
			}
			return false;
		}
		/**
		 * @param row int
		 * @return boolean
		 */
		public boolean removeRowAt(int row) {
			// remove the selection at the given row
			selectedKeys.remove(row);
			// return true; the actual selection list is resized.
			return true;

		}
		/**
		 * @return boolean
		 */
		public boolean removeAllRows() {
			// remove all selections
			selectedKeys.clear();
			// return true; the actual selection list is resized.
			return true;

		}
		/**
		 * @param row int
		 * @return boolean
		 */
		public boolean requiresConfirmation(int row) {
			// removing a row always asks for confirmation
			return true;
		}
		/**
		 * @param row int
		 * @param step int
		 * @return boolean
		 */
		public boolean swapRows(int row, int step) {
			// Swaps the two entries. The table's move actions keep row + step inside the list.
			Object o1 = selectedKeys.get(row);
			Object o2 = selectedKeys.get(row + step);
			selectedKeys.set(row, o2);
			selectedKeys.set(row + step, o1);
			return true;
		}
		public int getColumnWidth(int column)
		{
			// Columns other than ID and key get width 0.
			int size = 0;
			switch (column) {
				case COLUMN_ID :
					size = 50;
					break;
				case COLUMN_KEY :
					size = 450;
					break;
			}
			return size;
		}
	}
}
