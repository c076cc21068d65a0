/*
 * Repeats the first argument string the number of times given by the second argument and returns
 * the result.
 */
package com.selverix.transform.kernel.function;

public class FILL extends AbstractFunction {

	private static final String DEFAULT_DESCRIPTION="Return a string repeated by repeatTimes";
	private static final String DESCRIPTION_KEY="function.FILL.description";
	
	
	public FILL()
	   {
		  super();
		  setName("FILL");
		  setDescription(DESCRIPTION_KEY, DEFAULT_DESCRIPTION);
		  
		  argCount =2;
     
	   }

	
	/**
	 * run function
	 * @return Object
	 * @throws FunctionException when exceptions occur at runtime
	 */
	@Override
	public Object execute() throws Exception {
		
		String str = (String)getFunctionContext().getArgument(0).getValueInstance();

		String repeatTime =(String)getFunctionContext().getArgument(1).getValueInstance();

		// A count that is not an integer makes parseInt throw NumberFormatException out of
		// execute.
		int repeatTime_num = Integer.parseInt(repeatTime);
		
		if( repeatTime_num <= 0)
		    return "";
		if( repeatTime_num == 1)
		    return str;
		
		// Starting from one copy and appending count minus one more, "ab" with count 3 loops twice
		// and gives "ababab".
		String fill = str;
		for(int i=0;i<repeatTime_num-1;i++)
		{
		    fill = fill.concat(str);
		}
	    
		return fill;
	
		
	}
	
	/**
	* @return the class of the return value (String)
	*/
	@Override
	public Class getReturnType()  {
		return String.class;
	}
	
	
}
