package com.selverix.transform.gui;

import com.selverix.framework.gui.NamedActionButton;
import com.selverix.framework.gui.SeparatorToolBar;
import com.selverix.framework.gui.ToggleButton;
import com.selverix.framework.gui.action.RedoAction;
import com.selverix.framework.gui.action.CopyAction;
import com.selverix.framework.gui.action.EditManager;
import com.selverix.framework.gui.action.FindAction;
import com.selverix.framework.gui.action.FindNextAction;
import com.selverix.framework.gui.action.HelpAction;
import com.selverix.framework.gui.action.CutAction;
import com.selverix.framework.gui.action.UndoAction;
import com.selverix.framework.gui.action.ReplaceAction;
import com.selverix.framework.gui.action.PasteAction;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.transform.gui.action.CloseProjectAction;
import com.selverix.transform.gui.action.NewProjectAction;
import com.selverix.transform.gui.action.MappingsShowAction;
import com.selverix.transform.gui.action.MultipleTransformAction;
import com.selverix.transform.gui.action.OpenFileAction;
import com.selverix.transform.gui.action.PrintProjectAction;
import com.selverix.transform.gui.action.ReportAction;
import com.selverix.transform.gui.action.RunTransformAction;
import com.selverix.transform.gui.action.SaveProjectAction;
import com.selverix.transform.gui.action.ToolBarMediator;
import com.selverix.transform.gui.action.ViewProjectPaneAction;
import com.selverix.transform.gui.action.ViewTransformPaneAction;
import com.selverix.transform.gui.action.ViewUtilityPaneAction;

import javax.swing.JButton;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;

/**
 * <p>
 * Toolbar with button used to perform some basic Designer operations.
 * </p>
 *
 */
public class MainToolBar extends SeparatorToolBar {
	/**
	 * <p>
	 * Button used to create new files.
	 * </p>
	 */
	private JButton newFileButton;

	/**
	 * <p>
	 * Button used to open new files.
	 * </p>
	 */
	private JButton openButton;

	/**
	 * <p>
	 * Button used to close files.
	 * </p>
	 */
	private JButton closeButton;

	/**
	 * <p>
	 * Button used to save files.
	 * </p>
	 */
	private JButton saveButton;

	/**
	 * <p>
	 * Button used to print the project.
	 * </p>
	 */
	private JButton printButton;

	/**
	 * <p>
	 * Separator indicating where file operations end.
	 * </p>
	 */
	private JSeparator separatorFile;

	/**
	 * <p>
	 * Menu panel used to select current project.
	 * </p>
	 */
	private ProjectSelectorPanel toolBarMenu;

	/**
	 * <p>
	 * Button used to undo file.
	 * </p>
	 */
	private JButton undoButton;

	/**
	 * <p>
	 * Button used to redo file.
	 * </p>
	 */
	private JButton redoButton;

	/**
	 * <p>
	 * Button used to cut selection.
	 * </p>
	 */
	private JButton cutButton;

	/**
	 * <p>
	 * Button used to copy selection.
	 * </p>
	 */
	private JButton copyButton;

	/**
	 * <p>
	 * Button used to paste buffer.
	 * </p>
	 */
	private JButton pasteButton;

	/**
	 * <p>
	 * Separator where find buttons occur.
	 * </p>
	 */
	private JSeparator separatorFind;

	/**
	 * <p>
	 * Button used to find text.
	 * </p>
	 */
	private JButton findButton;

	/**
	 * <p>
	 * Button used to find next match.
	 * </p>
	 */
	private JButton findNextButton;

	/**
	 * <p>
	 * Button used to replace text.
	 * </p>
	 */
	private JButton replaceButton;

	/**
	 * <p>
	 * Separator indicating where edit operations end.
	 * </p>
	 */
	private JSeparator separatorView;

	/**
	 * <p>
	 * Separator indicating where view operations end.
	 * </p>
	 */
	private JSeparator separatorEdit;

	/**
	 * <p>
	 * Toggle button used to view projects.
	 * </p>
	 */
	private JToggleButton viewProjectToggle;

