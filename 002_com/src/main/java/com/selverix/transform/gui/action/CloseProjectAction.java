/*
 * Closes the current project through the file mediator when triggered. Nothing is caught here,
 * unlike the close-all action. The listener and its wrapping action are created lazily once and
 * then reused.
 */
package com.selverix.transform.gui.action;

import com.selverix.framework.gui.Actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;

public class CloseProjectAction implements ActionListener {

	private static Action action;
	private static CloseProjectAction instance;

	private CloseProjectAction() {
	}

	public void actionPerformed(ActionEvent e) {
		FileMediator fileMediator = FileMediator.getInstance();
		fileMediator.closeCurrentProject();
	}

	public static Action getAction() {
		if (action == null) {
			action = Actions.closeFileAction(getInstance());
		}
		return action;
	}

	protected static CloseProjectAction getInstance() {
		if (instance == null) {
			instance = new CloseProjectAction();
		}
		return instance;
	}
}
