/*
 * Offers one action per installed Swing look and feel. Triggering one passes that look and feel's
 * class name to the look-and-feel mediator. The installed list is read once when the class loads,
 * and the action and instance arrays are sized to it and filled lazily per slot. Any index passed
 * in must lie between 0 and getCount() minus 1.
 */
package com.selverix.transform.gui.action;

import com.selverix.framework.gui.Actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.UIManager;

public class LookAndFeelAction implements ActionListener {

	/**
	 * Snapshot taken at class load; the array sizes below depend on it.
	 */
	private static UIManager.LookAndFeelInfo[] lookAndFeels = UIManager.getInstalledLookAndFeels();

	private static Action[] actions = new Action[lookAndFeels.length];

	private static LookAndFeelAction[] instances = new LookAndFeelAction[lookAndFeels.length];

	private int index;

	private LookAndFeelAction(int i) {
		this.index = i;
	}

	public void actionPerformed(ActionEvent e) {
		LookAndFeelMediator mediator = LookAndFeelMediator.getInstance();
		mediator.setLookAndFeel(lookAndFeels[index].getClassName());
	}

	public static int getCount() {
		return lookAndFeels.length;
	}

	public String getLookAndFeelClassName() {
		return lookAndFeels[index].getClassName();
	}

	public static Action getAction(int i) {
		if (actions[i] == null) {
			// The look and feel's display name serves as both the action's label and its tooltip.
			String name = lookAndFeels[i].getName();
			actions[i] = Actions.createNamedActionNoIcon(getInstance(i), name,
					null, name, 0, 0);
		}
		return actions[i];
	}

	protected static LookAndFeelAction getInstance(int i) {
		if (instances[i] == null) {
			instances[i] = new LookAndFeelAction(i);
		}
		return instances[i];
	}

	/**
	 * Finds the slot of the cross-platform look and feel, or returns 0 when that class is not
	 * among the installed ones.
	 */
	public static int getDefaultIndex() {
		String defaultClass = UIManager.getCrossPlatformLookAndFeelClassName();
        for (int n = 0; n < lookAndFeels.length; n++) {
            if (lookAndFeels[n].getClassName().equals(defaultClass)) {
                return n;
            }
        }
        return 0;
	}

}
