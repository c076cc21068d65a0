package com.selverix.framework.gui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

/**
 * <p>Description: A Button that can draw its border only when the mouse is over that button</p>
 */
public class HoverButton extends JButton
{

	/**
	 * Set by the mouse listener while the pointer is over the button; paintBorder reads it.
	 */
	boolean hovered = false;

	private boolean hoverBorderOnly = false;

	/**
	 * Default constructor
	 */
	public HoverButton()
	{
		super();
		addHoverListener();
	}

	/**
	 * create button with an action
	 *
	 * @param action the action to be added to the button's actionlistener collection
	 */
	public HoverButton(Action action)
	{
		super(action);
		addHoverListener();

		// check if a mnemonic has also been specified
		Object obj = action.getValue("MnemonicKey");
		// Only an Integer stored under "MnemonicKey" is applied; a value of any other type is
		// ignored.
		if (obj != null && obj instanceof Integer)
		{
			int mnemonic = ((Integer) obj).intValue();
			setMnemonic(mnemonic);
		}

	}

	/**
	 * create button with icon
	 */
	public HoverButton(Icon icon)
	{
		super(icon);
		addHoverListener();
	}

	/**
	 * Create button with text
	 */
	public HoverButton(String text)
	{
		super(text);
		addHoverListener();
	}

	/**
	 * Create button with text and icon
	 */
	public HoverButton(String text, Icon icon)
	{
		super(text, icon);
		addHoverListener();
	}

	/**
	 * No repaint is requested here, so the change shows at the next paint.
	 */
	public void setHoverBorderOnly(boolean hoverBorderOnly)
	{
		this.hoverBorderOnly = hoverBorderOnly;
	}

	private void addHoverListener()
	{
		addMouseListener(new MouseAdapter()
		{
			public void mouseEntered(MouseEvent e)
			{
				super.mouseEntered(e);
				// Repaint so paintBorder runs again with the new hover state.
				hovered = true;
				repaint();
			}

			public void mouseExited(MouseEvent e)
			{
				super.mouseExited(e);
				hovered = false;
				repaint();
			}
		});
	}

	/**
	 Paints the button's border unless the border is shown on hover only
	 and the mouse is not over the enabled button.
	 @param g the <code>Graphics</code> context in which to paint
	 @see #paint
	 @see #setBorder
	 */
	protected void paintBorder(Graphics g)
	{
		// && binds tighter than ||: with hover-only off the border is always drawn, otherwise only
		// while hovered and enabled.
		if (!hoverBorderOnly || hovered && isEnabled())
			super.paintBorder(g);
	}

	/**
	 * Limits the max size to the preferred size
	 *
	 * @return Dimension
	 */
	public Dimension getMaximumSize()
	{
		// Stops layouts that honour the maximum size from stretching the button past its preferred
		// size.
		return getPreferredSize();
	}

}
