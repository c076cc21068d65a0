package com.selverix.transform.kernel.function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Holds a group of functions as a HashMap of <FuncName, FuncInfo> and an ordered list,
 * with cached signatures and names.
 */
public class FuncGrpInfo {
	private String name = null;

	private HashMap m_functionMap = new HashMap();
	private List m_functionList = new ArrayList();
	
	private String[] m_sigArray = null; // cache the derived signatures
	private List m_nameArray = null; // cache the derived function names
	
	public FuncGrpInfo() {
	}
	
	public FuncGrpInfo(String name) {
		this.name = name;
	}

	/**
	 * Initializes every function of the group.
	 */
	public void init() {
		for ( Iterator it = m_functionList.iterator(); it.hasNext(); ) {
			FuncInfo fi = (FuncInfo)it.next();
			fi.init();
		}
	}
	
	public String getName() {
		return name;
	}
	public void setName(String str) {
		name = str;
	}
	
	public void addFunction(FuncInfo fi) {
		m_functionMap.put(fi.getName(), fi);
		m_functionList.add(fi);
		m_sigArray = null;
		m_nameArray = null;
		// cleared cache
	}
	
	public String[] getFuncSigList() {
		// rebuild the cache when it has been cleared
		if ( m_sigArray == null ) {
			String[] sigArray = new String[m_functionList.size()];
			for ( int i = 0; i < sigArray.length; i++ ) {
				FuncInfo fi = (FuncInfo)m_functionList.get(i);
				sigArray[i] = fi.getSignature();
			}
			m_sigArray = sigArray;
		}
		return m_sigArray;
	}
	
	public List getFuncNameList() {
		if ( m_nameArray == null ) {
			int count = m_functionList.size();
			ArrayList nameArray = new ArrayList(count);
			for ( int i = 0; i < count; i++ ) {
				FuncInfo fi = (FuncInfo)m_functionList.get(i);
				nameArray.add( fi.getName() );
			}
			m_nameArray = nameArray;
		}
		return m_nameArray;
	}
	
	public List getFuncInfoList() {
		return m_functionList;
	}
	
	
	public void clear() {
		m_functionList.clear();
		m_functionMap.clear();
		m_nameArray = null;
		m_sigArray = null;
	}
	
	public FuncInfo getFuncInfoByName(String name) {
		if ( name == null || name.length() == 0 ) {
			return null;  // Invalid function name
		}
		return (FuncInfo)m_functionMap.get(name); 
	}

	public String dump() {
		StringBuffer sb = new StringBuffer();
		sb.append( "Function Group: " + name + "\n" );
		for ( int i = 0; i < m_functionList.size(); i++ ) {
			FuncInfo fi = (FuncInfo)m_functionList.get(i);
			sb.append( fi.dump() );
		}
		return sb.toString();
	}

	public void addToMap(HashMap m_allMap) {
		m_allMap.putAll(m_functionMap);
	}

	
}
