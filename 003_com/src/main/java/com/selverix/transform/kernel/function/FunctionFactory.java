/*
 * Creates Function instances by name from two sources. System functions come from SysFunction.xml,
 * which Digester parses with the rules in SysFuncRule.xml into a SysFuncInfo the first time any
 * lookup runs. Custom functions come from FunctionCall definitions in a static map that callers
 * may change. getFunctionByName triggers that lazy load, finds the class, caching it only for
 * system functions, then creates a fresh instance and gives it its FuncInfo and variable map. All
 * state is static and shared, and isSystemFunction and isGroupFunction read it without loading
 * first.
 */
package com.selverix.transform.kernel.function;

import com.selverix.transform.LicenseException;
import com.selverix.transform.debug.ConfigException;
import com.selverix.transform.debug.Configure;
import com.selverix.transform.debug.FunctionCall;
import com.selverix.transform.debug.VariableExpression;
import com.selverix.transform.kernel.TransformEngineFactory;
import com.selverix.transform.util.JarClassLoaders;
import com.selverix.transform.util.resource.UrlResources;
import com.pelrivan.magicgate.kernel.function.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.xmlrules.DigesterLoader;

/**
 * The factory creates the actual function object.
 */

public class FunctionFactory {
    // package name of function implementation class
    public final static String FUNCTION_PACKAGE = "com.selverix.transform.kernel.function";
    //Param alias name
    public final static String PARAMETER_ALIAS = "Param";
    //group name:custom function
    public final static String GROUP_CUSTOM_FUNCTION = "CUSTOM_FUNCTION";

    private static List deprecatedFunctions = new ArrayList(10);

    /**
     * Maps a system function name to its loaded Class so that each system class is resolved once.
     * Custom function classes are never stored here.
     */
    private static HashMap functionClassCache = new HashMap();
    //自定义函数缓存,可以被外部修改,MAP<Name,CustomFuncDef>
    public static HashMap custFuncMap = new HashMap();
    /**
     * Looked up with the upper-cased function name before getDescriptionByName falls back to
     * building a function.
     */
    private static HashMap descriptionCache = new HashMap();

    //内建(系统)函数信息对象
    private static SysFuncInfo sysFuncInfo = null;
    /**
     * Set only after loadSysFuncInfo returns normally, so a failed load is tried again on the next
     * call.
     */
    private static boolean initialized = false;
    //系统函数名列表
    private static List systemFunctionNames = null;
    /**
     * Resolved lazily and used to find both XML resources, which sit beside this class in its
     * package.
     */
    static Class functionFactoryClass;

    private FunctionFactory() {
    }

    /**
     * 读取系统函数规则配置文件
     * @throws FunctionException
     */
    private static void loadSysFuncInfo() throws FunctionException{
        java.io.InputStream input = null;
        try{
            // The rules file tells Digester how to map the function XML onto a SysFuncInfo tree.
            java.net.URL rules = (functionFactoryClass == null ? (functionFactoryClass = FunctionFactory.classForName("com.selverix.transform.kernel.function.FunctionFactory")) : functionFactoryClass).getResource("SysFuncRule.xml");
            input = (functionFactoryClass == null ? (functionFactoryClass = FunctionFactory.classForName("com.selverix.transform.kernel.function.FunctionFactory")) : functionFactoryClass).getResourceAsStream("SysFunction.xml");
            Digester digester = DigesterLoader.createDigester(rules);
            sysFuncInfo = (SysFuncInfo)digester.parse(input);
            // If parsing yields null, systemFunctionNames stays null and init is skipped.
            if (sysFuncInfo != null){
                sysFuncInfo.init();
                systemFunctionNames = sysFuncInfo.getSysFuncNameList(); // 将系统函数的名称列表返回
            }
        }catch(Exception ex){
            ex.printStackTrace();
            // Any failure, from the rules, the parse or init, becomes FACTORY_INIT_ERR carrying
            // the original message.
            throw new FunctionException("ERROR", FunctionException.FACTORY_INIT_ERR, new String[] {ex.getMessage()});
        }finally{
            // The stream is closed on every path, and an error while closing is ignored.
            if (input != null) {
                try { input.close(); } catch (java.io.IOException e) { }
            }
        }
    }

    private static void ensureLoaded() throws FunctionException
    {
        if (!initialized)
        {
            loadSysFuncInfo();
            initialized = true;
        }
    }

    /**
     * To get function object
     *
     * @param name  the class name
     * @throws FunctionException if it is unable to instantiate the object.
     * or it cannot find the target class
     */
    public static Function getFunctionByName(String name) throws FunctionException
    {
        // Passes no variable map and no template id, so the template-specific jar fallback in
        // loadFunctionClass never applies.
        return getFunctionByName(name, null, null);
    }

