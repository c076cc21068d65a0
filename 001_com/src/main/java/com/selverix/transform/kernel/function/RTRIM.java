/*
 * Strips trailing characters for which Character.isWhitespace is true, so tabs and line breaks go
 * as well as spaces, and returns the rest.
 */
package com.selverix.transform.kernel.function;

public class RTRIM extends AbstractFunction
{
	private static final String DEFAULT_DESCRIPTION = "Removes whitespace from right of str.";

	private static final String DESCRIPTION_KEY = "function.RTRIM.description";
	
	public RTRIM()
  {
		this.setName("RTRIM");
		setDescription(DESCRIPTION_KEY, DEFAULT_DESCRIPTION);
		argCount = 1;
	}
	  
    public Object execute() throws Exception
    {
        String input_str = (String) this.getFunctionContext().getArgument(0).getValueInstance();
        int i = 0;
        String RTRIMString = ""; 
        StringBuffer str = new StringBuffer(input_str);
        
        // Deletes one character per step from the end until a non-whitespace one is met. An empty
        // or all-whitespace input leaves RTRIMString as "", and "ab \t" yields "ab".
        for(i = str.length()-1; i >= 0; i--)
        {
            if(Character.isWhitespace(str.charAt(i)) == false) 
            {
                RTRIMString = str.toString();
                break;
            }
            RTRIMString = str.deleteCharAt(i).toString();
        }
        
        return RTRIMString;
    }
    
    public Class getReturnType()
	{
		return java.lang.String.class;
	}
}
