/*
 * Serves the save settings command: getAction lazily builds one Action from the viewSaveSettings
 * resource keys around the shared listener, and each trigger saves the Designer's settings store.
 */
package com.selverix.transform.gui.action;

import com.selverix.framework.gui.Actions;
import com.selverix.transform.gui.Designer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;

/**
 * A save settings controller.
 **/
public class SaveSettingsAction implements ActionListener {
	
	private static Action action;
	private static SaveSettingsAction instance;
	
	/**
	 * Singleton access only.
	 */
	private SaveSettingsAction() {
	}
	
	public void actionPerformed(ActionEvent e) {
		// Writes what the mediators have already put into the settings, such as the toolbar and
		// mapping masks.
		Designer.getInstance().getSettings().save();
	}
	
	public static Action getAction() {
		if (action == null) {
			action = Actions.createActionFromKey(getInstance(), "viewSaveSettings", "viewSaveSettingsToolTip", 0, 0, null);
		}
		return action;
	}
	
	protected static SaveSettingsAction getInstance() {
		if (instance == null) {
			instance = new SaveSettingsAction();
		}
		return instance;
	}
	
}
