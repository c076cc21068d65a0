/*
 * Reports, as the string "true" or "false", whether the character at a zero-based position in a
 * string is a digit.
 */
package com.selverix.transform.kernel.function;

public class CHKDGT extends AbstractFunction {
    
    private static final String     	DESCRIPTION = "Checks to see if the char at pos num in str is a digit.";
    private static final String     	DESCRIPTION_KEY = "function.CHKDGT.description";

    public CHKDGT() {
            setName("CHKDGT");
            setDescription(DESCRIPTION_KEY, DESCRIPTION);
            
            argCount = 2;
    }

    public Object execute() throws Exception {
        String str = (String)getFunctionContext().getArgument(0).getValueInstance();
        String num = (String)getFunctionContext().getArgument(1).getValueInstance();
        // The position must parse as an int; any other text throws NumberFormatException.
        int number = Integer.parseInt(num);
        // A position at or past the end returns "false" without reading. A negative position
        // makes charAt throw.
        if ( str.length() <= number)
            return Boolean.FALSE.toString();
        // Character.isDigit accepts any Unicode decimal digit, not only 0-9. For "A1", position 1
        // gives "true" and position 0 gives "false".
        return (new Boolean(Character.isDigit(str.charAt(number)))).toString();
    }

    static Class stringClass;
    /**
     * Caches String's Class in the static field after the first lookup.
     */
    public Class getReturnType() {
        return (stringClass!=null ? stringClass : (stringClass = 
                 classForName("java.lang.String"))
               );
    }
    static Class classForName(String x0){
        try{
                return Class.forName(x0);
        } catch(ClassNotFoundException x1){
                throw new NoClassDefFoundError(x1.getMessage());
        }
    }
}
