/*
 * Makes table cells drag sources, with the table acting as the DragController of a DragAdapter
 * registered on it. The adapter calls beginDrag on press, dragOver while moving and endDrag on
 * release. During a drag, a DragLabel with the pressed cell's value follows the pointer on the
 * root's layered pane. The root's cursor shows whether the target accepts a drop, and
 * HighlightRenderer grays the pressed cell. The pressed cell, drag flag and last operation are
 * shared by these callbacks and the renderer.
 */
package com.selverix.framework.gui.table;

import com.selverix.framework.gui.ConfiguredTable;
import com.selverix.framework.gui.dnd.DragAdapter;
import com.selverix.framework.gui.dnd.DragController;
import com.selverix.framework.gui.dnd.DropTarget;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DragSource;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.RootPaneContainer;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * A table whose cells can be dragged onto drop targets.
 */
public class DragTable extends ConfiguredTable implements DragController {
	protected RootPaneContainer rootContainer;

	/**
	 * Row and column of the cell where the last drag began, as returned by cellAt; getPressedValue
	 * and the renderer read it.
	 */
	transient int[] pressedCell;

	private transient DragLabel dragImage;
	private transient Cursor originalCursor;

	/**
	 * True from the first dragOver until cancelDrag; the renderer grays the pressed cell only
	 * while it is set.
	 */
	transient boolean dragActive;
	transient int dropOperation;

	public DragTable(RootPaneContainer rootPane) {
		this(rootPane, true);
	}

	public DragTable(RootPaneContainer rootPane, boolean headerDragEnabled) {
		this.rootContainer = rootPane;
		// Taken before any drag so endDrag can put the root's cursor back.
		originalCursor = ((Component) rootContainer).getCursor();

		Container contentPane = rootPane.getContentPane();
		// Drop targets are hit-tested in content pane coordinates; because the adapter treats the
		// event source as the controller, this table receives the drag callbacks.
		DragAdapter dragAdapter = new DragAdapter(contentPane, this);
		addMouseListener(dragAdapter);
		addMouseMotionListener(dragAdapter);
		addKeyListener(dragAdapter);
		addFocusListener(dragAdapter);
		if (headerDragEnabled) {
			setTableHeader(new DragHeader(rootPane, getColumnModel()));
		}
	}

	public Object getPressedValue() {
		if (pressedCell != null) {
			return getValueAt(pressedCell[0], pressedCell[1]);
		}

		return null;
	}

	@Override
	public boolean isOverCell(MouseEvent event) {
		int[] cellCoords = cellAt(event.getPoint());
		return isCellValid(cellCoords);
	}

	@Override
	public void clearCellHover() {
	}
	
	@Override
	public void setCellHover() {
	}
	
	@Override
	public boolean beginDrag(MouseEvent event) {
		dragActive = false;
		// checks if the cell point identifies a valid entity
		int[] cellCoords = cellAt(event.getPoint());
		if (!isCellValid(cellCoords)) {
			return false;
		}

		// define state to start a drag
		pressedCell = cellCoords;
		// The label is created here but joins the layered pane only on the first moveTo in
		// dragOver.
		dragImage = new DragLabel(getValueAt(cellCoords[0], cellCoords[1]), 
				rootContainer);
		return true;
	}

