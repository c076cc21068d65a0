/*
 * Overwrites part of the first argument with the start of the second. The number of characters
 * comes from the fourth argument and the 1-based position from the third, and the result is
 * returned as a string.
 */
package com.selverix.transform.kernel.function;

public class REP extends AbstractFunction
{
	private static final String DEFAULT_DESCRIPTION = "Replaces an alpha"
			+" substring within a string with another substring.";

	private static final String DESCRIPTION_KEY = "function.REP.description";

	public REP()
	{
		this.setName("REP");
		setDescription(DESCRIPTION_KEY, DEFAULT_DESCRIPTION);
		argCount = 4;
	}

	public Object execute() throws Exception
	{
		String str_targetStr = (String) getFunctionContext().getArgument(0)
				.getValueInstance();
		String originStr = (String) getFunctionContext().getArgument(1)
				.getValueInstance();	
		String str_targetPos = (String) getFunctionContext().getArgument(2)
				.getValueInstance();
		String str_originLen = (String) getFunctionContext().getArgument(3)
				.getValueInstance();
		
	    StringBuffer targetStr = new StringBuffer(str_targetStr);
	    int targetPos = Integer.parseInt(str_targetPos);
	    int originLen = Integer.parseInt(str_originLen);
	    String str = originStr.substring(0, originLen);
	    // Deletes originLen characters starting at the 0-based index targetPos-1, then inserts the
	    // taken prefix there. With "abcdef", "XYZ", "2", "2" this gives "aXYdef".
	    StringBuffer targetStr_ = targetStr.delete(targetPos-1, targetPos-1+originLen);	    
	    targetStr = targetStr_.insert(targetPos-1, str);
		return targetStr.toString();
	}

	public Class getReturnType()
	{
		return java.lang.String.class;
	}

}
