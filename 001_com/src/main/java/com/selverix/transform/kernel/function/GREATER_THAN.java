package com.selverix.transform.kernel.function;

/** 
 * String one > String two 
 */	

public class GREATER_THAN extends AbstractFunction
{
    private static final String DEFAULT_DESCRIPTION = "Return one > two.";
    private static final String DESCRIPTION_KEY = "function.GREATER_THAN.description";

    /**
     * Constructor for the GREATER_THAN object
     */
    public GREATER_THAN()
    {
        setName( "GREATER_THAN" );
        setDescription( DESCRIPTION_KEY, DEFAULT_DESCRIPTION );
    }

    /**
     * Compare two strings using > Return boolean [comparison]
     */
    public Object execute() throws Exception
    {
        String one = ( String ) getFunctionContext().getArgument( 0 ).getValueInstance();
        String two = ( String ) getFunctionContext().getArgument( 1 ).getValueInstance();

        // If either argument is null, the result is "false".
        if ( one == null || two == null )
        {
            return new Boolean( false ).toString();
        }
        else
        {
            // Numeric comparison applies only if both values parse as Float. Otherwise the
            // comparison is lexicographic. For example, "10" > "9" gives "true", but "10" > "9a"
            // gives "false".
            try
            {   
            	// Check to see if both numeric: numeric comparison
            	return new Boolean( new Float( one ).floatValue() > new Float( two ).floatValue() ).toString();
            }
            catch ( NumberFormatException nfe )
            {   // String comparison
            	return new Boolean( one.compareTo( two ) > 0 ).toString();
            }
        }
    }

    /**
     * The boolean result is returned as the string "true" or "false".
     */
    public Class getReturnType()
    {
        return String.class;
    }

}
