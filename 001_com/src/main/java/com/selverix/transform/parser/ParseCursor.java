/*
 * Walks the segment, field, repetition, component and subcomponent tree held by the parser while
 * building an XmlNode tree for output. Five indexes hold the position. Each next* call moves its
 * own level forward and sets every deeper level to -1, meaning "before the first". Each current*
 * call looks the node up again from the parser's top-level trees and returns null when that
 * position does not exist. mark, reset and demark keep a stack of positions and error counts for
 * backtracking. The node stack holds the open XML subtrees; openNode or openSendingNode must be
 * paired with closeNode.
 */
package com.selverix.transform.parser;

import com.selverix.transform.util.HL7Locator;
import com.selverix.transform.util.MsgHelper;

import java.util.List;
import java.util.Stack;

import org.xml.sax.SAXException;

public class ParseCursor implements HL7Locator {

    private HL7Parser     parser;
    private int           segmentIndex;
    private int           fieldIndex;
    private int           repetitionIndex;
    private int           componentIndex;
    private int           subcomponentIndex;
    /**
     * Error texts, each already prefixed with the position where it was added. The stack is
     * created on the first addError.
     */
    private Stack         errors;
    /**
     * Saved positions. Nested marks are undone newest first.
     */
    private Stack         marks;
    private XmlNode       rootNode;       // root of XML document
    /**
     * The top of this stack is the subtree that new nodes and leaves attach to.
     */
    private Stack         nodeStack;      // subtree in process of assembly
    private boolean       mshPassed;


    // ----------------------------------------------------------

    /**
     * Constructor.  Sets up an XML DOM root element with
     * the corresponding name.
     */
    public ParseCursor(HL7Parser parser, String root) throws SAXException {
        this.parser       = parser;
        // Every index starts at -1, so the first next* call at any level lands on index 0.
        subcomponentIndex = -1;
        componentIndex    = -1;
        repetitionIndex   = -1;
        fieldIndex        = -1;
        segmentIndex      = -1;

        rootNode  = new XmlNode(root);
        nodeStack = new Stack();
        // The root stays at the bottom of the stack, so openNode and addLeaf always find a parent.
        nodeStack.push(rootNode);

    }

    /**
     * Hand the assembled root tree to the parser.
     */
    public void writeRoot() throws Exception
    {
        // Passes the whole assembled root to the parser together with the dictionary's batch
        // entry.
        parser.parseTreeWithDictionary(rootNode, parser.getDictionary().getBatch());
    }


    // ----------------------------------------------------------

    public void mark() {
        if (marks == null) {
            marks = new Stack();
        }

        // The error count is recorded so that demark can discard only the errors added after this
        // mark.
        int numErrors = (errors == null ? 0 : errors.size());
        Mark mark = new Mark(segmentIndex,
            fieldIndex,
            repetitionIndex,
            componentIndex,
            subcomponentIndex,
            numErrors);
        marks.push(mark);

    }


    // ----------------------------------------------------------

    /**
     * Reset to the most recent mark.
     */
    public void reset() {

        // With no mark there is nothing to restore, and the call does nothing.
        if (marks == null || marks.isEmpty()) {
            return;
        }

        // reset pops the mark and restores the five indexes. Errors added since the mark are kept,
        // which is the opposite of demark.
        Mark mark = (Mark)marks.pop();
        segmentIndex          = mark.segmentIndex;
        fieldIndex            = mark.fieldIndex;
        repetitionIndex       = mark.repetitionIndex;
        componentIndex        = mark.componentIndex;
        subcomponentIndex     = mark.subcomponentIndex;

    }


    // ----------------------------------------------------------

    /**
     * Discard the most recent mark.
     */
    public void demark() {

        if (marks == null || marks.isEmpty()) {
            return;
        }

        // demark leaves the position where it is and drops the errors added since the mark. For
        // example, a mark taken with 2 errors followed by 3 more gives num = 3, and 2 errors
        // remain. If the stack has shrunk below the saved count, num is negative and nothing is
        // popped.
        Mark mark = (Mark)marks.pop();
        if (errors != null) {
            int num = errors.size() - mark.errorCount;
            for (int n = 0; n < num; n++) {
                errors.pop();
            }
        }

    }


