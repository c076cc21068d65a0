/*
 * Returns the marker string FUNC, built from COUNT_GROUP.PREFIX, optionally followed by the first
 * argument as padding. execute does no counting itself.
 */
package com.selverix.transform.kernel.function;

public class COUNT_TRANSACTION extends AbstractFunction {
    private static final String     	DESCRIPTION = "Counts the numbers of transactions in a group in EDI format ";
    private static final String     	DESCRIPTION_KEY = "function.COUNT_TRANSACTION.description";
    
    public static final String	FUNC   = COUNT_GROUP.PREFIX + "CNTTRN";
    
    public COUNT_TRANSACTION() {
            // The registered name is the marker itself, so it shares its prefix with the other
            // counting markers.
            setName(FUNC);
            setDescription(DESCRIPTION_KEY, DESCRIPTION);
    }
    
    public Object execute() throws Exception {
        if (getFunctionContext().getNumberOfArguments() > 0) {
            String padding = (String)getFunctionContext().getArgument(0).getValueInstance();
      	    // Non-empty padding is appended unchanged, so padding "09" gives FUNC + "09". Null or
      	    // empty padding, or no arguments at all, gives FUNC alone.
      	    if (padding != null && padding.length() > 0)
        	    return FUNC + padding;
        }
	return FUNC;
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
