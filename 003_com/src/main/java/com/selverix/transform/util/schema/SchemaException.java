/*
 * Carries a numeric error code next to the message for schema loading and lookup failures, with an
 * optional list of elements tied to the failure. The ERR_ constants are the codes passed to the
 * constructors and the MSG_ constants are reusable message texts, so callers can branch on getCode
 * instead of parsing the message.
 */
package com.selverix.transform.util.schema;

import java.util.List;

public class SchemaException extends Exception {
    public static final int ERR_NO_ROOT = 1;
    public static final int ERR_TOO_MANY_ROOTS = 2;
    public static final int ERR_NAMESPACE_REQUIRED = 3;
    public static final int ERR_WRONG_STRUCTURE = 4;
    public static final int ERR_WRONG_ROOT = 5;
    public static final int ERR_INVALID_TYPE = 7;
    public static final int ERR_MISSING_ELEMENT = 8;
    public static final int ERR_CROSS_REFERENCE = 9;
    public static final int ERR_DUPLICATE_DEFINITION = 20;
    public static final int ERR_CONFLICT = 21;
    public static final int ERR_NULL_SUBSTRUCTURE = 22;
    public static final int ERR_NULL_QNAME = 23;

    public static final String MSG_NO_ROOT_ELEMENT = "no root element";
    public static final String MSG_TOO_MANY_ROOT_ELEMENTS =
            "too many root elements";
    public static final String MSG_WRONG_ROOT = "wrong root";
    public static final String MSG_WRONG_STRUCTURE = "wrong structure";

    public static final String MSG_CROSS_REFERENCE =
            "Contains cross referances!";

    public static final String MSG_FILE_NAME_NULL = "file name is null";
    public static final String MSG_READER_NULL = "reader is null";

    public static final String MSG_SCHEMA_NULL = "schema is null";
    public static final String MSG_QNAME_NULL =
            "Qulified name cannot be null";

    public static final String MSG_SUBSTRUCTURE_NULL =
            "Substructure element could not not be null!";
    public static final String MSG_SUBSTRUCTURE_INVALID =
            "Invalid substructure element !";

    /**
     * Related elements; stays null unless given through the three-argument constructor or
     * setElements.
     */
    private List elements = null;

    /**
     * Set from the type argument of either constructor; any int is accepted, the ERR_ constants
     * being the values used in this package.
     */
    private int code = 0;

    /**
     * Constructor for SchemaException.
     */
    public SchemaException(int type, String msg) {
        super(msg);
        this.code = type;
    }

    public SchemaException(int type, String msg, List elements) {
        super(msg);
        this.code = type;
        this.elements = elements;
    }

    public int getCode() {
        return this.code;
    }

    public void setElements(List elements) {
        this.elements = elements;
    }

    public List getElements() {
        return this.elements;
    }

}
