package com.selverix.transform.kernel.function;

/**
 * Returns an <code>java.lang.String</code>
 * based on the ASCII table as defined by the integer passed as an argument.
 *
 */
public class NUM_CHR extends AbstractFunction {

    private static final String DEFAULT_DESCRIPTION = "Gets the ASCII char at ASCII(number).";
    private static final String DESCRIPTION_KEY = "function.NUM_CHR.description";


    public NUM_CHR() {

        // this function's name
        setName("NUM_CHR");
        // a description
        setDescription(DESCRIPTION_KEY, DEFAULT_DESCRIPTION);
        // arg count
        argCount = 1;
    }

    /**
     * Returns a character from the ASCII letter integer
     *
     * @return The result <code>String</code>.
     */
    public Object execute()
        throws Exception
    {
        String str_number =
                (String)getFunctionContext().getArgument(0).getValueInstance();
        char ch = ' ';
        // Non-numeric or null input throws NumberFormatException before the range check.
        int number = Integer.parseInt(str_number);

        // Only printable ASCII, 32 (space) to 126 (~), is converted, for example 65 to "A". Any
        // other number comes back as the input text.
        if(number >= 32 && number <= 126) {
            ch = (char)number;
            return (new Character(ch)).toString();
        }
        else
            return str_number;
    }

    /**
     * Returns String.class
     *
     * @return String.class
     */
    public Class getReturnType() {
        return String.class;
    }
}// end NUM_CHR
