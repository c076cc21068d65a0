package com.selverix.transform.util.visitor;

import com.selverix.d2e.util.debug.Debug;
import com.selverix.d2e.util.debug.DebugContext;
import com.selverix.transform.LicenseException;
import com.selverix.transform.dom.PathField;
import com.selverix.transform.util.cobol.CobolException;
import com.selverix.transform.util.cobol.CobolHelper;
import com.selverix.transform.util.cobol.CobolUtil;
import com.selverix.transform.util.cobol.CopybookNode;
import com.selverix.transform.util.cobol.OccursClause;
import com.selverix.transform.util.reader.BytesReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.jdom.Element;
import org.jdom.IllegalDataException;
import org.jdom.Verifier;

/**
 * Builds JDOM elements from copybook nodes, reading bytes from context. A status stack makes only
 * the first matching alternative of a redefines field or an exclusive group produce output.
 */
public class ElementBuildingVisitor
        implements ExtraVisitor {
    /* status values for status stack. */
    public static final int   STATUS_REDEF_START     = 1;
    public static final int   STATUS_REDEF_MATCH     = 2;
    public static final int   STATUS_REDEF_END       = 3;
    public static final int   STATUS_CURDEP_START    = 10;
    public static final int   STATUS_CURDEP_FAIL     = 11;
    public static final int   STATUS_NORMAL_START    = 12;
    public static final int   STATUS_EXCL_GRP_START  = 21;
    public static final int   STATUS_EXCL_MATCH      = 22;

    private static DebugContext logger = Debug.getDC("com.selverix.transform.util.Cobol.visitor.MyNodeVisitor");
    /* logger for general processing */
    private static DebugContext processLogger = Debug.getDC(logger,"process");
    protected BytesReader   context     = null;
    /* status stack for evaluation of processing conditions. */
    protected Stack         statusStack = new Stack();

    /**
     * constructor
     */
    public ElementBuildingVisitor()
    {

    }

    /**
     * constructor
     */
    public ElementBuildingVisitor(BytesReader context)
    {
        this.context = context;
    }

    /**
     * set the visitor's context.
     * @param context the byte source encompassing the data to translate
     */
    public void setContext(BytesReader context)
    {
        this.context = context;
    }

    /////////////////////////////////////////////////////////////////////////////////////////
    /**
     * visitor method.
     * @see ExtraVisitor#visit(CopybookNode, Object)
     */
    public Object visit(CopybookNode inAst, Object helperObj)
            throws CobolException, LicenseException, IOException {
        // helperObj must be a CobolHelper, otherwise a ClassCastException is thrown.
        CobolHelper helper = (CobolHelper) helperObj;
        Map values = helper.getValues();
        String name = inAst.getName();

        /* check 'redefine' condition. */
        if (inAst.isRedefinesField()) {
            // Buffer state 1 is set before REDEF_START is pushed. The redefines end below resets
            // the state with 5 then 4 and pops the status again.
            this.context.setBufferState(1);
            pushStatus(STATUS_REDEF_START);
        }

        /* check type of group being processed - mark the start of an 'exclusive' group. */
        if (inAst.hasGroupType()) {
            if ("exclusive".equals(inAst.getGroupType())) {
                pushStatus(STATUS_EXCL_GRP_START);
            }
        }

        // After a sibling alternative has matched, every later node returns null without reading
        // anything, until the owner of that status pops it.
        if (!statusStack.empty()) {
            if (STATUS_REDEF_MATCH == peekStatus()) {
                return null;
            }
            else if (STATUS_EXCL_MATCH == peekStatus()) {
                return null;
            }
        }

        /* check for a dependent condition. */
        PathField tmpField = inAst.getCondition();
        // This stays false for nodes without a condition, so only conditional nodes can turn a
        // START into a MATCH.
        boolean curCondValue = false;
        if (tmpField != null) {
            String value = null;
            if (inAst.getDepType() == 1) {
                value = tmpField.resolveValue(values);
                // new Boolean(String) is true only for "true", ignoring case. null or any other
                // text counts as false.
                curCondValue = new Boolean(value).booleanValue();
                if (!curCondValue)
                    return null;    //exit
                else {
                    if (!checkCondition(inAst)) {
                        return null;
                    }
                }
            }
            else if (inAst.getDepType() == 2) {
                /* check to see if dependent field is ignored. */
                if (!checkCondition(inAst)) {
                    return null;    //exit
                }
                // CURDEP_START is pushed only from buffer state 4. The false branch pops it again,
                // so the stack stays balanced.
                if (context.getBufferState() == 4) {
                    this.context.setBufferState(1);
                    pushStatus(STATUS_CURDEP_START);
                }
                value = CobolUtil.evaluateField(inAst, tmpField, this.context);
                this.context.setBufferState(2);
                curCondValue = new Boolean(value).booleanValue();
                if (!curCondValue) {
                    /* condition evaluated as false, so handle this. */
                    if ((!statusStack.empty()) && (STATUS_CURDEP_START == peekStatus())) {
                        popStatus();    //remove 'curdep start'
                        this.context.setBufferState(3);
                    }
                    return null;    //exit if required
                }
            }
        }
        else if (!checkCondition(inAst)) {
            return null;
        }

        Object ret = null;

        /* now see if we should just handle multiples in the parent */
        int lvlNum = inAst.getLevelNumber();
        if (lvlNum > 1) {
            OccursClause oc = inAst.getOccurs();
            if (oc != null) {
                ret = new ArrayList();
                List tmpList = (List) ret;
                // At level above 1, the first failed checkCondition stops the OCCURS loop.
                int times = oc.resolveCount(helper);
                for (int i = 0; (i < times); i++) {
                    /* based on field values, the from to time for this level may be different */
                    if (!checkCondition(inAst))
                        break;
                    Element tmpEl = (Element) buildElement(inAst, helper);
                    tmpList.add(tmpEl);
                }
            }
            else {
                ret = buildElement(inAst, helperObj);
            }
        }
        else //first level non-rep
        {
            //check if field has variable number
            PathField occursExp = inAst.getOccursExpression();
            if (occursExp != null) {
                ret = new ArrayList();
                List tmpList = (List) ret;
                String value = occursExp.resolveValue(values);
                // The resolved value must be an integer, otherwise NumberFormatException is
                // thrown. Here a failed check skips that iteration instead of stopping: with
                // times=3 and data for two, two elements are built.
                int times = Integer.parseInt(value);
                for (int i = 0; (i < times); i++) {
                /* based on field values, the from to time for this level may be different */
                    if (checkCondition(inAst)) {
                        Element tmpEl = (Element) buildElement(inAst, helper);
                        tmpList.add(tmpEl);
                    }
                }
            }
            else {
                ret = buildElement(inAst, helperObj);
            }
        }

        /* if we were a dependent element, handle the buffer state change. */
        if ((inAst.getCondition() != null) && (inAst.getDepType() == 2)) {
            if (curCondValue) {
                this.context.setBufferState(5);
                this.context.setBufferState(4);
                //take curdep start from stack
                if ( (! statusStack.empty()) && STATUS_CURDEP_START == peekStatus()) {
                    popStatus();
                }
            }
        }

        /* end of a redefines field. */
        if (inAst.isRedefinesField()) {
            this.context.setBufferState(5);
            this.context.setBufferState(4);
            popStatus();
        }
        if (inAst.isRedefined()) {
            /* need to change buffer state. */
            this.context.setBufferState(2);
        }

        // A matched node turns the START on top into a MATCH, so its later siblings are skipped.
        if (curCondValue) {
            if (!statusStack.empty()) {
                if (STATUS_REDEF_START == peekStatus()) {
                    popStatus();    //remove 'redef start'
                    pushStatus(STATUS_REDEF_MATCH);
                }
                else if (STATUS_EXCL_GRP_START == peekStatus()) {
                    popStatus();    //remove 'group excl start'
                    pushStatus(STATUS_EXCL_MATCH);
                }
            }
        }

        // This pop relies on the children having left the stack as they found it.
        if (inAst.hasGroupType()) {
            if ("exclusive".equals(inAst.getGroupType())) {
                popStatus();
            }
        }

        return ret;
    }

    /**
     * Collects value of single cobol element
     * and returns JDOM element. Assumes that conditions
     * have already been checked.
     */
    protected Element buildElement(CopybookNode inAst, Object helperObj)
        throws IOException, CobolException, LicenseException {
        DebugContext dc = processLogger;
        CobolHelper helper = (CobolHelper) helperObj;
        String dataName = inAst.getName();
        Element retEl = new Element(dataName);
        List children = inAst.getChildren();
        if (children.size() > 0) {
            Iterator it = children.iterator();
            while (it.hasNext()) {
                CopybookNode n = (CopybookNode) it.next();
                Object tmpObj = n.accept(this, helper);
                if (tmpObj != null) {
                    if (tmpObj instanceof Element) {
                        Element el = (Element) tmpObj;
                        retEl.addContent(el);
                    }
                    else if (tmpObj instanceof List) {
                        List tmpList = (List) tmpObj;
                        for (Iterator it2 = tmpList.iterator(); it2.hasNext(); ) {
                            Element el = (Element) it2.next();
                            retEl.addContent(el);
                        }
                    }
                }
            }
            return retEl;
        }
        else {
            //contains value (read from context)
            byte[] bytes = this.context.readBytes(inAst.getDataLength());
            String value = null;
            if (bytes == null)
                return null; //could not read anything
            value = CobolUtil.decodeValue(bytes, inAst, this.context.getEncoding());
            if (dc.isEnabled(10))
                dc.log(10, inAst.getContextStr()+" has value '"+value + "'");
            try {
                // checkCharacterData returns null for legal text, otherwise a reason. The element
                // text is then the reason, and the helper receives the reason too.
                String reason = Verifier.checkCharacterData(value);
                if (reason != null) {
                    value = reason;
                }
                retEl.setText(value);
            } //could not set content - reason is invalid char data for xml 1.0
            catch (IllegalDataException ide)
            {
                // On IllegalDataException the element is returned without text.
                logDebug(ide.getMessage());
            }
            //must set this value on the helper
            helper.setLoopTimes(inAst, value);
            helper.updateValue(inAst, value);
            return retEl;
        }
    }

    protected void pushStatus(int status) {
        statusStack.push(new Integer(status));
    }

    /**
     * Throws EmptyStackException on an empty stack, as does peekStatus.
     */
    protected int popStatus() {
        Integer tmpInt = (Integer) statusStack.pop();
        return tmpInt.intValue();
    }

    public int peekStatus() {
        Integer tmpInt = (Integer) statusStack.peek();
        return tmpInt.intValue();
    }

    /**
     * check to see how much data remains in the input buffer,
     * if required.
     */
    protected boolean checkCondition(CopybookNode in)
            throws IOException {
        String name = in.getName();

        int lvlNum = in.getLevelNumber();
        if (lvlNum == 1) {
            int left = this.context.getAvailable();
            //if available is zero, then no data in buffer
            if (left == 0) {
                if (!this.context.hasMore()) {
                    return false;   //reached end, so drop out
                }
                else {
                    //have unused data, so reset buffer.
                    this.context.getSourceEncoding();
                }
            }
            else if (left != this.context.getSourceCount()) {
                if (!this.context.hasMore()) {
                    return false;   //reached end, so drop out
                }
                else
                {
                    this.context.getSourceEncoding();
                }
            }
        }
        else if (lvlNum > 1) {
            /*  check to just see if we have any left to process. */
            int left = this.context.getAvailable();
            if (left == 0)
                return false; //no more to process
        }
        //continue if have anything left of source
        return true;
    }

    /**
     * Returns the status as a string describing each status on the
     * stack.
     */
    public String describeStatusStack() {
        if (statusStack.empty())
            return "empty status stack";
        StringBuffer sb = new StringBuffer();
        // The stack iterator runs from bottom to top.
        for (Iterator ite = statusStack.iterator(); ite.hasNext();) {
            Integer tmpInt = (Integer) ite.next();
            int i = tmpInt.intValue();
            switch (i) {
                case STATUS_REDEF_START : sb.append("[REDEF_START]");
                    break;
                case STATUS_REDEF_MATCH : sb.append("[REDEF_MATCH]");
                    break;
                case STATUS_REDEF_END : sb.append("[REDEF_END]");
                    break;
                case STATUS_CURDEP_START : sb.append("[M01_CURDEP_START]");
                    break;
                case STATUS_CURDEP_FAIL : sb.append("[M01_CURDEP_FAIL]");
                    break;
                case STATUS_NORMAL_START : sb.append("[M01_NORMAL_START]");
                    break;
                case STATUS_EXCL_GRP_START : sb.append("[EXCL_GRP_START]");
                    break;
                case STATUS_EXCL_MATCH : sb.append("[EXCL_MATCH]");
                    break;
                default : sb.append("[unknown]");
            }
        }
        return sb.toString();
    }

    /**
     * Returns node info as formatted string suitable for
     * printing to log.
     */
    public String describeNode(CopybookNode in) {
        StringBuffer sb = new StringBuffer();
        sb.append(in.getName());
        sb.append(" " + this.context.describe());
        return sb.toString();
    }

    /**
     * log a message for debugging.
     */
    public static void logDebug(Object in) {
        System.out.println("<D>MyNodeVisitor: " + in);
    }

    /**
     * log a problem.
     */
    public static void logError(Object in) {
        System.out.println("<E>MyNodeVisitor: " + in);
    }
}
