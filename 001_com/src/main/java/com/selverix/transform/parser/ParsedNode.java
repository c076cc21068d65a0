package com.selverix.transform.parser;

/**
 * Common interface for the field nodes of a segment.
 */
public interface ParsedNode {

    /**
     * Return a string representation of the object.
     *
     * @return a string representation of the object
     */
    public String toString();


    // ----------------------------------------------------------

    /**
     * Return a string representation of the object.
     * @param indent indentation level
     * @return a string representation of the object
     */
    public String format(int indent);

    // ----------------------------------------------------------

}
