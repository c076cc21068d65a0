/*
 * Asks the view-pane mediator to toggle a pane, passing the event source and the fixed pane number
 * 2, which is hard-coded here. The action has a label, tooltip and icon from resource keys. It and
 * its listener are created on first request and then reused.
 */
package com.selverix.transform.gui.action;

import com.selverix.framework.gui.Actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;

public class ViewTransformPaneAction implements ActionListener {

	private static Action action;
	private static ViewTransformPaneAction instance;

	private ViewTransformPaneAction() {
	}

	public void actionPerformed(ActionEvent e) {
		ViewPaneMediator mediator = ViewPaneMediator.getInstance();
		mediator.togglePane(e.getSource(), 2);
	}

	public static Action getAction() {
		if (action == null) {
			action = Actions.createActionWithIcon(getInstance(), "viewTransformPane", 
					"viewTransformPaneToolTip", 0, 0);
		}
		return action;
	}
	
	protected static ViewTransformPaneAction getInstance() {
		if (instance == null) {
			instance = new ViewTransformPaneAction();
		}
		return instance;
	}
}
