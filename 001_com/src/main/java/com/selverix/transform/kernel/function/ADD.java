package com.selverix.transform.kernel.function;

import java.math.BigDecimal;

/**
 * Function ADD: ADD returns a string resulting the addition of args one and two 
 * 
 */
public class ADD extends AbstractFunction{

    private static final String DESCRIPTION_KEY     = "function.ADD.description";
    private static final String DEFAULT_DESCRIPTION = "Returns a string resulting"
            + " from adding args one and two";

    /**
     * Initialize the function metadata.
     */
    public ADD()
    {

        // Set the function name
        setName("ADD");

        // Set the function description
        setDescription(DESCRIPTION_KEY, DEFAULT_DESCRIPTION);

        // Set the required number of arguments
        argCount = 2;

    }
    
    private int fractionLength(String num) {
    	
    	int fl = num.indexOf('.');
    	if ( fl == -1 ) 
    		fl = 0;
    	else
    		fl = num.length() - fl;
    	
    	return fl;
    }
    
    /**
     * Overwrite the execute() method from the AbstractFunction
     * @return a string resulting from adding args one and two
     */
    public Object execute() throws Exception{
    	
    	//Retrieve the function arguments
    	String one = (String) getFunctionContext().getArgument(0).getValueInstance();
    	String two = (String) getFunctionContext().getArgument(1).getValueInstance();
        // A null or empty argument counts as zero, so a missing value adds nothing instead of
        // making BigDecimal throw.
        if ( one == null || one.length() == 0 )
        	one = "0";
        if ( two == null || two.length() == 0 )
        	two = "0";
        // BigDecimal keeps the larger scale of the two, e.g. "1.50" plus "2" gives "3.50"; text
        // that is not a number throws NumberFormatException.
        return (new BigDecimal(one).add(new BigDecimal(two))) + "";      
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
