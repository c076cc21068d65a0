package com.selverix.framework.gui.tree;

/**
 * Tree user object with a caption, the text the tree shows for the node.
 */
public class CaptionNode {

    protected String caption;

    public CaptionNode() {
    }

    public CaptionNode(String caption) {
        this.caption = caption;
    }

    public CaptionNode(CaptionNode other) {
        this.caption = other.caption;
    }

    public String getCaption() {
        return caption;
    }

    public String getNodeName() {
        return caption;
    }

    public void setDisplayLabel(String caption) {
        this.caption = caption;
    }

    public String toString() {
        return caption;
    }
}
