package com.selverix.transform.kernel.function;

import com.selverix.transform.TransformException;
import com.selverix.transform.tree.Field;
import com.selverix.transform.util.CommonUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.MissingResourceException;

/**
 * Returns a string representing "DATE" function
 * 
 */
public class DATE extends AbstractFunction{

    private static SimpleDateFormat dateFormatter = new SimpleDateFormat();
    private static final String DESCRIPTION_KEY     = "function.DATE.description";
    private static final String DEFAULT_DESCRIPTION = "Returning a date "
            + "representing now using the format specified";

    private static final String DEFAULT_EMPTYMASK = "Received empty DATE format string";
    private static final String EMPTYMASK_KEY = "function.DATE.EmptyMask";

    /**
     * Initialize the function metadata.
     */
    public DATE()
    {

        // Set the function name
        setName("DATE");

        // Set the function description
        setDescription(DESCRIPTION_KEY, DEFAULT_DESCRIPTION);

        // Set the required number of arguments
        argCount = 1;

    }

    /**
     * Return a date representing now using the format specified
     */
    public Object execute() throws Exception {
        // An empty mask yields a message string rather than an exception, localized when the
        // bundle has the key.
        String strMap = (String) getFunctionContext().getArgument(0).getValueInstance();

        /* If the mask is empty, return the empty mask message */
        if ((strMap == null) || (strMap.length() == 0))
        {
            if (functionBundle != null) {
                try {
                    return functionBundle.getString(EMPTYMASK_KEY);
                } catch (MissingResourceException mre) {
                    return DEFAULT_EMPTYMASK;
                }
            } else {
                return DEFAULT_EMPTYMASK;
            }
        }

        StringBuffer strDate = new StringBuffer();
        Date today = new Date();
        StringBuffer strFormat = null;
        // The pattern is the text between the first two single quotes; with no quotes the whole
        // mask is used, and with no closing quote everything after the first. E.g. "'YYYY/mm/DD'"
        // becomes "yyyy/MM/dd" after normalize.
        int start = strMap.indexOf("'");
        int end = strMap.indexOf("'", start+1);
        if( end == -1) {
            strFormat = new StringBuffer( strMap.substring(start+1) );
        }
        else {
            strFormat = new StringBuffer( strMap.substring(start+1, end) );
        }
        strFormat = this.normalize(strFormat);  // adjust the format string for java
        
        // Keep this letter list in step with the one in verifyArgument.
        CommonUtil.checkPicMask(strFormat.toString(), name, "aHkKhsSzZ", false);
        
        // The static formatter is shared by all DATE instances and SimpleDateFormat keeps state,
        // so applyPattern and format must run under one lock.
        synchronized (dateFormatter) {
            dateFormatter.applyPattern(strFormat.toString());
            strDate.append( dateFormatter.format(today) );
        }
                
        return (strDate.toString());
    }

    /**
     * Edits the buffer in place and returns the same object. Since 'm' becomes month, this mask
     * syntax has no way to ask for minutes.
     */
    private StringBuffer normalize(StringBuffer str)
    {
        StringBuffer strFormat = str;  // adjust the format string for java format

        for(int i = 0; i < strFormat.length(); i++) {
            if( strFormat.charAt(i) == 'Y')
               strFormat.setCharAt(i, 'y');
            else if( strFormat.charAt(i) == 'm')  // 'm' is mapped to month
               strFormat.setCharAt(i, 'M');
            else if( strFormat.charAt(i) == 'D')
               strFormat.setCharAt(i, 'd');
        }

        return strFormat;
    }

    /**
     * Verify the constant argument of the function
     *
     * @param argList   the list of fields which mean the arguments
     *
     * @exception FunctionException an error occurred when validating the args
     */
    public void verifyArgument(List argList)
        throws FunctionException
    {
        Field f = (Field)argList.get(0);

        // A non-constant mask is known only at run time and is checked by execute.
        if (!f.isConstant()) {
            return;
        }

        String value = null;

        try {
            value = f.getValue();
        } catch (TransformException e) {
            FunctionException fe = new FunctionException("FATAL_ERROR", "function.run.argValErr"
                               , new String[]{name, "fail to get value"});
            throw fe;
        }

        value = normalize(new StringBuffer(value)).toString();

        CommonUtil.checkPicMask(value, name, "aHkKhsSzZ", true);
    }

    /**
     * Return the return type of the function
     * @return a string representing "STRING" type
     */
    public Class getReturnType()
    {
        return String.class;
    }

}
