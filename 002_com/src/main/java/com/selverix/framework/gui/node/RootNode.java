package com.selverix.framework.gui.node;

/**
 * The tree base node under the package name some callers import.
 */
public class RootNode extends com.selverix.framework.gui.tree.RootNode {

    public RootNode() {
        super();
    }

    public RootNode(Object userObject) {
        super(userObject);
    }
}
