/*
 * Holds the mutable state shared while a tree of CopybookNode objects is walked: nodes indexed by
 * name, errors collected instead of thrown, a loop stack, a flag, a counter, and two maps fed by
 * the nodes. Register nodes before OccursClause depends-on names are resolved through findNode.
 * Pass each node through initNode before setLoopTimes, because setLoopTimes only overwrites counts
 * that initNode seeded. updateValue likewise only overwrites keys already in the values map. Loop
 * counts are keyed by a node's context string and tracked values by its context integer, and
 * OccursClause.resolveCount reads the counts back through getLoopTimes.
 */
package com.selverix.transform.util.cobol;

import com.selverix.transform.dom.PathField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Shared state used while processing a cobol node tree
 */
public class CobolHelper {
	protected CopybookNode currentNode = null;
	/**
	 * Errors are collected here rather than thrown, so processing can go on; callers read them
	 * back through getExceptions.
	 */
	protected List exceptions = new ArrayList();
	protected Stack loopStack = new Stack();
	protected boolean flagged = false;
	/**
	 * Keyed by node name; registering a second node with the same name replaces the first.
	 */
	protected Map nodesByName = new HashMap();
	/**
	 * Loop counts keyed by a node's context string; entries exist only for nodes that initNode saw
	 * as depended on.
	 */
	protected Map loopTimes = new HashMap();
	/**
	 * Tracked values keyed by context integer, handed to the node's expressions in initNode and
	 * overwritten by updateValue.
	 */
	protected Map values = new HashMap();
	protected int counter = 0;

	public void setCurrentNode(CopybookNode n) {
		currentNode = n;
	}
	
	public CopybookNode getCurrentNode() {
		return currentNode;
	}
	
	public CopybookNode findNode(String name) {
		return (CopybookNode)nodesByName.get(name);
	}
	
	public void registerNode(CopybookNode node) {
		String name = node.getName();
		nodesByName.put(name, node);
	}
	
	public List getExceptions() {
		return exceptions;
	}
	
	public void addException(Exception e) {
		exceptions.add(e);
	}
	
	public Integer findLoopTimes(String name) {
		Integer ret = null;
		// Returns the first entry whose context string ends with the given name; when several keys
		// match, which one wins depends on HashMap iteration order.
		for(Iterator it = loopTimes.entrySet().iterator(); it.hasNext(); ) {
			Map.Entry en = (Map.Entry)it.next();
			String key = (String)en.getKey();
			if(key.endsWith(name)) {
				ret = (Integer)en.getValue();
				break;
			}
		}
		return ret;
	}
	
	public int getLoopTimes(String name) {
		Integer loop = findLoopTimes(name);
		if(loop != null) {
			return loop.intValue();
		}
		// No matching entry yields 0, so an unresolved depends-on count gives zero iterations.
		return 0;
	}

	public Integer loopTimesOf(CopybookNode node) {
		String contextStr = node.getContextStr();
		Integer ret = (Integer)loopTimes.get(contextStr);
		return ret;
	}
	
	/**
	 * Set loop times of a node. 
	 * @param node: the node
	 * @param value: loop times
	 */
	public void setLoopTimes(CopybookNode node, String value) {
		// Only nodes already seeded in loopTimes are updated; for any other node the value is
		// ignored.
		Integer loop = loopTimesOf(node);
		if(loop != null) {
			int times = 0;
			try {
				times = Integer.parseInt(value.trim());
			} catch (NumberFormatException nfe) {
				addException(nfe);
				logError(node.getContextStr() + " is a loop times field," +
				" but value is wrong [" + value + "]");
			}
			loopTimes.put(node.getContextStr(), new Integer(times));
		}		
	}
	
	public Stack getLoopStack() {
		return loopStack;
	}

	public boolean isFlagged() {
		return flagged;
	}
	
	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}
	
	public void initNode(CopybookNode node)
	throws Exception {
		String contextStr = node.getContextStr();
		node.getContextInt();
		if(node.isDependedOn()) {
			// Seeds the count at 0 so that setLoopTimes will later accept a value for this node.
			loopTimes.put(contextStr, new Integer(0));
		}
		PathField tmpField = node.getCondition();
		if(tmpField != null) {
			tmpField.registerValue(values);
		}
		tmpField = node.getOccursExpression();
		if(tmpField != null) {
			tmpField.registerValue(values);
		}
	}
	
	/**
	 * Update the tracked value registered under the node's context id.
	 * @param node: node whose context id is looked up
	 * @param value: the new value
	 */
	public void updateValue(CopybookNode node, String value) {
		Integer contextInt = node.getContextInt();
		String found = (String)values.get(contextInt);
		// Only keys already present are overwritten, and the stored value is trimmed.
		if(values.containsKey(contextInt)) {
			values.put(contextInt, value.trim());
		}
	}
	
	public Map getValues() {
		return values;
	}
	
	public int getCounter() {
		return counter;
	}

	/**
	 * @param counter: the new counter
	 */
	public void setCounter(int counter) {
		this.counter = counter;
	}
	
	public void dumpValues() {
		logValues(values);
	}
	
	private static void logValues(Object obj) {
		System.out.println("<p>CobolHelper: " + obj);
	}

	private static void logError(Object obj) {
		System.out.println("<d>CobolHelper: " + obj);
	}
	
}
