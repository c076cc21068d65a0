package com.selverix.transform.util.c.expr;

import com.selverix.transform.TransformException;

/**
 * Error raised while checking or parsing a step expression. The args for both codes are the
 * expected text, the text found, and the expression or the part of it read so far.
 */
public class ExprException extends TransformException
{
    public static final String ERROR_CODE_MISMATCH  = "601-0001";
    public static final String ERROR_CODE_BAD_START = "601-0002";

    //messages for all problems
    public ExprException(String severity, String errorCode)
    {
	this(severity,errorCode,null,null);
    }

    //messages for system problem
    public ExprException(String severity, Exception nested)
    {
	this(severity,null,null,nested);
    }

    //messages for all problems
    public ExprException(String severity, String errorCode, String[] args)
    {
	this(severity,errorCode,args,null);
    }

    //messages for all problems
    public ExprException(String severity, String errorCode, Exception next)
    {
	this(severity,errorCode,null,next);
    }

    //messages for all problems
    public ExprException(String severity, String errorCode, String[] args, Exception next)
    {
	super(severity,errorCode,args,next);
    }

}
