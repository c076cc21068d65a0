/*
 * Modal dialog that edits the subinputs of a SubinputsStructure as tabs of a MultipleInputsPane.
 * The pane reaches the dialog's collection, Preparser and result list through its getters. The
 * result list starts with the current subinputs in a new list. On OK, checkInput rebuilds it from
 * the tabs, asking each tab's ValuePane for a DataFormat under that tab's title.
 */
package com.selverix.transform.gui.dialogs;

import com.selverix.framework.gui.TabEditorPanel;
import com.selverix.framework.gui.SelverixDialog;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.transform.Preparser;
import com.selverix.transform.gui.model.DataFormat;
import com.selverix.transform.gui.model.SubinputsStructure;

import java.awt.BorderLayout;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class MultipleInputsDialog extends SelverixDialog
{

    private SubinputsStructure inputCollection;
    private Preparser inputDefinition;
    private List results;
    private MultipleInputsPane tabs;

    public MultipleInputsDialog(JFrame parent, SubinputsStructure inputCollection, Preparser inputDefinition)
    {
        super(parent, true);
        this.inputCollection = inputCollection;
        this.inputDefinition = inputDefinition;
        results = new ArrayList();
        results.addAll(inputCollection.getSubinputs());
        String title = GuiResources.getDefaultString("multipleinputsDialogTitle");
        setTitle(title);

        Container contentPane = getContentPane();

        tabs = new MultipleInputsPane(this);
        TabEditorPanel container = new TabEditorPanel(tabs);
        contentPane.add(container, BorderLayout.CENTER);

        JPanel buttons = createButtonPanel(true, true, true, HORIZONTAL);
        // A 128-pixel strut is placed first in the button panel, ahead of the buttons.
        buttons.add(Box.createHorizontalStrut(128), 0);
        contentPane.add(buttons, BorderLayout.SOUTH);

        setHelpPage("pageMultipleinputsDialog");
    }

    public MultipleInputsPane getTabs()
    {
        return tabs;
    }

    public SubinputsStructure getInputCollection()
    {
        return inputCollection;
    }

    public List getResults()
    {
        return results;
    }

    public Preparser getInputDefinition()
    {
        return inputDefinition;
    }

    protected boolean checkInput()
    {
        int count = tabs.getComponentCount();
        // With no tabs, an error is shown and the dialog stays open.
        if (count == 0)
        {
            String errStr = GuiResources.getDefaultString("multipleinputsNoInputError1");
            GuiUtils.showErrorMessage(this, errStr);
            return false;
        }
        // Results are cleared before the loop, so after a failing tab the list holds only the
        // values of the tabs before it.
        results.clear();
        for (int i = 0; i < count; i++)
        {
            ValuePane pane = (ValuePane) tabs.getComponentAt(i);
            // Each tab is selected before its value is built, so when createValue returns null the
            // failing tab is the one left showing.
            tabs.setSelectedIndex(i);
            DataFormat df = pane.createValue(tabs.getTitleAt(i));
            if (df == null)
            {
                return false;
            }
            results.add(df);
        }

        return true;
    }

}
