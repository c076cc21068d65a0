/*
 * Passes the event source and the mediator's run flag to the tool-bar mediator when triggered, so
 * the mediator gets both the control that fired and which tool bar it concerns. The action has a
 * label and tooltip from resource keys but no icon. It and its listener are built once.
 */
package com.selverix.transform.gui.action;

import com.selverix.framework.gui.Actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;

public class ViewToolBarsRunAction implements ActionListener {

	private static Action action;
	private static ViewToolBarsRunAction instance;

	private ViewToolBarsRunAction() {
	}

	public void actionPerformed(ActionEvent e) {
		ToolBarMediator mediator = ToolBarMediator.getInstance();
		mediator.onToolBarToggle(e.getSource(), ToolBarMediator.RUN_FLAG);
	}

	public static Action getAction() {
		if (action == null) {
			action = Actions.createActionNoIcon(getInstance(), "viewToolBarsRun", "viewToolBarsRunToolTip", 
					0, 0);
		}
		return action;
	}
	
	protected static ViewToolBarsRunAction getInstance() {
		if (instance == null) {
			instance = new ViewToolBarsRunAction();
		}
		return instance;
	}
}