    // ----------------------------------------------------------
    //  Segment navigation
    // ----------------------------------------------------------

    public boolean hasNextSegment() {

        boolean reading = false;
        try {
            List segments = parser.getTopLevelTrees();
            // At the last loaded segment, the tree builder is asked for more input. Its true also
            // covers reading the file trailer. A read failure is thrown; any other exception
            // yields false.
            boolean ret = segmentIndex < segments.size() - 1;
            // Falls through to reading only at the last loaded entry or before the first one. With
            // 5 segments and segmentIndex 4, 4 < 4 is false, so readBatch(4) is asked for more
            // input.
            if (!ret) {
                reading = true;
                ret = parser.getTreeBuilder().readBatch(segmentIndex);
            }
            return(ret);
        }
        catch (Exception ex) {
            // Only failures raised while reading more input propagate. A failure in
            // getTopLevelTrees returns false.
            if (reading) {
                throw new IllegalStateException(ex);
            }
            return (false);
        }

    }


    // ----------------------------------------------------------

    public Segment nextSegment() {
        // No bounds check is done here. Callers should ask hasNextSegment first; past the end,
        // currentSegment returns null.
        segmentIndex++;

        // Set pointers to an "off-segment" position.
        fieldIndex        = -1;
        subcomponentIndex = -1;
        componentIndex    = -1;
        repetitionIndex   = -1;

        return(currentSegment());
    }


    // ----------------------------------------------------------

    public Segment currentSegment() {
        try {
            List segments = parser.getTopLevelTrees();
            // At segmentIndex -1 or past the end, get throws and the catch returns null.
            return((Segment)segments.get(segmentIndex));
        }
        catch (Exception ex) {
            return(null);
        }
    }


    // ----------------------------------------------------------
    //  Field navigation
    // ----------------------------------------------------------

    public boolean hasNextField() {

        Segment segment = currentSegment();
        try {
            List fields = segment.getFields();
            // If there is no current segment, the NullPointerException is caught and the result is
            // false.
            return(fieldIndex < fields.size() - 1);
        }
        catch (Exception ex) {
            return(false);
        }

    }


    // ----------------------------------------------------------

    public ParsedNode nextField() {

        // Moving to a new field drops any repetition, component or subcomponent position, so those
        // walks restart from -1.
        fieldIndex++;

        // Set pointers to an "off-field" position.
        repetitionIndex      = -1;
        componentIndex       = -1;
        subcomponentIndex    = -1;

        return(currentField());

    }


    // ----------------------------------------------------------

    public ParsedNode currentField() {

        Segment segment = currentSegment();
        try {
            List fields = segment.getFields();
            // The element is a ParsedField or, when the raw field held a repetition separator, a
            // Repetition.
            return((ParsedNode)fields.get(fieldIndex));
        }
        catch (Exception ex) {
            return(null);
        }

    }


    // ----------------------------------------------------------

    public boolean hasNextRepetition() {

        ParsedNode node = currentField();

        try {
            // A plain ParsedField fails the cast, so only Repetition fields report repetitions.
            Repetition repetition = (Repetition)node;
            // A plain ParsedField fails the cast above and gives false, like a missing field.
            List list = repetition.getFields();
            return(repetitionIndex < list.size() - 1);
        }
        catch (Exception ex) {
            return(false);
        }

    }


    // ----------------------------------------------------------

    /**
     * Return the current field given that it is a repetition
     */
    public ParsedField nextRepetition() {

        // Only the component and subcomponent levels are reset. The field index stays, so
        // repetitions are walked within one field.
        repetitionIndex++;

        // Set pointers to an "off-field-repetition" position.
        componentIndex       = -1;
        subcomponentIndex    = -1;

        return(currentRepetition());

    }


    // ----------------------------------------------------------

    /**
     * Return the current field as a repetition
     */
    public ParsedField currentRepetition() {

        ParsedNode node = currentField();

        try {
            Repetition repetition = (Repetition)node;
            List list = repetition.getFields();
            // Repetition elements are ParsedFields; at repetitionIndex -1 this returns null.
            return((ParsedField)list.get(repetitionIndex));
        }
        catch (Exception ex) {
            return(null);
        }

    }


