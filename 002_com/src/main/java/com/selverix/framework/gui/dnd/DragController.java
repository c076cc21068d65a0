package com.selverix.framework.gui.dnd;

import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * DragAdapter calls beginDrag on press. On each drag move past its threshold it calls canDrag,
 * then dragOver. It calls endDrag on release. showPopup is called for a popup release that did not
 * follow a moved drag.
 */
public interface DragController {
	final static int GESTURE_NONE = 0;
	final static int GESTURE_COPY = 1;
	final static int GESTURE_MOVE = 2;
	final static int GESTURE_LINK = 3;

	/**
	 * Checked on every mouse move to choose between setCellHover and clearCellHover.
	 */
	boolean isOverCell(MouseEvent event);
	
	/**
	 * Also called when the mouse leaves the component.
	 */
	void clearCellHover();
	
	void setCellHover();

	/**
	 * Asks the controller if a drag can begin. This controller can expect the
	 * most recent MouseEvent it has seen.
	 * 
	 * @param event
	 *            The MouseEvent that typically would start the drag operation.
	 * @return true if the drag should begin, false otherwise.
	 */
	boolean beginDrag(MouseEvent event);

	/**
	 * Asks the controller to process a dragOver given the dragEvent and the
	 * dropTarget. There may possibly be no drop target. The controller can
	 * expect the most recent MouseEvent it has seen.
	 * 
	 * @param event
	 *            The MouseEvent that describes this drag operation.
	 * @param dropTarget
	 *            The drop target for this event.
	 * @param pressPoint
	 *            The point of the most recent mouse press to initiate the drag.
	 */
	void dragOver(MouseEvent event, DropTarget dropTarget, Point pressPoint);

	/**
	 * Asks the controller if a drag can continue. This controller can expect
	 * the most recent MouseEvent it has seen.
	 * 
	 * @param event
	 *            The MouseEvent that described this drag operation.
	 * @return true if the drag can continue, false otherwise.
	 */
	boolean canDrag(MouseEvent event);

	/**
	 * Ends the dragging operation, given the drop target. At this stage the
	 * controller generally should perform the drop on the drop target for this
	 * drag.
	 * 
	 * @param event
	 *            The most recent mouse event.
	 * @param dropTarget
	 *            The drop target for this event.
	 */
	void endDrag(MouseEvent event, DropTarget dropTarget);

	/**
	 * Cancels the drag, for instance when it ends without a valid drop.
	 */
	void cancelDrag();

	/**
	 * Allow a drop target to set the operation that the drag controller should
	 * use for the current drag session.
	 * 
	 * @param operation
	 *            The new drop operation for this session.
	 */
	public void setDropOperation(int operation);

	/**
	 * Returns the operation for a drag described by the MouseEvent over the
	 * given drop target.
	 * 
	 * @param event
	 *            The MouseEvent that describes this drag operation.
	 * @param dropTarget
	 *            The drop target for this event.
	 * @return An operation that describes what the controller intends to do.
	 */
	int operationFor(MouseEvent event, DropTarget dropTarget);

	/**
	 * Is the current drag suitable for a drop upon the drop target with the
	 * given operation?
	 * 
	 * @param dropTarget
	 *            The drop target for this event.
	 * @param operation
	 *            The operation of the drop.
	 * @return true if the drop is accepted, false otherwise.
	 */
	boolean acceptDrop(DropTarget dropTarget, int operation);

	/**
	 * The default operation for this drag and drop source.
	 * 
	 * @return the default operation.
	 */
	int defaultOperation();
	
	/**
	 * Show a popup for a popup-trigger release that did not end a drag
	 */
	void showPopup(MouseEvent event);
}
