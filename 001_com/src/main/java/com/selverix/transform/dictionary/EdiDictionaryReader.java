package com.selverix.transform.dictionary;

import com.selverix.transform.util.ByteWrap;
import com.selverix.transform.util.DocumentType;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Class specialized in finding segment nodes with regard to an EDI dictionary definition.<br>
 * <code>attach()</code> the instance to a dictionary definition before use.  The class
 * will keep the root of the definition and search/traverse the nodes within the EDI
 * definition for a concrete input document.  The search is made via using sequential reading
 * strategy.
 */
public class EdiDictionaryReader
    implements DictionaryView, DictionaryHandler {

  /**
   * Record-type codes compared against IDocNode.getType() when looking up the
   * top-level children of the root.
   */
  public static final byte CONTROL_RECORD_TYPE = 1;
  public static final byte DATA_RECORD_TYPE = 2;
  public static final byte STATUS_RECORD_TYPE = 3;
  public static final byte IDOC_TYPE = 4;
  public static final int NO_VALUE = -1;

  /**
   * attach() rejects any dictionary whose getType() differs from this value, and getType() always
   * reports it.
   */
  private static final int STANDARD_ID = 4;

  private static final byte LEVEL_UNSET = -1; // un-distinguished
  private static final byte LEVEL_ROOT = 0;
  private static final byte LEVEL_ONE = 1;
  private static final byte LEVEL_TWO = 2;

  /**
   * History codes are stored per level in historyRecords. throwUnexpected reads FOUND_SEGMENT or
   * NOT_FOUND_SEGMENT at LEVEL_ROOT, and CURRENT_LOOP_CAN_LOOP at LEVEL_ONE, to choose its message.
   */
  private static final byte FOUND_SEGMENT = 1;
  private static final byte CURRENT_LOOP_CAN_LOOP = 3; // group incremented
  private static final byte CURRENT_LOOP_CAN_NOT_LOOP = 4; // group done

  private static final byte NOT_FOUND_SEGMENT = 2; // required
  private static final byte LAST_LOOP_DIRTY = 5; // loop at end, more? occurred

  private static final byte HISTORY_LOOP_END = 5;

  private IDocNode root;
  private LoopCursor loopCursor;

  // Lookup lists; populated at attach time.
  private List segmentNames;

  private int controlRecordLength = 0;
  private int dataRecordLength = 0;
  private int statusRecordLength = 0;


  private IDocNode matchedSegment;
  List historyRecords = new ArrayList();
  private IDocNode loopNode;
  private Stack groupStack = new Stack();
  private String currentSegmentName;

  /**
   * Attach a dictionary to the instance. A dictionary must be attached before it can be
   * used to find definition nodes. Taking a dictionary entry and build a stateful path
   * database for it.  This method must be called before the stateful node finder can be used.
   * An invalid definition entry cannot be attached.
   *
   * @param dictionary The dictionary we reference to.
   * @exception DictionaryEntryParseException         A dictionary error occurred.
   */
  @Override
  public void attach(DictionaryEntry dictionary, boolean validation) throws DictionaryEntryParseException {
    // clear incase we get called for each document
    groupStack.clear();
    // The new cursor has no node until the first findSegment() call enters one; finishDocument()
    // throws while it is still empty.
    loopCursor = new LoopCursor();
    loopNode = null;
    currentSegmentName = null;

    matchedSegment = null;
    controlRecordLength = 0;
    dataRecordLength = 0;
    statusRecordLength = 0;


    resetHistory();

    if (dictionary.getType() != STANDARD_ID) {
      throw new DictionaryEntryParseException(
          "transform.msg.DictionaryWrongStandard",
          new String[]{
          DocumentType.getDocNameByType((byte) STANDARD_ID)
          , DocumentType.getDocNameByType((byte) STANDARD_ID)
          , DocumentType.getDocNameByType(dictionary.getType())
      });
    }

    root = (IDocNode) dictionary.getNode();

    // Setup first group State( currentState)
    IDocNode node = findRecord(IDOC_TYPE);
    // The outermost group is fixed at min = max = 1 and starts done with one occurrence, so
    // canRepeat() is false (1 < 1). It is the stack bottom, and the isNested()/isInNestedGroup()
    // checks keep it from being popped.
    LoopState theFirstGroup = new LoopState(node);
    theFirstGroup.setMandatory(true); // firstGroup is Mandatory Not able to modify!
    theFirstGroup.setMinCount(1);
    theFirstGroup.setMaxCount(1);
    theFirstGroup.markDone();
    theFirstGroup.incrementOccurrence();
    groupStack.add(theFirstGroup);

    // Establish segment names lookup table.
    segmentNames = (List) findRecord(DATA_RECORD_TYPE).getProperty("SEGMENT_NAMES");
    // Establish Sdata length
    controlRecordLength = sumChildLength(findRecord(CONTROL_RECORD_TYPE));
    dataRecordLength = sumChildLength(findRecord(DATA_RECORD_TYPE));
    statusRecordLength = sumChildLength(findRecord(STATUS_RECORD_TYPE));

  }

  /**
   * {@inheritDoc}
   */
  @Override
  public byte getType() {
    return STANDARD_ID;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void release() {
  }

  /**
   * Get the fixed length constraint of the specified record type. For some of the
   * idoc structures, their length must be exactly defined for a valid definition;
   * this method can be used to retrieve the length.
   *
   * @param recordType The record type to check.
   * @return       The total length of the specified record type, in bytes, if it is
   *               defined. Returns zero otherwise.
   */
  public int getTypeLength(byte recordType) {
    // Only the three types summed at attach time have a length. IDOC_TYPE and any other value give
    // 0.
    switch (recordType) {
      case CONTROL_RECORD_TYPE:
        return controlRecordLength;
      case DATA_RECORD_TYPE:
        return dataRecordLength;
      case STATUS_RECORD_TYPE:
        return statusRecordLength;
    }
    return 0;
  }

  /**
   * Sums the lengths of the direct children only, e.g. children of 10, 30 and 1000 give 1040. A
   * missing record gives 0.
   */
  private int sumChildLength(IDocNode node) {
    int length = 0;
    if (node == null) {
      return 0; // nothing inside node
    }
    List nodes = node.getChildren();

    for (int i = 0; i < nodes.size(); i++) {
      length += ((IDocNode)nodes.get(i)).getLength();
    }
    return length;
  }

  /**
   * @return the immediate current group's name.
   */
  @Override
  public String getGroupName() {
    return getCurrentGroup().getNode().getNodeName();
  }

  @Override
  public int getDepth() {
    // Includes the outermost group, so after attach() the depth is never below 1.
    return groupStack.size();
  }

  @Override
  public long getPosition() {
    // The occurrence count of the innermost open group; for the outermost group it stays 1.
    return (getCurrentGroup().getOccurrences());
  }

  /**
   * Prepends names while walking up the parents, stopping before a node named "IDOC" or after
   * depth + 1 steps. For example, the chain G2 -> G1 -> IDOC gives [G1, G2].
   */
  public List getGroupPath() throws DictionaryEntryException{
    List path = new ArrayList();
    IDocNode node = getCurrentGroup().getNode();

    for (int i = 0; i <= getDepth(); i++) {
      if (!node.getNodeName().equals("IDOC")) {
        path.add(0, node.getNodeName());
        node = (IDocNode) node.getParent();
      }
      else {
        break;
      }
    }

    return path;
  }

  /**
   * Get the list of known segment names.
   * @return the list of known segment names
   */
  public List getSegmentNames() {
    return segmentNames;
  }

  /**
   * Find the SEGNAM node of the type two record.
   * @return the SEGNAM node, or null if the type two record has none.
   */
  public IDocNode findSegmentNameNode() {
    IDocNode node = findRecord(DATA_RECORD_TYPE);
    List nodes = node.getChildren();
    for (int i = 0; i < nodes.size(); i++) {
      node = (IDocNode)nodes.get(i);
      if (node.getNodeName().equals("SEGNAM")) {
        return node;
      }
    }
    return null;
  }

  /**
   * Get the length of the SDATA field in the type two record.
   * @return the SDATA length, or zero if there is no SDATA field.
   */
  public int getSdataLength() {
    IDocNode node = findRecord(DATA_RECORD_TYPE);
    List nodes = node.getChildren();
    for (int i = 0; i < nodes.size(); i++) {
      node = (IDocNode)nodes.get(i);
      if (node.getNodeName().equals("SDATA")) {
        // Returns the SDATA field's maximum length, its last byte position, not its getLength().
        // Only the first SDATA child counts.
        return node.getByteLast();
      }
    }
    return 0;
  }

  /**
   * Check whether the given segment name is in the known segment list.
   * @param segmentName the segment name to find.
   * @return true if the segment name is known.
   */
  public boolean hasSegment(String segmentName) {
    return segmentNames.contains(segmentName);
  }

  /**
   * Find the node for the given record type. Generally used to speed up definition
   * visiting by limiting search to certain record types.
   * @param recordType the record type constant to look for.
   * @return the located node, or null if not found.
   */
  public IDocNode findRecord(byte recordType) {

    List children = root.getChildren();
    IDocNode child = null;
    for (int i = 0; i < children.size(); i++) {
      child = (IDocNode)children.get(i);
      if (child.getType() == recordType) {
        return child;
      }
    }
    return null;
  }

  /**
   * Resolve the given segment name to a segment node by reading the definition
   * sequentially from the current position.
   *
   * @param searchingSegmentName    The name of the segment to resolve.
   * @return              The located node.
   * @exception DictionaryEntryException The segment does not fit the definition.
   */
  public IDocNode findSegment(String searchingSegmentName) throws DictionaryEntryException {
    String segmentId = null;
    LoopState theGroup = null;
    boolean found = false;
    IDocNode nextNode = null;

    while (true) {
      // The cursor is empty only on the first call after attach(). The name entered here is the
      // stop marker used by finishDocument().
      if (loopCursor.getNode() == null) {

        nextNode = nextSegment();
        if (nextNode == null) {
          throw new DictionaryEntryException("ERROR", "transform.msg.edi.unexpectedStructure", new String[]{searchingSegmentName});
        }
        loopCursor.enter(nextNode);
        currentSegmentName = nextNode.getNodeName();
      }
      segmentId = loopCursor.getNode().getNodeName();

      found = segmentId.equals(searchingSegmentName);
      // On true the cursor stays on the matched node, so the next call can match a repeat of the
      // same segment.
      boolean complete = advanceState(found, searchingSegmentName);

      if (complete) {
        return loopCursor.getNode();
      }
      else {
        IDocNode nextSegment = nextSegment();
        if (nextSegment != null) {
          loopCursor.enter(nextSegment);
        } else {
          // a bit too late to throw the exception, try to grab the path.
          checkSegmentExists(searchingSegmentName);

          throw new DictionaryEntryException("ERROR", "transform.msg.idoc.unexpectedStructure", new String[]{searchingSegmentName});
        }
      }
    }

  }


  /**
   * Updates group and cursor state for one comparison. It returns true only when the segment is
   * consumed at the cursor; on false, the caller moves to the next definition segment. It may pop
   * groups or throw.
   */
  private boolean advanceState(boolean found, String searchingSegmentName) throws DictionaryEntryException {
    LoopState theGroup = null;
    String lastSegmentId = loopCursor.getNode().getNodeName();
    if (found) {
      matchedSegment = loopCursor.getNode();
    }

    if ( found && loopCursor.canRepeat()) {
      // found && canRepeat
      loopCursor.increment();
      // more? occurred? and group is allowed to repeat?
      if ((!getCurrentGroup().isDone()) && getCurrentGroup().canRepeat()) {
        // Case 1:
        //   <more occurred> and  <group can repeat> happen. (first occurrence)
        getCurrentGroup().markDone(); // mark done

        getCurrentGroup().incrementOccurrence();
        resetHistory(); // reset History Record
        return true;
      }
      else if (!getCurrentGroup().isDone() && !getCurrentGroup().canRepeat()) {
        // found && can Repeat && group not done && group can't repeat
        if (isNested()) {
          // The cursor is unchanged here. findSegment moves on to the next segment after the group
          // has been popped.
          groupStack.pop(); // not done? but loop end.
          return false;

        }
      }
      else if (getCurrentGroup().isDone()) {
        resetHistory();
        return true;
      }
    }
    else if (found && !loopCursor.canRepeat()) {
      // found && !canRepeat
      theGroup = getCurrentGroup();

      // fails when the group is done and a mandatory child is still ahead
      if (theGroup.isDone() && theGroup.appendMandatoryChild(null)) {
        // case: Matchup Failed
        throw new DictionaryEntryException("ERROR", "transform.msg.edi.loopMaxExceeded", new String[]{loopCursor.getNode().getNodeName(), Long.toString(loopCursor.getMaxRepeats())});
      } // end match
      // update repeat History
      recordHistory(FOUND_SEGMENT, LEVEL_ROOT);

      if (theGroup.canRepeat()) {

        recordHistory(CURRENT_LOOP_CAN_LOOP, LEVEL_ONE);
        // the next pass is counted when the group is entered again
        return false;
      }
      else if (!isNested()) {
        throw new DictionaryEntryException("ERROR", "transform.msg.edi.loopMaxExceeded", new String[]{searchingSegmentName, loopCursor.getMaxRepeats() + ""});
      }
      else {
        // remember the group being left for error reporting
        loopNode = getCurrentGroup().getNode();

        recordHistory(CURRENT_LOOP_CAN_NOT_LOOP, LEVEL_ONE);
        groupStack.pop();
      }
    }
    else if (!found && (loopCursor.getRepeatCount() == 0) && loopCursor.isMandatory()) {
      // case: not found && repeatCount is 0 && mandatory is true
      recordHistory(NOT_FOUND_SEGMENT, LEVEL_ROOT);
      theGroup = getCurrentGroup();

      StringBuffer possibleChild = new StringBuffer();

      if (theGroup.isDone()) {
        // case: mandatory loop in later occurrence not found.
        recordHistory(LAST_LOOP_DIRTY, LEVEL_TWO); // mand seg not found
        throwUnexpected(lastSegmentId, searchingSegmentName);
        return false;
      }
      else if (theGroup.isMandatory()) {
        if (theGroup.getOccurrences() > 0) {
          // case: mandatory group that has already occurred
          if (!isNested()) {
            throwMandatoryMissing();
          }
        }
        else {
          // case: mandatory group that has not occurred yet
          if (!isNested()) {
            throwMandatoryMissing();
          }

          // Reached only when nested, because the check above throws for a one-level stack, so
          // getParentGroup() has at least two entries.
          LoopState theParentLoop = getParentGroup();
          if (theParentLoop.isDone()) {
            // case: its <parent group> is done
            throwUnexpected(loopCursor.getNode().getNodeName(), searchingSegmentName);
          }
        }
      }
      else {
        if (!isNested()) {
          // case: NotNest
          throwMandatoryMissing();
        }

      }
      groupStack.pop();
    }
     return false;
  }

  private LoopState getParentGroup() {

    // Needs at least two groups on the stack.
    return (LoopState) groupStack.get(groupStack.size() - 2);
  }

  /**
   * Slots are created lazily, four NO_VALUE entries on the first record after a reset. LEVEL_ROOT
   * keeps its first value, for example FOUND_SEGMENT followed by NOT_FOUND_SEGMENT stays
   * FOUND_SEGMENT. The other levels take the latest value.
   */
  private void recordHistory(byte history, int level) {
    if (historyRecords.size() == 0) {
      historyRecords.add(new ByteWrap((byte)NO_VALUE));
      historyRecords.add(new ByteWrap((byte)NO_VALUE));
      historyRecords.add(new ByteWrap((byte)NO_VALUE));
      historyRecords.add(new ByteWrap((byte)NO_VALUE));
    }
    ByteWrap bwrap = (ByteWrap) historyRecords.get(level);
    if (bwrap.value == (byte) NO_VALUE) {
      bwrap.value = history;
    }
    else if (level != LEVEL_ROOT) {
      bwrap.value = history;
    }
  }

  private boolean isNested() {

    return groupStack.size() > 1;
  }



  /**
   * Walks the definition depth first. It pushes a LoopState for each group entered and returns the
   * next non-group child. Null means the top-level definition has ended, or a mandatory group
   * finished a pass without a match.
   */
  private IDocNode nextSegment() throws DictionaryEntryException {

    LoopState theGroup = null;

    IDocNode node = null;
    while (true) {

      theGroup = getCurrentGroup();

      if (theGroup.allChildrenVisited()) {
        if (theGroup.isDone()) {
          // case: group.is done
          if (theGroup.canRepeat()) {
            // case: group has been read and <can repeat> <rep sequence>
            theGroup.resetChildIndex();
          }
          else {
            // case: can't repeat sequence:
            if (isInNestedGroup()) {
              groupStack.pop();
            }
            else {
              // case: top level; return null for end of input.
              return null;
            }
          }
        }
        else {
          // case: group.is not done // <segment not found>.
          if (theGroup.isMandatory()) {
            // case: When Not Done; Mandatory

            return null;

          }
          else {
            // An optional group that had no match in this pass is abandoned.
            groupStack.pop();

          }
        }
      }

      else {

        node = theGroup.nextChild();


        if (node == null) {

          return null;
        }

        if (!node.isGroupType()) {

          return node;
        }

        groupStack.push(new LoopState(node));
      }
    }
  }

  /**
   * Throw the exception that best describes the failed match, based on the recorded history.
   * @exception DictionaryEntryException always thrown.
   */
  private void throwUnexpected(String currentSegment, String searchingSegment)throws DictionaryEntryException{

    // Always throws. An unknown segment name takes priority over the recorded history.
    checkSegmentExists(searchingSegment);

    int size = historyRecords.size();
    // No history since the last reset leaves only the generic structure message.
    if (size == 0) {
      throw new DictionaryEntryException("ERROR", "transform.msg.edi.unexpectedStructure", new String[]{searchingSegment});
    }
    ByteWrap b = null;
    b = (ByteWrap)historyRecords.get(LEVEL_ROOT);
    if (b.value == FOUND_SEGMENT) {
      b = (ByteWrap)historyRecords.get(LEVEL_ONE);
      String name = null;
      String maxUse = null;
      // CURRENT_LOOP_CAN_LOOP means the cursor's segment exhausted its repeats; otherwise the group
      // remembered in loopNode when CURRENT_LOOP_CAN_NOT_LOOP was recorded is reported.
      if (b.value == CURRENT_LOOP_CAN_LOOP) {

        name = matchedSegment.getNodeName();
        maxUse = ( (Long) matchedSegment.getProperty("LOOPMAX")).toString();
      }

      else { // CURRENT_LOOP_CAN_NOT_LOOP

        name = loopNode.getNodeName();
        maxUse = ( (Long) loopNode.getProperty("LOOPMAX")).toString();
      }
      // case loopMax Exceeded
      throw new DictionaryEntryException("ERROR", "transform.msg.edi.loopMaxExceeded", new String[]{" Group " + name, maxUse});
    }
    else if (b.value == NOT_FOUND_SEGMENT) {
      throw new DictionaryEntryException("ERROR", "transform.msg.mandatorySegmentMissing",new String[]{getPathString()+ "/" + currentSegment});
    }
    else {
      throw new DictionaryEntryException("ERROR", "transform.msg.edi.unexpectedStructure", new String[]{searchingSegment});
    }
  }

  /**
   * @return the stack of group names for nicer error handling.
   */
  @Override
  public List getStackNames() {

    List path = new ArrayList();
    String loopName = null;
    LoopState groupInfo = null;
    for (int i = 0; i < groupStack.size(); i++) {
      groupInfo = (LoopState) groupStack.get(i);
      path.add(groupInfo.getNode().getNodeName());
    }
    return path;
  }

  public String getPathString(){
    StringBuffer sb = new StringBuffer();
    List path = getStackNames();
    for(int i = 0; i< path.size();i++){
      sb.append("/" + (String) path.get(i));
    }
    return sb.toString();
  }

  private String getCurrentLocation(){

    // Requires the cursor to hold a node.
    return getPathString() + "/" + loopCursor.getNode().getNodeName();
  }

  private void throwMandatoryMissing() throws DictionaryEntryException{

    throw new DictionaryEntryException("ERROR","transform.msg.SegmentMandatoryMissing",new String[]{getCurrentLocation()});
  }

  private void resetHistory() {
    historyRecords.clear();
  }

  /**
   * More for error message display in looping nodes.
   * @param segmentName the name to look for
   * @return true if the name is known.
   */
  public boolean isKnownSegment(String segmentName) {
    return getSegmentNames().contains(segmentName);
  }

  public LoopState getCurrentGroup() {
    // Empty only before attach(). Callers that dereference the result assume a group is present.
    if (groupStack.size() == 0) {

      return null;
    }

    return (LoopState) groupStack.peek();
  }

  private void checkSegmentExists(String segmentName) throws DictionaryEntryException {

    if (!isKnownSegment(segmentName)) {
      throw new DictionaryEntryException("ERROR", "transform.msg.edi.segmentNotFound", new String[]{ getPathString() + "/" + segmentName});
    }
  }

  private boolean isInNestedGroup() {
    // topLevel can never be popped.
    return groupStack.size()> 1;
  }

  /**
   * Advance the state over the remaining definition segments until the first entered
   * segment is reached again or the definition ends.
   */
  public void finishDocument() throws DictionaryEntryException{

    // No segment was ever entered for this document.
    if (loopCursor.getNode() == null) {
      throw new DictionaryEntryException("ERROR","transform.msg.idoc.mandatoryObjectMissing",new String[]{getCurrentGroup().getNode().getNodeName()});

    }

    String lastSegmentName = null;

    IDocNode nextSegment = null;
    while (true){
      lastSegmentName = loopCursor.getNode().getNodeName();
      // Stops on reaching the first entered segment again, or at once when it is still current.
      if (lastSegmentName.equals(currentSegmentName)) return;

      // Each remaining definition segment is treated as absent, so the mandatory-missing checks in
      // advanceState can fire.
      advanceState(false,currentSegmentName);
      nextSegment = nextSegment();

      if (nextSegment == null) return; // done... fall off end.

      loopCursor.enter(nextSegment);
    }

  }
}
