package com.selverix.framework.gui.table;

import com.selverix.framework.gui.ConfiguredTable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JLayeredPane;
import javax.swing.JTable;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Used to show a drag column as the one being dragged around.
 */
public class DraggedColumnView extends ConfiguredTable {
	private RootPaneContainer container;
		private Integer layer;
	private int layerIndex;
	private TransparentHeaderRenderer headerRenderer;

	/**
	 * @param table JTable
	 * @param col int
	 */
	public DraggedColumnView(JTable table, int col,RootPaneContainer container) {
		// By default the view floats in the drag layer at index 0, above the normal content.
		this(table, col, container, JLayeredPane.DRAG_LAYER);
	}
	/**
	 * @param table JTable
	 * @param col int
	 */
	public DraggedColumnView(JTable table, int col, RootPaneContainer container, Integer layer) {
		this(table, col, container, layer, 0);
	}
	/**
	 * @param table JTable
	 * @param col int
	 */
	public DraggedColumnView(JTable table, int col, RootPaneContainer container, Integer layer, int layerIndex) {
		SingleColumnModel model = new SingleColumnModel(this, table, col);
		setModel(model);
		this.container = container;
		this.layer = layer;
		this.layerIndex = layerIndex;
		// A gray, non-opaque view with no grid lets the content under the dragged column show
		// through.
		setForeground(Color.gray);
		setOpaque(false);
		setShowGrid(false);
	}
	/**
	 * @param row int
	 * @param column int
	 * @return TableCellRenderer
	 */
	public TableCellRenderer getCellRenderer(int row, int column) {
		// One renderer is shared by every cell and is created on first use.
		if (headerRenderer == null) {
			headerRenderer = new TransparentHeaderRenderer(this);
		}
		return headerRenderer;
	}
	private static class TransparentHeaderRenderer extends DefaultTableCellRenderer {
		private final DraggedColumnView view;
		public TransparentHeaderRenderer(DraggedColumnView view) {
			this.view = view;
		}
		public Component getTableCellRendererComponent(JTable table,
			Object value,
			boolean isSelected,
			boolean hasFocus,
			int row,
			int column) {
			Component c = super.getTableCellRendererComponent(table,
				value,
				isSelected,
				hasFocus, row, column);
			// This is set after the superclass call so each cell stays non-opaque and its
			// background is not painted.
			setOpaque(false);
			return c;

		}
	}
	/**
		 * Show this column.
		 * @param point0 Point the origin point in the origin component's coordinates
		 * @param component00 Component the component that the point0 refers to
		 */
		public void showAt(Point point0, Component component00) {
			JLayeredPane layeredPane = container.getLayeredPane();
			int index = layeredPane.getIndexOf(this);
			// The view is added to the layered pane only on the first call; later calls just move
			// it.
			if (index == -1) {
				layeredPane.add(this, layer, layerIndex);
			}
			Dimension size = getPreferredSize();
			// convert the point into the layered pane's coordinates
			Point point = point0;
			// The point must be in layered-pane coordinates because that pane is the view's
			// parent.
			point = SwingUtilities.convertPoint(component00, point, layeredPane);
			setBounds(point.x, point.y, size.width, size.height);
		}

		/**
		 * Hides the view.
		 */
		public void hide() {
			// The bounds are zeroed first, then the view is removed, then the content pane is
			// repainted so the area the view covered is redrawn.
			setBounds(0, 0, 0, 0);
			JLayeredPane layeredPane = container.getLayeredPane();
			layeredPane.remove(this);
			container.getContentPane().repaint();
		}

	/**
	 * Model with one column.
	 */
	private static class SingleColumnModel extends AbstractTableModel {
		/**
		 * Every call reads through to the source model, so rows and values follow it live. The
		 * column argument is ignored because there is only one column.
		 */
		private TableModel sourceModel;
		private int sourceColumn;
		private final DraggedColumnView view;
		public SingleColumnModel(DraggedColumnView view, JTable table, int column) {
			this.view = view;
			// get only our column
			sourceModel = table.getModel();
			sourceColumn = column;
		}
		public int getColumnCount() {
			return 1;
		}
		public int getRowCount() {
			return sourceModel.getRowCount();
		}
		public Object getValueAt(int row, int column) {
			return sourceModel.getValueAt(row, sourceColumn);
		}
		public String getColumnName(int column) {
			return sourceModel.getColumnName(sourceColumn);
		}
		public Class getColumnClass(int column) {
			return sourceModel.getColumnClass(sourceColumn);
		}
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	}
}
