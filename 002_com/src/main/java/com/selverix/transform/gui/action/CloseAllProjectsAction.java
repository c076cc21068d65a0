/*
 * Asks the file mediator to close all projects and shows any resource exception over the designer
 * window. One listener and the Swing action wrapping it are built lazily on first request. Later
 * calls reuse them, so every menu item or button holding the action shares its enabled state.
 */
package com.selverix.transform.gui.action;

import com.selverix.framework.gui.Actions;
import com.selverix.framework.gui.busy.ResourceException;
import com.selverix.transform.gui.Designer;
import com.selverix.transform.gui.util.ExceptionHelper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;

public class CloseAllProjectsAction implements ActionListener {

	private static Action action;
	private static CloseAllProjectsAction instance;

	private CloseAllProjectsAction() {
	}

	public void actionPerformed(ActionEvent e) {
		try {
			FileMediator fileMediator = FileMediator.getInstance();
			fileMediator.closeAllProjects(false);
		} catch (ResourceException ex) {
			ExceptionHelper.showException(Designer.getInstance(), ex);
		}
	}

	public static Action getAction() {
		if (action == null) {
			action = Actions.closeAllAction(getInstance());
		}
		return action;
	}
	
	protected static CloseAllProjectsAction getInstance() {
		if (instance == null) {
			instance = new CloseAllProjectsAction();
		}
		return instance;
	}
}
