/*
 * Walks the children of one NodeLocation group and counts how many times the group has occurred.
 * For a loop node, the constructor reads LOOPMAX, LOOPMIN and STATUS. nextChild hands out children
 * in order, and past the last child it wraps to the first and raises the occurrence count.
 * hasMoreOccurrences compares that count with the maximum.
 */
package com.selverix.transform.dictionary;

import java.util.List;

class SegmentGroupCursor {
    private long occurrence;
    private NodeLocation node;
    private int index;
    boolean done;
    long maxRepeat;
    long minRepeat;
    boolean mandatory = false;

    SegmentGroupCursor(NodeLocation node) {
        this.node = node;
        // For a non-loop node, maxRepeat stays 0 and mandatory stays false, so hasMoreOccurrences
        // is false unless setMaxRepeat is called.
        if (node.isLoop()) {
            this.maxRepeat = ((Long) node.getProperty("LOOPMAX")).intValue();
            this.minRepeat = ((Long) node.getProperty("LOOPMIN")).intValue();
            this.mandatory = ((String) getNode().getProperty("STATUS"))
                    .equals("MANDATORY");
        }
    }

    void advanceOccurrence() {
        occurrence++;
    }

    void markDone() {
        done = true;
    }

    void setMaxRepeat(long i) {
        this.maxRepeat = i;
    }

    void setMinRepeat(long i) {
        this.minRepeat = i;
    }

    void setMandatory(boolean b) {
        this.mandatory = b;
    }

    boolean isDone() {
        return done;
    }

    NodeLocation getNode() {
        return node;
    }

    boolean isIndexPastEnd() {
        return index >= node.getChildren().size();
    }

    NodeLocation nextChild() {
        // With two children, successive calls return child 0, then child 1, then child 0 again
        // with occurrence raised by one and done cleared.
        if (isIndexPastEnd()) {
            index = 0;
            occurrence++;
            done = false;
        }

        return (NodeLocation) getNode().getChildren().get(index++);
    }

    long getOccurrence() {
        return occurrence;
    }

    void reset() {
        index = 0;
        done = false;
    }

    boolean hasMoreOccurrences() {
        return occurrence < maxRepeat;
    }

    boolean isMandatory() {
        return mandatory;
    }

    /**
     * Only children from the current index onward are checked; the first MANDATORY one ends the
     * search, and its name is appended when sb is not null.
     */
    boolean appendMandatory(StringBuffer sb) {
        NodeLocation child = null;
        for (int i = index; i < node.getChildren().size(); i++) {
            child = (NodeLocation) node.getChildren().get(i);
            if (((String) child.getProperty("STATUS"))
                    .equals("MANDATORY")) {
                if (sb != null) {
                    sb.append(child.getName());
                }

                return true;
            }
        }

        return false;
    }

    /**
     * True only when a segment named testSegmentName follows one named childSegmentName among
     * segment children: for children A, B, the call (A, B) is true and (B, A) is false.
     */
    boolean containsSequence(String childSegmentName, String testSegmentName) {
        List children = node.getChildren();
        NodeLocation child = null;
        boolean find = false;
        for (int i = 0; i < children.size(); i++) {
            child = (NodeLocation) children.get(i);
            if (child.isSegment()) {
                if (child.getName().equals(childSegmentName)) {
                    find = true;
                } else if (find
                        && child.getName().equals(testSegmentName)) {
                    return true;
                }
            }
        }

        return false;
    }
}
