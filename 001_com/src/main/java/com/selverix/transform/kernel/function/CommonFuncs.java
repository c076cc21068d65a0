package com.selverix.transform.kernel.function;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CommonFuncs {
    
    private static SimpleDateFormat dateFormatter = new SimpleDateFormat();


	/**
	 * Substring a given string. Get from the "start" position of the string
	 * and "length" long string. If the string is null or shorter than
	 * start-1+length, just return the original string.
	 * @param item the string to cut
	 * @param str_start starting position
	 * @param str_length length of the substring
 	 * @return a string representing the the substring 
     * @throws NullPointerException
     * @throws NumberFormatException
	 */
    public static String substr(String item, String str_start, String str_length)
           throws NullPointerException, NumberFormatException {
    	String str;
    	// start is 1-based, e.g. substr("ABCDEF", "2", "3") gives "BCD". When the item is too
    	// short for the requested range the whole item is returned, not a shorter piece; start
    	// below 1 on a long enough item makes substring throw.
    	int start = Integer.parseInt(str_start);
    	int length = Integer.parseInt(str_length);

    	if ( (item == null) || item.length() < start-1+length )
    		str = item;
    	else
        	str = item.substring(start-1, start-1+length);
    	
    	return str;
    }
    

    public static String tstr(String timeString, String fmtString)
        throws ParseException
    {
        String myStr;
        SimpleDateFormat formatter;
        // The pooled calendar is taken even when no PM shift is needed and is handed back before
        // the result is returned.
        Calendar calendar = AbstractFunction.getCalendar();

        //If it ends with PM, must add 12 hours
        boolean pm = false;
        // Only a trailing "PM" is recognised; it is stripped and re-appended to the result, e.g.
        // "HH:MM:SS PM" becomes "HH:mm:ss" and "01:30:00" gives "13:30:00 PM".
        if ( fmtString.endsWith("PM") ) {
            int index = fmtString.length();
            fmtString = fmtString.substring(0, index - 2).trim();
            pm = true;
        }
        //Replace MM with mm for minutes
        fmtString = fmtString.replace('M', 'm');

        //Replace SS to ss for second
        fmtString = fmtString.replace('S', 's');

        // A mask of just "PM" leaves nothing, so the default HH:mm:ss is used.
        if (fmtString.length() == 0)
            formatter = new SimpleDateFormat("HH':'mm':'ss");
        else
            formatter = new SimpleDateFormat(fmtString, Locale.US);
		
        Date myTime = null;
        myTime = formatter.parse(timeString);

        if (pm){
            calendar.setTime(myTime);
            calendar.add(Calendar.HOUR,12);
            myTime = calendar.getTime();
        }

        myStr = formatter.format(myTime);
        if (pm)
           myStr += " PM";

        AbstractFunction.returnCalendar(calendar);
		
        return myStr;
    }

    
     /**
     * Formats a double to the specified format.  The mask can include any of
     * the following characters: 0 # . , - E ; % ¤ The format mask defines how
     * the number is formatted according to the java.text.DecimalFormat class.
     *
     * @param str_number the number to format
     * @param fmtString the format mask
     * @return the formatted number
     * @throws NumberFormatException
     */
    public static String val(String str_number, String fmtString) {

    	// The value goes through double, so very long inputs lose precision; e.g. val("1234.5",
    	// "#,##0.00") gives "1,234.50" with the default locale's separators.
    	double number = Double.parseDouble(str_number);

        String myStr;

        DecimalFormat formatter = null;

        formatter = new DecimalFormat(fmtString);

        myStr = formatter.format(number);

        return myStr;
    }
    

}
