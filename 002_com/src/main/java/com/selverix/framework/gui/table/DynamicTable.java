package com.selverix.framework.gui.table;

import com.selverix.framework.gui.Actions;
import com.selverix.framework.gui.ConfiguredTable;
import com.selverix.framework.gui.SelverixPopupMenu;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.framework.gui.laf.SelverixMenuBar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * A table that allows the addition of rows, using the ColumnPolicy.  Note that the
 * DynamicTable doesn't itself make any changes.  Instead, all the changes are made by
 * the Column Policy.
 */
public class DynamicTable extends ConfiguredTable {
	/**
	 * Each action is built by its getter on first use and then reused, so every popup shares the
	 * same Action instances.
	 */
	private Action insertBeforeAction, insertAfterAction, insertEndAction;
	private Action removeRowAction, removeAllAction;
	private Action moveUpAction, moveDownAction;


	/**
	 * Constructs a <code>DynamicTable</code> with the default models.
	 */
	public DynamicTable() {
		installListeners();
	}

	/**
	 * Constructs a <code>DynamicTable</code> that is initialized with
	 * <code>dm</code> as the data model.
	 *
	 * @param dm        the data model for the table
	 */
	public DynamicTable(TableModel dm) {
		super(dm);
		installListeners();
	}

	/**
	 * Constructs a <code>DynamicTable</code> that is initialized with
	 * <code>dm</code> as the data model and <code>cm</code>
	 * as the column model.
	 *
	 * @param dm        the data model for the table
	 * @param cm        the column model for the table
	 */
	public DynamicTable(TableModel dm, TableColumnModel cm) {
		super(dm, cm);
		installListeners();
	}

	/**
	 * Constructs a <code>DynamicTable</code> that is initialized with
	 * <code>dm</code> as the data model, <code>cm</code>
	 * as the column model, and <code>sm</code> as the selection model.
	 *
	 * @param dm        the data model for the table
	 * @param cm        the column model for the table
	 * @param sm        the row selection model for the table
	 */
	public DynamicTable(TableModel dm, TableColumnModel cm, ListSelectionModel sm) {
		super(dm, cm, sm);
		installListeners();
	}

