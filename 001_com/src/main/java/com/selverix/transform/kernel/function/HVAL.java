package com.selverix.transform.kernel.function;

/** 
 * Return an int of a Hex value stored in a string
 */	

public class HVAL extends AbstractFunction
{
    private static final String DEFAULT_DESCRIPTION = "Return an int of a Hex value stored in a string";
    private static final String DESCRIPTION_KEY = "function.HVAL.description";

    /**
     * Constructor for the HVAL object
     */
    public HVAL()
    {
        setName( "HVAL" );
        setDescription( DESCRIPTION_KEY, DEFAULT_DESCRIPTION );
        argCount = 1;
    }

    /**
     * convert a Hex value in a string to decmial value Return Decimal value
     * [numeric]
     */
    public Object execute() throws Exception
    {
        String hexStr = (String) getFunctionContext().getArgument( 0 ).getValueInstance();
        int decValue = 0;
        // Accepts upper or lower case digits and an optional sign, but no "0x" prefix. "ff" gives
        // "255". "FFFFFFFF" exceeds int range and throws NumberFormatException.
        decValue = Integer.parseInt( hexStr, 16 );
        return new Integer( decValue ).toString();
    }

    public Class getReturnType()
    {
        return String.class;
    }

}
