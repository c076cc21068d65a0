/*
 * Joins the string values of all the arguments in order and returns the result; with no arguments
 * it returns the empty string.
 */
package com.selverix.transform.kernel.function;

public class CONCAT extends AbstractFunction {
    private static final String     	DESCRIPTION = "Concatenates parameter strings and returns them";
    private static final String     	DESCRIPTION_KEY = "function.CONCAT.description";
    
    /**
     * Unlike the fixed-arity functions, argCount is not set here, and execute reads however many
     * arguments the context holds.
     */
    public CONCAT() {
            setName("CONCAT");
            setDescription(DESCRIPTION_KEY, DESCRIPTION);
    }
    
    public Object execute() throws Exception {
            int num = getFunctionContext().getNumberOfArguments();
            String ret = "";
            for(int i = 0; i < num; i ++) {
                    String str = (String)getFunctionContext().getArgument(i).getValueInstance();
                    // String.concat throws on null, so a null argument becomes empty text: "ab",
                    // null, "c" gives "abc".
                    if (str == null)
                    	str = "";
                    ret = ret.concat(str);
            }
            return ret;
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
