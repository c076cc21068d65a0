/*
 * Returns the last n characters of a string. verifyArgument checks the argument that gives n
 * before the function runs.
 */
package com.selverix.transform.kernel.function;

import com.selverix.transform.LicenseException;
import com.selverix.transform.dom.PathField;

import java.util.List;


public class RIGHT extends AbstractFunction
{
    
    public RIGHT() {
        setName("RIGHT");
        setDescription(descriptionKey, description);
        argCount = 2;
    }
    
    
    public Object execute()
    throws Exception
    {
        String str = (String)getFunctionContext().getArgument(0).getValueInstance();
        String  returnStr;
        String str_len = (String)getFunctionContext().getArgument(1).getValueInstance();
        // Example: "abcdef" with "2" gives "ef", and "0" gives "". A length greater than the
        // string's length, or a negative one, puts a begin index outside the string, and substring
        // throws StringIndexOutOfBoundsException.
        int len = Integer.parseInt(str_len);
        returnStr = str.substring(str.length() - len, str.length());
        return returnStr;
    }
    
    /**
     * Validates the second argument, which is expected at index 1 as a PathField. The checks run
     * only when isNullField() is true; otherwise the method returns at once.
     */
    public void verifyArgument(List argList) throws FunctionException {

        PathField pathField = (PathField)argList.get(1);
        if (!pathField.isNullField()) return;

        String value = null;
        try{
            value = pathField.getValue();
        }catch(LicenseException e){
            FunctionException fe = new FunctionException("FATAL_ERROR", "function.run.argValErr", new String[] {name, "fail to get value"});
            throw fe;
        }

        // A null or blank value fails with "empty value". A non-blank value is parsed without
        // trimming, so " 3" passes the blank test but fails parseInt and reports the
        // NumberFormatException message, while "12" passes.
        if( value != null && value.trim().length() != 0 ) {
            try{
                Integer.parseInt(value);
            }catch(NumberFormatException nfe){
                FunctionException fe = new FunctionException("FATAL_ERROR", "function.run.argValErr", new String[] {name, nfe.getMessage()});
                throw fe;
            }
        }else{
            FunctionException fe = new FunctionException("FATAL_ERROR", "function.run.argValErr", new String[] {name, "empty value"});
            throw fe;
        }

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

    private static final String description = "Gets the rightmost substring of str (from strlen-len to strlen)";
    private static final String descriptionKey = "function.RIGHT.description";
    static Class stringClass;
}
