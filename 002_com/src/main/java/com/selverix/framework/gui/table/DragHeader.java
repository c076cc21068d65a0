package com.selverix.framework.gui.table;

import com.selverix.framework.gui.dnd.DragAdapter;
import com.selverix.framework.gui.dnd.DragController;
import com.selverix.framework.gui.dnd.DropTarget;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DragSource;
import java.awt.event.MouseEvent;

import javax.swing.RootPaneContainer;
import javax.swing.TransferHandler;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A table header that can be dragged to another location,
 * or dropped onto another header.
 */
public class DragHeader extends JTableHeader implements DragController {

	/**
	 * The parent frame.
	 */
	protected RootPaneContainer rootPane;
	/**
	 * The original mouse cursor, whatever that is.
	 */
	private transient Cursor originalCursor;
	/**
	 * When we drag a column, we paint an image of the column.
	 */
	private transient DraggedColumnView draggedColumn;

	/**
	 * This is the index that is dragged when the drag operation begins.
	 */
	transient int draggedColumnIndex = -1;
	/**
	 * true when we are dragging something.
	 */
	transient boolean dragging;

	/**
	 * The current gesture reported by the drop target.
	 */
	transient int gesture;


	/**
	 * create the header.
	 * @param rootPane RootPaneContainer
	 * @param model TableColumnModel
	 */
	public DragHeader(RootPaneContainer rootPane, TableColumnModel model) {
		super(model);
		this.rootPane = rootPane;
		Component comp = (Component)rootPane;
		// The cursor at construction is what endDrag restores after every drag.
		originalCursor = comp.getCursor();
		Container pane = rootPane.getContentPane();
		DragAdapter adapter = new DragAdapter(pane, this);
		addMouseListener(adapter);
		addMouseMotionListener(adapter);
		addKeyListener(adapter);
		addFocusListener(adapter);
		// Built-in column reordering is turned off so it does not compete with this drag.
		setReorderingAllowed(false);
	}


	/**
	 * Get the values for the column that is being dragged around.
	 * @return Object[]
	 */
	public Object[] getDraggedColumnValues() {
		// Returns null unless beginDrag has accepted a column. Values are read through the table,
		// one per row.
		if (draggedColumnIndex != -1) {
			int rows = getTable().getRowCount();
			Object[] values = new Object[rows];
			for (int i = 0; i < rows; i++) {
				values[i] = getTable().getValueAt(i, draggedColumnIndex);
			}
			return values;
		}
		return null;
	}


	/**
	 * @return int
	 */
	public int getDragColumn() {
		// Stays -1 after beginDrag until the first dragOver sets dragging.
		return dragging ? draggedColumnIndex : -1;
	}


	/**
	 * @param e MouseEvent
	 * @return boolean
	 */
	public boolean isOverCell(MouseEvent e) {
		int col = columnAtPoint(e.getPoint());
		return isValidColumn(col);
	}


	public void clearCellHover() {
	}


	public void setCellHover() {
	}


	/**
	 * Try to begin a drag, returning true if we can do it,
	 * false otherwise.
	 * @param e MouseEvent
	 * @return boolean
	 */
	public boolean beginDrag(MouseEvent e) {
		// A new drag starts as not dragging; dragOver switches it on at the first movement.
		dragging = false;
		int col = columnAtPoint(e.getPoint());
		if (!isValidColumn(col)) {
			return false;
		}
		draggedColumnIndex = col;
		// create a new dragged column view for the current column.
		draggedColumn = new DraggedColumnView(getTable(), col, rootPane);
		return true;
	}


