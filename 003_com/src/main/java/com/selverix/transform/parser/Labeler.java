/*
 * Interface for objects that give a label for each nesting depth.
 */
package com.selverix.transform.parser;

public interface Labeler
{
    public String toString();
    public String labelAt(int depth);
}
