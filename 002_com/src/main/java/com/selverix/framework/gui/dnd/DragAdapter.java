/*
 * Turns mouse, key and focus events from a DragController component into a drag session. A press
 * asks the controller to begin, and drags past a small threshold report the deepest DropTarget
 * under the pointer through dragOver. The release ends the drag with that target. Escape and focus
 * loss replay a release to finish the drag, and modifier key changes replay the last drag. The
 * press event, last drag event and current target carry state between calls and are reset on
 * release.
 */
package com.selverix.framework.gui.dnd;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.SwingUtilities;

public class DragAdapter implements MouseListener, MouseMotionListener,
		KeyListener, FocusListener {
	private Container container;
	/**
	 * Only showPopup goes through this field; the other callbacks use the event's source cast to
	 * DragController.
	 */
	private DragController controller;

	private transient boolean dragging;
	private transient DropTarget dropTarget;
	/**
	 * Press that began the current gesture; while it is set, further presses are ignored, and its
	 * point is the origin for the threshold and for dragOver.
	 */
	private transient MouseEvent pressEvent;
	private transient boolean dragStarted;
	private transient MouseEvent lastDragEvent;

	public DragAdapter(Container container, DragController controller) {
		this.container = container;
		this.controller = controller;
	}
	
	@Override
	public void mousePressed(MouseEvent event) {
		if (pressEvent != null) return;
		
		Object source = event.getSource();
		if (!(source instanceof DragController)) return;
		DragController controller = (DragController) source;

		dragging = controller.beginDrag(event);
		pressEvent = event;
	}

	@Override
	public void mouseDragged(MouseEvent event) {
		if (!dragging) return;
		
		Object source = event.getSource();
		if (!(source instanceof DragController)) return;
		DragController controller = (DragController) source;

		if (!controller.canDrag(event)) {
			return;
		}
		
		// ignore small movements until the drag has started
		if (!dragStarted && pressEvent != null) {
			Point original = pressEvent.getPoint();
			Point current = event.getPoint();
			
			// Both axes must stay under 10 pixels to be ignored: a press at (5,5) dragged to
			// (14,12) moves 9 and 7 and is skipped, while (16,5) moves 11 on x and starts the
			// drag.
			if (Math.abs(original.x - current.x) < 10 && Math.abs(original.y - current.y) < 10) {
				return;
			}
		}
		dragStarted = true;
		lastDragEvent = event;

		Point p = SwingUtilities.convertPoint(event.getComponent(), event
				.getPoint(), container);
		Component c = SwingUtilities.getDeepestComponentAt(container, p.x, p.y);
		
		// Tell the previous target to drop its hover highlight once the pointer is over a
		// different component.
		if (dropTarget != null && dropTarget != c) {
			dropTarget.clearHover();
		}

		dropTarget = c instanceof DropTarget ? (DropTarget) c : null;
		controller.dragOver(event, dropTarget, pressEvent.getPoint());
	}

	@Override
	public void mouseReleased(MouseEvent event) {
		if (pressEvent != null) {
			// Rebuilds the release so it counts as a popup trigger when the press was one, since
			// platforms differ on which event carries the flag.
			event = new MouseEvent(event.getComponent(), event.getID(), event
					.getWhen(), event.getModifiers(), event.getX(),
					event.getY(), event.getClickCount(), event
							.isPopupTrigger()
							|| pressEvent.isPopupTrigger());
			pressEvent = null;
		}
		lastDragEvent = null;
		if (dragging) {
			dragging = false;
			Object source = event.getSource();
			if (source instanceof DragController) {
				DragController controller = (DragController) source;
				controller.endDrag(event, dropTarget);
			}
		}
		dropTarget = null;

		// A popup is offered only when the release did not finish a started drag.
		if (dragStarted) {
			dragStarted = false;
		} else if (event.isPopupTrigger()) {
			controller.showPopup(event);
		}
	}

	@Override
	public void mouseMoved(MouseEvent event) {
		Object source = event.getSource();
		if (!(source instanceof DragController)) {
			return;
		}
		DragController controller = (DragController) source;
		if (controller.isOverCell(event)) {
			controller.setCellHover();
		}
		else {
			controller.clearCellHover();
		}
	}

	@Override
	public void mouseExited(MouseEvent event) {
		Object source = event.getSource();
		if (!(source instanceof DragController)) {
			return;
		}
		DragController controller = (DragController) source;
		controller.clearCellHover();
	}

	@Override
	public void keyPressed(KeyEvent event) {
		if (!dragStarted) {
			return;
		}
		if (lastDragEvent == null) {
			return;
		}
		Component c = lastDragEvent.getComponent();
		// Escape clears the target before replaying a release on the dragged component, so the
		// drag ends with a null target instead of a drop.
		if (event.getKeyCode() == KeyEvent.VK_ESCAPE) {
			if (dropTarget != null) {
				dropTarget.clearHover();
			}
			dropTarget = null;

			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED,
					lastDragEvent.getWhen(), lastDragEvent.getModifiers(),
					lastDragEvent.getX(), lastDragEvent.getY(), lastDragEvent
							.getClickCount(), lastDragEvent.isPopupTrigger()));
		}
		else if (event.getModifiers() != lastDragEvent.getModifiers()) {
			// Replay the last drag with the new key modifiers so dragOver can recompute the
			// operation; the replay then becomes lastDragEvent, so unchanged modifiers do not
			// repeat it.
			c.dispatchEvent(new MouseEvent(c, lastDragEvent.getID(), 
					lastDragEvent.getWhen(), event.getModifiers(), 
					lastDragEvent.getX(), lastDragEvent.getY(), 
					lastDragEvent.getClickCount(),
					lastDragEvent.isPopupTrigger()));
		}
	}

	@Override
	public void keyReleased(KeyEvent event) {
		keyPressed(event);
	}

	@Override
	public void focusLost(FocusEvent event) {
		// Losing focus mid-drag replays a release with the current target kept, as if the mouse
		// were let go there.
		if (dragStarted && lastDragEvent != null) {
			Component c = lastDragEvent.getComponent();
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED,
					lastDragEvent.getWhen(), lastDragEvent.getModifiers(),
					lastDragEvent.getX(), lastDragEvent.getY(), lastDragEvent
							.getClickCount(), lastDragEvent.isPopupTrigger()));
		}
	}

	@Override
	public void mouseClicked(MouseEvent event) {}

	@Override
	public void mouseEntered(MouseEvent event) {}

	@Override
	public void focusGained(FocusEvent event) {}

	@Override
	public void keyTyped(KeyEvent event) {}
}
