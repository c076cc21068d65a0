package com.pelrivan.magicgate.kernel.function;

import com.selverix.transform.TransformException;
import com.selverix.transform.kernel.function.FuncInfo;
import com.selverix.transform.kernel.function.FunctionException;
import com.selverix.transform.util.ResourceManager;

import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 *  function abstract class
 *
 *@see        Function
 */
public abstract class AbstractFunction implements Function {
  /**
   *  mark function argument count changeable
   */
  public final static int VARIOUS_ARGUMENTS = -1;
  private final static String FUNCTION_LOG_BUNDLE=
		        "magicgate.functionLog.properties";  
  protected static ResourceBundle functionBundle = null;
  
  static {
	  // The bundle is loaded once, when the class is first initialised. The static
	  // getDescription(String) uses it without a null check, unlike setDescription(key, default).
	  functionBundle = ResourceManager.getBundle(FUNCTION_LOG_BUNDLE);
  }
  
  /**
   *  the name of function
   */
  protected String name;
  /**
   *  the description of function
   */
  protected String description;
  /**
   *  the function context
   */
  protected FunctionContext functionContext;
  
  /**
   * -1 (VARIOUS_ARGUMENTS) accepts any count. checkArgCount consults this only while funcInfo is
   * null.
   */
  protected int argCount = VARIOUS_ARGUMENTS;
  /**
   *  Hashmap to store the variables used by the function
   */
  protected Map varMap;
  
  /**
   * When set, this overrides argCount in checkArgCount.
   */
  protected FuncInfo funcInfo = null;
  
  

  /**
   *  set function name
   *
   *@param  name  function name
   *@see          Function#setName
   */
  public void setName(String name) {
    this.name = name;
  }


  /**
   *  get function name
   *
   *@return    function name
   *@see       Function#getName
   */
  public String getName() {
    return name;
  }


  /**
   *  set function description
   *
   *@param  description  function description 
   *@see                 Function#setDescription
   */
  public void setDescription(String description) {
    this.description = description;
  }
  
  
  /**
  *  set function description
  *  check if there is a localized description for the key
  *  if no localized description, the default description will be set
  *
  *@param  key  function description key
  *@param  default_desc  function default description
  *@see                 Function#setDescription
  */
  public void setDescription(String key,String default_desc) {
	 // Falls back to default_desc when no bundle was loaded or the key is absent from it.
	 if(functionBundle!=null)
	 {
	 	try
		{
			setDescription(functionBundle.getString(key));
		}
	 	catch(MissingResourceException mre)
		{
	 		setDescription(default_desc);
		}
	 }
	 else
	 {
		 setDescription(default_desc);
	 }
  }


  /**
   *  get function description
   *
   *@return    function description
   *@see       Function#getDescription
   */
  public String getDescription() {
    return description;
  }
  
  /**
  *  get localized function description by key
  *
  *@return    function description
  *@see       Function#getDescription
  */
  public static String getDescription(String key) {
	  // An unknown key throws MissingResourceException, because no default applies here.
	  return functionBundle.getString(key);
  }
  

  /**
   *  set function context
   *
   *@param  functionContext  function context,detail information see FunctionContext
   *@see                     Function#setFunctionContext
   */
  public void setFunctionContext(FunctionContext functionContext) {
    this.functionContext = functionContext;
  }


  /**
   *  get function context 
   *
   *@return    function context
   *@see       Function#getFunctionContext
   */
  public FunctionContext getFunctionContext() {
    return this.functionContext;
  }


  /**
   *  do function execute,custom function must implement this method
   *
   *@return                        function return value
   *@exception  Exception  execute any exception
   *@see                           Function#execute
   */
  public abstract Object execute()
      throws Exception;


  public abstract Class getReturnType();

  
  public String getVariable(String variableName)
  {
  	if(varMap != null)
  	{
  		// Values are cast to String, so a non-String value throws ClassCastException. Returns null
  		// when no map is set or the name is absent.
  		return (String) varMap.get(variableName);
  	}
  	return null;
  }
  
  public void setVariable(String variableName, String newValue)
  {
  	// Only names already in the map are updated. Unknown names and a null map are ignored without
  	// error.
  	if(varMap != null && varMap.containsKey(variableName))
  	{
  		varMap.put(variableName ,newValue);
  	}
  }
  
