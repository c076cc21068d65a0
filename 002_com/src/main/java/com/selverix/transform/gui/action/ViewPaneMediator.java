/*
 * Keeps the view pane toggles, the status bar and the project window's pane visibility in step. It
 * does this through one lazily created instance: pane actions call it when toggled, and refresh
 * uses it to copy the current visibility back into the toggles.
 */
package com.selverix.transform.gui.action;

import com.selverix.framework.gui.ToggleAction;
import com.selverix.framework.gui.action.Mediator;
import com.selverix.transform.gui.Designer;
import com.selverix.transform.gui.ProjectWindow;

import javax.swing.AbstractButton;

public class ViewPaneMediator implements Mediator {

	private static ViewPaneMediator instance;

	private ViewPaneMediator() {}

	/**
	 * The button's selection decides visibility; a source that is not a button shows the pane.
	 */
	protected void togglePane(Object source, int pane) {
		boolean show = true;
		if (source instanceof AbstractButton) {
			AbstractButton btn = (AbstractButton) source;
			show = btn.isSelected();
		}
		
		ProjectWindow.setVisibleMask(pane, show);
	}

	/**
	 * Applies the status pane visibility and stores it in the settings, which refresh reads back.
	 */
	protected void applyVisibility(boolean show) {
		applyDesignerVisibility(show);
		Designer.getInstance().getSettings().setStatusBarShown(show);
	}
	
	private void applyDesignerVisibility(boolean show) {
		Designer.getInstance().setStatusPaneVisible(show);
	}
	
	/**
	 * Pane toggles are set here to match whether each pane is currently visible. Always returns null.
	 */
	public String refresh() {
		// Toolbar and look-and-feel state refresh first, then the status bar, the pane toggles and
		// display options in that order.
		ToolBarMediator.getInstance().refresh();
		LookAndFeelMediator.getInstance().refresh();
		
		boolean show = Designer.getInstance().getSettings().isStatusBarShown();
		((ToggleAction) ViewStatusBarAction.getAction()).setSelected(show);
		// Uses only the designer call, so the setting just read is not written again.
		applyDesignerVisibility(show);
		
		((ToggleAction) ViewProjectPaneAction.getAction()).setSelected(ProjectWindow.isProjectVisible());
		((ToggleAction) ViewTransformPaneAction.getAction()).setSelected(ProjectWindow.isTransformVisible());
		((ToggleAction) ViewUtilityPaneAction.getAction()).setSelected(ProjectWindow.isUtilityVisible());

		DisplayOptionsMediator.getInstance().refresh();

		return null;
	}

	public static ViewPaneMediator getInstance() {
		if (instance == null) {
			instance = new ViewPaneMediator();
		}
		return instance;
	}
	
}
