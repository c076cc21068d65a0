/*
 * Shows an editable two-column table of find/replace pairs, backed directly by the items list of a
 * ReplaceFunction. The inner model reads and writes KeyValueItem entries in that list by row index
 * and marks the project dirty on most changes. The table is also the listener of its load action:
 * that action opens a lookup dialog and, if the dialog is accepted, applies its result at the
 * selected row. The project is fetched lazily from the owner.
 */
package com.selverix.transform.gui.config;

import com.selverix.framework.gui.Actions;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.table.CellEditor;
import com.selverix.framework.gui.table.ColumnPolicy;
import com.selverix.framework.gui.table.DynamicTable;
import com.selverix.transform.gui.Designer;
import com.selverix.transform.gui.editors.InputField;
import com.selverix.transform.gui.dialogs.LookupLoadDialog;
import com.selverix.transform.gui.model.KeyValueItem;
import com.selverix.transform.gui.model.ProjectModel;
import com.selverix.transform.gui.model.ReplaceFunction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.table.AbstractTableModel;

public class FindReplacePairsTable extends DynamicTable
	implements ActionListener {

	private LoadToolbarPanel owner;
	ProjectModel project;
	ReplaceFunction findReplaceList;
	private Action loadAction;

	public FindReplacePairsTable(LoadToolbarPanel owner, ReplaceFunction findReplaceList) {
		this.owner = owner;
		this.findReplaceList = findReplaceList;

		setModel(new FindReplaceTableModel(this));

		// String.class is resolved once through classForName and cached in the static stringClass,
		// which getColumnClass also uses, so every column gets the InputField editor.
		setDefaultEditor(
			stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")),
			new CellEditor(new InputField()));
	}

	public ProjectModel getProject() {
		// The project is fetched from the owner on first use and then cached.
		if (project == null) {
			project = owner.getConfig();
		}
		return project;
	}

	public ReplaceFunction getFindReplaceList() {
		return findReplaceList;
	}

	public Action getLoadAction() {
		if (loadAction == null) {
			loadAction = Actions.createActionWithIcon(this,
				"fileOpen", "findReplaceLoadToolTip", 0, 0);
		}
		return loadAction;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		LookupLoadDialog dialog =
			new LookupLoadDialog(Designer.getMainFrame(), getProject(), findReplaceList);
		dialog.show();
		if (dialog.isAccepted()) {
			project.setDirty(true);
			findReplaceList.setLookup(dialog.getActiveSettings());
			// The table is resized and repainted only when applyPairs returns true. The selected
			// row is passed as the place to apply the pairs, and it is -1 when no row is selected.
			if (findReplaceList.applyPairs(
				dialog.getMode(), dialog.getResult(), getSelectedRow())) {
				resizeAndRepaint();
			}
		}
	}

	static Class stringClass;
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			// A missing class turns into an unchecked error, so callers do not have to catch
			// ClassNotFoundException.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	private static class FindReplaceTableModel extends AbstractTableModel
		implements ColumnPolicy {

		private static final int COLUMN_FIND_WHAT     = 0;
		private static final int COLUMN_REPLACE_WITH  = 1;
		private static final int COLUMN_EXTRA         = 2;

		private final FindReplacePairsTable table;

		public FindReplaceTableModel(FindReplacePairsTable table) {
			this.table = table;
		}

		@Override
		public int getColumnCount() {
			// Only the find and replace columns are shown; any other column index gets null from
			// getValueAt.
			return 2;
		}

		@Override
		public int getRowCount() {
			return table.findReplaceList.items.size();
		}

		@Override
		public Object getValueAt(int r, int c) {
			KeyValueItem item = (KeyValueItem) table.findReplaceList.items.get(r);
			switch(c) {
				case COLUMN_FIND_WHAT:
					return item.getKey();
				case COLUMN_REPLACE_WITH:
					return item.getValue();
			}
			return null;
		}

		@Override
		public String getColumnName(int c) {
			String key = null;
			switch(c) {
				case COLUMN_FIND_WHAT:
					key = "findReplaceFindWhat";
					break;
				case COLUMN_REPLACE_WITH:
					key = "findReplaceReplaceWith";
					break;
			}
			return GuiResources.getDefaultString(key);
		}

		@Override
		public Class getColumnClass(int c) {
			return stringClass != null ?
				stringClass : (stringClass = classForName("java.lang.String"));
		}

		@Override
		public boolean isCellEditable(int r, int c) {
			return true;
		}

		@Override
		public void setValueAt(Object value, int r, int c) {
			// A null edit is ignored and leaves the dirty flag unchanged.
			if (value == null) {
				return;
			}
			KeyValueItem item = (KeyValueItem) table.findReplaceList.items.get(r);
			switch(c) {
				case COLUMN_FIND_WHAT:
					item.setKey(value.toString());
					break;
				case COLUMN_REPLACE_WITH:
					item.setValue(value.toString());
					break;
			}
			table.getProject().setDirty(true);
		}

		@Override
		public boolean insertRowAt(int r) {
			// A new blank item is inserted at row r, and the dirty flag is not set.
			table.findReplaceList.items.add(r, new KeyValueItem(table.getProject()));
			return true;
		}

		@Override
		public boolean removeRowAt(int r) {
			KeyValueItem item = (KeyValueItem) table.findReplaceList.items.remove(r);
			// The project is marked dirty only when the removed item has a key.
			// requiresConfirmation uses the same test.
			if (item.hasKey()) {
				table.getProject().setDirty(true);
			}
			return true;
		}

		@Override
		public boolean removeAllRows() {
			// Clearing the list always sets the dirty flag, even when the list was already empty.
			table.findReplaceList.items.clear();
			table.getProject().setDirty(true);
			return true;
		}

		@Override
		public boolean requiresConfirmation(int r) {
			KeyValueItem item = (KeyValueItem) table.findReplaceList.items.get(r);
			return item.hasKey();
		}

		@Override
		public boolean swapRows(int r, int direction) {

			Object item1 = table.findReplaceList.items.get(r);
			Object item2 = table.findReplaceList.items.get(r + direction);
			// Direction gives the neighbour: r = 3 with direction -1 swaps items 3 and 2. Items
			// that are equal are left in place and the dirty flag is not set.
			if (!item1.equals(item2)) {
				table.findReplaceList.items.set(r, item2);
				table.findReplaceList.items.set(r + direction, item1);
				table.getProject().setDirty(true);
			}
			return true;
		}

	}

}
