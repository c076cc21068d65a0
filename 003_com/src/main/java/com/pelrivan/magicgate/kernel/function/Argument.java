package com.pelrivan.magicgate.kernel.function;

import com.selverix.transform.kernel.function.FunctionException;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.List;

/**
 *  Function argument class
 */
public class Argument {
  /**
   *  String argument type
   */

  public final static Class STRING = String.class;
  /**
   *  Integer argument type
   */
  public final static Class INTEGER = Integer.class;
  /**
   *  Float argument type
   */
  public final static Class FLOAT = Float.class;
  /**
   *  Double argument type
   */
  public final static Class DOUBLE = Double.class;
  /**
   *  Long argument type
   */
  public final static Class LONG = Long.class;  
  public final static Class BIGINT = BigInteger.class;
  public final static Class BIGDEC = BigDecimal.class;
  /**
   *  List argument type
   */
  public final static Class LIST = List.class;
  /**
   *  Object argument type
   */
  public final static Class OBJECT = Object.class;

  /**
   *  the argument type
   */
  public Class Type;
  /**
   *  function argument name
   */
  public String Name;
  /**
   *  the argument value
   */
  public Object Value;


  /**
   *  construct argument with object value
   *
   *@return                          new object value
   *@exception  FunctionException  argument type error
   */
  public Object getValueInstance() throws FunctionException {
    try {
      // Identity comparison works because each Class object is unique within its class loader.
      if (Type == Argument.STRING) {
        // The result is discarded. String always has a String constructor, so this lookup does not
        // fail and the branch returns Value unchanged.
        Type.getConstructor(new Class[]{Argument.STRING});
        if (Value != null) {
          return this.Value;
        }else
	return null;  	
      } else {
        // Non-String types are returned as given, without conversion or type check.
        return Value;
     
      }
    } catch (Exception e) {
      // The trace goes to standard error before the wrapped exception is thrown.
      e.printStackTrace();
      // Any failure surfaces as ARGUMENT_VALUE_ERROR with no cause attached.
      throw new FunctionException("ERROR", "ARGUMENT_VALUE_ERROR");

    }

  }

}
