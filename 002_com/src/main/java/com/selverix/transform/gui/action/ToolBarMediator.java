package com.selverix.transform.gui.action;

import com.selverix.framework.gui.ToggleAction;
import com.selverix.framework.gui.action.Mediator;
import com.selverix.transform.gui.Designer;

import javax.swing.AbstractButton;

/**
 * A singleton that mediates between all toolbar-related action handlers and the Designer top-level frame.
 */
public class ToolBarMediator implements Mediator {
		
	/**
	 * Each toolbar owns one bit. A new toolbar needs an unused bit and must be added to ALL_FLAGS.
	 */
	public static final int FILE_FLAG = 0x0001;																			// ToolBar is visible if set.
	public static final int EDIT_FLAG = 0x0002;																			// ToolBar is visible if set.
	public static final int VIEW_FLAG = 0x0004;																			// ToolBar is visible if set.
	public static final int RUN_FLAG = 0x0008;																			// ToolBar is visible if set.
	public static final int HELP_FLAG = 0x0010;																			// ToolBar is visible if set.
	public static final int NO_FLAGS = 0;																				// No ToolBars are visible. 
	/**
	 * Evaluates to 0x001F. The show-all and hide-all actions compare the mask against this value
	 * and 0.
	 */
	public static final int ALL_FLAGS = FILE_FLAG | EDIT_FLAG | VIEW_FLAG | RUN_FLAG | HELP_FLAG;						// All ToolBars are visible.

	public static final String FILE_MENU = "FILE";																		// File menu leader.
	public static final String EDIT_MENU = "EDIT";																		// Edit menu leader.
	public static final String VIEW_MENU = "VIEW";																		// View menu leader.
	public static final String RUN_MENU = "RUN";																		// Run menu leader.
	public static final String HELP_MENU = "HELP";																		// Help menu leader.

	private int toolBarFlags;																						    // Caches the state of all toolBars, in a bitmask. 
	private static ToolBarMediator instance;																			// Location of the singleton.
	
	/**
	 * Use getInstance.
	 */
	private ToolBarMediator() {
	}
	
	/**
	 * toolBar is a single flag bit. If the source is not a button, the bar is shown.
	 */
	protected void onToolBarToggle(Object source, int toolBar) {
		boolean show = true;
		// Get the state of the toolBar:
		if (source instanceof AbstractButton) {
			AbstractButton btn = (AbstractButton)source;
			show = btn.isSelected();
		}
		if (show) {											// do we want to show the toolBar?
			toolBarFlags |= toolBar;						// set the toolBar's bit
		} else {
			toolBarFlags &= ~toolBar;						// clear the toolBar's bit
		}
		// true persists the new mask into the settings.
		updateToolBars(true);
	}

	/**
	 * updateConfig is false when the mask was just read from the settings, so it is not written
	 * back. Show-all is enabled only while some bar is hidden, and hide-all only while some bar is
	 * shown.
	 */
	private void updateToolBars(boolean updateConfig) {
		Designer designer = Designer.getInstance();
		if (updateConfig) {
			designer.getSettings().setToolBarsMask(toolBarFlags);							// cache the change
		}
		designer.getToolBarPane().applyToolBarMask(toolBarFlags);										// apply the change
		((ToggleAction)ViewToolBarsShowAllAction.getAction()).setEnabled(toolBarFlags != ALL_FLAGS);
		((ToggleAction)ViewToolBarsHideAllAction.getAction()).setEnabled(toolBarFlags != 0);
	}

	/**
	 * The toggle actions are selected first, then the mask is replaced as a whole rather than bit
	 * by bit.
	 */
	protected void showAllToolBars() {
		// Select all toolBar toggle actions:
		((ToggleAction)ViewToolBarsFileAction.getAction()).setSelected(true);
		((ToggleAction)ViewToolBarsEditAction.getAction()).setSelected(true);
		((ToggleAction)ViewToolBarsViewAction.getAction()).setSelected(true);
		((ToggleAction)ViewToolBarsRunAction.getAction()).setSelected(true);
		((ToggleAction)ViewToolBarsHelpAction.getAction()).setSelected(true);
		toolBarFlags = ALL_FLAGS;
		updateToolBars(true);
	}
	
	protected void hideAllToolBars() {
		// Deselect all toolBar toggle actions:
		((ToggleAction)ViewToolBarsFileAction.getAction()).setSelected(false);
		((ToggleAction)ViewToolBarsEditAction.getAction()).setSelected(false);
		((ToggleAction)ViewToolBarsViewAction.getAction()).setSelected(false);
		((ToggleAction)ViewToolBarsRunAction.getAction()).setSelected(false);
		((ToggleAction)ViewToolBarsHelpAction.getAction()).setSelected(false);
		toolBarFlags = NO_FLAGS;
		updateToolBars(true);
	}
	
	//================================================
	// Accessors
	//================================================
	
	public boolean isFileBarShown() {
		return (toolBarFlags & FILE_FLAG) == FILE_FLAG;
	}
	
	public boolean isEditBarShown() {
		return (toolBarFlags & EDIT_FLAG) == EDIT_FLAG;
	}
	
	public boolean isViewBarShown() {
		return (toolBarFlags & VIEW_FLAG) == VIEW_FLAG;
	}
	
	public boolean isRunBarShown() {
		return (toolBarFlags & RUN_FLAG) == RUN_FLAG;
	}
	
	public boolean isHelpBarShown() {
		return (toolBarFlags & HELP_FLAG) == HELP_FLAG;
	}

	//================================================
	// Intializers
	//================================================
	
	/**
	 * Updates the Toolbars Action and Menu Items based on the persisted state.
	 **/
	public String refresh() {
		// Only toggles whose bit is set are selected here. Actions for cleared bits keep their
		// current state. Example: mask 0x0005 selects File and View only.
		toolBarFlags = Designer.getInstance().getSettings().getToolBarsMask();
		if (isFileBarShown()) {
			((ToggleAction)ViewToolBarsFileAction.getAction()).setSelected(true);
		}
		if (isEditBarShown()) {
			((ToggleAction)ViewToolBarsEditAction.getAction()).setSelected(true);
		}
		if (isViewBarShown()) {
			((ToggleAction)ViewToolBarsViewAction.getAction()).setSelected(true);
		}
		if (isRunBarShown()) {
			((ToggleAction)ViewToolBarsRunAction.getAction()).setSelected(true);
		}
		if (isHelpBarShown()) {
			((ToggleAction)ViewToolBarsHelpAction.getAction()).setSelected(true);
		}
		// false because the mask came from the settings. Always returns null.
		updateToolBars(false);
		return null;
	}
	
	//================================================
	// Singleton Harness
	//================================================
	
	public static ToolBarMediator getInstance() {
		if (instance == null) {
			instance = new ToolBarMediator();
		}
		return instance;
	}	
}
