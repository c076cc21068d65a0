/*
 * Modal dialog that edits an enumeration mapping. It shows a source table built from sourceNames,
 * enumValues and enumMappings. Only when targetMappings is not null does it add a target table,
 * with a map-all button that copies the target values into the source table. Both tables are
 * created lazily by their getters, and the layout reads their column counts to size the two
 * panels. On OK, checkInput drops pairs without a key and writes the rest back into the caller's
 * enumValues and enumMappings lists in place, so the caller reads the result from those same list
 * objects.
 */
package com.selverix.transform.gui.dialogs;

import com.selverix.framework.gui.Actions;
import com.selverix.framework.gui.NamedActionButton;
import com.selverix.framework.gui.PreferredHeightPanel;
import com.selverix.framework.gui.SeparatorToolBar;
import com.selverix.framework.gui.SelverixDialog;
import com.selverix.framework.gui.table.ListEditPanel;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.transform.gui.model.KeyValueItem;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class EnumerationDialog extends SelverixDialog
{

    private EnumerationMappingTable sourceTable;
    private Action mapAllAction;
    private EnumerationTable targetTable;
    private List sourceNames;
    private List enumValues;
    private List enumMappings;
    private List targetNames;
    private List targetMappings;

    public EnumerationDialog(Frame owner, List sourceNames, List enumValues, List enumMappings, List targetNames,
            List targetMappings)
    {
        super(owner, true);
        this.sourceNames = sourceNames;
        this.enumValues = enumValues;
        this.enumMappings = enumMappings;
        this.targetNames = targetNames;
        this.targetMappings = targetMappings;
        String title = GuiResources.getDefaultString("enumerationDialogTitle");
        setTitle(title);

        Container contentPane = getContentPane();

        JComponent comp = createContentPanel();
        contentPane.add(comp, BorderLayout.CENTER);

        JPanel p = createButtonPanel(true, true, true, HORIZONTAL);
        contentPane.add(p, BorderLayout.SOUTH);

        setHelpPage("pageEnumerationDialog");
    }

    private JComponent createContentPanel()
    {
        PreferredHeightPanel mainPanel = new PreferredHeightPanel();
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.X_AXIS));
        JComponent comp
                = createSourcePanel();
        mainPanel.add(comp);
        // getTargetTable returns null when targetMappings is null, and in that case the dialog
        // shows only the source panel.
        if (getTargetTable() != null)
        {
            JComponent targetPanel = createTargetPanel(comp.getPreferredSize());
            mainPanel.add(targetPanel);
        }
        return mainPanel;
    }

    private JComponent createSourcePanel()
    {
        ListEditPanel panel = new ListEditPanel(getSourceTable())
        {

            // Doubles the inherited height and, for a three-column source table, widens it by
            // half. A 200 by 100 preference becomes 300 by 200; with any other column count it
            // becomes 200 by 200.
            public Dimension getPreferredSize()
            {
                Dimension size = super.getPreferredSize();
                if (getSourceTable().getColumnCount() == 3)
                    size.width = size.width * 3 / 2;
                size.height *= 2;
                return size;
            }

        };
        panel.setBorder(GuiUtils.createTitledBorder("enumerationDialogSource"));
        return panel;
    }

    public EnumerationMappingTable getSourceTable()
    {
        if (sourceTable == null)
            sourceTable = new EnumerationMappingTable(sourceNames, enumValues, enumMappings);
        return sourceTable;
    }

    private JComponent createTargetPanel(Dimension size)
    {
        JScrollPane scrollPane = new JScrollPane(getTargetTable());
        SeparatorToolBar toolbar = new SeparatorToolBar();
        toolbar.setFloatable(false);
        JButton button = new NamedActionButton(getMapAllAction());
        toolbar.add(button);
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(GuiUtils.createTitledBorder("enumerationDialogTarget"));
        // Scales the source panel's width by the ratio of column counts, in integer arithmetic: a
        // 300-pixel source with 3 columns and a 2-column target gives 300 * 2 / 3 = 200.
        size.width = size.width * getTargetTable().getColumnCount() / getSourceTable().getColumnCount();
        panel.setPreferredSize(size);
        panel.add(scrollPane, BorderLayout.CENTER);
        panel.add(toolbar, BorderLayout.NORTH);
        return panel;
    }

    public EnumerationTable getTargetTable()
    {
        // Stays null for as long as targetMappings is null; the dialog passes itself as the
        // table's first argument.
        if (targetTable == null && targetMappings != null)
            targetTable = new EnumerationTable(this, targetNames, targetMappings);
        return targetTable;
    }

    public Action getMapAllAction()
    {
        // Built on the first call only; every later call returns the same action instance.
        if (mapAllAction == null)
        {
            ActionListener listener = new ActionListener()
            {

                public void actionPerformed(ActionEvent e)
                {
                    // Replaces the source table's values with all values from the target table,
                    // then resizes and repaints so the new values show at once.
                    getSourceTable().setValues(getTargetTable().getValues());
                    getSourceTable().resizeAndRepaint();
                }

            };
            mapAllAction = Actions.createActionWithIcon(listener, "enumerationDialogMapAll",
                    "enumerationDialogMapAllToolTip", 0, 0);
        }
        return mapAllAction;
    }

    protected boolean checkInput()
    {
        // Finishes an edit still open in a source cell before the lists are read.
        if (sourceTable.isEditing())
            sourceTable.editingStopped(null);
        List _enumValues = new ArrayList();
        List _enumMappings = new ArrayList();
        // enumMappings is read at the same index as enumValues, so it must hold at least as many
        // entries. Only pairs whose KeyValueItem reports a key are kept, in their original order.
        for (int size = enumValues.size(), i = 0; i < size; i++)
        {
            String v = (String) enumValues.get(i);
            String m = (String) enumMappings.get(i);
            KeyValueItem item = new KeyValueItem(v, m);
            if (item.hasKey())
            {
                _enumValues.add(v);
                _enumMappings.add(m);
            }
        }

        // When no pair has a key, the error is shown, the dialog stays open and both lists are
        // left unchanged.
        if (_enumValues.size() == 0)
        {
            String s = GuiResources.getDefaultString("enumerationDialogError");
            GuiUtils.showErrorMessage(this, s);
            return false;
        }
        else
        {
            // Clears and refills the lists rather than replacing them, so the list objects passed
            // to the constructor carry the filtered result.
            enumValues.clear();
            enumValues.addAll(_enumValues);
            enumMappings.clear();
            enumMappings.addAll(_enumMappings);
            return true;
        }
    }

}
