package com.selverix.transform.gui.config;

import com.selverix.framework.gui.PreferredHeightPanel;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.transform.gui.model.FormatNode;
import com.selverix.transform.gui.model.JdbcSource;

import java.awt.BorderLayout;
import java.util.Collection;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 *
 * ConfigPanel for jdbc data handling
 *
 */
public class JdbcDataPanel extends ConfigPanel implements ProjectHolder {

  private JdbcSourcePanel sqlSourcePanel;
  private String[] tableNames;


  public JdbcDataPanel(DataFormatPanel host, boolean structureMode) {
    super(host, structureMode);
    data = host.getDataFormat().getJdbcFormat();
    setBorder(GuiUtils.createTitledBorder("dataFormatJDBC"));
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

    // jdbc connection, table/sql mode
    JPanel sqlSource = getSqlSourcePanel();
    add(sqlSource);

    if (!host.hasSchema()) {
      add(Box.createVerticalStrut(8));
      add(createSourcePanel());
    }

    buildPreparserPanel();
    add(Box.createVerticalGlue());

    // Runs last because it needs the source panel and its controls to exist.
    loadFromData();
  }

  /**
   * Gets the sql source panel
   */
  public JdbcSourcePanel getSqlSourcePanel() {
    if (sqlSourcePanel == null) {
      sqlSourcePanel = new JdbcSourcePanel(this, host.getFormatOptions(), false);
    }
    return sqlSourcePanel;
  }

  /**
   * Callback: set table names
   */
  public void setTabNames(String[] tableNames) {
    // The names are kept even while the source panel is null.
    this.tableNames = tableNames;

    if (sqlSourcePanel != null) {
      sqlSourcePanel.setTables(tableNames);
      // set selected table, if not set yet
      int idx = sqlSourcePanel.getTableCombo().getSelectedIndex();
      // The model's table is applied only when nothing is selected, so a table the user already
      // chose is kept.
      if (idx == -1) {
        sqlSourcePanel.getTableCombo().setSelectedItem(((JdbcSource) data).getTable());
      }
    }
  }

  /**
   * Gets all table names
   */
  public String[] getTableNames() {
    return tableNames;
  }

  /**
   * Creates a panel containing load structure or resetbutton
   */
  private JPanel createSourcePanel() {
    JPanel panel = new PreferredHeightPanel(new BorderLayout());
    if (structureMode) {
      panel.add(getResetButton(), BorderLayout.WEST);

    } else {
      panel.add(getLoadStructureBox(), BorderLayout.WEST);
    }
    return panel;
  }

  /**
   * Fills all fields of the view from the model
   */
  public void loadFromData() {
    if (!structureMode) getLoadStructureBox().setSelected(data.isEnabled());
    // data from jdbc source
    JdbcSource sqlSource = (JdbcSource) data;

    // fill the connector, empty means zero-selected
    if (sqlSource.getDbConnector().length() > 0) {
      // An empty connector name means no selection, so the chooser is reset instead.
      getSqlSourcePanel().getSourceChooser().getConnectionSelector().setSelectedItem(sqlSource.getDbConnector());
    } else {
      getSqlSourcePanel().getSourceChooser().selectFirstConnection();
    }

    // set table, including table-name and table/statement flag
    if (sqlSource.isUseTable()) {
      // doClick fires the radio buttons' action listeners, which setSelected alone does not.
      getSqlSourcePanel().getTableRadio().doClick();
    } else {
      getSqlSourcePanel().getSqlRadio().doClick();
    }
    // fill table
    getSqlSourcePanel().getTableCombo().setSelectedItem(sqlSource.getTable());

    // fill statement
    getSqlSourcePanel().getSqlArea().setText(sqlSource.getQuery());
  }

  /**
   * Validating the input contents
   * @return true if OK, false otherwise
   */
  public boolean validateInput() {

    if (!getSqlSourcePanel().getSourceChooser().validateSelection()) {
      return (false);
    }

    // validate content of jdbc source
    // check for structure mode and data (content) mode
    if (!structureMode && !loadStructureBox.isSelected()) {
      // structure is not loaded, nothing more to check
      return true;
    }

    // check settings
    boolean useTable = getSqlSourcePanel().getTableRadio().isSelected();
    int tableIdx = getSqlSourcePanel().getTableCombo().getSelectedIndex();
    String query = getSqlSourcePanel().getSqlArea().getText().trim();
    String errorMsg = null;
    // A table is required only in table mode, and a statement only in SQL mode.
    if (useTable && tableIdx == -1) {
      errorMsg = "configJDBCTableNeeded";
    } else if (!useTable && query.length() == 0) {
      errorMsg = "configJDBCSqlStatementNeeded";
    }
    if (errorMsg != null) {
      String msg = GuiResources.getDefaultString(errorMsg);
      GuiUtils.showErrorMessage(this, msg, true);
      return (false);
    }

    return (true);
  }

  /**
   * @return null, no dependend files needed
   */
  public Collection getReferencedFiles() {
    // Callers receive null, not an empty collection.
    return null;
  }

  /**
   * Creates a JdbcSource out of inputs
   */
  protected FormatNode newData() {
    // get model-data of the contents
    String con = (String) getSqlSourcePanel().getSourceChooser().getConnectionSelector().getSelectedItem();
    boolean useTable = getSqlSourcePanel().getTableRadio().isSelected();
    // Both the table and the query are stored, whichever mode is selected.
    String tbl = (String) getSqlSourcePanel().getTableCombo().getSelectedItem();
    String query = getSqlSourcePanel().getSqlArea().getText().trim();

    // create jdbc source

    JdbcSource newData = new JdbcSource(getConfig(), getDataSource(), data);
    // fill mandatory
    newData.setDbConnector(con);
    newData.setUseTable(useTable);
    newData.setTable(tbl);
    newData.setQuery(query);

    // get enabled
    if (!structureMode) {
      // The enabled flag is set only in data mode, from the load-structure checkbox.
      newData.setEnabled(loadStructureBox.isSelected());
    }
    return newData;
  }
}
