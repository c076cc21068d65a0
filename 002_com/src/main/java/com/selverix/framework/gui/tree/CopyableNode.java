package com.selverix.framework.gui.tree;

/**
 * Named tree user object that a tree copies through its copy constructor.
 */
public class CopyableNode extends TreeUserObject {

    public CopyableNode(String name) {
        super(name);
    }

    public CopyableNode(CopyableNode other) {
        super(other.name);
    }
}
