package com.selverix.transform.kernel.function;

/**
 *    Used to count the number of groups in EDI format
 *
 *    Returns a String with the value of FUNC and appends pad data if it exists.
 */
public class COUNT_GROUP extends AbstractFunction {
	
    // Public declaration
    public final static String PREFIX = "\u00A7";    // special character indicating function
    /**
     * FUNC is also the registered function name, so the name itself starts with the PREFIX
     * character.
     */
    public final static String FUNC = "\u00A7CNTGRP";

    private static final String DESCRIPTION_KEY     = "function.GROUP.description";
    private static final String DEFAULT_DESCRIPTION = "Counts the numbers of groups in EDI format ";
	
	/**
	 * Initialize the function metadata.
	 */
    public COUNT_GROUP()
    {
        // Set the function name
        setName(FUNC);

        // Set the function description
        setDescription(DESCRIPTION_KEY, DEFAULT_DESCRIPTION);
		
        // Number of args should be determined dynamically
        
    }

    /**
     * Return a string with function
     * @return a string with function
     */
    public Object execute() throws Exception {
   
    	// Arguments are optional; only a non-null, non-empty first one is appended, e.g. padding
    	// "05" gives FUNC followed by "05". Any further arguments are ignored.
    	if ( getFunctionContext().getNumberOfArguments() > 0 ) {
	    	String padding = (String) getFunctionContext().getArgument(0).getValueInstance();
            if ( padding != null && padding.length() > 0 )
		        return FUNC.concat(padding);
    	}
        return FUNC;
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
