/*
 * Asks the tool-bar mediator to hide all tool bars when triggered, ignoring the event's source.
 * The action carries a label and tooltip from resource keys and no icon. It and its listener are
 * created on first request and reused afterwards.
 */
package com.selverix.transform.gui.action;

import com.selverix.framework.gui.Actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;

public class ViewToolBarsHideAllAction implements ActionListener {

	private static Action action;
	private static ViewToolBarsHideAllAction instance;

	private ViewToolBarsHideAllAction() {
	}

	public void actionPerformed(ActionEvent e) {
		ToolBarMediator mediator = ToolBarMediator.getInstance();
		mediator.hideAllToolBars();
	}

	public static Action getAction() {
		if (action == null) {
			action = Actions.createActionNoIcon(getInstance(), "viewToolBarsHideAll", 
					"viewToolBarsHideAllToolTip", 0, 0);
		}
		return action;
	}
	
	protected static ViewToolBarsHideAllAction getInstance() {
		if (instance == null) {
			instance = new ViewToolBarsHideAllAction();
		}
		return instance;
	}
}
