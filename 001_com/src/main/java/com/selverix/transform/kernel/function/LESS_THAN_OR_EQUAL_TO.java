package com.selverix.transform.kernel.function;

/**
 * Less then or equal to function.  Returns <code>Boolean.TRUE</code> as a String (hence "true" or "false" - not a java type boolean) if arg1 is less then or equal to arg2.
 *
 */
public class LESS_THAN_OR_EQUAL_TO extends AbstractFunction {

    private static final String DEFAULT_DESCRIPTION = "Return one <= two.";
    private static final String DESCRIPTION_KEY = "function.LESS_THAN_OR_EQUAL_TO.description";

    /**
     * Compares numerically when both arguments parse as floats, otherwise as strings. Returns
     * "true" when both are null and "false" when only one is null.
     */
    public LESS_THAN_OR_EQUAL_TO() {

        // this function's name
        setName("LESS_THAN_OR_EQUAL_TO");
        // a description
        setDescription(DESCRIPTION_KEY, DEFAULT_DESCRIPTION);
    }

    /**
     * Checks whether arg one is less than or equal to arg two
     *
     * @return The result <code>String</code>.
     */
    public Object execute()
            throws Exception {
        // Get java types so they can be compared
        String one = (String) getFunctionContext().getArgument(0).getValueInstance();
        String two = (String) getFunctionContext().getArgument(1).getValueInstance();
        if(one != null && two != null) {
            try {//Try number comparison
                // Float parsing ignores surrounding white space and accepts exponents. This keeps
                // "9" <= "10" true, while a string comparison would give false.
                return new Boolean(((new Float(one)).floatValue() <= (new Float(two)).floatValue())).toString();
            }
            catch(NumberFormatException nfe) {//Not numbers, so fall back to string comparison
                // Also reached when only one side is numeric. This is a case-sensitive
                // lexicographic comparison, so "abc" <= "abd" is "true".
                return new Boolean(one.compareTo(two) <= 0).toString();
            }
        }
        else if(one == null && two == null) {
            return "true";
        }
        else {
            return "false";
        }
    }

    /**
     * Returns String.class
     * @return String.class
     */
    public Class getReturnType() {
        return String.class;
    }
}// end LESS_THAN_OR_EQUAL_TO
