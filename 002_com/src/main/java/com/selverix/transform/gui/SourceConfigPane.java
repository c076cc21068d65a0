package com.selverix.transform.gui;

import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.transform.gui.config.DataFormatPanel;
import com.selverix.transform.gui.model.DataFormat;
import com.selverix.transform.gui.model.ProjectModel;

import java.awt.BorderLayout;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Configuration page for the source side. It always edits element 0 of the project's sourceData
 * list.
 */
public class SourceConfigPane extends DataFormatPanel  {
	private SourcePane sourcePane;
	private ProjectModel dataModel;
	
	public SourceConfigPane(SourcePane sourcePane) {
		super(true);
		this.sourcePane = sourcePane;
		dataModel = sourcePane.getProject();
		// An empty project gets a new format, appended so that it becomes element 0. Otherwise the
		// existing element 0 is reused, so there is only ever one source format to configure.
		if (dataModel.sourceData.size() == 0) {
			String primitive =
				GuiResources.getDefaultString("sourceTreePrimitive");
			model = new DataFormat(getFormatOptions(), primitive);
			dataModel.sourceData.add(model);
		}
		else {
			model = (DataFormat) dataModel.sourceData.get(0);
		}
		add(buildContent(), BorderLayout.CENTER);
		PagePanel.registerPage(this , "pageSourceConfig");
	}

	public ProjectModel getFormatOptions() {
		return dataModel;
	}

	
	public SourcePane getSourcePane() {
		return sourcePane;
	}

	/**
	 * <p>
	 * Returns true if format is allowed to be changed. False otherwise.
	 * </p>
	 * 
	 * @see DataFormatPanel#allowFormatChange
	 * 
	 * @return if format is allowed to be changed
	 */
	protected boolean allowFormatChange() {
		// A format change is allowed only once the source tree root has at least one child. The
		// cast assumes the tree model's root is a DefaultMutableTreeNode.
		return ((DefaultMutableTreeNode)
				getSourcePane().getTreePane().getTree().getModel()
				.getRoot()).getChildCount() > 0;
	}

	/**
	 * <p>
	 * Performs any required actions after the model has changed.
	 * </p>
	 * 
	 * @see DataFormatPanel#refreshDocument
	 */
	protected void refreshDocument() {
		super.refreshDocument();
		// Indexes 2 and 3 are SourcePane.TAB_STRUCTURE_TEXT and TAB_DATA. Each tab is enabled only
		// while the current format reports the matching capability.
		sourcePane.getTabs().setEnabledAt(2, model.getFormatData()
				.isStructured());
		sourcePane.getTabs().setEnabledAt(3, model.getFormatData()
				.hasInstance());
		sourcePane.getTreePane().updateFormat();
		sourcePane.getTreePane().getTree().applyDisplayToggles();
		sourcePane.getTextPane().refreshCombo();
		sourcePane.getDataPane().refreshCombo();
		sourcePane.getWorkspacePane().getWorkspace().getLeftPanel()
				.refresh();
	}

	/**
	 * <p>
	 * Executes operations required for a structure load.
	 * </p>
	 */
	protected void onStructureLoaded() {
		sourcePane.getTabs().setSelectedIndex(SourcePane.TAB_STRUCTURE_TREE);
	}

	/**
	 * <p>
	 * Executes operations required for a data instance load.
	 * </p>
	 */
	protected void onInstanceLoaded() {
		sourcePane.getTabs().setSelectedIndex(SourcePane.TAB_DATA);
	}
}
