package com.selverix.transform.kernel.function;

/**
 *    The Segment Count function returns the marker FUNC for the number of
 *       segments in the current transaction, followed by the padding argument
 *       if one is given.
 */
public class COUNT_SEGMENT extends AbstractFunction {

    private static final String DESCRIPTION_KEY     = "function.COUNT_SEGMENT.description";
    private static final String DEFAULT_DESCRIPTION = "Counts the numbers of segments in a transaction in EDI format ";
    /**
     * Starts with the same section-sign character as COUNT_GROUP.PREFIX but is written out rather
     * than built from it; it is also the registered function name.
     */
    public final static String FUNC = "\u00A7CNTSEG";
	
	/**
	 * Initialize the function metadata.
	 */
    public COUNT_SEGMENT()
    {
        // Set the function name
        setName(FUNC);

        // Set the function description
        setDescription(DESCRIPTION_KEY, DEFAULT_DESCRIPTION);
	
    }


    /**
     * Return a string with function
     * @return a string with function
     */
    public Object execute() throws Exception {
    	
    	// Only a non-null, non-empty first argument is appended; with no arguments or an empty one
    	// the bare marker is returned.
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
