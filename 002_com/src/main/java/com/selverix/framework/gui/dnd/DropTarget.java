package com.selverix.framework.gui.dnd;

import java.awt.event.MouseEvent;

/**
 * A dropOperation result of OP_NONE makes DragTable show a no-drop cursor and treat the target as
 * not droppable.
 */
public interface DropTarget {
	final static int OP_NONE = -1;
	final static int OP_COPY = 0;
	final static int OP_MOVE = 1;
	final static int OP_LINK = 2;
	final static int OP_COPY_OR_MOVE = 3;
	final static int OP_ALL = 4;

	/**
	 * Ask the drop target to do whatever it wants as a result of a drop. This
	 * would typically delegate out to the drag controller itself, and so forth.
	 * 
	 * @param event
	 *            The MouseEvent that describes this drop operation.
	 */
	void drop(MouseEvent event);

	/**
	 * Ask the drop target if we can drop this object.
	 * 
	 * @param event
	 *            The MouseEvent that describes this drop operation.
	 * @return true if this target can be drop upon, false otherwise.
	 */
	boolean canDrop(MouseEvent event);

	/**
	 * Asks the drop target what operation should be performed.
	 * 
	 * @param event
	 *            The drop event so far.
	 * @return The operation the drop target would like to perform, or OP_NONE.
	 */
	int dropOperation(MouseEvent event);

	/**
	 * Clear any cell hover
	 */
	void clearHover();
}
