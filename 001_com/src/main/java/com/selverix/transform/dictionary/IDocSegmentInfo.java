/*
 * Loop state of the dictionary segment being examined: node, limits, mandatory status and match
 * count.
 */
package com.selverix.transform.dictionary;

// segment loop information.
class IDocSegmentInfo {

	private long max;

	private long min;

	private long loopCnt;

	private boolean isMandatory;

	private IDocNode segNode;

	/**
	 * Switching segments restarts the count at zero.
	 */
	void changeTo(IDocNode node) {
		segNode = node;
		min = ((Long) node.getProperty("LOOPMIN")).intValue();
		max = ((Long) node.getProperty("LOOPMAX")).intValue();
		isMandatory = ((String) node.getProperty("STATUS")).equals("MANDATORY");
		loopCnt = 0;
	}

	boolean isMandatory() {
		return isMandatory;
	}

	void increaseLoopCnt() {
		loopCnt++;
	}

	long getLoopCnt() {
		return loopCnt;
	}

	IDocNode getNode() {
		return segNode;
	}

	/**
	 * With max 3, counts 0, 1 and 2 may grow; after the third match this is false.
	 */
	boolean canIncreaseLoopCnt() {
		return loopCnt < max;
	}

	long getLoopMax() {
		return max;
	}

	long getLoopMin() {
		return min;
	}

	void reset() {
		loopCnt = 0;
	}

}
