/*
 * Saves the current project through the file mediator and shows any resource exception over the
 * designer window. save() itself lets the exception through, leaving its display to
 * actionPerformed. The listener and the action wrapping it are created once on first request and
 * reused afterwards.
 */
package com.selverix.transform.gui.action;

import com.selverix.framework.gui.Actions;
import com.selverix.framework.gui.busy.ResourceException;
import com.selverix.transform.gui.Designer;
import com.selverix.transform.gui.util.ExceptionHelper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;

public class SaveProjectAction implements ActionListener {

	private static Action action;
	private static SaveProjectAction instance;

	private SaveProjectAction() {
	}

	public void actionPerformed(ActionEvent e) {
		try {
			save();
		} catch (ResourceException ex) {
			ExceptionHelper.showException(Designer.getInstance(), ex);
		}
	}

	protected void save() throws ResourceException {
		FileMediator fileMediator = FileMediator.getInstance();
		fileMediator.saveCurrentProject();
	}

	public static Action getAction() {
		if (action == null) {
			action = Actions.saveFileAction(getInstance());
		}
		return action;
	}
	
	protected static SaveProjectAction getInstance() {
		if (instance == null) {
			instance = new SaveProjectAction();
		}
		return instance;
	}
}
