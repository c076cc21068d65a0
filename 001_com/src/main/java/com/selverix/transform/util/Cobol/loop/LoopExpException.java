/*
 * Error raised while reading a loop expression, carrying a level, a message code, optional format
 * arguments and an optional cause, all passed on to CascadeException.
 */
package com.selverix.transform.util.Cobol.loop;

import com.selverix.transform.CascadeException;

public class LoopExpException extends CascadeException{
	/**
	 * INVALID_EXP_KEY marks a malformed expression, and INVALID_EXP_BEGIN_KEY marks one that does
	 * not start with [.
	 */
	public static final String INVALID_EXP_KEY = "601-0001";
	public static final String INVALID_EXP_BEGIN_KEY= "601-0002";
	
	/**
	 * The shorter constructors pass null for the parts they leave out.
	 */
	public LoopExpException(String level,String msgCode){
		this(level,msgCode,null,null);
	}
	public LoopExpException(String level,Exception throwable){
		this(level,null,null,throwable);
	}
	public LoopExpException(String level,String msgCode,String[] formatArgs){
		this(level,msgCode,formatArgs,null);
	}
	public LoopExpException(String level,String msgCode,Exception throwable){
		this(level,msgCode,null,throwable);
	}
	public LoopExpException(String level,String msgCode,String[] formatArgs,Exception throwable){
		super(level,msgCode,formatArgs,throwable);
	}	
}
