/*
 * Relays the view toolbar toggle: getAction builds one icon-less Action from the viewToolBarsView
 * resource keys, and each trigger passes the event source and VIEW_FLAG to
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
public class ViewToolBarsViewAction implements ActionListener {
	
	private static Action action;
	private static ViewToolBarsViewAction instance;
	
	/**
	 * Singleton access only.
	 */
	private ViewToolBarsViewAction() {
	}
	
	public void actionPerformed(ActionEvent e) {
		ToolBarMediator mediator = ToolBarMediator.getInstance();
		mediator.onToolBarToggle(e.getSource(), ToolBarMediator.VIEW_FLAG);
	}
	
	public static Action getAction() {
		if (action == null) {
			action = Actions.createActionNoIcon(getInstance(), "viewToolBarsView", "viewToolBarsViewToolTip", 0, 0);
		}
		return action;
	}
	
	protected static ViewToolBarsViewAction getInstance() {
		if (instance == null) {
			instance = new ViewToolBarsViewAction();
		}
		return instance;
	}
	
}
