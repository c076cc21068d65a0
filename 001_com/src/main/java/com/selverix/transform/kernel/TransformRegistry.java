/*
 * Holds the named resources a transform uses, plus a cache of function results. load reads a
 * Configure object and fills the maps of database connectors, replace functions and the lookup
 * tables used by JDBC replace functions. refreshLookupTable later reloads one lookup table and the
 * replace functions that refer to it. Function results live in a TreeMap keyed by CallKey, which
 * orders calls by function class and argument values, so two calls with equal arguments share one
 * entry.
 */
package com.selverix.transform.kernel;

import com.selverix.transform.ErrorHandler;
import com.selverix.transform.TransformException;
import com.selverix.transform.kernel.function.FunctionException;
import com.selverix.transform.log.LoggerFactory;
import com.selverix.transform.template.Configure;
import com.selverix.transform.template.DBConnector;
import com.selverix.transform.template.LookupTableDef;
import com.selverix.transform.template.ReplaceFuncDef;
import com.selverix.transform.template.TemplateException;
import com.selverix.transform.template.Variable;
import com.selverix.transform.util.TemplateUtil;
import com.pelrivan.magicgate.kernel.function.Argument;
import com.pelrivan.magicgate.kernel.function.Function;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class TransformRegistry {
	/**
	 * Keyed by connector name; public, unlike the other maps.
	 */
	public HashMap dbConnectors = new HashMap();
	private HashMap replaceFuncs = new HashMap(); 
	private HashMap lookupTables = new HashMap();
	protected ErrorHandler errorHandler = null;

	/**
	 * Plain replace functions are registered before JDBC ones, and addReplaceFunc keeps the first
	 * entry for an ID, so a plain function wins over a JDBC function with the same ID.
	 */
	public void load(Configure config) throws TemplateException, TransformException{
    	Map db = config.getDBConnectors();  
		Iterator it = db.entrySet().iterator();
		while(it.hasNext()) {
			Map.Entry en = (Map.Entry)it.next();
			String name = (String)en.getKey();
			DBConnector conn = TemplateUtil.getDBConnector(name, config);
			addDBConnector(name, conn);
		}
		
		Map rf = config.getReplaceFunctions();
		Iterator it1 = rf.keySet().iterator();
		while (it1.hasNext()) {
			String id = (String)it1.next();
			Map values = (Map)rf.get(id);
			ReplaceFuncDef rfd = new ReplaceFuncDef(id, values);
			addReplaceFunc(rfd);
		}

		Map jf = config.getJdbcReplaceFunctions();
    	Iterator it2 = jf.keySet().iterator();
    	while (it2.hasNext()) {
    		String id = (String)it2.next();
    		Map values = (Map)jf.get(id);
    		// A missing JDBCLookupTable entry makes this line throw NullPointerException; match
    		// and replace are passed on even when absent.
    		String lookupName = ((Variable)values.get("JDBCLookupTable")).getValue();
    		Variable match = (Variable)values.get("match");
    		Variable replace = (Variable)values.get("replace");

    		// getLookupTable runs only the first time a name appears, so later functions naming
    		// that table share the stored LookupTableDef.
    		LookupTableDef lookup = (LookupTableDef)lookupTables.get(lookupName);
          	if (lookup == null){
          		lookup = TemplateUtil.getLookupTable(lookupName, config);
          		lookupTables.put(lookupName, lookup);
          	}
    		ReplaceFuncDef rfd = new ReplaceFuncDef(id, lookup, match, replace);
    		addReplaceFunc(rfd);
    	}
	}
	
	/**
	 * A later function with an ID already in use is dropped without notice, whereas putReplaceFunc
	 * overwrites.
	 */
	private void addReplaceFunc(ReplaceFuncDef rf) {
		String name = rf.getID();
		if (!replaceFuncs.containsKey(name)) {
			replaceFuncs.put(rf.getID(), rf);
		}
	}

	private void addDBConnector(String name, DBConnector conn){
		if (!dbConnectors.containsKey(name)) {
			dbConnectors.put(name, conn);
		}
	}

	public void clearReplaceFuncs(){
		replaceFuncs.clear();
	} 

	public ReplaceFuncDef getReplaceFunc(String name){
		return (ReplaceFuncDef)replaceFuncs.get(name);
	}

	private void putReplaceFunc(ReplaceFuncDef rf){
		replaceFuncs.put(rf.getID(), rf);
	}

	public DBConnector getDBConnector(String name){
		return (DBConnector)dbConnectors.get(name);
	}
	
	/**
	 * An unknown ID does nothing; otherwise getReplaceData runs on the table first, then on each
	 * replace function whose lookup table has this ID.
	 */
	public void refreshLookupTable(String id) throws Exception{
		LookupTableDef lookupTable = (LookupTableDef)lookupTables.get(id);
		if (lookupTable!=null){
			lookupTable.getReplaceData();
			Iterator it = replaceFuncs.values().iterator();
			while (it.hasNext()){
				ReplaceFuncDef replaceFunc = (ReplaceFuncDef)it.next();
				// The variable is reused for each function's own table, and the ID check compares
				// against the argument, so functions without a lookup table are skipped.
				lookupTable = replaceFunc.getLookupTable();
				if (lookupTable != null && lookupTable.getID().equals(id)){
					replaceFunc.getReplaceData();
				}
			}
		}
	}

	public void setErrorHandler(ErrorHandler handler) {
		errorHandler = handler;
	}
	
	public ErrorHandler getErrorHandler() {
		return errorHandler;
	}
		
	/**
	 * Writes to standard output with a fixed prefix, not through LoggerFactory.
	 */
	public static void logFunction(Object obj) {
		System.out.println("FunctionFactory: "+obj);
	}

	/**
	 * unique key of function call
	 */
	private class CallKey implements Comparable {
		Function function;
                
		CallKey(Function function) {
			this.function = function;
		}
                
		/**
		 * Order: the other function's class name against this one's, then argument count, then
		 * each argument in turn. Equal or both-null arguments are skipped, and a null sorts first;
		 * otherwise toString, class name, then hashCode decide. Example: String "1" against
		 * Integer 1 have equal text, so the class names decide and java.lang.Integer sorts first.
		 */
		public int compareTo(Object other) {
			if (!(other instanceof CallKey))
				return -1;
			Function f = ((CallKey)other).function;
			int cmp = f.getClass().toString().compareTo(function.getClass().toString());
			if (cmp != 0)
				return cmp;
			Argument[] args = function.getFunctionContext().getArguments();
			Argument[] otherArgs = f.getFunctionContext().getArguments();
			if (args.length != otherArgs.length)
				return args.length - otherArgs.length;
			for (int i = 0; i < args.length; i++) {
				try {
					Object value = args[i].getValueInstance();
					Object otherValue = otherArgs[i].getValueInstance();
					if (!(value == null? otherValue == null : value.equals(otherValue))) {
						if (value == null || otherValue == null)
							return value == null ? -1 : 1;
						int c = value.toString().compareTo(otherValue.toString());
						if (c == 0)
							c = value.getClass().getName().compareTo(otherValue.getClass().getName());
						if (c == 0 && value.hashCode() != otherValue.hashCode())
							c = value.hashCode() < otherValue.hashCode() ? -1 : 1;
						if (c != 0)
							return c;
					}
				}                                         
				catch(FunctionException ex) {
					// A FunctionException while reading values ends the comparison as unequal, so
					// the key cannot match that entry.
					return 	-1;
				}                                                                                                                   	

			}
			return 0;	
		}

		public String toString() {
			// Builds name(arg1, arg2); if reading an argument fails, the list stops there and the
			// closing parenthesis is still added.
			StringBuffer sb = new StringBuffer(function.getName());
			sb.append("(");
			Argument[] args = function.getFunctionContext().getArguments();
			if (args.length > 0) {
				try {
					sb.append(args[0].getValueInstance());
					for (int i = 1; i < args.length; i++)
						sb.append(", "+args[i].getValueInstance());
				}                              
				catch(FunctionException e) {
					// ignore all exception here
				}
			}
			sb.append(")");
			return sb.toString();
		}

	}

	/**
	 * Nothing in this class removes entries, so results persist for the registry's lifetime.
	 */
	private Map functionCache = new TreeMap();
	/**
	 * do function cache
	 */
	public Object executeCached(Function function) throws FunctionException {
		// Arguments must be ready before the key is built, since compareTo reads their values. A
		// null result is stored but reads back as null, so such a call runs every time.
		CallKey key = new CallKey(function);
		Object ret = functionCache.get(key); 
		if (ret == null) {
                        ret = function.internalExecute();
			functionCache.put(key, ret);
		}
		else
			LoggerFactory.getLogger().info("Cached function call: "+key+" = "+ret);
		return ret;
	}

	/**
	 * get cached result
	 *
	 * @param function NOTE: arguments must be already initialized
	 * @return cached result, null if not found
	 */
	public Object getCachedResult(Function function) {
		CallKey key = new CallKey(function);
		// Returns null both for a missing entry and for a stored null result.
		return functionCache.get(key);
	}

	/**
	 * set cache result
	 *
	 * @param function NOTE: arguments must be already initialized
	 * @param value cached result
	 */
	public void putCachedResult(Function function, Object value) {
		CallKey key = new CallKey(function);
		// Overwrites any entry whose key compares equal, including one stored by executeCached.
		functionCache.put(key, value);
	}

}
