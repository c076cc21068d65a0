package com.selverix.framework.gui;

import com.selverix.framework.gui.laf.AbstractLookAndFeelAdvisor;
import com.selverix.framework.gui.laf.SelverixRadioButtonMenuItem;
import com.selverix.transform.gui.Designer;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.plaf.MenuItemUI;

/**
 * Radio menu item that uses the Selverix UI delegate when the Designer instance is not the main frame
 * and the look-and-feel advisor is the default one. Under that condition, later UI changes are
 * ignored.
 */
public class ThemedRadioMenuItem extends JRadioButtonMenuItem
{
	/**
	 * Creates a radio button menu item.
	 */
	public ThemedRadioMenuItem()
	{
		super();
		// JMenuItem's constructor calls updateUI, which is suppressed under the advisor condition.
		// installAdvisorUI then supplies the delegate after super returns.
		installAdvisorUI();
	}

	/**
	 * Creates a radio button menu item with an associated action.
	 * @param a the action to associate with this radio button menu item
	 */
	public ThemedRadioMenuItem(Action a)
	{
		super(a);
		installAdvisorUI();
	}

	/**
	 * Creates a radio button menu item with an image.
	 * @param icon the radio button menu item image
	 */
	public ThemedRadioMenuItem(Icon icon)
	{
		super(icon);
		installAdvisorUI();
	}

	/**
	 * Creates a radio button menu item with an image and specifies whether it
	 * is a condition of another object or event.
	 * @param icon the radio button menu item image
	 * @param selected specifies whether the radio button menu item is a condition of another
	 * object or event
	 */
	public ThemedRadioMenuItem(Icon icon, boolean selected)
	{
		super(icon, selected);
		installAdvisorUI();
	}

	/**
	 * Creates a radio button menu item with text.
	 * @param text the radio button menu item text
	 */
	public ThemedRadioMenuItem(String text)
	{
		super(text);
		installAdvisorUI();
	}

	/**
	 * Creates a radio button menu item with text and specifies whether it
	 * is a condition of another object or event.
	 * @param text the radio button menu item text
	 * @param selected specifies whether the radio button menu item is a condition of another
	 * object or event.
	 */
	public ThemedRadioMenuItem(String text, boolean selected)
	{
		super(text, selected);
		installAdvisorUI();
	}

	/**
	 * Creates a radio button menu item that has text and an image.
	 *
	 * @param text the radio button menu item text
	 * @param icon the radio button menu item image
	 */
	public ThemedRadioMenuItem(String text, Icon icon)
	{
		super(text, icon);
		installAdvisorUI();
	}

	/**
	 * Creates a radio button menu item with text and an image and specifies
	 * whether it is a condition of another object or event.
	 * @param text the radio button menu item text
	 * @param icon the radio button menu item image
	 * @param selected specifies whether the radio button menu item is a condition of
	 *  another object or event
	 */
	public ThemedRadioMenuItem(String text, Icon icon, boolean selected)
	{
		super(text, icon, selected);
		installAdvisorUI();
	}

	/**
	 * Overriden to allow toggle action registration
	 */
	public void setAction(Action a)
	{
		super.setAction(a);
		// Lets a ToggleAction know about this item once it is bound to the action.
		if (a instanceof ToggleAction)
			((ToggleAction) a).registerButton(this);
	}

	// installs the Selverix UI when the default advisor is active outside the main frame
	private void installAdvisorUI()
	{
		if ((Designer.getInstance() != Designer.getMainFrame()) &&
			AbstractLookAndFeelAdvisor.getAdvisor().isDefault())
		{
			// Calling super.setUI bypasses the setUI override below, which would drop this delegate
			// under the same condition.
			super.setUI(SelverixRadioButtonMenuItem.SelverixRadioButtonMenuItemUI.createUI(this));
		}
	}

	/**
	 * Sets the UI delegate
	 * @param ui  The ui to set.
	 */
	public void setUI(MenuItemUI ui)
	{
		// Uses the exact negation of the condition in installAdvisorUI. The condition is evaluated
		// on every call, so a later change of frame or advisor lets UI changes through again.
		if ((Designer.getInstance() == Designer.getMainFrame()) || !AbstractLookAndFeelAdvisor.getAdvisor().isDefault())
			super.setUI(ui);
	}

	/**
	* Updates the UI delegate
	*/
	public void updateUI()
	{
		if ((Designer.getInstance() == Designer.getMainFrame()) || !AbstractLookAndFeelAdvisor.getAdvisor().isDefault())
			super.updateUI();
	}
}
