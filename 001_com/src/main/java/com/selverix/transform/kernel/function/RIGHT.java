/*
 * Returns the last n characters of the first argument, where n is the second argument parsed as an
 * int. verifyArgument checks a constant second argument ahead of execution. A non-constant one is
 * only parsed in execute, where a bad number throws NumberFormatException.
 */
package com.selverix.transform.kernel.function;

import com.selverix.transform.TransformException;
import com.selverix.transform.tree.Field;

import java.util.List;

public class RIGHT extends AbstractFunction
{
	private static final String DEFAULT_DESCRIPTION = "Gets the rightmost substring of str (from strlen-len to strlen)";

	private static final String DESCRIPTION_KEY = "function.RIGHT.description";

	/**
	 * constructor
	 */

	public RIGHT()
	{
		this.setName("RIGHT");
		setDescription(DESCRIPTION_KEY, DEFAULT_DESCRIPTION);
		argCount = 2;
	}

	public Object execute() throws Exception
	{
		String str = (String) this.getFunctionContext().getArgument(0)
				.getValueInstance();
		String str_len = (String) this.getFunctionContext().getArgument(1)
				.getValueInstance();
		int len = Integer.parseInt(str_len);
		try
		{
			// For "abcdef" and 2, the range is 4..6, giving "ef". A count above the length (start
			// below zero) or below zero (start past the end) throws, and the whole string is
			// returned. A null string gives null.
			return str.substring(str.length()-len, str.length());
		}
		catch (StringIndexOutOfBoundsException ex)
		{
			return str;
		}
		catch (NullPointerException npe)
		{
			return null;
		}
	}
	
    /**
     * 
     * verify if the second element of argument is a string which represents a number
     * 
     * @param argList list of argument fields
     * @throws FunctionException
     */
    public void verifyArgument(List argList) 
        throws FunctionException
    {
        // Assumes the list holds at least two fields. Each failure is reported as a FATAL_ERROR
        // FunctionException carrying the function name and a reason.
        Field f = (Field)argList.get(1);
        
        if (!f.isConstant())
            return;
        
        String value = null;
        try
        {
            value = f.getValue();   
        }
        catch (TransformException e)
        {
        	FunctionException fe = new FunctionException(
    	            "FATAL_ERROR",
    	            "function.run.argValErr",
    				new String[] { name, "fail to get value"});
    	        throw fe;        
		}
        
        if (value == null || value.trim().length() == 0)
        {
        	FunctionException fe = new FunctionException(
    	            "FATAL_ERROR",
    	            "function.run.argValErr",
    				new String[] { name, "empty value"});
    	        throw fe;
        }
        
        try
        {
            Integer.parseInt(value);   
        }
        catch(NumberFormatException nfe)
        {
            FunctionException fe = new FunctionException(
                "FATAL_ERROR",
                "function.run.argValErr",
				new String[] { name, nfe.getMessage()});
	        throw fe;
        }
    }
	
	
	public Class getReturnType()
	{
		return java.lang.String.class;
	}
}
