package com.selverix.transform.validate;

import com.selverix.transform.CascadeException;

/**
 * CascadeException carrying the validation message codes. Callers in this package pass the level
 * strings "WARN" and "ERROR".
 */
public class ValidationException extends CascadeException {

    /**
     * The values are message keys and are not in declaration order. Refer to them by constant, not
     * by position.
     */
    public final static String ELEMENT_MISMATCH = "900-0001";

    public final static String MISSING_RECORD = "900-0002";

    public final static String MISSING_RECORD_SET = "900-0004";

    public final static String RECORD_LOOP_EXCEEDED = "900-0003";

    public final static String RECORD_SET_LOOP_EXCEEDED = "900-0005";

    public final static String VALUE_WARNING = "900-0006";

    public final static String GENERAL_ERROR = "900-1000";

    public final static String GENERAL_WARNING = "900-1001";

    public final static String GENERAL_FATAL = "900-1002";

    /**
     * Construct.
     * @param level String
     * @param msgCode String
     */
    public ValidationException(String level, String msgCode)
    {
        // Every constructor chains to the four-argument form. So even this short form formats
        // messages and, with a non-null level, logs when it is constructed.
        this(level, msgCode, null, null);
    }

    /**
     * Construct.
     * @param level String
     * @param throwable Throwable
     */
    public ValidationException(String level, Throwable throwable)
    {
        this(level, null, null, throwable);
    }

    /**
     * construct.
     * @param level String
     * @param msgCode String
     * @param formatArgs String[]
     */
    public ValidationException(String level, String msgCode, String[] formatArgs)
    {
        this(level, msgCode, formatArgs, null);
    }

    /**
     * constrct.
     * @param level String
     * @param msgCode String
     * @param throwable Throwable
     */
    public ValidationException(String level, String msgCode, Throwable throwable)
    {
        this(level, msgCode, null, throwable);
    }

    /**
     * construct.
     * @param level String
     * @param msgCode String
     * @param formatArgs String[]
     * @param throwable Throwable
     */
    public ValidationException(String level, String msgCode, String[] formatArgs, Throwable throwable)
    {
        super(level, msgCode, formatArgs, throwable);
    }
}
