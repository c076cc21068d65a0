package com.selverix.framework.gui.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

/**
 * A JLabel that sits on a JLayeredPane for drag and drop objects.
 */
public class DragLabel extends JLabel {
	private RootPaneContainer container;

	/**
	 * Layer and index are used each time the label is added to the layered pane.
	 */
	private Integer layer;
	private int layerIndex;

	/**
	 * Constructs a DragLabel with the specified parent container.
	 * 
	 * @param value
	 *            The object whose text to put on the label.
	 * @param parent
	 *            The parent container.
	 */
	public DragLabel(Object value, RootPaneContainer parent) {
		this(value, parent, JLayeredPane.DRAG_LAYER);
	}

	/**
	 * Constructs a DragLabel by placing it on a JLayeredPane on the specified
	 * layer.
	 * 
	 * @param value
	 *            The object whose text to put on the label.
	 * @param parent
	 *            The parent container.
	 * @param newLayer
	 *            The layer to place the label on. The layers are defined in
	 *            javax.swing.JLayeredPane.
	 * @see javax.swing.JLayeredPane
	 */
	public DragLabel(Object value, RootPaneContainer parent, Integer newLayer) {
		this(value, parent, newLayer, 0);
	}

	/**
	 * Constructs a DragLabel by placing it on a JLayeredPane on the specified
	 * layer the specified index within the layer.
	 * 
	 * @param value
	 *            The object whose text to put on the label.
	 * @param parent
	 *            The parent container.
	 * @param newLayer
	 *            The layer to place the label on. The layers are defined in
	 *            javax.swing.JLayeredPane.
	 * @param newLayerIndex
	 *            The index within that layer to place the label.
	 * @see javax.swing.JLayeredPane
	 */
	public DragLabel(Object value, RootPaneContainer parent, Integer newLayer,
			int newLayerIndex) {

		// value must not be null, because its toString() becomes the label text.
		super(value.toString());
		container = parent;
		layer = newLayer;
		layerIndex = newLayerIndex;

		// defaults
		setForeground(Color.gray);
		// Not opaque, so only the text is drawn over the pane.
		setOpaque(false);
	}

	/**
	 * Moves the label to the new location within the indicated component. The
	 * position will be drawn relative to the layered pane coordinate system.
	 * 
	 * @param newPosition
	 *            The new position of this label.
	 * @param component
	 *            The component to which the location should be mapped.
	 */
	public void moveTo(Point newPosition, Component component) {
		JLayeredPane pane = container.getLayeredPane();
		int position = pane.getIndexOf(this);
		// The label is added lazily on the first move, and again after hide() has removed it.
		if (position == -1) {
			pane.add(this, layer, layerIndex);
		}

		// setBounds is needed because JLayeredPane has no layout manager by default.
		Dimension size = getPreferredSize();
		// The position is given in the component's coordinates and converted to the pane's.
		newPosition = SwingUtilities.convertPoint(component, newPosition, pane);
		setBounds(newPosition.x, newPosition.y, size.width, size.height);
	}

	/**
	 * Hides the label by remove it from the layered pane and forcing a repaint.
	 */
	public void hide() {

		// shrink to nothing
		setBounds(0, 0, 0, 0);
		// remove from layer
		JLayeredPane pane = container.getLayeredPane();
		// This overrides Component.hide(), so setVisible(false) also removes the label.
		pane.remove(this);

		// Repaint to erase the label's last image.
		container.getContentPane().repaint();
	}
}
