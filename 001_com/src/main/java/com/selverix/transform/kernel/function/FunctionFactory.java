/*
 * Turns function names used in transform templates into ready Function instances. A system
 * function catalog is parsed from an XML resource with Commons Digester the first time checkInit
 * runs. System names resolve to classes in this package and are cached in classMap. Custom
 * functions are registered in custFuncMap by addCustomFuncDef, setCustomFuncDef or
 * processCustomerFunc, and their classes are loaded again on every lookup. All state is static and
 * shared by every caller, and isSystemFunction needs init to have run first.
 */
package com.selverix.transform.kernel.function;

import com.selverix.framework.environment.EnvironmentClassLoader;
import com.selverix.transform.TransformException;
import com.selverix.transform.template.Configure;
import com.selverix.transform.template.CustFuncDef;
import com.selverix.transform.template.TemplateException;
import com.selverix.transform.template.Variable;
import com.selverix.transform.util.ClassLoaderHelper;
import com.selverix.transform.util.io.FileUtil;
import com.pelrivan.magicgate.kernel.function.Function;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.xmlrules.DigesterLoader;

/**
 * factory class for function module
 */
public class FunctionFactory
{
	/**
	 * A system function name must equal its class's simple name here, e.g. "IF" resolves to
	 * com.selverix.transform.kernel.function.IF.
	 */
	public static final String FUNCTION_PACKAGE = "com.selverix.transform.kernel.function" ;
	public static final String PARAMETER_ALIAS = "Param";
	public static final String GROUP_CUSTOM_FUNCTION = "CUSTOM_FUNCTION";
	private static List deprecatedFunctions = new ArrayList( 10 ) ;
	/**
	 * Caches the Class of each system function by name; custom functions are never put here, so
	 * their loader lookup repeats on each call.
	 */
	private static HashMap classMap = new HashMap();
	/**
	 * Custom function definitions keyed by ID; clearCustomFuncDef empties it.
	 */
	private static HashMap custFuncMap = new HashMap();
	/**
	 * getDescriptionByName checks this map with the upper-cased name before it builds any
	 * function, so an entry here overrides the function's own description.
	 */
	private static HashMap specialFunctions = new HashMap( 20 ) ;
	private static SysFuncInfo sysFuncInfo = null;
	/**
	 * Set only after init returns normally, so a failed init is attempted again on the next
	 * checkInit.
	 */
	private static boolean isInit = false;
	/**
	 * Names of all catalog functions; null until init has parsed the catalog, and isSystemFunction
	 * reads it without checking.
	 */
	private static Map m_sysFuncNameMap = null;

	/**
	 *entry
	 */
	public static void main( String[] args ) 
	{
		try
		{
			// init is called directly rather than through checkInit, so isInit stays false and a
			// later lookup parses the catalog again.
			init() ;
			debug( sysFuncInfo.dump() );
			log( "CONCAT=" + getDescriptionByName( "CONCAT" ) ) ;
		}
		catch( Exception e )
		{
			e.printStackTrace() ;
		}
	}

	/**
	 *Empty constructor
	 */
	private FunctionFactory() {}

	/**
	 *init function map
	 */
	private static void init() throws FunctionException
	{
		
		InputStream input = null ;
		try
		{
			// Load the Digester rules file
			URL rules = FunctionFactory.class.getClassLoader().getResource("com/selverix/transform/kernel/function/SysFuncRule.xml");
			// The rules resource tells the Digester how elements of this catalog become
			// SysFuncInfo and its child objects.
			input = FunctionFactory.class.getClassLoader().getResourceAsStream("com/selverix/transform/kernel/function/SysFunction.xml") ;
			//only log error messages of the Digester and its SAX parser
			Properties props = System.getProperties();
			// These are JVM-wide system properties, set before the Digester is created so its
			// logger picks them up, and they stay in effect for the rest of the process.
			props.setProperty("org.apache.commons.logging.Log", "org.apache.commons.logging.impl.SimpleLog"); 
			props.setProperty("org.apache.commons.logging.simplelog.log.org.apache.commons.digester.Digester", "error"); 
            props.setProperty("org.apache.commons.logging.simplelog.log.org.apache.commons.digester.Digester.sax","error"); 
			System.setProperties(props);
			Digester digester = DigesterLoader.createDigester(rules) ;
			// Classes named in the rules file are loaded through the thread context class loader.
			digester.setUseContextClassLoader(true);
			sysFuncInfo = (SysFuncInfo)digester.parse(input);
			// When parsing yields nothing, m_sysFuncNameMap stays null.
			if(sysFuncInfo != null){
				sysFuncInfo.init();
			    m_sysFuncNameMap = sysFuncInfo.getSysFuncNameMap();
			}	
		}
		catch( Exception ex )
		{
			// Every failure, including a missing resource, becomes code 800-0002 carrying only the
			// cause's message.
			throw new FunctionException( "ERROR", "800-0002", new String[] { ex.getMessage() } ) ;
		}
		finally
		{
			// The catalog stream is closed whether or not parsing succeeded; a failing close is
			// printed, not thrown.
			if( input != null )
			{
				try
				{
					input.close() ;
				}
				catch( IOException e )
				{
					System.out.println(e.getMessage());
				}
			}
		}
	}
	
