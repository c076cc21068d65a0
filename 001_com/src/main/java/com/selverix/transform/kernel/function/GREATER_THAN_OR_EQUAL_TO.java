/*
 * Compares two string arguments with >= and returns "true" or "false". Both are compared as floats
 * when both parse, otherwise lexicographically; two nulls count as equal and one null gives
 * "false".
 */
package com.selverix.transform.kernel.function;

public class GREATER_THAN_OR_EQUAL_TO extends AbstractFunction
{
    private static final String DEFAULT_DESCRIPTION = "Return one >= two.";
    private static final String DESCRIPTION_KEY = "function.GREATER_THAN_OR_EQUAL_TO.description";

    public GREATER_THAN_OR_EQUAL_TO()
    {
        setName( "GREATER_THAN_OR_EQUAL_TO" );
        setDescription( DESCRIPTION_KEY, DEFAULT_DESCRIPTION );
    }

    /**
     * Compare two strings using >= Return boolean [comparison]
     */
    public Object execute() throws Exception
    {
        String one = ( String ) getFunctionContext().getArgument( 0 ).getValueInstance();
        String two = ( String ) getFunctionContext().getArgument( 1 ).getValueInstance();

        if ( one != null && two != null )
        {
        	// If either value fails to parse as a float, the code falls back to string order: "10"
        	// >= "9" is true as numbers, but "abc" >= "abd" is false as strings.
        	try{   
            	// Check to see if both numeric: numeric comparison
            	return new Boolean( new Float( one ).floatValue() >= new Float( two ).floatValue() ).toString();
            }
            catch ( NumberFormatException nfe ){   // String comparison
            	// compareTo orders by UTF-16 code unit, so "B" >= "a" is false (66 < 97).
            	return new Boolean( one.compareTo( two ) >= 0 ).toString();
            }
        }
        else if ( one == null && two == null ){
            return "true" ;
        }else {
            return "false" ;
        }
    }

    public Class getReturnType()
    {
        return String.class;
    }

}
