/*
 * Defines a copybook-package exception carrying 603-series error codes. Every constructor funnels
 * into the four-argument form, which passes the code, message template, template arguments and
 * cause to the shared parent exception. Any piece a constructor omits is passed as null.
 */
package com.selverix.transform.util.copybook;

/**
 * The superclass is named in full because it shares this class's simple name, which would
 * otherwise resolve to this class itself.
 */
public class TransformException extends com.selverix.transform.TransformException
{
		    public static final String CODE_603_0001="603-0001";
		    public static final String CODE_603_0002="603-0002";
		    public static final String CODE_603_0003="603-0003";
		    public static final String CODE_603_0004="603-0004";
		    public static final String CODE_603_0005="603-0005";
		    public static final String CODE_603_0006="603-0006";

		    public TransformException(String errCode, String errMessage) {
		        this(errCode, errMessage, null, null);
		    }

		    public TransformException(String errCode, Exception ex) {
		        this(errCode, null, null, ex);
		    }

		    public TransformException(String errCode, String templateMsg, String[] templateArgs) {
		        this(errCode, templateMsg, templateArgs, null);
		    }

		    public TransformException(String errCode, String templateMsg, Throwable cause) {
		        this(errCode, templateMsg, null, cause);
		    }

		    public TransformException(String errCode, String templateMsg, String[] templateArgs, Throwable cause) {
		        super(errCode, templateMsg, templateArgs, cause);
		    }

}
