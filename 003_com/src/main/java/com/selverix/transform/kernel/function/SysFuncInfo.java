/*
 * Holds the function groups (FuncGrpInfo) in registration order and answers queries over them.
 * Groups are added with addFuncGroup, and init then forwards initialization to each group in that
 * order. Every query walks groupList linearly. When names repeat, the by-name lookups return the
 * earliest group, while getFunctionGroupMap keeps the latest.
 */
package com.selverix.transform.kernel.function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class contains all the functions defination for translation.
 */
public class SysFuncInfo {
	protected List groupList = new ArrayList();

	public void init() {
		Iterator it = groupList.iterator();
		while (it.hasNext()) {
			FuncGrpInfo fgi = (FuncGrpInfo) it.next();
			fgi.init();
		}
	}

	public void addFuncGroup(FuncGrpInfo fgi) {
		groupList.add(fgi);
	}

	/**
	 * Builds a new HashMap on each call, keyed by group name. Changing the returned map does not
	 * affect groupList.
	 */
	public Map getFunctionGroupMap() {
		Map functionGroupMap = new HashMap();
		Iterator it = groupList.iterator();
		while (it.hasNext()) {
			FuncGrpInfo fgi = (FuncGrpInfo) it.next();
			functionGroupMap.put(fgi.getName(), fgi);
		}
		return functionGroupMap;
	}

    /**
	 * get System Function Group Name List
	 * @return List the function group name list
	 */
	public List getFuncGrpNameList() {
		List funcGrpNameList = new ArrayList();
		Iterator it = groupList.iterator();
		while (it.hasNext()) {
			FuncGrpInfo fgi = (FuncGrpInfo) it.next();
			funcGrpNameList.add(fgi.getName());
		}
		return funcGrpNameList;
	}

	public List getSysFuncNameList() {
		List funcNameList = new ArrayList();
		Iterator it = groupList.iterator();
		while(it.hasNext()){
			FuncGrpInfo fgi = (FuncGrpInfo)it.next();
			// This comparison is exact and case-sensitive, unlike getFuncGrpInfoByName. Only a
			// group named exactly CUSTOM_FUNCTION is left out of the system function names.
			if(!"CUSTOM_FUNCTION".equals(fgi.getName())){
				funcNameList.addAll(fgi.getFuncNameList());
			}
		}
		return funcNameList;
	}

	public FuncGrpInfo getFuncGrpInfoByName(String name) {
		// A null, empty or whitespace-only name returns null without scanning. Otherwise names
		// match ignoring case.
		if (name == null || name.trim().length() == 0)
			return null;

		Iterator it = groupList.iterator();
		while (it.hasNext()) {
			FuncGrpInfo fgi = (FuncGrpInfo) it.next();
			if (name.equalsIgnoreCase(fgi.getName()))
				return fgi;
		}
		return null;
	}

	public FuncInfo getFuncInfoByName(String name) {
		if (name == null || name.trim().length() == 0)
			return null;

		Iterator it = groupList.iterator();
		while (it.hasNext()) {
			FuncGrpInfo fgi = (FuncGrpInfo) it.next();
			// Each group applies its own matching. The first group returning non-null wins, and
			// null means no group knows the name.
			FuncInfo fi = fgi.getFuncInfoByName(name);
			if (fi != null) {
				return fi;
			}
		}
		return null;
	}



	/**
	 * Dumps all function groups as a string.
	 * 
	 */
	public String dump() {
		StringBuffer sb = new StringBuffer();
		sb.append("SysFuncInfo:\n");
		Iterator it = groupList.iterator();
		while (it.hasNext()) {
			FuncGrpInfo fgi = (FuncGrpInfo) it.next();
			sb.append(fgi.dump());
		}

		return sb.toString();
	}

}
