package com.selverix.transform.gui;

import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.tree.RootNode;
import com.selverix.transform.gui.editors.TabbedPanel;
import com.selverix.transform.gui.model.DataFormat;
import com.selverix.transform.gui.model.ProjectModel;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * <p>
 * A tabbed pane used so multiple target element trees can be displayed at
 * once.
 * </p>
 * 
 * 
 */
public class TargetTabbedPane extends TabbedPanel {

	/**
	 * <p>
	 * The target designer used to display data.
	 * </p>
	 */
	private TargetPanel designer;

	/**
	 * <p>
	 * Map of component to mapping pane.
	 * </p>
	 */
	private Map mappingPanes;

	/**
	 * targetData and targetTreeRoots are parallel lists, where index n of each belongs to tab n.
	 * Every insert, remove and move below changes both lists at the same index.
	 */
	ProjectModel projectModel;

	/**
	 * <p>
	 * Constructs a new designer with no active panel and configures the
	 * designer based on the specified project model.
	 * </p>
	 *
	 * @param designer target designer
	 */
	public TargetTabbedPane(TargetPanel designer) {
		super(3);
		this.designer = designer;
		projectModel = designer.getProject();
		mappingPanes = new HashMap();

		// Add targetData to designer and map elements
		int size = projectModel.targetData.size();
		int _size = projectModel.targetTreeRoots.size();

		// Lists of different lengths throw before any tab is built, since the tabs pair the two
		// lists by index.
		if (size != _size) {
			throw new RuntimeException(
				"size of targetData and mappings different. "
					+ "size of targetData="
					+ size
					+ " size of mappings="
					+ _size);
		}
		else {
			for (int n = 0; n < size; n++) {
				DataFormat data =
					(DataFormat) projectModel.targetData.get(n);
				DefaultMutableTreeNode root =
					(DefaultMutableTreeNode) projectModel.targetTreeRoots
						.get(n);
				// Inserting at n keeps tab order equal to list order.
				insertTabAt(n, data.getName(),
						new TargetPane(this, data, root));
			}
		}

		// The listener below is not registered yet, so the data and root of this default tab are
		// added to both lists by hand at index 0.
		if (size == 0) {
			// Add a tab if no targetData
			insertNewTab(0);
			
			TargetPane elementPane = (TargetPane) getComponentAt(0);

			// Ensure current tab is displayed
			elementPane.getTabbedPane().setSelectedIndex(0);

			DataFormat data = elementPane.getProjectData();
			projectModel.targetData.add(0, data);
			DefaultMutableTreeNode root = elementPane.getRootNode();
			projectModel.targetTreeRoots.add(0, root);
			refreshTabs();
		}

		// Add a property change listener that handles opening, title change,
		// position change, and closing
		addPropertyChangeListener("DYNAMIC_PROPERTY",
		new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				// Get index of added or removed element
				int index = ((Integer) e.getOldValue()).intValue();
				Object newValue = e.getNewValue();

				// Check target data to see if a modification was made
				if ("DYNAMIC_PROPERTY_TITLE".equals(newValue)) {
					// Set name of target data to tab title
					DataFormat data =
						(DataFormat) projectModel.targetData.get(index);
					data.setName(getTitleAt(index));
				}
				else if ("DYNAMIC_PROPERTY_INSERT".equals(
						newValue)) {
					// Ensure current tab is displayed
					TargetPane elementPane = (TargetPane) getComponentAt(index);
					elementPane.getTabbedPane().setSelectedIndex(0);

					// Add target data at this tab index
					DataFormat data = elementPane.getProjectData();
					projectModel.targetData.add(index, data);

					// Add tree image at this tab index
					DefaultMutableTreeNode root = elementPane.getRootNode();
					projectModel.targetTreeRoots.add(index, root);

					refreshTabs();
				}
				else if ("DYNAMIC_PROPERTY_REMOVE".equals(
						newValue)) {
					// Remove target data at this index
					projectModel.targetData.remove(index);

					// Remove tree image at this index
					projectModel.targetTreeRoots.remove(index);

					refreshTabs();
				}
				else if (newValue instanceof Integer) {
					// Move target data
					int newIndex = ((Integer) newValue).intValue();
					// A move swaps the entries at index and newIndex in both lists. For example,
					// [A, B, C] moved from 0 to 2 becomes [C, B, A].
					Object o = projectModel.targetData.get(index);
					Object no = projectModel.targetData.get(newIndex);
					projectModel.targetData.set(index, no);
					projectModel.targetData.set(newIndex, o);

					// Move tree image at this index
					o = projectModel.targetTreeRoots.get(index);
					no = projectModel.targetTreeRoots.get(newIndex);
					projectModel.targetTreeRoots.set(index, no);
					projectModel.targetTreeRoots.set(newIndex, o);
				}
				// Every event on this property marks the project dirty, including values that
				// match no branch above.
				projectModel.setDirty(true);
			}
		});
	}

	/**
	 * <p>
	 * Refreshes the project tree.
	 * </p>
	 */
	private void refreshTabs() {
		designer.getData().getWorkspace().getLeftPanel().refresh();
	}

	/**
	 * <p>
	 * Override to create element pane displaying a default grammar
	 * </p>
	 * 
	 * @return an array with the name and pane to create
	 * 
	 * @see TabbedPanel#createTabContent
	 */
	public Object[] createTabContent() {
		String target = GuiResources.getDefaultString("targetTabDefaultName");
		// This tries name_1, name_2 and so on, and takes the first free title. If _1 and _2 are in
		// use, _3 is chosen. The loop ends only when isTitleAvailable returns true.
		for (int n = 1; true; n++) {
			String _target = target + "_" + n;
			if (isTitleAvailable(_target)) {
				target = _target;
				break;
			}
		}
		DataFormat data = new DataFormat(getProjectModel(), target);
		DefaultMutableTreeNode root = new RootNode();
		return new Object[] { target, new TargetPane(this, data, root) };
	}
	
	/**
	 * <p>
	 * Creates a mapping pane between source and destination trees.
	 * </p>
	 * 
	 * @param comp the target pane that was added
	 * @param constraints constraints for the component to add
	 * @param index index of the tab added
	 */
	protected void addImpl(Component comp, Object constraints, int index) {
		// The superclass adds the component first. Each TargetPane then gets a MappingOverlay
		// against the source tree, keyed by the component, so removeTabAt can find and dispose it.
		super.addImpl(comp, constraints, index);
		if (comp instanceof TargetPane) {
			TargetPane targetElementPane = (TargetPane) comp;
			SourceTree sourceTree =
				designer.getData().getSourcePane().getTreePane().getTree();
			MappingTree targetTree =
				targetElementPane.getStructureTreePane().getStructureTree();
			MappingOverlay mappingPane =
				new MappingOverlay(sourceTree, targetTree);
			mappingPane.selectTrees();
			mappingPanes.put(comp, mappingPane);
		}
	}

	/**
	 * <p>
	 * Overriden to remove mapping pane associated with this tab.
	 * </p>
	 * 
	 * @param index index of tab
	 * 
	 * @see TabbedPanel#removeTabAt
	 */
	public void removeTabAt(int index) {
		// The overlay is looked up before the superclass removes the tab, while
		// getComponentAt(index) still returns the pane. Tabs without an overlay are removed
		// normally.
		Component comp = getComponentAt(index);
		if (comp != null) {
			MappingOverlay mappingPane =
				(MappingOverlay) mappingPanes.get(comp);
			if (mappingPane != null) {
				mappingPane.detach();
				mappingPanes.remove(comp);
			}
		}
		super.removeTabAt(index);
	}

	/**
	 * <p>
	 * Returns project model containing tree mapping data.
	 * </p>
	 *
	 * @return project model containing tree mapping data
	 */
	public ProjectModel getProjectModel() {
		return projectModel;
	}

	/**
	 * <p>
	 * Returns target designer used to display data.
	 * </p>
	 * 
	 * @return target designer used to display data
	 */
	public TargetPanel getDesigner() {
		return designer;
	}
}