  public void setVarMap(Map map)
  {
  	// The map is kept by reference, so setVariable writes into the caller's map.
  	varMap = map;
  }


  /**
   *  do execute function with Try-Catch exception handling
   *
   *@return                             function return value
   *@exception  FunctionException runtime exception
   *@see                                Function#internalExecute
   */
  public Object internalExecute()
      throws FunctionException {
    Object ret = null;
    try {
      ret = execute();
      return ret;
    } catch (Exception e) {
      // Order matters: ArrayIndexOutOfBounds and StringIndexOutOfBounds are subclasses of
      // IndexOutOfBoundsException, so they must be tested before it to get their own keys.
      // FunctionContext.getArgument raises the array form when too few arguments exist, hence
      // argNumErr.
      if (e instanceof ArrayIndexOutOfBoundsException) {
        throw new FunctionException(
            "ERROR", "function.run.argNumErr", new String[]{name, e.getMessage()});
      } else if (e instanceof StringIndexOutOfBoundsException) {
        throw new FunctionException(
            "ERROR", "function.run.argValErr", new String[]{name, e.getMessage()});
      } else if (e instanceof NullPointerException) {
        // Only the function name is passed, because the exception message may be null.
        throw  new FunctionException(
            "ERROR", "function.run.nullPointerErr", new String[]{name});
      } else if (e instanceof NumberFormatException) {
        throw  new FunctionException(
            "ERROR", "function.run.numFormatErr", new String[]{name, e.getMessage()});
      } else if (e instanceof IndexOutOfBoundsException) {
        throw  new FunctionException(
            "ERROR", "function.run.argValErr", new String[]{name, e.getMessage()});
      } else if (e instanceof ArithmeticException) {
    	throw new FunctionException(
		"ERROR", "800-0001", new String[]{name, e.getMessage()});
      } else if (e instanceof ClassCastException) {
        throw new FunctionException(
            "ERROR", "function.run.generalErr", new String[]{name, e.getMessage()});
      } else if (e instanceof FunctionException) {
        // Rethrown unchanged, so its level and key survive.
        throw (FunctionException) e;
      } else if (e instanceof TransformException) {
        // This is the imported engine exception. It is wrapped, keeping its level.
        TransformException ce = (TransformException) e;
        throw new FunctionException(ce.getLevel(),  ce);
      } else if (e instanceof com.pelrivan.magicgate.TransformException) {
        com.pelrivan.magicgate.TransformException ce = (com.pelrivan.magicgate.TransformException) e;
        throw new FunctionException(ce.getLevel(), ce.getMessageKey(), ce);
      }

      // Uses toString rather than getMessage, so the exception class name appears even when the
      // message is null.
      throw new FunctionException(
          "ERROR", "function.run.generalErr", new String[]{name, e.toString()});

    }
  }


  /**
   *  check argCount
   *
   *@param  ac  arguments count
   *@return     true if the count is valid
   *@see        Function#checkArgCount
   */
  public boolean checkArgCount(int ac) {
	// Example: funcInfo with a parameter count of 2, not variadic, rejects 3. With funcInfo null
	// and argCount -1, any count passes.
	if (null != funcInfo) {
		if (!funcInfo.isVarParam() && funcInfo.getParamCount() != ac) {
			return false;
		}
	} else if (argCount != VARIOUS_ARGUMENTS && argCount != ac) {
        return false;
    }
    return true;
  }


  /**
   *  verify argument
   *
   *@param  inputArgs         input invoke arguments
   *@exception  FunctionException  verify exception
   *@see                      Function#verifyArgument
   */
  public void verifyArgument(List inputArgs) throws FunctionException {
  }
  
  /**
   * Once set, checkArgCount ignores argCount.
   */
  public void setFuncInfo(FuncInfo fi) {
	  funcInfo = fi;
  }
  
  public FuncInfo getFuncInfo() {
	  return funcInfo;
  }
  

  private static void logDebug(Object message) {
    // Writes to standard output, not through Logger2.
    System.out.println("<D>xmlg.AbstractFunction: " + message);
  }



}
