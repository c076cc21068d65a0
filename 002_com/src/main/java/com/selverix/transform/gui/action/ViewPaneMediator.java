package com.selverix.transform.gui.action;

import com.selverix.framework.gui.ToggleAction;
import com.selverix.framework.gui.action.ExportAction;
import com.selverix.transform.gui.Designer;
import com.selverix.transform.gui.ProjectWindow;

import javax.swing.AbstractButton;

public class ViewPaneMediator implements ExportAction {

	private static ViewPaneMediator instance;

	private ViewPaneMediator() {}

	/**
	 * A source that is not a button has no selected state, so the pane is always shown; a button
	 * source shows or hides it by its selection.
	 */
	protected void togglePane(Object source, int pane) {
		boolean show = true;
		if (source instanceof AbstractButton) {
			AbstractButton btn = (AbstractButton) source;
			show = btn.isSelected();
		}
		
		ProjectWindow.setVisibleMask(pane, show);
	}

	protected void applyVisibility(boolean show) {
		applyDesignerVisibility(show);
		Designer.getInstance().getSettings().setStatusBarShown(show);
	}
	
	private void applyDesignerVisibility(boolean show) {
		Designer.getInstance().setStatusPaneVisible(show);
	}
	
	/**
	 * Pane toggles are only ever switched on here, never cleared, so a hidden pane keeps whatever
	 * selection its toggle already had. Always returns null.
	 */
	public String refresh() {
		ToolBarMediator.getInstance().refresh();
		LookAndFeelMediator.getInstance().refresh();
		
		boolean show = Designer.getInstance().getSettings().isStatusBarShown();
		((ToggleAction) ViewStatusBarAction.getAction()).setSelected(show);
		applyDesignerVisibility(show);
		
		if (ProjectWindow.isProjectVisible()) {
			((ToggleAction) ViewProjectPaneAction.getAction()).setSelected(true);
		}
		if (ProjectWindow.isTransformVisible()) {
			((ToggleAction) ViewTransformPaneAction.getAction()).setSelected(true);
		}
		if (ProjectWindow.isUtilityVisible()) {
			((ToggleAction) ViewUtilityPaneAction.getAction()).setSelected(true);
		}

		DisplayOptionsMediator.getInstance().refresh();

		return null;
	}

	/**
	 * Created on first use and shared by all callers.
	 */
	public static ViewPaneMediator getInstance() {
		if (instance == null) {
			instance = new ViewPaneMediator();
		}
		return instance;
	}
	
}
