/*
 * Wraps a find/replace pairs table in a list edit panel and adds a load button to its toolbar,
 * driven by the table's load action. The panel passes itself to the table. getConfig caches the
 * project taken from the owning tabs on the first call.
 */
package com.selverix.transform.gui.config;

import com.selverix.transform.gui.model.ProjectModel;

public class LoadToolbarPanel extends AbstractSettingsPanel {

	private FindReplaceTabs page;

	private FindReplacePairsTable controller;


	public LoadToolbarPanel(FindReplaceTabs page, com.selverix.transform.gui.model.ReplaceFunction function) {

		this.page = page;

		setLayout(new javax.swing.BoxLayout(this, javax.swing.BoxLayout.Y_AXIS));

		controller = new FindReplacePairsTable(this, function);

		com.selverix.framework.gui.table.ListEditPanel container = new com.selverix.framework.gui.table.ListEditPanel(controller);

		// The cast requires the list panel's toolbar to be a SeparatorToolBar; otherwise it throws
		// ClassCastException.
		com.selverix.framework.gui.SeparatorToolBar toolBar = (com.selverix.framework.gui.SeparatorToolBar) container.getToolBar();

		toolBar.createSeparator();

		javax.swing.JButton load = new com.selverix.framework.gui.NamedActionButton(controller.getLoadAction());

		toolBar.add(load);

		add(container);
	}



	public ProjectModel getConfig() {

		if (config == null) {

			config = page.getProject();
		}

		return config;
	}



	public FindReplaceTabs getPage() {

		return page;
	}



	public FindReplacePairsTable getController() {

		return controller;
	}



	/**
	 * Nothing is written back here, so an event reaching the inherited listeners only marks the
	 * project dirty.
	 */
	public void onChange(Object obj) {
	}
}
