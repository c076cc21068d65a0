/*
 * Serves the FileNew command: getAction lazily wraps the shared listener in an Action from
 * Actions.newFileAction and caches it, and each trigger asks the FileMediator singleton to start a
 * new project.
 */
package com.selverix.transform.gui.action;

import com.selverix.framework.gui.Actions;
import com.selverix.framework.gui.busy.ResourceException;
import com.selverix.transform.gui.Designer;
import com.selverix.transform.gui.util.ExceptionHelper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;

/**
 * A FileNew menu controller.
 **/
public class NewProjectAction implements ActionListener {
	
	private static Action action;
	private static NewProjectAction instance;
	
	/**
	 * Singleton access only.
	 */
	private NewProjectAction() {
	}
	
	/**
	 * Starts a new project. A ResourceException is shown over the designer
	 * frame instead of propagating.
	 */
	public void actionPerformed(ActionEvent e) {
		try {
			FileMediator fileMediator = FileMediator.getInstance();
			fileMediator.newProject();
		} catch (ResourceException ex) {
			ExceptionHelper.showException(Designer.getInstance(), ex);
		}
	}
	
	public static Action getAction() {
		if (action == null) {
			action = Actions.newFileAction(getInstance());
		}
		return action;
	}
	
	protected static NewProjectAction getInstance() {
		if (instance == null) {
			instance = new NewProjectAction();
		}
		return instance;
	}
	
}
