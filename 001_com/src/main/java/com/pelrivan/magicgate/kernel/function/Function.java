/*
 * Contract for a callable function: naming and description, a FunctionContext carrying arguments,
 * execute plus a wrapping internalExecute that reports failures as FunctionException,
 * argument-count and argument checks, access to a variable map, and a caching flag.
 */
package com.pelrivan.magicgate.kernel.function;

import com.selverix.transform.kernel.function.FuncInfo;
import com.selverix.transform.kernel.function.FunctionException;

import java.util.List;
import java.util.Map;

public interface Function {
  public static final String PARAMETER_ALIAS = "Param";

  /**
   * The two character lists share no letter, so a character barred from one picture kind stays
   * allowed in the other.
   */
  public static final String INVALID_CHARS_IN_DATE_PIC = "aHkKhsSzZ";
  public static final String INVALID_CHARS_IN_TIME_PIC = "GyMwWDdFE";

  public void	   setName(String name);
  public String	   getName();	
  public void 	   setDescription(String description);
  public String    getDescription();

  public void          setFunctionContext(FunctionContext functionContext);
  public FunctionContext        getFunctionContext();
	
  public Object execute() throws Exception;
  public Class  getReturnType();
	
  public Object internalExecute() throws FunctionException;
  public boolean checkArgCount(int c);
  public void verifyArgument(List argList) throws FunctionException;
  public String getVariable(String variableName);
  public void setVariable(String variableName, String newValue);
  public void setVarMap(Map map);
  public FuncInfo getFuncInfo();
  public void setFuncInfo(FuncInfo fi);
  public boolean cacheResult();
}
