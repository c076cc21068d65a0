/*
 * Holds the metadata of one function: its name, parameter count, variable-parameter flag,
 * description and optional parameter names keyed by a 1-based index. Setters, setAttribute and
 * setParam fill these fields, and init then derives the signature from them. Because of that
 * order, init must run after the count and the names are set, and getSignature returns null until
 * it does. Any parameter without a name falls back to PARAMETER_ALIAS followed by its index.
 */
package com.selverix.transform.kernel.function;

import java.util.HashMap;
import java.util.Map;

public class FuncInfo {
    //函数名称
    protected String name = null;
    //参数个数,外部传入
    protected int paramCount = -1;
    //可变参数标志,外部传入
    protected boolean isVarParam = false;
    //函数签名:函数名/参数列表
    protected String signature = null;
    //说明
    protected String description = null;
    //参数定义 MAP<Integer(1),NAME(1)>
    protected Map paramMap = new HashMap();

    public FuncInfo(){}

    public FuncInfo(String name){
        this.name = name;
    }

    /**
     * 根据参数个数及参数定义，
     * 生成函数签名：@xx(param1,param2,...)
     */
    public void init(){
        StringBuffer sb = new StringBuffer();
        sb.append("@" + name + "(");
        // The loop runs from 1 to paramCount inclusive, so the default of -1, or 0, gives
        // "@name()". For example, name CONCAT with paramCount 2 and only index 1 named "a" gives
        // "@CONCAT(a,Param2)".
        for(int i=1; i<=this.paramCount; i++){
            String paramName = (String)this.paramMap.get(new Integer(i));
            if(paramName == null){
                paramName = FunctionFactory.PARAMETER_ALIAS + i;
            }
            sb.append(paramName);
            // The comma goes only between parameters, never after the last one.
            if(i != paramCount){
                sb.append(",");
            }
        }
        sb.append(")");
        this.signature = sb.toString();
    }

    public String getName(){
        return this.name;
    }

    public void setName(String name){
        this.name = name;
    }

    public int getParamCount(){
        return paramCount;
    }

    public void setParamCount(int count){
        this.paramCount = count;
    }

    public boolean isVarParam(){
        return this.isVarParam;
    }

    /**
     * The index is 1-based, the same as in init, and uses the same alias fallback, so index 3 with
     * no name gives "Param3".
     */
    public String getParamName(int index){
        String paramName =
            (String)this.paramMap.get(new Integer(index));
        if(paramName == null){
            paramName = FunctionFactory.PARAMETER_ALIAS + index;
        }
        return paramName;
    }

    /**
     * Sets an item property.
     * Valid non-standard properties supported are:
     *   <ul>
     *     <li>paramCount  - number of param</li>
     *     <li>VarParam - var param</li>
     *   </ul>
     */
    public void setAttribute(String key, String value)
    {
        // Keys match case-insensitively and any other key is ignored. A non-numeric count throws
        // NumberFormatException.
        if ("paramCount".equalsIgnoreCase(key))
        {
            this.paramCount = Integer.parseInt(value);
        }
        else if ("VarParam".equalsIgnoreCase(key) &&
                new Boolean(value).booleanValue())
        {
            this.isVarParam = true;
        }
    }

    public String getSignature(){
        return this.signature;
    }

    public String getDescription(){
        return this.description;
    }

    public void setDescription(String description){
        this.description = description;
    }

    /**
     * add param
     * @param indexStr String
     * @param nameStr String
     */
    public void setParam(String indexStr, String nameStr){
        // A non-numeric index throws NumberFormatException, and a repeated index replaces the
        // earlier name.
        int index = Integer.parseInt(indexStr);
        this.paramMap.put(new Integer(index),nameStr);
    }

    public String dump() {
        StringBuffer sb = new StringBuffer();
        sb.append("Function: varParam=" + isVarParam());
        sb.append(" : " + this.signature + "\n");
        sb.append("desc: " + getDescription());
        sb.append("\n");
        return sb.toString();
    }
}
