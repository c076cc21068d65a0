package com.selverix.transform.kernel.function;

/**
 * Returns a string value of a boolean that represents whether arg one .equals arg two.
 */
public class EQUALS extends AbstractFunction {

    private static final String DEFAULT_DESCRIPTION =
        "Returns a string value of a boolean that represents whether arg one .equals arg two.";
    private static final String DESCRIPTION_KEY = "function.EQUALS.description";


    public EQUALS() {
        //arg0: first string
        //arg1: second string

        setName("EQUALS");
        setDescription(DESCRIPTION_KEY, DEFAULT_DESCRIPTION);

        argCount = 2;
    }

    /**
     * run function
     *@return Object
     * @throws FunctionException when exceptions occur at runtime
     */
    @Override
    public Object execute() throws Exception {

        String one = (String) getFunctionContext().getArgument(0).getValueInstance();
        String two = (String) getFunctionContext().getArgument(1).getValueInstance();

        //Two null arguments are equal; one null argument is not.
        if (one != null && two != null)
            return new Boolean(one.equals(two)).toString();
        else if (one == null && two == null)
            return "true";
        else
            return "false";

    }

    /**
     * @return the class of the return value (String)
     */
    @Override
    public Class getReturnType() {
        return String.class;
    }

}
