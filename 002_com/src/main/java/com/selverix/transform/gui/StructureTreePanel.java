/*
 * Tab showing the target structure as a MappingTree, with a tool bar that names the current data
 * format and offers an optimize action for the whole tree. The tree is created before the tool bar
 * because the tool bar's button takes its action from the tree. updateFormat needs both the label
 * and the button to exist. Project, data format and root node all come from the owning TargetPane.
 */
package com.selverix.transform.gui;

import com.selverix.framework.gui.NamedActionButton;
import com.selverix.framework.gui.SeparatorToolBar;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.transform.gui.model.DataFormat;
import com.selverix.transform.gui.model.ProjectModel;

import java.awt.BorderLayout;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.DefaultMutableTreeNode;

public class StructureTreePanel extends JPanel {
	private TargetPane targetPane;
	private MappingTree structureTree;
	private JLabel formatLabel;
	private JButton refreshButton;

	public StructureTreePanel(TargetPane targetPane) {
		super(new BorderLayout());
		this.targetPane = targetPane;
		structureTree = new MappingTree(this);
        JScrollPane treePane = new JScrollPane(structureTree);

        add(treePane, BorderLayout.CENTER);
        add(createToolBar(), BorderLayout.NORTH);

        PagePanel.registerPage(this, "pageTargetStructureTree");
    }

	public ProjectModel getProject() {
		return targetPane.getProject();
	}

	public DataFormat getProjectData() {
		return targetPane.getProjectData();
	}

	public DefaultMutableTreeNode getRootNode() {
		return targetPane.getRootNode();
	}

	public TargetPane getTargetPane() {
		return targetPane;
	}

	public MappingTree getStructureTree() {
		return structureTree;
	}

	// ---- Local code -------------------------------------------------

    private JComponent createToolBar() {
    	SeparatorToolBar toolBar = new SeparatorToolBar();
    	toolBar.setFloatable(false);

    	formatLabel = new JLabel();
		JLabel lDataFormat = GuiUtils.createLabelFor("dataFormat", formatLabel);
    	toolBar.add(lDataFormat);
    	toolBar.add(formatLabel);
    	toolBar.add(Box.createHorizontalGlue());
    	// The button's action comes from the tree; updateFormat decides whether it is enabled.
    	refreshButton = new NamedActionButton(structureTree.createOptimizeAction(null));
    	toolBar.add(refreshButton);

		// Fills the label during construction; TargetPane builds its ConfigPane before this panel,
		// so the format combo exists here.
		updateFormat();

		return toolBar;
    }

	/**
	 * Copies the config pane's selected format text into the label and enables the button only
	 * when the tree reports that the whole tree can be optimized.
	 */
	public void updateFormat() {
		String formatString = (String)targetPane.getConfigPane().getFormatCombo().getSelectedItem();
		formatLabel.setText(formatString);
		refreshButton.setEnabled(structureTree.canOptimizeWholeTree());
	}
}
