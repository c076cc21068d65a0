/*
 * Common contract of the child-list nodes: add, enumerate, index and count children.
 */
package com.selverix.transform.util.Cobol.syntaxtree;

import java.util.Enumeration;

public interface NodeListInterface extends Node {
    public void addNode(Node child);
    public Enumeration elements();
    public Node elementAt(int index);
    public int size();
}
