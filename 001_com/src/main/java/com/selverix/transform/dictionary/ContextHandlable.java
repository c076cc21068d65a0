package com.selverix.transform.dictionary;

import java.util.List;

/**
 * Interface for enabling a parser to share current parsing context information
 * with its dicitonary.
 *
 */
public interface ContextHandlable {
    /**
     * @return current loop level
     */
    int getCurrentLoopLevel();

    /**
     * @return the name of the current loop
     */
    String getCurrentLoopName();

    /**
     * @return the count information of the current loop
     */
    long getCurrentLoopCount();

    /**
     * @return parsed looped path information
     */
    List getCurrentLoopPath();
}
