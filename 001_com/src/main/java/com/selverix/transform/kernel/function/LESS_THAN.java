package com.selverix.transform.kernel.function;

/** 
 * String one < String two 
 */	

public class LESS_THAN extends AbstractFunction
{
    private static final String DEFAULT_DESCRIPTION = "Return one < two.";
    private static final String DESCRIPTION_KEY = "function.LESS_THAN.description";

    /**
     * Constructor for the LESS_THAN object
     */
    public LESS_THAN()
    {
        setName( "LESS_THAN" );
        setDescription( DESCRIPTION_KEY, DEFAULT_DESCRIPTION );

    }

    /**
     * Compare two strings using < Return boolean [comparison]
     */
    public Object execute() throws Exception
    {
        String one = ( String ) getFunctionContext().getArgument( 0 ).getValueInstance();
        String two = ( String ) getFunctionContext().getArgument( 1 ).getValueInstance();
        // Any null gives "false", even when both are null, unlike GREATER_THAN_OR_EQUAL_TO.
        if ( one == null || two == null )
        {
            return new Boolean( false ).toString() ;
        }
        else
        {
            // Numeric comparison applies only if both values parse as Float. Otherwise the
            // comparison is lexicographic. For example, "2" < "10" gives "true", but "2x" < "10"
            // gives "false".
            try
            {
                // Check to see if both numeric, if so numeric comparison
                return new Boolean(new Float(one).floatValue() < new Float(two).floatValue() ).toString();
            }
            catch ( NumberFormatException nfe  )
            {   // String comparison
               return new Boolean(( one.compareTo( two ) < 0 )).toString() ;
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