	@Override
	public void dragOver(MouseEvent event, DropTarget dropTarget, 
			Point pressPoint) {
		int oldGesture = dropOperation;
		// Starts from GESTURE_NONE and takes the target's operation when there is one; a target
		// answering OP_NONE makes the cursor show no-drop.
		dropOperation = defaultOperation();
		if (dropTarget != null) {
			dropOperation = dropTarget.dropOperation(event);
		}
		
		boolean dropable = dropTarget != null && dropTarget.canDrop(event) &&
			dropOperation != DropTarget.OP_NONE;

		Cursor cur = null;
		if (dropable) {
			cur = DragSource.DefaultCopyDrop;
		} 
		else {
			cur = DragSource.DefaultCopyNoDrop;
		}
		((Component) rootContainer).setCursor(cur);

		Point p = event.getPoint();

		Rectangle cellBounds = getCellRect(pressedCell[0], 
				pressedCell[1], true);

		// move the drag image by the distance dragged from the press point
		p = new Point(cellBounds.x + p.x - pressPoint.x,
				cellBounds.y + p.y - pressPoint.y);

		// set drag positions
		dragImage.moveTo(p, this);

		// Repaint only on the first dragOver or when the operation changes, not on every mouse
		// move.
		if (!dragActive || oldGesture != dropOperation) {
			dragActive = true;
			repaint();
		}
	}

	@Override
	public boolean canDrag(MouseEvent event) {
		return true;
	}

	@Override
	public void endDrag(MouseEvent event, DropTarget dropTarget) {

		if (dragImage != null) {
			dragImage.hide();
		}
		((Component) rootContainer).setCursor(originalCursor);

		// The drop is checked again at release, so a target that refuses now leads to cancelDrag.
		if (pressedCell != null && dropTarget != null && dropTarget.canDrop(event)) {
			dropTarget.drop(event);
		} 
		else {
			cancelDrag();
		}
	}

	@Override
	public void cancelDrag() {
		if (dragActive) {
			dragActive = false;
			repaint();
		}
	}

	@Override
	public void setDropOperation(int operation) {
	}

	@Override
	public int operationFor(MouseEvent event, DropTarget dropTarget) {
		return DragController.GESTURE_COPY;
	}

	@Override
	public boolean acceptDrop(DropTarget dropTarget, int operation) {
		return isCellValid(pressedCell);
	}

	@Override
	public int defaultOperation() {
		return DragController.GESTURE_NONE;
	}

	@Override
	public void showPopup(MouseEvent event) {
	}

	public TableCellRenderer getCellRenderer(int row, int column) {
		// With the base isCellValid any non-null pair passes, so every cell is drawn through a new
		// HighlightRenderer unless a subclass narrows the check.
		if (isCellValid(new int[] { row, column })) {
			return new HighlightRenderer(this);
		}
		return super.getCellRenderer(row, column);
	}

	private static class HighlightRenderer extends DefaultTableCellRenderer {
		private final DragTable dragTable;

		public HighlightRenderer(DragTable dragTable) {
			this.dragTable = dragTable;
		}

		@Override
		public Component getTableCellRendererComponent(final JTable table,
				final Object value, final boolean isSelected,
				final boolean hasFocus, final int row, final int column) {
			// The superclass call resets the foreground each time, so the gray set below lasts
			// only for this cell.
			Component tableCellRendererComponent = super
					.getTableCellRendererComponent(table, value, isSelected,
							hasFocus, row, column);

			if (dragTable.dragActive
					&& dragTable.pressedCell != null
					&& row == dragTable.pressedCell[0]
					&& column == dragTable.pressedCell[1]) {
				tableCellRendererComponent.setForeground(Color.gray);
			} 
			else {
				// Otherwise gray every cell of the column the header is dragging.
				JTableHeader header = dragTable.getTableHeader();
				if (header instanceof DragHeader) {
					int dragColumn = ((DragHeader) header).getDragColumn();
					if (dragColumn == column) {
						tableCellRendererComponent.setForeground(Color.gray);
					}
				}
			}
			return tableCellRendererComponent;
		}
	}

	/**
	 * Examines the (row, column) coordinates of a mouse-based cell selection.
	 * This function returns true if the coordinates are valid and refer to a
	 * cell that can be initially dragged or dropped upon.
	 * 
	 * @param cell
	 *            a 2 element array that is examined for valid coordinates that
	 *            a possibly returned by a cellAt() function.
	 * @return boolean indicating if the cell is valid.
	 */
	protected boolean isCellValid(int[] cell) {
		return cell != null;
	}
}
