/*
 * Keeps a transparent component on a layer of a window's layered pane, sized to cover the content
 * pane, while a set of tracked components is showing. setComponents registers this layer as a
 * listener on every tracked component and on each of its ancestors. On trees it also listens for
 * expansion and model events, plus selection events when enabled. Each event calls repaint, which
 * places, resizes or removes the layer, and show, hide, add, remove and focus events first
 * recompute visibility. A static switch and a static registry of layers with components let all
 * layers be enabled, reattached or repainted together, and detach undoes the registration.
 */
package com.selverix.framework.gui;

import com.selverix.framework.gui.tree.TreeActions;

import java.awt.Adjustable;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

public class TrackingLayer extends JComponent implements ComponentListener, AdjustmentListener, FocusListener, ContainerListener,
		TreeExpansionListener, TreeModelListener, TreeSelectionListener
{
	/**
	 * The tracked components; null before setComponents and after detach.
	 */
	private Set components;
	/**
	 * Every ancestor this layer registered on, so detach can unregister them even after components
	 * have moved.
	 */
	private Set parents = new HashSet();
	protected RootPaneContainer rootContainer;
	private Integer layer;
	private int layerPosition;
	/**
	 * Shared by every instance; when false, repaint takes each layer out of its layered pane.
	 */
	private static boolean globalEnabled = false;
	private static Set layers = new HashSet();
	/**
	 * Cached result of allVisible, refreshed by the show, hide, add, remove and focus handlers.
	 */
	private boolean visible;

	public TrackingLayer(RootPaneContainer container)
	{
		this(container, JLayeredPane.PALETTE_LAYER);
	}

	public TrackingLayer(RootPaneContainer container, Integer integer)
	{
		this(container, integer, 0);
	}

	public TrackingLayer(RootPaneContainer rootContainer, Integer layer, int layerPosition)
	{
		this.rootContainer = rootContainer;
		this.layer = layer;
		this.layerPosition = layerPosition;
	}

	public static void setGlobalEnabled(boolean globalEnabled)
	{
		TrackingLayer.globalEnabled = globalEnabled;

		// Removing before adding keeps a tree from receiving the same layer twice when enabling
		// repeatedly.
		for (Iterator iter = layers.iterator(); iter.hasNext();)
		{
			TrackingLayer layer = (TrackingLayer) iter.next();
			if (layer.components != null)
			{
				for (Iterator iter1 = layer.components.iterator(); iter1.hasNext();)
				{
					Object c = iter1.next();
					if (c instanceof JTree)
					{
						JTree tree = (JTree) c;
						tree.removeTreeSelectionListener(layer);
						if (globalEnabled)
							tree.addTreeSelectionListener(layer);
					}
				}
			}
		}
		repaintAll();
	}

	public static boolean getGlobalEnabled()
	{
		return globalEnabled;
	}

	protected static void repaintAll()
	{
		for (Iterator iter = layers.iterator(); iter.hasNext();)
		{
			TrackingLayer layer = (TrackingLayer) iter.next();
			layer.repaint();
		}
	}

	public static void attachAll()
	{
		for (Iterator _iter = layers.iterator(); _iter.hasNext();)
		{
			TrackingLayer layer = (TrackingLayer) _iter.next();
			// Every registered layer has non-null components, since only setComponents adds to
			// layers and detach removes a layer when clearing it.
			for (Iterator iter = layer.components.iterator(); iter.hasNext();)
			{
				Component c = (Component) iter.next();
				layer.attachToParents(c);
			}
		}
	}

	public void setComponents(Set components)
	{
		this.components = components;
		for (Iterator iter = components.iterator(); iter.hasNext();)
		{
			Component c = (Component) iter.next();
			c.addComponentListener(this);
			c.addFocusListener(this);
			if (c instanceof JTree)
			{
				JTree tree = (JTree) c;
				tree.addTreeExpansionListener(this);
				if (globalEnabled)
					tree.addTreeSelectionListener(this);
				tree.getModel().addTreeModelListener(this);
			}
			attachToParents(c);
		}
		visible = allVisible();
		repaint();
		layers.add(this);
	}

	private void attachToParents(Component c)
	{
		for (Container con = c.getParent(); con != null; con = con.getParent())
		{
			parents.add(con);
			// Each listener is removed before being added, so reattaching the same chain does not
			// register this layer twice.
			con.removeComponentListener(this);
			con.addComponentListener(this);
			con.removeContainerListener(this);
			con.addContainerListener(this);
			con.removeFocusListener(this);
			con.addFocusListener(this);
			if (con instanceof Adjustable)
			{
				Adjustable adj = (Adjustable) con;
				adj.removeAdjustmentListener(this);
				adj.addAdjustmentListener(this);
			}
		}
	}

	public void detach()
	{
		if (components == null)
			return;
		for (Iterator iter = components.iterator(); iter.hasNext();)
		{
			Component c = (Component) iter.next();
			// Removal through the iterator empties the set that was passed to setComponents, not a
			// copy.
			iter.remove();

			c.removeComponentListener(this);
			c.removeFocusListener(this);
			if (c instanceof JTree)
			{
				JTree tree = (JTree) c;
				tree.removeTreeExpansionListener(this);
				tree.removeTreeSelectionListener(this);
				tree.getModel().removeTreeModelListener(this);
			}
			for (Container con = c.getParent(); con != null; con = con.getParent())
			{
				con.removeComponentListener(this);
				con.removeContainerListener(this);
				con.removeFocusListener(this);
				if (con instanceof Adjustable)
				{
					Adjustable adj = (Adjustable) con;
					adj.removeAdjustmentListener(this);
				}
			}
		}
		// Ancestors recorded earlier are unregistered too, covering containers that are no longer
		// in a component's current parent chain.
		for (Iterator iter = parents.iterator(); iter.hasNext();)
		{
			Container con = (Container) iter.next();
			con.removeComponentListener(this);
			con.removeContainerListener(this);
			con.removeFocusListener(this);
			if (con instanceof Adjustable)
				((Adjustable) con).removeAdjustmentListener(this);
		}
		parents.clear();
		components = null;
		visible = false;
		repaint();
		layers.remove(this);
	}

	private boolean allVisible()
	{
		if (components == null || components.size() == 0)
			return false;
		for (Iterator iter = components.iterator(); iter.hasNext();)
		{
			Component c = (Component) iter.next();
			if (!c.isVisible())
				return false;
			// A component counts only if it and every non-window ancestor are visible and it is
			// the selected tab in any tabbed pane above it. c is moved up the chain, so each tab
			// check compares against the direct child of the tabbed pane.
			for (Container con = c.getParent(); con != null; con = con.getParent())
			{
				if (!con.isVisible() && !(con instanceof Window))
					return false;
				if (con instanceof JTabbedPane)
				{
					JTabbedPane tabbedPane = (JTabbedPane) con;
					if (tabbedPane.getSelectedComponent() != c)
						return false;
				}
				c = con;
			}
			// After the loop, c is the topmost ancestor, which must be a root pane container, so a
			// component detached from its window counts as hidden.
			if (!(c instanceof RootPaneContainer))
				return false;
		}
		return true;
	}

	// The component whose area this layer covers; subclasses may return another pane.
	protected Component getContentPane()
	{
		return rootContainer.getContentPane();
	}

	public void repaint()
	{
		if (globalEnabled && visible)
		{
			addToLayer();
			Component component = getContentPane();
			Component layeredPane = rootContainer.getLayeredPane();
			// Starts from the content pane's own size at origin zero and converts it up one parent
			// at a time. For example, an 800 by 600 content pane sitting 20 pixels down in the
			// layered pane gives bounds of 0, 20, 800, 600.
			Rectangle bounds = new Rectangle(component.getSize());

			while (component != layeredPane)
			{
				Container parent = component.getParent();
				// A null parent ends the walk early, leaving the bounds in the coordinates of the
				// last ancestor reached.
				if (parent == null)
					break;
				bounds = SwingUtilities.convertRectangle(component, bounds, parent);
				component = parent;
			}
			setBounds(bounds);
		}
		else
		{
			setBounds(0, 0, 0, 0);
			removeFromLayer();
			// The content pane is repainted so the area the layer covered is redrawn.
			rootContainer.getContentPane().repaint();
		}
		super.repaint();
	}

	private void addToLayer()
	{
		JLayeredPane layeredPane = rootContainer.getLayeredPane();
		int index = layeredPane.getIndexOf(this);
		// The index check avoids adding the layer again on every repaint.
		if (index == -1)
			layeredPane.add(this, layer, layerPosition);
	}

	private void removeFromLayer()
	{
		JLayeredPane layeredPane = rootContainer.getLayeredPane();
		layeredPane.remove(this);
	}

	public void componentResized(ComponentEvent e)
	{
		repaint();
	}

	public void componentMoved(ComponentEvent e)
	{
		repaint();
	}

	public void componentShown(ComponentEvent e)
	{
		visible = allVisible();
		repaint();
	}

	public void componentHidden(ComponentEvent e)
	{
		visible = allVisible();
		repaint();
	}

	public void componentAdded(ContainerEvent e)
	{
		visible = allVisible();
		repaint();
	}

	public void componentRemoved(ContainerEvent e)
	{
		visible = allVisible();
		repaint();
	}

	public void focusGained(FocusEvent e)
	{
		visible = allVisible();
		repaint();
	}

	public void focusLost(FocusEvent e)
	{
		visible = allVisible();
		repaint();
	}

	public void adjustmentValueChanged(AdjustmentEvent e)
	{
		repaint();
	}

	public void treeExpanded(TreeExpansionEvent e)
	{
		repaint();
	}

	public void treeCollapsed(TreeExpansionEvent e)
	{
		repaint();
	}

	public void treeNodesChanged(TreeModelEvent e)
	{
		repaint();
	}

	public void treeNodesInserted(TreeModelEvent e)
	{
		repaint();
	}

	public void treeNodesRemoved(TreeModelEvent e)
		{
			repaint();
	    }

	public void treeStructureChanged(TreeModelEvent e)
	{
		repaint();
	}

	public void valueChanged(TreeSelectionEvent e)  // synchronizes selection among trees:
									// clears the other trees and scrolls them to the matching paths.
	{
	    // Only selection additions trigger the sync, so the clearSelection calls below, which fire
	    // removals, do not start another round.
	    if (e.isAddedPath())
	    {
	        Object source = e.getSource();
	        for (Iterator iter = components.iterator(); iter.hasNext();)
	        {
	            Object component = iter.next();
	            if ((source != component) && (component instanceof JTree))
	            {
	                JTree tree = (JTree) component;
	                tree.clearSelection();
	                if ((source instanceof TreeActions) &&
	                    (tree instanceof TreeActions))
	                {
	                    TreePath[] paths = ((TreeActions) source).getCorrespondingPaths(e.getPath(), (TreeActions) tree);
	                    // Paths are scrolled from last to first, so the first corresponding path
	                    // is the one scrolled to last.
	                    for (int n = paths.length - 1; n >= 0; n--)
	                        tree.scrollPathToVisible(paths[n]);
	                }
	            }
	        }
	    }
	    repaint();
	}
}
