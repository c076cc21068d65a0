/*
 * Toggles curved drawing of mappings: the triggering button's selected state is handed to the
 * display-options mediator. The shared action is a toggle whose label and tooltip switch with its
 * selection. When selected it shows the not-curved texts; when unselected it shows the curved
 * texts.
 */
package com.selverix.transform.gui.action;

import com.selverix.framework.gui.Actions;
import com.selverix.framework.gui.ToggleAction;
import com.selverix.framework.gui.busy.GuiResources;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.Action;

public class MappingsCurvedAction implements ActionListener {

	private static Action action;
	private static MappingsCurvedAction instance;

	private MappingsCurvedAction() {
	}

	public void actionPerformed(ActionEvent e) {
		// If the event source is not a button, there is no selection to read, so curving is turned
		// on.
		boolean curved = true;
		Object source = e.getSource();
		if (source instanceof AbstractButton) {
			AbstractButton btn = (AbstractButton) source;
			curved = btn.isSelected();
		}

		DisplayOptionsMediator mediator = DisplayOptionsMediator.getInstance();
		mediator.setCurved(curved);
	}

	public static Action getAction() {
		if (action == null) {
			action = Actions.createActionWithIcon(getInstance(), "mappingsCurved", "mappingsCurvedToolTip", 
					0, 0);
			// The cast depends on createActionWithIcon returning a ToggleAction. Each texts pair
			// is looked up once from the default resources here.
			ToggleAction ma = (ToggleAction) action;
			ma.setSelectedName(GuiResources.getDefaultString("mappingsNotCurved"));
			ma.setSelectedTooltip(GuiResources.getDefaultString("mappingsNotCurvedToolTip"));
			ma.setUnselectedName(GuiResources.getDefaultString("mappingsCurved"));
			ma.setUnselectedTooltip(GuiResources.getDefaultString("mappingsCurvedToolTip"));
		}
		return action;
	}
	
	protected static MappingsCurvedAction getInstance() {
		if (instance == null) {
			instance = new MappingsCurvedAction();
		}
		return instance;
	}
}
