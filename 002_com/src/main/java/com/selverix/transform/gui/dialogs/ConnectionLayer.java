/*
 * Draws the lines of the function editor dialog that link rows of the function editor tree to
 * where they came from: a function row links to its entry in the function list tree, and an
 * argument row holding a source node links to that node in the source tree. registerTrees hands
 * the three trees to the inherited painter. The painter then calls drawPaths, and its selected
 * flag is passed unchanged to every drawConnection call.
 */
package com.selverix.transform.gui.dialogs;

import com.selverix.framework.gui.TreeConnectionPainter;
import com.selverix.transform.gui.tree.ArgumentNode;
import com.selverix.transform.gui.tree.ContextTree;
import com.selverix.transform.gui.tree.FuncNode;
import com.selverix.transform.gui.tree.FunctionEditorTree;
import com.selverix.transform.gui.tree.FunctionListTree;
import com.selverix.transform.gui.tree.FunctionNode;
import com.selverix.transform.gui.tree.SourceNode;

import java.awt.Graphics2D;
import java.util.HashSet;
import java.util.Set;

import javax.swing.tree.TreePath;

public class ConnectionLayer extends TreeConnectionPainter
{

    private ContextTree sourceTree;
    private FunctionListTree functionListTree;
    private FunctionEditorTree functionTree;

    public ConnectionLayer(FunctionEditorDialog editor, ContextTree sourceTree, FunctionListTree functionListTree,
            FunctionEditorTree functionTree)
    {
        super(editor);
        this.sourceTree = sourceTree;
        this.functionListTree = functionListTree;
        this.functionTree = functionTree;
    }

    public void registerTrees()
    {
        Set s = new HashSet();
        s.add(sourceTree);
        s.add(functionListTree);
        s.add(functionTree);
        setComponents(s);
    }

    /**
     * Walks only the rows the function tree currently displays, so children of collapsed nodes get
     * no line. Rows of any other node type are passed over.
     */
    protected void drawPaths(Graphics2D g2, boolean selected)
    {
        int rows = functionTree.getRowCount();
        for (int i = 0; i < rows; i++)
        {
            TreePath targetTP = functionTree.getPathForRow(i);
            Object o = targetTP.getLastPathComponent();
            if (o instanceof FunctionNode)
            {
                FunctionNode fNode = (FunctionNode) o;
                // A null result means the function has no matching entry in the list tree, and
                // then no line is drawn for it.
                FuncNode listNode = fNode.findListNode(functionListTree);
                if (listNode != null)
                {
                    TreePath sourceTP = new TreePath(listNode.getPath());
                    drawConnection(g2, functionListTree, sourceTP, functionTree, targetTP, selected);
                }
            }
            else if (o instanceof ArgumentNode)
            {
                ArgumentNode aNode = (ArgumentNode) o;
                // The argument's user object decides the link: only a SourceNode gets a line,
                // built from that node's own path in the source tree.
                o = aNode.getUserObject();
                if (o instanceof SourceNode)
                {
                    SourceNode sNode = (SourceNode) o;
                    final TreePath sourceTP = new TreePath(sNode.getPath());
                    drawConnection(g2, sourceTree, sourceTP, functionTree, targetTP, selected);
                }
            }
        }

    }

}
