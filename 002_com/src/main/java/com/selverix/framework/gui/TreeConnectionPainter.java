package com.selverix.framework.gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.Point2D;

import javax.swing.JTree;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

/**
 * <p>Description: A base class for tree connections painters</p>
 */
public abstract class TreeConnectionPainter
		extends TrackingLayer
{
	// The color for painting the current active connections
	protected static final Color selectedColor = Color.red;
	// An array of colors which are applied to each row, chosen by row number
	protected static final Color[] rowColors = {Color.blue, Color.cyan, Color.pink, Color.magenta, Color.green, Color.orange};

	// Some different thickness strokes
	protected static final BasicStroke thickStroke = new BasicStroke(3f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER);
	/**
	 * Used for unselected connections in row-colour mode; thickStroke marks selected ones.
	 */
	protected static final BasicStroke thinStroke = new BasicStroke(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER);

	/**
	 * Default stroke
	 */
	protected Stroke savedStroke;

	/**
	 * If it is true the different strokes and colors will be applied to a connection
	 */
	protected static boolean colorRows;

	/**
	 * If it is true the curve will be applied to connection paths
	 */
	protected static boolean curvedLines;

	/**
	 * Constructor.
	 *
	 * @param parentContainer the container the layer will be attached to
	 */
	public TreeConnectionPainter(RootPaneContainer parentContainer)
	{
		super(parentContainer);
	}

	/**
	 * Constructor.
	 *
	 * @param parentContainer the container the layer will be attached to
	 * @param layer the Integer determines which layer the component will be added to
	 */
	public TreeConnectionPainter(RootPaneContainer parentContainer, Integer layer)
	{
		super(parentContainer, layer);
	}

	/**
	 * Constructor.
	 *
	 * @param parentContainer the container the layer will be attached to
	 * @param layer the Integer determines which layer the component will be added to
	 * @param positionInLayer the position in the given layer, where the component will be added
	 */
	public TreeConnectionPainter(RootPaneContainer parentContainer, Integer layer, int positionInLayer)
	{
		super(parentContainer, layer, positionInLayer);
	}


	/**
	 * If it is switched on the connectors will be multi-colored using the colors array and
	 * the colors will be related by row number of the starting tree.
	 * Also stroke thickness for non-selected paths will be less than for selected ones
	 * If it is switched off the color connections is changing by selection: selected is red color,
	 * non-selected connection is multi-colored (grey/white)
	 *
	 * @param colorRows if it is true connectors will be multi-colored
	 */
	public static void setColorRows(boolean colorRows)
	{
		// Static, so it affects every painter; repaintAll redraws all tracking layers.
		TreeConnectionPainter.colorRows = colorRows;
		TrackingLayer.repaintAll();
	}

	/**
	 * If it is true connection lines will be curved.
	 * Works for any type of connectors.
	 *
	 * @param curvedLines curve mode if connection lines are curved
	 */
	public static void setCurvedLines(boolean curvedLines)
	{
		TreeConnectionPainter.curvedLines = curvedLines;
		TrackingLayer.repaintAll();
	}

	/**
	 * Connections painter implementation. Paints the non-selected connections first,
	 * then the selected ones, and restores the paint and stroke afterwards.
	 *
	 * @param graphics java.awt.Graphics
	 */
	protected void paintComponent(Graphics graphics)
	{
		// Swing hands paintComponent a Graphics2D, so this cast holds for normal painting.
		Graphics2D g2 = (Graphics2D) graphics;
		Paint paint = g2.getPaint();
		savedStroke = g2.getStroke();
		// Selected connections are drawn last so they lie on top of unselected ones.
		drawPaths(g2, false);// first the non selected
		drawPaths(g2, true); // then the selected connections
		// drawConnectionBetween changes paint and stroke on the shared Graphics, so both are
		// restored here.
		g2.setPaint(paint);
		g2.setStroke(savedStroke);
	}

	protected abstract void drawPaths(Graphics2D g, boolean selected);

	/**
	 * Connect specified paths with a line, depending on their selection state.
	 *
	 * @param drawSelectedPaths if it <i>true</i> only selected paths will be connected.
	 * if it's <i>false</i> all but only not seleced paths will be connected
	 * @param g2 graphics to paint
	 * @param fromTree source tree
	 * @param fromPath source path
	 * @param toTree target tree
	 * @param toPath target path
	 */
	protected void drawConnection(Graphics2D g2,
			JTree fromTree,
			TreePath fromPath,
			JTree toTree,
			TreePath toPath,
			boolean drawSelectedPaths)
	{
		boolean fromTreeIsSelect = fromTree.isPathSelected(fromPath);
		boolean toTreeIsSelect = toTree.isPathSelected(toPath);

		// The selected pass takes a connection if either end is selected, the other pass only if
		// neither is, so each connection is drawn exactly once.
		if (drawSelectedPaths && (fromTreeIsSelect || toTreeIsSelect) || !drawSelectedPaths && !fromTreeIsSelect && !toTreeIsSelect)
			drawConnectionBetween(g2, fromTree, fromPath, fromTreeIsSelect, toTree, toPath, toTreeIsSelect);
	}

	private void drawConnectionBetween(Graphics2D g2,
			JTree fromTree,
			TreePath fromPath,
			boolean fromTreeIsSelect,
			JTree toTree,
			TreePath toPath,
			boolean toTreeIsSelect)
	{
		//prepare to draw
		int x1 = Integer.MIN_VALUE, y1 = Integer.MIN_VALUE, x1max = 0;
		// x1 and y1 stay at MIN_VALUE as a "not visible" marker when the source row is out of
		// view.
		Rectangle rectTreeUp = fromTree.getPathBounds(fromPath);
		//if fromTree is visible
		if (isVisibleInView(rectTreeUp, fromTree))
		{
			rectTreeUp = SwingUtilities.convertRectangle(fromTree, rectTreeUp, this);
			Container c = fromTree.getParent();
			Rectangle rectViewport = c.getBounds();
			// The viewport bounds are in its parent's coordinates, so the conversion starts from
			// c.getParent().
			rectViewport = SwingUtilities.convertRectangle(c.getParent(), rectViewport, this);
			// Clamps x1 inside the viewport. With x=10 and width=200, x1 lies in [16, 208].
			x1max = rectViewport.x + rectViewport.width - 2;
			x1 = Math.min(rectTreeUp.x + rectTreeUp.width, x1max);
			x1 = Math.max(x1, rectViewport.x + 6);
			y1 = rectTreeUp.y + rectTreeUp.height / 2;
		}
		//prepare to draw
		int x2 = Integer.MIN_VALUE, y2 = Integer.MIN_VALUE, x2min = 0;
		Rectangle rectTreeDown = toTree.getPathBounds(toPath);
		// if treeDown is visible
		if (isVisibleInView(rectTreeDown, toTree))
		{
			rectTreeDown = SwingUtilities.convertRectangle(toTree, rectTreeDown, this);
			Container c = toTree.getParent();
			Rectangle rectViewport = c.getBounds();
			rectViewport = SwingUtilities.convertRectangle(c.getParent(), rectViewport, this);
			// Clamps x2 to [x+2, x+width-6]. With x=10 and width=200, x2 lies in [12, 204].
			x2min = rectViewport.x + 2;
			x2 = Math.min(rectTreeDown.x, rectViewport.x + rectViewport.width - 6);
			x2 = Math.max(x2, x2min);
			y2 = rectTreeDown.y + rectTreeDown.height / 2;
		}

		// and if the both parent trees are visible we may draw these connections
		if (x1 != Integer.MIN_VALUE && x2 != Integer.MIN_VALUE)
		{
			if (colorRows)
			{
				//set color
				if (!fromTreeIsSelect && !toTreeIsSelect)
				{
					int row = fromTree.getRowForPath(fromPath);
					// getRowForPath returns -1 for a path that is not viewable; the paint is then
					// left as it was. Row 7 picks rowColors[1].
					if (row >= 0)
						g2.setPaint(rowColors[row % rowColors.length]);
					g2.setStroke(thinStroke);
				}
				else
				{
					g2.setPaint(selectedColor);
					g2.setStroke(thickStroke);
				}
				drawCurve(g2, x1, y1, x2, y2);
			}
			else
			{
				// Three passes, light grey, then white or red, then dark grey, each one pixel
				// lower. k is 1 when y1 > y2, -1 when y1 < y2 and 0 when level, and shifts each
				// pass sideways by that amount.
				g2.setStroke(savedStroke);
				g2.setPaint(Color.lightGray);
				drawCurve(g2, x1, y1, x2, y2);
				g2.setPaint(!fromTreeIsSelect && !toTreeIsSelect ? Color.white : selectedColor);
				int k = y1 > y2 ? 1 : (y1 < y2 ? -1 : 0);
				drawCurve(g2, x1 + k, y1 + 1, x2 + k, y2 + 1);
				g2.setPaint(Color.darkGray);
				drawCurve(g2, x1 + k + k, y1 + 2, x2 + k + k, y2 + 2);
			}
		}
		else//if one of the two trees is invisible
		{
			// draw special connections
			g2.setPaint(Color.gray);
			// With only one end visible, a grey stub runs from that end to its viewport edge:
			// x1max for the source, x2min for the target.
			g2.setStroke(savedStroke);
			if (x1 != Integer.MIN_VALUE)
				g2.drawLine(x1, y1, x1max, y1);
			else if (x2 != Integer.MIN_VALUE)
				g2.drawLine(x2min, y2, x2, y2);
		}
	}

	/**
	 * Connection painter
	 */
	private void drawCurve(Graphics2D g2, int x1, int y1, int x2, int y2)
	{
		// This is the sum of the ends, not their midpoint; it is halved below.
		int middleX = x1 + x2;
		int dy = Math.abs(y1 - y2);
		// if too small curve
		if (dy <= 5)
		{
			//make it straight
			if (y1 > y2)
			{
				// Small offsets are flattened so both ends end up level. y1=100, y2=97 gives dy=3
				// and both become 98.
				y1 -= dy - 1;
				y2++;
			}
			else
			{
				y1 += dy - 1;
				y2--;
			}
			dy = 0;
		}
		//if we'll build a solid S-like curve
		int _x1, _x2;
		if (curvedLines)
		{
			// Curved mode uses a middle span 2*dy wide, straight mode one dy wide. x1=0, x2=200,
			// dy=40 gives 60..140 curved and 80..120 straight.
			_x1 = middleX / 2 - dy;
			_x2 = middleX / 2 + dy;
		}
		//otherwise a straight diagonal line
		else
		{
			_x1 = (middleX - dy) / 2;
			_x2 = (middleX + dy) / 2;
		}
		// These are allocated and used only when curvedLines is set.
		CubicCurve2D.Double curve = null;
		Point2D.Double point1 = null;
		Point2D.Double point2 = null;
		Point2D.Double point3 = null;
		Point2D.Double point4 = null;
		if (curvedLines)
		{
			curve = new CubicCurve2D.Double();
			point1 = new Point2D.Double();
			point2 = new Point2D.Double();
			point3 = new Point2D.Double();
			point4 = new Point2D.Double();
			// Both control points sit at the middle x, one at each end's height, which gives the S
			// shape. They are set before the fallback below, so that fallback does not move them.
			int x3 = (_x2 + _x1) / 2;
			int x4 = (_x2 + _x1) / 2;
			point2.setLocation(x3, y1);
			point3.setLocation(x4, y2);
		}

		// if the distances between nodes are too small
		if (_x1 - x1 <= 0 || x2 - _x2 <= 0)
		{
			int delta = (x2 - x1) / 10;
			_x1 = x1 + delta;
			_x2 = x2 - delta;
		}
		// draw start line
		g2.drawLine(x1, y1, _x1, y1);
		//draw curve
		if (curvedLines)
		{
			point1.setLocation(_x1, y1);
			point4.setLocation(_x2, y2);
			curve.setCurve(point1, point2, point3, point4);
			g2.draw(curve);
		}
		else
		{
			g2.drawLine(_x1, y1, _x2, y2);
		}
		//draw finish line
		g2.drawLine(_x2, y2, x2, y2);
	}

	/**
	 * Check if the middle of the given path bounds is visible in the tree's parent
	 *
	 * @param bounds the bounds of a path in the <tt>tree</tt>
	 * @param tree the tree we have to detect visibility
	 *
	 * @return if <b>true</b> the path is visible
	 */
	private boolean isVisibleInView(Rectangle bounds, JTree tree)
	{
		// Any exception, for example from a tree with no parent, counts as not visible.
		try
		{
			Container c = tree.getParent();
			bounds = SwingUtilities.convertRectangle(tree, bounds, c);
			Dimension vis = c.getSize();
			// Only the vertical centre of the row is tested against the parent's height; the
			// horizontal position is ignored.
			int y = bounds.y + bounds.height / 2;
			return y >= 0 && y < vis.height;
		}
		catch (Exception e)
		{
		}
		return false;
	}
}
