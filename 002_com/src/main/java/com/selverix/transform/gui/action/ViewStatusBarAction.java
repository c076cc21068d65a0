/*
 * Relays the status bar toggle: getAction builds one Action from the viewStatusBar resource keys,
 * and each trigger reads the wanted visibility from the event source and passes it to
 * ViewPaneMediator.applyVisibility.
 */
package com.selverix.transform.gui.action;

import com.selverix.framework.gui.Actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.Action;

/**
 * A status bar toggle view controller.
 **/
public class ViewStatusBarAction implements ActionListener {
	
	private static Action action;
	private static ViewStatusBarAction instance;
	
	/**
	 * Singleton access only.
	 */
	private ViewStatusBarAction() {
	}
	
	public void actionPerformed(ActionEvent e) {
		// Defaults to showing when the source is not a button; for a toggle button or check box
		// menu item its selected state decides.
		boolean show = true;
		Object source = e.getSource();
		if (source instanceof AbstractButton) {
			AbstractButton btn = (AbstractButton)source;
			show = btn.isSelected();
		}
		ViewPaneMediator mediator = ViewPaneMediator.getInstance();
		mediator.applyVisibility(show);
	}
	
	public static Action getAction() {
		if (action == null) {
			action = Actions.createActionFromKey(getInstance(), "viewStatusBar", "viewStatusBarToolTip", 0, 0, null);
		}
		return action;
	}
	
	protected static ViewStatusBarAction getInstance() {
		if (instance == null) {
			instance = new ViewStatusBarAction();
		}
		return instance;
	}
	
}
