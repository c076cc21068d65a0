/*
 * Shows a project's log messages as text in a tab and lets the user filter, refresh, clear, print
 * and save them. The constructor registers the pane as the log's listener and resolves the project
 * before building the tool bar, because the combo and the action listeners read the project field
 * directly. Choosing a priority sets the log level and then runs the refresh action, which
 * redisplays the message text. Saving goes through GuiUtils.chooseAndSave with this pane as the
 * FileHandler, whose isWritable and saveFile write the message text to the log file.
 */
package com.selverix.transform.gui;

import com.selverix.framework.gui.Actions;
import com.selverix.framework.gui.NamedActionButton;
import com.selverix.framework.gui.SeparatorToolBar;
import com.selverix.framework.gui.busy.FileHandler;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.transform.gui.model.ProjectModel;
import com.selverix.transform.gui.util.ExceptionHelper;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.apache.log.Priority;

public class LoggerPane extends ContentPanel implements FileHandler {
	private MainTabPane parentPane;
	private JLabel priorityLabel;
	/**
	 * Built once by getPriorityCombo together with priorityLabel.
	 */
	JComboBox priorityCombo;
	private JButton clearButton;
	private Action clearAction;
	private JButton saveButton;
	private Action saveAction;
	/**
	 * Taken from the parent tab pane by getProject on first use.
	 */
	ProjectModel project;

	public LoggerPane(MainTabPane parentPane) {
		this.parentPane = parentPane;
		// getProject fills the project field here, before createLogToolBar reaches code that reads
		// the field directly.
		getProject().log.setListener(this);
		add(createLogToolBar(), BorderLayout.NORTH);
		// Starts empty; the refresh action fills in the messages.
		showText("");
	}

	public MainTabPane getParentPane() {
		return parentPane;
	}

	public ProjectModel getProject() {
		if (project == null) {
			project = parentPane.getProject();
		}
		return project;
	}

	private JComponent createLogToolBar() {
		SeparatorToolBar toolBar = new SeparatorToolBar();
		toolBar.setFloatable(false);
		// Called for its side effect of creating both priorityCombo and priorityLabel, which are
		// added next.
		getPriorityCombo();
		toolBar.add(priorityLabel);
		toolBar.add(priorityCombo);
		toolBar.add(getOpenButton());
		toolBar.add(getClearButton());
		toolBar.createSeparator();
		toolBar.add(getPrintButton());
		toolBar.createSeparator();
		toolBar.add(getSaveButton());
		toolBar.add(Box.createHorizontalStrut(8));
		toolBar.add(getComboPanel());
		return toolBar;
	}

	public JComboBox getPriorityCombo() {
		if (priorityCombo == null) {
			// Five levels from DEBUG up to FATAL_ERROR; the combo starts on the name of the log's
			// current level.
			String[] priorities = {Priority.DEBUG.getName(), Priority.INFO.getName(), Priority.WARN.getName(), Priority.ERROR.getName(), Priority.FATAL_ERROR.getName()};
			priorityCombo = new JComboBox(priorities);

			priorityCombo.setSelectedItem(project.log.getLevel().getName());
			priorityCombo.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The selected name is mapped back to a Priority, then the refresh action
					// reloads the text at the new level.
					project.log.setLevel(Priority.getPriorityForName((String)priorityCombo.getSelectedItem()));
					getOpenAction().actionPerformed(e);
				}
			});

			priorityLabel = GuiUtils.createLabelFor("loggerPanePriority", priorityCombo);
		}

		return priorityCombo;
	}

	public JButton getClearButton() {
		if (clearButton == null)
			clearButton = new NamedActionButton(getClearAction());

		return clearButton;
	}

	public Action getClearAction() {
		if (clearAction == null) {
			ActionListener listener = new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
                    String msg = GuiResources.getDefaultString("loggerPaneClearConfirm");
                    int ret = GuiUtils.askYesNo(LoggerPane.this, msg);
                    // Only a Yes answer clears the stored messages and empties the display.
                    if (ret == JOptionPane.YES_OPTION) {
						project.log.clearMessages();
						showText("");
					}
                }
			};

			clearAction = Actions.createActionWithIcon(listener, "editDelete", "loggerPaneClearToolTip", 0, 0);
		}
		return clearAction;
	}

	public JButton getSaveButton() {
		if (saveButton == null)
			saveButton = new NamedActionButton(getSaveAction());

		return saveButton;
	}

	public Action getSaveAction() {
		if (saveAction == null) {
			ActionListener listener = new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					String[][] ext = {{"extensionLOG", "log", "descriptionLOG"}};
					JFileChooser chooser = GuiUtils.createFileChooser(ext, false);
					// The chooser starts from the log's current file path, and this pane is passed
					// as the FileHandler that writes the file.
					GuiUtils.chooseAndSave(LoggerPane.this, chooser, Designer.getMainFrame(), project.log.getLogFile());
                }
			};

			saveAction = Actions.createActionWithIcon(listener, "fileSave", "loggerPaneSaveToolTip", 0, 0);
		}

		return saveAction;
	}

	// --- Interface FileHandler -------------------------------------------------

	public boolean isReadable(File file) {
		// Any file counts as readable.
		return true;
	}

	/**
	 * Sets the chosen absolute path as the project's log file, then writes all message text there.
	 * On any exception it shows the error and returns false, and the new path stays set.
	 */
	public boolean isWritable(File file) {
		try {
			project.log.setLogFile(file.getAbsolutePath());
			GuiUtils.writeTextFile(project.log.getLogFile(), project.log.getMessagesText());
			return true;
		}
		catch (Exception ex) {
			ExceptionHelper.showException(Designer.getMainFrame(), ex);
			return false;
		}
	}

	public boolean saveFile() {
		try {
			// Rewrites the current log file path with the full message text.
			GuiUtils.writeTextFile(project.log.getLogFile(), project.log.getMessagesText());
			return true;
		}
		catch (Exception ex) {
			ExceptionHelper.showException(Designer.getMainFrame(), ex);
			return false;
		}
	}

	// --- ContentPane overrides -------------------------------------------------

	public Action getOpenAction() {
		// The inherited openAction serves as the refresh action here and re-reads the log content.
		if (openAction == null) {
			ActionListener listener = new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					showText(project.log.getMessagesText());
				}
			};

            openAction = Actions.createActionWithIcon(listener, "refreshIt", "loggerPaneRefreshToolTip", 0, 0);
		}

		return openAction;
	}


	public Action getPrintAction() {
		super.getPrintAction();
		// Keeps the inherited print action and changes only its tooltip.
		printAction.putValue(Action.SHORT_DESCRIPTION, GuiResources.getDefaultString("loggerPanePrintToolTip"));
		return printAction;
	}

	public String[] getItems() {
		// The combo lists just the current log file path.
		return new String[] {project.log.getLogFile()};
	}
}
