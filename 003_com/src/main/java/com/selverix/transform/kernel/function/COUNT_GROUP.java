/*
 * Returns the marker string FUNC, optionally followed by the first argument as padding. execute
 * does no counting itself.
 */
package com.selverix.transform.kernel.function;

public class COUNT_GROUP extends AbstractFunction {
    /**
     * COUNT_SEGMENT and COUNT_TRANSACTION build their names and markers from this same PREFIX.
     */
    public static final String    PREFIX = "\u00a7";
    public static final String	   FUNC   = PREFIX + "CNTGRP";
    
    private static final String     	DESCRIPTION = "Counts the numbers of groups in EDI format ";
    private static final String     	DESCRIPTION_KEY = "function.GROUP.description";
    
    public COUNT_GROUP() {
            // The registered name is the marker itself rather than a plain word.
            setName(FUNC);
            setDescription(DESCRIPTION_KEY, DESCRIPTION);
    }
    
    public Object execute() throws Exception {
            if (getFunctionContext().getNumberOfArguments() > 0) {
                String padding = (String)getFunctionContext().getArgument(0).getValueInstance();
        	// Non-empty padding is appended unchanged, so padding "06" gives FUNC + "06". Null or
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
