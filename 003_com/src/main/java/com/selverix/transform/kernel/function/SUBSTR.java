/*
 * Implements the SUBSTR script function: it takes three String arguments (item, start, length) and
 * returns whatever CommonFuncs.substr produces for them.
 */
package com.selverix.transform.kernel.function;

public class SUBSTR extends AbstractFunction{
  private static final String DESCRIPTION =
   "Get substring of string 'item' from index 'start' (one-based) for 'length' characters.";
  private static final String DESCRIPTION_KEY = "function.SUBSTR.description";
  static Class stringClass;

static Class loadClass(String className) {
  try {
    return Class.forName(className);
 } catch (ClassNotFoundException ex) {
    throw new NoClassDefFoundError(ex.getMessage());
 }
}
  
  /**
   *  construct a SUBSTR function
   * 
   */
  public SUBSTR()
  {
    setName("SUBSTR");
    setDescription(DESCRIPTION_KEY, DESCRIPTION); 
    argCount = 3;
  }


  public Object execute()
  throws Exception 
  {
	  String item =
		  (String) getFunctionContext().getArgument(0).getValueInstance();
	  String str_start =
		  (String) getFunctionContext().getArgument(1).getValueInstance();
	  String str_length =
		  (String) getFunctionContext().getArgument(2).getValueInstance();
	
	  // Start and length are passed on as raw Strings. No parsing, one-based adjustment or range
	  // check happens here, so all of that rests with CommonFuncs.substr.
	  return CommonFuncs.substr(item,str_start,str_length);
}



  /**
   * Declares String as the result type, resolving the class once and keeping it in stringClass.
   */
  public Class getReturnType()
  {
    return stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass;
  }
}
