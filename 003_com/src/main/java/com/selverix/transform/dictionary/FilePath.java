/*
 * Pairs a path string with a flag saying whether it is relative; toString reports both.
 */
package com.selverix.transform.dictionary;

public class FilePath {
    String path;
    boolean relative;
    
    /**
     * @param path String
     * @param isRelative boolean
     */
    public FilePath(String path, boolean isRelative) {
        this.path = path;
        this.relative = isRelative;
    }
 
    /**
     * toString
     * @return String
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // The prefix depends only on the flag, so an identical path prints differently for
        // relative and absolute.
        if (relative)
            sb.append("Relative path is :" + path);
        else
            sb.append("Absolute path is :" + path);
        return sb.toString();
    }
}
