package com.selverix.transform.kernel.function;

/**
 * SEQUENCE function 
 *
 */
public class SEQUENCE extends AbstractFunction
{
	private static final String DEFAULT_DESCRIPTION = "Returns a string resulting" +
			" from increment one every function call";

		private static final String DESCRIPTION_KEY = "function.SEQUENCE.description";
		
		String varName = null;
		
		public SEQUENCE()
		{
			this.setName("SEQUENCE");
			setDescription(DESCRIPTION_KEY, DEFAULT_DESCRIPTION);
			argCount = 1;		
		}
		
		public Object execute() throws Exception
		{		
			if(this.getFunctionContext().getNumberOfArguments() == 1)
			{
				// get the Variable name
				varName = (String) this.getFunctionContext().getArgument(0).getValueInstance();
				
				// get the previous value from the Variable
				String preValue = this.getVariable(varName);
				
				// increment the new value by 1 and save into the Variable
				if (preValue != null)
				{
					int newValue = Integer.parseInt(preValue);
					newValue++;
					this.setVariable(varName, String.valueOf(newValue));
					return String.valueOf(newValue);
				}
			}
			// return 0 if the variable is not available
			return String.valueOf(0);		
		}
		
		public Class getReturnType()
		{
			return java.lang.String.class;
		}

}
