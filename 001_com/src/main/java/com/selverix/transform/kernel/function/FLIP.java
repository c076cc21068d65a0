package com.selverix.transform.kernel.function;

public class FLIP extends AbstractFunction {

	private static final String DEFAULT_DESCRIPTION="Reverse the string, e.g. trap will become part";
	private static final String DESCRIPTION_KEY="function.FLIP.description";
	
	
	public FLIP()
	   {
		  super();
		  setName("FLIP");
		  setDescription(DESCRIPTION_KEY, DEFAULT_DESCRIPTION);
		  
		  argCount =1;
     
	   }

	
	/**
	 * run function
	 * @return Object
	 * @throws FunctionException when exceptions occur at runtime
	 */
	@Override
	public Object execute() throws Exception {
		

		String str = (String)getFunctionContext().getArgument(0).getValueInstance();
        String returnStr = "";
        StringBuffer strBuff = new StringBuffer(str);
        returnStr = strBuff.reverse().toString();
        return returnStr;

		
	}
	
	/**
	* @return the class of the return value (String)
	*/
	@Override
	public Class getReturnType()  {
		return String.class;
	}
	
	
}