    /**
     * To get function object
     *
     * @param name  the class name
     * @throws FunctionException if it is unable to instantiate the object.
     * or it cannot find the target class
     */
    public static Function getFunctionByName(String name, Map varMap, String templateSystemId) throws FunctionException {
        ensureLoaded();
        Function fun = null;
        Class afClass = null;
        // For a system function the class name is the function name inside FUNCTION_PACKAGE. For
        // example, "IF" loads com.selverix.transform.kernel.function.IF, and the class is cached
        // after the first load.
        if(isSystemFunction(name)){
            afClass = (Class)functionClassCache.get(name);
            if(afClass == null) {
                afClass = loadFunctionClass(
                    name,FUNCTION_PACKAGE+"."+name,templateSystemId);
                functionClassCache.put(name, afClass);
            }
        }else{ //非系统函数时，明确传入函数定义
            // A custom definition must already be registered. Its getDetail value is the fully
            // qualified class name to load, and an unknown name fails with NO_CLASS_DEF.
            FunctionCall cfd = (FunctionCall)custFuncMap.get(name);
            if (cfd == null) {
                throw new FunctionException("ERROR", FunctionException.NO_CLASS_DEF, new String[] {name});
            }
            // Custom classes are resolved again on every call.
            afClass = loadFunctionClass(
                    name,cfd.getDetail(),templateSystemId);
            //不缓存定制函数class
        }
        if (afClass!=null){
            try{
                // Each call returns a new instance, so the FuncInfo and variable map set on it
                // belong to this caller alone.
                fun = (Function)afClass.newInstance();
                fun.setFuncInfo(findFuncInfo(name));
            }catch(InstantiationException e){
                throw new FunctionException("ERROR",FunctionException.INSTANCE_ERR_KEY,new String[]{name});
            } catch (IllegalAccessException e) {
                throw new FunctionException("ERROR",FunctionException.ILLEGAL_ACCESS_KEY,new String[]{name});
            }
        }

        if (fun != null)
        {
            fun.setVarMap(varMap);
        }
        return fun;
    }

    private static Class loadFunctionClass(String name, String location, String templateSystemId) throws FunctionException {
        Function af = null;
        Class afClass = null;
        try{
            // Custom functions load from the relative directory "external_functions" only when
            // TransformEngineFactory.throwOnError is set. Otherwise every class goes through
            // Class.forName first.
            if (TransformEngineFactory.throwOnError && !isSystemFunction(name)) {
                ClassLoader classLoader = new java.net.URLClassLoader(
                    new java.net.URL[]{new java.io.File("external_functions").toURL()});
                afClass = classLoader.loadClass(location);
            } else {
                try{
                    afClass = Class.forName(location);
                } catch (ClassNotFoundException e) {
                    // With no template id the lookup failure propagates. With one, the class is
                    // loaded and initialized through a loader built from that template's external
                    // functions path.
                    if (templateSystemId == null) {
                        throw e;
                    }
                    afClass = Class.forName(location,
                        true,
                        JarClassLoaders.createClassLoader(
                            UrlResources.externalFunctionsPath(templateSystemId)
                        )
                    );
                }
            }
        afClass.newInstance();
        // Creating and casting an instance makes a class without a usable no-argument constructor
        // fail here. A class that is not a Function also fails here, and its ClassCastException
        // lands in the generic branch as GENERAL_ERR.
        af = (Function)afClass.newInstance();
        return afClass;
        }catch(InstantiationException e){
            throw new FunctionException("ERROR", FunctionException.INSTANCE_ERR_KEY, new String[] {name});
        }catch (IllegalAccessException e) {
            throw new FunctionException("ERROR", FunctionException.ILLEGAL_ACCESS_KEY, new String[] {name});
        }catch (ClassNotFoundException e) {
            throw new FunctionException("ERROR", FunctionException.CLASS_NOT_FOUND, new String[] {name});
        }catch(NoClassDefFoundError err) {
            throw new FunctionException("ERROR", FunctionException.NO_CLASS_DEF, new String[] {name});
        }catch(Exception ex){
          ex.printStackTrace();
          throw new FunctionException("ERROR", FunctionException.GENERAL_ERR, new String[] {name});
        }
    }

    /**
     * To get description of specific function.
     */
    public static String getDescriptionByName(String name)
    {
        // Returns null instead of throwing when loading fails or the function cannot be built.
        try {
            ensureLoaded();
        } catch (Exception ex) {
            return null;
        }
        // The cache key is upper-cased but the later lookup uses the name as given. A null name
        // throws NullPointerException here.
        String desc = (String) descriptionCache.get(name.toUpperCase());
        if (desc != null)
        {
            return desc;
        }
        Function fun = null;
        try
        {
            // Builds a whole function instance only to read its description, and does this on
            // every call that misses the cache.
            fun = getFunctionByName(name);
        } catch (FunctionException fe)
        {
            return null;
        }
        if (fun != null)
        {
            return (fun.getDescription());
        }
        return null;
    }

    public static List getDeprecatedFunctions() {
        try {
            ensureLoaded();
        } catch (Exception ex) {
            return null;
        }
        return deprecatedFunctions;
    }

