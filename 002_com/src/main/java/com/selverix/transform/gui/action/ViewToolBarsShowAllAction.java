/*
 * Swing action that asks ToolBarMediator to show every toolbar; getAction builds the action once,
 * with resource keys and no icon, around a single lazily created listener instance.
 */
package com.selverix.transform.gui.action;

import com.selverix.framework.gui.Actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ViewToolBarsShowAllAction implements ActionListener {

	private static javax.swing.Action action;
	private static ViewToolBarsShowAllAction instance;
	
	private ViewToolBarsShowAllAction() {}

	public void actionPerformed(ActionEvent e) {
		ToolBarMediator mediator = ToolBarMediator.getInstance();
		mediator.showAllToolBars();
	}

	public static javax.swing.Action getAction() {
		if (action == null) {
			action = Actions.createActionNoIcon(getInstance(), "viewToolBarsShowAll", "viewToolBarsShowAllToolTip", 0, 0);
		}
		return action;
	}

	protected static ViewToolBarsShowAllAction getInstance() {
		if (instance == null) {
			instance = new ViewToolBarsShowAllAction();
		}
		return instance;
	}

}
