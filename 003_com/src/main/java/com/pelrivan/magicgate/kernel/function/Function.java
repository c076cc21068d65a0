package com.pelrivan.magicgate.kernel.function;

import com.selverix.transform.kernel.function.FuncInfo;
import com.selverix.transform.kernel.function.FunctionException;

import java.util.List;
import java.util.Map;

/**
 *  Function interface
 *
 */
public interface Function {
	public final static String PARAMETER_ALIAS = "Param";
	/**
	 * These are SimpleDateFormat pattern letters for time-of-day and zone fields, listed as
	 * invalid in a date picture.
	 */
	public final static String INVALID_CHARS_IN_DATE_PIC = "aHkKhsSzZ";
	/**
	 * These are SimpleDateFormat pattern letters for era, year, month, week and day fields, listed
	 * as invalid in a time picture.
	 */
	public final static String INVALID_CHARS_IN_TIME_PIC = "GyMwWDdFE";
	
  /**
   *  set function name
   *
   *@param  name
   */
  public void setName(String name);


  /**
   *  get function name
   *
   *@return    function name
   */
  public String getName();


  /**
   *  set function description
   *
   *@param  description
   */
  public void setDescription(String description);


  /**
   *  get function description
   *
   *@return    function description
   */
  public String getDescription();


  /**
   *  set function context
   *
   *@param  functionContext
   */
  public void setFunctionContext(FunctionContext functionContext);


  /**
   *  get function context
   *
   *@return    function context
   */
  public FunctionContext getFunctionContext();


  /**
   *  do function execution
   *
   *@return     function value
   *@exception  Exception
   */
  public Object execute()
      throws Exception;


  /**
   *  get function return type
   *
   *@return    function return type
   */
  public Class getReturnType();


  /**
   *  do function execution with try-catch
   *
   *@return     function execution value
   *@exception  FunctionException
   */
  public Object internalExecute()
      throws FunctionException;


  /**
   *  check function argument count
   *
   *@param  argCount
   *@return           true valid
   */
  public boolean checkArgCount(int argCount);


  /**
   *  verify argument
   *
   *@param  inputArgs
   */
  public void verifyArgument(List inputArgs) throws FunctionException;
  
  
  /**
   *  get Variable from the function
   *
   *@param  variableName
   *@return           variable value
   */
  public String getVariable(String variableName);
  
  /**
   *  set Variable in the function
   *
   *@param  variableName
   *@param  newValue
   */
  public void setVariable(String variableName, String newValue);
  
  /**
   * AbstractFunction keeps this map by reference, and setVariable updates only keys it already
   * holds.
   */
  public void setVarMap(Map varMap);
  
  /**
   * May be null. AbstractFunction then checks arguments against its own argCount.
   */
  public FuncInfo getFuncInfo();
  
  /**
   * When non-null, AbstractFunction.checkArgCount uses it instead of argCount.
   */
  public void setFuncInfo(FuncInfo fi);
  
}