    // ----------------------------------------------------------
    //  Component navigation
    // ----------------------------------------------------------

    public boolean hasNextComponent() {

        ParsedNode node = currentField();
        ParsedField field;

        // For a repeated field, components come from the current occurrence. Until nextRepetition
        // has been called, currentRepetition is null and hasNextComponent reports false.
        if (node instanceof Repetition) {
            field = currentRepetition();
        }
        else {
            field = (ParsedField)node;
        }

        try {
            List components = field.getComponents();
            return(componentIndex < components.size() - 1);
        }
        catch (Exception ex) {
            return(false);
        }

    }


    // ----------------------------------------------------------

    public Component nextComponent() {

        // Only the subcomponent level lies below a component, so only it is reset.
        componentIndex++;

        // Set pointers to an "off-component" position.
        subcomponentIndex = -1;

        return(currentComponent());
    }


    // ----------------------------------------------------------

    public Component currentComponent() {

        ParsedNode node = currentField();
        ParsedField field;

        if (node instanceof Repetition) {
            field = currentRepetition();
        }
        else {
            field = (ParsedField)node;
        }

        try {
            List components = field.getComponents();
            return((Component)components.get(componentIndex));
        }
        catch (Exception ex) {
            return(null);
        }

    }


    // ----------------------------------------------------------
    //  Subcomponent navigation
    // ----------------------------------------------------------

    public boolean hasNextSubcomponent() {

        // A null component, whether off the end or not yet entered, makes this return false
        // through the catch.
        Component component = currentComponent();
        try {
            List subcomponents = component.getSubcomponents();
            return(subcomponentIndex < subcomponents.size() - 1);
        }
        catch (Exception ex) {
            return(false);
        }

    }


    // ----------------------------------------------------------

    public Subcomponent nextSubcomponent() {

        // Subcomponents are the deepest level, so there is no deeper index to reset.
        subcomponentIndex++;
        return(currentSubcomponent());

    }


    // ----------------------------------------------------------

    public Subcomponent currentSubcomponent() {

        Component component = currentComponent();
        try {
            List subcomponents = component.getSubcomponents();
            return((Subcomponent)subcomponents.get(subcomponentIndex));
        }
        catch (Exception ex) {
            return(null);
        }

    }


    // ----------------------------------------------------------
    //  Error handling
    // ----------------------------------------------------------

    public void addError(String errorCode) {
        if (errors == null) {
            errors = new Stack();
        }

        // The code is resolved to display text through MsgHelper. The text is then placed under a
        // description of the cursor's current position.
        errors.push(describePosition(MsgHelper.getDisplayMsg(errorCode)));

    }


    // ----------------------------------------------------------

    public void addError(String errorCode, String[] params) {
        if (errors == null) {
            errors = new Stack();
        }

        // Same as the single-argument form, except that params are inserted into the message text.
        errors.push(describePosition(MsgHelper.getDisplayMsg(errorCode, params)));

    }


    // ----------------------------------------------------------

    public String dumpError() {

        if (errors == null) {
            return (null);
        }

        StringBuffer sb = new StringBuffer();
        // Errors are drained newest first and the stack is left empty. The result is null if no
        // error was ever added, and "" if all errors were already drained.
        while (!errors.isEmpty()) {
            String error = (String)errors.pop();
            if (error != null) {
                sb.append("\n *  ").append(error);
            }
        }

        return (sb.toString());

    }


    // ----------------------------------------------------------

    private String describePosition(String error) {

        StringBuffer sb = new StringBuffer();

        try {

            // Positions are shown 1-based, and levels at -1 are left out. For example,
            // segmentIndex 2 and fieldIndex 4 with all other indexes at -1 give "Segment#3,
            // Field#5".
            sb.append("Segment#").append(segmentIndex + 1);

            if (fieldIndex != -1) {
                sb.append(", Field#").append(fieldIndex + 1);
            }

            if (repetitionIndex != -1) {
                sb.append(", Field-repetition#").append(repetitionIndex + 1);
            }

            if (componentIndex != -1) {
                sb.append(", Component#").append(componentIndex + 1);
            }

            if (subcomponentIndex != -1) {
                sb.append(", Subcomponent#").append(subcomponentIndex + 1);
            }

        }
        catch (Exception ex) {
            sb.append("<END OF INPUT>");
        }

        if (error != null) {
            sb.append("\n    ").append(error);
        }

        return (sb.toString());

    }


