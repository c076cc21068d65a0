/*
 * Modal dialog for building a function expression by linking three trees: a source tree wrapping
 * the caller's source tree, a list of available functions, and the function tree being edited. A
 * ConnectionLayer draws lines between them. It takes all three trees, so it is created only after
 * they exist and is then registered. On OK, checkInput takes the first function in the editor tree
 * and accepts it only if toFunction raises no ResourceException. The caller reads the result
 * through getFunctionNode.
 */
package com.selverix.transform.gui.dialogs;

import com.selverix.framework.gui.SelverixDialog;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.framework.gui.busy.ResourceException;
import com.selverix.transform.template.Function;
import com.selverix.transform.gui.SourceTree;
import com.selverix.transform.gui.tree.ContextTree;
import com.selverix.transform.gui.tree.FunctionEditorTree;
import com.selverix.transform.gui.tree.FunctionListTree;
import com.selverix.transform.gui.tree.FunctionNode;
import com.selverix.transform.gui.tree.SourceNode;
import com.selverix.transform.gui.util.ExceptionHelper;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.util.Date;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.TreePath;

public class FunctionEditorDialog extends SelverixDialog
{

    private ContextTree sourceTree;
    private FunctionListTree functionListTree;
    private FunctionEditorTree functionTree;
    private ConnectionLayer connectionLayer;

    public FunctionEditorDialog(Frame owner, SourceTree sourceTree, FunctionNode fn, TreePath pathCopied,
            Date pathCopiedTime)
    {
        super(owner, true);
        String title = GuiResources.getDefaultString("functionEditorTitle");
        setTitle(title);
        // An existing node is not edited directly. It is turned into a Function and rebuilt as a
        // new FunctionNode against the source tree's root node, so the editor works on the new
        // node. If the conversion fails, the error is shown and the editor opens with no function.
        if (fn != null)
        {
            try
            {
                Function expr = fn.toFunction();
                SourceNode root = sourceTree.getRootNode();
                fn = new FunctionNode(expr, root);
            }
            catch (ResourceException e)
            {
                ExceptionHelper.showException(this, e);
                fn = null;
            }
        }

        this.sourceTree = new ContextTree(this, sourceTree);
        this.functionListTree = new FunctionListTree(this);
        this.functionTree = new FunctionEditorTree(this, fn);
        this.functionTree.setSavedPath(pathCopied);
        this.functionTree.setSavedTime(pathCopiedTime);
        // Needs the three trees just built; registerTrees then hands them to the inherited
        // painter.
        connectionLayer = new ConnectionLayer(this, this.sourceTree, functionListTree, functionTree);
        connectionLayer.registerTrees();

        Container contentPane = getContentPane();

        JPanel mainPanel = createMainPanel();
        contentPane.add(mainPanel, BorderLayout.CENTER);

        JPanel buttons = createButtonPanel(true, true, true, HORIZONTAL);
        contentPane.add(buttons, BorderLayout.SOUTH);

        setHelpPage("pageFunctionEditor");
    }

    private JPanel createMainPanel()
    {
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.X_AXIS));

        JPanel p = createLeftPanel();
        mainPanel.add(p);

        p = createFunctionTreePanel();
        mainPanel.add(p);

        return mainPanel;
    }

    private JPanel createLeftPanel()
    {
        JPanel leftPanel = new JPanel();
        leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.Y_AXIS));

        JPanel p = createSourceTreePanel();
        leftPanel.add(p);

        p = createFunctionListPanel();
        leftPanel.add(p);

        return leftPanel;
    }

    private JPanel createSourceTreePanel()
    {
        JPanel panel = new JPanel(new BorderLayout());
        Dimension size = GuiUtils.defaultSize;
        // The source tree and function list panels are each a third of the default width and
        // height. Stacked in the left column, they total two thirds of the height, which matches
        // the function tree panel's 2 * height / 3. With a default of 900 by 600, each left panel
        // prefers 300 by 200 and the right panel 360 by 400.
        panel.setPreferredSize(new Dimension(size.width / 3, size.height / 3));
        panel.setBorder(GuiUtils.createTitledBorder("functionEditorSourceTree"));

        JScrollPane scrollPane = new JScrollPane(sourceTree);
        panel.add(scrollPane, BorderLayout.CENTER);

        return panel;
    }

    private JPanel createFunctionListPanel()
    {
        JPanel panel = new JPanel(new BorderLayout());
        Dimension size = GuiUtils.defaultSize;
        panel.setPreferredSize(new Dimension(size.width / 3, size.height / 3));
        panel.setBorder(GuiUtils.createTitledBorder("functionEditorFunctionListTree"));

        JScrollPane scrollPane = new JScrollPane(functionListTree);
        panel.add(scrollPane, BorderLayout.CENTER);

        return panel;
    }

    private JPanel createFunctionTreePanel()
    {
        JPanel panel = new JPanel(new BorderLayout());
        Dimension size = GuiUtils.defaultSize;
        panel.setPreferredSize(new Dimension(2 * size.width / 5, 2 * size.height / 3));
        panel.setBorder(GuiUtils.createTitledBorder("functionEditorFunctionTree"));

        JScrollPane scrollPane = new JScrollPane(functionTree);
        panel.add(scrollPane, BorderLayout.CENTER);

        return panel;
    }

    public ContextTree getSourceTree()
    {
        return sourceTree;
    }

    public FunctionListTree getFunctionListTree()
    {
        return functionListTree;
    }

    public FunctionEditorTree getFunctionTree()
    {
        return functionTree;
    }

    public FunctionNode getFunctionNode()
    {
        // May return null when the editor tree holds no function, which checkInput treats as
        // invalid input.
        return functionTree.getFirstFunction();
    }

    protected boolean checkInput()
    {
        try
        {
            FunctionNode fn = getFunctionNode();
            // A missing function rejects the input without showing any message.
            if (fn == null)
                return false;
            // building the function reports an invalid definition as an exception
            fn.toFunction();
        }
        catch (ResourceException e)
        {
            ExceptionHelper.showException(this, e);
            return false;
        }
        return true;
    }

    protected void afterShow()
    {
        // Repaints the connection lines once the dialog has been shown.
        connectionLayer.repaint();
    }

}
