package com.selverix.transform.kernel.function;

/**
 * Not equals function.  Returns <code>Boolean.TRUE</code> as a String (hence "true" or "false" -
 * not a java type boolean) if arg1 != arg2; "false" if either is null.
 *
 */
public class NOT_EQUALS extends AbstractFunction {

    private static final String DEFAULT_DESCRIPTION = "Returns a string value of a boolean that represents " +
            "whether arg one .equals arg two.";
    private static final String DESCRIPTION_KEY = "function.NOT_EQUALS.description";

    public NOT_EQUALS() {


        // this function's name
        setName("NOT_EQUALS");
        // a description
        setDescription(DESCRIPTION_KEY, DEFAULT_DESCRIPTION);
        argCount = 2;
    }

    /**
     * Checks whether arg one does not .equals arg two
     *
     * @return A boolean as a <code>String</code>.
     */
    public Object execute()
            throws Exception {
        String one =
                (String) getFunctionContext().getArgument(0).getValueInstance();
        String two =
                (String) getFunctionContext().getArgument(1).getValueInstance();
        // A null on either side gives "false", even when both are null.
        if(one == null || two == null)
            return (new Boolean(false)).toString();
        else
            return (new Boolean(!one.equals(two))).toString();
    }

    /**
     * Returns String.class
     *
     * @return String.class
     */
    public Class getReturnType() {
        return String.class;
    }
}// end NOT_EQUALS
