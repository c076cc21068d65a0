/*
 * Compares its first two string arguments and returns "true" or "false" as a String. The
 * comparison is numeric when both parse as floats and falls back to String.compareTo when either
 * does not.
 */
package com.selverix.transform.kernel.function;

public class GREATER_THAN extends AbstractFunction {
    private final static String DESCRIPTION = "Return one > two.";
    private final static String DESCRIPTION_KEY = "function.GREATER_THAN.description";
    static Class stringClass;
    public GREATER_THAN() {
		super();
		setName("GREATER_THAN");
	    setDescription(DESCRIPTION_KEY,DESCRIPTION);
    }

    public Object execute() throws Exception {
        String one = (String)this.getFunctionContext().getArgument(0).getValueInstance();
        String two = (String)this.getFunctionContext().getArgument(1).getValueInstance();

        if ((one != null) && (two != null)){
            try {
                // For example, "10" and "9" compare as 10.0 > 9.0 and give "true". "10" and "9a"
                // fail to parse, and lexically '1' < '9' gives "false".
                return new Boolean (new Float(one).floatValue() > new Float(two).floatValue()).toString(); // if fails, then compare String
            } catch (NumberFormatException nfe) {
                return new Boolean(one.compareTo(two)> 0).toString();
            }
        } else
            return new Boolean(false).toString(); // because null is less than any real value
    }

    public Class getReturnType() {
        // The String class is resolved once and cached in the static field.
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
