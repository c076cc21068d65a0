/*
 * Caps the maximum height at the preferred height while keeping the inherited maximum width, so
 * layouts such as BoxLayout can widen the panel but not stretch it vertically.
 */
package com.selverix.framework.gui;

import java.awt.Dimension;
import java.awt.LayoutManager;

import javax.swing.JPanel;

public class PreferredHeightPanel extends JPanel	// this panel uses the preferred height as maximum height
{
	public PreferredHeightPanel()
	{
		super();
	}

	public PreferredHeightPanel(boolean isDoubleBuffered)
	{
		super(isDoubleBuffered);
	}

	public PreferredHeightPanel(LayoutManager layout)
	{
		super(layout);
	}

	public PreferredHeightPanel(LayoutManager layout, boolean isDoubleBuffered)
	{
		super(layout, isDoubleBuffered);
	}

	public Dimension getMaximumSize()
	{
		Dimension size = super.getMaximumSize();
		size.height = getPreferredSize().height;
		return size;
	}
}
