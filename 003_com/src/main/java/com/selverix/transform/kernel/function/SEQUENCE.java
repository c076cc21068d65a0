/*
 * Increments a named counter, kept through getVariable and setVariable, and returns the new value
 * as text.
 */
package com.selverix.transform.kernel.function;

public class SEQUENCE extends AbstractFunction
{

    public SEQUENCE() {
        setName("SEQUENCE");
        setDescription(descriptionKey, description);
        argCount = 1;
    }

    public Object execute()
        throws Exception
    {
        // If the argument count is not one, or the variable has no value yet, the function returns
        // "0" and stores nothing. The counter must therefore already hold a value before counting
        // can start.
        if ( getFunctionContext().getNumberOfArguments() == 1) {
            varName = (String) getFunctionContext().getArgument(0)
                .getValueInstance();
            String preValue = getVariable(varName);
            if (preValue != null) {
                // Example: a stored "4" becomes "5", which is both stored and returned. A stored
                // value that is not an integer throws NumberFormatException, and Integer.MAX_VALUE
                // wraps to Integer.MIN_VALUE.
                int newValue = Integer.parseInt(preValue)+1;
                setVariable(varName, String.valueOf(newValue));
                return String.valueOf(newValue);
            }
        }
        return String.valueOf(0);        
    }

    public Class getReturnType()
    {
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
    
    String varName = null;		
    private static final String description =
        "Returns a string resulting from increment one every function call";
    private static final String descriptionKey = "function.SEQUENCE.description";
    static Class stringClass;
}
