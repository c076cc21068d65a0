package com.selverix.transform.gui.dialogs;

import com.selverix.framework.gui.SelverixDialog;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.table.SortableTableModel;
import com.selverix.transform.gui.Designer;
import com.selverix.transform.gui.ProjectWindow;
import com.selverix.transform.gui.config.VariableTable;
import com.selverix.transform.gui.model.Variable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A dialog for showing the variables in a structure.
 */
public class VariableDialog extends SelverixDialog {

    private ProjectWindow projectWindow;
    private VariableTable variableTable;

    /**
     * The main constructor.
     * @param owner the owner frame.
     */
    public VariableDialog(JFrame owner) {
        super(owner, true);
        // The whole layout, including the variable table, is built during construction.
        initLayout("variableDialogTitle");
    }

    /**
     * Builds the dialog layout.
     */
    private void initLayout(String titleKey) {
        String title = GuiResources.getDefaultString(titleKey);
        setTitle(title);
        Container contentPane = getContentPane();
        // ---- create variables table
        contentPane.add(createVariableTable(), BorderLayout.CENTER);
        // ---- create button panel
        JPanel south = createButtonPanel(true, true, true, HORIZONTAL);
        south = wrapWithSeparators((Component) south, HORIZONTAL);
        contentPane.add(south, BorderLayout.SOUTH);
        // ---- help page
        setHelpPage("pageVariableDialog");
    }

    /**
     * Creates the variable table.
     * @return the scroll pane wrapping the table.
     */
    private Component createVariableTable() {
        // ---- fetch editor and variables, model etc
        projectWindow = Designer.getInstance().getCenterPane().getCurrentWindow();
        // Requires a project window to be shown. The table lists that project's variables.
        variableTable = new VariableTable(projectWindow.getLeftPanel().getConfigPane().getVariableConfig(), true);
        // ---- turn off cell editing, default sort order
        variableTable.setCellsEditable(false);
        SortableTableModel sorter = variableTable.getSorter();
        sorter.setSortOrder(0, 1);
        return new JScrollPane(variableTable);
    }

    /**
     * Returns the variable currently selected.
     */
    public Variable getSelectedVariable() {
        Variable variable = null;
        // When sorting is disabled this always returns null, even if a row is selected.
        if (variableTable.isSortingEnabled()) {
            SortableTableModel sorter = variableTable.getSorter();
            int viewRowID = variableTable.getSelectedRow();
            boolean isRowSelected = (viewRowID != -1);
            if (isRowSelected) {
                // The selected row index refers to the sorted view and has to be converted before
                // indexing the model.
                int modelRowID = sorter.convertViewToModel(viewRowID);
                // The model row indexes the project's variable list, the list the table was built
                // from.
                variable = (Variable) projectWindow.getProjectModel().variables.get(modelRowID);
            }
        }
        return variable;
    }

    /**
     * Returns true if there is a selected variable. We need the view here, not
     * the sorter, as we only want to know whether there is a selection, and
     * that is view-based, of course.
     */
    public boolean hasSelectedVariable() {
        // Works whether or not sorting is enabled.
        return variableTable.getSelectedRow() != -1;
    }

    /**
     * Simply reports success.
     * @see SelverixDialog#checkInput()
     */
    protected boolean checkInput() {
        return true;
    }

}
