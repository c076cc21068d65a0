package com.selverix.transform.dictionary;

/**
 * A structure to hold the state of the looping segment. When you enter a segment definition,
 * all the loop parameters from the definition are picked up, and some
 * state variables for the segment are also established. As the segment is passed through,
 * depending upon whether it was found or not in the input document, the caller can take
 * certain advance state decisions.
 */
class LoopCursor {
  private long maxRepeats;
  private long minRepeats;
  private long repeatCount;
  private boolean mandatory;
  private IDocNode node;

  /**
   * Entering a node, even the same one again, restarts repeatCount at 0. The node must carry a
   * Long LOOPMIN and LOOPMAX and a String STATUS; any STATUS other than exactly "MANDATORY" counts
   * as optional.
   */
  void enter(IDocNode node) {
    this.node = node;
    minRepeats = ((Long)node.getProperty("LOOPMIN")).intValue();
    maxRepeats = ((Long)node.getProperty("LOOPMAX")).intValue();
    mandatory = ((String)node.getProperty("STATUS")).equals("MANDATORY");

    repeatCount = 0L;
  }

  boolean isMandatory() {
    return mandatory;
  }

  void increment() {
    repeatCount++;
  }

  long getRepeatCount() {
    return repeatCount;
  }

  IDocNode getNode() {
    return node;
  }

  /**
   * For example, with LOOPMAX 1 this is true before the first match and false after increment().
   */
  boolean canRepeat() {
    return (repeatCount < maxRepeats);
  }

  long getMaxRepeats() {
    return maxRepeats;
  }

  long getMinRepeats() {
    return minRepeats;
  }

  void reset() {
    repeatCount = 0L;
  }

}
