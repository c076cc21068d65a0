/*
 * Leaf tree node for one entry of the function list. The constructor builds a display signature
 * from its FuncInfo and stores it as the user object. The other methods read through to that
 * FuncInfo, whose parameters are numbered from 1.
 */
package com.selverix.transform.gui.tree;

import com.selverix.framework.gui.tree.RootNode;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.transform.kernel.function.FuncInfo;

import javax.swing.Icon;

/**
 * The node that represents a function.
 *
 */
public class FuncNode extends RootNode {

    private FuncInfo funcInfo;

    /**
     * Construct function from function info.
     */
    public FuncNode(FuncInfo funcInfo) {
        allowsChildren = false;

        // Example: name SUM with two parameters a and b plus varargs gives "SUM(a, b, ...)", and
        // no parameters with varargs gives "SUM(...)".
        StringBuffer sig = new StringBuffer(funcInfo.getName());
        sig.append("(");

        int count = funcInfo.getParamCount();
        if (count > 0) {
            sig.append(funcInfo.getParamName(1));
        }
        for (int i = 2; i <= count; i ++) {
            sig.append(", ").append(funcInfo.getParamName(i));
        }

        if (funcInfo.isVarParam()) {
            if (count > 0) {
                sig.append(", ");
            }
            sig.append("...");
        }

        sig.append(")");

        // The StringBuffer itself, not a String, becomes the user object.
        userObject = sig;
        this.funcInfo = funcInfo;
    }

    /**
     * Get function info.
     */
    public FuncInfo getFuncInfo() {
        return funcInfo;
    }

    public String getFunctionName() {
        return funcInfo.getName();
    }

    /**
     * Number of function arguments.
     */
    public int getParamCount() {
        return funcInfo.getParamCount();
    }

    /**
     * Get the name of the parameter with given index.
     */
    public String getParamName(int index) {
        // Converts the zero-based index used by callers to the one-based index FuncInfo expects,
        // so index 0 reads parameter 1.
        return funcInfo.getParamName(index + 1);
    }

    public boolean isVarParam() {
        return funcInfo.isVarParam();
    }

    public String getDescription() {
        return funcInfo.getDescription();
    }

    /**
     * Get corresponding icon for this node type.
     */
    public Icon getIcon(boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        return GuiUtils.loadIcon("treeNodeFunction");
    }
}
