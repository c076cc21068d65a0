package com.selverix.transform.gui.config;

import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.table.CellEditor;
import com.selverix.framework.gui.table.ColumnPolicy;
import com.selverix.framework.gui.table.ColumnWidthProvider;
import com.selverix.framework.gui.table.DynamicTable;
import com.selverix.transform.gui.editors.InputField;
import com.selverix.transform.gui.editors.NonNegativeIntegerField;
import com.selverix.transform.gui.model.CustomFunction;
import com.selverix.transform.gui.model.ProjectModel;

import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * This class provides the table of custom functions.
 * <br>
 *
 */
public class FunctionTable extends DynamicTable {
  private CustomFunctionPanel host;
  private ProjectModel configData;

  /**
   * Constructs a <code>FunctionTable</code>.
   * @param host	the hosting object.
   */
  public FunctionTable(CustomFunctionPanel host) {
    this.host = host;
    setModel(new FunctionTableModel(this));
  
    // ParamsCell serves as the column class key. It routes the params column to a non-negative
    // integer editor and a right-aligned renderer, separate from the String columns.
    setDefaultEditor(new ParamsCell(null).getClass(), 
        new CellEditor(new NonNegativeIntegerField()));
    // stringClass caches the String class on first use.
    setDefaultEditor((stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass, 
        new CellEditor(new InputField()));
    DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
    renderer.setHorizontalAlignment(SwingConstants.RIGHT);
    setDefaultRenderer(new ParamsCell(null).getClass(), renderer);
  }

  public ProjectModel getConfigData() {
    // Fetched from the host on first use rather than in the constructor.
    if (configData == null) {
      configData = host.getConfig();
    }
    return configData;
  }

  static Class stringClass;
  
  /**
   * A missing class is rethrown as NoClassDefFoundError.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

  /**
   * Table model over configData.customFunctions. Rows are read from the live list on every call;
   * the model holds no copy.
   */
  private static class FunctionTableModel extends AbstractTableModel implements ColumnPolicy, ColumnWidthProvider {
    private static final int NAME_COLUMN = 0;
    private static final int PARAMS_COLUMN =  1;
    private static final int LOCATION_COLUMN =  2;
    private static final int COLUMN_COUNT = 3;
    
    private final FunctionTable panel;
    
    /**
     * Constructs a <code>FunctionTableModel</code>.
     * @param panel  the table panel
     */
    public FunctionTableModel(FunctionTable panel) {
      this.panel = panel;
    }
    
    /**
     * Gets the number of columns.
     * @return  number of columns,
     */
    public int getColumnCount() {
      return COLUMN_COUNT;
    }

    /**
     * Gets the number of rows.
     * @return  number of rows.
     */
    public int getRowCount() {
      return panel.getConfigData().customFunctions.size();
    }

    /**
     * Gets the value.
     * @param row the row.
     * @param column the column.
     * @return the value
     */
    public Object getValueAt(int row, int column) {
      CustomFunction function = (CustomFunction) panel.getConfigData().customFunctions.get(row);
      
      switch (column) {
      case NAME_COLUMN:
        return function.getFunction();
      case PARAMS_COLUMN:
        // A new wrapper is created on each call. Its toString gives the params text.
        return panel.new ParamsCell(function.getParams());
      case LOCATION_COLUMN:
        return function.getClasspath();
      default:
        return null;
      }
    }  // getValueAt

    /**
     * Gets the name of the column.
     * @param column the column.
     * @return the column name. 
     */
    public String getColumnName(int column) {
      String key = null;
      
      switch (column) {
      case NAME_COLUMN:
        key = "customFunctionName";
        break;
      case PARAMS_COLUMN:
        key = "customFunctionParams";
        break;
      case LOCATION_COLUMN:
        key = "customFunctionLocation";
        break;
      }
      return GuiResources.getDefaultString(key);
    }
    
    /**
     * Gets the column class.
     * @param column the column.
     * @return the class of the column.
     */
    public Class getColumnClass(int column) {
      if (column == PARAMS_COLUMN) {
        return panel.new ParamsCell(null).getClass();
      }
      else {
        return (stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass; 
      }
    }

    /**
     * Checks whether the cell is editable.
     * @param row the row.
     * @param column the column.
     * @return true if the cell is editable, else false.
     */
    public boolean isCellEditable(int row, int column) {
      return true;
    }

    /**
     * Sets the value.
     * @param value the value.
     * @param row the row.
     * @param column the column.
     */
    public void setValueAt(Object value, int row, int column) {
      // A null value leaves the function unchanged and the project clean.
      if (value == null) {
        return;
      }
      CustomFunction function =  (CustomFunction) panel.getConfigData().customFunctions.get(row);
      
      switch (column) {
      case NAME_COLUMN:
        function.setFunction((String) value);
        break;
      case PARAMS_COLUMN:
        function.setParams((String) value);
        break;
      case LOCATION_COLUMN:
        function.setClasspath((String) value);
        break;
      }
      // Every accepted edit marks the project dirty and registers the functions again.
      panel.getConfigData().setDirty(true);
      panel.getConfigData().registerCustomFunctions();
    }
    
    /**
     * Inserts a new custom function at the row.
     * @param row  the row
     */
    public boolean insertRowAt(int row) {
      // Adds a blank function without marking the project dirty or registering. Both happen on the
      // first edit of the row.
      panel.getConfigData().customFunctions.add(row, new CustomFunction(panel.getConfigData()));
      return true;
    }
    
    /**
     * Removes the custom function at the row.
     * @param row  the row
     */
    public boolean removeRowAt(int row) {
      // Only removing a complete function marks the project dirty and re-registers. Removing an
      // incomplete row leaves the project clean.
      CustomFunction function = (CustomFunction) panel.getConfigData().customFunctions.remove(row);
      if (function.isComplete()) {
        panel.getConfigData().setDirty(true);
        panel.getConfigData().registerCustomFunctions();
      }
      return true;
    }
        
    /**
     * Clears every function, and always marks the project dirty and re-registers.
     */
    public boolean removeAllRows() {
      panel.getConfigData().customFunctions.clear();
      panel.getConfigData().setDirty(true);
      panel.getConfigData().registerCustomFunctions();      
      return true;
    }
    /**
     * Checks whether the custom function at the row is complete.
     * @param row  the row
     */
    public boolean requiresConfirmation(int row) {
      CustomFunction function = (CustomFunction) panel.getConfigData().customFunctions.get(row);
      return function.isComplete();
    }

    /**
     * Moves the row.
     * @param row  the row
     * @param offset  the offset
     */
    public boolean swapRows(int row, int offset) {
      // Swaps row with row + offset; for example, row 2 with offset -1 swaps rows 1 and 2. Both
      // indexes must be in range. Equal entries are left in place and the project stays clean. A
      // swap does not re-register.
      Object obj1 = panel.getConfigData().customFunctions.get(row);
      Object obj2 = panel.getConfigData().customFunctions.get(row + offset);
      if (!obj1.equals(obj2)) {
        panel.getConfigData().customFunctions.set(row, obj2);
        panel.getConfigData().customFunctions.set(row + offset, obj1);
        panel.getConfigData().setDirty(true);
      }
      return true;
    }
    
    /**
     * Gets the width of the column.
     * @param column  the column
     * @return the width
     */
    public int getColumnWidth(int column) {
      // An unknown column gets width 0.
      int width = 0;
      switch (column) {
      case NAME_COLUMN:
        width = 60;
        break;
      case PARAMS_COLUMN:
        width = 30;
        break;
      case LOCATION_COLUMN:
        width = 180;
        break;
      }
      return width;
    }
  }
  
  /**
   * Wraps the params text so that the column has its own class for editor and renderer lookup. The
   * instance used as the key holds null.
   */
  private class ParamsCell {
    String text;
    
    ParamsCell(String text) {
      this.text = text;
    }
    
    public String toString() {
      return text;
    }
  }

}
