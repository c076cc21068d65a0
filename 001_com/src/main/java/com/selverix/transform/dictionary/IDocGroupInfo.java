/*
 * Tracks one pass through a group node of the IDoc dictionary tree: a cursor over its children,
 * the number of passes made, the loop limits, and a dirty flag set once a segment matched in the
 * current pass. The finder pushes one per entered group, pulls children with getNextChild, and
 * uses canLoop to choose between reset for another pass and leaving the group.
 */
package com.selverix.transform.dictionary;

import java.util.List;

class IDocGroupInfo {

	private long m_loopCnt;

	private IDocNode m_group;

	/**
	 * Index of the next child to hand out; equal to the child count once the pass is finished.
	 */
	private int m_nextPickAt;

	boolean m_isDirty;

	long m_max;

	long m_min;

	boolean m_mandatory = false;

	/**
	 * Only group nodes read LOOPMAX, LOOPMIN and STATUS; other nodes keep zero limits and not
	 * mandatory unless the setters are used, as the finder does for the IDoc root.
	 */
	IDocGroupInfo(IDocNode node) {
		m_group = node;

		if (node.isGroupType()) {
			// it could be a structure
			m_max = ((Long) node.getProperty("LOOPMAX")).intValue();

			m_min = ((Long) node.getProperty("LOOPMIN")).intValue();

			m_mandatory = ((String) getNode().getProperty("STATUS")).equals("MANDATORY");
		}

	}

	void increaseLoopCount() {
		m_loopCnt++;
	}

	void setDirty() {
		m_isDirty = true;
	}

	void setLoopMax(long max) {
		m_max = max;
	}

	void setLoopMin(long min) {
		m_min = min;
	}

	void setMandatory(boolean mandatory) {
		m_mandatory = mandatory;
	}

	boolean isDirty() {
		return m_isDirty;
	}

	IDocNode getNode() {
		return m_group;
	}

	boolean hasReachedEnd() {
		return (m_nextPickAt >= m_group.getChildren().size()) ? true : false;
	}

	/**
	 * Past the last child it wraps to the first, counts a new pass and clears dirty: with 2
	 * children, the third call returns child 0 and the count goes from 1 to 2.
	 */
	IDocNode getNextChild() {

		if (hasReachedEnd()) {
			m_nextPickAt = 0;
			m_loopCnt++;
			m_isDirty = false;
		}

		return (IDocNode) getNode().getChildren().get(m_nextPickAt++);
	}

	long getLoopCnt() {
		return m_loopCnt;
	}

	void reset() {
		m_nextPickAt = 0;
		m_isDirty = false;
	}

	/**
	 * With count 1 and max 1 this is false, so the group must be left.
	 */
	boolean canLoop() {
		return m_loopCnt < m_max;
	}

	boolean isMandatory() {
		return m_mandatory;
	}

	/**
	 * Looks only at children not yet handed out in this pass; the first mandatory one's name goes
	 * into sb when sb is given.
	 */
	boolean doesHaveMandatoryBelow(StringBuffer sb) {

		IDocNode child = null;

		for (int i = m_nextPickAt; i < m_group.getChildren().size(); i++) {

			child = (IDocNode) m_group.getChildren().get(i);

			if (((String) child.getProperty("STATUS")).equals("MANDATORY")) {

				if (sb != null)
					sb.append(child.getNodeName());

				return true;
			}
		}
		return false;
	}

	/**
	 * True only if testSegmentName follows childSegmentName among segment children; group children
	 * are skipped.
	 */
	boolean hasThisSegmentBelow(String childSegmentName, String testSegmentName) {

		List children = m_group.getChildren();

		IDocNode child = null;

		boolean find = false;

		for (int i = 0; i < children.size(); i++) {

			child = (IDocNode) children.get(i);

			if (child.isSegmentType()) {

				if (child.getNodeName().equals(childSegmentName)) {
					find = true;
				} else if (find) {
					if (child.getNodeName().equals(testSegmentName))
						return true;
				}

			}

		}

		return false;

	}
}
