package com.selverix.transform.kernel.output;

/**
 * Interchange casts its elements to this type but joins their toString results.
 */
public interface Section {
    /**
     * @return string describing the section. 
     */
    public String describe();
}
