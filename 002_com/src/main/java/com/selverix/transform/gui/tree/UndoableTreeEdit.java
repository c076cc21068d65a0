/*
 * Undo entry for a single value change at one tree path: undo and redo write the old or the new
 * value straight back through the model's applyValueDirect.
 */
package com.selverix.transform.gui.tree;

import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.undo.AbstractUndoable;

import javax.swing.tree.TreePath;

public class UndoableTreeEdit extends AbstractUndoable {
    private UndoableTreeModel tree;
    private TreePath path;
    private Object oldValue;
    private Object newValue;

    private String presentationKey;

    public UndoableTreeEdit(UndoableTreeModel tree, TreePath path, Object oldValue, Object newValue) {
        this.tree = tree;
        this.path = path;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public void undo() {
        tree.applyValueDirect(path, oldValue);
    }

    public void redo() {
        tree.applyValueDirect(path, newValue);
    }

    public String getPresentationName() {
        String key = presentationKey;
        // With no key set, the undoTreePathValue resource string names the edit.
        if (key == null) key = "undoTreePathValue";
        return GuiResources.getDefaultString(key);
    }

    public void setPresentationName(String presentationKey) {
        // Takes a resource key, not display text; the key is looked up each time the name is
        // requested.
        this.presentationKey = presentationKey;
    }

}
