/*
 * Swing action for the project pane toggle: a click hands the event source and pane value 1 to
 * ViewPaneMediator, which reads the button's selection to show or hide the pane. getAction builds
 * the action once around a single instance.
 */
package com.selverix.transform.gui.action;

import com.selverix.framework.gui.Actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ViewProjectPaneAction implements ActionListener {

	private static javax.swing.Action action;
	private static ViewProjectPaneAction instance;
	
	private ViewProjectPaneAction() {}

	public void actionPerformed(ActionEvent e) {
		ViewPaneMediator mediator = ViewPaneMediator.getInstance();
		mediator.togglePane(e.getSource(), 1);
	}

	public static javax.swing.Action getAction() {
		if (action == null) {
			action = Actions.createActionWithIcon(getInstance(), "viewProjectPane", "viewProjectPaneToolTip", 0, 0);
		}
		return action;
	}

	protected static ViewProjectPaneAction getInstance() {
		if (instance == null) {
			instance = new ViewProjectPaneAction();
		}
		return instance;
	}

}
