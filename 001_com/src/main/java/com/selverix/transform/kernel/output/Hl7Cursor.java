package com.selverix.transform.kernel.output;

import com.selverix.transform.util.HL7Locator;
import com.selverix.transform.util.MsgHelper;

import java.util.List;
import java.util.Stack;

/**
 * <code>Hl7Cursor</code> class represents a cursor on a HL7 output data, whose
 * leaves are segments structure: <code>
 *        Hl7Output
 *           |
 *           |--Hl7Header        -- MSH are parsed into fields
 *           |
 *           |--Hl7Segment       -- fields are unparsed
 *           |
 *           |--HL7Group         -- segments are unparsed
 *           |
 *           ......
 *  Once it is initialized to a Hl7Output instance, the cursor puts Hl7Output
 *  in stack top. When it enters a group, the group is also pushed into the stack.
 *  When it exits a group, the group is poped from the stack.
 * </code>
 */
public class Hl7Cursor implements HL7Locator {

    /**
     * the output being traversed
     */
    private Hl7Output output;

    /**
     * current position in pointed Hl7Group
     */
    private int cursor;

    /**
     * a stack of error
     */
    private Stack errors;

    /**
     * a stack of mark
     */
    private Stack marks;

    /**
     * a stack of Group
     */
    private Stack groupStack;

    /**
     * Constructor
     * sets output, cursor, and groupStack
     *
     * @param output Hl7Output
     */
    public Hl7Cursor(Hl7Output output) {
        // groupStack alternates containers with saved indexes. Under each entered group lies the
        // parent's cursor, and the output sits at the bottom.
        this.output = output;
        // -1 means before the first element, so the first nextSegment lands on index 0.
        cursor = -1;
        groupStack = new Stack();
        groupStack.push(output);
    }

    /**
     * Enters Group ID
     *
     * @param groupID the group ID
     * @return boolean
     */
    public boolean enterGroup(String groupID) {
        // This consumes the next element. On a mismatch, or at the end, cursor-- restores the
        // position so the caller can try another group.
        Hl7Element pan = nextSegment();
        if (pan != null && pan instanceof HL7Group) {
            HL7Group group = (HL7Group)pan;
            if (groupID.equals( ((HL7Group)pan).getName())) {
                // The parent index goes in below the group so that exitGroup can pop the group
                // first, then the index.
                groupStack.push(new Integer(cursor));
                groupStack.push(group);
                cursor = -1;
                return true;
            }
        }
        cursor--;
        return false;
    }

    /**
     * Exits Group
     */
    public void exitGroup() {
        // Valid only after an enterGroup that returned true. Otherwise the pops no longer match
        // the pushes.
        groupStack.pop();
        cursor = ( (Integer)groupStack.pop()).intValue();
    }

    /**
     * Determines whether has more segments
     *
     * @return true if the number is more than expected
     */
    public boolean hasMoreSegments() {
        try {
            Hl7Container group = (Hl7Container)groupStack.peek();
            List segments = group.getSegments();
            // For example, with three segments this is true at cursor 1 and false at cursor 2. Any
            // failure reads as no more segments.
            return cursor < segments.size() - 1;
        }
        catch (Exception ex) {
            return false;
        }
    }

    /**
     * Gets next Segment
     *
     * @return next Segment, null if not exists
     */
    public Hl7Element nextSegment() {
        cursor++;
        return currentSegment();
    }

    /**
     * Gets current segment
     *
     * @return Hl7Element
     */
    public Hl7Element currentSegment() {
        try {
            Hl7Container group = (Hl7Container)groupStack.peek();
            List segments = group.getSegments();
            // An out-of-range index, including -1, yields null instead of an exception.
            return (Hl7Element)segments.get(cursor);
        }
        catch (Exception ex) {
            return null;
        }
    }

    /**
     * Gets fields by sequence in the current Segment
     *
     * @param seq int
     * @return HL7Field
     */
    public HL7Field[] getFieldsBySeq(int seq) {
        Hl7Element pan = currentSegment();
        if (pan != null && pan instanceof Hl7Segment) {
            Hl7Segment segment = (Hl7Segment)pan;
            return segment.getFieldsBySeq(seq);
        }
        return null;
    }

    /**
     * Does mark
     */
    public void mark() {
        if (marks == null) {
            marks = new Stack();
        }
        int size = errors == null ? 0 : errors.size();
        // Only the index and error count are saved, not the group stack. Mark and reset must
        // therefore happen at the same group depth.
        Mark mark = new Mark(cursor, size);
        marks.push(mark);
    }

    /**
     * Does reset
     */
    public void reset() {
        if (marks == null || marks.isEmpty()) {
            return;
        }
        // Restores the position but keeps errors added since the mark.
        Mark mark = (Mark)marks.pop();
        //for this cursor state is preserved
        cursor = mark.segmentIndex;
    }

    /**
     * Does demark
     */
    public void demark() {
        if (marks == null || marks.isEmpty()) {
            return;
        }
        Mark mark = (Mark)marks.pop();
        if (errors != null) {
            // Drops errors added since the mark and leaves the cursor where it is. For example, a
            // mark taken at 2 errors with 5 now pops 3.
            int num = errors.size() - mark.errorCount;
            for (int n = 0; n < num; n++) {
                errors.pop();
            }
        }
    }

    /**
     * Adds error code
     *
     * @param code String
     */
    public void addError(String code) {
        if (errors == null) {
            errors = new Stack();
        }
        errors.push(MsgHelper.getDisplayMsg(code));
    }

    /**
     * Adds error code with msg params
     *
     * @param code String
     * @param params  msg params
     */
    public void addError(String code, String[] params) {
        if (errors == null) {
            errors = new Stack();
        }
        errors.push(MsgHelper.getDisplayMsg(code, params));
    }

    /**
     * Dumps error
     */
    public String dumpError() {
        if (errors == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        // Popping empties the stack and lists the newest errors first. The result is null if no
        // error was ever added, and "" after a dump.
        while (!errors.isEmpty()) {
            String mark = (String)errors.pop();
            if (mark != null) {
                sb.append("\n *  ").append(mark);
            }
        }
        return sb.toString();
    }

    /**
     * <code>Mark</code> represents a structure stack in cursor
     */
    private class Mark {

        /**
         * current segment index
         */
        int segmentIndex;

        /**
         * number of errors when the mark was set
         */
        int errorCount;

        /**
         * Constructor
         * sets segment Index and error count
         *
         * @param segIndex int
         * @param errCount int
         */
        Mark(int segIndex, int errCount) {
            this.segmentIndex = segIndex;
            this.errorCount = errCount;
        }
    }

    /**
     * Gets output
     *
     * @return Hl7Output
     */
    public Hl7Output getOutput() {
        return output;
    }

}
