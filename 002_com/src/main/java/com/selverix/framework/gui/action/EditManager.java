/*
 * Singleton that watches the keyboard focus manager's permanentFocusOwner property and keeps a
 * weak link to the last accepted component. Each command method reads that target again,
 * dispatches on the interfaces it implements, then calls updateActions, so enabled states and
 * names follow the result. The focus listener is registered once, in the private constructor, on
 * the first getInstance call.
 */
package com.selverix.framework.gui.action;

import com.selverix.framework.gui.ValueSource;
import com.selverix.framework.gui.cutter.TextPopupListener;
import com.selverix.framework.gui.cutter.UndoDocument;
import com.selverix.framework.gui.find.FindDialogs;
import com.selverix.framework.gui.find.FindReplaceDialog;
import com.selverix.framework.gui.find.Searchable;
import com.selverix.framework.gui.undo.UndoRedoHandler;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.undo.UndoManager;

/**
 * Routes the ten edit actions (undo, redo, cut, copy, paste, delete, find, find next, replace,
 * select all) to the component that last held the focus, and enables the actions for it.
 * Trees take part through UndoRedoHandler, ValueSource and Searchable; text components through
 * their TextPopupListener undo manager and the text clipboard methods. Focus moving into an
 * ignored component (tool bar, menu bar) or into the find dialog keeps the previous target.
 */
public class EditManager implements PropertyChangeListener {

    /**
     * Created on the first getInstance call, which also registers the focus listener.
     */
    private static EditManager instance;

    /**
     * Weak references to components whose subtrees never become the target. Entries whose
     * component has been collected stay in the list and are skipped by isIgnored.
     */
    private final List ignored = new ArrayList();
    /**
     * Weak so that a closed component can be garbage collected. getTarget then returns null, and
     * the next updateActions disables every action.
     */
    private WeakReference target = new WeakReference(null);

    private EditManager() {
        // Only permanent focus changes count, so temporary focus moves such as an open popup menu
        // do not retarget.
        KeyboardFocusManager.getCurrentKeyboardFocusManager()
            .addPropertyChangeListener("permanentFocusOwner", this);
    }

    public static EditManager getInstance() {
        if (instance == null)
            instance = new EditManager();
        return instance;
    }

    /**
     * Focus given to the component or its descendants does not change the edit target.
     */
    public void addIgnored(Component component) {
        ignored.add(new WeakReference(component));
    }

    public void propertyChange(PropertyChangeEvent e) {
        // A null new value, which means focus was cleared, keeps the previous target instead of
        // clearing it.
        Component c = (Component) e.getNewValue();
        if (c != null && !isIgnored(c)) {
            target = new WeakReference(c);
            updateActions();
        }
    }

    private boolean isIgnored(Component c) {
        // Any component inside a FindReplaceDialog window is ignored, so typing in the dialog
        // keeps the searched component as the target.
        if (SwingUtilities.getWindowAncestor(c) instanceof FindReplaceDialog)
            return true;
        for (Iterator i = ignored.iterator(); i.hasNext();) {
            Component ignore = (Component) ((WeakReference) i.next()).get();
            // isDescendingFrom is also true when c is the ignored component itself.
            if (ignore != null && SwingUtilities.isDescendingFrom(c, ignore))
                return true;
        }
        return false;
    }

    /**
     * The component the edit actions work on, or null.
     */
    public Component getTarget() {
        return (Component) target.get();
    }

    /**
     * Starts following the focus and brings the actions up to date.
     */
    public void refresh() {
        updateActions();
    }

    public Searchable getFindTarget() {
        Component c = getTarget();
        return (c instanceof Searchable) ? (Searchable) c : null;
    }