	/**
	 * <p>
	 * Toggle button used to view map.
	 * </p>
	 */
	private JToggleButton viewTransformToggle;

	/**
	 * <p>
	 * Toggle button used to view utility pane.
	 * </p>
	 */
	private JToggleButton viewUtilityToggle;

	/**
	 * <p>
	 * Toggle button used to show mappings.
	 * </p>
	 */
	private JToggleButton mappingsToggle;

	/**
	 * <p>
	 * Separator indicating where toggle operations end.
	 * </p>
	 */
	private JSeparator separatorToggles;

	/**
	 * <p>
	 * Button used to run transformation.
	 * </p>
	 */
	private JButton runButton;

	/**
	 * <p>
	 * Button used to run multiple transforms
	 * </p>
	 */
	private JButton multipleTransformButton;
	
	/**
	 * <p>
	 * Button bound to the report action.
	 * </p>
	 */
	private JButton reportButton;
	
	/**
	 * <p>
	 * Separator indicating where run operations end.
	 * </p>
	 */
	private JSeparator separatorRun;

	/**
	 * <p>
	 * Button used to show help for current panel.
	 * </p>
	 */
	private JButton helpButton;

	/**
	 * <p>
	 * Separator indicating where help operations end.
	 * </p>
	 */
	private JSeparator separatorHelp;

	/**
	 * <p>
	 * Constructs toolbar without project used to perform various select
	 * operations.
	 * </p>
	 */
	public MainToolBar() {
		// Add new project button
		setName(GuiResources.getDefaultString("toolBarTitle"));
		// The buttons are created in groups (file, edit, view, toggles, run, help), and
		// applyToolBarMask shows or hides them by group. A new button must also be added to the
		// matching group there, or it stays visible whatever the mask says.
		newFileButton = new NamedActionButton(NewProjectAction.getAction());
		add(newFileButton);
		openButton = new NamedActionButton(OpenFileAction.getAction());
		add(openButton);
		closeButton = new NamedActionButton(CloseProjectAction.getAction());
		add(closeButton);
		saveButton = new NamedActionButton(SaveProjectAction.getAction());
		add(saveButton);
		printButton = new NamedActionButton(PrintProjectAction.getAction());
		add(printButton);

		// Add different action buttons
		separatorFile = createSeparator();
		toolBarMenu = new ProjectSelectorPanel();
		add(toolBarMenu);
		separatorEdit = createSeparator();
		undoButton = new NamedActionButton(UndoAction.getAction());
		add(undoButton);
		redoButton = new NamedActionButton(RedoAction.getAction());
		add(redoButton);
		cutButton = new NamedActionButton(CutAction.getAction());
		add(cutButton);
		copyButton = new NamedActionButton(CopyAction.getAction());
		add(copyButton);
		pasteButton = new NamedActionButton(PasteAction.getAction());
		add(pasteButton);
		separatorFind = createSeparator();
		findButton = new NamedActionButton(FindAction.getAction());
		add(findButton);
		findNextButton = new NamedActionButton(FindNextAction.getAction());
		add(findNextButton);
		replaceButton = new NamedActionButton(ReplaceAction.getAction());
		add(replaceButton);

		// Add toggle buttons for viewing panes
		separatorView = createSeparator();
		viewProjectToggle = new ToggleButton(ViewProjectPaneAction.getAction());
		add(viewProjectToggle);
		viewTransformToggle =
			new ToggleButton(ViewTransformPaneAction.getAction());
		add(viewTransformToggle);
		viewUtilityToggle = new ToggleButton(ViewUtilityPaneAction.getAction());
		add(viewUtilityToggle);

		// Add toggle for showing mappings
		separatorToggles = createSeparator();
		mappingsToggle = new ToggleButton(MappingsShowAction.getAction());
		add(mappingsToggle);

		// Add buttons used to run transforms and reports
		separatorRun = createSeparator();
		runButton = new NamedActionButton(RunTransformAction.getAction());
		add(runButton);
		multipleTransformButton = new NamedActionButton(MultipleTransformAction.getAction());
		add(multipleTransformButton);
		reportButton = new NamedActionButton(ReportAction.getAction());
		add(reportButton);

		// Add help button at end
		separatorHelp = createSeparator();
		helpButton = new NamedActionButton(HelpAction.getAction());
		add(helpButton);
		EditManager.getInstance().addIgnored(this);
	}

