package com.selverix.framework.gui.table;

import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.framework.gui.dnd.DragController;
import com.selverix.framework.gui.dnd.DropTarget;

import java.awt.event.MouseEvent;

/**
 * drag and drop support for table.
 */
public class GestureDynamicTable extends DynamicTable implements DropTarget {


	/**
	 * A drop occurred inside the table.
	 * @param e MouseEvent
	 */
	public void drop(MouseEvent e) {
		DragController source = (DragController)e.getSource();
		// select the cell not just the row
		int[] cell = cellAt(GuiUtils.convertMousePoint(e, this));
		int operation = source.operationFor(e, this);
		// dropOperation calls canDrop again, which also selects the target row.
		int gesture = dropOperation(e);
		// The operation is set on the source before applyDrop runs. The drag is cancelled
		// afterwards so the header clears its drag state.
		source.setDropOperation(operation);
		applyDrop(source, cell, operation, gesture);
		source.cancelDrag();
		requestFocus();
	}
	/**
	 * @param e MouseEvent
	 * @return boolean
	 */
	public boolean canDrop(MouseEvent e) {
		DragController source = (DragController)e.getSource();
		// select the cell not just the row
		int[] cell = cellAt(GuiUtils.convertMousePoint(e, this));
		int operation = source.operationFor(e, this);
		// in the base class, just allow any kind of change.
		boolean dropAllowed = isDropAllowed(source, cell, operation);
		if (!dropAllowed) {
			return false;
		}
		// Selecting the row is a side effect of canDrop, so hovering during a drag moves the
		// selection.
		setRowSelectionInterval(cell[0], cell[0]);
		return true;
	}


	/**
	 * @param e The mouseEvent that caused the drag operation.
	 * @return -1 if no drop is possible here, otherwise 0.
	 */
	public int dropOperation(MouseEvent e) {
		// the default "dropOperation" is that this is a drop, but,
		// no special logic occurs on a drop
		if (!canDrop(e)) {
			// -1 tells the drag source that no drop is possible here.
			return -1;
		}
		return 0;
	}

	public void clearHover() {
	}
	/**
	 * A derived class can override this to determine the operations
	 * to apply during the drop. <br>
	 * By default, drops on any cell are allowed.
	 * @param source DragController
	 * @param cell int[]
	 * @param operation int
	 * @return boolean
	 */
	protected boolean isDropAllowed(DragController source,
		int[] cell,
		int operation) {
		// A null cell is refused.
		return cell != null;
	}

	/**
	 * A derived class can override this to determine the operations
	 * to apply during the drop. <br>
	 * By default, do nothing as we just select the row.
	 * @param source DragController
	 * @param cell int[]
	 * @param operation int
	 * @param gesture int
	 */
	protected void applyDrop(DragController source, int[] cell, int operation, int gesture) {
	}
}
