/*
 * Parses its one argument as a decimal int and returns its hexadecimal form in upper case.
 */
package com.selverix.transform.kernel.function;

public class HSTR extends AbstractFunction {
    private final static String DESCRIPTION = "Get HEX value from an int and return it as a String.";
    private final static String DESCRIPTION_KEY = "function.HSTR.description";
    static Class stringClass;
    public HSTR() {
		super();
		setName("HSTR");
	    setDescription(DESCRIPTION_KEY,DESCRIPTION);
	    this.argCount = 1;
    }

    public Object execute() throws Exception {
        String number_str = (String)this.getFunctionContext().getArgument(0).getValueInstance();
        // Text that is not numeric, or lies outside the int range, throws NumberFormatException
        // out of execute.
        int number = Integer.parseInt(number_str);

        // For example, "255" gives "FF". Negative values come out as 32-bit two's complement, so
        // "-1" gives "FFFFFFFF".
        String hexStr = Integer.toHexString(number).toUpperCase();
        return hexStr;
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
