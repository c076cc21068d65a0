package com.selverix.transform.kernel.function;

import java.util.HashMap;
import java.util.Map;

public class FuncInfo {
	
	protected String name = null;
	protected int paramCount = -1;
	protected int maxParamCount = -1;
	protected boolean isVarParam = false;

	protected String signature = null; // composed by init(). e.g. @max(param1,param2)
	protected String description = null;

	protected Map paramMap = new HashMap(); // used by init() to construct signature.

	public FuncInfo() {}

	public FuncInfo(String name) {
		this.name = name;
	}


	/**
	 * init() builds the function signature from the name and parameter names.
	 */
	public void init() {
		StringBuffer sb = new StringBuffer();
		sb.append("@" + name + "(");
		for ( int i = 1; i <= paramCount; i++ ) {
			String paramName = (String)paramMap.get(new Integer(i));
			if ( paramName == null ) {
				paramName = "Param" + i;  // when no param name is defined "Param" + index is used
			}
			sb.append( paramName );
			if ( i != paramCount ) {
				sb.append(",");
			}
		}
		sb.append(")");
		signature = sb.toString();
	}
	
	
	public String getName() {
		return name;
	}
	public void setName(String str) {
		name = str;
	}
	
	public int getParamCount() {
		return paramCount;
	}
	
	public void setParamCount(int c) {
		paramCount = c;
	}
	
	public int getMaxParamCount() {
		return maxParamCount;
	}
	
	public boolean isVarParam() {
		return isVarParam;
	}
	
	/**
	 * 
	 * @param ith - the i-th parameter counting from 0. CAUTION: not count from 1.
	 * @return <code>true</code> if this parameter can be removed
	 */
	public boolean canRemoveParamter( int ith ) {
		if ( !isVarParam ) {
			return false;
		}
		if ( ith >= paramCount ) {
			return true;
		}
		return false;
	}
	
	public String getParamName(int index) {
		String paramName = (String)paramMap.get( new Integer(index) );
		if ( paramName == null ) {
			paramName = "Param" + index;
		}
		return paramName;
	}
	
	public void setAttribute(String key, String value) {
		if ( "paramCount".equalsIgnoreCase(key) ) {
			paramCount = Integer.parseInt(value);
		} else if ( "VarParam".equalsIgnoreCase(key) ) {
			if ( new Boolean(value).booleanValue() ) {
				isVarParam = true;
			}
		} else if ( "MaxParamCount".equalsIgnoreCase(key) ) {
			maxParamCount = Integer.parseInt(value);
		}
	}
	
	/**
	 * init() must be called before getSignature()
	 */
	public String getSignature() {
		return signature;
	}
	
	
	public String getDescription() {
		return description;
	}
	public void setDescription(String str) {
		description = str;
	}
	
	public void setParam(String indexStr, String nameStr) {
		int index = Integer.parseInt(indexStr);
		paramMap.put(new Integer(index), nameStr);
	}
	
	public String dump() {
		StringBuffer sb = new StringBuffer();
		sb.append("Function: varParam=" + isVarParam());
		sb.append(" : " + signature + "\n");
		sb.append("desc: " + getDescription() );
		sb.append("\n");
		return sb.toString();
	}
}
