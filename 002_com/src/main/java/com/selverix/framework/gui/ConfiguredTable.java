package com.selverix.framework.gui;

import com.selverix.framework.gui.table.CellEditor;
import com.selverix.framework.gui.table.ColumnWidthProvider;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * ConfiguredTable is a table with cell editors already configured.
 *
 */
public class ConfiguredTable extends JTable
{
	/**
	 * Class objects cached on first use by classForName; they hold the same classes as
	 * String.class, Integer.class and Vector.class.
	 */
	static Class _class$java$lang$String;
	static Class _class$java$lang$Integer;
	static Class _class$java$util$Vector;

	/**
	 * Constructs a default <code>ConfiguredTable</code> that is initialized with a default
	 * data model, a default column model, and a default selection
	 * model.
	 */
	public ConfiguredTable()
	{
		super();
		initTable();
	}

	/**
	 * Constructs a <code>ConfiguredTable</code> with <code>dm</code> as the
	 * <code>TableModel</code>, a default column model,
	 * and a default selection model.
	 *
	 * @param dm     the data model for the table
	 */
	public ConfiguredTable(TableModel dm)
	{
		super(dm);
		initTable();
	}

	/**
	 * Constructs a <code>ConfiguredTable</code> with <code>dm</code> as the
	 * data model, <code>cm</code> as the column model,
	 * and a default selection model.
	 *
	 * @param dm     the data model for the table
	 * @param cm     the column model for the table
	 */
	public ConfiguredTable(TableModel dm, TableColumnModel cm)
	{
		super(dm, cm);
		initTable();
	}

	/**
	 * Constructs a <code>ConfiguredTable</code> with <code>dm</code>,
	 * <code>cm</code>, and <code>sm</code>.
	 *
	 * @param dm     the data model for the table
	 * @param cm     the column model for the table
	 * @param sm     the row selection model for the table
	 */
	public ConfiguredTable(TableModel dm, TableColumnModel cm, ListSelectionModel sm)
	{
		super(dm, cm, sm);
		initTable();
	}

	/**
	 * @param numRows        the number of rows the table holds
	 * @param numColumns     the number of columns the table holds
	 *
	 * @see javax.swing.table.DefaultTableModel
	 */
	public ConfiguredTable(int numRows, int numColumns)
	{
		super(numRows, numColumns);
		initTable();
	}

	/**
	 * Constructs a <code>ConfiguredTable</code> to display the values in the <code>Vector</code>
	 * of <code>Vectors</code>, <code>rowData</code>, with column names,
	 * <code>columnNames</code>.  The <code>Vectors</code> contained in <code>rowData</code>
	 * should contain the values for that row. In other words,
	 * the value of the cell at row 1, column 5 can be obtained
	 * with the following code:
	 *
	 * <p><pre>((Vector)rowData.elementAt(1)).elementAt(5);</pre><p>
	 *
	 * @param rowData        the data for the new table
	 * @param columnNames    names of each column
	 */
	public ConfiguredTable(Vector rowData, Vector columnNames)
	{
		super(rowData, columnNames);
		initTable();
	}

	/**
	 * Constructs a <code>ConfiguredTable</code> to display the values in the two dimensional array,
	 * <code>rowData</code>, with column names, <code>columnNames</code>.
	 * <code>rowData</code> is an array of rows, so the value of the cell at row 1,
	 * column 5 can be obtained with the following code:
	 *
	 * <p><pre> rowData[1][5]; </pre> <p>
	 *
	 * All rows must be of the same length as <code>columnNames</code>.
	 * <p>
	 * The <code>Object[][]</code> passed into this constructor will be passed
	 * along to a <code>DefaultTableModel</code>
	 * instance which will wrap the <code>Object[][]</code> in a <code>Vector</code> of
	 * <code>Vector</code>s. If the cost of wrapping the <code>Object[][]</code> is a concern, consider
	 * using either the constructor with a <code>Vector</code> containing <code>Vector</code>s
	 * {@link #ConfiguredTable(Vector, Vector)} or the constructor with a
	 * <code>TableModel</code>/<code>ColumnModel</code>
	 * {@link #ConfiguredTable(TableModel, TableColumnModel)}.
	 * <p>
	 *
	 * @param rowData                the data for the new table
	 * @param columnNames    names of each column
	 */
	public ConfiguredTable(Object[][] rowData, Object[] columnNames)
	{
		super(rowData, columnNames);
		initTable();
	}

