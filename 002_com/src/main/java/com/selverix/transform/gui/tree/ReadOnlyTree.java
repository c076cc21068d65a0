/*
 * Transform tree that reports every path as invalid, so no path passes its isValidPath check.
 */
package com.selverix.transform.gui.tree;

import javax.swing.RootPaneContainer;
import javax.swing.tree.TreePath;

public class ReadOnlyTree extends TransformTree {
    public ReadOnlyTree(RootPaneContainer rootContainer) {
        super(rootContainer);
    }

    public boolean isValidPath(TreePath path) {
        return false;
    }
}
