package com.selverix.framework.gui;

import com.selverix.framework.gui.laf.AbstractLookAndFeelAdvisor;
import com.selverix.framework.gui.laf.SelverixCheckBoxMenuItem;
import com.selverix.transform.gui.Designer;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.MenuItemUI;

/**
 An extension to the <tt>JCheckBoxMenuItem</tt> class that installs
 the Selverix check box menu item UI when the default look-and-feel advisor is in use.
 */
public class AdvisedCheckBoxMenuItem
		extends JCheckBoxMenuItem
{

	/**
	 Create a default instance.
	 */
	public AdvisedCheckBoxMenuItem()
	{
		super();
		installSelverixUI();
	}

	/**
	 Create a new instance.
	 @param action an action, if applicable.
	 */
	public AdvisedCheckBoxMenuItem(Action action)
	{
		super(action);
		installSelverixUI();
	}

	/**
	 Create a new instance.
	 @param icon an icon, if applicable.
	 */
	public AdvisedCheckBoxMenuItem(Icon icon)
	{
		super(icon);
		installSelverixUI();
	}

	/**
	 Create a new instance.
	 @param icon an icon, if applicable.
	 @param state the default selection state.
	 */
	public AdvisedCheckBoxMenuItem(Icon icon, boolean state)
	{
		// The null argument is the label; only an icon and a state are given.
		super(null, icon, state);
		installSelverixUI();
	}

	/**
	 Create a new instance.
	 @param label a label.
	 */
	public AdvisedCheckBoxMenuItem(String label)
	{
		super(label);
		installSelverixUI();
	}

	/**
	 Create a new instance.
	 @param label a label.
	 @param state the default selection state.
	 */
	public AdvisedCheckBoxMenuItem(String label, boolean state)
	{
		super(label, state);
		installSelverixUI();
	}

	/**
	 Create a new instance.
	 @param label a label.
	 @param icon an icon, if applicable.
	 */
	public AdvisedCheckBoxMenuItem(String label, Icon icon)
	{
		super(label, icon);
		installSelverixUI();
	}

	/**
	 Create a new instance.
	 @param label a label.
	 @param icon an icon, if applicable.
	 @param state the default selection state.
	 */
	public AdvisedCheckBoxMenuItem(String label, Icon icon, boolean state)
	{
		super(label, icon, state);
		installSelverixUI();
	}

	/**
	 Install the Selverix check box menu item UI.
	 */
	private void installSelverixUI()
	{
		// The Selverix UI is installed only when the Designer instance is not the main frame and the
		// default advisor is in use.
		if (Designer.getInstance() != Designer.getMainFrame())
		{
			if (AbstractLookAndFeelAdvisor.getAdvisor().isDefault())
			{
				ComponentUI ui =
						SelverixCheckBoxMenuItem.SelverixCheckBoxMenuItemUI.createUI(this);
				// Calls super.setUI directly, because this class's setUI override ignores the
				// delegate under exactly this condition.
				super.setUI(ui);
			}
		}
	}

	/**
	 Set the UI delegate.
	 The delegate is only set for the main frame or when the advisor is
	 not the default one, so the Selverix UI is not replaced otherwise.
	 */
	public void setUI(MenuItemUI newUI)
	{
		// Under the Selverix condition, incoming delegates are dropped, so look-and-feel changes
		// cannot replace the installed Selverix UI.
		if (Designer.getInstance() == Designer.getMainFrame() || !AbstractLookAndFeelAdvisor.getAdvisor().isDefault())
		{
			super.setUI(newUI);
		}
	}

	/**
	 Update the UI delegate.
	 The delegate is only updated for the main frame or when the advisor is
	 not the default one.
	 */
	public void updateUI()
	{
		// The superclass constructor calls updateUI. Under the Selverix condition that call does
		// nothing, and installSelverixUI supplies the delegate right after.
		if (Designer.getInstance() == Designer.getMainFrame() || !AbstractLookAndFeelAdvisor.getAdvisor().isDefault())
		{
			super.updateUI();
		}
	}

	/**
	 Set the action.
	 @param action the action.
	 */
	public void setAction(Action action)
	{
		super.setAction(action);
		// A ToggleAction is handed this item through registerButton once the action has been
		// attached.
		if (action instanceof ToggleAction)
		{
			((ToggleAction) action).registerButton(this);
		}
	}

}
