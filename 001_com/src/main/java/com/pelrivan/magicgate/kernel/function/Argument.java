/*
 * Holds one function argument as a public type tag plus its value. The constants give the Class
 * objects used as tags, and getValueInstance hands back Value itself with no conversion.
 */
package com.pelrivan.magicgate.kernel.function;

import com.selverix.transform.kernel.function.FunctionException;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.List;

public class Argument {
  public static final Class STRING = String.class;
  public static final Class INTEGER = Integer.class;
  public static final Class FLOAT = Float.class;
  public static final Class DOUBLE = Double.class;
  public static final Class LONG = Long.class;	
  public static final Class BIGINT = BigInteger.class;
  public static final Class BIGDEC = BigDecimal.class;
  public static final Class LIST = List.class;				
  public static final Class OBJECT = Object.class; // user defined object
	
  /**
   * Not checked against Value; nothing here keeps the two in agreement.
   */
  public Class		Type;	
  public Object 		Value;
	
  public Object getValueInstance ()  throws FunctionException
  {
    // All objects are stored in Value as they are.
    return Value;
  }	
	
}
