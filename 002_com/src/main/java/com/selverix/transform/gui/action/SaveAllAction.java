/*
 * A single lazily built listener sits behind the shared Action; firing it calls
 * FileMediator.saveAll and passes any ResourceException to ExceptionHelper over the designer
 * frame.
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
 * Saves all open projects; the Action is the framework's save-all action.
 */
public class SaveAllAction implements ActionListener {

	private static Action action;
	private static SaveAllAction instance;

	private SaveAllAction() {
	}

	/**
	 * Errors from saving are shown to the user, not thrown.
	 */
	public void actionPerformed(ActionEvent e) {
		try {
			FileMediator fileMediator = FileMediator.getInstance();
			fileMediator.saveAll();
		} catch (ResourceException ex) {
			ExceptionHelper.showException(Designer.getInstance(), ex);
		}
	}

	/**
	 * Created on the first call and returned unchanged afterwards, so every menu item or button
	 * using it shares one Action wrapping the one listener instance.
	 */
	public static Action getAction() {
		if (action == null) {
			action = Actions.saveAllAction(getInstance());
		}
		return action;
	}
	
	protected static SaveAllAction getInstance() {
		if (instance == null) {
			instance = new SaveAllAction();
		}
		return instance;
	}
}
