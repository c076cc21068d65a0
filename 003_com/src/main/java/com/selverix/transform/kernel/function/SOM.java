/*
 * Returns the first day of the month of a date given as MM/dd/yy, in the same MM/dd/yy form.
 */
package com.selverix.transform.kernel.function;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class SOM extends AbstractFunction {

    
    public SOM() {
        setName("SOM");
        setDescription(descriptionKey, description);
        argCount = 1;
    }
    
    public Object execute() throws Exception {
        String dateString = (String)getFunctionContext().getArgument( 0 ).getValueInstance();
        // The same formatter both parses and formats, so the output uses the input's pattern.
        // SimpleDateFormat places a two-digit year within a century window around the time the
        // formatter is created.
        SimpleDateFormat formatter = new SimpleDateFormat( "MM'/'dd'/'yy" );
        Date myDate = null ;
        myDate = formatter.parse( dateString );
        // calendar is local to each call. Only the day field is changed, so
        // the parsed month and year carry through.
        Calendar calendar = new GregorianCalendar();
        calendar.setTime( myDate );
        // getActualMinimum for DAY_OF_MONTH is 1 on a Gregorian calendar, so "03/17/24" gives
        // "03/01/24". The default parser is lenient, so "13/05/24" rolls into January of the next
        // year and gives "01/01/25".
        int myDay = calendar.getActualMinimum( Calendar.DAY_OF_MONTH );
        calendar.set( Calendar.DAY_OF_MONTH, myDay );
        Date date = calendar.getTime();
        String myStr = formatter.format( date );
        return myStr;
    }

    public Class getReturnType() {
        return stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass;
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    private static Calendar calendar = new GregorianCalendar();
    private static SimpleDateFormat dateFormat = new SimpleDateFormat();
    private static final String description = "Return a String representation of the first day of the month represented by the date String argument.";
    private static final String descriptionKey = "function.SOM.description";
    static Class stringClass;
}
