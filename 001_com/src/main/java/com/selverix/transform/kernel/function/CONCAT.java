package com.selverix.transform.kernel.function;

/**
 * Function CONCAT
 *
 */
public class CONCAT extends AbstractFunction {

    private static final String DESCRIPTION_KEY     = "function.CONCAT.description";
    private static final String DEFAULT_DESCRIPTION = "Concatenates parameter strings and returns them";

    /**
     * Initialize the function metadata.
     */
    public CONCAT()
    {
        // Set the function name
        setName("CONCAT");

        // Set the function description
        setDescription(DESCRIPTION_KEY, DEFAULT_DESCRIPTION);

        // Number of args should be determined dynamically
        
    }

    /**
     * Return a string concatenating parameter strings
     * @return a string concatenating parameter strings
     */
    public Object execute() throws Exception {
    	// Any number of arguments is read at run time; none gives "".
    	int num = getFunctionContext().getNumberOfArguments();
    	String str, ret="";
    	
    	for (int i=0;i<num;i++) {
	    	str = (String) getFunctionContext().getArgument(i).getValueInstance();
            // A null argument contributes nothing, e.g. "a", null, "b" gives "ab".
            if ( str == null )
            	str = "";
	        ret = ret.concat(str);
    	}
        return ret;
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
