package com.selverix.transform.util.parser.node;

import java.util.Enumeration;

/**
 * Node that owns an ordered list of children, reachable by index from 0 to childCount()-1.
 */
public interface NodeCollection extends Node2 {
    public void addChild(Node2 child);
    public Enumeration children();
    public Node2 getChild(int index);
    public int childCount();
}
