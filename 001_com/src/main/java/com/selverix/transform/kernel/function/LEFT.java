package com.selverix.transform.kernel.function;

import com.selverix.transform.TransformException;
import com.selverix.transform.tree.Field;

import java.util.List;

/**
 * Get a Left part of a string
 * end returns it as a new String
 */

public class LEFT extends AbstractFunction
{
	private static final String DEFAULT_DESCRIPTION = "Get left part of str up to pos 'len'.";
	private static final String DESCRIPTION_KEY = "function.LEFT.description";

	/**
	 * Constructor for the LEFT object
	 */
	public LEFT()
	{
		setName( "LEFT" );
		setDescription( DESCRIPTION_KEY, DEFAULT_DESCRIPTION );
		argCount = 2;
	}

	/**
	 * Split the string content and return a sub-string.
	 */
	public Object execute() throws Exception
	{
		String str     = (String) getFunctionContext().getArgument( 0 ).getValueInstance();
		String str_len = (String) getFunctionContext().getArgument( 1 ).getValueInstance();
		// Parsed outside the try, so a non-integer length throws NumberFormatException to the
		// caller.
		int len = Integer.parseInt(str_len);
		try
		{
			// "abcdef", 3 gives "abc". A length beyond the string, or a negative length, returns
			// the whole string. A null string returns null.
			return str.substring(0, len);
		}
		catch ( StringIndexOutOfBoundsException ex )
		/* Check may have been carried for functions, table, etc, in verifyArgs()
		   but nonetheless we should handle excpetion */
		{	// doesn't have the len characters, so return the original string
			return str;
		}
		catch(NullPointerException npe ){
			return null;
		}
		
	}
	
	/**
	 * For constant check numberic format of string length.
	 */
	public void verifyArgument( List argList ) throws FunctionException
	{
		Field f = (Field) argList.get(1);
		if(!f.isConstant()) return;
		String value = null;
		try {
			value = f.getValue();
		} catch (TransformException e) {
			FunctionException fe = new FunctionException( "FATAL_ERROR", "function.run.argValErr", new String[] { name, "fail to get value" } ) ;
			throw fe ;
		}
		if( value == null ||  value.trim().length() == 0) {
			FunctionException fe = new FunctionException( "FATAL_ERROR", "function.run.argValErr", new String[] { name, "empty value" } ) ;
			throw fe ;
		}
		try {
			Integer.parseInt( value ) ;
			return; // is a number
		} catch( NumberFormatException nfe ) {
			FunctionException fe = new FunctionException( "FATAL_ERROR", "function.run.argValErr", new String[] { name, nfe.getMessage() } ) ;
			throw fe ;
		}
	}

	public Class getReturnType()
	{
		return String.class;
	}

}
