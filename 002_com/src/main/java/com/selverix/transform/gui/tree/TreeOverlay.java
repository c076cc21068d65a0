package com.selverix.transform.gui.tree;

import com.selverix.framework.gui.TreeConnectionPainter;
import com.selverix.transform.gui.dialogs.EditorDialog;

import java.awt.Graphics2D;
import java.util.HashSet;
import java.util.Set;

import javax.swing.tree.TreePath;

// overlay that paints connections between rows of the source tree and the target tree
public class TreeOverlay extends TreeConnectionPainter
{
   // trees which are reflected in the overlay
   private FlatDataTree sourceTree;
   private FlatDefinitionTree targetTree;

   public TreeOverlay(EditorDialog parentDialog, FlatDataTree sourceTree, FlatDefinitionTree targetTree)
   {
      super(parentDialog);
      this.sourceTree = sourceTree;
      this.targetTree = targetTree;
   }

   /**
    * Both trees are connected to the painter.
    */
   public void registerTrees()
   {
      Set treeSet = new HashSet<>();
      treeSet.add(sourceTree);
      treeSet.add(targetTree);
      setComponents(treeSet);
   }

   protected void drawPaths(Graphics2D g2, boolean drawSelectedPaths)
   {
      // The loop walks the visible rows of the source tree; targetRow and targetPath refer to that
      // tree. Rows under collapsed nodes are not counted, so they get no line.
      int countTargetRows = sourceTree.getRowCount();

      for (int targetRow = 0; targetRow < countTargetRows; targetRow++)
      {
         TreePath targetPath = sourceTree.getPathForRow(targetRow);

         Object node = targetPath.getLastPathComponent();
         
         // only record nodes of the source tree are connected with the target tree
         if (node instanceof FlatDataTree.RecordNode)
         {
            TreePath[] paths = sourceTree.getCorrespondingPaths(targetPath, targetTree);
   
            if (paths.length > 0)
            {
               // Only the first matching target path is connected. Further matches are not drawn.
               drawConnection(g2, sourceTree, targetPath, targetTree, paths[0], drawSelectedPaths);
            }
         }
      }
   }
}
