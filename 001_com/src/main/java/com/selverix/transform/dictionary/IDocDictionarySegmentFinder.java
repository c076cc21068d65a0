package com.selverix.transform.dictionary;

import com.selverix.transform.util.ByteWrap;
import com.selverix.transform.util.DocumentType;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * find segment in IDocs.
 * 
 */

public class IDocDictionarySegmentFinder implements ContextHandlable, DictionarySegmentFinder {

	public static final byte CONTROL_RECORD_TYPE = 1;

	public static final byte DATA_RECORD_TYPE = 2;

	public static final byte STATUS_RECORD_TYPE = 3;

	public static final byte IDOC_TYPE = 4;

	public static final int NOT_FOUND = -1;

	private static final int HISTORY_LEVEL = 4;

	private static final byte HISTORY_NOT_KNOWN = -1;

	// history index: what happened to the searched segment itself
	private static final byte LEVEL_0 = 0;

	// the searched segment was found but could not be looped any more
	private static final byte FOUND_SEGMENT = 1;

	// a mandatory segment was expected while another segment was searched
	private static final byte NOT_FOUND_SEGMENT = 2;

	// history index: what happened to the current group
	private static final byte LEVEL_1 = 1;

	// the current group could still loop
	private static final byte CURRENT_LOOP_CAN_LOOP = 3;

	// the current group could not loop any more and was left
	private static final byte CURRENT_LOOP_CAN_NOT_LOOP = 4;

	// history index: state of the current group
	private static final byte LEVEL_2 = 2;

	// the current group is dirty
	private static final byte LAST_LOOP_DIRTY = 5;

	private static final byte LAST_LOOP_NOT_DIRTY = 5;

	// root node for an IDOC
	private IDocNode m_rootNode;

	// last segment information ( the loop cnt comes from here )
	private IDocSegmentInfo m_lastSegInfo;

	// names of all the segments of the data record
	private List m_segmentNames;

	// the last group that was left because it could not loop any more
	private IDocNode m_lastHandledLoop;

	// name of the first segment handed out by the finder.
	// checking for left mandatory segments stops when this segment is reached again.
	private String m_firstSegmentName;

	private int m_controlRecordLength = 0;

	private int m_dataRecordLength = 0;

	private int m_statusRecordLength = 0;

	private IDocNode m_lastFoundSegment;

	// events recorded per level ( LEVEL_0, LEVEL_1, LEVEL_2 ) while a searched
	// segment is not accepted; used to build the error message
	List m_history = new ArrayList();

	private Stack m_stack = new Stack();

	public void init(Dictionary dictionary, boolean validation) throws DictionaryParseException {

		m_stack.clear();

		m_lastSegInfo = new IDocSegmentInfo();

		m_lastHandledLoop = null;

		m_firstSegmentName = null;

		m_lastFoundSegment = null;

		m_controlRecordLength = 0;
		m_dataRecordLength = 0;
		m_statusRecordLength = 0;

		resetHistory();

		if (dictionary.getDictionaryType() != DocumentType.IDOC_TYPE) {
			throw new DictionaryParseException("transform.msg.DictionaryWrongStandard", new String[] { DocumentType.getDocNameByType(DocumentType.IDOC_TYPE),
					DocumentType.getDocNameByType(DocumentType.IDOC_TYPE), DocumentType.getDocNameByType(dictionary.getDictionaryType()) });
		}

		m_rootNode = (IDocNode) dictionary.getTreeNode();

		IDocNode node = getNodeByRecordType(IDOC_TYPE);

		// now create a fake loop info for group type
		// create a with loop max as 1 ( IDOC )

		IDocGroupInfo theFirstGroup = new IDocGroupInfo(node);
		// The IDOC node is wrapped as the outermost group, already entered once with max 1. It
		// cannot repeat, so findNextSegment returns null once it is finished.
		theFirstGroup.setMandatory(true);
		theFirstGroup.setLoopMin(1);
		theFirstGroup.setLoopMax(1);
		theFirstGroup.setDirty();
		theFirstGroup.increaseLoopCount();

		m_stack.add(theFirstGroup);

		// Segment names of the data record, used by isSegmentName and checkSegmentName.
		m_segmentNames = (List) getNodeByRecordType(DATA_RECORD_TYPE).getProperty("SEGMENT_NAMES");

		m_controlRecordLength = getTotalRecordLength(getNodeByRecordType(CONTROL_RECORD_TYPE));

		m_dataRecordLength = getTotalRecordLength(getNodeByRecordType(DATA_RECORD_TYPE));

		m_statusRecordLength = getTotalRecordLength(getNodeByRecordType(STATUS_RECORD_TYPE));

	}

