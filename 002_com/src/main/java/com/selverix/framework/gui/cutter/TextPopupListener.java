/*
 * Gives a text component an undo history and a right-click edit menu. Each undoable edit it
 * receives goes into its own UndoManager. Each edit, caret move and focus gain calls EditManager's
 * updateActions. On a popup trigger it focuses the component and builds a new menu. The menu's
 * item states come from the editable flag, the selection, the undo history and the document length
 * at that moment, and its items act directly on the component and the UndoManager.
 */
package com.selverix.framework.gui.cutter;

import com.selverix.framework.gui.Actions;
import com.selverix.framework.gui.action.RedoAction;
import com.selverix.framework.gui.action.DeleteAction;
import com.selverix.framework.gui.action.CopyAction;
import com.selverix.framework.gui.action.EditManager;
import com.selverix.framework.gui.action.SelectAllAction;
import com.selverix.framework.gui.action.CutAction;
import com.selverix.framework.gui.action.UndoAction;
import com.selverix.framework.gui.action.PasteAction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.JTextComponent;
import javax.swing.undo.UndoManager;

/**
 * Gives a text component an undo manager and a popup menu with the edit commands (undo, redo,
 * cut, copy, paste, delete, select all), and keeps the edit actions up to date while the text
 * and its selection change.
 */
public class TextPopupListener extends MouseAdapter
    implements FocusListener, CaretListener, UndoableEditListener
{
    /**
     * The component whose text the menu items act on, and whose enabled and editable flags decide
     * whether a menu appears and which items are active.
     */
    protected JTextComponent textComponent;
    /**
     * Filled here by undoableEditHappened. The Undo and Redo items move through it, and
     * getUndoManager hands it to other code.
     */
    private UndoManager undoManager = new UndoManager();

    public TextPopupListener(JTextComponent textComponent)
    {
        this.textComponent = textComponent;
    }

    public UndoManager getUndoManager()
    {
        return undoManager;
    }

    public void undoableEditHappened(UndoableEditEvent e)
    {
        undoManager.addEdit(e.getEdit());
        EditManager.getInstance().updateActions();
    }

    public void caretUpdate(CaretEvent e)
    {
        EditManager.getInstance().updateActions();
    }

    public void focusGained(FocusEvent e)
    {
        EditManager.getInstance().updateActions();
    }

    public void focusLost(FocusEvent e)
    {
    }

    /**
     * Both press and release are checked because platforms differ on which of the two is the popup
     * trigger.
     */
    public void mousePressed(MouseEvent e)
    {
        showPopupIfTrigger(e);
    }

    public void mouseReleased(MouseEvent e)
    {
        showPopupIfTrigger(e);
    }

    private void showPopupIfTrigger(MouseEvent e)
    {
        // A disabled component gets no menu. The component takes the focus before the menu opens,
        // and a new menu is built each time so its item states are current.
        if (e.isPopupTrigger() && textComponent.isEnabled())
        {
            textComponent.requestFocus();
            JPopupMenu popup = createPopupMenu();
            popup.show(textComponent, e.getX(), e.getY());
        }
    }

    /**
     * Builds the popup with the edit commands for this text component.
     */
    public JPopupMenu createPopupMenu()
    {
        // Item states are computed once, when the menu is built. An empty selection (start equal
        // to end, such as 5 and 5) disables cut, copy and delete.
        boolean editable = textComponent.isEditable();
        boolean selected = textComponent.getSelectionStart() != textComponent.getSelectionEnd();
        JPopupMenu popup = new JPopupMenu();

        // The undo and redo handlers check the manager again, since its state may change between
        // building the menu and clicking the item.
        popup.add(item(UndoAction.getName(), editable && undoManager.canUndo(), new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (undoManager.canUndo())
                    undoManager.undo();
            }
        }));
        popup.add(item(RedoAction.getName(), editable && undoManager.canRedo(), new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (undoManager.canRedo())
                    undoManager.redo();
            }
        }));
        popup.addSeparator();
        popup.add(item(name(CutAction.getAction()), editable && selected, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                textComponent.cut();
            }
        }));
        popup.add(item(name(CopyAction.getAction()), selected, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                textComponent.copy();
            }
        }));
        popup.add(item(PasteAction.getName(), editable, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                textComponent.paste();
            }
        }));
        popup.add(item(name(DeleteAction.getAction()), editable && selected, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Replacing the selection with an empty string removes the selected text without
                // touching the clipboard.
                textComponent.replaceSelection("");
            }
        }));
        popup.addSeparator();
        // Select all is enabled only when the document holds at least one character.
        popup.add(item(name(SelectAllAction.getAction()), textComponent.getDocument().getLength() > 0, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                textComponent.selectAll();
            }
        }));
        return popup;
    }

    private static String name(Action action)
    {
        // Uses the value stored under Action.NAME as the item text.
        return (String) action.getValue(Action.NAME);
    }

    private static JMenuItem item(String name, boolean enabled, ActionListener listener)
    {
        // The listener is wrapped in a named action without an icon. The enabled flag is set on
        // the item afterwards, so it wins over the state the item took from the action.
        Action action = Actions.createNamedActionNoIcon(listener, name, null, null, 0, 0);
        JMenuItem item = new JMenuItem(action);
        item.setEnabled(enabled);
        return item;
    }
}
