/*
 * Rewrites the first argument using the data map of a replace function named by the second
 * argument. That function is looked up in the running environment's FunctionRegistry, and the
 * substitution itself is done by CommonUtil.replaceAll.
 */
package com.selverix.transform.kernel.function;

import com.selverix.transform.debug.ReplaceFunction;
import com.selverix.transform.kernel.FunctionRegistry;
import com.selverix.transform.util.CommonUtil;

import java.util.Map;


public class REPLACE extends AbstractFunction
{
    public REPLACE() {
        setName("REPLACE");
        setDescription(descriptionKey, description);
        argCount = 2;
    }

    public Object execute()
        throws Exception
    {
        String incoming = (String)getFunctionContext().getArgument(0).getValueInstance();
        String rfnName = (String)getFunctionContext().getArgument(1).getValueInstance();
        // ret stays empty when no replace function has that name, so an unknown name yields ""
        // rather than the input.
        String ret = "";
        FunctionRegistry env = getFunctionContext().getRunningEnv();
        ReplaceFunction rfd = env.getFunction(rfnName);
        if (rfd != null) {
        	// The map is passed on as getData returns it, with no null check at this point; the
        	// returned string comes entirely from CommonUtil.replaceAll.
        	Map repFn =  rfd.getData();
        	ret = CommonUtil.replaceAll(incoming, repFn);                 
        }
        return ret;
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

    private static final String description = "Replace the contents of the original with appropriate data from the replace rules.";
    private static final String descriptionKey = "function.REPLACE.description";
    final static String FUNCTION_NOT_FOUND = "800-0011";
    static Class stringClass;
}
