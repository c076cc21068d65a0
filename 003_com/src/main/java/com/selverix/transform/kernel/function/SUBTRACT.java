/*
 * Implements SUBTRACT: it subtracts the second numeric String argument from the first and returns
 * the difference as a String. It uses int arithmetic when both parse as integers and float
 * arithmetic otherwise.
 */
package com.selverix.transform.kernel.function;

/**
 * The script author may use SUBTRACT() to subtract a numeric string from an other numeric string.
 */
public class SUBTRACT extends AbstractFunction{
  private static final String DESCRIPTION = "Returns a string resulting from subtracting arg two from arg one.";
  private static final String DESCRIPTION_KEY = "function.SUBTRACT.description";
  static Class stringClass;

  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
  
  /**
   * construct a SUBTRACT function
   * 
   */
  public SUBTRACT()
  {
    setName("SUBTRACT");
    setDescription(DESCRIPTION_KEY, DESCRIPTION); 
    argCount = 2;
  }


	public Object execute()
		throws Exception {
		String one =
			(String) getFunctionContext().getArgument(0).getValueInstance();
		String two =
			(String) getFunctionContext().getArgument(1).getValueInstance();
		// Integer arithmetic is tried first so that whole inputs keep an integer result: "10" and
		// "3" give "7". The int subtraction is unchecked, so a result outside the int range wraps
		// around.
		try {
			Integer integerOne = new Integer(one);
			Integer integerTwo = new Integer(two);
			Integer integer_answer =
				new Integer(
					integerOne.intValue() - integerTwo.intValue());
			return integer_answer.toString();
		} catch (NumberFormatException nfe1) {
			Float floatOne = new Float(one);
			Float floatTwo = new Float(two);
			Float answer =
				new Float(floatOne.floatValue() - floatTwo.floatValue());
			return answer.toString();
		}
	}

  public Class getReturnType()
  {
    return stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass;
  }
}
