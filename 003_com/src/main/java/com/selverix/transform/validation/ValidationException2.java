/*
 * Carries validation failures through TransformException, with a level string such as ERROR or
 * WARN, a message code, optional format arguments and an optional cause. Every shorter constructor
 * fills the missing pieces with null and delegates to the four-argument one.
 */
package com.selverix.transform.validation;

import com.selverix.transform.TransformException;

public class ValidationException2 extends TransformException
{
    /**
     * These codes are passed as the second constructor argument. ValidationHandler reports the
     * mismatch, missing and count codes at ERROR level and the invalid-value code at WARN level.
     */
    public static final String ERR_ELEMENT_MISMATCH = "900-0001";
    public static final String ERR_RECORD_MISSING = "900-0002";
    public static final String ERR_RECORDSET_MISSING = "900-0004";
    public static final String ERR_RECORD_COUNT = "900-0003";
    public static final String ERR_RECORDSET_COUNT = "900-0005";
    public static final String WARN_INVALID_VALUE = "900-0006";
    public static final String ERR_UNKNOWN_VALUE= "900-1000";
    public static final String ERR_LICENSE_STATE = "900-1001";
    public static final String ERR_GENERIC = "900-1002";


    public ValidationException2(String level,
                               String defaultKey)
    {
        this(level, defaultKey, null, null);
    }

    /**
     * No code is given; ValidationHandler uses this form to wrap SAX, emitter and error-handler
     * failures, keeping the level.
     */
    public ValidationException2(String level,
                               Throwable cause)
    {
        this(level, null, null, cause);
    }

    public ValidationException2(String level,
                               String defaultKey,
                               String[] args)
    {
        this(level, defaultKey, args, null);
    }
    
    public ValidationException2(String level,
                               String defaultKey,
                               Throwable cause)
    {
        this(level, defaultKey, null, cause);
    }

    public ValidationException2(String level,
            	                String defaultKey,
            	                String[] args,
            	                Throwable cause)
    {
        super(level, defaultKey, args, cause);
   }
}
