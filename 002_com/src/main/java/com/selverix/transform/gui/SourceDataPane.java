/*
 * Tab that shows source data text for a SourcePane and lets the user pick an instance file for the
 * current format. The open-instance action runs the file selector of the config pane's current
 * entry editor. When a file is chosen, it copies the collected format data back into the editor
 * and the DataFormat, then loads the first instance's text. The refresh action reapplies the
 * combo's selected index to the config pane, and refreshCombo disables the open-instance button
 * for the multiple-inputs format.
 */
package com.selverix.transform.gui;

import com.selverix.framework.gui.Actions;
import com.selverix.framework.gui.FileSelectorField;
import com.selverix.framework.gui.NamedActionButton;
import com.selverix.framework.gui.SeparatorToolBar;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.transform.gui.config.EntryEditor;
import com.selverix.transform.gui.model.DataFormat;
import com.selverix.transform.gui.model.FormatNode;
import com.selverix.transform.gui.model.ProjectModel;
import com.selverix.transform.gui.util.ExceptionHelper;
import com.selverix.transform.util.xml.ParserHelper;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;

public class SourceDataPane extends ContentPanel {
	SourcePane sourcePane;
	private JButton openInstanceButton;
	private Action openInstanceAction;

	public SourceDataPane(SourcePane sourcePane) {
		this.sourcePane = sourcePane;
		add(createToolBar(), BorderLayout.NORTH);
		// Registers this pane with PagePanel under the key "pageSourceData".
		PagePanel.registerPage(this, "pageSourceData");
	}

	protected JComponent createToolBar() {
		SeparatorToolBar toolBar = new SeparatorToolBar();
		toolBar.setFloatable(false);
		toolBar.add(getOpenButton());
		toolBar.createSeparator();
		toolBar.add(getPrintButton());
		toolBar.createSeparator();
		toolBar.add(getOpenInstanceButton());
		toolBar.add(Box.createHorizontalStrut(8));
		toolBar.add(getComboPanel());
		return toolBar;
	}

	public ProjectModel getProject() {
		return sourcePane.getProject();
	}

	public SourcePane getSourcePane() {
		return sourcePane;
	}

	public JButton getOpenInstanceButton() {
		if (openInstanceButton == null)
			openInstanceButton = new NamedActionButton(getOpenInstanceAction());

		return openInstanceButton;
	}

	public Action getOpenInstanceAction() {
		if (openInstanceAction == null) {
			ActionListener listener = new ActionListener() {
				public void actionPerformed(ActionEvent ae1) {
					EntryEditor configPane = sourcePane.getConfigPane().getCurrentPane();
					FileSelectorField filePanel = configPane.getOptionPanel();

					// An editor without a file selector leaves the action doing nothing.
					if (filePanel != null) {
						filePanel.getBrowseAction().actionPerformed(ae1);

						// If no file was chosen in the browse dialog, nothing changes.
						if (filePanel.isChosen()) {
							// The collected data goes to both the editor and the DataFormat under
							// its current format, then the combo is rebuilt so its file list
							// matches.
							FormatNode fdata = configPane.collectData();
							configPane.setData(fdata);
							DataFormat ddata = sourcePane.getConfigPane().getDataFormat();
							ddata.setFormatData(ddata.getFormat(), fdata);
							refreshCombo();

							try {
								// Only the first instance (index 0) is read; its offset and the
								// system ID built from the first instance path are passed to load
								// with the text.
								String instanceData = fdata.readInstance(0);

								if (instanceData != null) {
									String systemId = ParserHelper.getSystemID(fdata.getInstanceFilePaths()[0]);
									load(instanceData, fdata.getInstanceOffset(0), systemId);
								}
								else {
									// With no instance text, the pane shows the
									// configPaneDataStructure message instead.
									String str = GuiResources.getDefaultString("configPaneDataStructure");
									showText(str);
                                }
							}
							catch (Exception ex) {
								// Errors are reported in a dialog and also left as the pane's
								// text.
								ExceptionHelper.showException(SourceDataPane.this, ex);
								showText(ExceptionHelper.getExceptionMessage(ex));
							}
                        }
                    }
                }
			};

            openInstanceAction = Actions.createActionWithIcon(listener, "fileOpen", "sourcePaneOpenToolTip", 0, 0);
		}

		return openInstanceAction;
	}

	public Action getOpenAction() {
		if (openAction == null) {
			ActionListener listener = new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					int index = getSelectedIndex();

					// A negative index means nothing is selected, so nothing is refreshed.
					if (index >= 0) {
						sourcePane.getConfigPane().setPaneOption(index);
					}
                }
			};

            openAction = Actions.createActionWithIcon(listener, "refreshIt", "sourcePaneDataRefreshToolTip", 0, 0);
		}

		return openAction;
	}

	public Action getPrintAction() {
		super.getPrintAction();
		printAction.putValue(Action.SHORT_DESCRIPTION, GuiResources.getDefaultString("sourcePaneDataPrintToolTip"));
		return printAction;
	}

	public String[] getItems() {
		// The combo entries are the output files of the current format data.
		return sourcePane.getConfigPane().getDataFormat().getFormatData().getOutputFiles();
	}

	public void refreshCombo() {
		super.refreshCombo();
		// Runs after the inherited rebuild; the button is enabled for every format except
		// FORMAT_MULTIPLEINPUTS.
		getOpenInstanceButton().setEnabled(sourcePane.getConfigPane().getDataFormat().getFormat() != DataFormat.FORMAT_MULTIPLEINPUTS);
	}
}