	public byte getReaderType() {
		return 4;
	}

	public void close() {

	}

	/**
	 * Unknown record types give 0.
	 */
	public int getRecordLengthByType(byte recordType) {
		switch (recordType) {
		case CONTROL_RECORD_TYPE:
			return m_controlRecordLength;
		case DATA_RECORD_TYPE:
			return m_dataRecordLength;
		case STATUS_RECORD_TYPE:
			return m_statusRecordLength;
		default:
			return 0;
		}

	}

	/**
	 * Sums the lengths of the direct children, for example fields of 10, 20 and 30 bytes give 60.
	 * A missing record node gives 0.
	 */
	private int getTotalRecordLength(IDocNode node) {

		if (node == null)
			return 0;

		int length = 0;
		IDocNode temp;

		List nodes = node.getChildren();

		for (int i = 0; i < nodes.size(); i++) {
			temp = (IDocNode) nodes.get(i);

			length += temp.getLength();
		}

		return length;
	}

	public String getCurrentLoopName() {
		return getTheLastGroupInfo().getNode().getNodeName();
	}

	/**
	 * Stack depth, which is 1 while only the IDOC group is open.
	 */
	public int getCurrentLoopLevel() {
		return m_stack.size();
	}

	public long getCurrentLoopCount() {
		return getTheLastGroupInfo().getLoopCnt();
	}

	/**
	 * returns loop paths from the top level node to current loop
	 */
	public List getCurrentGroupPath() throws DictionaryException {

		List path = new ArrayList();

		IDocNode node = getTheLastGroupInfo().getNode();

		// Walks up the parents, stopping at the node named IDOC, which is left out. The path runs
		// outermost first: stack IDOC/G1/G2 gives [G1, G2].
		for (int i = 0; i <= getCurrentLoopLevel(); i++) {

			// Root node will not be added
			if (node.getNodeName().equals("IDOC")) {
				break;
			}

			path.add(0, node.getNodeName());

			node = (IDocNode) node.getParent();
		}

		return path;

	}

	public List getSegmentNames() {
		return m_segmentNames;
	}

	public IDocNode getSegmentNameNodeFromDataRecord() {
		IDocNode node = getNodeByRecordType(DATA_RECORD_TYPE);

		IDocNode temp;
		List nodes = node.getChildren();

		for (int i = 0; i < nodes.size(); i++) {
			temp = (IDocNode) nodes.get(i);
			if (temp.getNodeName().equals("SEGNAM")) {
				return temp;
			}

		}

		return null;
	}

	public int getDataRecordFullLength() {

		int length = 0;
		IDocNode node = getNodeByRecordType(DATA_RECORD_TYPE);
		IDocNode temp;
		List nodes = node.getChildren();

		for (int i = 0; i < nodes.size(); i++) {

			temp = (IDocNode) nodes.get(i);

			if (temp.getNodeName().equals("SDATA")) {
				// The full length is the last byte position of the SDATA field. It is 0 when the
				// data record has no SDATA.
				return temp.getByteLast();
			}

		}

		return 0;
	}

	public boolean isSegmentName(String name) {
		return m_segmentNames.contains(name);
	}

	public IDocNode getNodeByRecordType(byte recordType) {

		List children = m_rootNode.getChildren();

		IDocNode child = null;

		for (int i = 0; i < children.size(); i++) {
			child = (IDocNode) children.get(i);

			if (child.getType() == recordType) {
				return child;
			}
		}

		return null;

	}

	public IDocNode getNextSegmentNodeByName(String searchingSegmentName) throws DictionaryException {

		String segmentName = null;

		IDocGroupInfo theGroup = null;

		boolean found = false;

		while (true) {

			// Before the first search no segment is current. The first segment reached is
			// remembered as the stopping point for checkIfAnyMandatorySegmentLeftBehind.
			if (m_lastSegInfo.getNode() == null) {

				IDocNode nextNode = findNextSegment();

				if (nextNode == null) {
					throw new DictionaryException("ERROR", "transform.msg.edi.unexpectedStructure", new String[] { searchingSegmentName });
				}

				m_lastSegInfo.changeTo(nextNode);

				m_firstSegmentName = nextNode.getNodeName();

			}

			segmentName = m_lastSegInfo.getNode().getNodeName();

			found = segmentName.equals(searchingSegmentName);

			// segment was found
			if (veryfySegment(found, searchingSegmentName)) {
				return m_lastSegInfo.getNode();
			}

			// segment was not found or irrelevant side loop break occurred.
			IDocNode nextSegment = findNextSegment();

			if (nextSegment == null) // no more segments at all
			{
				// Runs first so that a name absent from the data record reports segmentNotFound
				// instead of a structure error.
				checkSegmentName(searchingSegmentName);

				throw new DictionaryException("ERROR", "transform.msg.idoc.unexpectedStructure", new String[] { searchingSegmentName });
			}

			m_lastSegInfo.changeTo(nextSegment);
		}// end of while
	}

