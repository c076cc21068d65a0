/*
 * Shows the system function catalogue as a tree. The model reads the group names and each group's
 * function info from FunctionFactory's system function info. From these it builds a hidden root,
 * one group node per group and one FuncNode leaf per function. Only leaves count as valid paths,
 * and every drag operation is a copy. The tree also links its leaves to FunctionNodes in a
 * FunctionEditorTree by matching display strings, adds a help item to the context menu, and
 * handles help and search keys through a key listener installed at construction.
 */
package com.selverix.transform.gui.tree;

import com.selverix.framework.gui.Actions;
import com.selverix.framework.gui.HighlightMenuItem;
import com.selverix.framework.gui.tree.RootNode;
import com.selverix.framework.gui.tree.TreeActions;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.framework.gui.dnd.DropTarget;
import com.selverix.framework.gui.laf.SelverixMenuBar;
import com.selverix.transform.gui.action.MappingsShowAction;
import com.selverix.transform.kernel.function.FuncGrpInfo;
import com.selverix.transform.kernel.function.FuncInfo;
import com.selverix.transform.kernel.function.FunctionFactory;
import com.selverix.transform.kernel.function.SysFuncInfo;

import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.RootPaneContainer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

public class FunctionListTree extends DragTree implements TreeActions {

    public FunctionListTree(RootPaneContainer rootContainer) {
        super(rootContainer);
        setModel(new FunctionTreeModel(this));

        // Row 0 is the root only because this runs before setRootVisible(false). Once the root is
        // hidden, row 0 would be the first group instead.
        expandSubtree(getPathForRow(0));
        setRootVisible(false);
        addKeyListener(new FunctionKeyHandler(this));
    }

    /**
     * Only a FunctionEditorTree yields matches; for any other tree the result is an empty array.
     * Each FunctionNode in the editor, visited breadth first, is mapped back to its list node here
     * through findListNode. It is kept when that node's string equals the string of the node at
     * the end of path, so a function used three times returns three paths.
     */
    public TreePath[] getCorrespondingPaths(TreePath path, TreeActions tree) {
        List list = new ArrayList();
        if (tree instanceof FunctionEditorTree) {
            FunctionEditorTree functionTree = (FunctionEditorTree) tree;
            Object node = path.getLastPathComponent();
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) functionTree.getModel().getRoot();
            Enumeration enumeration = root.breadthFirstEnumeration();
            while (enumeration.hasMoreElements()) {
                Object xnode = enumeration.nextElement();
                if (xnode instanceof FunctionNode) {
                    FunctionNode functionNode = (FunctionNode) xnode;
                    FuncNode treeNode = functionNode.findListNode(this);
                    if (treeNode != null) {
                        if (treeNode.toString().equals(node.toString())) {
                            list.add(new TreePath(functionNode.getPath()));
                        }
                    }
                }
            }
        }

