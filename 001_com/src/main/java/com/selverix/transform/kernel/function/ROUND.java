package com.selverix.transform.kernel.function;

/**
 * 
 * ROUND function
 */

public class ROUND extends AbstractFunction
{
	private static final String DEFAULT_DESCRIPTION = "This method is used to convert to an integer string to a number.";
	private static final String DESCRIPTION_KEY = "function.ROUND.description";
	
	/**
	 * public constructor
	 */
	public ROUND()
	{
		this.setName("ROUND");
		setDescription(DESCRIPTION_KEY, DEFAULT_DESCRIPTION);
		argCount = 3;
	}
	/**************************************************************************
	 * Read the three function arguments and call the round(...) 
	 **************************************************************************/
	public Object execute() throws Exception
	{
		String str_targetNum     = (String) this.getFunctionContext().getArgument(0).getValueInstance();
		String str_extIntNum     = (String) this.getFunctionContext().getArgument(1).getValueInstance();
		String str_extDecNum     = (String) this.getFunctionContext().getArgument(2).getValueInstance();
		return round(str_targetNum, str_extIntNum, str_extDecNum);
	}

	/**************************************************************************
	 * Extract 'extIntNum' integer digits and 'extDecNum' decimal digits of the
	 * target and round that part to the nearest whole number.
	 **************************************************************************/
	public static Object round(
	    String str_targetNum	  ,
	    String str_extIntNum   ,
	    String str_extDecNum   )
	{
		double roundNum = 0.0;
		int index = 0;
		// validates the target number
		Double.parseDouble(str_targetNum);
		int extIntNum = Integer.parseInt(str_extIntNum);
		int extDecNum = Integer.parseInt(str_extDecNum);
		// find the decimal point
		index = str_targetNum.indexOf('.');	
		
		// only integer part
		if(index == -1)
			index = str_targetNum.length();
		
		String str = str_targetNum.substring(Math.max(0, index - extIntNum), Math
				.min(str_targetNum.length(), index + extDecNum + 1));

		double extNum = Double.parseDouble(str);
		roundNum = Math.signum(extNum) * Math.floor(Math.abs(extNum) + 0.5);
		
		return new Double(roundNum).toString();
	}

	public Class getReturnType()
	{
		return java.lang.String.class;
	}
}
