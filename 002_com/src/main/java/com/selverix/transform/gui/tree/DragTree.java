/*
 * Turns an XmlTree into a drag source with clipboard commands and its own undo stack. A drag runs
 * as beginDrag, then repeated dragOver, then endDrag. beginDrag stores the path and a PathTree
 * image that the later calls read; dragOver picks the cursor and gesture and moves the image;
 * endDrag either drops or cancels. The dragging flag and dragPath are shared with the cell
 * renderer, which greys the dragged subtree. Cut, copy and delete work on the selection, and each
 * change to the undo stack refreshes the shared EditManager actions.
 */
package com.selverix.transform.gui.tree;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.RootPaneContainer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

import com.selverix.framework.gui.ValueSource;
import com.selverix.framework.gui.action.EditManager;
import com.selverix.framework.gui.action.PasteAction;
import com.selverix.framework.gui.dnd.DragAdapter;
import com.selverix.framework.gui.dnd.DragController;
import com.selverix.framework.gui.dnd.DropTarget;
import com.selverix.framework.gui.undo.UndoRedoHandler;
import com.selverix.framework.gui.undo.UndoRedoStack;
import com.selverix.framework.gui.undo.Undoable;

public class DragTree extends XmlTree
   implements DragController, ValueSource, UndoRedoHandler 
{
   /**
    * Holds the edits passed in through addEdit and answers the undo and redo queries below.
    */
   private UndoRedoStack undoManager;

   protected RootPaneContainer rootContainer;
   /**
    * Set by beginDrag and read by the renderer, dragOver and setDropOperation; it is not cleared
    * when a drag ends.
    */
   transient TreePath dragPath;
   private transient PathTree dragSession;
   private transient Cursor originalCursor;
   /**
    * True from the first dragOver until cancelDrag; the renderer greys rows only while it is set.
    */
   transient boolean dragging;
   /**
    * Gesture from the last dragOver, kept so that a change can trigger a repaint.
    */
   transient int dropGesture;

   /**
    * Selection path and time recorded by copy, exposed through the getters and setters below.
    */
   protected TreePath savedPath;
   protected Date savedTime;

   public DragTree(RootPaneContainer rootContainer)
   { 
      super();

      this.rootContainer = rootContainer;
      // rootContainer must also be a Component; this cursor is put back in endDrag.
      originalCursor = ((Component) rootContainer).getCursor();

      Container contentPane = rootContainer.getContentPane();
      // Mouse, key and focus events from this tree all go to one adapter bound to the content pane
      // and to this tree as controller.
      DragAdapter adapter = new DragAdapter(contentPane, this);

      addMouseListener(adapter);
      addMouseMotionListener(adapter);
      addKeyListener(adapter);
      addFocusListener(adapter);
      addKeyListener(new DragKeyHandler(this)); 

      undoManager = new UndoRedoStack();
   }

   protected void installRenderer() {
      setCellRenderer(new DragCellRenderer(this));
   }

   /* *****************************************************************
    * IMPLEMENTS DragController
    */

   public boolean isOverCell(MouseEvent e)
   {
      TreePath path = getPathForLocation(e.getX(), e.getY());
      return isValidPath(path);
   }

   public void clearCellHover() {}
   public void setCellHover() {}

   public boolean beginDrag(MouseEvent e)
   {
      // Reset so that the first dragOver of this drag counts as a start and repaints.
      dragging = false;

      TreePath path = getPathForLocation(e.getX(), e.getY()); 
      if (!isValidPath(path)) {
         return false;
      }

      dragPath = path;
      // The PathTree holds the floating image for this path, which dragOver moves and endDrag
      // hides.
      dragSession = new PathTree(this, path, rootContainer);

      return true;
   }

   /**
    * Needs a successful beginDrag first, since dragPath and dragSession are used here without null
    * checks.
    */
   public void dragOver(MouseEvent e, DropTarget dropTarget, Point pointPressed)
   {
      int oldGesture = dropGesture;
      dropGesture = defaultOperation();   
      if (dropTarget != null) {
         // A target's own operation overrides the default, and -1 from it rules out a drop.
         dropGesture = dropTarget.dropOperation(e);
      }

      boolean drop = 
         (dropTarget != null && dropTarget.canDrop(e) && dropGesture != -1);
     
      int operation = operationFor(e, dropTarget);
      ((Component) rootContainer).setCursor(cursorFor(drop, operation));

      Point point = e.getPoint();
      Rectangle pathBounds = getPathBounds(dragPath);
      // Keeps the grab offset. With the row at (20,40), the press at (25,45) and the pointer at
      // (60,100), the image goes to (55,95).
      point = new Point(pathBounds.x + point.x - pointPressed.x, 
                        pathBounds.y + point.y - pointPressed.y);

      dragSession.showAt(dropGesture, point, this);

      // Repaints only when a drag starts or the gesture changes, not on every move.
      if (!dragging || oldGesture != dropGesture) {
         dragging = true; 
         repaint(); 
      }
   }

   public boolean canDrag(MouseEvent e) { return true; }

   public void endDrag(MouseEvent e, DropTarget dropTarget)
   {
      if (dragSession != null) {
         dragSession.hide();
      }
      
      ((Component) rootContainer).setCursor(originalCursor);

      // The drop happens only with a drag path and a target that accepts this event; any other
      // ending cancels.
      if (dragPath != null && dropTarget != null && dropTarget.canDrop(e))
         dropTarget.drop(e);
      else
         cancelDrag(); 
   }

   public void cancelDrag()
   {
      if (dragging) {
         dragging = false; 
         repaint(); 
      }
   }

   /**
    * Only a move removes the source node, while copy and link leave the tree as it is. With an
    * UndoableTreeModel the removal is recorded as an edit under the key undoTreeNodeMoving.
    */
   public void setDropOperation(int operation)
   {
      if (operation == DnDConstants.ACTION_MOVE) {
         MutableTreeNode node = (MutableTreeNode) dragPath.getLastPathComponent();
         DefaultTreeModel treeModel = (DefaultTreeModel) getModel();
         if (treeModel instanceof UndoableTreeModel) {
            ((UndoableTreeModel) treeModel).removeNodeWithKey(this, dragPath, "undoTreeNodeMoving");
         }
         else {
            treeModel.removeNodeFromParent(node);
         }
      }
   }

   /**
    * Ctrl alone gives copy, and Alt alone gives link (0) if acceptDrop allows it. Everything else,
    * including both keys or neither, gives move when the drag path may be moved, and copy
    * otherwise.
    */
   public int operationFor(MouseEvent e, DropTarget dropTarget)
   {
      int modifier = e.getModifiers();
      boolean ctrl = ((modifier & InputEvent.CTRL_MASK) == InputEvent.CTRL_MASK);
      boolean alt = ((modifier & InputEvent.ALT_MASK) == InputEvent.ALT_MASK);

      if (ctrl && !alt) {
         return DnDConstants.ACTION_COPY;
      }

      // operation 0 stands for a link here
      if (acceptDrop(dropTarget, 0) && 
          !ctrl && alt) 
      {
         return 0;
      }

      return (acceptDrop(dropTarget, DnDConstants.ACTION_MOVE)) ? 
              DnDConstants.ACTION_MOVE : 
              DnDConstants.ACTION_COPY;
   }

   /**
    * Judged by the drag path alone; dropTarget is not read. Copy and link need only a valid path,
    * move also needs isNonRoot to accept the path, and any other operation is refused.
    */
   public boolean acceptDrop(DropTarget dropTarget, int operation)
   {
      TreePath path = getDragPath();
      if (!isValidPath(path)) {
         return false;
      }

      if (operation == DnDConstants.ACTION_COPY ||
          operation == 0) 
      {
         return true;
      }
      else if (operation == DnDConstants.ACTION_MOVE) {
         return isNonRoot(path);
      }
      else {
         return false;
      }
   }

   public int defaultOperation()
   {
      return DnDConstants.ACTION_NONE;
   }

   public boolean isValidPath(TreePath path)
   {
      // Here any non-null path counts as valid.
      return (path != null);
   }

   public TreePath getDragPath() 
   { 
      return dragPath;
   }

   public PathTree getDragSession()
   {
      return dragSession;
   }

   /* *****************************************************************
    * ESTABLISHES CURSORS
    */

   public static Cursor cursorFor(boolean drop, int operation)
   {
      Cursor cursor = null; 
      // Picks the drop or no-drop variant of the link, copy or move cursor; any other operation
      // returns null.
      switch (operation) {
         case 0:
           if (drop) {
               cursor = DragSource.DefaultLinkDrop;
            }
            else {
               cursor = DragSource.DefaultLinkNoDrop;
            }
            break;

         case DnDConstants.ACTION_COPY:
           if (drop) {
               cursor = DragSource.DefaultCopyDrop;
            }
            else {
               cursor = DragSource.DefaultCopyNoDrop;
            }
            break;

         case DnDConstants.ACTION_MOVE: 
            if (drop) {
               cursor = DragSource.DefaultMoveDrop;
            }
            else {
               cursor = DragSource.DefaultMoveNoDrop;
            }
      }
      return cursor;
   }

   /* *****************************************************************
    * IMPLEMENTS ValueSource
    */

   public boolean canCut()
   {
      // Cut needs a selection that can be both copied and deleted.
      return (canCopy() && canDelete());
   }

   /**
    * This is cut. The copy must run first, since removing the node changes the selection that
    * copy reads.
    */
   public void cut()
   {
      copy();
      delete();
   }

   public boolean canCopy()
   {
      return isValidPath(getSelectionPath());
   }

   public void copy() 
   {
      // The path and time are recorded before the path goes to the clipboard, so getSavedPath and
      // getSavedTime reflect the last copy.
      savedPath = getSelectionPath();
      savedTime = new Date();
      copyPathToClipboard(savedPath);
   }

   /**
    * Always false, so Ctrl+V in DragKeyHandler never reaches paste.
    */
   public boolean canPaste()
   {
      return false;
   }

   public void paste() {}

   public boolean canDelete()
   {
      // A selection that isNonRoot rejects cannot be deleted.
      return isNonRoot(getSelectionPath());
   }

   public void delete() 
   { 
      // Repeats the check in canDelete, so a direct call with a rejected selection does nothing.
      TreePath path = getSelectionPath();
      if (isNonRoot(path)) {
         removeNode(path);
      }
   }

   public String getPasteName()
   { 
      return PasteAction.getName(); 
   }

   public TreePath getSavedPath() {
      return savedPath;
   }

   public void setSavedPath(TreePath path) {
      savedPath = path;
   }

   public Date getSavedTime() {
      return savedTime;
   }

   public void setSavedTime(Date time) {
      savedTime = time;
   }

   // Greys out the dragged subtree while a drag is in progress.
   private static class DragCellRenderer extends PathFontCellRenderer {

      private final DragTree dragTree;

      public DragCellRenderer(DragTree dragTree) {
         this.dragTree = dragTree;
      }

      public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
                                           boolean expanded, boolean leaf, int row, boolean hasFocus)
      {
         Component c = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
         if (dragTree.dragging && (dragTree.dragPath != null)) {
            // TreePath.isDescendant is true for the path itself, so the dragged row is greyed
            // along with every row below it.
            TreePath path = tree.getPathForRow(row);
            boolean flag = this.dragTree.dragPath.isDescendant(path);

            if (flag) {
               Icon disabledIcon = getDisabledIcon();
               // Keeps the normal icon when the renderer has no disabled one.
               if (disabledIcon != null) {
                  setIcon(disabledIcon);
               }
               setForeground(Color.gray);
            }
         }
         return c;
      }
   }

   /**
    * Handles Ctrl+X (cut), Ctrl+C (copy) and Ctrl+V (paste) on key release. The same keys with
    * Shift held do nothing.
    */
   protected static class DragKeyHandler extends KeyAdapter {

      private final DragTree dragTree;

      protected DragKeyHandler(DragTree dragTree) {
         this.dragTree = dragTree;
      }

      public void keyReleased(KeyEvent e)
      {
         int key = e.getKeyCode();
         if (e.isControlDown()) {
            switch (key) {
               case KeyEvent.VK_X:
                  if (e.isControlDown() && !e.isShiftDown() &&
                      dragTree.canCut())
                  {
                     dragTree.cut();
                  }
                  break;

               case KeyEvent.VK_C:
                  if (e.isControlDown() && !e.isShiftDown() &&
                      dragTree.canCopy())
                  {
                     dragTree.copy();
                  }
                  break;

               case KeyEvent.VK_V:
                  if (e.isControlDown() && !e.isShiftDown() &&
                      dragTree.canPaste())
                  {
                     dragTree.paste();
                  }
                  break;
            }
         }
      }
   }

   public void clearHistory() {
      // Every change to the stack calls updateActions so that the undo and redo action states
      // follow it; the query methods below do not.
      undoManager.clearHistory();
   
      EditManager.getInstance().updateActions();
   }

   public void addEdit(Undoable undoable) {
      undoManager.addEdit(undoable);
      
      EditManager.getInstance().updateActions();
   }
      
   public boolean hasUndo() {
      return undoManager.hasUndo();
   }

   public void undo() {
      undoManager.undo();
      
      EditManager.getInstance().updateActions();
   }

   public boolean hasRedo() {
      return undoManager.hasRedo();
   }

   public void redo() {
      undoManager.redo();
      
      EditManager.getInstance().updateActions();
   }

   public String getUndoName() {
      return undoManager.getUndoName();
   }

   public String getRedoName() {
      return undoManager.getRedoName();
   }

   public boolean isUndoLocked() {
      // Undo is never locked for this tree.
      return false;
   }
}
