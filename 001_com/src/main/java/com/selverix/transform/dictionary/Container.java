package com.selverix.transform.dictionary;

import java.util.List;

/**
 * Interface Container provides the list of its children,
 * which includes data elements.
 * 
 */
public interface Container {
	/**
	 * ConditionEvaluator casts every child to Keyed.
	 */
	public List getChildren();
}
