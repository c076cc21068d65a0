/*
 * Static string helpers: a 1-based substring, a time reformatter with an optional PM suffix, and a
 * number formatter driven by a DecimalFormat pattern.
 */
package com.selverix.transform.kernel.function;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 *  This class contains all the common functions used for conversions
 */

public class CommonFuncs {
    /**
     * Static fields of the class; tstr uses its own local instances.
     */
    private static Calendar          calendar = new GregorianCalendar();
    private static SimpleDateFormat  formatter = new SimpleDateFormat();

    /**
     * start is 1-based: substr("ABCDEF", "2", "3") gives "BCD". A null item, or one shorter than
     * start - 1 + length, comes back unchanged. On a long enough item, a start below 1 makes
     * substring throw.
     */
    public static String substr(String item, String str_start, String str_length) 
                                throws NullPointerException, NumberFormatException {
            int start = Integer.parseInt(str_start);
            int length = Integer.parseInt(str_length);
            String str;
            if (item == null || item.length() < start - 1 + length)
                    str = item;
            else
                    str = item.substring(start - 1, start - 1 + length);
            return str;
    }   
    
    /**
     * A trailing "PM" is cut from the format and 12 hours are added to the parsed time. M and S
     * are lowered to the minute and second letters, and an empty format falls back to
     * HH':'mm':'ss. For "01:30:00" with "HH:MM:SS PM", the pattern becomes HH:mm:ss and the result
     * is "13:30:00 PM".
     */
    public static String tstr(String timeString, String fmtString) 
                                                    throws ParseException {
        boolean pm = false;
        if (fmtString.endsWith("PM")) {
                int index = fmtString.length();
                fmtString = fmtString.substring(0, index - 2).trim();
                pm = true;
        }
        fmtString = fmtString.replace('M','m');
        fmtString = fmtString.replace('S','s');
        SimpleDateFormat formatter;
        if (fmtString.length() == 0) {
                formatter = new SimpleDateFormat("HH':'mm':'ss");
        } else {
                formatter = new SimpleDateFormat(fmtString, Locale.US);
        }
        Date myTime = null;
        myTime = formatter.parse(timeString);
        if (pm) {
                Calendar calendar = new GregorianCalendar();
                calendar.setTime(myTime);
                calendar.add(Calendar.HOUR, 12);
                myTime = calendar.getTime();
        }
        String myStr = formatter.format(myTime);
        myStr = pm ? (myStr + " PM") : myStr;
        return myStr;		
    }

    /**
     * Parses the number as a double and formats it with the pattern, using the default locale's
     * symbols. In a US locale, val("1234.5", "#,##0.00") gives "1,234.50"; non-numeric text throws
     * NumberFormatException.
     */
    public static String val(String str_number, String fmtString) {
        double number = Double.parseDouble(str_number);
        DecimalFormat formatter = null;
        formatter = new DecimalFormat(fmtString);
        String myStr = formatter.format(number);
        return myStr;		
    }	
}
