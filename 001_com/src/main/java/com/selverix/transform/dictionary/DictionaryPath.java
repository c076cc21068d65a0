package com.selverix.transform.dictionary;

/**
 * A <code>DictionaryPath</code> object contains the file path of the given dictionary file
 * which can be an absolute or relative path.
 *
 */
public class DictionaryPath {
    // absolute or relative dictionary path
    String path;
    // relative or absolute path flag
    boolean relative;

    public DictionaryPath(String path, boolean relative) {
        this.path = path;
        this.relative = relative;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        // For example, a relative path "dic/a.xml" prints as "Relative path is :dic/a.xml".
        if (relative) {
            sb.append("Relative path is :"+path);
        }
        else {
            sb.append("Absolute path is :"+path);
        }
        return sb.toString();
    }
}
