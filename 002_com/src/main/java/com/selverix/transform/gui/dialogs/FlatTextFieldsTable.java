/*
 * Shows the field definitions of one RecordDef as table rows and keeps them in step with a
 * CutterArea that splits a sample record at cut columns. Every cutter change (column added, moved
 * or removed, or cleared) rebuilds record.fields from the current cuts. Existing FieldDef objects
 * are reused by position and new ones are created for extra cuts. Selection is synced both ways;
 * the table listener is detached while the cutter's selection is applied so the change is not
 * echoed back. The inner model writes edits into the FieldDef objects and renames the record from
 * the first row's match value.
 */
package com.selverix.transform.gui.dialogs;

import com.selverix.framework.gui.ConfiguredTable;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.cutter.CutterArea;
import com.selverix.framework.gui.cutter.CutterListener;
import com.selverix.framework.gui.table.ColumnWidthProvider;
import com.selverix.transform.gui.model.FieldDef;
import com.selverix.transform.gui.model.FlatDataDef;
import com.selverix.transform.gui.model.FlatFile;
import com.selverix.transform.gui.model.RecordDef;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

public class FlatTextFieldsTable extends ConfiguredTable implements CutterListener
{
	private String[] alignmentLabels;
	private CutterArea cutter;
	private RecordDef record;
	private JTextField recordNameField;
	private String originalRecordName;
	/**
	 * Starts as the record's original list and is never replaced. rebuildFields gives
	 * record.fields a new list but appends new FieldDefs here, so fields dropped by fewer cuts are
	 * reused, by index, when cuts are added again.
	 */
	private List fieldList;
	private ListSelectionListener selectionListener;

