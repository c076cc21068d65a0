/*
 * Ends the session by sending a window-closing event to the main designer frame. The frame's own
 * window listeners decide what happens next, so the same handling runs as when the user closes the
 * window. The listener and action are created once.
 */
package com.selverix.transform.gui.action;

import com.selverix.framework.gui.Actions;
import com.selverix.transform.gui.Designer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.Action;

public class ExitAction implements ActionListener {

	private static Action action;
	private static ExitAction instance;

	private ExitAction() {
	}

	public void actionPerformed(ActionEvent e) {
		Designer.getInstance()
				.dispatchEvent(new WindowEvent(Designer.getInstance(), WindowEvent.WINDOW_CLOSING));
	}

	public static Action getAction() {
		if (action == null) {
			action = Actions.exitAction(getInstance());
		}
		return action;
	}
	
	protected static ExitAction getInstance() {
		if (instance == null) {
			instance = new ExitAction();
		}
		return instance;
	}
}
