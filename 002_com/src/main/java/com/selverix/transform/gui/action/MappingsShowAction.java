/*
 * Toggles whether mappings are displayed. The triggering button's selected state is passed to the
 * display-options mediator. The shared toggle action swaps between hide texts when selected and
 * show texts when not. addMenuItem places a check-box item for that same action at the top of any
 * popup menu.
 */
package com.selverix.transform.gui.action;

import com.selverix.framework.gui.Actions;
import com.selverix.framework.gui.AdvisedCheckBoxMenuItem;
import com.selverix.framework.gui.ToggleAction;
import com.selverix.framework.gui.laf.SelverixMenuBar;
import com.selverix.framework.gui.busy.GuiResources;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class MappingsShowAction implements ActionListener {

	private static Action action;
	private static MappingsShowAction instance;

	private MappingsShowAction() {
	}

	public void actionPerformed(ActionEvent e) {
		// A source that is not a button gives no selection state, so mappings are shown.
		boolean showMappings = true;
		Object source = e.getSource();
		if (source instanceof AbstractButton) {
			AbstractButton btn = (AbstractButton) source;
			showMappings = btn.isSelected();
		}

		DisplayOptionsMediator mediator = DisplayOptionsMediator.getInstance();
		mediator.setMappingsEnabled(showMappings);
	}

	public static Action getAction() {
		if (action == null) {
			action = Actions.createActionWithIcon(getInstance(), "mappingsShow", "mappingsShowToolTip", 
					0, 0);
			// The cast depends on createActionWithIcon returning a ToggleAction.
			ToggleAction ma = (ToggleAction) action;
			ma.setSelectedName(GuiResources.getDefaultString("mappingsHide"));
			ma.setSelectedTooltip(GuiResources.getDefaultString("mappingsHideToolTip"));
			ma.setUnselectedName(GuiResources.getDefaultString("mappingsShow"));
			ma.setUnselectedTooltip(GuiResources.getDefaultString("mappingsShowToolTip"));
		}
		return action;
	}
	
	protected static MappingsShowAction getInstance() {
		if (instance == null) {
			instance = new MappingsShowAction();
		}
		return instance;
	}

	/**
	 * Inserts the check-box item at position 0, set to the toggle's current selection so it
	 * matches other controls that share the action.
	 */
	public static void addMenuItem(JPopupMenu popup) {
		ToggleAction aViewMappingsShow = (ToggleAction) MappingsShowAction.getAction();
		JMenuItem miViewMappingsShow = new AdvisedCheckBoxMenuItem(aViewMappingsShow);
		miViewMappingsShow.setSelected(aViewMappingsShow.isSelected());
		popup.insert(miViewMappingsShow, 0);

		// The count already includes the new item, so a separator is added only if the popup held
		// items before. An empty popup ends with a count of 1 and gets no separator.
		if (popup.getComponentCount() > 1) {
			popup.insert(SelverixMenuBar.newSeparator(), 1);
		}
	}

}
