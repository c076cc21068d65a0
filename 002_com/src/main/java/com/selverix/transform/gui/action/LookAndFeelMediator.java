package com.selverix.transform.gui.action;

import com.selverix.framework.gui.ToggleAction;
import com.selverix.framework.gui.action.Mediator;
import com.selverix.transform.gui.Designer;
import com.selverix.transform.gui.ProjectWindow;
import com.selverix.transform.gui.SourcePane;
import com.selverix.transform.gui.TargetPane;
import com.selverix.transform.gui.TargetTabbedPane;
import com.selverix.transform.gui.util.DesignerConfigStore;
import com.selverix.transform.gui.util.ExceptionHelper;

import java.util.Collection;
import java.util.Iterator;

import javax.swing.JMenuBar;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * When a new look and feel is switched in, all UI elements need be updated to reflect this change.
 * Also, this change in the runtime environment needs be persisted in the configuration record. This
 * class thus mediates between all elements and the configuraiton to assure that this process is
 * properly performed.
 **/
public class LookAndFeelMediator implements Mediator {

	private static LookAndFeelMediator instance;
	
	private LookAndFeelMediator() {
	}
	
	/**
	 * Does nothing if this class is already active. Settings are written only after the switch
	 * succeeds, and only when the stored value differs.
	 */
	protected void setLookAndFeel(String classLookFeel) {
		String currentClassLookFeel = UIManager.getLookAndFeel().getClass().getName();
		if (!currentClassLookFeel.equals(classLookFeel)) {		// The look and feel hasn't been set already.
			if (applyLookAndFeel(classLookFeel)) {
				DesignerConfigStore config = Designer.getInstance().getSettings();
				String configClassLookFeel = config.getLookAndFeel();
				if (!classLookFeel.equals(configClassLookFeel)) {
					config.setLookAndFeel(classLookFeel);
				}
				String javaLF = UIManager.getCrossPlatformLookAndFeelClassName();
				// Tells the menu bar whether the cross-platform look and feel is now active.
				Designer.getInstance().getMainMenuBar().setThemeMenuEnabled(javaLF.equals(classLookFeel));
			}
		}
	}
	
	/**
	 * Returns false on any exception, which is shown. UIManager may already have switched even when
	 * a later refresh step failed.
	 */
	private boolean applyLookAndFeel(String classLookFeel) {
		boolean retval = true;
		try {
			UIManager.setLookAndFeel(classLookFeel);
			// Update the designer frame and its menu bar:
			Designer designer = Designer.getInstance();
			SwingUtilities.updateComponentTreeUI(designer);
			JMenuBar menuBar = designer.getJMenuBar();
			if (menuBar != null) {
				// The menu bar is updated separately from the frame's component tree.
				SwingUtilities.updateComponentTreeUI(menuBar);
			}
			// All project windows:
			Collection windows = designer.getCenterPane().getWindows();
			if ( windows != null ) {
				for ( Iterator iter = windows.iterator(); iter.hasNext(); ) {
					ProjectWindow projectWindow = (ProjectWindow)iter.next();
					SourcePane sourcePane = projectWindow.getWorkspacePane().getSourcePane();
					sourcePane.getTreePane().getTree().updateUI();
					sourcePane.getTextPane().getTree().updateUI();
					sourcePane.getDataPane().getTree().updateUI();
					TargetTabbedPane targetTabbedPane = projectWindow.getWorkspacePane().getTargetPane().getEditor();
					// Every tab is cast to TargetPane.
					for (int i = 0, count = targetTabbedPane.getComponentCount(); i < count; i++) {
						TargetPane targetElementPane = (TargetPane)targetTabbedPane.getComponentAt(i);
						targetElementPane.getStructureTreePane().getStructureTree().updateUI();
						targetElementPane.getStructureTextPane().getTree().updateUI();
						targetElementPane.getDataPane().getTree().updateUI();
					}
					projectWindow.getMainTabPane().getProjectPane().getTree().updateUI();
					projectWindow.refreshAll();
				}
			}
		} catch (Exception ex) {
			retval = false;
			ExceptionHelper.showException(Designer.getInstance(), ex);
		}
		return retval;
	}
	
	/**
	 * Themes apply only under Metal. Under any other look and feel the call is ignored and the
	 * settings are untouched. The cross-platform look and feel is re-applied so the new theme
	 * takes effect.
	 */
	protected void setTheme(String themeKey) {
		LookAndFeel lf = UIManager.getLookAndFeel();
		if (lf instanceof MetalLookAndFeel) {
			MetalLookAndFeel.setCurrentTheme(ThemeAction.themeFor(themeKey));
			String javaLF = UIManager.getCrossPlatformLookAndFeelClassName();
			if (applyLookAndFeel(javaLF)) {
				DesignerConfigStore config = Designer.getInstance().getSettings();
				String configThemeKey = config.getTheme();
				if ( !themeKey.equals(configThemeKey) ) {
					config.setTheme(themeKey);
				}
			}
		}
	}
	
	/**
	 * Restores the look and feel and the theme from the settings.
	 **/
	public String refresh() {
		DesignerConfigStore config = Designer.getInstance().getSettings();
		
		//These lines of code will remember the last L&F used.
		String classLookFeel = config.getLookAndFeel();
		int count = LookAndFeelAction.getCount();
		boolean found = false;
		int index = 0;
		for (int n = 0; n < count; n++) {
			if (LookAndFeelAction.getInstance(n).getLookAndFeelClassName().equals(classLookFeel)) {
				index = n;
				found = true;
				break;
			}
		}
		// A stored class that matches no LookAndFeelAction falls back to the default entry.
		if (!found) {
			index = LookAndFeelAction.getDefaultIndex();
		}
		// The class name is taken from the chosen action, so an unknown stored value is replaced
		// with a valid one.
		classLookFeel = LookAndFeelAction.getInstance(index).getLookAndFeelClassName();
		((ToggleAction)LookAndFeelAction.getAction(index)).setSelected(true);
		setLookAndFeel(classLookFeel);

		//These lines of code will remember the last theme used:
		found = false;
		index = 0;
		String javaLF = UIManager.getCrossPlatformLookAndFeelClassName();
		// The stored theme is looked up only when the cross-platform look and feel is active.
		// Otherwise index 0 is used.
		if ( javaLF.equals(classLookFeel) ) {
			String themeKey = config.getTheme();
			count = ThemeAction.getThemeCount();
			for ( int n = 0; n < count; n++ ) {
				if ( ThemeAction.getThemeItem(n).getThemeKey().equals(themeKey) ) {
					index = n;
					found = true;
					break;
				}
			}
		}
		if ( !found ) {
			index = ThemeAction.getDefaultIndex();
		}
		String themeKey = ThemeAction.getThemeItem(index).getThemeKey();
		((ToggleAction)ThemeAction.getAction(index)).setSelected(true);
		// Has no effect unless the current look and feel is Metal.
		setTheme(themeKey);
		return null;
	}
	
	public static LookAndFeelMediator getInstance() {
		if (instance == null) {
			instance = new LookAndFeelMediator();
		}
		return instance;
	}
}
