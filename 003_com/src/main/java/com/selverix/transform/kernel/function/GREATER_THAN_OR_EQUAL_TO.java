/*
 * Tests whether the first string argument is greater than or equal to the second and returns
 * "true" or "false" as a String. It compares as floats when both arguments parse and falls back to
 * lexical comparison otherwise.
 */
package com.selverix.transform.kernel.function;

public class GREATER_THAN_OR_EQUAL_TO extends AbstractFunction {
    private final static String DESCRIPTION = "Return one >= two.";
    private final static String DESCRIPTION_KEY = "function.GREATER_THAN_OR_EQUAL_TO.description";
     static Class stringClass;
    public GREATER_THAN_OR_EQUAL_TO() {
		super();
		setName("GREATER_THAN_OR_EQUAL_TO");
	    setDescription(DESCRIPTION_KEY,DESCRIPTION);
    }

    public Object execute() throws Exception {
        String one = (String)this.getFunctionContext().getArgument(0).getValueInstance();
        String two = (String)this.getFunctionContext().getArgument(1).getValueInstance();

        if ((one != null) && (two != null)){
            try {
                // "2.0" and "2" both parse to 2.0, so they are equal and the result is "true",
                // although the strings differ.
                return new Boolean (new Float(one).floatValue() >= new Float(two).floatValue()).toString();
            } catch (NumberFormatException nfe) {
                // When either argument fails to parse, "abc" against "abd" gives a negative
                // compareTo and so "false".
                return new Boolean(one.compareTo(two)>= 0).toString();
            }
        }else
            if ((one == null) && (two == null))
                return "true";
            else
                return "false"; // because null is less than any real value
    }

    public Class getReturnType() {
        return stringClass == null?(stringClass = classForName("java.lang.String")):stringClass;
    }
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
