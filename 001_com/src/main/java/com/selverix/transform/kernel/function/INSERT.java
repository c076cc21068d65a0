/*
 * Builds a string by inserting the first len characters of a source string into a target string at
 * position where. The target is the first argument and the source the second. When where falls
 * outside the target, an argValErr exception is thrown with a localized or default message.
 */
package com.selverix.transform.kernel.function;

import java.util.MissingResourceException;

/**
 * Insert substring of input string
 * into another string.
 */
public class INSERT extends AbstractFunction
{
	private static final String DEFAULT_DESCRIPTION = "Insert substring of sourceStr(from 0 up the pos len), into targetStr at position 'where'";
	private static final String DESCRIPTION_KEY = "function.INSERT.description";
	private static final String DEFAULT_ERROR_MSG = "The third argument should greater or equals 0 and less than or equals the first argument length";
	private static final String ERROR_MSG_KEY = "function.INSERT.errMsg";

	/**
	 * Constructor for the INSERT object
	 */
	public INSERT()
	{
		setName( "INSERT" );
		setDescription( DESCRIPTION_KEY, DEFAULT_DESCRIPTION );
		argCount = 4;
	}

	/**
	 * Insert substring of input string into another string
	 */
	public Object execute() throws Exception
	{
		String str_targetStr = (String) getFunctionContext().getArgument( 0 ).getValueInstance();
		String sourceStr = (String) getFunctionContext().getArgument( 1 ).getValueInstance();
		String str_where = (String) getFunctionContext().getArgument( 2 ).getValueInstance();
		String str_len = (String) getFunctionContext().getArgument( 3 ).getValueInstance();
		StringBuffer returnStr = new StringBuffer();
		// The target argument must be non-null.
		StringBuffer targetStr = new StringBuffer(str_targetStr);
		int where = Integer.parseInt(str_where);
		int len = Integer.parseInt(str_len);
		// The prefix is taken before the range check, so a len outside 0 to the source length
		// throws StringIndexOutOfBoundsException even when where is valid.
		String sourceStr_ = sourceStr.substring(0,len);
		// where may equal the target length, which appends at the end: target "abcd", source
		// "XYZ", where 2, len 2 gives "abXYcd"; where 4 gives "abcdXY".
		if (where >= 0 && where <= targetStr.length()) {
			// insert changes targetStr and returns that same buffer.
			returnStr =  targetStr.insert(where,sourceStr_);
		}else{
			// Out of range throws argValErr, with the localized message when the bundle has the
			// key.
			if(functionBundle == null){
				returnStr.append(DEFAULT_ERROR_MSG);			
				FunctionException fe = new FunctionException( "ERROR", "function.run.argValErr", new String[] { name, DEFAULT_ERROR_MSG } ) ;
				throw fe ;
			}
			try{
				// The FunctionException thrown in this try is not a MissingResourceException, so
				// it propagates; only a missing key reaches the catch and falls back to the
				// default text.
				returnStr.append(functionBundle.getString(ERROR_MSG_KEY));
				throw new FunctionException( "ERROR", "function.run.argValErr", new String[] { name, returnStr.toString() } ) ;
			}catch(MissingResourceException mre){
				returnStr.append(DEFAULT_ERROR_MSG);			
				FunctionException fe = new FunctionException( "ERROR", "function.run.argValErr", new String[] { name, DEFAULT_ERROR_MSG } ) ;
				throw fe ;			
			}
		}
		return returnStr.toString();
	}

	public Class getReturnType()
	{
		return String.class;
	}

}
