/*
 * Provides one action per slot that asks the file mediator to select the open project at that
 * slot. Resource exceptions are shown over the designer window. Both arrays hold four entries, so
 * getAction and getInstance accept only indexes 0 to 3; any other index throws
 * ArrayIndexOutOfBoundsException. Each slot's listener and action are built lazily and reused.
 */
package com.selverix.transform.gui.action;

import com.selverix.framework.gui.Actions;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.ResourceException;
import com.selverix.transform.gui.Designer;
import com.selverix.transform.gui.util.ExceptionHelper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;

public class WindowProjectAction implements ActionListener {

	private static Action[] actions = new Action[4];

	private static WindowProjectAction[] instances = new WindowProjectAction[4];

	private int index;

	private WindowProjectAction(int index) {
		this.index = index;
	}

	public void actionPerformed(ActionEvent e) {
		try {
			FileMediator fileMediator = FileMediator.getInstance();
			fileMediator.selectOpenProject(index);
		} catch (ResourceException ex) {
			ExceptionHelper.showException(Designer.getInstance(), ex);
		}
	}

	public static Action getAction(int index) {
		if (actions[index] == null) {
            // All four slots share one tooltip text from the default resources.
            String toolTip = GuiResources.getDefaultString("windowProjectToolTip");
			// The action is created with a null name, so its label is not set here.
			actions[index] = Actions.createNamedAction(getInstance(index), 
					null, null, toolTip, 0, 0, null);
		}
		return actions[index];
	}

	protected static WindowProjectAction getInstance(int index) {
		if (instances[index] == null) {
			instances[index] = new WindowProjectAction(index);
		}
		return instances[index];
	}
}
