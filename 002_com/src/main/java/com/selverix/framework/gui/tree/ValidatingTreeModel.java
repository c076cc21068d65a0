package com.selverix.framework.gui.tree;

import javax.swing.tree.TreePath;

/**
 * A tree model that checks a new value before it is applied.
 */
public interface ValidatingTreeModel {

    /**
     * @return null if the value is valid, else an error message ("" for the standard one)
     */
    String validateValue(TreePath path, Object value);
}
