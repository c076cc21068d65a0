package com.selverix.transform.kernel.function;

import com.selverix.transform.TransformException;
import com.selverix.transform.tree.Field;

import java.util.List;

/**
 *
 * Returns a <code>java.lang.String</code> holding the substring of arg one
 * from the one-based index arg two for arg three characters.
 *
 */
public class MID extends AbstractFunction {

    private static final String DEFAULT_DESCRIPTION = "Get substring of string 'item' "
                                                            + "from index 'start' "
                                                            + "(one-based) for 'length' characters";
    private static final String DESCRIPTION_KEY = "function.MID.description";

    public MID() {

        // this function's name
        setName("MID");
        // a description
        setDescription(DESCRIPTION_KEY, DEFAULT_DESCRIPTION);
        // arg count
        argCount = 3;
    }

    /**
     * Returns the substring of given string
     *
     * @return the substring of arg one
     */
    public Object execute()
        throws Exception
    {
        String item =
            (String)getFunctionContext().getArgument(0).getValueInstance();
        String str_start =
            (String)getFunctionContext().getArgument(1).getValueInstance();
        String str_length =
            (String)getFunctionContext().getArgument(2).getValueInstance();

        // Start is one-based. The start and length strings are handed over unparsed.
        return CommonFuncs.substr(item, str_start, str_length);
    }

    /**
     * Verify arguments:
     *    Constant arguments 2 and 3 (start and length) must not be empty
     *       and must be convertible to an integer
     *
     * @param argList the argument fields
     */
    public void verifyArgument(java.util.List argList) throws FunctionException
    {
        String value = null;
        // Only indices 1 and 2 (start and length) are checked; the source string at index 0 is
        // not.
        for(int i = 1; i <= 2; i++) {
            Field f = (Field)argList.get(i);
            // Non-constant arguments have no value until run time, so they are skipped here.
            if(f.isConstant()) {
                // Reset on each pass so a value from the previous argument cannot carry over.
                value = null;
                try {
                    value = f.getValue();
                }
                catch(TransformException e) {
                    FunctionException fe =
                        new FunctionException("FATAL_ERROR", "function.run.argValErr",
                                new String[] {name, "fail to get value"});
                    throw fe;
                }

                // Rejects null, empty and white-space-only constants before they reach the integer
                // check.
                if(value == null || value.trim().length() == 0) {
                    FunctionException fe =
                        new FunctionException("FATAL_ERROR", "function.run.argValErr",
                                new String[] {name, "empty value"});
                    throw fe;
                }

                try {
                    // Integer.parseInt does not trim. A constant such as " 3" passes the emptiness
                    // check but fails here with the parser's message.
                    Integer.parseInt(value);
                }
                catch(NumberFormatException nfe) {
                    FunctionException fe =
                        new FunctionException("FATAL_ERROR", "function.run.argValErr",
                                new String[] {name, nfe.getMessage()});
                    throw fe;
                }
            }
        }
    }

    /**
     * Returns java.lang.String.class
     *
     * @return java.lang.String.class
     */
    public Class getReturnType() {
        return String.class;
    }
}// end MID
