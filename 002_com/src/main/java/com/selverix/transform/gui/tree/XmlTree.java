package com.selverix.transform.gui.tree;

import com.selverix.framework.gui.Actions;
import com.selverix.framework.gui.HighlightMenuItem;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.framework.gui.find.FindDialogs;
import com.selverix.framework.gui.find.FindReplaceDialog;
import com.selverix.framework.gui.find.Searchable;
import com.selverix.framework.gui.tree.CopyableNode;
import com.selverix.framework.gui.tree.RootNode;
import com.selverix.framework.gui.tree.ValidatingTreeModel;
import com.selverix.framework.gui.laf.SelverixMenuBar;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.jdom.Namespace;

/**
 *  Provides the implementation of the tree for XML files
 * 
 *
 */

public class XmlTree extends JTree implements ClipboardOwner, Searchable {

  /**
   * Constructs an XmlTree
   */
  public XmlTree() {
    super();
    setupTree();
  }

  /**
   * Create a tree with nodes specified in <code>root</code>.
   *
   * @param root     Tree nodes
   */
  public XmlTree(TreeNode root) {
    super(root);
    setupTree();
  }

  /**
   * Create a tree where each item is a root node that contains child nodes
   * specified in the elements of the <code>value</code> Hashtable.
   *
   * @param value    Hashtable of items
   */
  public XmlTree(Hashtable value) {
    super(value);
    setupTree();
  }

  /**
   * Create a tree where each item is a root node that contains child nodes
   * specified in the elements of the <code>value</code> Vector.
   *
   * @param value    Vector of items
   */
  public XmlTree(Vector value) {
    super(value);
    setupTree();
  }

  /**
   * Create a tree where each item is a root node that contains child nodes
   * specified in the elements of the <code>value</code> Object[].
   * 
   * @param value    Array of objects
   */
  public XmlTree(Object[] value) {
    super(value);
    setupTree();
  }

  /**
   * Create a tree specifed by the model.
   *
   * @param newModel  The TreeModel to display
   */
  public XmlTree(TreeModel newModel) {
    super(newModel);
    setupTree();
  }

  /**
   * Create a tree with nodes specified in <code>root</code>.
   * The <code>asksAllowsChildren</code> indicates if each node determines if
   * it can have children by asking it directly
   *
   * @param root     Tree nodes
   * @param asksAllowsChildren  true if the nodes determines if it can have 
   *                            child nodes
   */
  public XmlTree(TreeNode root, boolean asksAllowsChildren) {
    super(root, asksAllowsChildren);
    setupTree();
  }

  private void setupTree() {

    largeModel = true;
    // Registration is needed for the tree to show the per-node tooltips from
    // getToolTipText(MouseEvent).
    ToolTipManager.sharedInstance().registerComponent(this);

    // Allow only a single selection
    getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

    // Give a line for the tree
    putClientProperty("JTree.lineStyle", "Angled");

    setShowsRootHandles(true);
    // Triple click on item toggles children
    setToggleClickCount(3);
    // The double-click handling in MouseEditAdapter relies on the toggle count of 3 set above.
    // With JTree's default of 2, a double-click would also expand or collapse the node.
    addMouseListener(new MouseEditAdapter(this));
    addKeyListener(new KeyActionAdapter(this));
    // Repaint when the selection changes
    addTreeSelectionListener(new TreeSelectionListener() {
      public void valueChanged(TreeSelectionEvent e) {
        repaint();
      }
    });

    // renderer and editor
    installRendererAndEditor();
  }

  /**
   * Returns true if the nodes in the tree can be edited, else false
   *
   * @return true if the nodes in the tree can be edited, else false
   */
  public boolean canEditNodes() {
    return isEditable();
  }

  /**
   * Returns true if the whole tree can be optimized
   *
   * @return true if the whole tree can be optimized
   */
  public boolean canOptimizeWholeTree() {
    return false;
  }

  /**
   * Optimize all nodes under the given <code>path</code>
   *
   * @param path  TreePath of the subtree to be optimized
   */
  protected void optimizePath(TreePath path) {
    // No confirmation key is passed, so optimizing from this path runs without asking.
    optimizeSubtree(path, null);
  }

  /**
   * Optimize all nodes under the given <code>path</code>
   * 
   * @param rootPath  TreePath of the subtree to be optimized
   * @param keyResource  The key for the confirmation message
   */
  protected void optimizeSubtree(final TreePath rootPath, final String keyResource) {

    // A null keyResource skips the confirmation. A null rootPath works on the whole tree.
    int ret = JOptionPane.YES_OPTION;
    if (keyResource != null) {
      /*
       * optional confirmation
       */
      final String message = GuiResources.getDefaultString(keyResource);
      ret = GuiUtils.askYesNo(this, message);
    }
    if (ret == JOptionPane.YES_OPTION) {
      Collection paths = collectTrimmablePaths(rootPath);

      // chain the undo entries after the first one
      boolean chained = false;
      // With an UndoableTreeModel, only the first removal opens a new undo entry. The later ones
      // are chained to it, so one undo restores everything this optimization removed.
      for (final Iterator iter = paths.iterator(); iter.hasNext();) {
        final TreePath path = (TreePath) iter.next();
        DefaultTreeModel model = (DefaultTreeModel) getModel();
        if (model instanceof UndoableTreeModel) {
          UndoableTreeModel uModel = (UndoableTreeModel) model;
          uModel.removeNodeFull(this, path, chained, "optimizeUndo");
          
          // the 2nd and subsequent will need to be chained
          if (!chained) {
            chained = true;
          }
        } else {
          MutableTreeNode node = (MutableTreeNode) path.getLastPathComponent();
          model.removeNodeFromParent(node);
        }
      }

      // The removed nodes may have held the selection. Row 0 is selected only if any row is left.
      if (getRowCount() > 0) {
        // reset selection to first row
        setSelectionRow(0);
      }
    }
  }

