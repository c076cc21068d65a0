/*
 * Tabbed panel for one target format, with config, structure tree, structure text and data tabs
 * that share the given DataFormat and tree root. The TAB_ constants equal the order in which the
 * tabs are added (0 to 3), and the structure tree tab is selected at start. Child panes get this
 * panel and read the project, data and root through its getters.
 */
package com.selverix.transform.gui;

import com.selverix.framework.gui.ValidatingTabbedPane;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.transform.gui.model.DataFormat;
import com.selverix.transform.gui.model.ProjectModel;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.tree.DefaultMutableTreeNode;

public class TargetPane extends JPanel {
    public static final int TAB_CONFIG          = 0;
    public static final int TAB_STRUCTURE_TREE  = 1;
    public static final int TAB_STRUCTURE_TEXT  = 2;
    public static final int TAB_DATA            = 3;

    private TargetTabbedPane workspace;
    private DataFormat projectData;
    private DefaultMutableTreeNode rootNode;

    private JTabbedPane tabbedPane;
    private ConfigPane configPane;
    private StructureTreePanel structureTreePane;
    private TargetStructureTextPane structureTextPane;
    private TargetDataPanel dataPane;

    public TargetPane(TargetTabbedPane workspace, DataFormat projectData, DefaultMutableTreeNode rootNode) {
        super(new BorderLayout());
        this.workspace = workspace;
        this.projectData = projectData;
        // Data and root are stored before the children are built, so any child constructor that
        // asks for them through the getters gets values.
        this.rootNode = rootNode;
        tabbedPane = new ValidatingTabbedPane();

        // ConfigPane is built first because StructureTreePanel reads its format combo while
        // building its own tool bar.
        configPane = new ConfigPane(this);
        String config = GuiResources.getDefaultString("targetPaneConfig");
        tabbedPane.add(config, configPane);

        structureTreePane = new StructureTreePanel(this);
        String structure = GuiResources.getDefaultString("targetPaneStructureTree");
        tabbedPane.add(structure, structureTreePane);

        structureTextPane = new TargetStructureTextPane(this);
        String text = GuiResources.getDefaultString("targetPaneStructureText");
        tabbedPane.add(text, structureTextPane);

        dataPane = new TargetDataPanel(this);
        String datap = GuiResources.getDefaultString("targetPaneData");
        tabbedPane.add(datap, dataPane);

        add(tabbedPane, BorderLayout.CENTER);
        tabbedPane.setSelectedIndex(TAB_STRUCTURE_TREE);
    }

    public ProjectModel getProject() {
        // The project comes from the TargetTabbedPane workspace.
        return workspace.getProjectModel();
    }

    public DataFormat getProjectData() {
        return projectData;
    }

    public JTabbedPane getTabbedPane() {
        return tabbedPane;
    }

    public DefaultMutableTreeNode getRootNode() {
        return rootNode;
    }

    public TargetTabbedPane getWorkspace() {
        return workspace;
    }

    public ConfigPane getConfigPane() {
        return configPane;
    }

    public StructureTreePanel getStructureTreePane() {
        return structureTreePane;
    }

    public TargetStructureTextPane getStructureTextPane() {
        return structureTextPane;
    }

    public TargetDataPanel getDataPane() {
        return dataPane;
    }
}
