package com.selverix.framework.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;

/**
 * JToggleButton with hover border.
 *
 */
public class ToggleButton extends HoverToggleButton
{
	/**
	 * Creates an initially unselected toggle button without setting the text or image.
	 */
	public ToggleButton()
	{
		super();
		setHoverBorder(true);
	}

	/**
	 * Creates a toggle button where properties are taken from the
	 * Action supplied; the Action's name is not shown as text.
	 * @param action The Action to use.
	 */
	public ToggleButton(Action action)
	{
		super(action);

		// The super constructor takes the Action's name as the button text; clearing it here keeps
		// the button icon-only.
		this.setText(null);

		// Clears the text again whenever the action's name changes, which would otherwise put the
		// name back on the button. The listener refers to the button only weakly, so the action
		// does not keep a discarded button alive.
		action.addPropertyChangeListener(clearTextOnRename(action, this));

		setHoverBorder(true);
	}

	static PropertyChangeListener clearTextOnRename(final Action action, AbstractButton button)
	{
		final WeakReference<AbstractButton> ref = new WeakReference<AbstractButton>(button);
		return new PropertyChangeListener()
			{
				public void propertyChange(PropertyChangeEvent evt)
				{
					AbstractButton target = ref.get();
					if(target == null)
					{
						action.removePropertyChangeListener(this);
						return;
					}
					if(evt.getPropertyName().equals(Action.NAME))
					{
						target.setText(null);
					}
				}
			};
	}

	/**
	 * Creates an initially unselected toggle button with the specified image
	 * but no text.
	 *
	 * @param icon  the image that the button should display
	 */
	public ToggleButton(Icon icon)
	{
		super(icon);
		setHoverBorder(true);
	}

	/**
	 * Creates a toggle button with the specified image
	 * and selection state, but no text.
	 *
	 * @param icon  the image that the button should display
	 * @param selected      if true, the button is initially selected;
	 *                      otherwise, the button is initially unselected
	 */
	public ToggleButton(Icon icon, boolean selected)
	{
		super(icon, selected);
		setHoverBorder(true);
	}

	/**
	 * Creates an unselected toggle button without text.
	 *
	 * @param text  ignored; the button shows no text
	 */
	public ToggleButton(String text)
	{
		// The cast picks the String overload, since a bare null would be ambiguous with the Icon
		// and Action constructors. The given text is dropped.
		super((String)null);

		setHoverBorder(true);
	}

	/**
	 * Creates a toggle button without text, with the specified
	 * selection state.
	 *
	 * @param text  ignored; the button shows no text
	 * @param selected      if true, the button is initially selected;
	 *                      otherwise, the button is initially unselected
	 */
	public ToggleButton(String text, boolean selected)
	{
		super((String)null, selected);

		setHoverBorder(true);
	}

	/**
	 * Creates an unselected toggle button with the specified image but no text.
	 * @param text ignored; the button shows no text
	 * @param icon the image that the button should display
	 */
	public ToggleButton(String text, Icon icon)
	{
		super(null, icon);

		setHoverBorder(true);
	}

	/**
	 * Creates a toggle button with the specified image and
	 * selection state, but no text.
	 *
	 * @param text  ignored; the button shows no text
	 * @param icon  the image that the button should display
	 * @param selected      if true, the button is initially selected;
	 *                      otherwise, the button is initially unselected
	 */
	public ToggleButton(String text, Icon icon, boolean selected)
	{
		super(null, icon, selected);

		setHoverBorder(true);
	}
}
