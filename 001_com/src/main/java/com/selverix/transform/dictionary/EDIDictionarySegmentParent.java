package com.selverix.transform.dictionary;

/**
 * Owner of segments. Its path prefixes every segment path and error message.
 */
public interface EDIDictionarySegmentParent {

   /**
    * @return the path for this element in the dictionary
    */
    public String getPath();
}
