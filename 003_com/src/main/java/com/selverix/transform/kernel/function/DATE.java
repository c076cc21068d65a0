/*
 * Formats the current date and time with a picture mask taken from the single argument. execute
 * cuts the mask out of its quotes and maps Y, m and D to Java pattern letters.
 * CommonUtil.validatePictureMask then checks the mask, and execute formats now with one formatter
 * shared by all instances, under a lock on it. verifyArgument applies the same letter mapping and
 * check to the argument's value.
 */
package com.selverix.transform.kernel.function;

import com.selverix.transform.LicenseException;
import com.selverix.transform.dom.PathField;
import com.selverix.transform.util.CommonUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.MissingResourceException;

public class DATE extends AbstractFunction {
    /**
     * Shared by all DATE instances; execute re-applies its pattern on every call.
     */
    private static SimpleDateFormat formatter = new SimpleDateFormat();

    private static final String     	DESCRIPTION = "Returning a date representing now using the format specified";
    private static final String     	DESCRIPTION_KEY = "function.DATE.description";
    private static final String         EMPTY_FORMAT_MESSAGE = "Received empty DATE format string";
    private static final String         EMPTY_MASK_KEY = "function.DATE.EmptyMask";
    
    public DATE() {
            setName("DATE");
            setDescription(DESCRIPTION_KEY, DESCRIPTION);
            
            argCount = 1;
    }
    
    public Object execute() throws Exception {
    	String strMap = (String)getFunctionContext().getArgument(0).getValueInstance();
    	
    	// A null or empty mask returns a message instead of a date. The message is the text for
    	// EMPTY_MASK_KEY from the function resource bundle, or EMPTY_FORMAT_MESSAGE when the
    	// bundle is null or lacks that key.
    	if (strMap == null || strMap.length() == 0) {
                if (com.pelrivan.magicgate.kernel.function.AbstractFunction.functionBundle != null) {
	            try {
	                    return com.pelrivan.magicgate.kernel.function.AbstractFunction.functionBundle.getString(EMPTY_MASK_KEY);
	            } catch (MissingResourceException mre) {
        	            return EMPTY_FORMAT_MESSAGE;
	            }
                } else {
                    return EMPTY_FORMAT_MESSAGE;
                }	
    	}

        StringBuffer strDate = new StringBuffer();
        Date today = new Date();
        // The mask is the text between the first two single quotes, so "'YYYY-mm-DD'" gives
        // YYYY-mm-DD. With one quote everything after it is used; with none, start is -1 and the
        // whole string is used.
        int start = strMap.indexOf("'");
        int end = strMap.indexOf("'", start+1);
        StringBuffer strFormat = null;
        if ( end == -1)
           strFormat = new StringBuffer(strMap.substring(start+1));
        else
           strFormat = new StringBuffer(strMap.substring(start+1, end));
        strFormat = toJavaPattern(strFormat);
        //Check the picture mask before applying it
        CommonUtil.validatePictureMask(strFormat.toString(), name, "aHkKhsSzZ", false);
        // The lock stops another call from changing the shared pattern between applyPattern and
        // format.
        synchronized (formatter) {
            formatter.applyPattern(strFormat.toString());
            strDate.append(formatter.format(today));
        }
        return strDate.toString();
    }
    
    /**
     * Rewrites the buffer in place and returns that same object, so "YYYY/mm/DD" becomes
     * "yyyy/MM/dd". A lowercase m always ends up as month, never minute.
     */
    private StringBuffer toJavaPattern(StringBuffer str) {
    	//Convert Y, m and D to the Java date pattern letters y, M and d
    	StringBuffer strFormat = str;
                
        for (int i = 0; i < strFormat.length(); i++) {
        	if (strFormat.charAt(i) == 'Y')
        		strFormat.setCharAt(i, 'y');
                else if (strFormat.charAt(i) == 'm')
        		strFormat.setCharAt(i, 'M');
                else if (strFormat.charAt(i) == 'D')
        		strFormat.setCharAt(i, 'd');
        }
        return strFormat;
    }
    
    /**
     * Only a field whose isNullField() returns true is checked; any other field returns at once.
     * Unlike execute, this maps and checks the whole value without cutting out quoted text, and
     * passes true rather than false as the last argument of the check.
     */
    public void verifyArgument(List argList) throws FunctionException {
        PathField f = (PathField)argList.get(0);
        
        if (!f.isNullField()) {
                return;
        }

        String value = null;
        try {
                value = f.getValue();
        } catch (LicenseException e) {
                FunctionException fe = new FunctionException("FATAL_ERROR", "function.run.argValErr", 
                	      		   new String[] {this.name, "fail to get value"});
                throw fe;
        }
	//Convert to Java pattern
	value = toJavaPattern(new StringBuffer(value)).toString();
	//Validate picture clause using valid characters
	CommonUtil.validatePictureMask(value, name, "aHkKhsSzZ", true);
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
