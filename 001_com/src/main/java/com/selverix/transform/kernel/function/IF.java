/*
 * Chooses between two string arguments based on a condition string, returning the second argument
 * when the condition reads as true and the third otherwise. validOperator separately reports
 * whether a string is one of the supported comparison or logical operators.
 */
package com.selverix.transform.kernel.function;

/**
 * Implements the logic of operator "if".
 */
public class IF extends AbstractFunction
{
    private static final String DEFAULT_DESCRIPTION = "IF boolean_string true_value false_value";
    private static final String DESCRIPTION_KEY = "function.IF.description";

    /**
     * Constructor for the IF object
     */
    public IF()
    {
        setName( "IF" );
        setDescription( DESCRIPTION_KEY, DEFAULT_DESCRIPTION );
        argCount = 3;
    }

    /**
     * Return true_value if boolean_string is true false_value otherwise [string]
     */
    public Object execute() throws Exception
    {
        // All three arguments are read as strings; the chosen option is returned unchanged and may
        // be null.
        String condition = ( String ) getFunctionContext().getArgument( 0 ).getValueInstance();
        String true_option = ( String )
                getFunctionContext().getArgument( 1 ).getValueInstance();
        String false_option = ( String ) getFunctionContext().getArgument( 2 ).getValueInstance();
        
        // A null or empty condition selects the false option without any parsing.
        if ( condition == null || condition.length() < 1 )
            return false_option ;

        try
        {
            // Boolean.valueOf is true only for "true" in any letter case, so "1", "yes" or "T" all
            // select the false option.
            if ( !Boolean.valueOf( condition ).booleanValue() )
            {
                return false_option ;
            }
            else
            {
                return true_option ;
            }
        }
        catch ( Exception e )
        {
            return false_option ;
        }

    }

    public Class getReturnType()
    {
        return String.class;
    }
    
    /**
     * Exact string match: "&&" and "<=" are accepted, "=" and "and" are not; op must be non-null.
     */
    public static boolean validOperator(String op) {
    		if (op.equals("==") || 
			op.equals("==") || 
			op.equals("!=") ||
			op.equals(">=") || 
			op.equals("<=") ||
			op.equals(">") || 
			op.equals("<") ||
			op.equals("&&") || 
			op.equals("||")) return true;
		return false;
    }
        
}
