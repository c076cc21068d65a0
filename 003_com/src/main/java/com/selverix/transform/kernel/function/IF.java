/*
 * Chooses between its second and third arguments by its first. The second is returned only when
 * the first reads as true, and the third is returned in every other case.
 */
package com.selverix.transform.kernel.function;

/**
 * IF boolean_string true_result false_result
 */

public class IF extends AbstractFunction {
    private final static String DESCRIPTION = "IF boolean_string true_value false_value";
    private final static String DESCRIPTION_KEY = "function.IF.description";
    static Class stringClass;
    public IF() {
        super();
        setName("IF");
        setDescription(DESCRIPTION_KEY,DESCRIPTION);

        // Declares that this function takes three arguments.
        this.argCount = 3;
    }

    public Object execute() throws Exception {
        String condition = (String)this.getFunctionContext().getArgument(0).getValueInstance();
        String true_option = (String)this.getFunctionContext().getArgument(1).getValueInstance();
        String false_option = (String)this.getFunctionContext().getArgument(2).getValueInstance();
        // A null or empty condition skips parsing and returns false_option.
        if ((condition != null) && (condition.length() >= 1)){ // empty or not given is false
            try {
                // Boolean.valueOf is true only for "true" in any case. For example, "TRUE", "a",
                // "b" returns "a", while "1" or "yes" as the condition returns "b".
                if (Boolean.valueOf(condition))
                    return true_option;
                else
                    return false_option;
            }catch (Exception e) {
                return  false_option;
            }
        } else
            return false_option;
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