	/**
	 * <p>
	 * Applies specified toolbar mask to toolbar.
	 * </p>
	 *
	 * @param toolBarsMask toolbar mask
	 */
	public void applyToolBarMask(int toolBarsMask) {
		// Hide file open, close, and menu selection buttons if not needed
		boolean toolBarFile =
			(toolBarsMask & ToolBarMediator.FILE_FLAG) == ToolBarMediator.FILE_FLAG;
		newFileButton.setVisible(toolBarFile);
		openButton.setVisible(toolBarFile);
		closeButton.setVisible(toolBarFile);
		saveButton.setVisible(toolBarFile);
		printButton.setVisible(toolBarFile);
		separatorFile.setVisible(toolBarFile);
		toolBarMenu.setVisible(toolBarFile);
		// anythingShown records whether any earlier group is visible. Each later group's leading
		// separator is shown only in that case, so no separator appears with nothing before it.
		boolean anythingShown = toolBarFile;

		// Hide edit buttons if not needed
		boolean toolBarEdit =
			(toolBarsMask & ToolBarMediator.EDIT_FLAG) == ToolBarMediator.EDIT_FLAG;
		separatorEdit.setVisible(anythingShown && toolBarEdit);
		undoButton.setVisible(toolBarEdit);
		redoButton.setVisible(toolBarEdit);
		cutButton.setVisible(toolBarEdit);
		copyButton.setVisible(toolBarEdit);
		pasteButton.setVisible(toolBarEdit);
		// separatorFind and the find buttons lie inside the edit group, so they follow the edit bit
		// alone rather than anythingShown.
		separatorFind.setVisible(toolBarEdit);
		findButton.setVisible(toolBarEdit);
		findNextButton.setVisible(toolBarEdit);
		replaceButton.setVisible(toolBarEdit);
		anythingShown = anythingShown || toolBarEdit;

		// Hide view toggle buttons if not needed
		boolean toolBarView =
			(toolBarsMask & ToolBarMediator.VIEW_FLAG) == ToolBarMediator.VIEW_FLAG;
		separatorView.setVisible(anythingShown && toolBarView);
		viewProjectToggle.setVisible(toolBarView);
		viewTransformToggle.setVisible(toolBarView);
		viewUtilityToggle.setVisible(toolBarView);
		// separatorToggles lies inside the view group and shows whenever the view bit is set.
		separatorToggles.setVisible(toolBarView);
		mappingsToggle.setVisible(toolBarView);
		anythingShown = anythingShown || toolBarView;

		// Hide button used to perform transformations if not needed
		boolean toolBarRun =
			(toolBarsMask & ToolBarMediator.RUN_FLAG) == ToolBarMediator.RUN_FLAG;
		separatorRun.setVisible(anythingShown && toolBarRun);
		runButton.setVisible(toolBarRun);
		multipleTransformButton.setVisible(toolBarRun);
		reportButton.setVisible(toolBarRun);
		anythingShown = anythingShown || toolBarRun;

		// Hide help button if necessary
		boolean toolBarHelp =
			(toolBarsMask & ToolBarMediator.HELP_FLAG) == ToolBarMediator.HELP_FLAG;
		separatorHelp.setVisible(anythingShown && toolBarHelp);
		helpButton.setVisible(toolBarHelp);

		// Hide toolbar if no buttons are needed
		setVisible(toolBarsMask != ToolBarMediator.NO_FLAGS);
	}

	/**
	 * <p>
	 * Returns project selector panel.
	 * </p>
	 *
	 * @return project selector panel
	 */
	public ProjectSelectorPanel getToolBarMenu() {
		return toolBarMenu;
	}
}
