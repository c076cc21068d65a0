/*
 * Popup menu listing the drop choices for a node dragged in the transform tree. Each choice pairs
 * an operation, 0 to 2, with a gesture, 0 to 3. The tree's canDrop decides which pairs appear, and
 * its performDrop runs the chosen one. Actions are built lazily and cached per pair, and hiding or
 * cancelling the menu ends the drag through the node's cancelDrag.
 */
package com.selverix.transform.gui.tree;

import com.selverix.framework.gui.Actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.tree.TreePath;

/**
 * A popup menu used to display a list of drop options after dragging a node in a tree view.
 */
public class DropMenu extends com.selverix.framework.gui.SelverixPopupMenu implements PopupMenuListener {
	protected TransformTree handler;
	protected com.selverix.framework.gui.dnd.DragController node;
	protected TreePath path;
	protected Action[][] actions;

	public DropMenu(TransformTree handler, com.selverix.framework.gui.dnd.DragController node, TreePath path) {
		this.handler = handler;
		this.node = node;
		this.path = path;
		// Indexed [operation][gesture]; a pair outside 3 by 4 throws
		// ArrayIndexOutOfBoundsException in getDropAction.
		actions = new Action[3][4];
		addPopupMenuListener(this);
	}

	public DropMenu(TransformTree handler, com.selverix.framework.gui.dnd.DragController node, TreePath path, boolean addMenuItems) {
		this(handler, node, path);

		if (addMenuItems) {
			// Gesture is the outer loop, so items are grouped by gesture and then ordered by
			// operation.
			for (int gesture=0; gesture<4; gesture++) {
				for (int operation=0; operation<3; operation++) {
					if (handler.canDrop(node, path, operation, gesture)) {
						JMenuItem drop = new com.selverix.framework.gui.HighlightMenuItem(getDropAction(operation, gesture));
						// Clears any icon the action supplies, so the items show text only.
						drop.setIcon(null);
						add(drop);
					}
				}			
			}
		}
	}

	/**
	 * Returns the cached action for the pair and creates it on first use. The resource keys are
	 * built from the two numbers; for example, operation 1 and gesture 2 give drop_1_2 and
	 * dropToolTip_1_2. The listener uses this menu's node and path when it calls performDrop.
	 */
	public Action getDropAction(final int operation, final int gesture) {
		if (actions[operation][gesture] == null) {
			ActionListener listener = new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					handler.performDrop(node, path, operation, gesture);
				}
			};
			String key = "drop_" + operation + "_" + gesture;//TRANSLATOR IGNORE
			String keyTooltip = "dropToolTip_" + operation + "_" + gesture;//TRANSLATOR IGNORE
			actions[operation][gesture] = Actions.createActionFromKey(listener, key, keyTooltip, 0, 0, null);
		}
		return actions[operation][gesture];
	}

	/**
	 * Cancels the drag on the node when the menu is closed.
	 * @param pme the event giving the menu details.
	 */
	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent pme) {
		node.cancelDrag();
	}

	@Override
	public void popupMenuCanceled(PopupMenuEvent pme) {
		// A cancel follows the same path as hiding, so the drag is cancelled either way.
		popupMenuWillBecomeInvisible(pme);
	}

	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent pme) {
	}
}
