/*
 * Builds a text popup menu that adds the current project's variables after the base menu entries.
 * Each listed variable becomes an action that puts its reference in place of the component's
 * selection. Only the first maxItems variables are listed; when more exist, a final entry opens a
 * VariableDialog, and the accepted choice is inserted the same way. The text component used is the
 * textComponent held by the base class.
 */
package com.selverix.transform.gui.editors;

import com.selverix.framework.gui.Actions;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.cutter.TextPopupListener;
import com.selverix.transform.gui.Designer;
import com.selverix.transform.gui.action.FileMediator;
import com.selverix.transform.gui.dialogs.VariableDialog;
import com.selverix.transform.gui.model.ProjectModel;
import com.selverix.transform.gui.model.Variable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

public class VariablePopupMenu extends TextPopupListener
{
    // Variables listed directly in the popup; the rest are reachable through the dialog.
    private final int maxItems = 25;

    public VariablePopupMenu(JTextComponent textComponent)
    {
        super(textComponent);
    }

    public JPopupMenu createPopupMenu()
    {
        JPopupMenu popup = super.createPopupMenu();
        // With no open project, or a project with no variables, the base menu is returned
        // unchanged.
        ProjectModel project = FileMediator.getInstance().getCurrentProject();
        if (project != null)
        {
            List list = project.getVariables();
            if (list.size() > 0)
            {
                popup.addSeparator();
                Iterator iter = list.iterator();
                // The counter stops the loop after 25 items; for example, 30 variables give 25
                // entries and leave the iterator with 5 more.
                for (int varCount = 0; varCount < maxItems && iter.hasNext(); varCount++)
                {
                    Variable variable = (Variable) iter.next();
                    JMenuItem mi = new JMenuItem(variableAction(variable));
                    popup.add(mi);
                }
                // A variable left unread after the loop is what adds the extra entry; exactly 25
                // variables show no dialog entry.
                if (iter.hasNext())
                {
                    popup.addSeparator();
                    // A new dialog is created each time the menu is built, with the main frame as
                    // its parent.
                    final VariableDialog dialog = new VariableDialog(Designer.getMainFrame());
                    JMenuItem mi = new JMenuItem(dialogAction(dialog));
                    popup.add(mi);
                }
            }
        }
        return popup;
    }

    private Action variableAction(final Variable variable)
    {
        ActionListener listener = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                textComponent.replaceSelection(variable.getReference());
            }
        };
        // The reference text also serves as the menu item's label.
        return Actions.createNamedAction(listener, variable.getReference(), null, null, 0, 0, null);
    }

    private Action dialogAction(final VariableDialog dialog)
    {
        ActionListener listener = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                dialog.show();
                if (dialog.isAccepted() && dialog.hasSelectedVariable())
                {
                    Variable variable = dialog.getSelectedVariable();
                    textComponent.replaceSelection(variable.getReference());
                }
            }
        };
        return Actions.createNamedAction(listener, GuiResources.getDefaultString("variablePopupMore"), null, null, 0, 0, null);
    }
}