	private void initTable()
	{
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// With reordering disabled, view column n stays model column n, which setModel relies on
		// when it applies widths by index.
		getTableHeader().setReorderingAllowed(false);

		// These editors are set after the super constructor, so they replace JTable's defaults for
		// String, Integer and Vector columns.
		setDefaultEditor(
			(_class$java$lang$String == null) ?
				(_class$java$lang$String = classForName("java.lang.String"))
					: _class$java$lang$String,
				new CellEditor(new UndoTextField()));

		setDefaultEditor(
			(_class$java$lang$Integer == null) ?
				(_class$java$lang$Integer = classForName("java.lang.Integer"))
					: _class$java$lang$Integer,
				new CellEditor(new IntegerField()));

		DefaultCellEditor comboEditor =
				new DefaultCellEditor(new JComboBox())
				{
					// Called each time editing starts; the returned combo is what appears, so
					// subclasses can fill it for each cell.
					public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
						int row, int column)
					{
						super.getTableCellEditorComponent(table, value, isSelected, row, column);
						return(customizeComboEditor(
							(JComboBox)editorComponent, value, isSelected, row, column));
					}
				};
		// Cells holding a Vector need a double click to start editing.
		comboEditor.setClickCountToStart(2);

		setDefaultEditor(
			(_class$java$util$Vector == null) ?
				(_class$java$util$Vector = classForName("java.util.Vector"))
					: _class$java$util$Vector,
				comboEditor);
	}

	/**
	 * Hook for subclasses; by default the combo is returned unchanged.
	 */
	protected JComboBox customizeComboEditor(JComboBox combo, Object value, boolean isSelected, int row, int column)
	{
		return(combo);
	}

	/**
	 * Sets the data model for this table to <code>model</code>
	 * and sets the preferred column widths if the model provides them.
	 *
	 * @param model        the new data source for this table
	 * @see #getModel
	 *
	 */
	public void setModel(TableModel model)
	{
		// JTable's constructors also call setModel, so this runs before initTable. The column
		// model must hold at least as many columns as the model, as it does when columns are
		// created from the model.
		super.setModel(model);

		TableColumnModel cModel = getColumnModel();

		int count = model.getColumnCount();
		// Models with no columns or without width hints keep the default widths.
		if(count <= 0 || !(model instanceof ColumnWidthProvider))
		{
			return;
		}

		ColumnWidthProvider vModel = (ColumnWidthProvider)model;
		for(int n = 0; n < count; ++n)
		{
			TableColumn tc = cModel.getColumn(n);
			tc.setPreferredWidth(vModel.getColumnWidth(n));
			tc.sizeWidthToFit();
		}
	}

	public int getRowHeight()
	{
		// Every caller sees two extra pixels; for example, a stored height of 16 is reported as
		// 18.
		int height = super.getRowHeight();

		return(height + 2);
	}

	public Dimension getMaximumSize()
	{
		Dimension size = super.getMaximumSize();
		if(size != null)
		{
			// Unbounded height lets stretching layouts give the table all spare vertical space.
			size.height = Integer.MAX_VALUE;
		}
		return(size);
	}

	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);

		// Forces a relayout and repaint so the new enabled state shows at once.
		resizeAndRepaint();
	}

	/**
	 * Resizes and repaints the table.
	 */
	public void resizeAndRepaint()
	{
		// Widens the protected JTable method to public.
		super.resizeAndRepaint();
	}

	public int[] cellAt(Point point)
	{
		// Returns view indexes, or null when the point is outside any cell.
		int row = rowAtPoint(point);
		int col = columnAtPoint(point);

		if(row == -1 || col == -1)
		{
			return(null);
		}

		return(new int[]{row, col});
	}

	static Class classForName(String className)
	{
		try
		{
			return(Class.forName(className));
		}
		catch(ClassNotFoundException e)
		{
			// A missing core class becomes an Error, as a failed class literal would.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
