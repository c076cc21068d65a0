/*
 * Opens a function editor dialog for the expression typed into a text field and writes the edited
 * function back into it. On each press the field text is resolved through the project, and a
 * FunctionEditorDialog is opened with the resolved FunctionNode, if any. The dialog's tree path
 * and time are then stored in the project. Only when the dialog is accepted and returns a function
 * does the field text change, to that function's expression form.
 */
package com.selverix.transform.gui;

import com.selverix.transform.gui.model.ProjectModel;

/**
 * A push button providing access to a target function panel.
 */

public class TargetFunctionButton extends com.selverix.framework.gui.NamedActionButton implements java.awt.event.ActionListener {

    private ProjectModel project;
    private javax.swing.JTextField textField;

    /**
     * Constructs a new TargetFunctionButton.
     * 
     * @param project the project
     * @param textField the text field holding the function expression
     */
    public TargetFunctionButton(ProjectModel project, javax.swing.JTextField textField) {

        this.project = project;
        this.textField = textField;

        javax.swing.Icon icon = com.selverix.framework.gui.busy.GuiUtils.loadIcon("targetTreeMapFunction");
        setIcon(icon);
        addActionListener(this);
    }

    // no margin around the icon
    public java.awt.Insets getMargin() {
        // A new zero Insets object is returned on every call, so the icon sits flush against the
        // button border.
        return new java.awt.Insets(0, 0, 0, 0);
    }

    public void actionPerformed(java.awt.event.ActionEvent e) {

        String value = textField.getText();

        Object object = project.resolveValue(value);

        com.selverix.transform.gui.tree.FunctionNode functionNode = null;

        // Text that does not resolve to a FunctionNode leaves functionNode null, so the editor
        // opens without an existing function.
        if (object instanceof com.selverix.transform.gui.tree.FunctionNode) {
            functionNode = (com.selverix.transform.gui.tree.FunctionNode) object;
        }

        project.registerCustomFunctions();

        com.selverix.transform.gui.dialogs.FunctionEditorDialog functionEditor = new com.selverix.transform.gui.dialogs.FunctionEditorDialog(
                Designer.getMainFrame(), project.mappingView, functionNode,
                project.getTreePath(), project.getLastModified());

        // The lines after show read the dialog's results, so they depend on show returning only
        // once the dialog has closed.
        functionEditor.show();

        // The tree path and time are saved whether or not the dialog was accepted.
        project.setTreeState(functionEditor.getFunctionTree().getSavedPath(),
                functionEditor.getFunctionTree().getSavedTime());

        if (functionEditor.isAccepted()) {

            functionNode = functionEditor.getFunctionNode();

            // A cancelled dialog, or an accepted one with no function, leaves the field text
            // unchanged.
            if (functionNode != null) {

                textField.setText(ProjectModel.toExpression(functionNode));

            }

        }

    }

}