    /**
     * Tries an UndoDocument's own manager first, then a TextPopupListener among the document's
     * undoable edit listeners, taking the one nearest the end of the array. It returns null when
     * neither exists, which leaves undo and redo disabled for that text component.
     */
    private static UndoManager undoManagerOf(JTextComponent text) {
        Document doc = text.getDocument();
        // An UndoDocument whose manager is null falls through to the listener search.
        if (doc instanceof UndoDocument && ((UndoDocument) doc).getUndoManager() != null)
            return ((UndoDocument) doc).getUndoManager();
        if (doc instanceof AbstractDocument) {
            UndoableEditListener[] listeners = ((AbstractDocument) doc).getUndoableEditListeners();
            for (int n = listeners.length - 1; n >= 0; n--) {
                if (listeners[n] instanceof TextPopupListener)
                    return ((TextPopupListener) listeners[n]).getUndoManager();
            }
        }
        return null;
    }

    /**
     * Only trees need a selected path before copying. Every other component counts as having a
     * selection, so isValid alone decides.
     */
    private static boolean hasSelection(Component c) {
        if (c instanceof JTree)
            return ((JTree) c).getSelectionPath() != null;
        return true;
    }

    public void undo() {
        Component c = getTarget();
        // UndoRedoHandler is tested first, so a text component that also implements it uses its
        // handler and not the document's undo manager.
        if (c instanceof UndoRedoHandler) {
            ((UndoRedoHandler) c).undo();
        } else if (c instanceof JTextComponent) {
            UndoManager undo = undoManagerOf((JTextComponent) c);
            // canUndo is checked first because UndoManager.undo throws CannotUndoException when
            // nothing can be undone.
            if (undo != null && undo.canUndo())
                undo.undo();
        }
        updateActions();
    }

    public void redo() {
        Component c = getTarget();
        if (c instanceof UndoRedoHandler) {
            ((UndoRedoHandler) c).redo();
        } else if (c instanceof JTextComponent) {
            UndoManager undo = undoManagerOf((JTextComponent) c);
            // canRedo is checked first because UndoManager.redo throws CannotRedoException when
            // nothing can be redone.
            if (undo != null && undo.canRedo())
                undo.redo();
        }
        updateActions();
    }

    public void cut() {
        Component c = getTarget();
        // ValueSource wins over JTextComponent, so a component that is both uses its own cut
        // guarded by canCut.
        if (c instanceof ValueSource) {
            if (((ValueSource) c).canCut())
                ((ValueSource) c).cut();
        } else if (c instanceof JTextComponent) {
            ((JTextComponent) c).cut();
        }
        updateActions();
    }

    public void copy() {
        Component c = getTarget();
        if (c instanceof ValueSource) {
            // The same test, isValid plus hasSelection, sets the copy action's enabled state in
            // updateActions.
            if (((ValueSource) c).isValid() && hasSelection(c))
                ((ValueSource) c).copy();
        } else if (c instanceof JTextComponent) {
            ((JTextComponent) c).copy();
        }
        updateActions();
    }

    public void paste() {
        Component c = getTarget();
        if (c instanceof ValueSource) {
            if (((ValueSource) c).canPaste())
                ((ValueSource) c).paste();
        } else if (c instanceof JTextComponent) {
            ((JTextComponent) c).paste();
        }
        updateActions();
    }

    /**
     * Deletes the selection of the target.
     */
    public void delete() {
        Component c = getTarget();
        if (c instanceof ValueSource) {
            // Delete on a ValueSource is gated by canCut, which is also what updateActions uses to
            // enable the delete action.
            if (((ValueSource) c).canCut())
                ((ValueSource) c).delete();
        } else if (c instanceof JTextComponent) {
            JTextComponent text = (JTextComponent) c;
            // A read-only text component is left alone. Replacing the selection with empty text
            // removes the selected range.
            if (text.isEditable())
                text.replaceSelection("");
        }
        updateActions();
    }

    public void find() {
        Component c = getTarget();
        if (c instanceof Searchable)
            FindDialogs.showFindDialogFor(c);
        updateActions();
    }

    public void findNext() {
        Searchable s = getFindTarget();
        // Does nothing unless the target is Searchable and reports it can find next.
        if (s != null && s.canFindNext())
            s.findNext();
        updateActions();
    }

