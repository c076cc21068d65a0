/*
 * Shows a second, drag-capable view of a SourceTree. The view runs either over the very same model
 * object or over a new DefaultTreeModel rooted at one given SourceNode. Validity checks and depth
 * limits come from the source tree, and the depth is shifted by how deep the chosen root sits.
 * Drags out of it always report copy for the cursor, while its fallback gesture when there is no
 * target is move. Corresponding paths are looked up only in a FunctionEditorTree, by matching
 * ArgumentNode user objects against the node at the end of the given path.
 */
package com.selverix.transform.gui.tree;

import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JPopupMenu;
import javax.swing.RootPaneContainer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import com.selverix.framework.gui.dnd.DropTarget;
import com.selverix.framework.gui.tree.TreeActions;
import com.selverix.transform.gui.SourceTree;
import com.selverix.transform.gui.action.MappingsShowAction;

public class ContextTree
    extends DragTree
    implements TreeActions
{
    /**
     * Supplies the validity and depth rules, and in the two- and three-argument constructors also
     * the shared model.
     */
    private SourceTree sourceTree;
    /**
     * Set only by the four-argument constructor; it stays null otherwise, which leaves depth
     * limits unshifted.
     */
    private SourceNode rootNode;
    /**
     * Decides whether the context menu for an empty area gets the mappings item.
     */
    private boolean showPopup;

    public ContextTree(RootPaneContainer rootContainer, SourceTree sourceTree)
    {
        this(rootContainer, sourceTree, true);
    }

    public ContextTree(RootPaneContainer rootContainer, SourceTree sourceTree, boolean showPopup)
    {
        super(rootContainer);
        this.showPopup = showPopup;
        this.sourceTree = sourceTree;
        // Both trees now render one model object, so node changes made through either tree appear
        // in both.
        setModel(sourceTree.getModel());

        // Opens the first visible row so its children show at once.
        expandNode(getPathForRow(0));
        setRootVisible(sourceTree.isRootVisible());

        addKeyListener(new ContextKeyHandler(this));
    }
    
    public ContextTree(RootPaneContainer rootContainer, SourceTree sourceTree, SourceNode rootNode, boolean showPopup)
    {
        super(rootContainer);
        this.showPopup = showPopup;
        this.sourceTree = sourceTree;
        this.rootNode = rootNode;
        // rootNode keeps its own parent links, so its getPath still reaches the source tree's
        // root, which getPathDepthLimit relies on.
        setModel(new DefaultTreeModel(rootNode));

        expandNode(getPathForRow(0));

        addKeyListener(new ContextKeyHandler(this));
    }

    public boolean isElementOrAttribute(TreePath path)
    {
        return false;
    }

    public boolean isElementNode(TreePath path)
    {
        return false;
    }

    public void showContextMenuAt(TreePath path, Point point)
    {
        JPopupMenu popup = new TreeNodePopupMenu(this, path);

        // The mappings entry is added only for a click off any node (path null) with showPopup
        // set.
        if (showPopup && path == null)
        {
            MappingsShowAction.addMenuItem(popup);
        }
        
        popup.show(this, point.x, point.y);
    }

    /**
     * Returns an empty array for any other kind of tree. Nodes match by identity: an ArgumentNode
     * corresponds when its user object is the very node ending path, and every match is returned
     * in breadth-first order.
     */
    public TreePath[] getCorrespondingPaths(TreePath path, TreeActions tree)
    {
        List list = new ArrayList();
        if (tree instanceof FunctionEditorTree)
        {
            FunctionEditorTree functionTree = (FunctionEditorTree) tree;
            Object node = path.getLastPathComponent();
            DefaultMutableTreeNode root =
                    (DefaultMutableTreeNode) functionTree.getModel().getRoot();
            Enumeration enumeration = root.breadthFirstEnumeration();
            while (enumeration.hasMoreElements())
            {
                Object obj = enumeration.nextElement();
                if (obj instanceof ArgumentNode)
                {
                    ArgumentNode sourceNode = (ArgumentNode) obj;
                    if (sourceNode.getUserObject() == node)
                    {
                        list.add(new TreePath(sourceNode.getPath()));
                    }
                }
            }
        }
        return (TreePath[]) list.toArray(new TreePath[] {});
    }

    public boolean isValidPath(TreePath path)
    {
        return sourceTree.isValidPath(path);
    }

    public int getPathDepthLimit(TreePath path)
    {
        // For example, a root at depth 2 (getPath length 3) adds 2 to the source tree's limit,
        // because paths in this model start at rootNode rather than at the source tree's root.
        int level = sourceTree.getPathDepthLimit(path);
        if (rootNode != null)
            level += rootNode.getPath().length - 1;
        return level;
    }

    /**
     * Ignores modifiers, so the cursor that DragTree.dragOver sets is always the copy variant.
     */
    public int operationFor(MouseEvent event, DropTarget dropTarget)
    {
        return DnDConstants.ACTION_COPY;
    }

    public int defaultOperation()
    {
        // DragTree.dragOver uses this as the gesture when it gets no drop target.
        return DnDConstants.ACTION_MOVE;
    }

    protected static class ContextKeyHandler extends KeyAdapter
    {
        private final ContextTree contextTree;

        protected ContextKeyHandler(ContextTree contextTree)
        {
            this.contextTree = contextTree;
        }

        public void keyReleased(KeyEvent event)
        {
            int key = event.getKeyCode();
            switch (key)
            {
                case KeyEvent.VK_F:
                    if (event.isControlDown() && contextTree.canFindNext())
                    {
                        contextTree.clearSearch();
                    }
                    break;

                case KeyEvent.VK_F3:
                    if (contextTree.canReplace())
                    {
                        contextTree.findNext();
                    }
                    break;

            }
        }
    }
}
