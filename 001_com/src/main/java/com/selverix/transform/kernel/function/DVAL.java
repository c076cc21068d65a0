package com.selverix.transform.kernel.function;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * DVAL
 * _____________________________________________________________________
 *
 * Given a date string, determine the corresponding integer value.
 * _____________________________________________________________________
 *
 * Syntax:
 * DVAL(dateString, formatString)
 *
 *
 */

public class DVAL extends AbstractFunction {

    /** Description key. */
    private static final String DESCRIPTION_KEY = "function.DVAL.description";

    /** Default description. */
    private static final String DEFAULT_DESCRIPTION = "Parse the first argument according to the given format, and return it as the number of days since 0 AD.";

    /** Class constructor. */
    public DVAL() {
        super();
        this.setName("DVAL");
        this.setDescription(DESCRIPTION_KEY, DEFAULT_DESCRIPTION);
        argCount = 2;
    }

    /**
     * Executes the function.
     * @return The result of the function execution.
     * @exception Exception If the function execution failed.
     */
    public Object execute() throws Exception {
    	Calendar calendar = getCalendar();
        try {
    String dateString = (String) getFunctionContext().getArgument(0).getValueInstance();
        String fmtString = (String) getFunctionContext().getArgument(1).getValueInstance();
        
        SimpleDateFormat formatter = new SimpleDateFormat( fmtString);
        // variable to store converted date object
         Date myDate = null;
        // Parse date string and store it as date object
        SimpleDateFormat sdf = new SimpleDateFormat(fmtString);
        myDate = sdf.parse(dateString);
        // Format date object to string to get rid of additional zeroes
        String myStr= formatter.format(myDate); 
         
        Date date = formatter.parse( myStr ); 
      calendar.setTime(date); 
      int dateDay = calendar.get(Calendar.DAY_OF_MONTH);
       int dateMonth = calendar.get(Calendar.MONTH);
      int dateYear=calendar.get(Calendar.YEAR);
         
        // Decide how many leap years before current converted Date
        int numOfLeapYear = 0;
        // Counts the Gregorian leap years before dateYear: divisible by 4 and not by 100, or
        // divisible by 400. For the year 2000 the count is 484.
        for (int i = 1; i < dateYear; i++) {
            if (((i % 4 == 0) && (i % 400 == 0)) || ((i % 4 == 0) && (i % 400 != 0) && (i % 100 != 0))) {
                numOfLeapYear = numOfLeapYear + 1;
            }
        }
        
        // Get the days of February in current converted Date's year
       int dayInFebrary =0;
      // The same leap rule applies to the current year, so 2000 gets 29 days and 1900 gets 28.
      if ((dateYear % 4) != 0) {
            dayInFebrary = 28;
        } else if ((dateYear % 400) == 0) {
            dayInFebrary = 29;
        } else if ((dateYear % 100) == 0) {
            dayInFebrary = 28;
        } else {
            dayInFebrary = 29;
        }
        // Decide the total days in previous months over the selected month of current converted Date


        int daysOfLastMonth = 0;
        int daysOfMonths = 0;
        //For updaing Month will walk from first month to last month among all months before current Month
        for (int j = 0; j < dateMonth; j++) { 
          switch (j) {
                case 0:
                case 2:
                case 4:
                case 6:
                case 7:
                case 9:
                case 11:
                    daysOfLastMonth = 31;
                    daysOfMonths = daysOfMonths + daysOfLastMonth;
                    break;
                case 1:
                    daysOfLastMonth = dayInFebrary;
                    daysOfMonths = daysOfMonths + daysOfLastMonth;
                    break;
                case 3:
                case 5:
                case 8:
                case 10:
                    daysOfLastMonth = 30;
                    daysOfMonths = daysOfMonths + daysOfLastMonth;
                    break;
                default:
                    return "1";
            }
        }
        
        int currentMonthOfToday = dateDay;
        int totalDaysOfCurrentConvertedDate = daysOfMonths + currentMonthOfToday;
         
        // Day 1 is 01/01/0001. 01/01/2000 gives 1999 * 365 + 484 + 1 = 730120.
        int DVALNumber = (dateYear - 1) * 365 + numOfLeapYear * 1 + totalDaysOfCurrentConvertedDate;
        return (new Integer(DVALNumber)).toString();  
        } finally {
          returnCalendar(calendar);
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
