/*
 * Tab showing the target structure text, with refresh and print actions from ContentPanel adjusted
 * for this view. Refresh passes the combo's selected index to the config pane's setPaneSelection,
 * and the combo lists the format data's target files.
 */
package com.selverix.transform.gui;

import com.selverix.framework.gui.Actions;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.transform.gui.model.ProjectModel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;

public class TargetStructureTextPane extends ContentPanel {
	TargetPane targetPane;

	public TargetStructureTextPane(TargetPane targetPane) {
		this.targetPane = targetPane;
		add(createToolBar(), BorderLayout.NORTH);
		PagePanel.registerPage(this, "pageTargetStructureText");
	}

	public ProjectModel getProject() {
		return targetPane.getProject();
	}

	public TargetPane getTargetPane() {
		return targetPane;
	}

	// --- ContentPane overrides -------------------------------------------------

	public Action getOpenAction() {
		if (openAction == null) {
			ActionListener listener = new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					int index = getSelectedIndex();

					// An index below zero means no selection, so refresh does nothing.
					if (index >= 0) {
						targetPane.getConfigPane().setPaneSelection(index);
					}
                }
			};

            openAction = Actions.createActionWithIcon(listener, "refreshIt", "targetPaneStructureTextRefreshToolTip", 0, 0);
		}

		return openAction;
	}

	public Action getPrintAction() {
		// Keeps the inherited print action and changes only its tooltip.
		super.getPrintAction();
		printAction.putValue(Action.SHORT_DESCRIPTION, GuiResources.getDefaultString("targetPaneStructureTextPrintToolTip"));
		return printAction;
	}

	protected String[] getItems() {
		// The combo entries are the target files of the current format data.
		return targetPane.getConfigPane().getDataFormat().getFormatData().getTargetFiles();
	}
}
