package com.selverix.transform.gui.action;

import com.selverix.framework.gui.Actions;
import com.selverix.framework.gui.busy.AquaTheme;
import com.selverix.framework.gui.busy.CharcoalTheme;
import com.selverix.framework.gui.busy.DemoTheme;
import com.selverix.framework.gui.busy.EmeraldTheme;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.HighContrastTheme;
import com.selverix.framework.gui.busy.RubyTheme;
import com.selverix.framework.gui.busy.SandstoneTheme;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.plaf.metal.DefaultMetalTheme;
import javax.swing.plaf.metal.MetalTheme;

import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Theme action controller. This is a flyweight, with actions, and controllers being cached
 * in static arrays to assist sharing.
 **/
public class ThemeAction implements ActionListener {

	/**
	 * The Metal theme in use at startup. If there is none, the static block below uses
	 * DefaultMetalTheme. Static initializers run in textual order, so that fallback happens before
	 * the name list reads currentTheme.
	 */
	protected static MetalTheme currentTheme = MetalLookAndFeel.getCurrentTheme();
	private static List themeNames;
	private static Action[] themeActions;
	private static ThemeAction[] themeInstances;
	
	static {
		if (currentTheme == null) {
			currentTheme = new DefaultMetalTheme();
		}
	}
	static {
		themeNames = new ArrayList();
		// Create the list of theme names:
		themeNames.add("themeDefault");
		// Steel is listed only when the startup theme differs from the default Metal theme. The
		// list therefore has 8 or 9 entries, and the indices shift with it.
		if (!currentTheme.getName().equals(new DefaultMetalTheme().getName())) {
			themeNames.add("themeSteel");					// add Steel unless its the current theme.
		}
		themeNames.add("themeAqua");
		themeNames.add("themeCharcoal");
		themeNames.add("themeHighContrast");
		themeNames.add("themeEmerald");
		themeNames.add("themeRuby");
		themeNames.add("themeSandstone");
		themeNames.add("themeDemo");

		// Create an Action array of the respective size as the name list:
		themeActions = new Action[themeNames.size()];
		themeInstances = new ThemeAction[themeNames.size()];
	}
	
	private int index;
	
	private ThemeAction(int index) {
		this.index = index;
	}
	
	public void actionPerformed(ActionEvent arg0) {
		LookAndFeelMediator mediator = LookAndFeelMediator.getInstance();
		mediator.setTheme((String)themeNames.get(index));
	}
	
	public static int getThemeCount() {
		return themeNames.size();
	}
	
	public String getThemeKey() {
		return (String)themeNames.get(index);
	}
	
	/**
	 * i must be in 0..getThemeCount()-1. The label comes from the resource bundle; if the key is
	 * missing, the theme's own name is used.
	 */
	public static Action getAction(int i) {
		if (themeActions[i] == null) {
			String name = null;
			ResourceBundle resource = GuiResources.getDefaultBundle();
			try {
				name = resource.getString((String)themeNames.get(i));
			} catch (MissingResourceException e) {
				name = themeFor((String)themeNames.get(i)).getName();
			}
		    themeActions[i] = Actions.createNamedActionNoIcon(getThemeItem(i), name, null, null, 0, 0);
		}
		return themeActions[i];
	}
	
	protected static ThemeAction getThemeItem(int i) {
		if (themeInstances[i] == null) {
			themeInstances[i] = new ThemeAction(i);
		}
		return themeInstances[i];
	}
	
	/**
	 * Index 0 is always "themeDefault".
	 */
	public static int getDefaultIndex() {
		return 0;
	}
	
	/**
	 * Unknown keys, including "themeDefault", return the startup theme.
	 */
	protected static MetalTheme themeFor(String themeKey) {
		MetalTheme mt = null;
		if ("themeSteel".equals(themeKey)) {
			mt = new DefaultMetalTheme();
		} else if ("themeAqua".equals(themeKey)) {
	        mt = new AquaTheme();
		} else if ("themeCharcoal".equals(themeKey)) {
		    mt = new CharcoalTheme();
		} else if ("themeHighContrast".equals(themeKey)) {
		    mt = new HighContrastTheme();
		} else if ("themeEmerald".equals(themeKey)) {
		    mt = new EmeraldTheme();
		} else if ("themeRuby".equals(themeKey)) {
		    mt = new RubyTheme();
		} else if ("themeSandstone".equals(themeKey)) {
		    mt = new SandstoneTheme();
		} else if ("themeDemo".equals(themeKey)) {
		    mt = new DemoTheme();
		} else {
			mt = currentTheme;
		}
		return mt;
	}
	
}