	// find segment in the dictionary
	// check loop restriction
	// break loop if necessary
	private boolean veryfySegment(boolean found, String searchingSegmentName) throws DictionaryException {

		// Returns true only when the current segment is accepted as searchingSegmentName. On false
		// the stack or the history may have changed, and the caller moves on to the next
		// dictionary segment. Errors for missing mandatory segments or an exceeded LOOPMAX are
		// thrown from here.
		IDocGroupInfo theGroup = null;

		String lastSegmentId = m_lastSegInfo.getNode().getNodeName();

		if (found) {
			m_lastFoundSegment = m_lastSegInfo.getNode();
		}

		// segment was found and loop can be increased
		if (found && m_lastSegInfo.canIncreaseLoopCnt()) {
			// The segment's count is raised before the group checks, so this occurrence counts
			// toward its LOOPMAX even when false is returned.
			m_lastSegInfo.increaseLoopCnt();

			// A group that is not dirty is being entered for a new pass. The first accepted
			// segment marks it dirty and counts one more group iteration.
			if (!getTheLastGroupInfo().isDirty() && getTheLastGroupInfo().canLoop()) {// Normal: the current group is
																						// entered again and can still
																						// loop
				getTheLastGroupInfo().setDirty();

				getTheLastGroupInfo().increaseLoopCount();

				resetHistory();

				return true;
			} else if (!getTheLastGroupInfo().isDirty() && !getTheLastGroupInfo().canLoop()) { // the current group
																								// can not loop any more

				if (doesParentLoopExist()) {
					// leave the current group
					m_stack.pop();
					// not found
					return false;
				} else {
					// outer most group: nothing to leave
				}

			} else if (getTheLastGroupInfo().isDirty()) {// Normal: the current group was already entered
				resetHistory();
				return true;
			}
		} // the segment was found but can not be looped any more
		else if (found && !m_lastSegInfo.canIncreaseLoopCnt()) {

			theGroup = getTheLastGroupInfo();
			// A dirty group that still has mandatory children ahead cannot be left to start
			// another repetition, so going past the segment's LOOPMAX is an error here.
			if (theGroup.isDirty() && theGroup.doesHaveMandatoryBelow(null)) {
				throw new DictionaryException("ERROR", "transform.msg.edi.loopMaxExceeded",
						new String[] { m_lastSegInfo.getNode().getNodeName(), Long.toString(m_lastSegInfo.getLoopMax()) });
			}

			addToHistory(FOUND_SEGMENT, LEVEL_0);

			if (theGroup.canLoop()) { // the current group can loop
				addToHistory(CURRENT_LOOP_CAN_LOOP, LEVEL_1);
				// Returns false so the search goes on past the end of the group; the next pass is
				// counted when the group is entered again.
				// not found
				return false;
			} else { // the current group can not loop any more

				if (doesParentLoopExist()) { // leave it to the parent group
					// Remembered so reviewHistoryAndThrowException can name the group whose
					// LOOPMAX was reached.
					m_lastHandledLoop = getTheLastGroupInfo().getNode();

					addToHistory(CURRENT_LOOP_CAN_NOT_LOOP, LEVEL_1);
					m_stack.pop();
					// not found
					return false;
				}

				throw new DictionaryException("ERROR", "transform.msg.edi.loopMaxExceeded",
						new String[] { searchingSegmentName, m_lastSegInfo.getLoopMax() + "" });
			}

		} // the searching segment was not found, the current segment is mandatory and
			// was not found yet
		else if (!found && m_lastSegInfo.getLoopCnt() == 0 && m_lastSegInfo.isMandatory()) {

			addToHistory(NOT_FOUND_SEGMENT, LEVEL_0);

			theGroup = getTheLastGroupInfo();

			StringBuffer sb = new StringBuffer();

			// The group was already entered in this pass, so skipping its mandatory segment is a
			// real error.
			if (theGroup.isDirty()) {
				// the current group was already entered, so the mandatory segment is missing

				addToHistory(LAST_LOOP_DIRTY, LEVEL_2);

				reviewHistoryAndThrowException(lastSegmentId, searchingSegmentName);

			} else {

				// the current group was not entered in this loop
				if (theGroup.isMandatory()) {
					// The group already ran at least once, so a missing mandatory segment only
					// ends the group. It is an error only at the outermost level.
					if (theGroup.getLoopCnt() > 0) {
						// there is no parent group
						if (!doesParentLoopExist()) {
							throwMandatoryMissingSegmentException();
						}

					} else {
						if (!doesParentLoopExist()) {
							// there is no parent group
							throwMandatoryMissingSegmentException();
						}

						// The check above throws when there is no parent, so the stack holds at
						// least two groups here.
						IDocGroupInfo theParentLoop = getParentLoopOftheCurrentLoop();

						if (theParentLoop.isDirty()) {
							reviewHistoryAndThrowException(m_lastSegInfo.getNode().getNodeName(), searchingSegmentName);
						}
					}
				} else {

					// the current group is not mandatory, error happens only if there is no
					// parent group.
					if (!doesParentLoopExist()) {
						throwMandatoryMissingSegmentException();
					} else {
						// the group is skipped
					}
				}

				// The group is left so the search goes on in the parent group.
				m_stack.pop();
			}

		} else {
			// Normal : the segment was not found and the loop count is not zero or
			// segment is not mandatory
			// so no further action was needed.
		}

		return false;
	}

