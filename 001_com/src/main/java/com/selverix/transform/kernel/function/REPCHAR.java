/*
 * Replaces one character in the first argument with another, either every occurrence or only the
 * first, as chosen by a "true"/"false" fourth argument. The old and new character arguments first
 * pass through getString, which turns backslash escapes and hex forms into characters. Each result
 * must then be exactly one character long.
 */
package com.selverix.transform.kernel.function;

/**
 * REPCHAR function
 */
public class REPCHAR extends AbstractFunction
{
    private static final String DESCRIPTION_KEY = "function.REPCHAR.description";

    /**
     * default description of this function
     */
    private static final String DEFAULT_DESCRIPTION = "Returns a new string"
            + " resulting from replacing oldChar in this string"
            + " with newChar. ";
  
    /** 
     * Constructor
     */
    public REPCHAR()
    {
        setName("REPCHAR");
        setDescription(DESCRIPTION_KEY, DEFAULT_DESCRIPTION);
        argCount = 4;
    }
    
    public Object execute() throws Exception
    {
        Argument[] args = (Argument[])getFunctionContext().getArguments();
        
        // The argument count is checked here, so a call with other than four arguments fails
        // before any value is read.
        if (args.length != 4)
            throw new Exception("Need four parameters.");
        
        String originalString = (String)args[0].getValueInstance();
        String oldCharString  = getString((String)args[1].getValueInstance());
        String newCharString  = getString((String)args[2].getValueInstance());
        String replaceAllString = (String)args[3].getValueInstance();
        
        // Escapes are resolved first, so a value written as a backslash-n pair counts as one
        // character, while any longer literal is rejected.
        if (oldCharString.length() != 1)
        {
            throw new Exception("old_char length needs to be one");
        }
        
        char oldChar = oldCharString.charAt(0);
        
        if (newCharString.length() != 1)
        {
            throw new Exception("new_char length needs to be one");
        }
        
        char newChar = newCharString.charAt(0);
        
        // Only "true" or "false" in any letter case is accepted; any other text, such as "yes",
        // throws.
        if ((!replaceAllString.equalsIgnoreCase("true"))&&
            (!replaceAllString.equalsIgnoreCase("false")))
            throw new Exception("invalid boolean value");
        
        boolean replaceAll = replaceAllString.equalsIgnoreCase("true")?true:false;
        
        
        if (originalString.length() == 0)
            return originalString;
        
        String retValue = originalString;
        if (replaceAll)
        {
            retValue = originalString.replace(oldChar, newChar);
        }
        else
        {
            //find only the first one
            int index = 0;
            // Stops at the first match. When none is found, index ends equal to the length and the
            // string is returned unchanged.
            for (index=0; index < originalString.length();index++)
            {
                if (originalString.charAt(index) == oldChar)
                    break;
            }
            if (index < originalString.length())
            {
                StringBuffer temp = new StringBuffer(originalString);
                temp.setCharAt(index, newChar);
                retValue = temp.toString();
            }
        }
        return retValue;
    }

    /**
     * @return String
     */
    public Class getReturnType()
    {
        return java.lang.String.class;
    }
        
    /**
     * Only the prefix is checked, so any value starting with a backslash and n returns a newline
     * whatever follows. An unknown backslash form is returned unchanged and then fails the length
     * check in execute.
     */
    private String getString(String value) throws Exception
    {
        if (value.startsWith("\\"))
        {
            if (value.startsWith("\\n"))
            {
                return "\n";
            }
            else if (value.startsWith("\\t"))
            {
                return "\t";
            }
            else if (value.startsWith("\\r"))
            {
                return "\r";
            }
            else if (value.startsWith("\\b"))
            {
                return "\b";
            }
            else if (value.startsWith("\\f"))
            {
                return "\f";
            }
            else if (value.startsWith("\\u"))
            {
                return encodeToString(value);
            }
            
            return value;
        }
        
        if (value.startsWith("#") && value.endsWith(";"))
        {
            return hexToString(value);
        }
        
        return value;
    }
    
    /**
     * Parses everything after the first two characters as hex, so a backslash, the letter u, then
     * 0041 becomes (char) 65, which is 'A'. A larger value is cut to 16 bits by the cast.
     */
    private String encodeToString(String str) throws NumberFormatException
    {
        // skip the leading "\\u"
        int intVal = Integer.parseInt(str.substring(2), 16);
        return Character.toString((char)intVal);
    }
    
    private String hexToString(String str) throws NumberFormatException, Exception
    {
        // substring the first '#'
        str = str.substring(1);
        
        StringBuffer sb = new StringBuffer(str.length());
 
        // Splitting on "x" or "0x" leaves one token per code, and each token must end in ";". For
        // example, "#0x41;0x42;" gives tokens "", "41;", "42;" and the result "AB", which execute
        // then rejects as longer than one character.
        String[] tokens = str.split("0?x");
        
        for (int i = 0; i < tokens.length; i++)
        {
            String hexNum = tokens[i];
            if (i == 0 && hexNum.length() == 0)
                continue;
                if (hexNum.length() > 0 && hexNum.endsWith(";"))
                {
                    int num = Integer.parseInt(hexNum.substring(0, hexNum.length() - 1), 16);
                    sb.append((char) num);
                }
                else
                {
                    throw new Exception("Not recognized terminator code: " + str);
                }
            }
                
        return sb.toString();
    }
}
