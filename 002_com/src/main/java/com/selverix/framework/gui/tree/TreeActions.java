package com.selverix.framework.gui.tree;

import javax.swing.tree.TreePath;

/**
 * A tree whose selected node has corresponding nodes in another tree; TrackingLayer selects
 * them when the selection changes.
 */
public interface TreeActions {

    /**
     * Returns the paths in tree that correspond to path in this tree.
     */
    TreePath[] getCorrespondingPaths(TreePath path, TreeActions tree);
}
