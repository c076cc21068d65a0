package com.selverix.transform.gui.action;

import com.selverix.framework.gui.Actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ViewToolBarsFileAction implements ActionListener {

	private static javax.swing.Action action;
	private static ViewToolBarsFileAction instance;
	
	private ViewToolBarsFileAction() {}

	public void actionPerformed(ActionEvent e1) {
		ToolBarMediator mediator = ToolBarMediator.getInstance();
		// The source is passed so the mediator can read a button's selection; FILE_FLAG is the toolbar
		// flag this action toggles.
		mediator.onToolBarToggle(e1.getSource(), ToolBarMediator.FILE_FLAG);
	}

	/**
	 * Built without an icon on first request, then the same action is returned to every later
	 * caller.
	 */
	public static javax.swing.Action getAction() {
		if (action == null) {
			action = Actions.createActionNoIcon(getInstance(), "viewToolBarsFile", "viewToolBarsFileToolTip", 0, 0);
		}
		return action;
	}

	protected static ViewToolBarsFileAction getInstance() {
		if (instance == null) {
			instance = new ViewToolBarsFileAction();
		}
		return instance;
	}

}
