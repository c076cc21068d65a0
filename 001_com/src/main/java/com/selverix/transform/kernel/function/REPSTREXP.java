/*
 * Applies a Java regular expression to the first argument. It replaces every match or only the
 * first, according to a "true"/"false" fourth argument given in any letter case. Exactly four
 * arguments are required.
 */
package com.selverix.transform.kernel.function;

/**
 * REPSTREXP function
 */
public class REPSTREXP extends AbstractFunction
{
    private static final String DESCRIPTION_KEY = "function.REPSTREXP.description";

    /**
     * default description of this function
     */
    private static final String DEFAULT_DESCRIPTION = "Returns a new string"
            + " resulting from replacing oldChar in this string"
            + " with newChar. ";
  
    /** 
     * Constructor
     */
    public REPSTREXP()
    {
        setName("REPSTREXP");
        setDescription(DESCRIPTION_KEY, DEFAULT_DESCRIPTION);
        argCount = 4;
    }
    
    public Object execute() throws Exception
    {
        Argument[] args = (Argument[])getFunctionContext().getArguments();
     
        if (args.length != 4)
            throw new Exception("Need four parameters.");
        
        String originalString = (String)args[0].getValueInstance();
        String regExp  = (String)args[1].getValueInstance();
        String replacement  = (String)args[2].getValueInstance();
        String replaceAllString = (String)args[3].getValueInstance();        
        
        if ((!replaceAllString.equalsIgnoreCase("true"))&&
            (!replaceAllString.equalsIgnoreCase("false")))
            throw new Exception("invalid boolean value");
        
        boolean replaceAll = replaceAllString.equalsIgnoreCase("true")?true:false;
        
        
        // An empty input returns before the pattern is compiled, so a malformed expression throws
        // PatternSyntaxException only for non-empty input.
        if (originalString.length() == 0)
            return originalString;
        
        String retValue = originalString;
        if (replaceAll)
        {
            // The replacement follows Matcher rules, so "$1" refers to a group and a literal
            // dollar or backslash must be escaped. With "a1b22", "\d+" and "#", this gives "a#b#",
            // and replaceFirst below gives "a#b22".
            retValue = originalString.replaceAll(regExp, replacement);
        }
        else
        {
        	retValue = originalString.replaceFirst(regExp, replacement);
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
    
}