  /**
   * Creates the Optimize action
   *
   * @param path
   * @return action
   */
  public Action createOptimizeAction(final TreePath path) {
    ActionListener listener = new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        optimizePath(path);
      }
    };
    return Actions.createActionWithIcon(listener, "optimize", "optimizeToolTip", 0, 0);
  }

  /**
   * Returns disjoint paths. A trimmed node's entry replaces those of its descendants, so no path
   * lies inside another, and removing them in any order leaves the rest valid. The start node
   * itself is never included, only its descendants. A null path starts at the model root.
   * onBeforeCollect and onAfterCollect bracket the walk for subclasses.
   */
  protected Collection collectTrimmablePaths(TreePath path) {
    onBeforeCollect();
    final List list = new ArrayList();
    DefaultMutableTreeNode root = (DefaultMutableTreeNode) getModel().getRoot();

    // allow for subtree
    if (path != null) {
      root = (DefaultMutableTreeNode) path.getLastPathComponent();
    }
    for (final Enumeration children = root.children(); children.hasMoreElements();) {
      final DefaultMutableTreeNode node = (DefaultMutableTreeNode) children.nextElement();
      trimNode(list, node);
    }

    // filter out null paths
    for (final Iterator iter = list.iterator(); iter.hasNext();) {
      if (iter.next() == null) {
        iter.remove();
      }
    }
    onAfterCollect();
    return list;
  }

  protected void onBeforeCollect() {
  }

  protected void onAfterCollect() {
  }

  protected boolean canTrimNode(DefaultMutableTreeNode node) {
    return false;
  }

  /**
   * Post-order walk. Returns true only when this node and its whole subtree can be trimmed. In
   * that case it has left exactly one entry at the end of the list for itself, either its path or
   * a null placeholder. A node that returns false may still have left entries for trimmable
   * descendants, and those stay in the list.
   */
  protected boolean trimNode(final List list, final DefaultMutableTreeNode root) {
    final boolean optimized = canTrimNode(root);
    boolean allChildrenTrimmed = true; // all children trimmed unless discovered otherwise
    for (final Enumeration children = root.children(); children.hasMoreElements();) {
      final DefaultMutableTreeNode child = (DefaultMutableTreeNode) children.nextElement();
      final boolean trimmableChild = trimNode(list, child);
      if (!trimmableChild) {
        allChildrenTrimmed = false;
      }
    }
    if (optimized && allChildrenTrimmed) {
      // remove the node path we just recursed into
      final int count = root.getChildCount();
      // Every child returned true, so each left exactly one entry, and those are the last
      // getChildCount() entries. They are replaced by a single entry for this node. Example: three
      // trimmable leaf children leave three entries at the end; the sublist from size - 3 to size
      // is cleared before this node's entry is added.
      final int size = list.size();
      list.subList(size - count, size).clear();
      boolean trim = isTrimForced();

      // nodes of type 5 and nodes that are no XmlTreeNode are always trimmed
      if (root instanceof XmlTreeNode) {
        XmlTreeNode node1 = (XmlTreeNode) root;
        trim = trim || node1.getNodeType() == BaseNode.PARENT_TYPE;
      } else {
        trim = true;
      }
      // A null keeps the count at one entry per trimmable node, which the parent's sublist removal
      // depends on, when this node is trimmable but not to be removed itself. The nulls are
      // dropped at the end of collectTrimmablePaths.
      list.add(trim ? new TreePath(root.getPath()) : null);
    }
    return optimized && allChildrenTrimmed;
  }

  /**
   * Populate the popup menu
   * 
   * @param popup
   */
  public void populatePopupMenu(final JPopupMenu popup, final TreePath path) {
    int count = popup.getComponentCount();
    if (count > 0) {
      // A separator is added only when the menu already holds items. count is advanced past it so
      // the Optimize item follows the separator.
      popup.insert(SelverixMenuBar.newSeparator(), count++);
    }
    JMenuItem miOptimize = new HighlightMenuItem(createOptimizeAction(path));
    if (path == null) {
      // A null path stands for the whole tree, which canOptimizeWholeTree disables by default.
      miOptimize.setEnabled(canOptimizeWholeTree());
    }
    popup.insert(miOptimize, count);
  }

  protected boolean isTrimForced() {
    return false;
  }

  protected void reopenEditorAt(TreePath path) {
    // Editing is started and cancelled at once, so no edit is left open afterwards. A non-editable
    // tree is left alone.
    if (isEditable()) {
      // Need to reopen the editor
      startEditingAtPath(path);
      cancelEditing();
    }
  }

  /**
   * Returns the string to be used as the tooltip for <I>event</I>. We use
   * getPathForLocation to get the TreePath for the node. If the TreePath isn't
   * null and its last path component is a RootNode, we ask the last path
   * component to provide the tooltip text. This allows custom renderers to
   * provide custom tooltips.
   * <p>
   *
   * If the return value is null, no tooltip text is registered.
   *
   * @param e
   *          the MouseEvent that initiated the ToolTip display
   */
  public String getToolTipText(MouseEvent e) {
    TreePath selPath = getPathForLocation(e.getX(), e.getY());

    if (selPath != null) {
      Object component = selPath.getLastPathComponent();

      // ToolTipText is allowed for RootNodes only
      if (component instanceof RootNode) {
        RootNode node = (RootNode) component;
        // A RootNode's tooltip is returned even when it is null, in which case no tooltip shows.
        // Other nodes fall back to JTree's default.
        return node.getToolTip();
      }
    }
    return super.getToolTipText(e);
  }

  /**
   * Retrieves the display value to be used by the renderer.
   *
   * @param value
   *          The Object value
   * @param sel
   *          If selected
   * @param expanded
   *          If expanded
   * @param leaf
   *          If leaf
   * @param row
   *          The row
   * @param hasFocus
   *          If having focus
   * @return display value based on <I>value</I>
   *
   * @see javax.swing.JTree#convertValueToText
   */
  public Object getDisplayValue(Object value, boolean sel, boolean expanded, boolean leaf, int row,
      boolean hasFocus) {
    if (value instanceof XmlTreeNode) {
      XmlTreeNode node = (XmlTreeNode) value;
      return (node.getCellLabel(sel, expanded, leaf, row, hasFocus));
    }
    return (value);
  }

  /**
   * Retrieves the icon to be used by the renderer. If value is a RootNode,
   * obtain the icon from the node. Otherwise return null.
   *
   * @param value
   * @param sel
   * @param expanded
   * @param leaf
   * @param row
   * @param hasFocus
   * @return the RootNode icon for <I>value</I> or null if value is not a
   *         RootNode
   */
  public Icon getNodeIcon(Object value, boolean sel, boolean expanded, boolean leaf, int row,
      boolean hasFocus) {
    if (value instanceof RootNode) {
      RootNode node = (RootNode) value;
      return (node.getIcon(sel, expanded, leaf, row, hasFocus));
    }
    return (null);
  }

  /**
   * Retrieves the foreground color to be used by the renderer.
   *
   * @param value
   * @param sel
   * @param expanded
   * @param leaf
   * @param row
   * @param hasFocus
   * @return the RootNode Foreground color for <I>value</I> or null if value
   *         is not a RootNode
   * @see javax.swing.JTree#convertValueToText
   */
  public Color getNodeForeground(Object value, boolean sel, boolean expanded, boolean leaf, int row,
      boolean hasFocus) {
    if (value instanceof RootNode) {
      RootNode node = (RootNode) value;
      return (node.getForeground(sel, expanded, leaf, row, hasFocus));
    }
    return (null);
  }

  /**
   * Retrieves the background color to be used by the renderer.
   *
   * @param value
   * @param sel
   * @param expanded
   * @param leaf
   * @param row
   * @param hasFocus
   * @return the RootNode background color for <I>value</I> or null if value
   *         is not a RootNode
   * @see javax.swing.JTree#convertValueToText
   */
  public Color getNodeBackground(Object value, boolean sel, boolean expanded, boolean leaf,
      int row, boolean hasFocus) {
    if (value instanceof RootNode) {
      RootNode node = (RootNode) value;
      return (node.getBackground(sel, expanded, leaf, row, hasFocus));
    }
    return (null);
  }

  /**
   * Install renderer
   *
   */
  protected void installRenderer() {
    setCellRenderer(new PathFontCellRenderer());
  }

  /**
   * Install editor
   */
  protected void installEditor() {
    DefaultTreeCellRenderer renderer = (DefaultTreeCellRenderer) getCellRenderer();
    setCellEditor(new TextTreeCellEditor(this, renderer));
  }

  /**
   * Mouse listener class for the tree
   * 
   *
   */
  protected static class MouseEditAdapter extends MouseAdapter {
    private final XmlTree tree;

    protected MouseEditAdapter(XmlTree tree) {
      this.tree = tree;
    }

    /**
     * Sets up the selection path
     */
    @Override
    public void mousePressed(MouseEvent e) {
      // Presses outside any row are ignored, so a right-click on empty space leaves the selection
      // as it is.
      TreePath path = tree.getPathForLocation(e.getX(), e.getY());
      if (path == null) {
        return;
      }
      if ((e.getModifiers() & InputEvent.BUTTON3_MASK) == InputEvent.BUTTON3_MASK) {
        // If right button select it
        // so actions are applied to the right one
        tree.setSelectionPath(path);
      }
    }

    /**
     * Double-click starts the editor
     *
     * @param e
     */
    @Override
    public void mouseReleased(MouseEvent e) {
      TreePath path = tree.getPathForLocation(e.getX(), e.getY());
      if (path == null) {
        return;
      }
      if ((e.getModifiers() & InputEvent.BUTTON1_MASK) == InputEvent.BUTTON1_MASK && e.getClickCount() == 2) {
        // Double click
        Rectangle bounds = tree.getPathBounds(path);
        // The hit area is narrowed to a height-by-height square at the start of the row. A
        // double-click inside it activates the node; anywhere else on the row it starts editing.
        bounds.setBounds(bounds.x, bounds.y, bounds.height, bounds.height);
        if (!bounds.contains(e.getPoint())) {
          // not on icon
          if (tree.canEditPath(path)) {
            tree.startEditingAtPath(path);
          }
        } else if (tree.canActivate(path)) {
          tree.activate(path);
        }
      }
    }
  }

  /**
   * Key actions for the tree
   * <p>
   * Listener that provides the following actions:
   * <ol>
   * <li>CTRL-up to move a node up among its siblings
   * <li>CTRL-down to move a node down among its siblings
   * <li>CTRL-ENTER to activate the selected node
   * </ol>
   */
  protected static class KeyActionAdapter extends KeyAdapter {
    private final XmlTree tree;

    protected KeyActionAdapter(XmlTree tree) {
      this.tree = tree;
    }

    /**
     * Listener action for when the key is released
     * 
     * @param e
     */
    @Override
    public void keyReleased(KeyEvent e) {
      TreePath path = tree.getSelectionPath();
      // Acts on key release, and all three keys require Ctrl. Ctrl+Shift+Enter does nothing.
      // canMoveUp and canMoveDown return false for a null or root selection.
      int key = e.getKeyCode();

      switch (key) {
      case KeyEvent.VK_UP:
        if (e.isControlDown() && tree.canMoveUp(path)) {
          tree.moveUp(path);
        }
        break;

      case KeyEvent.VK_DOWN:
        if (e.isControlDown() && tree.canMoveDown(path)) {
          tree.moveDown(path);
        }
        break;

      case KeyEvent.VK_ENTER:
        if (e.isControlDown() && !e.isShiftDown() && tree.canActivate(path)) {
          tree.activate(path);
        }
        break;

      default:
        // do nothing
        break;
      }
    }
  }

  public boolean canExpandPath(TreePath path) {

    // Any pathcomponents?
    if (path == null) {
      return (false);
    }

    // A TreeNode without children can never be expanded. Other node objects are judged only by
    // whether the path is collapsed.
    Object obj = path.getLastPathComponent();

    // Need tree nodes
    if (obj instanceof TreeNode) {
      TreeNode node = (TreeNode) obj;
      if (node.getChildCount() == 0) {
        // No child nodes
        return (false);
      }
    }
    return (isCollapsed(path));
  }

  /**
   * Returns true if the given path is expanded.
   * 
   * @param parent
   */
  public boolean isPathExpanded(TreePath parent) {
    return isExpanded(parent);
  }

  /**
   * By default, don't allow User Objects to be renamed
   */
  public boolean allowsRootRename() {
    return false;
  }

  /**
   * By default, don't allow User Objects to be deleted
   */
  public boolean allowsRootDeletion() {
    return false;
  }

  /**
   * Specifies whether or not children can be added.
   *
   * @return true if children can be added
   */
  public boolean allowsInsertion() {
    return false;
  }

  /**
   * Specifies the maximum number of siblings that can be added.
   * 
   * @return 0 by default
   */
  public int getInsertionLimit() {
    return 0;
  }

  public boolean isElementOrAttribute(TreePath parent) {
    if (parent == null) {
      return (false);
    }
    DefaultMutableTreeNode node = (DefaultMutableTreeNode) parent.getLastPathComponent();
    Object obj = node.getUserObject();
    if (obj instanceof BaseNode) {
      BaseNode namedObj = (BaseNode) obj;
      int type = namedObj.getNodeType();
      return type == BaseNode.ELEMENT_TYPE || type == BaseNode.ATTRIBUTE_TYPE;
    }
    return (false);
  }

  public boolean hasElementChild(TreePath parent) {
    if (parent == null) {
      return (false);
    }
    DefaultMutableTreeNode node = (DefaultMutableTreeNode) parent.getLastPathComponent();
    boolean hasElement = false;
    Object userObject;

    for (Enumeration elements = node.children(); elements.hasMoreElements();) {
      DefaultMutableTreeNode child = (DefaultMutableTreeNode) elements.nextElement();
      userObject = child.getUserObject();

      if (userObject instanceof BaseNode) {
        final BaseNode namedObject = (BaseNode) userObject;

        if (namedObject.getNodeType() == BaseNode.ELEMENT_TYPE) {
          hasElement = true;

          break;
        }
      }
    }
    return (hasElement);
  }

  public boolean hasAttributeChild(TreePath parent) {
    if (parent == null) {
      return (false);
    }
    DefaultMutableTreeNode node = (DefaultMutableTreeNode) parent.getLastPathComponent();
    boolean hasAttribute = false;
    Object userObject;

    for (Enumeration elements = node.children(); elements.hasMoreElements();) {
      DefaultMutableTreeNode child = (DefaultMutableTreeNode) elements.nextElement();
      userObject = child.getUserObject();

      if (userObject instanceof BaseNode) {
        final BaseNode namedObject = (BaseNode) userObject;

        if (namedObject.getNodeType() == BaseNode.ATTRIBUTE_TYPE) {
          hasAttribute = true;

          break;
        }
      }
    }
    return (hasAttribute);
  }

  /**
   * Checks if the node is of the element type
   *
   * @param parent
   * @return <code>true</code> if the node is an element,
   *         otherwise <code>false</code>
   */
  public boolean isElementNode(TreePath parent) {
    if (parent == null) {
      return (false);
    }
    DefaultMutableTreeNode node = (DefaultMutableTreeNode) parent.getLastPathComponent();
    Object obj = node.getUserObject();
    if (obj instanceof BaseNode) {
      BaseNode namedObject = (BaseNode) obj;

      if (namedObject.getNodeType() == BaseNode.ELEMENT_TYPE) {
        return true;
      }
    }
    return false;
  }

  /**
   * Editing is based on the value of <code>isEditable()</code>
   * 
   * @return true  If editing enabled, else false
   */
  public boolean isEditingEnabled() {
    return isEditable();
  }

  /**
   * By default, don't allow the root node to be removed
   */
  public boolean allowsRootRemoval() {
    return false;
  }

  /**
   * Returns whether the node of the path allows children. A null path
   * accepts children only if the root is not visible.
   * 
   * @param path
   * @return true if children are allowed on the path, otherwise false
   */
  public boolean acceptsChildren(TreePath path) {
    if (path == null) {
      // Without a path, new nodes go under the root. That is allowed only when the root is hidden,
      // so they show as top-level items.
      return (!isRootVisible());
    }
    TreeNode node = (TreeNode) path.getLastPathComponent();
    return (node.getAllowsChildren());
  }

  /**
   * Specifies whether or not children can be added to the parent TreePath of
   * <I>path</I>.
   *
   * @param path
   *          TreePath
   * @return true if parent can accept children, otherwise false
   */
  public boolean parentAcceptsChildren(TreePath path) {
    if (path == null) {
      return (false);
    }
    return (acceptsChildren(path.getParentPath()));
  }

  /**
   * Returns whether the current selection can be edited
   * 
   * @return true if the tree is editable, otherwise false
   */
  public boolean canEditSelection() {
    return (isEditable());
  }

  /**
   * Creates a blank node
   *
   * @param path
   * @return the MutableTreeNode for the blank node
   */
  protected MutableTreeNode createBlankNode(TreePath path) {
    return (new RootNode());
  }

  /**
   * Specifies whether or not a particular type of child node can be added to a
   * particular TreePath.
   * <p>
   * 
   * Returns true if the node can accept children and if inserting is allowed.
   *
   * @param path   TreePath
   * @param type   Type of the node
   * @return boolean
   * @see #createBlankNode(TreePath)
   */
  public boolean canInsertType(TreePath path, int type) {
    // The type is not used here.
    return acceptsChildren(path) && allowsInsertion() ;
  }

  /**
   * Specifies whether or not a particular type of sibling can be added to a
   * <I>path</I>.
   * <p>
   * Returns true if the parent path exists and a child of the given type can
   * be inserted into it.
   *
   * @param path
   *          TreePath
   * @param type   Type of the node
   * @return boolean
   * @see #createBlankNode(TreePath)
   */
  public boolean canInsertSibling(TreePath path, int type) {
    if (path == null) {
      return (false);
    }
    return canInsertType(path.getParentPath(), type);
  }

  /**
   * Create a typed node
   * 
   * @return MutableTreeNode for the new node
   */
  protected MutableTreeNode createTypedNode(TreePath path, int type) {
    return (null);
  }

  /**
   * Called before a node is inserted into the tree when no parent path is
   * given.
   *
   *
   * @param parent
   *          potential parent node
   * @see #getInsertionIndex(javax.swing.tree.TreeNode, javax.swing.tree.TreeNode)
   */
  protected void onBeforeInsert(TreeNode parent) {
    // To be overriden in subclasses
  }

  /**
   * Determines the index in the given insertion parent at which a potential
   * child is to be inserted into. This value may differ from the child count
   * returned from the parent.
   * <p>
   * Returns the childcount of the parent by default.
   *
   * @param parentNode
   *          potential parent
   * @param childNode
   *          potential child node
   * @see #onBeforeInsert(javax.swing.tree.TreeNode)
   */
  protected int getInsertionIndex(TreeNode parentNode, TreeNode childNode) {
    return (parentNode.getChildCount());
  }

  /**
   * Determines the absolute minimal index (constraint) in the given insertion
   * parent at which a potential child is to be inserted into.
   * <p>
   * Returns 0 by default, considering all indices allowed.
   * Override if a subtree must have some prepended
   * heading children before any user objects.
   *
   * @param parentNode
   *          potential parent
   * @param childNode
   *          potential child node
   * @see #onBeforeInsert(javax.swing.tree.TreeNode)
   */
  protected int getMinInsertionIndex(TreeNode parentNode, TreeNode childNode) {
    return 0;
  }

  /**
   * True if the node specified in <I>path</I> is not the root.
   *
   * @param path  The TreePath object of the tree
   * @return true if the node is not the root, otherwise false
   */
  public boolean isNonRoot(TreePath path) {
    return (path != null) && !((DefaultMutableTreeNode) path.getLastPathComponent()).isRoot();
  }

  /**
   * Returns true if the selected path can be moved up among its siblings
   *
   * @param path  The TreePath object of the tree
   * @return true if the node can be moved up among its siblings otherwise false
   */
  public boolean canMoveUp(TreePath path) {
    if (path == null || path.getParentPath() == null) {
      return (false);
    }

    DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
    TreeNode parent = node.getParent();
    int index = parent.getIndex(node);
    int insertingPoint = getMinInsertionIndex(parent, node);

    // getMinInsertionIndex keeps leading children in place. Example: with a minimum of 2, the node
    // at index 2 cannot move up into them.
    return (index > insertingPoint);
  }

  /**
   * Returns true if the selected path can be moved down among its siblings
   *
   * @param path  The TreePath object of the tree
   * @return true if the node can be moved down as a sibling, otherwise false
   */
  public boolean canMoveDown(TreePath path) {
    if (path == null || path.getParentPath() == null) {
      return (false);
    }

    DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
    TreeNode parent = node.getParent();
    int index = parent.getIndex(node);
    int insertingPoint = getInsertionIndex(parent, node);

    // With the default insertion index equal to the child count, the last child cannot move down.
    // Example: with 3 children at index 2, 2 < 3 - 1 is false.
    return (index < (insertingPoint - 1));
  }

  /**
   * Returns true if value of the node can be edited
   *
   * @param path  The TreePath object of the tree
   * @return true if the node can be edited, else false
   */
  public boolean canEditPath(TreePath path) {
    return (isEditable() && (path != null));
  }

  /**
   * Specifies whether an object of the specified type can be set to the
   * specified TreePath.
   * <p>
   * Returns false by default.
   *
   * @param path  TreePath
   * @param type
   *            Type of the node
   * @return true if the type can be applied to the node specified in
   *         <I>path</I>, otherwise false
   */
  public boolean canChangeType(TreePath path, int type) {
    return (false);
  }

  /**
   * Changes the type of the node specified in <I>path</I>.
   *
   * @param path
   *            The TreePath object
   * @param type
   *            The new type to be set to the node
   */
  public void changeType(TreePath path, int type) {
  }

  /**
   * Specifies whether the textual content of the specified path can be activated
   *
   * Should be overridden by subclasses, if activation means something to offer
   * which happens through double-clicking the node icon or CTRL-ENTER.
   *
   * @return false by default
   */
  public boolean canActivate(TreePath path) {
    return (false);
  }

  /**
   * Activates the textual content of the specified path. Should be overridden
   * by subclasses, if activation means something to offer.
   */
  public void activate(TreePath path) {
  }

  /**
   * Check if popup menu can be displayed
   *
   * @param e  The MouseEvent
   */
  public void showPopupIfTrigger(MouseEvent e) {
    if (e.isPopupTrigger()) {
      showPopup(e);
    }
  }

  /**
   * Display popup menu
   *
   * @param e  The MouseEvent
   */
  public void showPopup(MouseEvent e) {
    Point point = e.getPoint();
    TreePath path = getPathForLocation(point.x, point.y);

    showContextMenuAt(path, point);
  }

  /**
   * Show popup menu at the specified point
   *
   * @param path  The selection path
   * @param point The point at which popup menu is placed
   */
  public void showContextMenuAt(TreePath path, Point point) {
    JPopupMenu popup = new TreeNodePopupMenu(this, path);
    popup.show(this, point.x, point.y);
  }

  public int getPathDepthLimit(TreePath selPath) {
    return 0;
  }

  /**
   * Copy the selected path to the clipboard
   */
  public void copyPathToClipboard(TreePath selPath) {
    Object node = selPath.getLastPathComponent();
    if (node instanceof XmlTreeNode) {
      XmlTreeNode xmlNode = (XmlTreeNode) node;
      // Integer.MAX_VALUE goes in as the first argument and getPathDepthLimit, 0 by default, as
      // the second. Nodes other than XmlTreeNode copy nothing, and selPath must not be null.
      String path = xmlNode.getPathFromLevel(Integer.MAX_VALUE, getPathDepthLimit(selPath));
      // put on the clipboard
      Clipboard clipboard = getToolkit().getSystemClipboard();
      if (clipboard != null) {
        StringSelection contents = new StringSelection(path);
        // The tree registers itself as the clipboard owner; its lostOwnership does nothing.
        clipboard.setContents(contents, this);
      }
    }
  }

  /**
   * Applies a namespace to the node pointed by the communicated path. If the
   * namespace defines a prefix, the string is passed on to the node which will
   * then be prefixed with the supplied namespace (and prefix).
   * 
   * @param path
   * @param namespace
   *            if null there is no namespace
   * @param applyElements
   *            whether the change should go down the tree for encompassed
   *            elements
   * @param applyAttributes
   *            note that we only allow prefixed attributes to avoid ambiguity
   *            so null and default namespaces are not taken into account for
   *            attributes
   */
  public void applyNamespace(TreePath path, Namespace namespace, boolean applyElements, boolean applyAttributes) {
    applyNamespaceTo(path, namespace, false, applyElements);
    // Attributes are handled only among the node's direct children of type 1, and never for a
    // namespace with the default prefix. Their changes are chained to the element's undo entry.
    if (applyAttributes && !GuiUtils.hasDefaultPrefix(namespace)) {
      Object node = path.getLastPathComponent();
      if (node instanceof XmlTreeNode) {
        XmlTreeNode xmlNode = (XmlTreeNode) node;
        for (Enumeration attributes = xmlNode.children(); attributes.hasMoreElements();) {
          Object child = attributes.nextElement();
          if (child instanceof XmlTreeNode) {
            XmlTreeNode xmlChild = (XmlTreeNode) child;
            if (xmlChild.getNodeType() == BaseNode.ATTRIBUTE_TYPE) {
              final TreePath childPath = path.pathByAddingChild(child);
              replaceUserObject(childPath, true, "undoTreePathValueNamespaceChanging");
              xmlChild.addAdditionalNamespace(namespace);
              reopenEditorAt(childPath);
            }
          }
        }
      }
    }
  }

  /**
   * Only the first call is unchained and opens the undo entry. Every recursive call for element
   * children of type 0 passes chained as true, so the whole namespace change undoes in one step.
   * Children of other types are not followed.
   */
  private void applyNamespaceTo(TreePath path, Namespace namespace, boolean chained, boolean applyElements) {
    Object node = path.getLastPathComponent();

    if (node instanceof XmlTreeNode) {
      // The user object is replaced by a clone before the namespace is added, so the value change
      // is recorded before the node is altered.
      replaceUserObject(path, chained, "undoTreePathValueNamespaceChanging");
      XmlTreeNode xmlNode = (XmlTreeNode) node;
      xmlNode.addAdditionalNamespace(namespace);
      reopenEditorAt(path);
      if (applyElements) {
        for (Enumeration elements = xmlNode.children(); elements.hasMoreElements();) {
          Object child = elements.nextElement();

          if (child instanceof XmlTreeNode) {
            BaseNode xmlObject = (BaseNode) ((XmlTreeNode) child).getUserObject();

            if (xmlObject.getNodeType() == BaseNode.ELEMENT_TYPE) {
              applyNamespaceTo(path.pathByAddingChild(child), namespace, true, true);
            }
          }
        }
      }
    }
  }

  /**
   * Sets the declared namespaces to the communicated path.
   *
   * @param path
   * @param declaredNamespaces
   *            null if there aren't any
   */
  public void setDeclaredNamespaces(TreePath path, List declaredNamespaces) {
    Object node = path.getLastPathComponent();
    if (node instanceof XmlTreeNode) {
      beginUndoableChange(path, "undoTreePathValueDeclaredNamespacesChanging");
      ((XmlTreeNode) node).setDeclaredNamespaces(declaredNamespaces);
    }
  }

  /**
   * Clone the user object. By default make a clone of the old user object
   * 
   * @param oldObject The object to be cloned
   * @return oldObject the copy of the old object
   */
  protected Object cloneUserObject(Object oldObject) {
    // Only BaseNode and CopyableNode are copied, through their copy constructors. Any other user
    // object is returned as the same instance.
    if (oldObject instanceof BaseNode) {
      return new BaseNode((BaseNode) oldObject);
    } else if (oldObject instanceof CopyableNode) {
      return new CopyableNode((CopyableNode) oldObject);
    }
    return oldObject;
  }

  /**
   * Override for ClipboardOwner interface.
   * 
   * @param clipboard
   * @param contents
   */
  public void lostOwnership(Clipboard clipboard, Transferable contents) {
  }

  /**
   * Expand all nodes in the this path and below
   * 
   * @param parent
   */
  protected void expandSubtree(final TreePath parent) {
    // Despite the name, depth is bounded by expandNode's limits. Each child is expanded first and
    // then the parent path.
    DefaultMutableTreeNode node = (DefaultMutableTreeNode) parent.getLastPathComponent();

    for (Enumeration children = node.children(); children.hasMoreElements();) {
      final TreePath path = parent.pathByAddingChild(children.nextElement());

      expandNode(path);
    }
    expandNode(parent);
  }

  /**
   * Expand a node down to built-in levels and count as defined inside
   * expandLimited method
   * 
   * @param path
   */
  public void expandNode(TreePath path) {
    // A node with too many children for expandLimited is still expanded itself, one level only.
    if (!expandLimited(path, 2, 8, 3, 5)) {
      expandPath(path);
    }
  }

  /**
   * Expands path and, recursively, its children while the limits hold, and returns whether path
   * was expanded. A node qualifies if it has at most count children, or, while level0 is still
   * non-negative, at most count0 children; && binds before ||. Recursion stops once level drops
   * below 0. With expandNode's values (2, 8, 3, 5), the node and the two levels below it expand
   * with up to 8 children each, the third level below only with up to 5, and nothing deeper is
   * touched. Children are expanded before the node itself.
   */
  private boolean expandLimited(TreePath path, int level0, int count0, int level, int count) {
    boolean did = false;
    if (level >= 0) {
      MutableTreeNode node = (MutableTreeNode) path.getLastPathComponent();
      int size = node.getChildCount();
      if ((level0 >= 0) && size <= count0 || (size <= count)) {
        Enumeration e = node.children();
        while (e.hasMoreElements()) {
          MutableTreeNode child = (MutableTreeNode) e.nextElement();
          expandLimited(path.pathByAddingChild(child), level0 - 1, count0, level - 1, count);
        }
        expandPath(path);
        did = true;
      }
    }
    return did;
  }

  /**
   * Collapse the node of this path
   * 
   * @param path
   */
  public void collapseNode(TreePath path) {
    collapsePath(path);
  }

  /**
   * Applies the expansion state of the communicated path copy to the actual
   * tree
   * 
   * @param rootPath
   * @param expansionState
   *            list of <CODE>Boolean</CODE> values as built by
   *            {@link #captureExpansionState(TreePath)}
   */
  public void restoreExpansion(final TreePath rootPath, final List expansionState) {
    // Copied because applyExpansionState removes entries from the front. The caller's list stays
    // untouched, and remove(0) on a LinkedList stays cheap.
    final List list = new LinkedList(expansionState);
    applyExpansionState(rootPath, list);
  }

  /**
   * Consumes the list from the front in the same preorder the capture used, so each entry lands on
   * the node it was taken from. If the tree changed shape in between, entries shift onto other
   * nodes. An exhausted list stops quietly.
   */
  private void applyExpansionState(final TreePath path, final List list) {
    if (list.size() == 0) {
      return;
    }
    boolean expanded = ((Boolean) list.remove(0)).booleanValue();
    if (expanded) {
      expandPath(path);
      TreeNode node = (TreeNode) path.getLastPathComponent();
      int count = node.getChildCount();
      for (int n = 0; n < count; ++n) {
        TreeNode child = node.getChildAt(n);
        TreePath path1 = path.pathByAddingChild(child);
        applyExpansionState(path1, list);
      }
    } else {
      collapsePath(path);
    }
  }

  /**
   * Builds up a list of <CODE>Boolean</CODE> values reflecting the expanded
   * status of the corresponding node in preorder; children of collapsed
   * nodes are not visited.
   * 
   * @param rootPath
   * @return list
   */
  public List captureExpansionState(TreePath rootPath) {
    List list = new LinkedList();
    captureExpansionInto(rootPath, list);
    return list;
  }

  /**
   * Preorder, one Boolean per visited node. A collapsed node adds FALSE and its children are not
   * visited, so the list only fits the same tree shape. Example: an expanded root with a collapsed
   * child A and a leaf child B gives TRUE, FALSE, FALSE, since a leaf never counts as expanded.
   */
  private void captureExpansionInto(TreePath path, List list) {
    if (isExpanded(path)) {
      list.add(Boolean.TRUE);
      TreeNode node = (TreeNode) path.getLastPathComponent();
      int count = node.getChildCount();

      for (int n = 0; n < count; ++n) {
        TreeNode child = node.getChildAt(n);
        TreePath path1 = path.pathByAddingChild(child);

        captureExpansionInto(path1, list);
      }
    } else {
      list.add(Boolean.FALSE);
    }
  }

  public void addChild(TreePath path) {
    final MutableTreeNode child = createBlankNode(path);
    insertChildNode(path, child);
  }

	public void addTypedChild(TreePath path, int type) {
    final MutableTreeNode child = createTypedNode(path, type);
    insertChildNode(path, child);
	}

  private void insertChildNode(TreePath path, MutableTreeNode child) {
    // allow to append roots in an empty file
    if (path == null) {
      DefaultTreeModel model = (DefaultTreeModel) getModel();
      path = new TreePath(model.getRoot());
      onBeforeInsert(child);
    }
    MutableTreeNode node = (MutableTreeNode) path.getLastPathComponent();
    // The new child goes in at getInsertionIndex, which is the child count by default, so a
    // subclass can keep trailing nodes after it.
    int insertingPoint = getInsertionIndex(node, child);

    insertNodeAt(path, child, insertingPoint);
  }

  private void insertNodeAt(TreePath path, MutableTreeNode child, int insertingPoint) {
    DefaultTreeModel model = (DefaultTreeModel) getModel();
    DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
    if (model instanceof UndoableTreeModel) {
      ((UndoableTreeModel) model).insertChild(this, path, child, insertingPoint);
    } else {
      model.insertNodeInto(child, node, insertingPoint);
    }

    // The parent is expanded so the new child has a visible row before it is selected and, if
    // allowed, put into editing.
    expandPath(path);

    TreePath childPath = path.pathByAddingChild(child);

    setSelectionPath(childPath);

    if (canEditPath(childPath)) {
      startEditingAtPath(childPath);
    }
  }

  /**
   * Creates an empty sibling element to <CODE>path</CODE>. The new sibling
   * will not be the root node.
   * 
   * @param path
   */
  public void addSibling(TreePath path) {
    final MutableTreeNode sibling = createBlankNode(path.getParentPath());
    insertSiblingNode(path, sibling);
  }

	public void addTypedSibling(TreePath path, int type) {
    final MutableTreeNode sibling = createTypedNode(path.getParentPath(), type);
    insertSiblingNode(path, sibling);
	}

  private void insertSiblingNode(TreePath path, MutableTreeNode sibling) {
    if (path != null) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
      DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();

      if (parent != null) {
        // The new sibling takes the node's current index, so it lands before the node, clamped
        // into the range from getMinInsertionIndex to getInsertionIndex. A null path, or a node
        // without a parent, inserts nothing.
        int insertingPoint = parent.getIndex(node);
        int min = getMinInsertionIndex(parent, sibling);
        int max = getInsertionIndex(parent, sibling);
        if (insertingPoint < min) {
          insertingPoint = min;
        }
        if (insertingPoint > max) {
          insertingPoint = max;
        }
        insertNodeAt(path.getParentPath(), sibling, insertingPoint);
      }
    }
  }

  public void removeNode(TreePath path) {
    removeNodeWithConfirm(path, "magicTreeRemovePath");
  }

  /**
   * A null keyResource removes without asking. Returns true when the removal went ahead.
   */
  protected boolean removeNodeWithConfirm(TreePath path, final String keyResource) {
    int ret = JOptionPane.YES_OPTION;
    if (keyResource != null) {
      /*
       * optional confirmation
       */
      final String message = GuiResources.getDefaultString(keyResource);
      ret = GuiUtils.askYesNo(this, message);
    }
    if (ret == JOptionPane.YES_OPTION) {
      DefaultTreeModel model = (DefaultTreeModel) getModel();
      if (model instanceof UndoableTreeModel) {
        UndoableTreeModel uModel = (UndoableTreeModel) model;
        uModel.removeNode(this, path);
    } else {
      MutableTreeNode node = (MutableTreeNode) path.getLastPathComponent();
      model.removeNodeFromParent(node);
    }

      // select parent node
      TreePath parentPath = path.getParentPath();
      // For the root path, getParentPath is null and the selection is cleared.
      setSelectionPath(parentPath);
    }
    return ret == JOptionPane.YES_OPTION;
  }

  /**
   * Moves current selection one place up among its siblings and selects
   * the path afterwards.
   *
   * @param path
   *          The TreePath
   * @see #canMoveUp(javax.swing.tree.TreePath)
   */
  public void moveUp(final TreePath path) {
    moveNode(path, -1);
  }

  /**
   * Moves current selection one place down among its siblings and selects
   * the path afterwards.
   *
   * @param path
   *          The TreePath
   * @see #canMoveDown(javax.swing.tree.TreePath)
   */
  public void moveDown(final TreePath path) {
    moveNode(path, 1);
  }

  /**
   * Removes the node and reinserts it at index + step under the same parent. Because removal
   * shifts later siblings left, +1 still lands one place further down. Example: with A, B, C,
   * moving B down gives index 2; after removal the children are A, C, and the insert gives A, C,
   * B. Callers are expected to check canMoveUp or canMoveDown first.
   */
  private void moveNode(TreePath path, final int step) {
    DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
    MutableTreeNode parent = (MutableTreeNode) node.getParent();

    int index = parent.getIndex(node);

    index += step;
    DefaultTreeModel model = (DefaultTreeModel) getModel();
    if (model instanceof UndoableTreeModel) {
      UndoableTreeModel uModel = (UndoableTreeModel) model;
      uModel.removeNodeWithKey(this, path, "undoTreeNodeMoving");
      // The removal and the reinsertion share the undo key "undoTreeNodeMoving".
      uModel.insertChildFull(this, path.getParentPath(), node, index, true, "undoTreeNodeMoving");
    } else {
      model.removeNodeFromParent(node);
      model.insertNodeInto(node, parent, index);
    }
    // The TreePath holds the same node objects, so it still identifies the moved node and can be
    // selected again.
    setSelectionPath(path);
  }

  /**
   * Opens a namespace chooser dialog.
   * 
   * @param path
   */
  public void chooseNamespace(TreePath path) {
    Frame frame = null;
    Component root = SwingUtilities.getRoot(this);
    // When the window root is not a Frame, the dialog gets a null owner.
    if (root instanceof Frame) {
      frame = (Frame) root;
    }
    NamespaceDialog dialog = new NamespaceDialog(frame, this, path);
    dialog.show();
    if (dialog.isAccepted()) {
      XmlTreeNode node = (XmlTreeNode) path.getLastPathComponent();
      Namespace namespace = null;
      int index = dialog.getNamespaceList().getSelectedIndex();
      // Index -1 means nothing was chosen, which leaves the namespace null, meaning none. The list
      // index is taken as a position in node.getAllNamespaces().
      if (index != -1) {
        List allNamespaces = node.getAllNamespaces();
        namespace = (Namespace) allNamespaces.get(index);
      }
      applyNamespace(path, namespace, dialog.isApplyElements(), dialog.isApplyAttributes());
    }
  }

  /**
   * Opens a declared namespace editor dialog.
   * 
   * @param path
   */
  public void editDeclaredNamespaces(TreePath path) {
    Frame frame = null;
    Component root = SwingUtilities.getRoot(this);
    if (root instanceof Frame) {
      frame = (Frame) root;
    }
    NamespaceDeclarationDialog dialog = createNamespaceDialog(frame, path);
    dialog.show();
    if (dialog.isAccepted()) {
      List declaredNamespaces = dialog.getDeclarations();
      setDeclaredNamespaces(path, declaredNamespaces);
    }
  }

  /**
   * Create a namespace dialog
   *
   * @param frame
   * @param path
   * @return NamespaceDeclarationDialog
   */
  protected NamespaceDeclarationDialog createNamespaceDialog(Frame frame, TreePath path) {
    return (new NamespaceDeclarationDialog(frame, this, path));
  }

  /**
   * Begins a user-interface induced, undoable change of the user object of
   * the node at the path. Uses the protected {@link #cloneUserObject} that
   * may be overriden.
   *
   * @param path
   * @param keyUndo
   *          the key for the undo alias
   * @return the new user object set through this path
   * @see #cloneUserObject
   */
  protected Object beginUndoableChange(TreePath path, String keyUndo) {
    return (replaceUserObject(path, false, keyUndo));
  }

  /**
   * Replaces the user object of the node at the path by a clone of it.
   *
   * @param path
   * @param chained
   * @param keyUndo
   * @return the new user object
   * @see #cloneUserObject
   */
  protected Object replaceUserObject(TreePath path, boolean chained, String keyUndo) {
    DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
    Object newObject = cloneUserObject(node.getUserObject());
    DefaultTreeModel model = (DefaultTreeModel) getModel();
    if (model instanceof UndoableTreeModel) {
      UndoableTreeModel uModel = (UndoableTreeModel) model;
      uModel.applyValue(path, newObject, chained, keyUndo);
    } else {
      // DefaultTreeModel stores the new object as the node's user object and fires a node change.
      model.valueForPathChanged(path, newObject);
    }
    return (newObject);
  }

  /**
   * Sets the tree's editable property.
   * 
   * @param flag
   *          true for editable
   */
  public void setEditable(boolean flag) {
    // With invokesStopCellEditing set, an edit interrupted by a selection change or similar is
    // committed through stopCellEditing instead of being cancelled. Turning editing off does not
    // reset it.
    super.setEditable(flag);
    if (flag) {
      // Make sure that new editor is retrieved immediately
      setInvokesStopCellEditing(true);
    }
  }

  /**
   * Returns the bounds in which the given <I>path</I> editor should be placed.
   * The current accessible method of the tree returns the bounds of the path
   * which is used by the renderer, and that is different from the editor.
   *
   * @param path
   * @return rectangle as bounds where the editor of the communicated path
   *         should be displayed
   */
  protected Rectangle getEditorBounds(TreePath path) {
    // The renderer's bounds are shifted right by twice (height - 2), down by (height - 2), and
    // made 2 pixels taller. Example: a row 18 pixels high gives delta 16, so the rectangle moves
    // 32 right and 16 down and becomes 20 high. The path must be visible, or getPathBounds returns
    // null.
    Rectangle rect = getPathBounds(path);

    int delta = rect.height - 2;
    rect.translate(delta + delta, delta);
    rect.height += 2;

    return (rect);
  }

  /**
   * Installation of editor and renderer. By default inits the standard
   * renderer and editor.
   *
   */
  public void installRendererAndEditor() {
    installRenderer();
    installEditor();
  }

  /**
   * Returns if we can find next
   *
   * @return true
   */
  public boolean canFindNext() {
    return true;
  }

  /**
   * Opens the find dialog for this tree.
   */
  public void clearSearch() {
    FindDialogs.showFindDialogFor(this);
  }

  /**
   * Checks if it is possible to do the replace action which is enabled only
   * when there is search text available.
   *
   * @return true if potential replace is possible
   */
  public boolean canReplace() {
    return (FindDialogs.hasSearchText());
  }

  /**
   * Selects the next matching node in the search direction. If no match is
   * found, a message is shown.
   */
  public void findNext() {
    TreePath path = this.getSelectionPath();
    DefaultMutableTreeNode node = null;

    // If no selection, start browsing the tree at the root
    if (path == null) {
      node = (DefaultMutableTreeNode) getModel().getRoot();
    } else {
      node = (DefaultMutableTreeNode) path.getLastPathComponent();
    }
    boolean isDown = FindReplaceDialog.isSearchDown();

    // The search starts after the selected node, or before it when going up, so the current match
    // is not found again. getNextNode and getPreviousNode walk the whole tree in preorder. There
    // is no wrap-around: reaching either end shows the failure message. Without a selection the
    // search starts from the root, which is itself skipped; searching up from the root finds
    // nothing.
    if (isDown) {
      for (node = node.getNextNode(); node != null; node = node.getNextNode()) {
        if (selectMatchingNode(node)) {
          return;
        }
      }
    } else {
      for (node = node.getPreviousNode(); node != null; node = node.getPreviousNode()) {
        if (selectMatchingNode(node)) {
          return;
        }
      }
    }

    // no match encountered, give a message
    String message = GuiResources.format("findNextFailed", new String[] { FindReplaceDialog.getLastFindText() });

    GuiUtils.showInfoMessage(this, message);

    // put the focus back on the tree
    requestFocus();
  }

  /**
   *
   * @param node
   * @return boolean
   */
  private boolean selectMatchingNode(DefaultMutableTreeNode node) {
    // The match is made against node.toString(), the same text that replace and replaceAll
    // rewrite.
    String nodeName = node.toString();
    int startIndex = FindDialogs.findIndex(nodeName);

    if (startIndex != -1) {
      // found a node which has the match in it
      // make that node the current selection and scroll to it
      TreePath path = new TreePath(node.getPath());

      //
      // Select the node
      //
      setSelectionPath(path);
      scrollPathToVisible(path);
      return (true);
    }

    // index is -1, so no match found ...
    return (false);
  }

  /**
   * Gives a hint if the path is in a state that the editing and replacing
   * operation can use.
   * 
   * @return whether replace is currently possible
   */
  public boolean isSearchActive() {
    return (isEditable());
  }

  /**
   * Opens the replace dialog for this tree.
   */
  public void highlightMatches() {
    FindDialogs.showReplaceDialogFor(this);
  }

  /**
   * Replace the next occurence of the search string with the replacement
   * string.
   */
  public void replace() {
    TreePath path = getSelectionPath();
    if (canEditPath(path)) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
      String nodeName = node.toString();
      String nodeNameNew = FindDialogs.replaceAll(nodeName);

      // see if it got changed by the user; if not, don't check
      // for validity
      if (!nodeNameNew.equals(nodeName)) {
        TreeModel model = getModel();
        if (model instanceof ValidatingTreeModel) {
          ValidatingTreeModel vModel = (ValidatingTreeModel) model;
          String errorMessage = vModel.validateValue(path, nodeNameNew);
          if (errorMessage != null) {
            // An empty message from the validator still means the value is invalid. It is replaced
            // by a generic message naming the new value.
            if (errorMessage.length() == 0) {
              errorMessage = GuiResources.format("validatingTreeModelInvalid", new String[] { nodeNameNew });
            }
            GuiUtils.showErrorMessage(this, errorMessage);
            requestFocus();
            // On a rejected value nothing changes and the search does not move on.
            return;
          }
        }
        if (model instanceof UndoableTreeModel) {
          UndoableTreeModel uModel = (UndoableTreeModel) model;
          uModel.applyValueWithKey(path, nodeNameNew, "undoTreePathValueReplace");
        } else {
          model.valueForPathChanged(path, nodeNameNew);
        }
      }
    }
    // This also runs when nothing was replaced or the selection was not editable, so replace
    // always moves on to the next match.
    findNext();
  }

  /**
   * Replaces all occurances of the search string in all elements below the
   * root node with the replacement sub string.
   */
  public void replaceAll() {
    TreeModel model = getModel();
    DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();

    boolean allValid = true;
    int count = 0;
    // Preorder over every node, the root included. Values the validator rejects are skipped, and
    // the rest are still applied.
    for (Enumeration nodes = root.preorderEnumeration(); nodes.hasMoreElements();) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
      TreePath path = new TreePath(node.getPath());
      if (canEditPath(path)) {
        String nodeName = node.toString();
        String nodeNameNew = FindDialogs.replaceAll(nodeName);
        if (!nodeNameNew.equals(nodeName)) {
          boolean valid = true;
          if (model instanceof ValidatingTreeModel) {
            ValidatingTreeModel vModel = (ValidatingTreeModel) model;
            String errorMessage = vModel.validateValue(path, nodeNameNew);
            if (errorMessage != null) {
              valid = false;
            }
          }
          if (valid) {
            if (model instanceof UndoableTreeModel) {
              UndoableTreeModel uModel = (UndoableTreeModel) model;
              // Only the first accepted change opens an undo entry. The others are chained to it,
              // so one undo reverts the whole replace-all.
              uModel.applyValue(path, nodeNameNew, count > 0, "undoTreePathValueReplaceAll");
            } else {
              model.valueForPathChanged(path, nodeNameNew);
            }
            ++count;
          } else {
            allValid = false;
          }
        }
      }
    }
    // An invalid value takes precedence over reporting that nothing was found.
    if (!allValid) {
      final String message = GuiResources.getDefaultString("treeReplaceAllInvalid");
      GuiUtils.showErrorMessage(this, message);
    } else if (count == 0) {
      final String message = GuiResources.format("findNextFailed", new String[] { FindReplaceDialog.getLastFindText() });
      GuiUtils.showInfoMessage(this, message);
    }
    requestFocus();
  }

  public String getSearchText() {
    return FindDialogs.describeSearch((Searchable) this);
  }

}
