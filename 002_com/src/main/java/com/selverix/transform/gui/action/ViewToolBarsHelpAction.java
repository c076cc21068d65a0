/*
 * Relays the help toolbar toggle: getAction builds one icon-less Action from the viewToolBarsHelp
 * resource keys, and each trigger passes the event source and HELP_FLAG to
 * ToolBarMediator.onToolBarToggle, which sets or clears that bit from the source's selected state
 * and saves the mask.
 */
package com.selverix.transform.gui.action;

import com.selverix.framework.gui.Actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;

/**
 * A ToolBar toggle view controller.
 **/
public class ViewToolBarsHelpAction implements ActionListener {
	
	private static Action action;
	private static ViewToolBarsHelpAction instance;
	
	/**
	 * Singleton access only.
	 */
	private ViewToolBarsHelpAction() {
	}
	
	public void actionPerformed(ActionEvent e) {
		ToolBarMediator mediator = ToolBarMediator.getInstance();
		mediator.onToolBarToggle(e.getSource(), ToolBarMediator.HELP_FLAG);
	}
	
	public static Action getAction() {
		if (action == null) {
			action = Actions.createActionNoIcon(getInstance(), "viewToolBarsHelp", "viewToolBarsHelpToolTip", 0, 0);
		}
		return action;
	}
	
	protected static ViewToolBarsHelpAction getInstance() {
		if (instance == null) {
			instance = new ViewToolBarsHelpAction();
		}
		return instance;
	}
	
}
