/*
 * Keeps the mapping display options in step across the settings store, the toggle actions, the
 * status pane and the painters. refresh reads the shown state and the flags mask from
 * DesignerConfigStore and pushes them to the MappingsShow, MappingsColored and MappingsCurved
 * toggle actions, TrackingLayer and TreeConnectionPainter. The setters each change one option,
 * apply it at once and write it back to the settings, so a later refresh restores the same state.
 */
package com.selverix.transform.gui.action;

import com.selverix.framework.gui.ToggleAction;
import com.selverix.framework.gui.TrackingLayer;
import com.selverix.framework.gui.TreeConnectionPainter;
import com.selverix.framework.gui.action.Mediator;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.transform.gui.Designer;
import com.selverix.transform.gui.util.DesignerConfigStore;

public class DisplayOptionsMediator implements Mediator {
	
	public static final int COLORED_FLAG = 0x0001;											    // Colored mappings if set.
	public static final int CURVED_FLAG = 0x0002;											    // Curved lines if set.
	public static final String COLORED_KEY = "COLORED";         					     		// Indicates color.
	public static final String CURVED_KEY = "CURVED";           					     		// Indicates curve.
	private static DisplayOptionsMediator instance;											    // Location of the singleton.
	private boolean colored;                                                                    // Are mappings shown.
	private int flags;																			// Caches the mapping display options, in a bitmask.

	/**
	 * Singleton access only.
	 */
	private DisplayOptionsMediator() {
	}
		
	public boolean isColored() {
		return (flags & COLORED_FLAG) == COLORED_FLAG;
	}
	
	public boolean isCurved() {
		return (flags & CURVED_FLAG) == CURVED_FLAG;
	}
	
	/**
	 * Restores the mapping display options from the settings.
	 **/
	public String refresh() {
		DesignerConfigStore config = Designer.getInstance().getSettings();
		colored = config.isMappingPaneShown();
		setMappings(colored);
		// flags must be loaded before the isColored and isCurved calls below, which read it to
		// select the toggles and set the painter.
		flags = config.getMappingsMask();
		((ToggleAction)MappingsShowAction.getAction()).setSelected(colored);
		((ToggleAction)MappingsColoredAction.getAction()).setSelected(isColored());
		((ToggleAction)MappingsCurvedAction.getAction()).setSelected(isCurved());
		TrackingLayer.setGlobalEnabled(colored);
		TreeConnectionPainter.setColorRows(isColored());
		TreeConnectionPainter.setCurvedLines(isCurved());
		((ToggleAction)MappingsColoredAction.getAction()).setEnabled(colored);
		((ToggleAction)MappingsCurvedAction.getAction()).setEnabled(colored);
		// The colored and curved toggles end up enabled only while mappings are shown, though
		// their selected state is restored either way; the result is always null.
		return null;
	}
	
	/**
	 * Unlike refresh, this leaves flags and the selected state of the colored and curved toggles
	 * untouched, only enabling or disabling those toggles and saving the shown state.
	 */
	protected void setMappingsEnabled(boolean enabled) {
		this.colored = enabled;
		setMappings(enabled);
		TrackingLayer.setGlobalEnabled(enabled);
		((ToggleAction)MappingsColoredAction.getAction()).setEnabled(enabled);
		((ToggleAction)MappingsCurvedAction.getAction()).setEnabled(enabled);
		Designer.getInstance().getSettings().setMappingPaneShown(enabled);
	}
	
	private void setMappings(boolean mappings) {
		String flag = GuiResources.getDefaultString(mappings ? "mappingsOn" : "mappingsOff");
		Designer.getInstance().getStatusPane().setValue(1, flag);		// mappings status field
	}
	
	/**
	 * Example: with flags 0x0003, setColored(false) clears bit 0x0001 to leave 0x0002; the painter
	 * changes at once and the new mask is saved, so the curved bit is kept.
	 */
	protected void setColored(boolean colored) {
		if (colored) {
			flags |= COLORED_FLAG;						// Enable coloring flag
		} else {
			flags &= ~COLORED_FLAG;						// Disable coloring flag
		}
		TreeConnectionPainter.setColorRows(colored);
		Designer.getInstance().getSettings().setMappingsMask(flags);
	}
	
	protected void setCurved(boolean curved) {
		if (curved) {
			flags |= CURVED_FLAG;						// Enable curving flag
		} else {
			flags &= ~CURVED_FLAG;						// Disable curving flag
		}
		TreeConnectionPainter.setCurvedLines(curved);
		Designer.getInstance().getSettings().setMappingsMask(flags);
	}
		
	public static DisplayOptionsMediator getInstance() {
		if (instance == null) {
			instance = new DisplayOptionsMediator();
		}
		return instance;
	}
}