	public FlatTextFieldsTable(CutterArea cutter, RecordDef record, JTextField recordName)
	{
		super();
		
		this.cutter = cutter;
		this.record = record;
		this.recordNameField = recordName;
		// Kept so the record name can be restored when the first field turns back into a data
		// field.
		this.originalRecordName = recordName.getText();
		fieldList = record.fields;
		String left = GuiResources.getDefaultString("flattextConfigWizardFieldAlignLeft");
		String center = GuiResources.getDefaultString("flattextConfigWizardFieldAlignMiddle");
		String right = GuiResources.getDefaultString("flattextConfigWizardFieldAlignRight");
		alignmentLabels = new String[] { left, center, right };
		setModel(new FieldTableModel(this));
		if (getRowCount() > 0)
		{
			setRowSelectionInterval(0, 0);
		}
		cutter.addCutterListener(this);
		selectionListener = new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				// Forwards the selected row index, -1 when nothing is selected, to the cutter.
				FlatTextFieldsTable.this.cutter.selectField(getSelectedRow());
			}
		};
		getSelectionModel().addListSelectionListener(selectionListener);
	}
	
	/**
	 * The combo model is filled once with the three alignment labels; later calls only set the
	 * current value.
	 */
	protected JComboBox customizeComboEditor(JComboBox combo, Object value, boolean isSelected, int row, int column)
	{
		if (combo.getItemCount() == 0)
		{
			combo.setModel(new DefaultComboBoxModel<String>(alignmentLabels));
		}
		combo.setSelectedItem(value);
		
		return combo;
	}

	/**
	 * MIDDLE and RIGHT map to their labels and every other value, LEFT included, to the left
	 * label; the argument must not be null.
	 */
	private String toDisplayAlignment(String alignment)
	{
		if (alignment.equals("MIDDLE"))
		{
			alignment = alignmentLabels[1];
		}
		else if (alignment.equals("RIGHT"))
		{
			alignment = alignmentLabels[2];
		}
		else
		{
			alignment = alignmentLabels[0];
		}
		
		return alignment;
	}
	
	/**
	 * Reverse mapping; any text that is not the middle or right label is stored as LEFT.
	 */
	private String toStoredAlignment(String alignment)
	{
		if (alignment.equals(alignmentLabels[1]))
		{
			alignment = "MIDDLE";
		}
		else if (alignment.equals(alignmentLabels[2]))
		{
			alignment = "RIGHT";
		}
		else
		{
			alignment = "LEFT";
		}
		
		return alignment;
	}
	
	public void onColumnAdded(int col)
	{
		rebuildFields();
	}
	
	public void onColumnMoved(int colOld, int colNew)
	{
		rebuildFields();
	}
	
	public void onColumnRemoved(int col)
	{
		rebuildFields();
	}
	
	public void onCleared()
	{
		rebuildFields();
	}
	
	/**
	 * Does nothing while the cutter holds no sample text. Each cut column ends one field, which
	 * starts at the previous cut (col0), beginning at 0.
	 */
	private void rebuildFields()
	{
		String recordStr = cutter.getText();
		if (recordStr.length() > 0)
		{
			record.fields = new ArrayList();
			int size = fieldList.size();
			Collection columns = cutter.getCutColumns();
			int col0 = 0;
			int index = 0;
			int col;
			FieldDef field;
			String matchedValue;
			Iterator iter = columns.iterator();
			while (iter.hasNext())
			{
				col = ((Integer)iter.next()).intValue();
				field = null;
				// An editable cutter takes text up to the cut, otherwise one character less; on a
				// non-editable cutter with "ab;cd" and cuts 3 and 6, the values are "ab" and "cd".
				matchedValue = recordStr.substring(col0, cutter.isEditable() ? col : col - 1);
				if (index < size)
				{
					field = (FieldDef)fieldList.get(index);
					// Reused data fields (noMatch) pick up the new sample text; fields with a
					// match value keep the value the user set.
					if (field.noMatch)
					{
						field.matchedValue = matchedValue;
					}
				}
				else
				{
					// Fields beyond the known list are created with the sample text and a default
					// name based on their position.
					field = new FieldDef(record, matchedValue);
					field.assignDefaultName(index);
					fieldList.add(field);
				}
				record.fields.add(field);
				// Length is the distance between cuts on an editable cutter and 0 otherwise;
				// editable cuts 2 and 5 on "ab;cd" give lengths 2 and 3.
				field.length = cutter.isEditable() ? col - col0 : 0;
				col0 = col;
				index++;
			}
			resizeAndRepaint();
		}
	}
	
	/**
	 * Detaching the listener keeps setRowSelectionInterval from calling cutter.selectField again;
	 * an invalid index throws and is ignored, and the listener is always re-attached.
	 */
	public void onFieldSelected(int field)
	{
		getSelectionModel().removeListSelectionListener(selectionListener);
		try
		{
			setRowSelectionInterval(field, field);
			Rectangle cellRect = getCellRect(field, 0, false);
			if (cellRect != null)
			{
				scrollRectToVisible(cellRect);
			}
		}
		catch (Exception ex)
		{
		}
		getSelectionModel().addListSelectionListener(selectionListener);
	}
	
	/**
	 * The record name is "record_" plus the match value, passed through FlatDataDef.sanitize.
	 */
	void updateRecordName(String matchValue)
	{
		recordNameField.setText(FlatDataDef.sanitize("record_" + matchValue));
	}
	
	private static class FieldTableModel extends AbstractTableModel implements ColumnWidthProvider
	{
		private static final int COLUMN_NAME = 0;
		private static final int COLUMN_DATA_FIELD = 1;
		private static final int COLUMN_MATCH_VALUE = 2;
		private static final int COLUMN_IGNORED = 3;
		private static final int COLUMN_ALIGNMENT = 4;
		private static final int COLUMN_FILLER = 5;
		private static final int COLUMN_LENGTH = 6;
		
		private int columnCount;
		private final FlatTextFieldsTable table;
		
		public FieldTableModel(FlatTextFieldsTable table)
		{
			this.table = table;
			// Fixed at construction: a non-empty field separator gives the first 4 columns (name,
			// data field, match value, ignored), an empty one adds alignment, filler and length
			// for 7.
			this.columnCount = table.record.owner.fieldSep.length() > 0 ? 4 : 7;
		}
		
		public int getColumnCount()
		{
			return columnCount;
		}

		public int getRowCount()
		{
			return table.record.fields.size();
		}

		public Object getValueAt(int row, int column)
		{
			FieldDef field = (FieldDef)table.record.fields.get(row);
			switch (column)
			{
				case COLUMN_NAME:
					return field.name;
				
				case COLUMN_DATA_FIELD:
					// The data-field column shows noMatch, and the match value reads as empty
					// while it is set.
					return new Boolean(field.noMatch);
					
				case COLUMN_MATCH_VALUE:
					return field.noMatch ? "" : field.matchedValue;
					
				case COLUMN_IGNORED:
					return new Boolean(field.ignored);
					
				case COLUMN_ALIGNMENT:
					return table.toDisplayAlignment(field.align);
					
				case COLUMN_FILLER:
					return FlatFile.displayDelimiter(field.fillerChar);
	
				case COLUMN_LENGTH:
					return new Integer(field.length);
					
				default:
					return null;
			}
		}
		
		public String getColumnName(int column)
		{
			String key = null;
			switch (column)
			{
				case COLUMN_NAME:
					key = "flattextConfigDialogFieldName";
					break;
				
				case COLUMN_DATA_FIELD:
					key = "flattextConfigDialogFieldDataField";
					break;
					
				case COLUMN_MATCH_VALUE:
					key = "flattextConfigDialogFieldMatchValue";
					break;
					
				case COLUMN_IGNORED:
					key = "flattextConfigDialogFieldIgnored";
					break;
					
				case COLUMN_ALIGNMENT:
					key = "flattextConfigDialogFieldAlignment";
					break;
					
				case COLUMN_FILLER:
					key = "flattextConfigDialogFieldFiller";
					break;

				case COLUMN_LENGTH:
					key = "flattextConfigDialogFieldLength";
					break;
			}
			
			return GuiResources.getDefaultString(key);
		}
		
		/**
		 * Class objects are looked up once and cached in the shared static fields.
		 */
		public Class getColumnClass(int column)
		{
			switch (column)
			{
				case COLUMN_NAME:
					return stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass;
					
				case COLUMN_DATA_FIELD:
					return booleanClass == null ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass;
					
				case COLUMN_MATCH_VALUE:
					return stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass;
	
				case COLUMN_IGNORED:
					return booleanClass == null ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass;
					
				case COLUMN_ALIGNMENT:
					return vectorClass == null ? (vectorClass = classForName("java.util.Vector")) : vectorClass;
					
				case COLUMN_FILLER:
					return stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass;
	
				case COLUMN_LENGTH:
					return integerClass == null ? (integerClass = classForName("java.lang.Integer")) : integerClass;
	
				default:
					return null;
			}
		}
		
		/**
		 * The match value is editable only for non-data fields, the length never, and every other
		 * column always.
		 */
		public boolean isCellEditable(int row, int column)
		{
			if (column == COLUMN_MATCH_VALUE)
			{
				return !((FieldDef)table.record.fields.get(row)).noMatch;
			}
			else
			{
				return column != COLUMN_LENGTH;
			}
		}
		
		public void setValueAt(Object value, int row, int column)
		{
			// Null edits are ignored without touching the field.
			if (value == null)
			{
				return;
			}
			FieldDef field = (FieldDef)table.record.fields.get(row);
			switch (column)
			{
				case COLUMN_NAME:
					// Empty or unchanged names are rejected; a new name is sanitized and made
					// unique within the record.
					if (((String)value).length() > 0 && !field.name.equals(value))
					{
						field.name = field.record.uniqueFieldName(FlatDataDef.sanitize((String)value), true);
					}
					break;
					
				case COLUMN_DATA_FIELD:
					field.noMatch = ((Boolean)value).booleanValue();
					table.resizeAndRepaint();
					// Only the first row drives the record name: switching it to a match field
					// derives the name from its value, switching back restores the name the table
					// started with.
					if (row == 0)
					{
						if (!field.noMatch)
						{
							table.updateRecordName(field.matchedValue);
						}
						else
						{
							table.recordNameField.setText(table.originalRecordName);
						}
					}
					break;
					
				case COLUMN_MATCH_VALUE:
					field.matchedValue = (String)value;
					if (row == 0)
					{
						table.updateRecordName(field.matchedValue);
					}
					break;
					
				case COLUMN_IGNORED:
					field.ignored = ((Boolean)value).booleanValue();
					break;
	
				case COLUMN_ALIGNMENT:
					field.align = table.toStoredAlignment((String)value);
					break;
					
				case COLUMN_FILLER:
					// The filler text is normalized before it is stored.
					field.fillerChar = FlatFile.normalizeSpace((String)value);
					break;
			}
	
		}
		
		/**
		 * Fixed preferred widths per column; unknown columns get 0.
		 */
		public int getColumnWidth(int column)
		{
			int size = 0;
			switch (column)
			{
				case COLUMN_NAME:
					size = 100;
					break;
	
				case COLUMN_DATA_FIELD:
					size = 80;
					break;
					
				case COLUMN_MATCH_VALUE:
					size = 160;
					break;
					
				case COLUMN_IGNORED:
					size = 80;
					break;
					
				case COLUMN_ALIGNMENT:
					size = 100;
					break;
	
				case COLUMN_FILLER:
					size = 50;
					break;
	
				case COLUMN_LENGTH:
					size = 60;
					break;
			}
			
			return size;
		}
	}
	
	static Class stringClass, booleanClass, vectorClass, integerClass;

	/**
	 * A missing class is rethrown as NoClassDefFoundError, so callers need no checked exception
	 * handling.
	 */
	static Class classForName(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
