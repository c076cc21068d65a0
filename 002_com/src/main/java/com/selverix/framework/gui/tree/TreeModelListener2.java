package com.selverix.framework.gui.tree;

/**
 * A tree model that validates the values it is given.
 */
public interface TreeModelListener2 extends ValidatingTreeModel {
}
