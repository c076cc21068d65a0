/*
 * Opens a new license dialog owned by the main frame each time it is triggered, so no dialog is
 * kept between uses. The action's label and tooltip come from resource keys. The action and its
 * listener are built on first request and reused.
 */
package com.selverix.transform.gui.action;

import com.selverix.framework.gui.Actions;
import com.selverix.framework.gui.HelpLicenseDialog;
import com.selverix.transform.gui.Designer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;

public class ShowLicenseAction implements ActionListener {

	private static Action action;
	private static ShowLicenseAction instance;

	private ShowLicenseAction() {
	}

	public void actionPerformed(ActionEvent e) {
		HelpLicenseDialog license = new HelpLicenseDialog(Designer.getMainFrame());
        license.show();
	}

	public static Action getAction() {
		if (action == null) {
			action = Actions.createActionFromKey(getInstance(), "helpLicense", "helpLicenseToolTip", 
					0, 0, null);
		}
		return action;
	}
	
	protected static ShowLicenseAction getInstance() {
		if (instance == null) {
			instance = new ShowLicenseAction();
		}
		return instance;
	}
}
