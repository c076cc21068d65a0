package com.selverix.transform.gui;

import com.selverix.framework.gui.Actions;
import com.selverix.framework.gui.SeparatorToolBar;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.transform.gui.model.ProjectModel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;

/**
 * Panel displaying the source structure as text.
 */
public class SourceTextPanel extends ContentPanel {
	SourcePane source;

	/**
	 * Constructor for a JPanel.
	 */
	public SourceTextPanel(SourcePane source) {
		super();
		this.source = source;
		// There is no open button on this toolbar, but the open action still runs on combo
		// selection and on reset.
		SeparatorToolBar toolBar = new SeparatorToolBar();
		toolBar.setFloatable(false);
		toolBar.add(getPrintButton());
		toolBar.createSeparator();
		// source is set above, because building the combo panel calls getItems.
		toolBar.add(getComboPanel());
		add(toolBar, BorderLayout.NORTH);
		PagePanel.registerPage(this, "pageSourceStructureText");
	}

	public ProjectModel getProject() {
		return source.getProject();
	}

	/**
	 * Returns the panel to which this helper is attached.
	 */
	public SourcePane getSource() {
		return source;
	}

	/**
	 * Returns the action attached to the 'open' button, which reloads the
	 * selected structure.
	 */	
	public Action getOpenAction() {
		if (openAction == null) {
			ActionListener listener = new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					// An index of -1 (empty label) reloads nothing; in label mode the only
					// structure is index 0.
					int index = getSelectedIndex();
					if (index >= 0) {
						source.getConfigPane().setPaneSelection(index);
					}
				}
			};
			openAction = Actions.createActionWithIcon(listener, "refreshIt", "sourcePaneStructureTextRefreshToolTip", 0, 0);
		}
		return openAction;
	}

	/**
	 * The 'printAction' is created using the default factory method.
	 */	
	public Action getPrintAction() {
		super.getPrintAction();
		printAction.putValue(Action.SHORT_DESCRIPTION, GuiResources.getDefaultString("sourcePaneStructureTextPrintToolTip"));
		return printAction;
	}

	/**
	 * Null or empty target files show an empty label.
	 */
	protected String[] getItems() {
		return source.getConfigPane().getDataFormat()
			.getFormatData().getTargetFiles();
	}
}
