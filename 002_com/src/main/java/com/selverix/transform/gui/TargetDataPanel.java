package com.selverix.transform.gui;

import com.selverix.framework.gui.Actions;
import com.selverix.framework.gui.FileSelectorField;
import com.selverix.framework.gui.NamedActionButton;
import com.selverix.framework.gui.SeparatorToolBar;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.transform.gui.action.RunTransformAction;
import com.selverix.transform.gui.config.EntryEditor;
import com.selverix.transform.gui.model.DataFormat;
import com.selverix.transform.gui.model.FormatNode;
import com.selverix.transform.gui.model.ProjectModel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * Panel displaying the target data, with a toolbar to refresh, print and save it.
 */
public class TargetDataPanel extends ContentPanel {
	/**
	 * Set once in the constructor, before the toolbar is built.
	 */
	TargetPane mediator;
	private JButton saveButton;
	private Action saveAction;
	private String targetData;

	/**
	 * Constructor for a JPanel.
	 */
	public TargetDataPanel(TargetPane mediator) {
		super();
		this.mediator = mediator;
		// The mediator must be set first: building the combo panel calls getItems, which reads the
		// mediator.
		add(createToolBar(), BorderLayout.NORTH);
		PagePanel.registerPage(this, "pageTargetData");
	}

	/**
	 * Unlike the base toolbar, this adds a save button and uses a strut rather than a separator
	 * before the combo panel.
	 */
	protected JComponent createToolBar() {
		SeparatorToolBar toolBar = new SeparatorToolBar();
		toolBar.setFloatable(false);
		toolBar.add(getOpenButton());
		toolBar.createSeparator();
		toolBar.add(getPrintButton());
		toolBar.createSeparator();
		toolBar.add(getSaveButton());
		toolBar.add(Box.createHorizontalStrut(8));
		toolBar.add(getComboPanel());
		return toolBar;
	}

	public ProjectModel getProject() {
		return mediator.getProject();
	}

	/**
	 * Returns the panel to which this helper is attached.
	 */
	public TargetPane getMediator() {
		return mediator;
	}

	/**
	 * Creates the save button.
	 */
	public JButton getSaveButton() {
		if (saveButton == null) {
			saveButton = new NamedActionButton(getSaveAction());
		}
		return saveButton;
	}

	/**
	 * Returns the action attached to the save button.
	 */
	public Action getSaveAction() {
		if (saveAction == null) {
			ActionListener listener = new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					EntryEditor configPane = mediator.getConfigPane().getCurrentPane();
					FileSelectorField filePanel = configPane.getOptionPanel();
					// Without a file selector nothing happens; after the select action, it
					// continues only if a file was chosen.
					if (filePanel != null) {
						filePanel.getBrowseAction().actionPerformed(event);
						if (filePanel.isChosen()) {
							// The new format data is applied to the editor and stored on the data
							// format; then the combo is refreshed and the transform runs again.
							FormatNode fdata = configPane.collectData();
							configPane.setData(fdata);
							DataFormat ddata = mediator.getConfigPane().getDataFormat();
							ddata.setFormatData(ddata.getFormat(), fdata);
							refreshCombo();
							RunTransformAction.getAction().actionPerformed(event);
						}
					}
				}
			};
			saveAction = Actions.createActionWithIcon(listener, "fileSave", "targetPaneSaveToolTip", 0, 0);
		}
		return saveAction;
	}

	/**
	 * Returns the action attached to the 'open' button.
	 */
	public Action getOpenAction() {
		if (openAction == null) {
			ActionListener listener = new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					// The transform runs with a new event whose source is this listener.
					RunTransformAction.getAction().actionPerformed(new ActionEvent(this, 0, null));
				}
			};
			openAction = Actions.createActionWithIcon(listener, "refreshIt", "targetPaneDataRefreshToolTip", 0, 0);
		}
		return openAction;
	}

	/**
	 * The 'printAction' is created using the default factory method.
	 */	
	public Action getPrintAction() {
		// The super call creates printAction on first use; the tooltip is set again on every call.
		super.getPrintAction();
		printAction.putValue(Action.SHORT_DESCRIPTION, GuiResources.getDefaultString("targetPaneDataPrintToolTip"));
		return printAction;
	}

	/**
	 * Returns the instance files, unless the first of them is also a structure
	 * file, in which case <code>null</code> is returned.
	 */	
	public String[] getItems() {
		String[] instance;
		String[] structures;
		boolean found = false;
		FormatNode data = mediator.getConfigPane().getDataFormat()
			.getFormatData();
		instance = data.getInstanceFilePaths();
		structures = data.getStructureFilePaths();
		// When both arrays are set, instance needs at least one element. For example, instance
		// {"a.xml"} with structures {"a.xml","b.xsd"} gives null.
		if (instance != null && structures != null) {
			List list = new ArrayList(structures.length);
			for (int n = 0; n < structures.length; n++) {
				list.add(structures[n]);
			}
			found = list.contains(instance[0]);
		}
		if (instance != null && !found) {
			return instance;
		}
		return null;
	}

	/**
	 * Sets the content to be returned instead of the displayed text.
	 */
	public void setTargetData(String targetData) {
		this.targetData = targetData;
	}

	/**
	 * Returns the target data if set, otherwise the displayed content.
	 */
	public String getContent() {
		// Set target data overrides the displayed text for printing and reset as well; pass null
		// to use the display again.
		if (targetData != null) {
			return targetData;
		}
		return super.getContent();
	}
}