	/**
	 * @param e The current mouse event that signals a dragged object
	 * being over a cell on the drop target located by the dropTarget
	 * parameter.
	 * @param dropTarget The current dropTarget.  This can be null if
	 * no drop is currently present.
	 * @param pointPressed A point location in the origin component's coordinate
	 * system that represents the origin of the drag.
	 * @see com.selverix.framework.gui.dnd.DropTarget#canDrop
	 */
	public void dragOver(MouseEvent e, DropTarget dropTarget, Point pointPressed) {
		int oldGesture = gesture;
		// start with the default operation,
		// then use what the drop target wants
		gesture = defaultOperation();
		if (dropTarget != null) {
			gesture = dropTarget.dropOperation(e);
		}
		// A drop also needs the target itself to accept.
		boolean canDrop = ((dropTarget != null) && dropTarget.canDrop(e) && (gesture != -1));
		// convert the cursor to either the no_drop or drop icon
		Cursor cursor = null;
		if (canDrop) {
			cursor = DragSource.DefaultCopyDrop;
		}
		else {
			cursor = DragSource.DefaultCopyNoDrop;
		}
		((Component)rootPane).setCursor(cursor);
		// The image keeps the grab offset. With the header at x 100, the press at 120 and the
		// mouse now at 150, the image is placed at x 130.
		Point point = e.getPoint();
		Rectangle rect = getHeaderRect(draggedColumnIndex);
		// adjust the drag point relative to the point where
		// the current image was dragged.
		point = new Point(rect.x + point.x - pointPressed.x,
			rect.y + point.y - pointPressed.y);
		draggedColumn.showAt(point, this);
		// Repaints happen only when the drag starts or the gesture changes, not on every mouse
		// move.
		if (!dragging || oldGesture != gesture) {
			dragging = true;
			repaint();
			getTable().repaint();
		}
	}


	/**
	 * Returns true if a drag may start, i.e. no column is being resized.
	 * @param e MouseEvent
	 * @return boolean
	 */
	public boolean canDrag(MouseEvent e) {
		// getResizingColumn is non-null while a column edge is being dragged to resize it.
		TableColumn resizeColumn = getResizingColumn();
		if (resizeColumn != null) {
			// a column is being resized; no drag
			return false;
		}
		return true;
	}


	/**
	 * The drag ended.
	 * @param e MouseEvent
	 * @param dropTarget DropTarget
	 */
	public void endDrag(MouseEvent e, DropTarget dropTarget) {
		// hide the dragged column image
		if (draggedColumn != null) {
			// The view exists only after beginDrag has succeeded.
			draggedColumn.hide();
		}
		// restore the original cursor
		((Component)rootPane).setCursor(originalCursor);
		// let a valid drop target take the drop, otherwise cancel the drag
		if ((draggedColumnIndex != -1) && (dropTarget != null) && dropTarget.canDrop(e)) {
			// GestureDynamicTable.drop calls cancelDrag on this header itself.
			dropTarget.drop(e);
		}
		else {
			cancelDrag();
		}
	}


	/**
	 * @param e MouseEvent
	 */
	public void showPopup(MouseEvent e) {
	}


	public void cancelDrag() {
		// Repaints only if a drag was shown.
		if (dragging) {
			dragging = false;
			// repaint to clear the drag state
			repaint();
		}

	}
	/**
	 * Subclasses can override this to refuse more columns. -1 is what columnAtPoint returns
	 * outside any column.
	 */
	protected boolean isValidColumn(int col) {
		// test to see if this component can be dragged
		if (col == -1) {
			return false;
		}
		return true;
	}


	public void setDropOperation(int dropOperation) {
	}


	/**
	 * By default, a copy operation.
	 * @param e MouseEvent
	 * @param dropTarget DropTarget
	 * @return int
	 */
	public int operationFor(MouseEvent e, DropTarget dropTarget) {
		return TransferHandler.COPY;
	}


	/**
	 * A drop is accepted if the dragged column is valid.
	 * @return boolean
	 */
	public boolean acceptDrop(DropTarget dropTarget, int dropOperation) {
		// Only the dragged column decides; the target and the operation are not checked.
		return isValidColumn(draggedColumnIndex);
	}


	/**
	 * @return The operation used before a drop target reports one.
	 */
	public int defaultOperation() {
		return TransferHandler.NONE;	// no operation for idle movement
	}
}
