package com.selverix.transform.kernel.function;

/**
 * Function COUNTING
 * 
  */
public class COUNTING extends AbstractFunction{

    /**
     * Declares only the name, description and two-argument count; execute always returns null, so
     * no counting is done here.
     */
    private static final String DESCRIPTION_KEY     = "function.COUNTING.description";
    private static final String DEFAULT_DESCRIPTION = "Returns counting number of input field";

    /**
     * Initialize the function metadata.
     */
    public COUNTING()
    {
        // Set the function name
        setName("COUNTING");

        // Set the function description
        setDescription(DESCRIPTION_KEY, DEFAULT_DESCRIPTION);
		
        // Set the required number of arguments
        argCount = 2;

    }

    /**
     * Not evaluated here
     * @return null
     */
    public Object execute() throws Exception{

        return null;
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
