/*
 * Keeps a named group of FuncInfo entries in insertion order. init forwards to every entry's own
 * init, and the signature and name lists are rebuilt from the entries on each call.
 * getFuncInfoList hands out the live backing list, so changes through it or through addFunction
 * and clear are seen by every holder. Lookup by name ignores case and returns the first match.
 */
package com.selverix.transform.kernel.function;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FuncGrpInfo {
	protected String name = null; // group name
	protected List functionList = new ArrayList();	

	public FuncGrpInfo() {
	}
	public FuncGrpInfo(String name) {
		this.name = name;
	}
	
	public void init() {
		for (Iterator it = functionList.iterator(); it.hasNext();) {
			FuncInfo fi = (FuncInfo) it.next();
			fi.init();
		}
	}
	
	public String getName() {
		return this.name;
	}
	public void setName(String str) {
		this.name = str;
	}
	public void addFunction(FuncInfo fi) {
		this.functionList.add(fi);
	}
	
	/**
	 * Signatures come back in the order the functions were added.
	 */
	public String[] getFuncSigList() {
		List ret = new ArrayList();
		for (Iterator it = functionList.iterator(); it.hasNext(); ) {
			FuncInfo fi = (FuncInfo) it.next();
			ret.add(fi.getSignature());
		}
		String[] strArray = new String[ret.size()];
		ret.toArray(strArray);
		return strArray;
	}
	public List getFuncNameList() {
		List ret = new ArrayList();
		for (Iterator it = functionList.iterator(); it.hasNext(); ) {
			FuncInfo fi = (FuncInfo) it.next();
			ret.add(fi.getName());
		}
		return ret;
	}

	/**
	 * The backing list itself is returned, not a copy, so callers that add or remove entries
	 * change this group.
	 */
	public List getFuncInfoList() {
		return this.functionList;
	}
	
	public void clear() {
		this.functionList.clear();
	}
	
	public FuncInfo getFuncInfoByName(String name) {
		// A null or blank name returns null without searching.
		if (name == null || name.trim().length() == 0) return null;
		for (Iterator it = this.functionList.iterator(); it.hasNext(); ) {
			FuncInfo fi = (FuncInfo) it.next();
			// With duplicate names, ignoring case, the first one added wins; an entry whose name
			// is null never matches.
			if (name.equalsIgnoreCase(fi.getName()))
				return fi;
		}
		return null;
	}
	/**
	 * The header line comes first, then each entry's own dump text appended unchanged, with no
	 * separator added between entries.
	 */
	public String dump() {
		StringBuffer sb = new StringBuffer();
		sb.append("Function Group: " + this.name + "\n");
		Iterator it = functionList.iterator();
		while(it.hasNext()) {
			FuncInfo fi = (FuncInfo) it.next();
			sb.append(fi.dump());
		}
		return sb.toString();
	}
}
