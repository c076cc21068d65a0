package com.selverix.transform.dictionary;

/**
 * Identifies a service that returns a file path.
 * 
 */
public interface PathProvider {

    /**
     * Retrieves a file path.
     * 
     * @return the path to the file
     */
    String getPath();
    
}
