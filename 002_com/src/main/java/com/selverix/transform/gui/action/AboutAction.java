/*
 * Serves the About command: getAction lazily wraps the one shared listener in an Action from
 * Actions.aboutAction and caches it, and each trigger builds an AboutDialog owned by the Designer
 * frame and shows it.
 */
package com.selverix.transform.gui.action;

import com.selverix.framework.gui.AboutDialog;
import com.selverix.framework.gui.Actions;
import com.selverix.transform.gui.Designer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;

/**
 * An About menu controller.
 **/
public class AboutAction implements ActionListener {
	
	private static Action action;
	private static AboutAction instance;
	
	/**
	 * Singleton access only.
	 */
	private AboutAction() {
	}
	
	public void actionPerformed(ActionEvent e) {
		Designer designer = Designer.getInstance();
		// A new dialog is made on every trigger, so nothing carries over between showings.
		AboutDialog about = new AboutDialog(designer, "designerTitle", "6.1 [0508091234]", true);
		about.show();
	}
	
	public static Action getAction() {
		if (action == null) {
			action = Actions.aboutAction(getInstance());
		}
		return action;
	}
	
	protected static AboutAction getInstance() {
		if (instance == null) {
			instance = new AboutAction();
		}
		return instance;
	}
	
}
