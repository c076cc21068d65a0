/*
 * Parses and evaluates one template function call such as @CONCAT(/test/name, 'kevin'). The
 * expression constructor splits the call into a name and comma-separated token groups and parses
 * each group into an argument object. It then looks up the implementation through FunctionFactory
 * to check the argument count and kinds, and checks the resources that a few special functions
 * name. At evaluation, callMethod or callMethodWithMap fetches a fresh implementation and converts
 * every stored argument into an Argument, evaluating nested functions recursively. It then hands
 * those arguments and the running environment over in a FunctionContext before executing. IF
 * evaluates only the branch its condition selects.
 */
package com.selverix.transform.template;

import com.selverix.transform.TransformException;
import com.selverix.transform.kernel.function.FuncInfo;
import com.selverix.transform.kernel.function.FunctionContext;
import com.selverix.transform.kernel.function.FunctionException;
import com.selverix.transform.kernel.function.FunctionFactory;
import com.selverix.transform.tree.Field;
import com.selverix.transform.tree.SimpleField;
import com.selverix.transform.util.expression.ContextUtil;
import com.selverix.transform.util.expression.ExpUtil;
import com.selverix.transform.util.expression.Token;
import com.pelrivan.magicgate.kernel.function.Argument;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Function extends Field implements Cloneable
{
	public static final String REPLACE_FUNCTION_NAME = "REPLACE";

	public static final String IF_FUNCTION_NAME = "IF";
	
	public static final String SIMPLEREPLACE_FUNCTION_NAME = "SIMPLEREPLACE";

	private String m_id = null;
	
	private Target m_target = null;

	/**
	 * Parsed argument objects in call order; value methods, clone, getPreStr and setValueMap cast
	 * each entry to Field.
	 */
	private Object[] m_argArray = null;

	private boolean m_isDOM = false;
	
	/**
	 * Set by the expression constructor when the name is IF; switches argument preparation to
	 * evaluate only the chosen branch.
	 */
	private boolean m_isIfFunc = false;

	private Class m_returnType = null;
	
	/**
	 * Copied from the template configuration and put on every TransformException that getValue or
	 * getValueWithMap raises.
	 */
	private boolean m_errMsgInOutput = false;
	
	/**
	 * Untrimmed call text, returned by getDisplayStr for error messages.
	 */
	private String m_originalStr = null;
	
	/**
	 * Passed to every FunctionFactory lookup along with the name and variable map.
	 */
	private String m_templateSystemId = null;

	public Function() 
	{
	}

	public Function(String name)
	{
		this.name = name;
	}

    /**
     * Copies only name, IF flag, return type, error flag and system id; arguments and target stay
     * null, so setArguments must be called before any value method, which reads m_argArray.length.
     */
    public Function(Function old) {
        this.name = old.name;
        this.m_isIfFunc = old.m_isIfFunc;
        this.m_returnType = old.m_returnType;
        this.m_errMsgInOutput = old.m_errMsgInOutput;
        this.m_templateSystemId = old.m_templateSystemId;
    }

	public Function(String expression, Target t) throws TemplateException, FunctionException, Exception
	{	
		this.m_target = t;
		if (t != null) {
			// Read before trimming or parsing, so the factory lookup below can use it.
			this.m_templateSystemId = t.getMapping().getTemplate().getConfigure().template_systemId_;
		}

		// save the original string for the error message later.
		this.m_originalStr = expression;
		
		if (m_target != null) {
			runningEnv = m_target.getRunningEnv();
		}
		
		expression = expression.trim();
		
		int tmpOpenLoc = expression.indexOf('(');
		if(tmpOpenLoc == -1)
		{
			TemplateException te = new TemplateException("ERROR", "200-0006");
			te.addErrMsg("function - " + expression);
			te.addErrMsg("wrong function syntax.");
			throw te;
		}
		// Drops the first character and everything from the first '('; for "@CONCAT(/test/name,
		// 'kevin')" the '(' is at index 7, so the name is "CONCAT".
		this.name = expression.substring(1,tmpOpenLoc);
		
		expression = expression.substring(tmpOpenLoc + 1);
		// Only the last ')' is removed, so a nested call's parentheses inside the argument text
		// stay intact; the example leaves "/test/name, 'kevin'".
		int tmpCloseLoc = expression.lastIndexOf(')');
		if(tmpCloseLoc != -1)
		{
			expression = expression.substring(0,tmpCloseLoc);
		}
		
		//extract the parameters of this function
		List tokens = ExpUtil.tokenize(expression);
		
		// Reused buffer for the tokens of the current argument; parseArguement clears it after
		// each group.
		List tokList = new ArrayList();
		ArrayList argList = new ArrayList();
		Iterator it = tokens.iterator();
		while(it.hasNext())
		{
			Token arg = (Token)it.next();
			// token type 23 separates the arguments
			if(arg.getType() == Token.COMMA)
			{
				parseArguement(tokList, argList);
			}
			else
			{
				tokList.add(arg);
			}
		}
		// The final group has no trailing comma, so it is parsed here; an empty buffer adds
		// nothing, so "a," yields one argument and no tokens yield zero.
		if (tokList.size() > 0) {
			parseArguement(tokList, argList);
		}
		
		m_argArray = argList.toArray(new Object[argList.size()]);
		
		Map varMap = null;
		if (m_target != null) {
			varMap = m_target.getVariableMap();
		}
		com.pelrivan.magicgate.kernel.function.Function af = null;
		// Returns null when no implementation is registered under the name, which is reported as
		// classNotFound.
		af = FunctionFactory.getFunctionByName(name, varMap, this.m_templateSystemId);
		if(af == null)
		{
			throw new FunctionException("ERROR", "function.init.classNotFound", new String[] {this.name});
		}
		
		if(!af.checkArgCount(m_argArray.length))
		{
			FunctionException fe = new FunctionException("FATAL_ERROR", "function.run.argNumErr", new String[] {this.name, "ARGUMENT_NUMBER_ERROR"});
			throw fe;
		}

		af.verifyArgument(argList);

		this.m_returnType = af.getReturnType();
		// Runs only after every argument is parsed, because it merges the arguments' contexts into
		// this function's context.
		calcContext();

		// check if some special DB functions or string/replace functions are correct.
		if ("IF".equals(name)) {
			this.m_isIfFunc = true;
			
			// The constructor requires a SimpleField here because prepareArguments casts argument
			// 0 to SimpleField to read the condition.
			Object arg = this.m_argArray[0];
			if (!(arg instanceof SimpleField)) {
				FunctionException fe = new FunctionException("FATAL_ERROR", "function.run.argValErr", 
						new String[] {this.name, "we expect the first argument to be an field."});
				throw fe;
			}
		} else if (REPLACE_FUNCTION_NAME.equals(name) || SIMPLEREPLACE_FUNCTION_NAME.equals(name)) {
			// The named-resource checks run only inside a template, because runningEnv and the
			// variable map come from the target.
			if (m_target != null) {
				// in template.
				Field rfn = (Field)(m_argArray[1]);
				String rfnName = rfn.getValue();
				ReplaceFuncDef rfd = runningEnv.getReplaceFunc(rfnName);
				if (rfd == null) {
					FunctionException fe = new FunctionException("FATAL_ERROR", "function.def.missingReplaceFuncDefErr", 
							new String[] {rfnName, name});
					throw fe;
				}
			}
		} else if ("ORASEQUENCE".equals(name)) {
			if (m_target != null) {
				// Argument 1 names a variable that must be present in the target's variable map;
				// argument 2 names a DB connector.
				Field tmpField = (Field)(m_argArray[1]);
				String varName = tmpField.getValue();
				Object tmpObj = null;
				if (m_target != null) {
					Map tmpVarMap = m_target.getVariableMap();
					tmpObj = (tmpVarMap == null) ? null : tmpVarMap.get(varName);
				}
				if (tmpObj == null) {
					FunctionException fe = new FunctionException("FATAL_ERROR", "function.def.missingVarDefErr", 
							new String[] {varName, name});
					throw fe;
				}
				
				tmpField = (Field)(m_argArray[2]);
				String connID = tmpField.getValue();
				DBConnector dbConn = runningEnv.getDBConnector(connID);
				if (dbConn == null) {
					FunctionException fe = new FunctionException("FATAL_ERROR", "function.def.missingDBConnectorDefErr", 
							new String[] {connID, name});
					throw fe;
				}
			}
		} else if ("ORASTOREDFUNC".equals(name)) {
			if (m_target != null) {
				// Argument 0 names the DB connector that must be registered in the running
				// environment.
				Field tmpField = (Field)(m_argArray[0]);
				String connID = tmpField.getValue();
				DBConnector dbConn = runningEnv.getDBConnector(connID);
				if (dbConn == null) {
					FunctionException fe = new FunctionException("FATAL_ERROR", "function.def.missingDBConnectorDefErr", 
							new String[] {connID, name});
					throw fe;
				}
			}
		}

		if (m_target != null) {
			m_errMsgInOutput = m_target.getMapping().getTemplate().getConfigure().isErrMsgInOutput();
		}
	}

	/**
	 * Every argument must be a Field, or the cast throws. Argument contexts are merged in order.
	 * The resulting context is the stringListHash of the merged list, and it stays unset when no
	 * argument has a context.
	 */
	private void calcContext() {
		for (int i = 0; i < m_argArray.length; ++i) {
			Field f = (Field)m_argArray[i];
			List fc = f.getContextStr();
			
			if (fc != null) {
				if (this.contextStr == null) {
					this.contextStr = fc;
				} else {
					this.contextStr = ContextUtil.getDupContext(this.contextStr, fc);
				}
			}
		}
		
		if (this.contextStr != null) {
			this.context = new Integer(ContextUtil.stringListHash(this.contextStr));
		}
	}
	
	public boolean isConstant()
	{
		return false;
	}

	/**
	 * A function is constant only when every check passes: its name is not in the list below, it
	 * is not a group function, it returns STRING, it is a system function, it has at least one
	 * argument, and every argument is itself constant.
	 */
	public boolean testConstant()
	{
		// functions whose result changes per call or that have side effects are never constant
		if("SEQUENCE".equals(name) || "ORASEQUENCE".equals(name) || "DATE".equals(name) || "TIME".equals(name) || "SETVAR".equals(name) || "THROW_EXCEPTION".equals(name))
		{
			return false;
		}
		
		if(FunctionFactory.isGroupFunction(name)) {
			return false;
		}
		
		if(this.m_returnType != Argument.STRING) {
			return false;			
		}
		
		if(!FunctionFactory.isSystemFunction(this.name)) {
			return false;
		}
		
		if(m_argArray == null || m_argArray.length == 0) {
			return false;
		}
		
		for(int i = 0; i < m_argArray.length; i++)
		{
			Object obj = m_argArray[i];
			
			if(obj == null) 
			{
				print("there is an argument is null.");
				return false;
			}
			
			// Function is tested before the Field branch so nested functions are judged
			// recursively through testConstant rather than through isConstant, which always
			// returns false here; argument kinds outside these three branches do not affect the
			// result.
			if(obj instanceof Expression) {
				Expression ex = (Expression)obj;
				if(!ex.testConstant()) {
					return false;
				}
			} else if(obj instanceof Function) {
				Function fun = (Function)obj;
				if(!fun.testConstant()) {
					return false;
				}
			} else if(obj instanceof Field) {
				Field field = (Field)obj;
				if(!field.isConstant()) {
					return false;
				}
			}
		}
		
		return true;
	}

	public Object callMethod() throws FunctionException
	{
		Object ret = null;
		com.pelrivan.magicgate.kernel.function.Function af = null;
		// A fresh implementation is fetched on every call; prepareFunction then stores this call's
		// arguments in it.
		af = FunctionFactory.getFunctionByName(name, getVariableMap(), this.m_templateSystemId);

		prepareFunction(af);

		// Cached results are delegated to the running environment reached through the context that
		// prepareFunction just set, so that step must come first.
		if (!af.cacheResult()) {
			ret = af.internalExecute();
		} else {
			ret = af.getFunctionContext().getRunningEnv().executeCached(af);
		}
		
		return ret;
	}
	
	private void prepareFunction(com.pelrivan.magicgate.kernel.function.Function af) throws FunctionException
	{
		// here, af is changed.
		try {
			// Any NullPointerException while building the context, for example from null arguments
			// left by the copy constructor, is reported as NULL_VALUE_ERROR.
			FunctionContext fc = new FunctionContext();
			fc.setRunningEnv(runningEnv);
			
			int argSize = m_argArray.length;		
			// One slot per stored argument; an IF with fewer than three slots makes the index
			// access fail, which prepareArguments reports as ARGUMENT_NUMBER_ERROR.
			com.selverix.transform.kernel.function.Argument[] args = new com.selverix.transform.kernel.function.Argument[argSize];
			prepareArguments(args);
			
			fc.setArguments(args);
			af.setFunctionContext(fc);
		} catch (NullPointerException npe) {
			FunctionException fe = new FunctionException("ERROR", "function.run.runtimeErr", new String[] {this.name, "NULL_VALUE_ERROR"});
			throw fe;
		}
	}

	private void prepareArguments(com.selverix.transform.kernel.function.Argument[] args) throws FunctionException
	{
		FunctionException fe = null;
		
		
		try
		{
			if (this.m_isIfFunc) {
				//the IF() clause is special: it can calculate out its value first, and then decide whether to calculate the value of the second
				
				Object arg = m_argArray[0];
				com.selverix.transform.kernel.function.Argument argument = new com.selverix.transform.kernel.function.Argument();
				SimpleField field = null;
				boolean cond = false;
				
				field = (SimpleField)arg;
				
				argument.Type = Argument.STRING;
				argument.Value = field.getValue();
				
				// Only "true" in any letter case gives true; any other string, or null, selects
				// the else branch.
				cond = Boolean.parseBoolean((String)argument.Value);
				
				args[0] = argument;
				
				// The selected branch is evaluated and the other slot gets an empty string; for
				// example, condition "TRUE" evaluates argument 1 and sets argument 2 to "". The
				// preset STRING type may be replaced by setArgumentValue when the branch is a
				// non-string function.
				if (cond) {
					arg = m_argArray[1];
					argument = new com.selverix.transform.kernel.function.Argument();
					argument.Type = Argument.STRING;
					setArgumentValue(arg, argument, 1);
					args[1] = argument;
				
					argument = new com.selverix.transform.kernel.function.Argument();
					argument.Type = Argument.STRING;
					argument.Value = "";
					args[2] = argument;
				} else {
					arg = m_argArray[2];
					argument = new com.selverix.transform.kernel.function.Argument();
					argument.Type = Argument.STRING;
					setArgumentValue(arg, argument, 2);
					args[2] = argument;
				
					argument = new com.selverix.transform.kernel.function.Argument();
					argument.Type = Argument.STRING;
					argument.Value = "";
					args[1] = argument;
				}
				
			} else {
				
				int argSize = args.length;
				
				for(int i = 0; i < argSize; i++)
				{
					Object arg = m_argArray[i];
					com.selverix.transform.kernel.function.Argument argument = new com.selverix.transform.kernel.function.Argument();
					setArgumentValue(arg, argument, i);
					
					args[i] = argument;
				}
			}
		}
		catch (IndexOutOfBoundsException iobe)
		{
			fe = new FunctionException("ERROR", "function.run.runtimeErr", new String[] {this.name, "ARGUMENT_NUMBER_ERROR"});
		}
		catch (TransformException te)
		{
			String errMsg = null;
			Throwable trace = te.getTrace();
			if( trace != null && trace instanceof FunctionException )
			{
				FunctionException nfe = (FunctionException) trace;
				nfe.addErrMsg(name);
				errMsg = nfe.getDisplayMessage();
			}
			fe = new FunctionException("ERROR", "function.run.runtimeErr", new String[] {this.name, errMsg});
		}
		
		if(fe != null)
		{
			throw fe;
		}
	}

	/**
	 * Converts one stored argument: a nested function with a non-string return type is executed
	 * for its raw object and keeps that type, while a string function or plain field yields its
	 * string value. Any other object keeps its own class as type, and null becomes an OBJECT
	 * argument with a null value.
	 */
	private void setArgumentValue(Object arg, com.selverix.transform.kernel.function.Argument argument, int ind) throws FunctionException, TransformException {
		Function argFunction = null;
		SimpleField field = null;
		
		
		if (arg instanceof SimpleField) {

			if (arg instanceof Function) {
				argFunction = (Function)arg;
				if (argFunction.getReturnType() != Argument.STRING) {
					argument.Type = argFunction.getReturnType();
					argument.Value = argFunction.callMethod();
				} else {
					argument.Type = Argument.STRING;
					argument.Value = argFunction.getValue();
				}
			} else {
				field = (SimpleField)arg;
				
				argument.Type = Argument.STRING;
				argument.Value = field.getValue();
			}
		} else {
			if (arg != null) {
				argument.Type = arg.getClass();
				argument.Value = arg;
			} else {
				argument.Type = Argument.OBJECT;
				argument.Value = null;
			}
		}

	}
	
	public String getValue() throws TransformException
	{
		// The result is computed once and cached in value; a null result leaves value unset, so
		// the next call executes the function again.
		if(this.value == null)
		{
			Object ret = null;
			
			try
			{
				ret = callMethod();
			}
			catch(FunctionException fe)
			{				
				// The FunctionException becomes the trace of the TransformException, which
				// prepareArguments of an enclosing function unwraps.
				TransformException te = new TransformException(fe.getErrorLevel(), fe.getErrorCode(), fe, false);
				te.setErrMsgInOutput(m_errMsgInOutput);
				throw te;
			}
			
			if(ret != null)
				this.value = ret.toString();		
		}
		
		// The stored value is read back through the superclass getter.
		return super.getValue();
	}

	
	public Object[] getArguments()
	{
		return this.m_argArray;
	}
	
	public void setArguments(Object[] args)
	{
		this.m_argArray = args;
	}
	
	public boolean getIsDOM()
	{
		return this.m_isDOM;
	}
	
	public void setIsDOM(boolean isDOM)
	{
		this.m_isDOM = isDOM;
	}
	
	public Target getTarget()
	{
		return this.m_target;
	}
	
	public void setTarget(Target t)
	{
		this.m_target = t;
	}
	
	public String getID()
	{
		return this.m_id;
	}
	
	public Class getReturnType()
	{
		return this.m_returnType;
	}
	
	public Map getVariableMap() {
		// Without a target there is no variable map, and the factory lookups receive null.
		if (getTarget() != null) {
			return getTarget().getVariableMap();
		}
		
		return null;
	}

	/**
	 * Same as callMethod but evaluates arguments against the given map and always executes
	 * directly, without the running environment's result cache.
	 */
	public Object callMethodWithMap(Map valueMap) throws FunctionException
	{
		Object ret = null;
		com.pelrivan.magicgate.kernel.function.Function af = null;
		af = FunctionFactory.getFunctionByName(name, getVariableMap(), this.m_templateSystemId);

		prepareFunctionWithMap(af, valueMap);
		ret = af.internalExecute();
		
		return ret;
	}

	private void prepareFunctionWithMap(com.pelrivan.magicgate.kernel.function.Function af, Map valueMap) throws FunctionException
	{
		// here, af is changed.
		try {
			FunctionContext fc = new FunctionContext();
			fc.setRunningEnv(runningEnv);
			
			int argSize = m_argArray.length;		
			com.selverix.transform.kernel.function.Argument[] args = new com.selverix.transform.kernel.function.Argument[argSize];
			prepareArgumentsWithMap(args, valueMap);
			
			fc.setArguments(args);
			af.setFunctionContext(fc);
		} catch (NullPointerException npe) {
			FunctionException fe = new FunctionException("ERROR", "function.run.runtimeErr", new String[] {this.name, "NULL_VALUE_ERROR"});
			throw fe;
		}
	}

	private void prepareArgumentsWithMap(com.selverix.transform.kernel.function.Argument[] args, Map valueMap) throws FunctionException {
		FunctionException fe = null;
		
		try
		{
			if (this.m_isIfFunc) {
				//the IF() clause is special: it can calculate out its value first, and then decide whether to calculate the value of the second
				
				Object arg = m_argArray[0];
				com.selverix.transform.kernel.function.Argument argument = new com.selverix.transform.kernel.function.Argument();
				Field field = null;
				boolean cond = false;
				
				field = (Field)arg;
				argument.Type = Argument.STRING;
				argument.Value = field.getValueWithMap(valueMap);
				// Same rule as prepareArguments: only "true" in any letter case selects argument
				// 1.
				cond = new Boolean((String)argument.Value).booleanValue();
				
				args[0] = argument;
				
				if (cond) {
					arg = m_argArray[1];
					argument = new com.selverix.transform.kernel.function.Argument();
					argument.Type = Argument.STRING;
					setArgumentValueWithMap(arg, argument, 1, valueMap);
					args[1] = argument;
				
					argument = new com.selverix.transform.kernel.function.Argument();
					argument.Type = Argument.STRING;
					argument.Value = "";
					args[2] = argument;
				} else {
					arg = m_argArray[2];
					argument = new com.selverix.transform.kernel.function.Argument();
					argument.Type = Argument.STRING;
					setArgumentValueWithMap(arg, argument, 2, valueMap);
					args[2] = argument;
				
					argument = new com.selverix.transform.kernel.function.Argument();
					argument.Type = Argument.STRING;
					argument.Value = "";
					args[1] = argument;
				}
				
			} else {
				int argSize = args.length;
				
				for(int i = 0; i < argSize; i++)
				{
					Object arg = m_argArray[i];
					com.selverix.transform.kernel.function.Argument argument = new com.selverix.transform.kernel.function.Argument();
					setArgumentValueWithMap(arg, argument, i, valueMap);
					
					args[i] = argument;
				}
			}
		}
		catch (IndexOutOfBoundsException iobe)
		{
			fe = new FunctionException("ERROR", "function.run.runtimeErr", new String[] {this.name, "ARGUMENT_NUMBER_ERROR"});
		}
		catch (TransformException te)
		{
			String errMsg = null;
			Throwable trace = te.getTrace();
			if( trace != null && trace instanceof FunctionException )
			{
				FunctionException nfe = (FunctionException) trace;
				nfe.addErrMsg(name);
				errMsg = nfe.getDisplayMessage();
			}
			fe = new FunctionException("ERROR", "function.run.runtimeErr", new String[] {this.name, errMsg});
		}
		
		if(fe != null)
		{
			throw fe;
		}
	}

	/**
	 * Unlike getValue, this runs the function on every call and overwrites value only when the
	 * result is non-null; a null result returns whatever value was stored before.
	 */
	public String getValueWithMap(Map valueMap) throws TransformException
	{
		Object ret = null;
		
		try
		{
			ret = callMethodWithMap(valueMap);
		}
		catch(FunctionException fe)
		{				
			TransformException te = new TransformException(fe.getErrorLevel(), fe.getErrorCode(), fe, false);
			te.setErrMsgInOutput(m_errMsgInOutput);
			throw te;
		}
		
		if(ret != null)
			this.value = ret.toString();		
			
		return super.getValue();
	}

	private void setArgumentValueWithMap(Object arg, com.selverix.transform.kernel.function.Argument argument, int ind, Map valueMap) throws TransformException, FunctionException {
		Function argFunction = null;
		Field field = null;
		
		
		// Mirrors setArgumentValue but dispatches on Field and resolves every value through the
		// map-based methods.
		if (arg instanceof Field) {

			if (arg instanceof Function) {
				argFunction = (Function)arg;
				if (argFunction.getReturnType() != Argument.STRING) {
					argument.Type = argFunction.getReturnType();
					argument.Value = argFunction.callMethodWithMap(valueMap);
				} else {
					argument.Type = Argument.STRING;
					argument.Value = argFunction.getValueWithMap(valueMap);
				}
			} else {
				field = (Field)arg;
				
				argument.Type = Argument.STRING;
				argument.Value = field.getValueWithMap(valueMap);
			}
		} else {
			if (arg != null) {
				argument.Type = arg.getClass();
				argument.Value = arg;
			} else {
				argument.Type = Argument.OBJECT;
				argument.Value = null;
			}
		}
	}

	public void setValueMap(Map varMap) {
		// Pushes the map into every direct argument; each must be a Field.
		for (int i = 0; i < m_argArray.length; ++ i) {
			Field tmpField = (Field)(m_argArray[i]);
			tmpField.setValueMap(varMap);
		}
	}
	
	public boolean isNestingFunction() {
		// Looks only at direct arguments, not at deeper nesting.
		for (int i = 0; i < m_argArray.length; ++ i) {
			Object obj = m_argArray[i];
			
			if (obj instanceof Function) {
				return true;
			}
		}
		
		return false;
	}

	public String getPreStr() {
		StringBuffer sb = new StringBuffer();
		// Rebuilds the call from the parsed name, so the first character dropped at parse time
		// does not appear: "CONCAT(" followed by each argument's pre-string joined with ", " and a
		// closing ")".
		sb.append(this.name + "(");
		
		int size = this.m_argArray.length;
		for (int i = 0; i < size; ++ i) {
			Field field = (Field)(this.m_argArray[i]);
			sb.append(field.getPreStr());
			
			if (i != size - 1) {
				sb.append(", ");
			}
		}
		
		sb.append(")");
		
		return sb.toString();
	}
	
	public Object clone() throws CloneNotSupportedException
	{
		// The superclass copy shares argument references, so the array is rebuilt with a clone of
		// each argument; the target and other fields stay shared with the original.
		Function clonedFunc = (Function)super.clone();
		
		if (m_argArray != null)
		{
			clonedFunc.m_argArray = new Object[m_argArray.length];
			for(int i=0; i<m_argArray.length; i++)
			{
				Field tmpField = (Field)(m_argArray[i]);
				Field tmpField2 = (Field)tmpField.clone();
				clonedFunc.m_argArray[i] = tmpField2;
			}
		}
		
		return clonedFunc;
	}


	public FuncInfo getFuncInfo() {
		try {
			com.pelrivan.magicgate.kernel.function.Function af = null;
			// Uses the lookup without variable map or system id; any failure, including a missing
			// function, returns null.
			af = FunctionFactory.getFunctionByName(name);
			return af.getFuncInfo();
		} catch (Exception ex) {
			return null;
		}
	}

	public String getDisplayStr() {
		if (this.m_originalStr != null) {
			return this.m_originalStr;
		} else {
			return "Function: " + this.name;
		}
	}
	
	private void parseArguement(List tokList, ArrayList argList) throws TemplateException, FunctionException, Exception{
		Field nextArg = null;
		
		// This first parse serves the group-function check; a group function such as an aggregate
		// may not be nested as an argument.
		nextArg = ExpUtil.parseExpression(tokList);
		if ((nextArg instanceof Function)) {
			@SuppressWarnings("hiding")
			Function tmpFunc = (Function)nextArg;
			if(FunctionFactory.isGroupFunction(tmpFunc.getName())) {
				FunctionException fe = new FunctionException("FATAL_ERROR", "800-0003", new String[] {this.name, tmpFunc.getName()});
				throw fe;
			} 
		}

		if (this.m_target != null) {
			// Inside a template, the same tokens are parsed again through the target and that
			// result replaces the first one.
			nextArg = m_target.parseExpression(tokList);
		} 
		
		argList.add(nextArg);
		// The caller keeps appending to this same list, so it must be emptied before the next
		// argument's tokens arrive.
		tokList.clear();
	}
	
	public String dump() {
		StringBuffer sb = new StringBuffer();
		sb.append("[Function name=" + this.name + " context=" + this.contextStr);
		
		if (this.m_argArray != null) {
			for (int i = 0; i < this.m_argArray.length; ++ i) {
				Object obj = this.m_argArray[i];
				// A null argument makes the whole dump an empty string; arguments that are not
				// Fields contribute only their class.
				if (obj == null) return "";
				if (obj instanceof Field) {
					Field f = (Field)obj;
					sb.append(" arg=" + f.dump());
				} else {
					sb.append(obj.getClass());
				}
			}
		}
		
		sb.append("]\n");
		
		return sb.toString();
	}
	
	public String dumpStr() {
		return "Function: " + this.name;
	}
	
	private static void print(Object message)
	{
		// Status output goes to standard out with a "<P>" prefix; debug below uses "<D>".
		System.out.println("<P>Function: " + message);
	}
	
	private static void debug(Object message)
	{
		System.out.println("<D>Function: " + message);
	}

	public static void main(String[] args) {
		try {
			// With a null target the constructor skips the template checks and the target's
			// parser, so this example needs no template.
			Function func = new Function("@CONCAT(/test/name, 'kevin')", null);
			Function copyFunc = (Function)func.clone();
			debug(func.dump());
			debug(copyFunc.dump());

			Field tmpField = null;
			debug("----------- after modify ----------");
			// Renames the first argument of the copy only; the following dumps show that clone
			// gave the copy its own argument objects.
			tmpField = (Field)(copyFunc.m_argArray[0]);
			tmpField.setName("ZZZ");
			debug(func.dump());
			debug(copyFunc.dump());
				
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
