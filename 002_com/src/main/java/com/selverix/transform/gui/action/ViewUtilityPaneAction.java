/*
 * Relays the utility pane toggle: getAction builds one Action with an icon from the
 * viewUtilityPane resource keys, and each trigger hands the event source and the pane bit to
 * ViewPaneMediator.togglePane.
 */
package com.selverix.transform.gui.action;

import com.selverix.framework.gui.Actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;

/**
 * A toggle view utility pane controller
 **/
public class ViewUtilityPaneAction implements ActionListener {
	
	private static Action action;
	private static ViewUtilityPaneAction instance;
	
	/**
	 * Singleton access only.
	 */
	private ViewUtilityPaneAction() {
	}
	
	public void actionPerformed(ActionEvent arg0) {
		ViewPaneMediator mediator = ViewPaneMediator.getInstance();
		mediator.togglePane(arg0.getSource(), 4);		// utility pane bit
	}
	
	/**
	 * Cached after the first call, so menu and toolbar entries share one Action and its enabled
	 * state.
	 */
	public static Action getAction() {
		if (action == null) {
			action = Actions.createActionWithIcon(getInstance(), "viewUtilityPane", "viewUtilityPaneToolTip", 0, 0);
		}
		return action;
	}
	
	protected static ViewUtilityPaneAction getInstance() {
		if (instance == null) {
			instance = new ViewUtilityPaneAction();
		}
		return instance;
	}
	
}
