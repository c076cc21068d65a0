/*
 * Formats a number string according to a picture string by passing both arguments unchanged to
 * CommonFuncs.val.
 */
package com.selverix.transform.kernel.function;


public class STR extends AbstractFunction
{

    public STR() {
        setName("STR");
        setDescription(descriptionKey, description);
        argCount = 2;
    }

    public Object execute()
        throws Exception
    {
    	String str_number = (String)getFunctionContext().getArgument(0).getValueInstance();
    	String fmtString  = (String)getFunctionContext().getArgument(1).getValueInstance();
        // No parsing or checking happens here. Whatever CommonFuncs.val returns is the function's
        // result, and any exception it throws passes out of execute.
        return CommonFuncs.val(str_number, fmtString);
    }  


    public Class getReturnType()
    {
        // The String class is loaded once through classForName and cached in the static
        // stringClass for later calls.
        return stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass;
    }

    static Class classForName(String className)
    {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    private static final String description =
        "convert a number to an alpha string, according to a given format(picture).";
    private static final String descriptionKey = "function.STR.description";
    static Class stringClass;
}
