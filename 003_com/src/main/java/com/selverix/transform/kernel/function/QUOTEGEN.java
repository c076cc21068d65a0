/*
 * Formats one argument for literal use: text that parses as a float is returned as it is, and
 * anything else comes back wrapped in single quotes.
 */
package com.selverix.transform.kernel.function;


public class QUOTEGEN extends AbstractFunction
{
    public QUOTEGEN() {
        setName("QUOTEGEN");
        setDescription(descriptionKey, description);
        argCount = 1;
    }

    public Object execute()
        throws Exception
    {
        String input = (String) getFunctionContext().getArgument(0).getValueInstance();
        // The Float is built only as a parse test and then discarded. For example, "12.5" and
        // "1e3" return unchanged, while "abc" returns 'abc'. A null argument does not raise
        // NumberFormatException, so it is not caught here.
        try {
	        new Float(input);
	        return input;
		}
		catch (NumberFormatException nfe) {
		    return new StringBuffer().append("'").append(input).append("'").toString();	
		}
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
    
    private static final String description = "Generate single quote based on input type.";
    private static final String descriptionKey = "function.QUOTEGEN.description";
    static Class stringClass;
}