    public void replace() {
        Searchable s = getFindTarget();
        // The replace dialog opens for the target only when it says it can replace.
        if (s != null && s.canReplace())
            FindDialogs.showReplaceDialogFor((Component) s);
        updateActions();
    }

    public void selectAll() {
        Component c = getTarget();
        if (c instanceof JTextComponent) {
            // Focus is requested before selecting, so the component holding the selection is also
            // the focus owner.
            c.requestFocus();
            ((JTextComponent) c).selectAll();
        }
        updateActions();
    }

    /**
     * Enables and names the edit actions for the current target.
     */
    public void updateActions() {
        // Every flag starts false and every name starts at its action class's getName value. A
        // null target, or one of an unhandled type, therefore disables all ten actions.
        Component c = getTarget();
        boolean undo = false, redo = false, cut = false, copy = false, paste = false;
        boolean delete = false, find = false, findNext = false, replace = false, selectAll = false;
        String undoName = UndoAction.getName();
        String redoName = RedoAction.getName();
        String pasteName = PasteAction.getName();
        String findNextName = FindNextAction.getName();

        if (c instanceof UndoRedoHandler) {
            UndoRedoHandler handler = (UndoRedoHandler) c;
            undo = handler.isEnabled() && handler.hasUndo();
            redo = handler.isEnabled() && handler.hasRedo();
            // The handler's own labels replace the default undo and redo names.
            undoName = handler.getUndoName();
            redoName = handler.getRedoName();
        } else if (c instanceof JTextComponent) {
            UndoManager manager = undoManagerOf((JTextComponent) c);
            undo = manager != null && manager.canUndo();
            redo = manager != null && manager.canRedo();
        }

        if (c instanceof ValueSource) {
            ValueSource source = (ValueSource) c;
            cut = source.canCut();
            copy = source.isValid() && hasSelection(c);
            paste = source.canPaste();
            delete = source.canCut();
            pasteName = source.getPasteName();
        } else if (c instanceof JTextComponent) {
            JTextComponent text = (JTextComponent) c;
            // Equal start and end mean only a caret and no selection. With characters 3 to 7
            // selected, start is 3 and end is 7, so copy is on, and cut and delete are on too when
            // the component is editable.
            boolean selected = text.getSelectionStart() != text.getSelectionEnd();
            cut = selected && text.isEditable();
            copy = selected;
            // Paste needs only an editable component, not a selection.
            paste = text.isEditable();
            delete = selected && text.isEditable();
            // Needs at least one character. A component handled through the ValueSource branch
            // never gets select all.
            selectAll = text.getDocument().getLength() > 0;
        }

        // Checked separately from the branches above, so one component can be both a ValueSource
        // and Searchable.
        if (c instanceof Searchable) {
            Searchable searchable = (Searchable) c;
            find = true;
            // Find next also needs FindDialogs.hasSearchText() to be true.
            findNext = FindDialogs.hasSearchText() && searchable.canFindNext();
            replace = searchable.canReplace();
            findNextName = FindDialogs.describeSearch(searchable);
        }

        set(UndoAction.getAction(), undo, undoName);
        set(RedoAction.getAction(), redo, redoName);
        set(CutAction.getAction(), cut, null);
        set(CopyAction.getAction(), copy, null);
        set(PasteAction.getAction(), paste, pasteName);
        set(DeleteAction.getAction(), delete, null);
        set(FindAction.getAction(), find, null);
        set(FindNextAction.getAction(), findNext, findNextName);
        set(ReplaceAction.getAction(), replace, null);
        set(SelectAllAction.getAction(), selectAll, null);
    }

    /**
     * A null name keeps the action's current name. Cut, copy, delete, find, replace and select all
     * always pass null.
     */
    private static void set(Action action, boolean enabled, String name) {
        action.setEnabled(enabled);
        if (name != null)
            action.putValue(Action.NAME, name);
    }
}
