/*
 * A tree model that reports renames, insertions and removals to an UndoRedoHandler as undoable
 * edits while applying them. Renames go through applyValue, which turns string input into a new
 * user object, validates it, and shows an error instead of applying a rejected value. Inserts and
 * removals are wrapped in TreeNodeEdit objects that carry the tree, the parent path, this model,
 * the node and its index. The WithKey and Chained variants only fill in the presentation key or
 * the chained flag of the full methods.
 */
package com.selverix.transform.gui.tree;

import java.awt.Component;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.framework.gui.tree.ValidatingTreeModel;
import com.selverix.framework.gui.tree.TreeUserObject;
import com.selverix.framework.gui.undo.Undoable;
import com.selverix.framework.gui.undo.UndoRedoHandler;

public class UndoableTreeModel 
   extends DefaultTreeModel 
   implements ValidatingTreeModel
{
   /**
    * Receives every recorded edit; when a rename of a node that has no name yet is rejected, its
    * undo is called.
    */
   private UndoRedoHandler owner;

   public UndoableTreeModel(UndoRedoHandler owner, TreeNode root)
   {
      super(root);
      this.owner = owner;
   }

   public UndoableTreeModel(UndoRedoHandler owner, 
                            TreeNode root, boolean asksAllowsChildren) 
   {
      super(root, asksAllowsChildren);
      this.owner = owner;
   }

   /**
    * Returns null when the value is valid and "" when it is not; applyValue turns "" into the
    * standard message. An unchanged name is always valid. value must not be null; a new node's
    * name may be.
    */
   public String validateValue(TreePath path, Object value) {
      // Compares with the node's current text, so re-entering the same name always passes.
      if (value.toString() != null && value.toString().equals(path.getLastPathComponent().toString())) {
         return null;
      }
      else {
         // For example, "" gives "" (invalid) and "item" gives null (valid).
         return (value != null && value.toString() != null && value.toString().length() > 0) 
                ? null : "";
      }
   }

   // Creates the user object for a renamed node.
   public TreeUserObject renameObject(TreeUserObject oldObject, String newName) {
      // Ignores oldObject and builds a plain TreeUserObject carrying only the new name.
      return new TreeUserObject(newName);
   }

   public void valueForPathChanged(TreePath path, Object newValue)
   {
      // Swing calls this when a cell edit is committed, so an in-place edit goes through
      // validation and undo like any other rename.
      applyValue(path, newValue, false, null);
   }
   
   public void applyValueWithKey(TreePath path, Object newValue, String presentationKey) 
   {
      applyValue(path, newValue, false, presentationKey);
   }
   
   public void applyValueChained(TreePath path, Object newValue, boolean chained) 
   {
      applyValue(path, newValue, chained, null);
   }

   public void applyValue(TreePath path, 
                          Object newValue, boolean chained, String presentationKey)
   {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();

      Object oldValue = node.getUserObject();
      // A node of an XmlTree is renamed on a copy of its own object, whose caption is its name.
      if (oldValue instanceof BaseNode && newValue instanceof String && owner instanceof XmlTree) {
         BaseNode renamed = (BaseNode) ((XmlTree) owner).cloneUserObject(oldValue);
         renamed.setDisplayLabel((String) newValue);
         newValue = renamed;
      }
      // A TreeUserObject is replaced by the object renameObject builds, not by the bare string.
      if (oldValue instanceof TreeUserObject && newValue instanceof String) {
         TreeUserObject oldObject = (TreeUserObject) oldValue;
         newValue = renameObject(oldObject, (String) newValue);
      }

      String errorMessage = validateValue(path, newValue);
      if (errorMessage != null) {
         if (errorMessage.length() == 0) {
            errorMessage = GuiResources.format("validatingTreeModelInvalid", 
                                               new Object[] {newValue});
         }
         
         // The owner parents the error dialog only when it is a component.
         Component component = (owner instanceof Component) ? (Component) owner : null;
         GuiUtils.showErrorMessage(component, errorMessage);
      
         String oldName = (oldValue != null) ? oldValue.toString() : null;
         if (oldName == null || oldName.length() == 0) {
            // owner.undo reverses the last recorded edit, such as the insertion of this node, so
            // the tree is not left holding an unnamed node.
            owner.undo();
         }
         return;
      }

      // No edit is recorded for a node without a value or with an unnamed TreeUserObject, so
      // giving a new node its first name is not a separate undo step.
      boolean canUndo = (oldValue != null);
      if (canUndo && oldValue instanceof TreeUserObject) {
         canUndo = (((TreeUserObject) oldValue).getName() != null);
      }

      if (canUndo) {
         Undoable undo = new UndoableTreeEdit(this, path, oldValue, newValue);
         undo.setDone(chained);
         if (presentationKey != null) {
            undo.setPresentationName(presentationKey);
         }
         // The edit is recorded before the value changes, and chained is passed to setDone
         // unchanged.
         owner.addEdit(undo);
      }
      applyValueDirect(path, newValue);
   }

   public void applyValueDirect(TreePath path, Object newValue)
   {
      // changes the value without recording an undo edit
      super.valueForPathChanged(path, newValue);
   }

   public void insertChild(XmlTree tree, 
                           TreePath parentPath, MutableTreeNode newChild, int index)
   {
      insertChildFull(tree, parentPath, newChild, index, false, null);
   }

   public void insertChildWithKey(XmlTree tree, 
                                  TreePath parentPath, MutableTreeNode newChild, int index, String presentationKey)
   {
      insertChildFull(tree, parentPath, newChild, index, false, presentationKey);
   }

   public void insertChildChained(XmlTree tree, 
                                  TreePath parentPath, MutableTreeNode newChild, int index, boolean chained) 
   {
      insertChildFull(tree, parentPath, newChild, index, chained, null);   
   }

   public void insertChildFull(XmlTree tree, 
                               TreePath parentPath, 
                               MutableTreeNode newChild, 
                               int index, 
                               boolean chained, 
                               String presentationKey)
   {
      // null stands for no captured expansion state, since a new node has none; the edit is added
      // before the node goes in.
      Undoable undo = new TreeNodeEdit(tree, null, 
                                       parentPath, this, newChild, index, true);
      undo.setDone(chained);
      if (presentationKey != null) {
         undo.setPresentationName(presentationKey); 
      }
      owner.addEdit(undo);

      MutableTreeNode parent = (MutableTreeNode) parentPath.getLastPathComponent();
      insertNodeInto(newChild, parent, index);
   }

   public void removeNode(XmlTree tree, TreePath path)
   {
      removeNodeFull(tree, path, false, null);
   }

   public void removeNodeWithKey(XmlTree tree, 
                                 TreePath path, String presentationKey)
   {
      removeNodeFull(tree, path, false, presentationKey);
   }

   public void removeNodeChained(XmlTree tree, TreePath path, boolean chained)
   {
      removeNodeFull(tree, path, chained, null);
   }

   public void removeNodeFull(XmlTree tree, 
                              TreePath path, 
                              boolean chained, 
                              String presentationKey)
   {
      try
      {
         // The expansion state at path is captured first, while the nodes are still in the tree.
         List list = tree.captureExpansionState(path);
         
         MutableTreeNode node = (MutableTreeNode) path.getLastPathComponent();
         
         TreePath parentPath = path.getParentPath();
         MutableTreeNode parent = (MutableTreeNode) parentPath.getLastPathComponent();
         // The index must be read before removeNodeFromParent detaches the node from parent.
         int index = parent.getIndex(node);
   
         Undoable undo = new TreeNodeEdit(tree, list, 
               parentPath, this, node, index, false);
   
         undo.setDone(chained);
         if (presentationKey != null) {
            undo.setPresentationName(presentationKey); 
         }
         
         removeNodeFromParent(node);
         // Unlike insertions, the edit is recorded after the removal.
         owner.addEdit(undo);
      }
      catch (Exception ex)
      {
         // Runtime exceptions pass through unchanged, and checked ones are wrapped.
         throw (ex instanceof RuntimeException) ? (RuntimeException) ex : new RuntimeException(ex);
      }
   }
}