    // ----------------------------------------------------------

    private class Mark {
        /**
         * A Mark holds a copy of the five indexes and of the error count taken when mark was
         * called.
         */
        int segmentIndex;
        int fieldIndex;
        int repetitionIndex;
        int componentIndex;
        int subcomponentIndex;
        int errorCount;

        Mark(int pSegment,
             int pField,
             int pFieldRepetition,
             int pComponent,
             int pSubcomponent,
             int numErrors) {
            segmentIndex          = pSegment;
            fieldIndex            = pField;
            repetitionIndex       = pFieldRepetition;
            componentIndex        = pComponent;
            subcomponentIndex     = pSubcomponent;
            errorCount            = numErrors;

        }

    }


    // ----------------------------------------------------------
    //  Support for XML DOM generation
    // ----------------------------------------------------------

    public XmlNode getRoot() {
        return rootNode;
    }

    public void openNode(String name) {

        // The new node becomes the top of the stack, so later nodes and leaves nest inside it
        // until closeNode. No start tag is written here.
        XmlNode subtree = new XmlNode(name);

        XmlNode parent = (XmlNode)nodeStack.peek();
        parent.addChild(subtree);

        nodeStack.push(subtree);
    }


    // ----------------------------------------------------------

    /**
     * Open a subtree node for generation.  This method should
     * be used for subtree elements that result in immediate
     * output.
     */
    public void openSendingNode(String name, boolean forceAllToSend) {

        XmlNode subtree = new XmlNode(name);
        XmlNode parent  = (XmlNode)nodeStack.peek();
        // The start tag is written early only when the parent's tag has already been written,
        // which keeps the streamed tags nested. forceAllToSend is not read.
        if (parent.isStarted()) {
            subtree.emitStart(parser);
        }
        parent.addChild(subtree);
        nodeStack.push(subtree);

    }


    // ----------------------------------------------------------

    public void addLeaf(String name, String value) {

        // Leaves are not pushed, so they need no closeNode.
        XmlNode leaf = new XmlNode(name, value);
        XmlNode parent = (XmlNode)nodeStack.peek();
        parent.addChild(leaf);

    }


    // ----------------------------------------------------------

    /**
     * Close the current subtree element.  This method is used
     * to enforce clipping of subtree elements that should not
     * contribute output.
     */
    public void closeNode(boolean removeIt, boolean removeItWhenEmpty) {
        // The subtree is popped first, so peek then gives the node it was attached to.
        XmlNode subtree = (XmlNode)nodeStack.pop();

        XmlNode parent  = (XmlNode)nodeStack.peek();

        // removeIt always discards the subtree. removeItWhenEmpty discards it only when it has no
        // children and was never marked closed.
        if (removeIt || (removeItWhenEmpty && !subtree.hasContent())) {
            parent.removeChild(subtree);
        }
        else {
            // Under a started parent, the subtree is written at once and then detached so it is
            // not written again. The parent is marked closed so that hasContent stays true after
            // the removal. If writing fails, the error is swallowed and the subtree stays
            // attached. Under an unstarted parent, the subtree simply stays in the tree.
            if (parent.isStarted()) {
                try {
                    parser.writeTree(subtree);
                    parent.removeChild(subtree);
                    parent.close();
                }
                catch (Exception ignored) {
                }
            }
        }
    }

    public HL7Parser getParser() {
        return parser;
    }

    public Stack getNodeStack() {
        return nodeStack;
    }

    /**
     * Setter
     */
    public void setMshPassed(boolean mshPassed) {
        // The flag is only stored here; this class never reads it.
        this.mshPassed = mshPassed;
    }


    /**
     * Accessor
     */
    public boolean isMshPassed() {
        return(mshPassed);
    }


    // ----------------------------------------------------------

}
