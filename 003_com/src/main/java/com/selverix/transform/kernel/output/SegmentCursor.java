/*
 * Walks the sections of an Hl7Writer tree one group level at a time, with position indexing the
 * current group's element list. groupStack holds the current source on top, with saved positions
 * interleaved below. enterGroup pushes a position and a group, and exitGroup pops them, so every
 * successful enterGroup must be matched by one exitGroup. Marks support backtracking: pushMark
 * saves the position and error count, restoreMark rewinds the position, and discardMark drops
 * errors added since the mark. Errors collect as formatted messages until takeErrors drains them.
 */
package com.selverix.transform.kernel.output;

import com.selverix.transform.util.ErrorReporter;

import com.selverix.transform.util.MessageFormatter;

import java.util.List;
import java.util.Stack;

public class SegmentCursor implements ErrorReporter {

    private Hl7Writer root;

    private int position;

    private Stack errors;

    private Stack marks;

    private Stack groupStack;

    public SegmentCursor(Hl7Writer root) {
        this.root = root;
        // -1 makes the first nextSegment land on index 0.
        position = -1;

        groupStack = new Stack();
        groupStack.push( root );
    }

    /**
     * Returns whether the next segment is a group having groupID and enters it.
     * Otherwise returns false and never changes position.
     *
     * @param groupID
     * @return true if groups matches
     */
    public boolean enterGroup(String groupID) {
        Section pan = nextSegment();

        if ( pan != null && pan instanceof ElementGroup ) {
            ElementGroup group = ( ElementGroup )pan;
            if ( groupID.equals( group.describe() ) ){
                // Pushed before the group, because exitGroup pops the group first and the position
                // second.
                groupStack.push( new Integer( position ) );
                groupStack.push( group );
                position = -1;
                return true;
            }
        }
        // Undoes the increment in nextSegment so a failed match leaves the cursor where it was.
        position--;
        return false;
    }

    public void exitGroup() {
        groupStack.pop();
        // Restores the parent's index, which points at the group itself, so the next nextSegment
        // moves past it.
        position = ( ( Integer )groupStack.pop() ).intValue();
    }

    public boolean hasNextSegment() {
        try {
            ElementSource group = ( ElementSource )groupStack.peek();
            List segments = group.getElements();
            // For example, with three elements, position 1 gives true and position 2 gives false.
            // Any exception, such as a top entry that is not an ElementSource, gives false.
            return ( position < segments.size() - 1 );

        } catch ( Exception ex ) {
            return false;
        }
    }

    public Section nextSegment() {
        position++;
        return currentSegment();
    }

    public Section currentSegment() {
        try {
            ElementSource group = ( ElementSource )groupStack.peek();
            List segments = group.getElements();
            // An index out of range, including -1 before the first step, is caught and gives null.
            return ( Section )segments.get( position );

        } catch ( Exception ex ) {
            return null;
        }
    }

    public Hl7Field[] getFieldsBySeq(int seq) {
        Section pan = currentSegment();

        // Only a plain Segment has fields; a group, or no current section, gives null.
        if ( pan != null && pan instanceof Segment ) {
            Segment segment = ( Segment )pan;
            return segment.getFieldsBySeq(seq);
        }

        return null;
    }

    public void pushMark() {
        if (marks == null) {
            marks = new Stack();
        }
        int numErrors = ( errors == null ? 0 : errors.size() );
        Mark mark = new Mark( position, numErrors );
        marks.push( mark );
    }

    public void restoreMark() {
        if ( marks == null || marks.isEmpty() ) {
            return;
        }
        Mark mark = ( Mark )marks.pop();
        // Only the position is rewound. Errors recorded since the mark stay, and groupStack is not
        // saved, so the index applies to whichever group is current.
        position = mark.savedPosition;
    }

    public void discardMark() {
        if ( marks == null || marks.isEmpty() ) {
            return;
        }

        Mark mark = ( Mark )marks.pop();
        if ( errors != null ) {
            // Pops the errors pushed since the mark, keeping the current position.
            int num = ( errors.size() - mark.errorCount );
            for ( int n = 0; n < num; n++ ){
                errors.pop();
            }
        }
    }

    public void addError( String errorCode ) {
        if ( errors == null ) {
            errors = new Stack();
        }
        errors.push( MessageFormatter.getMessage( errorCode ) );
    }

    public void addError(String errorCode, String[] params ) {
        if ( errors == null ) {
            errors = new Stack();
        }
        errors.push( MessageFormatter.formatMessage( errorCode, params ) );
    }

    /**
     * Gives null if no error was ever added. Otherwise it drains the stack newest first, puts "\n
     * *  " before each message and skips null messages. A second call returns an empty string.
     */
    public String takeErrors() {
        if ( errors == null ) {
            return null;
        }

        StringBuffer sb = new StringBuffer();
        while ( !errors.isEmpty() ) {
            String error = ( String )errors.pop();
            if ( error != null ) {
                sb.append( "\n *  " ).append( error );
            }
        }

        return sb.toString();
    }

    private class Mark{
        int savedPosition;
        int errorCount;

        Mark( int savedPosition, int errorCount) {
            this.savedPosition = savedPosition;
            this.errorCount = errorCount;
        }
    }

    public Hl7Writer getRoot() {
        return root;
    }
}
