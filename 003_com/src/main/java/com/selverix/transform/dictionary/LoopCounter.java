/*
 * Counts passes through one bound loop node. bind reads the node's LOOPMIN, LOOPMAX and STATUS
 * properties and zeroes the count. increment then records each pass, and hasMore reports whether
 * the count is still below the maximum.
 */
package com.selverix.transform.dictionary;

class LoopCounter {
    private long maxCount;
    private long minCount;
    private long count;
    private boolean mandatory;

    private NodeLocation node;

    /**
     * bind must run before any other call, because every limit and the mandatory flag are set only
     * here.
     */
    void bind(NodeLocation node) {
        this.node = node;
        this.minCount = ((Long) node.getProperty("LOOPMIN")).intValue();
        this.maxCount = ((Long) node.getProperty("LOOPMAX")).intValue();
        this.mandatory = ((String) node.getProperty("STATUS")).equals("MANDATORY");
        this.count = 0;
    }

    boolean isMandatory() {
        return mandatory;
    }

    void increment() {
        count++;
    }

    long getCount() {
        return count;
    }

    NodeLocation getNode() {
        return node;
    }

    /**
     * With LOOPMAX 3, counts 0, 1 and 2 give true and count 3 gives false.
     */
    boolean hasMore() {
        return count < maxCount;
    }

    long getMax() {
        return maxCount;
    }

    long getMin() {
        return minCount;
    }

    void reset() {
        count = 0;
    }
}