	/**
	 *check initializing
	 */
	private static void checkInit() throws FunctionException
	{
		if (!isInit) {
			init();
			isInit = true;
		}
	}

	/**
	 * get Function object by name
	 */
	public static Function getFunctionByName( String name ) throws FunctionException
	{
		return getFunctionByName(name, null, null);
	}
	/**
	 * get Function object by name and set variable map
	 */
	public static final Function getFunctionByName( String name, Map varMap, String templateSystemId) throws FunctionException
	{
		checkInit();
		
		Function fun = null ;
		Class afClass = null ;
		// Catalog names take priority, so a system name never reaches the custom map.
		if (isSystemFunction(name)) {
			//first search in cache
			afClass = (Class)classMap.get(name);
			if (afClass == null) {
				afClass = initFunction(name,FUNCTION_PACKAGE + "." + name,templateSystemId) ;	
				classMap.put(name,afClass);
			}
		}else { //customized function
			CustFuncDef cfd = (CustFuncDef)custFuncMap.get(name);
			// A name that is neither in the catalog nor registered as custom fails here.
			if (cfd == null) throw new FunctionException( "ERROR", "function.init.noClassDef", new String[] { name } ) ;
			afClass = initFunction(name,cfd.getClassPath(),templateSystemId);
		}
		if (afClass != null) {
			try {
				// A new instance is made on every call, so callers never share Function objects.
				fun = (Function)afClass.newInstance() ;
				fun.setFuncInfo(getFuncInfoByName(name));
			} catch( InstantiationException e ) {
				throw new FunctionException( "ERROR", "function.init.instance", new String[] { name } ) ;
			} catch( IllegalAccessException e ) {
				throw new FunctionException( "ERROR", "function.init.illegal", new String[] { name } ) ;
			}
		}
		// varMap may be null; the one-argument overload always passes null.
		if( fun != null ) fun.setVarMap(varMap);
		return fun;
	}

	/**
	 * Return a new Function object for the first time
	 */
	private static Class initFunction(String name, String location, String templateSystemId) throws FunctionException
	{
		Function af = null;
		Class afClass = null ;
		try
		{
			// Custom classes are looked up first in the external function folder for the template
			// system; a ClassNotFoundException there falls back to the environment loader, and a
			// second miss reaches the outer catch as classNotFound.
			if (!isSystemFunction(name)) {
				try {
					ClassLoader classLoader = ClassLoaderHelper.getClassLoader(FileUtil.getExternalFunctionFolder(templateSystemId), true);
					afClass = Class.forName(location, true, classLoader);
				} catch (ClassNotFoundException e) {
					//fall back to the common environment loader
					ClassLoader classLoader = EnvironmentClassLoader.getInstance().getLoader();
					afClass = Class.forName(location, true, classLoader);
				}
			} else {
				// System classes load through the class loader of this class.
				afClass = Class.forName( location ) ;
			}
			afClass.newInstance() ;
			// A class that is not a Function throws ClassCastException here, which the general
			// catch reports as function.run.generalErr.
			af = (Function)afClass.newInstance() ;
			return afClass;
		} catch( InstantiationException e ) {
			throw new FunctionException( "ERROR", "function.init.instance", new String[] { name } ) ;
		} catch( IllegalAccessException e ) {
			throw new FunctionException( "ERROR", "function.init.illegal", new String[] { name } ) ;
		} catch (ClassNotFoundException e) {
			throw new FunctionException( "ERROR", "function.init.classNotFound", new String[] { name } ) ;
		} catch (NoClassDefFoundError err) {
			throw new FunctionException( "ERROR", "function.init.noClassDef", new String[] { name } ) ;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new FunctionException( "ERROR", "function.run.generalErr", new String[] { name } ) ;
		}
	}

	/**
	 * return description for function name
	 */
	public static String getDescriptionByName( String name )
	{
		try{
			checkInit();
		}catch(Exception ex){
			return null;
		}
		// name must be non-null; the special map is keyed in upper case.
		String desc = (String) specialFunctions.get( name.toUpperCase() ) ;
		if( desc != null )
			return desc ;
		Function fun = null;
		try{
			// Any lookup failure yields null instead of an exception.
			fun = getFunctionByName(name);
		}catch(FunctionException fe){
			return null;
		}
		if (fun != null) 
			return fun.getDescription() ;
		else return null;
	}

