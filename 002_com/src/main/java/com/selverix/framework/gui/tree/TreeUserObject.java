package com.selverix.framework.gui.tree;

/**
 * Named user object of a tree node; renaming the node replaces it with a new one.
 */
public class TreeUserObject {

    protected String name;

    public TreeUserObject(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String toString() {
        return name;
    }
}
