/*
 * Parses its one argument as a hexadecimal int and returns the value as a decimal string.
 */
package com.selverix.transform.kernel.function;

/**
 * Return an int of a Hex value stored in a string
 */

public class HVAL extends AbstractFunction {
    private final static String DESCRIPTION = "Return an int of a Hex value stored in a string";
    private final static String DESCRIPTION_KEY = "function.HVAL.description";
    static Class stringClass;
    
    public HVAL() {
		super();
		setName("HVAL");
		
	    setDescription(DESCRIPTION_KEY,DESCRIPTION);
	    this.argCount = 1;
    }

    public Object execute() throws Exception {
        String hexStr = (String)this.getFunctionContext().getArgument(0).getValueInstance();
        int decValue = 0;
        // "FF" and "ff" both give "255", and "-1A" gives "-26". Values above 7FFFFFFF throw
        // NumberFormatException, so the "FFFFFFFF" that HSTR makes from -1 does not parse back.
        decValue = Integer.parseInt(hexStr, 16);
        return new Integer(decValue).toString();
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
