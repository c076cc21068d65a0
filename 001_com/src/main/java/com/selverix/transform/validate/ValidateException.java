package com.selverix.transform.validate;

import com.selverix.transform.CascadeException;

/**
 * 校验错误异常类,继承了<code>CascadeException</code> 包括recordset结构错误,record,
 * recordset的最大循环次数超出错误, 以及事件结构错误,一般事件结构错误不用人工处理.
 */
public class ValidateException extends CascadeException {


	//错误堆栈异常码
	public static final String SAX_EVENT_ERROR = "900-0001";
	/**
	 * Each code is paired with an args array at its use site. The missing-record codes take the
	 * name. The loop codes take the name, the actual count and the maximum.
	 */
	public static final String MANDATORY_RECORD_MISSING_ERROR = "900-0002";
	public static final String MANDATORY_RECORDSET_MISSING_ERROR = "900-0004";
	public static final String RECORD_LOOP_ERROR = "900-0003";
	public static final String RECORDSET_LOOP_ERROR = "900-0005";
	public static final String NONE_DEFINED_FIELD_ERROR = "900-0006";
	public static final String ERROR_IN_LINE = "900-1000";
	public static final String ERROR_ABOVE_LINE = "900-1001";
	public static final String ERROR_END_LINE = "900-1002";


	/**
	 * 定义字段校验错误异常
	 * 
	 * @param level
	 *            错误级别
	 * @param msgCode
	 *            错误码
	 */
	public ValidateException(String level, String msgCode) {
		// Every constructor delegates to the four-argument one, passing null for what it lacks.
		this(level, msgCode, null, null);
	}
	
	/**
	 * 堆栈异常
	 * 
	 * @param level
	 *            错误级别
	 * @param throwable
	 *            异常对象
	 */
	public ValidateException(String level, Throwable throwable) {
		// No message code is set. The level and the wrapped cause carry the error.
		this(level, null, null, throwable);
	}

	/**
	 * 定义字段校验错误异常
	 * 
	 * @param level
	 *            错误级别
	 * @param msgCode
	 *            错误码
	 * @param args
	 *            参数
	 */
	public ValidateException(String level, String msgCode, String[] args) {
		this(level, msgCode, args, null);
	}
	
	/**
	 * 定义字段校验错误异常
	 * 
	 * @param level
	 *            错误级别
	 * @param msgCode
	 *            错误码
	 * @param throwable
	 *            另一个异常对象
	 */
	public ValidateException(String level, String msgCode, Throwable throwable) {
		this(level, msgCode, null, throwable);
	}

	/**
	 * 定义字段校验错误异常
	 * 
	 * @param level
	 *            错误级别
	 * @param msgCode
	 *            错误码
	 * @param args
	 * 	          参数
	 * @param throwable
	 *            另一个异常对象
	 */
	public ValidateException(String level, String msgCode, String[] args,
			Throwable throwable) {
		super(level, msgCode, args, throwable);
	}
}
