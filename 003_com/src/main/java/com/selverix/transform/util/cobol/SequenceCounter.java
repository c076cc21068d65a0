/*
 * Keeps a separate running count per parent node and returns the next number on each call,
 * starting at 1.
 */
package com.selverix.transform.util.cobol;

import java.util.Hashtable;
import java.util.Map;

/**
 * Running counter kept per parent node
 */
public class SequenceCounter {
	private Map counts = new Hashtable();
	
	private SequenceCounter() {
		
	}
	
	public static SequenceCounter create() {
		return new SequenceCounter();
	}
	
	public int nextNumber(CopybookNode parent) {
		// Keys compare by node identity; Hashtable rejects a null parent with
		// NullPointerException.
		Integer crtNumber = (Integer)counts.get(parent);
		if(crtNumber == null) {
			crtNumber = new Integer(0);
		}
		crtNumber = new Integer(crtNumber.intValue() + 1);
		counts.put(parent, crtNumber);
		return crtNumber.intValue();
	}
}
