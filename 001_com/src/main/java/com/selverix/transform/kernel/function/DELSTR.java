package com.selverix.transform.kernel.function;

import com.selverix.transform.TransformException;
import com.selverix.transform.tree.Field;

import java.util.List;

/**
 * DELSTR
 * _____________________________________________________________________
 *
 * Deletes the segment from where to where+len within str.
 * If where + len -1 is greater than the length of str, no modification is performed.
 * Format: DELSTR(str, where, len)
 *
 *
 */

public class DELSTR extends AbstractFunction {

    /** Description key. */
    private static final String DESCRIPTION_KEY = "function.DELSTR.description";

    /** Default description. */
    private static final String DEFAULT_DESCRIPTION = "Deletes the segment from where to where+len within str.";

    /** Class constructor. */
    public DELSTR() {
        super();
        this.setName("DELSTR");
        this.setDescription(DESCRIPTION_KEY, DEFAULT_DESCRIPTION);
        argCount = 3;
    }

    /**
     * Executes the function.
     * @return The result of the function execution.
     * @exception Exception If the function execution failed.
     */
    public Object execute() throws Exception {
        String str_input = (String) getFunctionContext().getArgument(0).getValueInstance();
        String str_where = (String) getFunctionContext().getArgument(1).getValueInstance();
        String str_len = (String) getFunctionContext().getArgument(2).getValueInstance();
        StringBuffer str = new StringBuffer(str_input);
        int where = Integer.parseInt(str_where);
        int len = Integer.parseInt(str_len);
        StringBuffer returnStr = null;
        // where is 1-based. The segment is deleted only when it ends within the string, so the end
        // index never passes the length. For "abcdef", where 2 and len 3 delete indexes 1 to 3 and
        // give "aef". Where 5 and len 3 need 7 > 6, so the input comes back unchanged.
        if ((where + len - 1) <= str.toString().length()) {
            // A where below 1 gives a negative start, and a negative len puts the start past the
            // end; delete throws in both cases. A len of 0 deletes nothing.
            returnStr = str.delete(where - 1, len + where - 1);
        } else {
            returnStr = str;
        }
        return returnStr.toString();
    }

    /**
     * Verifies the function argument for datatype. 
     * This methods makes only a superficial verification, making sure that
     * the argument values are really from the same datatype.
     * @param argList The list of the arguments fields that we're going verify.
     * @exception FunctionException If the someone of the arguments is from incorrect datatype.
     */
    public void verifyArgument(List argList) throws FunctionException {
        //Only the second and third arguments (where, len) are checked.
        for (int i = 1; i <= 2; i++) {
            //CAREFUL: here we must refer to the field in the arguments list.
            Field f = (Field) argList.get(i);
            //If the field is not constant we haven't nothing to do in the validate phase.
            if (!f.isConstant()) {
                // Non-constant values are parsed only in execute. Argument 0, the string itself,
                // is never checked here.
                continue;
            }
            String value = null;
            FunctionException fe = null;
            try {
                value = f.getValue();
            } catch (TransformException e) {
                fe = new FunctionException("FATAL_ERROR", "function.run.argValErr", new String[]{name, "fail to get value"});
                throw fe;
            }
            //We haven't got a null value and not an empty value.
            if (value == null || value.trim().length() == 0) {
                fe = new FunctionException("FATAL_ERROR", "function.run.argValErr", new String[]{name, "empty value"});
                throw fe;
            }

            //Evaluate if the string value represents a valid number.
            try {
                Integer.parseInt(value);
            } catch (NumberFormatException nfe) {
                fe = new FunctionException("FATAL_ERROR", "function.run.argValErr", new String[]{name, nfe.getMessage()});
                throw fe;
            }
        }
    }

    /**
     * Gets the datatype of the function result.
     * @return The datatype of the method result.
     */
    public Class getReturnType() {
        return String.class;
    }
}
