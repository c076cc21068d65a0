/*
 * Checks incoming segment names against a dictionary tree of NodeLocation records, keeping a stack
 * of group cursors that mirrors how deep the input is in nested loops. apply must run first: it
 * requires a dictionary of kind 4, resets all state and seeds the stack with the kind-4 record as
 * a mandatory group that repeats once. findSegment moves segmentCursor forward through
 * nextSegmentNode, which descends into kind-5 nodes by pushing a SegmentGroupCursor and pops
 * groups that are exhausted or optional. advanceToSegment decides for each candidate whether the
 * match is accepted, the group repeats or the group is left. It writes its outcomes to history,
 * and throwMissingSegment reads them back to choose an error message. The loop stack, the segment
 * cursor and the history are shared by all these methods.
 */
package com.selverix.transform.dictionary;

import com.selverix.transform.util.ByteHolder;
import com.selverix.transform.util.DocumentFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class EdiSegmentReader implements DictionaryEntry2, Validator {
	public static final byte RECORD_1            = (byte)0x01;
	public static final byte RECORD_2            = (byte)0x02;
	public static final byte RECORD_3            = (byte)0x03;
	public static final byte RECORD_4            = (byte)0x04;
	public static final int NO_LOOP_LIMIT = -1;
	private static final int MAX_DEPTH         = 4;

	private static final byte HISTORY_NONE       = -1;
	private static final byte HISTORY_ROOT       = 0;
	private static final byte HISTORY_FIRST      = 1;
	private static final byte HISTORY_SECOND     = 2;
	private static final byte LEVEL_ONE = 1;
	private static final byte LEVEL_THREE = 3;
	private static final byte LEVEL_FOUR = 4;
	private static final byte LEVEL_TWO = 2;
	private static final byte LEVEL_FIVE = 5;
	private static final byte LEVEL_FIVE_ALT = 5;

	private NodeLocation rootNode;

	private LoopCounter segmentCursor;

	/**
	 * Read from the kind-2 record in apply; backs hasSegment and checkSegmentName.
	 */
	private List segmentNames;
	private NodeLocation loopNode;
	/**
	 * Set only when findSegment binds a cursor that was unbound; skipToEnd walks until the cursor
	 * is back on this label.
	 */
	private String currentSegmentName;
	private NodeLocation lastSegmentNode;

    /**
     * Each holds the sum of the child lengths of record 1, 2 or 3, computed in apply and returned
     * by getRecordCount.
     */
    private int recordCount1 = 0;
    private int recordCount2 = 0;
    private int recordCount3 = 0;

    /**
     * Holds four ByteHolder slots, created lazily by recordHistory and cleared whenever a segment
     * is accepted. throwMissingSegment reads slots 0 and 1.
     */
    List history = new ArrayList();

    /**
     * The bottom entry is the kind-4 group from apply, and the top entry is currentLoop. Kind-5
     * nodes push entries and finished groups pop them, but canPopLoop and isNested both require
     * more than one entry, so the bottom is never popped there.
     */
    private Stack loopStack = new Stack();

	public EdiSegmentReader() {
	}

	public void apply(DictionaryItem dictionary, boolean validation) throws EdiDictionaryException{
		// State is cleared before the kind check, so a rejected dictionary still leaves the stack,
		// cursor, counters and history reset.
		this.loopStack.clear();
		this.segmentCursor = new LoopCounter();
		this.loopNode = null;
		this.currentSegmentName = null;
		this.lastSegmentNode = null;

        this.recordCount1 = 0;
        this.recordCount2 = 0;
        this.recordCount3 = 0;

		this.clearHistory();
		// The message arguments are the expected kind's name, given twice, followed by the name of
		// the actual kind.
		if(dictionary.getKind() != 4){
			throw new EdiDictionaryException("transform.msg.DictionaryWrongStandard",
					new String[]{DocumentFormat.nameOfType((byte) 4),
							DocumentFormat.nameOfType((byte) 4),
							DocumentFormat.nameOfType(dictionary.getKind())});
		}
		this.rootNode = (NodeLocation)dictionary.getFormat();
		NodeLocation node = this.getRecordNode(RECORD_4);
		SegmentGroupCursor theFirstGroup = new SegmentGroupCursor(node);
		// The root group is made mandatory with exactly one repeat, then marked done and advanced
		// before any segment is read.
		theFirstGroup.setMandatory(true);
		theFirstGroup.setMinRepeat(1);
		theFirstGroup.setMaxRepeat(1);
		theFirstGroup.markDone();
		theFirstGroup.advanceOccurrence();

		this.loopStack.add(theFirstGroup);
		this.segmentNames = (List)this.getRecordNode(RECORD_2).getLabel2("SEGMENT_NAMES");

        this.recordCount1 = this.countChildren(this.getRecordNode(RECORD_1));
        this.recordCount2 = this.countChildren(this.getRecordNode(RECORD_2));
        this.recordCount3 = this.countChildren(this.getRecordNode(RECORD_3));

	}

	public byte getKind() {
		return 4;
	}

	public void reset() {
	}

	/**
	 * Record types other than 1, 2 or 3, including 4, give 0.
	 */
	public int getRecordCount(byte recordType) {
        switch(recordType){
		case 1:
			return this.recordCount1;
		case 2:
			return this.recordCount2;
		case 3:
			return this.recordCount3;
		default:
			return 0;
        }
	}

	/**
	 * Example: child lengths 10, 30 and 3 give 43; a null node gives 0.
	 */
	private int countChildren(NodeLocation node) {
		if (node == null)
			return 0;
		int length = 0;
		List nodes = node.getChildNodes();
		for (int i = 0; i < nodes.size(); i++) {
			length += ((NodeLocation) nodes.get(i)).getLength();
		}
		return length;
	}

	public String getLabel() {
		return this.currentLoop().getNode().getLabel();
	}

	public int getCount() {
		return this.loopStack.size();
	}

	public long getOffset() {
		return this.currentLoop().getOccurrence();
	}

	/**
	 * Walks up parents from the current group's node, prepending each label, and stops at a node
	 * labelled "IDOC" or after getCount() + 1 steps. With a stack depth of 2, at most 3 labels are
	 * collected.
	 */
	public List getPath() throws DictionaryException2 {
		List path = new ArrayList();
		NodeLocation node = this.currentLoop().getNode();
		for(int i = 0; i <= this.getCount(); i++){
			if(node.getLabel().equals("IDOC")){
				break;
			}
			path.add(0, node.getLabel());
			node = (NodeLocation)node.getParent();
		}
		return path;
	}

	public List getSegmentNames() {
		return this.segmentNames;
	}

	/**
	 * Returns the first direct child of record 2 labelled SEGNAM, or null.
	 */
	public NodeLocation findSegmentNameNode() {
		NodeLocation node = this.getRecordNode(RECORD_2);
		List nodes = node.getChildNodes();

		for (int i = 0; i < nodes.size(); i++) {
			node = (NodeLocation)nodes.get(i);
			if (node.getLabel().equals("SEGNAM")) {
				return node;
			}
		}
		return null;
	}

	/**
	 * Returns the last index of the first SDATA child of record 2, or 0 if there is none.
	 */
	public int getSdataLength() {
		int length = 0;
		NodeLocation node = this.getRecordNode(RECORD_2);
		List nodes = node.getChildNodes();
		for (int i = 0; i < nodes.size(); i++) {
			node = (NodeLocation)nodes.get(i);
			if (node.getLabel().equals("SDATA")) {
				return node.getLastIndex();
			}
		}
		return 0;
	}

	public boolean hasSegment(String name) {
		return this.segmentNames.contains(name);
	}

	/**
	 * Matches direct children of the root by kind and returns the first hit, or null. It needs
	 * rootNode, which apply sets.
	 */
	public NodeLocation getRecordNode(byte recordType){
		List children = this.rootNode.getChildNodes();
		NodeLocation child = null;
		for (int i = 0; i < children.size(); i++) {
			child = (NodeLocation)children.get(i);
			if (child.getKind() == recordType) {
				return child;
			}
		}
		return null;
	}

	/**
	 * Loops until advanceToSegment accepts a node, or throws. If the structure runs out, the name
	 * is checked first, so an unknown name gives segmentNotFound rather than unexpectedStructure.
	 */
	public NodeLocation findSegment(String searchingSegmentName) throws DictionaryException2 {
		String segmentName = null;
		SegmentGroupCursor theGroup = null;
		boolean found = false;
		while (true) {
			// After apply the cursor is unbound, so the first call binds it to the first non-group
			// node.
			if (this.segmentCursor.getNode() == null) {
				NodeLocation nextNode = this.nextSegmentNode();
				if (nextNode == null) {
					throw new DictionaryException2("ERROR", "transform.msg.edi.unexpectedStructure",
							new String[] {
							searchingSegmentName});
				}
				this.segmentCursor.bind(nextNode);
				this.currentSegmentName = nextNode.getLabel();
			}

			segmentName = this.segmentCursor.getNode().getLabel();
			found = segmentName.equals(searchingSegmentName);

			if (this.advanceToSegment(found, searchingSegmentName)) {
				return this.segmentCursor.getNode();
			}

			NodeLocation nextSegment = this.nextSegmentNode();
			if (nextSegment == null) {
				this.checkSegmentName(searchingSegmentName);
				throw new DictionaryException2("ERROR", "transform.msg.idoc.unexpectedStructure",
						new String[] {searchingSegmentName});
			}
			this.segmentCursor.bind(nextSegment);
		}
	}

	/**
	 * Handles three cases. A match with room in the cursor is counted. A match with the cursor at
	 * its limit repeats or leaves the group. A miss on a mandatory segment that has not yet been
	 * seen throws or leaves the group. It returns true only in the first case, either when the
	 * group is entered for a new occurrence or when the group is already done.
	 */
	private boolean advanceToSegment(boolean found, String searchingSegmentName) throws DictionaryException2{
		SegmentGroupCursor theGroup = null;
		String lastSegmentId = this.segmentCursor.getNode().getLabel();
		if (found) {
			// Remembered so that throwMissingSegment can quote this node's LOOPMAX.
			this.lastSegmentNode = this.segmentCursor.getNode();
		}
		if (found && this.segmentCursor.hasMore()) {
			this.segmentCursor.increment();
			if ( ! (this.currentLoop().isDone()) && this.currentLoop().hasMoreOccurrences()) {
				this.currentLoop().markDone();
				this.currentLoop().advanceOccurrence();
				this.clearHistory();
				return true;
			}else if ( ! (this.currentLoop().isDone()) && !this.currentLoop().hasMoreOccurrences()){
				if (this.isNested()) {
					this.loopStack.pop();
					return false;
				}
			}else if (this.currentLoop().isDone()){
				this.clearHistory();
				return true;
			}
		} else if (found && !this.segmentCursor.hasMore()) {
			theGroup = this.currentLoop();
			if (theGroup.isDone() && theGroup.appendMandatory(null)) {
				throw new DictionaryException2("ERROR", "transform.msg.edi.loopMaxExceeded",
						new String[] {
						"LOOPMAX", this.segmentCursor.getNode().getLabel(),
						Long.toString(this.segmentCursor.getMax())});
			}

			// Slot 0 becomes HISTORY_FIRST. Slot 1 records LEVEL_THREE when the group repeats and
			// LEVEL_FOUR when it is left, and throwMissingSegment uses slot 1 to choose between
			// lastSegmentNode and loopNode for the LOOPMAX value.
			this.recordHistory(HISTORY_FIRST, 0);

			if (theGroup.hasMoreOccurrences()) {
				this.recordHistory(LEVEL_THREE, 1);
				theGroup.advanceOccurrence();
				return false;
			}else if (!this.isNested()) {
				throw new DictionaryException2("ERROR", "transform.msg.edi.loopMaxExceeded",
						new String[] {
						searchingSegmentName, this.segmentCursor.getMax() + ""});
			}

			// Saved before the pop so the error message can still name the group that was left.
			this.loopNode = this.currentLoop().getNode();
			this.recordHistory(LEVEL_FOUR, 1);
			this.loopStack.pop();
		} else if (!found && (this.segmentCursor.getCount() == 0) &&
				this.segmentCursor.isMandatory()) {
			// A miss on a mandatory segment that has not been seen is marked HISTORY_SECOND, which
			// throwMissingSegment turns into mandatorySegmentMissing.
			this.recordHistory(HISTORY_SECOND, 0);
			theGroup = this.currentLoop();
			StringBuffer list = new StringBuffer();
			if (theGroup.isDone()) {
				this.recordHistory(LEVEL_FIVE, LEVEL_TWO);

				this.throwMissingSegment(lastSegmentId, searchingSegmentName);

			} else if (theGroup.isMandatory()) {
					if (theGroup.getOccurrence() > 0) {
						if (!isNested())
							this.throwMandatoryMissing();
					} else {
						if (!isNested())
						this.throwMandatoryMissing();
						// Reached only when nested, because at the root throwMandatoryMissing has
						// already thrown; getParentLoop needs at least two stack entries.
						SegmentGroupCursor theParentLoop = this.getParentLoop();
						if (theParentLoop.isDone()) {
							this.throwMissingSegment(this.segmentCursor.getNode().getLabel(),
									searchingSegmentName);
						}
					}
			} else {
				if (!isNested()) {
					this.throwMandatoryMissing();
				}
			}
			// Reached only when no branch threw; the group is left and the search continues in its
			// parent.
			this.loopStack.pop();
		}
		return false;
	}

	private SegmentGroupCursor getParentLoop() {
		return (SegmentGroupCursor)this.loopStack.get(this.loopStack.size() - 2);
	}

	/**
	 * level indexes a slot from 0 to 3. An empty slot always takes the value. A filled slot is
	 * overwritten except slot 0, which keeps its first value, so recordHistory(1, 0) followed by
	 * recordHistory(2, 0) leaves slot 0 at 1.
	 */
	private void recordHistory(byte history, int level)
	{
		ByteHolder bwrap = null;
		if (this.history.size() == 0) {
			this.history.add(new ByteHolder(HISTORY_NONE));
			this.history.add(new ByteHolder(HISTORY_NONE));
			this.history.add(new ByteHolder(HISTORY_NONE));
			this.history.add(new ByteHolder(HISTORY_NONE));
		}
		bwrap = (ByteHolder)this.history.get(level);
		if (bwrap.value == HISTORY_NONE) {
			bwrap.value = history;
		}
		else if (level != HISTORY_ROOT)
			bwrap.value = (byte)history;
	}

	private boolean isNested()
	{
		return this.loopStack.size() > 1;
	}

	/**
	 * Returns only non-group nodes: a kind-5 child gets a new cursor pushed and the loop continues
	 * inside it. When the current group is past its end, it restarts if it is done and can repeat,
	 * and it is popped if it is done and nested or if it is optional. A done root group or a
	 * mandatory group that is not done gives null.
	 */
	private NodeLocation nextSegmentNode() throws DictionaryException2 {
		SegmentGroupCursor theGroup = null;
		NodeLocation node = null;
		while (true) {
			theGroup = this.currentLoop();
			if (theGroup.isIndexPastEnd()) {
				if (theGroup.isDone()) {
					if (theGroup.hasMoreOccurrences()) {
						theGroup.reset();
						continue;
					}
					if (this.canPopLoop()) {
						this.loopStack.pop();
						continue;
					}
					return null;
				}
				if (!(theGroup.isMandatory())) {
					this.loopStack.pop();
					continue;
				}
				return null;
			}
			node = theGroup.nextChild();

			if (node == null) {
				return null;
			}
			if (!(node.isKind5()))
				break;
			this.loopStack.push(new SegmentGroupCursor(node));
		}

		return node;
	}

	/**
	 * Always throws. An empty history gives unexpectedStructure. When slot 0 is HISTORY_FIRST it
	 * gives loopMaxExceeded, and when slot 0 is HISTORY_SECOND it gives mandatorySegmentMissing at
	 * the current path; any other value gives unexpectedStructure.
	 */
	private void throwMissingSegment(String currentSegment, String searchingSegment) throws DictionaryException2
	{
		String name = null;
		this.checkSegmentName(searchingSegment);

		int size = this.history.size();
		if (size == 0) {
			throw new DictionaryException2("ERROR", "transform.msg.edi.unexpectedStructure",
					new String[] {searchingSegment});
		}
		ByteHolder holder = null;
		holder = (ByteHolder)this.history.get(0);
		if (holder.value == HISTORY_FIRST) {
			holder = (ByteHolder)this.history.get(1);
			String maxUse = null;

			if (holder.value == LEVEL_THREE) {
				name = this.lastSegmentNode.getLabel();
				// LOOPMAX is cast to Long, so the label must hold a Long here.
				maxUse = ((Long)this.lastSegmentNode.getLabel2("LOOPMAX")).toString();
			} else {
				name = this.loopNode.getLabel();
				maxUse = ((Long)this.loopNode.getLabel2("LOOPMAX")).toString();
			}
			throw new DictionaryException2("ERROR", "transform.msg.edi.loopMaxExceeded",
					new String[] {" Group " + name, maxUse});
		}
		if (holder.value == HISTORY_SECOND) {
			throw new DictionaryException2("ERROR", "transform.msg.mandatorySegmentMissing",
					new String[] {this.getPathString() + "/" + currentSegment});
		}
		throw new DictionaryException2("ERROR", "transform.msg.edi.unexpectedStructure",
				new String[] {searchingSegment});
	}

	/**
	 * Returns the labels of the loop stack from bottom to top, not dictionary children.
	 */
	public List getChildren()
	{
		List path = new ArrayList();
		String loopName = null;
		SegmentGroupCursor groupInfo = null;
		for (int i = 0; i < this.loopStack.size(); i++) {
			groupInfo = (SegmentGroupCursor)this.loopStack.get(i);
			path.add(groupInfo.getNode().getLabel());
		}
		return path;
	}

	/**
	 * Example: stack labels A and B give "/A/B".
	 */
	public String getPathString()
	{
		StringBuffer sb = new StringBuffer();
		List path = this.getChildren();
		for (int i = 0; i < path.size(); i++) {
			sb.append( "/" + (String)path.get(i));
		}
		return sb.toString();
	}

	/**
	 * Requires a bound segment cursor.
	 */
	private String currentPosition()
	{
		return this.getPathString() + "/" + this.segmentCursor.getNode().getLabel();
	}

	private void throwMandatoryMissing() throws DictionaryException2
	{
		throw new DictionaryException2("ERROR", "transform.msg.SegmentMandatoryMissing",
				new String[] {this.currentPosition()});
	}

	private void clearHistory() {
		this.history.clear();
	}

	private boolean containsSegmentName(String name) {
		return this.getSegmentNames().contains(name);
	}

	/**
	 * Gives null before apply has seeded the stack.
	 */
	public SegmentGroupCursor currentLoop() {
		if (this.loopStack.size() == 0) {
			return null;
		}
		return (SegmentGroupCursor)this.loopStack.peek();
	}

	private void checkSegmentName(String name) throws DictionaryException2 {
		if (!(this.containsSegmentName(name))) {
			throw new DictionaryException2("ERROR", "transform.msg.edi.segmentNotFound",
					new String[] {this.getPathString() + "/" + name});
		}
	}

	private boolean canPopLoop() {
		return this.loopStack.size() > 1;
	}

	/**
	 * Throws if findSegment has not bound the cursor yet. It then advances with non-matching steps
	 * until the cursor is back on currentSegmentName or the structure runs out, and it returns at
	 * once if the cursor is already there.
	 */
	public void skipToEnd()
			throws DictionaryException2 {
		if (this.segmentCursor.getNode() == null) {
			throw new DictionaryException2("ERROR", "transform.msg.idoc.mandatoryObjectMissing", new String[] { this.currentLoop().getNode().getLabel() });
		}

		String lastSegmentName = null;
		NodeLocation nextSegment = null;
		while (true) {
			lastSegmentName = this.segmentCursor.getNode().getLabel();
			if (lastSegmentName.equals(this.currentSegmentName)) {
				return;
			}
			advanceToSegment(false, this.currentSegmentName);
			nextSegment = nextSegmentNode();
			if (nextSegment == null)
				return;
			segmentCursor.bind(nextSegment);
		}
	}
}
