package com.selverix.transform.dictionary;

import java.util.List;

/**
 * Per-group frame on the reader's stack: the occurrence count, the next child to visit, and
 * whether a segment matched in the current pass.
 */
class LoopState {

  private long occurrences; // number of occurrences of this group
  private IDocNode node; // define node for this group(loop)
  private int childIndex;
  boolean done; // if this done

  long maxCount; // the most times it can repeat
  long minCount; // the least times it can repeat
  boolean mandatory = false; // mandatory

  /**
   * Only group nodes read LOOPMAX, LOOPMIN and STATUS. Other nodes keep maxCount 0, so canRepeat()
   * is false for them.
   */
  LoopState(IDocNode node) {
    this.node = node;
    if (node.isGroupType()) {

      maxCount = ((Long)node.getProperty("LOOPMAX")).intValue();
      minCount = ((Long)node.getProperty("LOOPMIN")).intValue();
      mandatory = ((String)this.node.getProperty("STATUS")).equals("MANDATORY");
    }
  }

  /**increment the occurrence of each group
   */
  void incrementOccurrence() {
    occurrences++;
  }

  // set this group as visited and now this is mark done
  void markDone() {
    done = true;
  }

  void setMaxCount(long i) {
    maxCount = i;
  }

  void setMinCount(long i) {
    minCount = i;
  }

  void setMandatory(boolean b) {
    mandatory = b;
  }

  boolean isDone() {
    return done;
  }

  IDocNode getNode() {
    return node;
  }

  boolean allChildrenVisited() {
    return childIndex >= node.getChildren().size();
  }

  // peek and go to next..
  IDocNode nextChild() {
    // Asking past the last child wraps to the first one, counts a new occurrence and clears done.
    // For example, with 3 children and index 3, child 0 is returned and the index becomes 1.
    if(allChildrenVisited()){
      childIndex = 0;
      occurrences++;
      done = false; // set up new loop

    }
    return (IDocNode)getNode().getChildren().get(childIndex++);
  }

  long getOccurrences() {
    return occurrences;
  }

  void resetChildIndex() {
    childIndex = 0;
    done = false;
  }

  /**
   * For example, maxCount 1 after one occurrence gives false.
   */
  boolean canRepeat() {
    return (occurrences < maxCount);
  }

  boolean isMandatory(){
    return mandatory;
  }

  /**
   * Scans from the next unvisited child onward and returns true at the first MANDATORY one. sb may
   * be null for a pure test.
   */
  boolean appendMandatoryChild(StringBuffer sb) {
    IDocNode child = null;

    for(int i = childIndex; i< node.getChildren().size(); i++){
      child = (IDocNode)node.getChildren().get(i);
      if(((String) child.getProperty("STATUS")).equals("MANDATORY")){
          if(sb != null) sb.append(child.getNodeName());
          return true;
      }
    }
    return false;
  }

  /**
   * @param childSegmentName the child segment to look after.
   * @param testSegmentName the segment we are looking for.
   * @return  true if the testSegmentName is a segment child following childSegmentName.
   */
  boolean hasChildAfter(String childSegmentName, String testSegmentName) {
    List children = node.getChildren();
    IDocNode child = null;
    boolean find = false;
    for (int i = 0; i < children.size(); i++) {
      child = (IDocNode)children.get(i);
      if (child.isSegmentType()){
        if(child.getNodeName().equals(childSegmentName)){
          find = true;
        } else if(find){
          // we have found the child we were looking for and this is a later one.
          if(child.getNodeName().equals(testSegmentName)) return true;
        }

      }
    }

    return false;
  }
}
