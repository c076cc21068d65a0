package com.selverix.transform.util.dtd;

import java.util.List;

/**
 * Structure exception class
 */
public class StructureException extends Exception{
    /**
     * root missing error
     */
    public static final int ROOT_MISSING = 1;

    /**
     * root duplicate error
     */
    public static final int ROOT_DUPLICATE = 2;

    /**
     * file too large error
     */
    public static final int TOO_LARGE = 3;

    /**
     * root invalid error
     */
    public static final int ROOT_INVALID = 4;

    /**
     * substructure null error
     */
    public static final int SUBSTRUCTURE_NULL = 5;

    /**
     * reader null error
     */
    public static final int READER_NULL = 6;

    /**
     * file name null error
     */
    public static final int FILE_NAME_NULL = 7;

    /**
     * substructure element type error
     */
    public static final int SUBSTRUCTURE_TYPE_INVALID = 8;

    /**
     * element not found error
     */
    public static final int ELEMENT_NOT_FOUND = 9;

    /**
     * cross references depth error
     */
    public static final int CROSS_REFERENCE_DEPTH = 20;

    /**
     * cross references
     */
    public static final int CROSS_REFERENCE = 21;

    /**
     * no root element message
     */
    public static final String NO_ROOT_MESSAGE = "no root";

    /**
     * many root elements message
     */
    public static final String MANY_ROOTS_MESSAGE = "many roots";

    /**
     * too big message
     */
    public static final String TOO_BIG_MESSAGE = "too big";

    /**
     * Root element isn't found message
     */
    public static final String ROOT_NOT_FOUND_MESSAGE = "Root element isn't found";

    /**
     * Substructure element could not not be null! message
     */
    public static final String SUBSTRUCTURE_NULL_MESSAGE = "Substructure element could not not be null!";

    /**
     * Invalid substructure element object type!
     */
    public static final String SUBSTRUCTURE_TYPE_MESSAGE = "Invalid substructure element object type!";

    /**
     * cross references message
     */
    public static final String CROSS_REFERENCE_MESSAGE = "Contains cross referances";

    /**
     * file name null message
     */
    public static final String FILE_NAME_NULL_MESSAGE = "file name is null";

    /**
     * reader null message
     */
    public static final String READER_NULL_MESSAGE = "reader is null";

    /**
     * references list
     */
    private List references = null;

    /**
     * error type
     */
    private int errorType = 0;

    /**
     * public type and message StructureException constructor
     */
    public StructureException(int type, String msg){
        // Type and message are paired by the caller, so nothing here ties a code to its message
        // constant.
        super(msg);
        // The type is not checked against the constants above, so any int is kept as given.
        errorType = type;
    }

    /**
     * public <code>references</code> parameter
     * StructureException constructor
     */
    public StructureException(int type, String msg, List references){
        super(msg);
        errorType = type;
        // The list is kept by reference, not copied, so later changes made by the caller show
        // through getReferences.
        this.references = references;
    }

    /**
     * Error type getter
     * @return error type
     */
    public int getErrorType(){
        // Both constructors overwrite the field's initial 0, so 0 appears only if a caller passed
        // it.
        return errorType;
    }

    /**
     * references setter
     * @param references references
     */
    public void setReferences(List references){
        // Replaces any list given to the constructor; passing null makes getReferences return null
        // again.
        this.references = references;
    }

    /**
     * references getter
     * @return list or null
     */
    public List getReferences(){
        // Returns null unless a list came from the three-argument constructor or setReferences, so
        // callers must check before iterating.
        return references;
    }
}
