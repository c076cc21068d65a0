package com.selverix.transform.gui.config;

import javax.swing.table.AbstractTableModel;

import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.table.CellEditor;
import com.selverix.framework.gui.table.ColumnPolicy;
import com.selverix.framework.gui.table.ColumnWidthProvider;
import com.selverix.framework.gui.table.DynamicTable;
import com.selverix.transform.gui.editors.InputField;
import com.selverix.transform.gui.model.PseudoAttribute;
import com.selverix.transform.gui.model.ProcessingInstructionDef;
import com.selverix.transform.gui.model.ProjectModel;

/**
 * A table for editing the name-value pairs from parameters of
 * the processing instruction.
 */
public class ParameterTable
    extends DynamicTable
{
    /**
     * The back pointer for the view owning this table.
     */
    private XmlPiPane pane;

    /**
     * Back pointer for the PI element.
     */
    ProcessingInstructionDef parameters;

    /**
     * COnvenience field for the project.
     */
    ProjectModel project;

    /**
     * Creates the table for the processing instruction with parameters.
     */
    public ParameterTable(
        XmlPiPane pane,
        ProcessingInstructionDef parameters
    )
    {
        // Kept only to look up the project lazily in getProject().
        this.pane = pane;
        this.parameters = parameters;

        // Table structure.
        setModel( new ParameterTableModel( this ) );
        
        // Setup editors.
        setDefaultEditor(
        	String.class,
        	new CellEditor( new InputField() )
        );
    }

    /**
     * Returns the back pointer for the project model linked with this view.
     */
    public ProjectModel getProject()
    {
        // Looked up on first use and cached, so later changes to the pane's config are not seen.
        if ( project == null )
        {
            project = pane.getConfig();
        }
        return project;
    }

    /**
     * Returns the back pointer for the ProcessingInstructionDef element.
     */
    public ProcessingInstructionDef getParameters()
    {
        return parameters;
    }

    /**
     * Rows map one-to-one onto parameters.attributes, and every edit writes straight into that
     * list.
     */
    private static class ParameterTableModel
        extends AbstractTableModel
        implements ColumnPolicy, ColumnWidthProvider
    {
        /**
         * The back pointer for the table object.
         */
        private final ParameterTable parameterTable;

        /**
         * The index of the column containing the name of the parameter.
         */
        private static final int COLUMN_KEY   = 0;

        /**
         * The index of the column containing the value for the parameter.
         */
        private static final int COLUMN_VALUE = 1;

        /**
         * The index of an extra column.
         */
        private static final int COLUMN_EXTRA = 2;

        /**
         * Creates the table model.
         * @param parameterTable the back pointer for the table object.
         */
        public ParameterTableModel( ParameterTable parameterTable )
        {
            this.parameterTable = parameterTable;
        }

        /*
         * (non-Javadoc)
         * @see javax.swing.table.TableModel#getColumnCount()
         */
        public int getColumnCount()
        {
            // Only the name and value columns are shown.
            return 2;
        }

        /*
         * (non-Javadoc)
         * @see javax.swing.table.TableModel#getRowCount()
         */
        public int getRowCount()
        {
            return parameterTable.parameters.attributes.size();
        }

        /*
         * (non-Javadoc)
         * @see javax.swing.table.TableModel#getValueAt(int, int)
         */
        public Object getValueAt( int row, int column )
        {
            PseudoAttribute item = (PseudoAttribute)parameterTable.parameters.attributes.get( row );
            switch ( column ) 
            {
                case COLUMN_KEY:
                    return item.getName();
                    
                case COLUMN_VALUE:
                    return item.getValue();
            }
            // Any other column has no value.
            return null;
        }

        /*
         * (non-Javadoc)
         * @see javax.swing.table.TableModel#getColumnName(int)
         */
        public String getColumnName( int column )
        {
            String key = null;
            switch ( column )
            {
                case COLUMN_KEY:
                    key = "piName";
                    break;
                    
                case COLUMN_VALUE:
                    key = "piValue";
                    break;
            }
            return GuiResources.getDefaultString( key );
        }

        /*
         * (non-Javadoc)
         * @see javax.swing.table.TableModel#getColumnClass(int)
         */
        public Class getColumnClass( int row )
        {
            // Every column is String, so the InputField editor set for String is used for all
            // cells.
            return String.class;
        }
       
        /* (non-Javadoc)
         * @see javax.swing.table.TableModel#isCellEditable(int, int)
         */
        public boolean isCellEditable( int row, int column )
        {
            return true;
        }

        /* (non-Javadoc)
         * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
         */
        public void setValueAt( Object value, int row, int column )
        {
            // A null value changes nothing and does not mark the project dirty.
            if ( value == null )
                return;

            PseudoAttribute item = (PseudoAttribute)parameterTable.parameters.attributes.get( row );
            switch ( column ) 
            {
                case COLUMN_KEY:
                    item.setName( value.toString() );
                    break;
                    
                case COLUMN_VALUE:
                    item.setValue( value.toString() );
                    break;
            }
            // Marks the project dirty after any non-null edit, even when the text is the same.
            parameterTable.getProject().setDirty( true );
        }

        /**
         * Inserts a new empty parameter at the given row.
         */
        public boolean insertRowAt( int row )
        {
            // Inserts a blank parameter at row without marking the project dirty; the project
            // becomes dirty once the row is edited.
            parameterTable.parameters.attributes.add(
                row,
                new PseudoAttribute( parameterTable.getProject() ) );
            return true;
        }

        /**
         * Removes the parameter at the given row.
         */
        public boolean removeRowAt( int row )
        {
            PseudoAttribute item = (PseudoAttribute)parameterTable.parameters.attributes.remove( row );
            // Removing an unnamed row, such as one just inserted, does not mark the project dirty.
            if ( item.hasName() )
            {
                parameterTable.getProject().setDirty( true );
            }
            return true;
        }

        /**
         * Removes all the parameters.
         */
        public boolean removeAllRows()
        {
            // Marks the project dirty even if the list was already empty.
            parameterTable.parameters.attributes.clear();
            parameterTable.getProject().setDirty( true );
            return true;
        }
        
        /**
         * Returns true if the parameter at the given row has a name.
         */
        public boolean requiresConfirmation( int row )
        {
            PseudoAttribute item = (PseudoAttribute)parameterTable.parameters.attributes.get( row );
            return item.hasName();
        }
        
        /**
         * Swaps the parameter at the given row with the one step rows away.
         */
        public boolean swapRows( int row, int step )
        {
            // Both row and row + step must be existing rows; step may be negative.
            Object o1 = parameterTable.parameters.attributes.get( row );
            Object o2 = parameterTable.parameters.attributes.get( row + step );
            // Equal entries are left in place and the project is not marked dirty.
            if ( !o1.equals( o2) )
            {
                parameterTable.parameters.attributes.set( row, o2 );
                parameterTable.parameters.attributes.set( row + step, o1 );
                parameterTable.getProject().setDirty( true );
            }
            return true;
        }
 
        /**
		 * Returns the preferred width of the given column.
		 */
		public int getColumnWidth(int column)
        {
            // Columns other than name and value get a width of 0.
            int size = 0;
            switch ( column ) 
            {
                case COLUMN_KEY:
                	size = 100;
                    break;
                    
                case COLUMN_VALUE:
                    size = 100;
                    break;
            }
            return size;
        }
    }
}
