/*
 * Defines a second copybook-package exception under the same parent, carrying 602-series codes.
 * Its constructors mirror the 603 class: each delegates to the four-argument form with null for
 * any omitted message, arguments or cause.
 */
package com.selverix.transform.util.copybook;

public class TransformFailure extends com.selverix.transform.TransformException
{
    public static final String CODE_602_0001="602-0001";
    public static final String CODE_602_0002="602-0002";
    public static final String CODE_602_0003="602-0003";

    /**
     * The plain message is passed on as a template with no arguments.
     */
    public TransformFailure(String errCode, String errMessage) {
        this(errCode, errMessage, null, null);
    }

    public TransformFailure(String errCode, Exception ex) {
        this(errCode, null, null, ex);
    }

    public TransformFailure(String errCode, String templateMsg, String[] templateArgs) {
        this(errCode, templateMsg, templateArgs, null);
    }

    public TransformFailure(String errCode, String templateMsg, Throwable cause) {
        this(errCode, templateMsg, null, cause);
    }

    public TransformFailure(String errCode, String templateMsg, String[] templateArgs, Throwable cause) {
        super(errCode, templateMsg, templateArgs, cause);
    }


}
