/*
 * Hands out filler numbers counted separately for each parent node, starting at 1 for a parent's
 * first call and rising by one on each later call for that parent.
 */
package com.selverix.transform.util.Cobol.SupportObject;

import java.util.Hashtable;
import java.util.Map;

public class FillerFactory {
	
	private Map fillerMap = new Hashtable();
	private FillerFactory(){
		
	}
	/**
	 * Returns a new factory on every call, so counters are never shared between two callers of
	 * this method.
	 */
	public static FillerFactory getInstance(){
		return new FillerFactory();
	}
	/**
	 * Hashtable rejects a null key, so parent must not be null.
	 */
	public int nextFillerNumber(CopybookNode parent){
		Integer crtNumber = (Integer)fillerMap.get(parent);
		if(crtNumber == null){
			crtNumber = new Integer(0);
		}
		crtNumber = new Integer(crtNumber.intValue() +1);
		fillerMap.put(parent, crtNumber);
		return crtNumber;
	}
	
}
