/*
 * Base implementation of Function: subclasses supply execute and getReturnType, while this class
 * holds the name, description, argument context and variable map. It wraps execute in
 * internalExecute, which turns each runtime failure into a FunctionException carrying a message
 * key and the function name. Descriptions come from one properties bundle loaded once for all
 * subclasses; when the bundle or a key is missing, a caller-given default is used. Argument counts
 * are checked against funcInfo when one is set, otherwise against argCount.
 */
package com.pelrivan.magicgate.kernel.function;

import com.selverix.transform.CascadeException;
import com.selverix.transform.kernel.function.FuncInfo;
import com.selverix.transform.kernel.function.FunctionException;
import com.selverix.transform.util.ResourceHelper;

import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public abstract class AbstractFunction implements Function {
  /**
   * Marker value for argCount; checkArgCount treats it as a wildcard that accepts any number of
   * arguments.
   */
  public static final int VARIOUS_ARGUMENTS = -1;

  private static final String FUNCTION_BUNDLE_KEY = "magicgate.functionLog.properties";
  /**
   * Shared by every subclass and set once by the static block; it may be null, which the
   * description methods test for.
   */
  protected static ResourceBundle functionBundle = null;

  protected String name;
  protected String description;
  protected int argCount = VARIOUS_ARGUMENTS;
  protected FunctionContext functionContext;
  protected Map varMap;
  protected FuncInfo funcInfo = null;
  /**
   * Returned by cacheResult; it stays false unless a subclass sets it.
   */
  protected boolean flagCacheResult = false;

  static {
    functionBundle = ResourceHelper.getBundle(FUNCTION_BUNDLE_KEY);
  }

  public boolean cacheResult(){ return flagCacheResult; }

  public void setName(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }


  public abstract Object execute() throws Exception;
	
  public abstract Class getReturnType();
	
  public void setDescription(String description) {
    this.description = description;
  }

  /**
   * Looks the key up in the shared bundle; a missing bundle and a missing key both fall back to
   * default_desc, so this never throws MissingResourceException.
   */
  public void setDescription(String key, String default_desc) {
      if (functionBundle != null) {
          try {
              setDescription(functionBundle.getString(key));
          }catch (MissingResourceException mre){
              setDescription(default_desc);
          }
      } else { setDescription(default_desc); }
  }

  public String getDescription() {
    return description;
  }

  /**
   * Unlike the two-argument setter, this does not fall back: a null bundle throws here, and a
   * missing key throws from getString.
   */
  public static String getDescription(String key) {
      if (functionBundle == null)
          throw new MissingResourceException("Can't find bundle " + FUNCTION_BUNDLE_KEY,
                  AbstractFunction.class.getName(), key);
      return functionBundle.getString(key);
  }

  public void setFunctionContext(FunctionContext functionContext) {
    this.functionContext = functionContext;
  }

  public FunctionContext getFunctionContext() {
    return functionContext;
  }

  /**
   * Returns null when no map is set or the name is absent; a non-String value makes the cast throw
   * ClassCastException.
   */
  public String getVariable(String variableName) { 
    if(varMap != null)  return (String) varMap.get(variableName);
    else return null;
  }
	
  /**
   * Only overwrites names already in the map; unknown names and a null map are silently ignored,
   * so this never adds variables.
   */
  public void setVariable(String variableName, String newValue) { 
    if (varMap != null && varMap.containsKey(variableName)) 
      varMap.put(variableName, newValue);
  }

  public void setVarMap(Map map) { this.varMap = map; }

  public Object internalExecute() throws FunctionException {
    Object ret = null;
    try {
      ret = execute();
    } catch (Exception e) {
      // ArrayIndexOutOfBounds and StringIndexOutOfBounds are tested before their superclass
      // IndexOutOfBoundsException, so they keep their own keys. For example, an index past the end
      // in FunctionContext.getArgument yields argNumErr rather than argValErr.
      if (e instanceof ArrayIndexOutOfBoundsException)
        throw new FunctionException(
          "ERROR", "function.run.argNumErr",
          new String[] { name, e.getMessage() }
        );
      else if (e instanceof StringIndexOutOfBoundsException)
        throw new FunctionException(
          "ERROR", "function.run.argValErr", 
          new String[] { name, e.getMessage() }
        );
      else if (e instanceof NullPointerException)
        throw new FunctionException(
          "ERROR", "function.run.nullPointerErr",
          new String[] { name }
        );
      else if (e instanceof NumberFormatException)
        throw new FunctionException(
          "ERROR", "function.run.numFormatErr",
          new String[] { name, e.getMessage() }
        );
      else if (e instanceof IndexOutOfBoundsException)
        throw new FunctionException(
          "ERROR", "function.run.argValErr", 
          new String[] { name, e.getMessage() }
        );
      else if (e instanceof ArithmeticException)
        throw new FunctionException(
          "ERROR", "800-0001", 
          new String[] { name, e.getMessage() }
        );
      else if (e instanceof ClassCastException)
        throw new FunctionException(
          "ERROR", "function.run.generalErr",
          new String[] { name, e.getMessage() }
        );
      else if (e instanceof FunctionException)
        throw (FunctionException) e;
      else if (e instanceof CascadeException){
        // Reached only after the FunctionException test, so a FunctionException is always rethrown
        // unchanged and never rewrapped here; this wrap keeps the original error level.
        CascadeException ce = (CascadeException) e;
        throw new FunctionException( ce.getErrorLevel(), ce );
      }else if (e instanceof com.pelrivan.magicgate.CascadeException){
        // The package's own CascadeException type also passes its error code through, not just its
        // level.
        com.pelrivan.magicgate.CascadeException ce = (com.pelrivan.magicgate.CascadeException)e;
        throw new FunctionException( ce.getErrorLevel(), ce.getErrorCode(), ce );
      }else throw new FunctionException(
        "ERROR","function.run.generalErr", new String[]{name, e.toString()} );
      }
    return ret;
  }

  public boolean checkArgCount(int c) {
    if (funcInfo != null) {
      // funcInfo wins when set: a variadic one accepts any count, otherwise the count must equal
      // getParamCount, and argCount is ignored.
      if ( funcInfo.isVarParam() || (!funcInfo.isVarParam() && funcInfo.getParamCount() == c)) return true;
      else return false;
    } else {
      // Without funcInfo, an argCount of -1 accepts anything; for example, argCount 2 accepts c=2
      // and rejects c=3.
      if ((argCount == VARIOUS_ARGUMENTS) || (argCount == c)) return true;
      else return false;
    }
  }
	
  /**
   * Accepts every list; overriding this is the hook for checking argument values.
   */
  public void verifyArgument(List argList) throws FunctionException {}
	
 public void setFuncInfo(FuncInfo fi) { this.funcInfo = fi; }
 public FuncInfo getFuncInfo() { return this.funcInfo; }
	

  private static void debug(Object message) {
    System.out.println("<D>xmlg.AbstractFunction: " + message);
  }

}
