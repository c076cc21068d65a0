package com.selverix.transform.kernel.function;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * The format is TSTR(time String,format String to parse time,format String to output). 
 * The function parses a time string to a Date object, and then generates a new String in a different format. 
 */
public class TSTR extends AbstractFunction{
  private static Calendar calendar = new GregorianCalendar();
  private static SimpleDateFormat formatter = new SimpleDateFormat();

  private static final String DESCRIPTION = "Creates a String representation of a time from another Time String and a Format.";
  private static final String DESCRIPTION_KEY = "function.TSTR.description";
  
  static Class stringClass;

static Class loadClass(String className) {
  try {
    return Class.forName(className);
 } catch (ClassNotFoundException ex) {
    throw new NoClassDefFoundError(ex.getMessage());
 }
}
  
  /**
   * The default constructor.
   */
  public TSTR(){
    setName("TSTR");
    setDescription(DESCRIPTION_KEY, DESCRIPTION); 
    argCount = 3;
  }


  public Object execute()
  throws Exception {
	  String timeString = (String)getFunctionContext().getArgument(0).getValueInstance();
    String patternString = (String)getFunctionContext().getArgument(1).getValueInstance();
    String formatString = (String)getFunctionContext().getArgument(2).getValueInstance();
    
    // A single instance first parses with the second argument's pattern, then formats with the
    // third. "13:05" with "HH:mm" and "HH.mm" gives "13.05".
    SimpleDateFormat sdf = new SimpleDateFormat();
    sdf.applyPattern(patternString);
    //pattern may not match
    Date date = sdf.parse(timeString);
    sdf.applyPattern(formatString);
    // Only fields present in the parse pattern carry over. Other fields take the parser's
    // defaults, for example 1970-01-01 when only HH:mm is parsed.
    String retValue = sdf.format(date);
    return retValue;
  }



  
  /** 
    * @return the Class of the return type.
    */ 
  public Class getReturnType()
  {
    return stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass;
  }
}