	/**
	 * Both press and release are forwarded because Swing reports the popup trigger on press on
	 * some platforms and on release on others.
	 */
	private void installListeners() {
		// listen for popup triggers and show a popup menu
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent me) {
				showPopupMenu(me);
			}
			public void mouseReleased(MouseEvent me) {
				showPopupMenu(me);
			}
		});
	}
	/**
	 * Shows the popup menu, if enabled (isEnabled) and a popup menu was requested.
	 * Also sets the row selection to the row that was right-clicked.
	 *
	 * @param e MouseEvent
	 */
	void showPopupMenu(MouseEvent e) {
		// A disabled table shows no popup at all.
		if (isEnabled() && e.isPopupTrigger()) {
			JPopupMenu popup = new SelverixPopupMenu();

			int row = rowAtPoint(e.getPoint());

			if (row == -1) {	// if right-clicking on whitespace below last row
				// just add an "insert" menu item at the end
				JMenuItem insertEnd = new JMenuItem(getInsertEndAction());
				// label the item with the plain insert row text
				String command = GuiResources.getDisplayText(GuiResources.getDefaultString("dynamicTableInsertRow"));
				insertEnd.setText(command);
				popup.add(insertEnd);
			}
			else {
				// Selecting the clicked row first makes the insert, remove and move actions, which
				// all read getSelectedRow, act on that row.
				setRowSelectionInterval(row, row);
				String string = GuiResources.getDefaultString("dynamicTableInsertRow");
				String command = GuiResources.getDisplayText(string);
				JMenu insert = SelverixMenuBar.newMenu(command);
				insert.setIcon(GuiUtils.getEmptyIcon());
				int mnemonic = GuiResources.getMnemonic(string);
				insert.setMnemonic(mnemonic);
				popup.add(insert);
				JMenuItem insertBefore = new JMenuItem( getInsertBeforeAction());
				insert.add(insertBefore);
				JMenuItem insertAfter  = new JMenuItem(getInsertAfterAction());
				insert.add(insertAfter);
				JMenuItem insertEnd = new JMenuItem(getInsertEndAction());
				insert.add(insertEnd);

				JMenuItem remove = new JMenuItem( getRemoveRowAction());
				popup.add(remove);

				popup.addSeparator();

				JMenuItem moveUp   = new JMenuItem(getMoveUpAction());
				popup.add(moveUp);
				JMenuItem moveDown = new JMenuItem(getMoveDownAction());
				popup.add(moveDown);
			}
			popup.show(e.getComponent(), e.getX(), e.getY());
			return;
		}
	}
	/**
	* Ask the model to insert a new row at the given index.
	* On success, resize and repaint, and set the selection to the new row.
	* @param row int
	*/
	void insertRowAt(int row) {
		// The policy makes the insertion in insertRowAt. The table only refreshes and selects the
		// given index when it reports success. The cast fails if the model does not implement
		// ColumnPolicy.
		ColumnPolicy model = (ColumnPolicy)getModel();
		if (model.insertRowAt(row)) {
			resizeAndRepaint();
			setRowSelectionInterval(row, row);
		}
	}
	/**
	 * Gets the value of the action to be taken on insert row.
	 * @return Action
	 */
	public Action getInsertBeforeAction() {
		if (insertBeforeAction == null) {
			ActionListener listener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					int row = getSelectedRow();
					// With no selection, insert-before does nothing.
					if (row != -1) {
						insertRowAt(row);
					}
				}
			};
			insertBeforeAction = Actions.createActionFromKey(
				listener, "dynamicTableInsertRowBefore",
				"dynamicTableInsertRowBeforeToolTip",
				0,
				0, null);
		}
		return insertBeforeAction;
	}
	/**
	 * Gets the value of the action to be taken on insert row.
	 * @return Action
	 */
	public Action getInsertAfterAction() {
		if (insertAfterAction == null) {
			ActionListener listener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					int row = getSelectedRow();
					// There is no check for a selection here: getSelectedRow gives -1 then, so the
					// row goes in at index 0.
					row = row +1;
					insertRowAt(row);
				}
			};
			insertAfterAction = Actions.createActionFromKey(
				listener, "dynamicTableInsertRowAfter",
				"dynamicTableInsertRowAfterToolTip",
				0,
				0, null);
		}
		return insertAfterAction;
	}
	/**
	 * Gets the value of the action to be taken on insert row.
	 * @return Action
	 */
	public Action getInsertEndAction() {
		if (insertEndAction == null) {
			ActionListener listener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Inserting at the row count appends, e.g. at index 5 in a five-row table.
					int row = getRowCount();
					insertRowAt(row);
				}
			};
			String resString = "dynamicTableInsertRowEnd";
			String descKey = "dynamicTableInsertRowEndToolTip";
			insertEndAction = Actions.createActionWithIcon(listener, resString, descKey,
				0,
				0);
		}
		return insertEndAction;
	}
	/**
	 * Removes the given row through the model, asking the user first
	 * if the model requires a confirmation.
	 * @param row int
	 */
	void removeRowAt(int row) {
		// ret stays 0 when the policy asks for no confirmation, so the removal goes ahead.
		// Otherwise only an answer of 0 from askYesNo lets it proceed.
		int ret = 0;
		ColumnPolicy model = (ColumnPolicy) getModel();
		if (model.requiresConfirmation(row)) {
			String message = GuiResources.getDefaultString("dynamicTableRowRemoving");
			ret = GuiUtils.askYesNo(this, message);
		}
		if (ret == 0 && model.removeRowAt(row)) {
			resizeAndRepaint();
			int rowCount = getRowCount();
			if (rowCount > 0) {
				// When the last row was removed, the old index equals the new count, so the
				// selection moves up one. Removing row 4 of 5 leaves 4 rows and selects row 3. An
				// emptied table keeps no selection.
				if (row == rowCount) {
					row--;
				}
				setRowSelectionInterval(row, row);
			}
		}

	}
	/**
	 * Gets the value of the action to be taken on remove row.
	 * @return Action
	 */
	public Action getRemoveRowAction() {
		if (removeRowAction == null) {
			ActionListener listener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					int row = getSelectedRow();
					// Guards against no selection (-1) and against an index beyond the current
					// rows.
					if (row >= 0 && row < getRowCount()) {
						removeRowAt(row);
					}

				}
			};
			String resString = "dynamicTableRemoveRow";
			String descKey = "dynamicTableRemoveRowToolTip";
			removeRowAction = Actions.createActionWithIcon(listener, resString, descKey,
				0,
				0);
		}
		return removeRowAction;
	}
	/**
	 * confirm the removal of all rows
	 */
	void removeAllRows() {
		ColumnPolicy model = (ColumnPolicy) getModel();
		String message = GuiResources.getDefaultString("dynamicTableAllRemoving");
		int ret = GuiUtils.askYesNo(this, message);
		if (ret == 0) {
			// The policy clears the rows in removeAllRows; the table repaints only when it reports
			// a change.
			if (model.removeAllRows()) {
				resizeAndRepaint();
			}
		}

	}
	/**
	 * Gets the value of the action to be taken on delete rows.
	 * @return Action
	 */
	public Action getRemoveAllAction() {
		if (removeAllAction == null) {
			ActionListener listener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// An empty table needs no confirmation, so no dialog is shown.
					if (getRowCount() > 0) {
						removeAllRows();
					}
				}
			};
			String resString = "dynamicTableRemoveAll";
			String descKey = "dynamicTableRemoveAllToolTip";
			removeAllAction = Actions.createActionWithIcon(listener, resString, descKey,
				0,
				0);
		}
		return removeAllAction;
	}
	/**
	 * Move a row up or down.
	 * @param row int
	 * @param step int
	 */
	void moveRow(int row, int step) {
		// The running edit is committed first so its value goes to the row being edited. After the
		// swap the editor would otherwise sit over the other row.
		if (isEditing()) {
			// stop editing before the rows change
			editingStopped(null);
		}
		ColumnPolicy model = (ColumnPolicy)getModel();
		if (model.swapRows(row, step)) {
			resizeAndRepaint();
			// The selection follows the moved row to its new index.
			setRowSelectionInterval(row + step, row + step);
		}
	}
	/**
	 * Gets the value of the action to be taken to move a row up.
	 * @return Action
	 */
	public Action getMoveUpAction() {
		if (moveUpAction == null) {
			ActionListener listener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					int row = getSelectedRow();
					// Row 0 cannot move up, and -1 means no selection.
					if (row > 0) {
						moveRow(row, -1);
					}
				}
			};
			String resString = "dynamicTableMoveUp";
			String descKey = "dynamicTableMoveUpToolTip";
			moveUpAction = Actions.createActionWithIcon(listener, resString, descKey,
				0,
				0);
		}
		return moveUpAction;
	}
	/**
	 * Gets the value of the action to be taken to move the row down.
	 * @return Action
	 */
	public Action getMoveDownAction() {
		if (moveDownAction == null) {
			ActionListener listener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					int row = getSelectedRow();
					int rowCount = getRowCount();
					// The last row cannot move down. This also keeps row + 1 a valid index for the
					// policy.
					if ((row >= 0) && (row < (rowCount - 1))) {
						moveRow(row, 1);
					}
				}
			};
			String resString = "dynamicTableMoveDown";
			String descKey = "dynamicTableMoveDownToolTip";
			moveDownAction = Actions.createActionWithIcon(listener, resString, descKey,
				0,
				0);
		}
		return moveDownAction;
	}
}
