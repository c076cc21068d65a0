/*
 * Builds the popup menu for an element node in the transform tree. It offers one item for each
 * drop action that the tree accepts at the given path. Each check calls tree.canDrop with an
 * action and a mode, and each accepted pair becomes a HighlightMenuItem wrapping getDropAction for
 * that same pair. Items are added in the order they are checked, and every item has its icon
 * removed.
 */
package com.selverix.transform.gui.tree;

import com.selverix.framework.gui.HighlightMenuItem;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.dnd.DragController;

import java.awt.dnd.DnDConstants;

import javax.swing.JMenuItem;
import javax.swing.tree.TreePath;

/** Popup menu specific to XML element node
 * 
 */
public class ElementNodeMenu extends DropMenu {

    /**
     * @param tree source of drag/copy target 
     * @param dragController controller maintaining container being dropped on
     * @param path the location where drop adjustments will be made
     */
    public ElementNodeMenu(TransformTree tree, DragController dragController, TreePath path) {
        super(tree, dragController, path);
        
        // An identity comparison decides the case: only when the drag controller is this same tree
        // are move and plain copy offered.
        if (tree == dragController) {
            // copy or move within same tree
            if (tree.canDrop(dragController, path, DnDConstants.ACTION_MOVE, 0)) {
                JMenuItem item = new HighlightMenuItem(getDropAction(DnDConstants.ACTION_MOVE, 0));
                item.setIcon(null);
                this.add(item);
            }
            if (tree.canDrop(dragController, path, DnDConstants.ACTION_COPY, 0)) {
                JMenuItem item = new HighlightMenuItem(getDropAction(DnDConstants.ACTION_COPY, 0));
                item.setIcon(null);
                // The copy item keeps the action from getDropAction but takes its label, mnemonic
                // and tooltip from the "copyTree" resource entries.
                String name = GuiResources.getDefaultString("copyTree");
                item.setText(GuiResources.getDisplayText(name));
                item.setMnemonic(GuiResources.getMnemonic(name));
                item.setToolTipText(GuiResources.getDefaultString("copyTreeToolTip"));
                this.add(item);
            }
        } else {
            // For another source the menu lists, when accepted, copy with mode 3, copy with mode
            // 2, action 0 with mode 0, then copy with mode 0.
            if (tree.canDrop(dragController, path, DnDConstants.ACTION_COPY, 3)) {
                JMenuItem item = new HighlightMenuItem(getDropAction(DnDConstants.ACTION_COPY, 3));
                item.setIcon(null);
                this.add(item);
            }
            if (tree.canDrop(dragController, path, DnDConstants.ACTION_COPY, 2)) {
                JMenuItem item = new HighlightMenuItem(getDropAction(DnDConstants.ACTION_COPY, 2));
                item.setIcon(null);
                this.add(item);
            }

            // Action value 0 equals DnDConstants.ACTION_NONE.
            if (tree.canDrop(dragController, path, 0, 0)) {
                JMenuItem item = new HighlightMenuItem(getDropAction(0, 0));
                item.setIcon(null);
                this.add(item);
            }
            if (tree.canDrop(dragController, path, DnDConstants.ACTION_COPY, 0)) {
                JMenuItem item = new HighlightMenuItem(getDropAction(DnDConstants.ACTION_COPY, 0));
                item.setIcon(null);
                this.add(item);
            }
        }
    }

}
