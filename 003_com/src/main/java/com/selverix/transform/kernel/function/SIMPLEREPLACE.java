/*
 * Maps a whole input string to a replacement by exact key lookup. The lookup uses the data map of
 * a replace function named by the second argument and found in the running environment's
 * FunctionRegistry.
 */
package com.selverix.transform.kernel.function;

import com.selverix.transform.debug.ReplaceFunction;
import com.selverix.transform.kernel.FunctionRegistry;

import java.util.Map;


public class SIMPLEREPLACE extends AbstractFunction
{


    public SIMPLEREPLACE() {
        setName("SIMPLEREPLACE");
        setDescription(descriptionKey, description);
        argCount = 2;
    }


    public Object execute()
        throws Exception
    {
        String incoming = (String)getFunctionContext().getArgument(0).getValueInstance();
        String rfnName = (String)getFunctionContext().getArgument(1).getValueInstance();
        // The result stays "" when the named replace function does not exist. Once the function
        // exists, the input itself becomes the fallback.
        String ret = "";
        FunctionRegistry env = getFunctionContext().getRunningEnv();
        ReplaceFunction rfd = env.getFunction(rfnName);
        if (rfd != null) {
        	Map repFn =  rfd.getData();
        	// Only exact matches count: with a map of "Y" to "Yes", "Y" gives "Yes" and "N" gives
        	// "N". A null map or a null value falls back to the input, and a value that is not a
        	// String throws ClassCastException.
        	if (repFn != null) ret = (String)repFn.get(incoming);
        	if (ret == null) ret = incoming;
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

    private static final String description =
        "Match exactly the contents of the original with appropriate data from the replace rules.";
    private static final String descriptionKey = "function.SIMPLEREPLACE.description";
    static Class stringClass;
}
