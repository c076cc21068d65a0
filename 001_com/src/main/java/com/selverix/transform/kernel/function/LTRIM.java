package com.selverix.transform.kernel.function;

/**
 * Returns a <code>java.lang.String</code> holding arg one without its leading white space.
 *
 */
public class LTRIM extends AbstractFunction {

    private static final String DEFAULT_DESCRIPTION = "Removes leading white space from str.";
    private static final String DESCRIPTION_KEY = "function.LTRIM.description";

    /**
     * Constructor
     *
     */
    public LTRIM() {

        // this function's name
        setName("LTRIM");
        // a description
        setDescription(DESCRIPTION_KEY, DEFAULT_DESCRIPTION);
        // arg count
        argCount = 1;
    }

    /**
     * Returns LTRIM string which removed the leading space of input str
     * string
     *
     * @return LTRIM String
     */
    public Object execute()
        throws Exception
    {
        String input_str =
            (String)getFunctionContext().getArgument(0).getValueInstance();
        if(input_str == null)
            return null;
        int i = 0;
        String LTRIMString = "";
        StringBuffer str = new StringBuffer(input_str);
        // Counts leading characters that Character.isWhitespace accepts. That set is not the same
        // as what String.trim removes.
        while(i < str.length()) {
            if(Character.isWhitespace(str.charAt(i)))
                i++;
            else
                break;
        }
        // An empty or all-white-space input yields "". For example "  ab " becomes "ab ", keeping
        // the trailing space.
        if(i >= str.length())
               LTRIMString = "";
        else {
            str = str.delete(0, i);
            LTRIMString = str.toString();
        }
        return LTRIMString;
    }

    /**
     * Returns java.lang.String
     *
     * @return java.lang.String.class
     */
    public Class getReturnType() {
        return String.class;
    }
}// end LTRIM
