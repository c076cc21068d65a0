package com.selverix.transform.gui;

import com.selverix.framework.gui.ValidatingTabbedPane;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.transform.gui.model.DataFormat;
import com.selverix.transform.gui.model.ProjectModel;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * <p>
 * A container displaying a source tree as well as source configuration tab.
 * Each scenario has a source and destination.
 * </p>
 * 
 * @see SplitWorkspacePane
 * @see SourceTreePanel
 * @see SourceConfigPane
 * 
 */
public class SourcePane extends JPanel {

	/**
	 * <p>
	 * Indicates the index of the tab that displays source configuration data.
	 * </p>
	 */
	public final static int TAB_CONFIG = 0;

	/**
	 * <p>
	 * Indicates the index of the tab that displays source structure tree.
	 * </p>
	 */
	public final static int TAB_STRUCTURE_TREE = 1;

	/**
	 * <p>
	 * Indicates the index of the tab that displays source structure data in
	 * the underlying file format.
	 * </p>
	 */
	public final static int TAB_STRUCTURE_TEXT = 2;

	/**
	 * <p>
	 * Indicates the index of the tab that displays source instance data.
	 * </p>
	 */
	public final static int TAB_DATA = 3;

	/**
	 * <p>
	 * The split window pane.
	 * </p>
	 */
	private SplitWorkspacePane workspace;

	/**
	 * <p>
	 * Tabbed pane used to perform all display.
	 * </p>
	 */
	private JTabbedPane tabs;

	/**
	 * <p>
	 * Panel where configuration options are stored.
	 * </p>
	 */
	private SourceConfigPane configPane;

	/**
	 * <p>
	 * Panel where source structure tree is stored.
	 * </p>
	 */
	private SourceTreePanel treePane;

	/**
	 * <p>
	 * Panel where source structure text is stored.
	 * </p>
	 */
	private SourceTextPanel textPane;

	/**
	 * <p>
	 * Panel where source data is stored.
	 * </p>
	 */
	private SourceDataPane dataPane;

	/**
	 * <p>
	 * Constructs source tree panel with associated window.
	 * </p>
	 * 
	 * @param workspace workspace to which this source pane belongs
	 */
	public SourcePane(SplitWorkspacePane workspace) {
		super(new BorderLayout());
		// The workspace must be assigned before the config pane is built, because
		// SourceConfigPane's constructor calls getProject(), which reads it.
		this.workspace = workspace;
		setBorder(GuiUtils.createTitledBorder("sourcePaneBorder"));

		/* Configuration */
		tabs = new ValidatingTabbedPane();
		// The tabs are added in the order of the TAB_* constants (config 0, tree 1, text 2, data
		// 3). Reordering these adds breaks every setEnabledAt and setSelectedIndex call that uses
		// those constants or the literals 2 and 3.
		configPane = new SourceConfigPane(this);
		String config =
			GuiResources.getDefaultString("sourcePaneConfig");
		tabs.add(config, configPane);

		/* Structure tree */
		treePane = new SourceTreePanel(this);
		String tree =
			GuiResources.getDefaultString("sourcePaneStructureTree");
		tabs.add(tree, treePane);

		/* Structure text */
		textPane = new SourceTextPanel(this);
		String text =
			GuiResources.getDefaultString("sourcePaneStructureText");
		tabs.add(text, textPane);

		/* Data */
		dataPane = new SourceDataPane(this);
		String data =
			GuiResources.getDefaultString("sourcePaneData");
		tabs.add(data, dataPane);

		add(tabs, BorderLayout.CENTER);

		/* Validate format */
		tabs.setSelectedIndex(TAB_STRUCTURE_TREE);
		// This runs only after all four panes exist, because refreshDocument reaches the tree,
		// text and data panes and enables tabs 2 and 3.
		configPane.refreshDocument();
		PagePanel.registerPage(this , "pageSource");
	}

	/**
	 * <p>
	 * Overriden to ensure minimum size is less than preferred size.
	 * </p>
	 * 
	 * @see javax.swing.JPanel#getMinimumSize
	 */
	public Dimension getMinimumSize() {
		Dimension size = getPreferredSize();
		// The minimum is half the preferred size, e.g. preferred 550x360 gives 275x180, so it
		// always stays below the preferred size.
		return new Dimension(size.width / 2, size.height / 2);
	}

	/**
	 * <p>
	 * Overriden to return a size relative to the workspace size.
	 * </p>
	 * 
	 * @see javax.swing.JPanel#getPreferredSize
	 */
	public Dimension getPreferredSize() {
		Dimension size = workspace.getPreferredSize();
		// The preferred size is 55% of the workspace width and 90% of its height, e.g. 1000x400
		// gives 550x360. Multiplying before dividing keeps the integer result exact up to
		// truncation.
		return new Dimension(size.width * 55 / 100, size.height * 9 / 10);
	}

	/**
	 * <p>
	 * Does nothing.
	 * </p>
	 */
	public void refresh() {
	}

	/**
	 * @return Returns the project.
	 */
	public ProjectModel getProject() {
		return workspace.getProject();
	}

	/**
	 * <p>
	 * Returns data format represented by the window.
	 * </p>
	 * 
	 * @return the data format
	 */
	public DataFormat getDataFormat() {
		return configPane.getDataFormat();
	}

	/**
	 * @return Returns the window.
	 */
	public SplitWorkspacePane getWorkspacePane() {
		return workspace;
	}

	/**
	 * @return Returns the tabs.
	 */
	public JTabbedPane getTabs() {
		return tabs;
	}

	/**
	 * @return Returns the configPane.
	 */
	public SourceConfigPane getConfigPane() {
		return configPane;
	}

	/**
	 * @return Returns the treePane.
	 */
	public SourceTreePanel getTreePane() {
		return treePane;
	}

	/**
	 * @return Returns the textPane.
	 */
	public SourceTextPanel getTextPane() {
		return textPane;
	}

	/**
	 * @return Returns the dataPane.
	 */
	public SourceDataPane getDataPane() {
		return dataPane;
	}
}
