/*
 * Holds the function groups: addFuncGroup adds them, then init lets each group initialise itself
 * and copy its functions into one name-keyed map, which getFuncInfoByName reads. Groups are kept
 * both in insertion order, used by getFuncGrpNameList and dump, and in a map keyed by group name.
 */
package com.selverix.transform.kernel.function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SysFuncInfo {
	private List groupList = new ArrayList();
	private HashMap groupMap = new HashMap();
	private HashMap m_allMap = new HashMap(200);

	public void init() {

		for (int i = 0; i < groupList.size(); i++) {
			FuncGrpInfo fgi = (FuncGrpInfo) groupList.get(i);
			fgi.init();
			fgi.addToMap(m_allMap);
		}

	}

	public void addFuncGroup(FuncGrpInfo fgi) {
		groupList.add(fgi);
		// A second group with the same name replaces the first in groupMap, but both stay in
		// groupList and init initialises both.
		groupMap.put(fgi.getName(), fgi);
	}

	public Map getFunctionGroupMap() {
		return groupMap;
	}

	public List getFuncGrpNameList() {
		List funcGrpNameList = new ArrayList();
		Iterator it = groupList.iterator();
		while (it.hasNext()) {
			FuncGrpInfo fgi = (FuncGrpInfo) it.next();
			funcGrpNameList.add(fgi.getName());
		}

		return funcGrpNameList;
	}

	public Map getSysFuncNameMap() {
		return this.m_allMap;
	}

	public FuncGrpInfo getFuncGrpInfoByName(String name) {
		if (name == null || name.length() == 0) {
			return null;
		}
		return (FuncGrpInfo) groupMap.get(name);
	}

	public FuncInfo getFuncInfoByName(String name) {
		if (name == null || name.length() == 0) {
			return null;
		}
		return (FuncInfo) m_allMap.get(name);
	}

	public String dump() {
		StringBuffer sb = new StringBuffer();
		sb.append("SysFuncInfo").append(":\n");

		for (int i = 0; i < groupList.size(); i++) {
			FuncGrpInfo fgi = (FuncGrpInfo) groupList.get(i);
			sb.append(fgi.dump());
		}

		return sb.toString();
	}

}
