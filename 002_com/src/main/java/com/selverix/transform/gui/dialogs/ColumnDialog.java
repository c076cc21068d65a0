package com.selverix.transform.gui.dialogs;

import com.selverix.framework.gui.PreferredHeightPanel;
import com.selverix.framework.gui.UndoTextField;
import com.selverix.framework.gui.SelverixDialog;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.transform.gui.tree.LinkDef;
import com.selverix.transform.gui.tree.SourceNode;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Present a dialog for editing the column and alias of a column in a SQL query. It is used
 * in 2 scenarios:
 * <ul>
 *   <li>
 *     Entering a new column with its name and alias.
 *   </li>
 *   <li>
 *     Editing the properties of an existing column.
 *   </li>
 * </ul>
 */
public class ColumnDialog extends SelverixDialog {

    /** the separator between column and alias. */
    private static final String AS_SEPARATOR = "  AS  ";
    /** the column name spec. */
    private JTextField columnField;
    /** the alias. */
    private JTextField aliasField;
    /** SourceNode, as we call the columns. */
    private SourceNode sourceNode;

    /**
     * Constructor for entering the properties of a new column.
     */
    public ColumnDialog(JFrame owner) {
        super(owner, true);
        // Without a source node both fields start empty.
        layoutDialog("columnDialogTitle");
    }

    /**
     * Constructor for editing the attributes of an existing column.
     */
    public ColumnDialog(JFrame owner, SourceNode sourceNode) {
        super(owner, true);
        // The source node must be set before layout, because the field getters read it when they
        // are first called there.
        this.sourceNode = sourceNode;
        layoutDialog("jdbcSourceProperties");
    }

    /**
     * Shared dialog layout.
     */
    private void layoutDialog(String titleKey) {
        // ---- set main title
        String title = GuiResources.getDefaultString(titleKey);
        setTitle(title);
        // ---- main content pane
        Container contentPane = getContentPane();
        // ---- add the column and alias fields
        contentPane.add(createFieldsPanel(), BorderLayout.CENTER);
        // ---- add buttons to content pane
        JPanel south = createButtonPanel(true, true, true, HORIZONTAL);
        south = wrapWithSeparators((Component) south, HORIZONTAL);
        contentPane.add(south, BorderLayout.SOUTH);
        // ---- help page
        setHelpPage("pageColumnDialog");
    }

    /**
     * Create a panel with the text fields, as a container that organise the fields in a
     * horizontal fashion.
     */
    private JPanel createFieldsPanel() {
        // Left-aligned flow with no gaps, so the column field, the "AS" label and the alias field
        // sit on one line.
        JPanel panel = new PreferredHeightPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        panel.add(getColumnField());
        panel.add(GuiUtils.createItalicLabel(AS_SEPARATOR));
        panel.add(getAliasField());
        return panel;
    }

    /**
     * Return an initialised alias field.
     */
    public JTextField getAliasField() {
        if (aliasField == null) {
            // Eight columns wide, against 32 for the column field.
            aliasField = new UndoTextField(8);
            if (sourceNode != null) {
                // For an existing column the alias is the node's name.
                aliasField.setText(sourceNode.getName());
            }
        }
        return aliasField;
    }

    /**
     * Return an initialised column field.
     */
    public JTextField getColumnField() {
        if (columnField == null) {
            columnField = new UndoTextField(32);
            if (sourceNode != null) {
                // The node's user object must be a LinkDef. A null column leaves the field empty.
                LinkDef link = (LinkDef) sourceNode.getUserObject();
                String column = link.getColumn();
                if (column != null) {
                    columnField.setText(column);
                }
            }
        }
        return columnField;
    }

    /**
     * Supplement: require alias.
     */
    protected boolean checkInput() {
        // An empty or whitespace-only alias is rejected. The column text is not checked. The alias
        // field already exists at this point because layout created it.
        if (aliasField.getText().trim().length() == 0) {
            String error = GuiResources.getDefaultString("columnDialogError");
            GuiUtils.showErrorMessage(this, error);
            return false;
        }
        return true;
    }
}
