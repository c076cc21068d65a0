/*
 * Floats a panel on the popup layer of a given layered pane and hides it when the mouse is pressed
 * elsewhere. Giving it non-empty bounds adds it to the layer and registers a toolkit-wide mouse
 * listener. Giving it zero width or height removes both again. The listener collapses the bounds
 * to zero when a press falls outside the overlay's component tree, outside any popup menu item and
 * outside any VariableDialog.
 */
package com.selverix.framework.gui;

import com.selverix.transform.gui.dialogs.VariableDialog;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;

import javax.swing.JLayeredPane;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class PopupOverlay extends JPanel
{
	// The JLayeredPane in which to display this overlay. This is mandatory in the constructor.
	protected JLayeredPane layeredPane;

	/**
	 * Non-null only while the global mouse listener is registered, so it doubles as the registered
	 * flag.
	 */
	private Toolkit toolkit = null;
	private AWTEventListener eventListener;

	public PopupOverlay(JLayeredPane layeredPane)
	{
		this.layeredPane = layeredPane;
		createListener();
	}

	public PopupOverlay(JLayeredPane layeredPane, LayoutManager layout)
	{
		super(layout);
		this.layeredPane = layeredPane;
		createListener();
	}

	private void createListener()
	{
		eventListener = new AWTEventListener()
		{
			public void eventDispatched(AWTEvent e)
			{
				// hides the overlay on a mouse press outside of it
				if ((e.getID() & MouseEvent.MOUSE_PRESSED) == MouseEvent.MOUSE_PRESSED)
				{
					// A press on a popup-menu item, inside this overlay's tree or inside a
					// VariableDialog keeps the overlay open.
					if ((!containsSource(PopupOverlay.this, e.getSource())) && (!isInsideOverlay(e.getSource())))
					{
						setBounds(0, 0, 0, 0);
					}
				}
			}
		};
	}

	public void placeRelativeTo(Rectangle r, Component source)
	{
		// Converts r from source's coordinates to the layered pane's; with a null source, r is
		// taken as already being in layered-pane coordinates.
		if (source != null)
			r = SwingUtilities.convertRectangle(source, r, layeredPane);
		setBounds(r);
	}

	public void setBounds(Rectangle r)
	{
		setBounds(r.x, r.y, r.width, r.height);
	}

	public void setBounds(int x, int y, int width, int height)
	{
		super.setBounds(x, y, width, height);
		if ((width == 0) || (height == 0))
		{
			removeListener();
			removeFromLayer();
		}
		else
		{
			addToLayer();
			installListener();
		}
	}

	private void addToLayer()
	{
		int index = layeredPane.getIndexOf(this);
	    // The index check keeps repeated setBounds calls from adding the overlay twice.
	    if (index == -1)
		{
			layeredPane.add(this, JLayeredPane.POPUP_LAYER, 1);
	    }
    }

	protected void installListener()
	{
		if (toolkit == null)
		{
			toolkit = getToolkit();
			toolkit.addAWTEventListener(eventListener, AWTEvent.MOUSE_EVENT_MASK);
		}
	}

	protected void removeListener()
	{
		if (toolkit != null)
		{
			toolkit.removeAWTEventListener(eventListener);
			toolkit = null;
		}
	}

	private void removeFromLayer()
	{
		layeredPane.remove(this);
	}

	boolean containsSource(Component c, Object source)
	{
		// Any menu item inside a popup menu counts as contained, whatever c is, so picking from a
		// popup shown over the overlay keeps it open.
		if (source instanceof JMenuItem)
		{
			JMenuItem i = (JMenuItem) source;
			for (Container co = i.getParent(); co != null; co = co.getParent())
				if (co instanceof JPopupMenu)
					return true;
			return false;
		}

		// Otherwise the child tree is walked depth first, returning true as soon as some
		// descendant equals the source.
		if (c.equals(source))
		{
			return true;
		}
		else if (c instanceof Container)
		{
			Container con = (Container) c;
			int count = con.getComponentCount();
			for (int n = 0; n < count; n++)
			{
				if (containsSource(con.getComponent(n), source))
					return true;
			}
			return false;
		}
		return false;
	}

	// whether the source lies inside a designer component
	boolean isInsideOverlay(Object source)
	{
		if (source instanceof Component)
		{
			Component c = (Component) source;
			while (c != null)
			{
				if (c instanceof VariableDialog)
					return true;
				c = c.getParent();
			}
		}
		return false;
	}
}