        return (TreePath[]) list.toArray(new TreePath[0]);
    }

    /**
     * With no path the menu gets the mappings-show item. For a FuncNode the count index puts a
     * separator and then the help item after all the standard items.
     */
    public void showContextMenuAt(TreePath path, Point point) {
        JPopupMenu popup = new TreeNodePopupMenu(this, path);
        if (path == null) {
            MappingsShowAction.addMenuItem(popup);
        } else if (path.getLastPathComponent() instanceof FuncNode) {
            final String func = ((FuncNode) path.getLastPathComponent()).getFunctionName();
            int count = popup.getComponentCount();
            popup.insert(SelverixMenuBar.newSeparator(), count++);
            JMenuItem miHelp = new HighlightMenuItem(createHelpAction(func));
            popup.insert(miHelp, count);
        }

        popup.show(this, point.x, point.y);
    }

    /**
     * The help URL is resolved only when the action fires, using the function name captured here.
     * The Ctrl+F1 accelerator matches the key handler below.
     */
    private Action createHelpAction(final String func) {
        ActionListener listener = new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                String funcHelpUrl = GuiUtils.getHelpUrl(func);
                GuiUtils.showHelp(funcHelpUrl);
            }
        };

        return Actions.createActionWithIcon(listener, "functionListTreeHelp",
                "functionListTreeHelpToolTip", KeyEvent.VK_F1, java.awt.event.InputEvent.CTRL_MASK);
    }

    /**
     * Group nodes are rejected even when the base check passes, so only function leaves are valid
     * paths.
     */
    public boolean isValidPath(TreePath path) {
        if (!super.isValidPath(path)) return false;
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
        return node.isLeaf();
    }

    public int getPathDepthLimit(TreePath path) {
        return 2;
    }

    public int operationFor(MouseEvent e, DropTarget target) {
        return DnDConstants.ACTION_COPY;
    }

    public int defaultOperation() {
        return DnDConstants.ACTION_COPY;
    }

    /**
     * Walks every group breadth first and returns the first FuncNode whose function name equals
     * functionName, or null when none matches.
     */
    public FuncNode findFunctionNode(String functionName, int args) {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) getModel().getRoot();
        Enumeration enumeration = root.breadthFirstEnumeration();
        while (enumeration.hasMoreElements()) {
            Object node = enumeration.nextElement();
            if (node instanceof FuncNode) {
                FuncNode fNode = (FuncNode) node;
                String fName = fNode.getFunctionName();
                if (fName.equals(functionName)) {
                    return fNode;
                }
            }
        }

        return null;
    }

    /**
     * Builds the whole tree in the constructor. insertNodeInto with the loop indexes keeps groups
     * and functions in the order the function info lists them, and fires the model's insertion
     * events as it goes.
     */
    public static class FunctionTreeModel extends DefaultTreeModel {
        private final FunctionListTree tree;

        public FunctionTreeModel(FunctionListTree tree) {
            super(new RootNode());
            this.tree = tree;

            MutableTreeNode root = (MutableTreeNode) getRoot();
            SysFuncInfo sysFuncInfo = FunctionFactory.getSysFuncInfo();
            List groupNames = sysFuncInfo.getFuncGrpNameList();
            int size = groupNames.size();
            for (int n = 0; n < size; n++) {
                String group = (String) groupNames.get(n);
                DefaultMutableTreeNode groupNode = new FunctionGroupNode(tree, group);
                insertNodeInto(groupNode, root, n);

                FuncGrpInfo grpInfo = sysFuncInfo.getFuncGrpInfoByName(group);
                List funcInfoList = grpInfo.getFuncInfoList();
                int size1 = funcInfoList.size();
                for (int m = 0; m < size1; m++) {
                    FuncInfo info = (FuncInfo) funcInfoList.get(m);
                    DefaultMutableTreeNode function = new FuncNode(info);
                    insertNodeInto(function, groupNode, m);
                }
            }
        }

    }

    private static class FunctionGroupNode extends RootNode {
        private final FunctionListTree tree;

        public FunctionGroupNode(FunctionListTree tree, String groupName) {
            super(groupName);
            this.tree = tree;
        }

        public Icon getGroupIcon(boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            // The same group icon is returned whatever the selection, expansion or focus state.
            return GuiUtils.loadIcon("treeNodeFunctionGroup");
        }
    }

    protected static class FunctionKeyHandler extends KeyAdapter {
        private final FunctionListTree tree;

        protected FunctionKeyHandler(FunctionListTree tree) {
            this.tree = tree;
        }

        /**
         * Acts on key release. Ctrl+F1 opens help only when the selection ends in a FuncNode.
         * Ctrl+F clears the current search and F3 moves to the next match, both only while
         * canFindNext returns true.
         */
        public void keyReleased(KeyEvent e) {
            int key = e.getKeyCode();
            switch (key) {
                case KeyEvent.VK_F1: {
                    TreePath path = tree.getSelectionPath();
                    if ( e.isControlDown() && path != null
                       && path.getLastPathComponent() instanceof FuncNode ) {
                        String func = ((FuncNode) path.getLastPathComponent()).getFunctionName();
                        String funcHelpUrl = GuiUtils.getHelpUrl(func);
                        GuiUtils.showHelp(funcHelpUrl);
                    }
                    break;
                }
                case KeyEvent.VK_F:
                    if ( e.isControlDown()&& tree.canFindNext() )
                        tree.clearSearch();
                    break;
                case KeyEvent.VK_F3:
                    if ( tree.canFindNext() )
                        tree.findNext();
                    break;
            }
        }
    }

}
