/*
 * Holds one action code and the arguments collected for it; equality and ordering depend on the
 * code alone. Arguments are gathered through addArgument, which skips duplicates. For field
 * bindings under ACTION_0, addArgument keeps only the first field seen for each parent element by
 * recording that parent's identifier in parentKeys. The other add methods append or insert without
 * those checks.
 */
package com.selverix.transform.kernel;

import com.selverix.transform.dom.ContextElement;
import com.selverix.transform.dom.FieldAttribute;
import com.selverix.transform.dom.FieldBinding;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * An action code together with its list of arguments; calls are compared and ordered by action code.
 */

public class ActionCall implements Comparable {
    public static final String ORDER_ASCEND = "ASCEND";
    public static final String ORDER_DESCEND = "DESCEND";
    public static final String FLAG_ZERO = "0";
    public static final String FLAG_ONE = "1";
    public static final String FLAG_TWO = "2";
    public static final String KEY_PARENT = "parent";
    public static final String KEY_LEAF = "leaf";
    // corresponds to a field
    public final static int ACTION_0 = 0;
    public final static int ACTION_1 = 1;
    public final static int ACTION_2 = 2;
    public final static int ACTION_3 = 3;
    public final static int ACTION_4 = 4;
    public final static int ACTION_5 = 5;
    public final static int ACTION_6 = 6;
    public final static int ACTION_7 = 7;
    public final static int ACTION_8 = 8;
    public final static int ACTION_9 = 9;
    public final static int ACTION_10 = 10;
    public final static int ACTION_11 = 11;
    public final static int ACTION_12 = 12;
    public final static int ACTION_13 = 13;
    public final static int ACTION_14 = 14;
    public final static int ACTION_15 = 15;
    public final static int ACTION_16 = 16;
    /**
     * Public and mutable, and compareTo and equals read only this value, so changing it after the
     * call is placed in a sorted collection leaves that collection out of order.
     */
    public int actionCode;
    /**
     * Replaced wholesale when addArgument receives a List, so a list obtained earlier from
     * getArguments is then no longer the one in use.
     */
    private List arguments;
    // identifiers of the parent elements whose fields were already added
    private List parentKeys;

    public ActionCall(int actionCode) {
        this.actionCode = actionCode;
        arguments = new ArrayList();
        parentKeys = new ArrayList();
    }

    public void setActionCode(int actionCode) {
        this.actionCode = actionCode;
    }

    public int getActionCode() {
        return actionCode;
    }

    public void addAllArguments(Collection args) {
        arguments.addAll(args);
    }

    public void addArgument(Object argOb) {
        // Per-parent filtering happens only for field bindings under ACTION_0; every other
        // argument takes the plain path below, where duplicates are found with equals.
        if (!(argOb instanceof FieldBinding) || actionCode != ACTION_0) {
            if ((argOb instanceof List)) {
                // A List argument becomes the argument list itself rather than an element of it,
                // and parentKeys is left as it was.
                arguments = (List) argOb;
            } else if (!(arguments.contains(argOb))) {
                arguments.add(argOb);
            }
        } else {
            FieldBinding arg = (FieldBinding) argOb;
            // only one field per parent element is kept
            if (arg instanceof FieldAttribute && arg.getParentElement() != null && ((ContextElement) arg.getParentElement()).isLeaf()) {
                // For an attribute of a leaf element the key is that leaf element's identifier; if
                // two attributes of the same leaf arrive, the first is added and records the
                // identifier, and the second is dropped.
                ContextElement grandParent = (ContextElement) arg.getParentElement();
                if (!(arguments.contains(arg)) && !parentKeys.contains(grandParent.getIdentifier())) {
                    arguments.add(arg);
                    parentKeys.add(grandParent.getIdentifier());
                }
            } else {
                ContextElement parent = (ContextElement) arg.getParentElement();
                // Any other binding is kept only if it has a parent whose identifier is not yet
                // recorded; a binding with no parent is dropped without notice.
                if (!(arguments.contains(arg)) && parent != null && !parentKeys.contains(parent.getIdentifier())) {
                    arguments.add(arg);
                    parentKeys.add(parent.getIdentifier());
                }
            }
        }
    }


    public void addArgumentAt(Object argObject, int index) {
        arguments.add(index, argObject);
    }

    public void addArgumentList(List nextArgument) {
        // Unlike addArgument, a list passed here is nested as a single element instead of
        // replacing the arguments.
        arguments.add(nextArgument);
    }

    public int compareTo(Object o) {
        if (o instanceof ActionCall) {
            // Ascending by code: code 3 against code 7 yields -4. Objects that are not ActionCall
            // compare as equal.
            return actionCode - ((ActionCall) o).getActionCode();
        } else
            return 0;
    }

    public int hashCode() {
        // A constant hash stays consistent with equals, which compares only the action code, at
        // the cost of putting every call in one hash bucket.
        return 0;
    }

    public boolean equals(Object object) {
        if (object instanceof ActionCall) {
            return actionCode == ((ActionCall) object).getActionCode();
        } else
            return false;
    }

    public List getArguments() {
        return arguments;
    }

    public String toString2() {
        StringBuffer sb = new StringBuffer(256);
        sb.append("Action code: " + actionCode + "\n");
        for (Iterator it = arguments.iterator(); it.hasNext(); ) {
            sb.append("Argument: " + it.next() + "\n");
        }
        return sb.toString();
    }
}
