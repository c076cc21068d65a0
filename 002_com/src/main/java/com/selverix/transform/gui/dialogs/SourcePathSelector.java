/*
 * When the properties dialog is shown, reselects its stored source node in the source tree and
 * scrolls to it. The dialog registers this listener when it first creates its match-none checkbox.
 */
package com.selverix.transform.gui.dialogs;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.tree.TreePath;

class SourcePathSelector extends ComponentAdapter {
  
  private final TargetNodePropertiesDialog dialog;
  
  SourcePathSelector(TargetNodePropertiesDialog dialog) {
    this.dialog = dialog;
  }
  
  public void componentShown(ComponentEvent e) {

    // Skipped when match-none is checked, or when no source node is stored, since getPath needs a
    // node.
    if (! dialog.matchNoneBox.isSelected() && dialog.selectedNode != null) {

      // Builds the path from the node's chain of ancestors, so the tree can expand and select it.
      TreePath path = new TreePath(dialog.selectedNode.getPath());
      dialog.sourceTree.setSelectionPath(path);
      dialog.sourceTree.scrollPathToVisible(path);
    }
  }
}
