package com.selverix.transform.dictionary;

import com.selverix.transform.util.Cursor;
import com.selverix.transform.util.DataFormat;

/**
 * <p>
 * <code>DictionaryItem</code>s represent nodes in a dictionary definition.
 */
public interface DictionaryItem extends Cursor {
    /**
     * Gets <strong>name </strong> of the definition.
     * 
     * @return name of the dictionary data field or tag
     */
    String getName();

    /**
     * Gets <strong>kind </strong> of the definition.
     * 
     * @return kind of the definition
     */
    byte getKind();

    /**
     * Gets <strong>expected data format</strong> of the definition.
     * 
     * @return data format if any, or <code>null</code>
     */
    DataFormat getFormat();

    /**
     * Tells whether this definition is compatible with another item. The interface leaves the
     * criteria to each implementation.
     */
    boolean isCompatibleWith(DictionaryItem other);

    /**
     * Gets <strong>description</strong> of the definition.
     *
     * @return understandable description of definition, or <code>null</code>
     */
    String getDescription();
}
