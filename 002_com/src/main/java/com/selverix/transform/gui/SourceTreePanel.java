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

/**
 * Panel showing the source structure tree with a toolbar for the data format.
 */
public class SourceTreePanel extends JPanel {
	private SourcePane structure;
	private SourceTree tree;
	private JLabel formatLabel;
	private JButton formatButton;

	/**
	 * Constructor for SourceTreePanel
	 */
	public SourceTreePanel(SourcePane structure) {
		super();
		setLayout(new BorderLayout());
		this.structure = structure;
		// The tree must exist before the format bar, because the button's action and updateFormat
		// both use it.
		tree = new SourceTree(this);
		JScrollPane treePane = new JScrollPane(tree);
		add(treePane, BorderLayout.CENTER);
		add(createFormatBar(), BorderLayout.NORTH);
		PagePanel.registerPage(this, "pageSourceStructureTree");
	}

	public ProjectModel getProject() {
		return structure.getProject();
	}

	/**
	 * Returns the data format of the source pane.
	 */
	public DataFormat getStructure() {
		return structure.getDataFormat();
	}

	public SourcePane getSource() {
		return structure;
	}

	/**
	 * Returns the tree instance.
	 */
	public SourceTree getTree() {
		return tree; 
	}

	/**
	 * Creates the toolbar which specifies presentation format and optimisation.
	 */
	private JComponent createFormatBar() {
		SeparatorToolBar toolBar = new SeparatorToolBar();
		toolBar.setFloatable(false);
		formatLabel = new JLabel();
		JLabel dataFormatLabel = GuiUtils.createLabelFor("dataFormat", formatLabel);
		toolBar.add(dataFormatLabel);
		toolBar.add(formatLabel);
		toolBar.add(Box.createHorizontalGlue());
		formatButton = new NamedActionButton(tree.createOptimizeAction(null));
		toolBar.add(formatButton);
		// Both formatLabel and formatButton must be assigned before this call.
		updateFormat();
		return toolBar;
	}

	/**
	 * Updates the format label and the state of the format button.
	 */
	public void updateFormat() {
		String formatString = (String)structure.getConfigPane().getFormatCombo().getSelectedItem();
		formatLabel.setText(formatString);
		// The button is enabled only when the whole tree can be optimised; call this again after
		// the tree changes.
		formatButton.setEnabled(tree.canOptimizeWholeTree());
	}
}
