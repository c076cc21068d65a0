package com.selverix.transform.tree;

import org.w3c.dom.Element;

public class XpathBoolean extends MagicBoolean {
	
	String expression;
	
	/**
	 * @param expression - The expression which forms the dynamic
	 * part of the constant.
	 */
	public XpathBoolean(String expression) {
		this.expression = expression;
	}
	
	public boolean getValue(Element scope) {
		return true;
		// TODO evaluate on the fly
	}
	
	public Integer updateHash(Integer oldHash) {
		
		// Mixes the expression into the previous hash through string concatenation, e.g. 7 and "a"
		// give "7a".hashCode().
		return new Integer((oldHash + expression).hashCode());
		
	}
	
}