	private IDocGroupInfo getParentLoopOftheCurrentLoop() {
		// Requires at least two groups on the stack.
		return (IDocGroupInfo) m_stack.get(m_stack.size() - 2);
	}

	private void addToHistory(byte history, int level) {

		// The history is sized lazily to four HISTORY_NOT_KNOWN entries. resetHistory empties it,
		// so the next add builds it again.
		if (m_history.size() == 0) {
			m_history.add(new ByteWrap(HISTORY_NOT_KNOWN));
			m_history.add(new ByteWrap(HISTORY_NOT_KNOWN));
			m_history.add(new ByteWrap(HISTORY_NOT_KNOWN));
			m_history.add(new ByteWrap(HISTORY_NOT_KNOWN));
		}

		ByteWrap bwrap = (ByteWrap) m_history.get(level);

		// Level 0 keeps the first event recorded; the other levels keep the latest one.
		if (bwrap.value == HISTORY_NOT_KNOWN) { // first value
			bwrap.value = history;
		} else if (level == 0) { // level 0 keeps its first value
		} else { // other values
			bwrap.value = history;
		}
	}

	// does the current working loop has a parent
	private boolean doesParentLoopExist() {

		return m_stack.size() > 1;
	}

	/**
	 * Walks the dictionary tree depth first, pushing each group it enters and popping finished
	 * ones. Returns the next segment node, or null when the outermost group is finished, a
	 * mandatory group had nothing accepted, or a group has no children.
	 */
	private IDocNode findNextSegment() throws DictionaryException {

		IDocGroupInfo theGroup = null;
		IDocNode chain = null;

		while (true) {

			// get the last group added to the stack
			theGroup = getTheLastGroupInfo();

			if (theGroup.hasReachedEnd()) {

				// Dirty means a segment was accepted in this pass, so the group may start another
				// pass or be closed normally.
				if (theGroup.isDirty()) { // a segment was found in this loop
					if (theGroup.canLoop()) {// if another loop is possible then start the loop again
						theGroup.reset(); // reset but don't pop
					} else {// loop is not possible - so remove the group from the stack
						if (doesParentGroupExist()) {// there is still a parent loop
							m_stack.pop(); // out to the parent group
						} else { // this is the outer most loop and loops are finished.
							return null;
						}
					}

					continue;

				} else if (theGroup.isMandatory()) {// nothing was found for this loop
					// if loop is mandatory then mandatory error will be given
					return null;
				} else {// this group was not in the document, leave it
					// An optional group with no accepted segment is absent from the document and
					// is skipped.
					m_stack.pop();

					continue;
				}

			}

			chain = theGroup.getNextChild();

			if (chain == null) {
				// nothing more exists here.
				return null;
			}

			// this is a segment. return this to the caller
			if (!chain.isGroupType()) {
				return chain;

			} else { // this is a group, enter the group

				m_stack.push(new IDocGroupInfo(chain));
			}
		} // end of while

	}

