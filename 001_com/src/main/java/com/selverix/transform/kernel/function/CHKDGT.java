package com.selverix.transform.kernel.function;

/**
 * Function CHKDGT: Checks to see if the char at pos num in str is a digit.
 * 
 */
public class CHKDGT extends AbstractFunction {
	
    private static final String DESCRIPTION_KEY     = "function.CHKDGT.description";
    private static final String DEFAULT_DESCRIPTION = "Checks to see if the char at pos num in str is a digit.";


    /**
     * Initialize the function metadata.
     */
    public CHKDGT()
    {
        // Set the function name
        setName("CHKDGT");

        // Set the function description
        setDescription(DESCRIPTION_KEY, DEFAULT_DESCRIPTION);
		
        // Set the required number of arguments
        argCount = 2;
    }

    /**
     * Return whether the char at position num in str is a digit
     * @return "true" or "false"
     */
    public Object execute() throws Exception
    {   
    	//Retrieve the function arguments
    	String str =(String) getFunctionContext().getArgument(0).getValueInstance();
    	String num =(String) getFunctionContext().getArgument(1).getValueInstance();
        // num is a zero-based index, e.g. "A1B" with "1" gives "true". A position at or past the
        // end gives "false"; a negative one makes charAt throw.
        int number = Integer.parseInt(num);
    	if (str.length()<= number)
    		return Boolean.FALSE.toString();

    	// Character.isDigit also accepts digits outside ASCII.
    	return new Boolean(Character.isDigit(str.charAt(number))).toString();
    }

   /**
    * Return the return type of the function
    * @return a string representing "STRING" type
    */
   public Class getReturnType()
   {
       return String.class;
   }
}