    /**
     * add a cf to custFunMap
     * @param cf
     *
     */
    public static void addCustomFuncDef(FunctionCall cf) throws FunctionException{
        // The first definition for a name wins and later ones are ignored, unlike
        // setCustomFuncDef, which overwrites.
        String name = cf.getName();
        if (!custFuncMap.containsKey(name)) {
            custFuncMap.put(name, cf);
        }
    }
    /**
     * Clear customer function map
     */
    public static void clearCustomFuncDef(){
        custFuncMap.clear();
    }

    /**
     * get cf by id
     */
    public static FunctionCall getCustomFuncDef(String id){
        return (FunctionCall)custFuncMap.get(id);
    }

    /**
     * overwrite cf map
     */
    public static void setCustomFuncDef(FunctionCall cf) {
        custFuncMap.put(cf.getName(),cf);
    }

    /**
     * get cf map
     */
    public static Map getCustomFunctions() {
        // Returns the shared map itself, so changes made through it affect later lookups.
        return custFuncMap;
    }

    /**
     * 判断是否为系统函数
     * @param name String
     * @return boolean
     */
    public static boolean isSystemFunction(String name) {
        // The match is exact and case-sensitive. It relies on an earlier successful load, because
        // systemFunctionNames is null until then.
        if (systemFunctionNames.contains(name)) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否为GROUP组中的函数
     * @param name String
     * @return boolean
     */
    public static boolean isGroupFunction(String name) {
        // Returns false before loading, and otherwise looks the name up in the group called
        // "GROUP".
        if (sysFuncInfo == null) {
            return false;
        }
        FuncGrpInfo fgi = sysFuncInfo.getFuncGrpInfoByName("GROUP");
        FuncInfo fi = fgi.getFuncInfoByName(name);
        return fi!=null;
    }

    /**
     * 解析自定义函数,初始化MAP
     * @param config Configure
     * @throws FunctionException
     * @throws ConfigException
     * @throws LicenseException
     */
    public static void processCustomerFunc(Configure config) throws FunctionException, ConfigException, LicenseException {
        // Each entry maps an id to a map whose "classpath" and "params" entries are
        // VariableExpressions. The evaluated params string must parse as an int, or
        // NumberFormatException is thrown.
        Map cf = config.getByteMap();
        Iterator it = cf.keySet().iterator();//ID
        String id = null;
        Map values = null;//MAP<CLASSPATH,PARAMS>
        while(it.hasNext()){
            id = (String) it.next();//ID
            values = (Map) cf.get(id);
            String cp = ((VariableExpression) values.get("classpath")).evaluate();//CLASSPATH
            String pc = ((VariableExpression) values.get("params")).evaluate();//PARAMS
            FunctionCall cfd = new FunctionCall(id, cp, Integer.parseInt(pc));
            // Registration goes through addCustomFuncDef, so an id that is already registered
            // keeps its existing definition.
            FunctionFactory.addCustomFuncDef(cfd);
        }
    }

    /**
     * 返回系统函数信息:内建+外部自定义
     */
    public static SysFuncInfo getSysFuncInfo(){
        try {
            ensureLoaded();
        } catch (Exception ex) {
            return null;
        }
        // Rebuilds the CUSTOM_FUNCTION group on each call, creating it if it is missing and
        // clearing it otherwise, so earlier custom entries never pile up.
        FuncGrpInfo fgi = sysFuncInfo.getFuncGrpInfoByName(GROUP_CUSTOM_FUNCTION);
        //1.初始化custom_function group
        if (fgi == null) {
            fgi = new FuncGrpInfo(GROUP_CUSTOM_FUNCTION);
            sysFuncInfo.addFuncGroup(fgi);
        } else {//清空已有的custom_function group
            fgi.clear();
        }
        //2.初始化fi组
        FuncInfo fi;
        FunctionCall cfd;
        String name;
        Iterator it = custFuncMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry en = (Map.Entry) it.next();
            name = (String)en.getKey();
            cfd = (FunctionCall)en.getValue();
            // Each custom FuncInfo gets only a name and a parameter count. init is not called, so
            // its signature stays null.
            fi = new FuncInfo(cfd.getName());
            fi.setParamCount(cfd.getParamCount());
            fgi.addFunction(fi);
        }
        return sysFuncInfo;
    }

    private static FuncInfo findFuncInfo(String name){
        try {
            ensureLoaded();
        } catch (Exception ex) {
            return null;
        }
        // Returns null if loading fails.
        return sysFuncInfo.getFuncInfoByName(name);
    }

   public static void log(String message){
       System.out.println(message);
   }

   public static void debug(Object obj){
       System.out.println("FunctionFactory: "+obj);
   }

   /**
    * Loads the definitions directly, prints their dump, then prints the CONCAT description.
    */
   public static void main(String[] args){
       try{
        loadSysFuncInfo();
        FunctionFactory.debug(sysFuncInfo.dump());
        FunctionFactory.log("CONCAT="+FunctionFactory.getDescriptionByName("CONCAT"));
       }catch(Exception e){
           e.printStackTrace();
       }
   }

    /**
     * Turns the checked lookup failure into an unchecked NoClassDefFoundError so that the field
     * initializers using it need no try block.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
