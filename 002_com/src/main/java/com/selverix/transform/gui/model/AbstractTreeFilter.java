/*
 * Shared tree-filter rules for data-format sources, built on BaseStructure. A path is shown only
 * when its last node sits at the exact requested depth and the flavor is 0. Drops are checked
 * against the same depth test. refreshModel prunes a target tree through the DefaultTreeModel, so
 * the view is told of each removal.
 */
package com.selverix.transform.gui.model;

import java.awt.dnd.DnDConstants;
import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

import com.selverix.transform.gui.tree.BaseNode;
import com.selverix.transform.gui.tree.MappingNode;
import com.selverix.transform.gui.tree.TargetNode;
import com.selverix.transform.gui.tree.XmlTreeNode;

public abstract class AbstractTreeFilter extends BaseStructure {

  // Initialization ------------------------------------------------------------

  protected AbstractTreeFilter(ProjectModel context, DataFormat container) {
    super(context, container);
  }

  protected AbstractTreeFilter(ProjectModel context, DataFormat container, FormatNode anotherOne) {
    super(context, container, anotherOne);
  }


  // XmlTreeFilter Implementation ------------------------------------

  public boolean isPathAllowed(TreePath path, int level) {
    // Only the exact depth counts. A last node at depth 2 passes for level 2 and fails for levels
    // 1 and 3. getLevel counts edges from the root, so the root is level 0.
    DefaultMutableTreeNode leaf = (DefaultMutableTreeNode) path.getLastPathComponent();
    return (leaf.getLevel() == level);
  }

  public boolean isSupportedType(int flavor) {
    // This is the inverse of isEnabledFor here: flavor 0 is shown but not enabled for expressions,
    // and any other flavor is the reverse.
    return (flavor == 0);
  }

  public boolean isVisibleAt(TreePath path, int flavor, int level) {
    return isPathAllowed(path, level) && isSupportedType(flavor);
  }

  public boolean isSelectable(TreePath path, int flavor, int level) {
    // No path is selectable through this filter, whatever its level or flavor.
    return false;
  }

  public boolean canDrop(TreePath path, XmlTreeNode copy, int operation, int level) {
    // A drop with no action is refused before any tree is inspected.
    if (operation == DnDConstants.ACTION_NONE) return false;
    // is path out of bounds ?
    if (path != null) {
      if (!isPathAllowed(path, level)) return false;
    }
    // with a target path, the copy must not have children
    if (path != null) return (copy.getChildCount() == 0);
    // does copy have mapped children ?
    Enumeration iter = copy.children();
    // With no target path, the copy is accepted only if all its direct children are leaves. A
    // single grandchild rejects it, and a childless copy passes.
    XmlTreeNode node;
    while (iter.hasMoreElements()) {
      node = (XmlTreeNode) iter.nextElement();
      if (node.getChildCount() > 0) return false;
    }
    return true;    
  }

  public void refreshModel(TargetNode node, DefaultTreeModel model) {
    // The user object must be a MappingNode or the cast fails. Only an element mapping that is not
    // a copy keeps the node; anything else is removed whole.
    MappingNode mapping = (MappingNode) node.getUserObject();
    if (mapping.getNodeType() == BaseNode.ELEMENT_TYPE &&
      mapping.getMappingType() != MappingNode.COPY_OF) {
      // direct record mapping: process its children
      int last = node.getChildCount()-1;
      TargetNode child;
      MutableTreeNode leaf;
      // traverse hierarchy
      for (int n=last; n>=0; n--) {
        // Children are visited from last to first because each removal shifts later indices down.
        // A forward loop would skip the node after each one removed.
        child = (TargetNode) node.getChildAt(n);
        mapping = (MappingNode) child.getUserObject();
        if (mapping.getNodeType() == BaseNode.ELEMENT_TYPE &&
          mapping.getMappingType() != MappingNode.COPY_OF) {
          // direct record mapping: keep the node but clear its children
          int lastChild = child.getChildCount()-1;
          for (int m=lastChild; m>=0; m--) {
            leaf = (MutableTreeNode) child.getChildAt(m);
            // removeNodeFromParent detaches the node and fires a removal event, so an open tree
            // updates without a reload.
            model.removeNodeFromParent(leaf);
          }
        }
        else model.removeNodeFromParent(child);
      }
    }
    else model.removeNodeFromParent(node);
  }

  public void refresh(TargetNode root) {
    // nothing for this parent
  }

  public boolean isEnabledFor(int expressionFlavor) {
    return (expressionFlavor != 0);
  }

}