	/**
	 * return deprecated functions
	 */
	public static List getDeprecatedFunctions()
	{
		try{
			checkInit();
		}catch(Exception ex){
			return null;
		}
		// The shared list itself is returned, so changes a caller makes are seen by everyone.
		return deprecatedFunctions ;
	}

	/**
	 * add customized function definition to function map
	 */
	public static void addCustomFuncDef(CustFuncDef cf) throws FunctionException
	{
		String name = cf.getID();
		// The system names are loaded first so that the clash check always runs.
		checkInit();
		try {
			if (isSystemFunction(name)) throw new FunctionException( "ERROR", "function.def.dup", new String[] { name } );
		}catch(NullPointerException e){
		}
		// Re-adding an existing custom ID replaces the earlier definition.
		custFuncMap.put(name,cf);
	}
	
	/**
	 * clear custom function map
	 */
	public static void clearCustomFuncDef(){
		custFuncMap.clear();
	}
	
	/**
	 * get Customized function definition by name
	 */
	public static CustFuncDef getCustomFuncDef(String id){
		return (CustFuncDef)custFuncMap.get(id);
	}
	
	/**
	 * set customized function definition
	 */
	public static void setCustomFuncDef(CustFuncDef cf){
		// Unlike addCustomFuncDef, this skips the clash check against system names.
		custFuncMap.put(cf.getID(),cf);
	}
	
	/**
	 * query all custom function
	 */
	public static Map getCustomFunctions(){
		// The live map is returned; changes made through it affect later lookups.
		return custFuncMap;
	}
	
	/**
	 * is a system function name ?
	 */
	public static boolean isSystemFunction(String name) {
		if(m_sysFuncNameMap.containsKey(name)){
			return true;
		}
		return false;
	}
	
	public static boolean isGroupFunction(String name) {
		if (sysFuncInfo == null) return false;
		// True only when the name is listed in the catalog group named "GROUP".
		FuncGrpInfo fgi = sysFuncInfo.getFuncGrpInfoByName("GROUP");
		FuncInfo fi = fgi.getFuncInfoByName(name);
		return (fi != null);
	}
				
	/**
	 * search and process customer function from current configuration, loading them to
	 * function map.
	 */
	public static void processCustomerFunc(Configure config) throws FunctionException, TemplateException, TransformException 
	{
		Map cf = config.getCustomerFunctions();
		Iterator it = cf.keySet().iterator();
		while( it.hasNext() )
		{
			String id = (String) it.next() ;
			Map values = (Map) cf.get( id );
			// Each entry needs "classpath" and "params" variables; params must parse as an int,
			// e.g. "2" gives 2, or NumberFormatException is thrown.
			String cp = ((Variable)values.get("classpath")).getValue();
			String pc = ((Variable)values.get("params")).getValue();
			CustFuncDef cfd =new CustFuncDef(id,cp,Integer.parseInt(pc));
			addCustomFuncDef(cfd);
		}
	}
	
	/**
	 * return system-functions map to outside module
	 */
	public static SysFuncInfo getSysFuncInfo(){
		try{
			checkInit();
		}catch(Exception ex){
			return null;
		}
		// The CUSTOM_FUNCTION group is rebuilt on each call from custFuncMap, so cleared or
		// replaced custom functions drop out; the shared sysFuncInfo itself is changed and
		// returned.
		FuncGrpInfo fgi = sysFuncInfo.getFuncGrpInfoByName(GROUP_CUSTOM_FUNCTION);
		if (fgi == null) { 
			fgi = new FuncGrpInfo(GROUP_CUSTOM_FUNCTION);
			sysFuncInfo.addFuncGroup(fgi);
		}
		else fgi.clear();
		Iterator it = custFuncMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry en = (Map.Entry) it.next();
			String name = (String) en.getKey();
			CustFuncDef cfd = (CustFuncDef) en.getValue();
			// Only the ID and parameter count of each custom definition are copied.
			FuncInfo fi = new FuncInfo(cfd.getID());
			fi.setParamCount(cfd.getParamCount());
			fgi.addFunction(fi);
		}
		return sysFuncInfo;
	}

	private static FuncInfo getFuncInfoByName(String name) {
		try{
			checkInit();
		}catch(Exception ex){
			return null;
		}
		// Returns null when init fails.
		return sysFuncInfo.getFuncInfoByName(name);
	}
	
	public static void log( String message )
	{
		System.out.println( message ) ;
	}
	/**
	 * trace run time debug message
	 */
	public static void debug( Object obj )
	{
		System.out.println( "FunctionFactory: " + obj ) ;
	}
	
}