	/**
	 * Always throws. The level 0 event picks the message: FOUND_SEGMENT gives loopMaxExceeded for
	 * the segment or for the last group left, NOT_FOUND_SEGMENT gives a missing mandatory segment,
	 * and anything else gives unexpectedStructure.
	 */
	private void reviewHistoryAndThrowException(String currentSegment, String searchingSegment) throws DictionaryException {

		checkSegmentName(searchingSegment);

		int size = m_history.size();

		if (size == 0) {
			throw new DictionaryException("ERROR", "transform.msg.edi.unexpectedStructure", new String[] { searchingSegment });
		}

		ByteWrap b = null;

		b = (ByteWrap) m_history.get(LEVEL_0);

		if (b.value == FOUND_SEGMENT) {
			b = (ByteWrap) m_history.get(LEVEL_1);

			String name = null;

			String maxUse = null;

			if (b.value == CURRENT_LOOP_CAN_LOOP) {
				name = m_lastFoundSegment.getNodeName();
				maxUse = ((Long) m_lastFoundSegment.getProperty("LOOPMAX")).toString();
			} else {
				name = m_lastHandledLoop.getNodeName();
				maxUse = ((Long) m_lastHandledLoop.getProperty("LOOPMAX")).toString();
			}

			throw new DictionaryException("ERROR", "transform.msg.edi.loopMaxExceeded", new String[] { " Group " + name, maxUse });

		} else if (b.value == NOT_FOUND_SEGMENT) {
			throw new DictionaryException("ERROR", "transform.msg.mandatorySegmentMissing", new String[] { getCurrentLoopPathString() + "/" + currentSegment });
		} else {
			throw new DictionaryException("ERROR", "transform.msg.edi.unexpectedStructure", new String[] { searchingSegment });
		}

	}

	public List getCurrentLoopPath() {
		List path = new ArrayList();
		String loopName = null;

		IDocGroupInfo groupInfo = null;

		for (int i = 0; i < m_stack.size(); i++) {
			groupInfo = (IDocGroupInfo) m_stack.get(i);
			path.add(groupInfo.getNode().getNodeName());

		}

		return path;
	}

	public String getCurrentLoopPathString() {
		StringBuffer sb = new StringBuffer();

		List path = getCurrentLoopPath();

		for (int i = 0; i < path.size(); i++) {
			sb.append("/" + (String) path.get(i));
		}

		return sb.toString();
	}

	private String getCurrentContext() {
		return getCurrentLoopPathString() + "/" + m_lastSegInfo.getNode().getNodeName();
	}

	private void throwMandatoryMissingSegmentException() throws DictionaryException {
		throw new DictionaryException("ERROR", "transform.msg.SegmentMandatoryMissing", new String[] { getCurrentContext() });
	}

	private void resetHistory() {
		m_history.clear();
	}

	private boolean doesSegmentExist(String name) {
		return getSegmentNames().contains(name);
	}

	/**
	 * Every pop in this class is guarded by a parent check, so after init the IDOC group always
	 * stays at the bottom of the stack.
	 */
	public IDocGroupInfo getTheLastGroupInfo() {

		if (m_stack.size() == 0)
			return null;

		return (IDocGroupInfo) m_stack.peek();
	}

	private void checkSegmentName(String name) throws DictionaryException {

		if (doesSegmentExist(name)) {

		} else {// segment does not exist in the data record
			throw new DictionaryException("ERROR", "transform.msg.edi.segmentNotFound", new String[] { getCurrentLoopPathString() + "/" + name });

		}
	}

	private boolean doesParentGroupExist() {
		return m_stack.size() > 1;
	}

	/**
	 * Goes through the remaining dictionary positions with found=false, so every mandatory segment
	 * not yet seen raises an error. Stops when the first segment comes round again or no segment
	 * is left.
	 */
	public void checkIfAnyMandatorySegmentLeftBehind() throws DictionaryException {

		if (m_lastSegInfo.getNode() == null) { // no segment was found !! but there could be mandatory segments in the
												// group
			throw new DictionaryException("ERROR", "transform.msg.idoc.mandatoryObjectMissing", new String[] { getTheLastGroupInfo().getNode().getNodeName() });
		}

		String lastSegmentName = null;

		IDocNode nextSegment = null;

		while (true) {
			lastSegmentName = m_lastSegInfo.getNode().getNodeName();

			// Reaching the first handed-out segment again means a new pass of the outer structure
			// has started.
			if (lastSegmentName.equals(m_firstSegmentName)) {
				return;
			}

			veryfySegment(false, m_firstSegmentName);

			nextSegment = findNextSegment();

			if (nextSegment == null) {
				return;
			}

			m_lastSegInfo.changeTo(nextSegment);
		}

	}

}
