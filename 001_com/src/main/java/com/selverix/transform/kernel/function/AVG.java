package com.selverix.transform.kernel.function;

/**
 * Function AVG
 * 
  */
public class AVG extends AbstractFunction{

    /**
     * This class declares only the name, description and two-argument count; execute always
     * returns null, so no average is computed here.
     */
    private static final String DESCRIPTION_KEY     = "function.AVG.description";
    private static final String DEFAULT_DESCRIPTION = "Returns average of one input field";

    /**
     * Initialize the function metadata.
     */
    public AVG()
    {
        // Set the function name
        setName("AVG");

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
