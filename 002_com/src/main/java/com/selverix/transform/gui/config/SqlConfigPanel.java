package com.selverix.transform.gui.config;

import java.awt.BorderLayout;
import java.util.Collection;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import com.selverix.framework.gui.PreferredHeightPanel;
import com.selverix.framework.gui.FileSelectorField;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.transform.gui.editors.LabeledTextField;
import com.selverix.transform.gui.model.DatabaseSource;
import com.selverix.transform.gui.model.FormatNode;

/**
 * SQL tab.
 */
public class SqlConfigPanel extends ConfigPanel 
	implements ProjectHolder {
	
	private JdbcSourcePanel tablePanel;	
	private FileSelectorField instanceField;

	/**
	 * Initialise.
	 * @param formatPanel  the parent panel.
	 * @param structureMode whether being used in structure mode.
	 */
	public SqlConfigPanel(DataFormatPanel formatPanel, boolean structureMode) {

		// The constructor builds the layout itself and ends with loadFromData.
		super(formatPanel, structureMode);

		// Take the SQL source of the model.
		data = formatPanel.getDataFormat().getSqlFormat();
    	
		// data is replaced with the SQL source of the model before loadFromData reads it.
		setBorder(GuiUtils.createTitledBorder("dataFormatSQL"));
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(getTablePanel());

		add(Box.createVerticalStrut(8));
		add(createConnectionPanel());
		add(Box.createVerticalStrut(8));
		add(createInstancePanel());
		buildPreparserPanel();
		add(Box.createVerticalGlue());

        // This needs tablePanel and instanceField, which are both created above.
        loadFromData();
	}
	
	/**
	 * Get the component for selecting the table and SQL query.
	 */
	public JdbcSourcePanel getTablePanel() {
		if (tablePanel == null) {
			tablePanel = new JdbcSourcePanel(this, host.getFormatOptions(), true);
		}
		return tablePanel;
	}
	
	/**
	 * ProjectHolder callback, updates the list of tables.
	 */
	public void setTabNames(String[] tables) {
		// Calls made before the table panel exists are ignored. After the list is updated with
		// nothing selected, the stored table name is selected again.
		if (tablePanel != null) {
			tablePanel.setTables(tables);
			int index = tablePanel.getTableCombo().getSelectedIndex();
			if (index == -1) {
				tablePanel.getTableCombo().setSelectedItem(((DatabaseSource)data).getTableName());
			}
		}
	}
	
	/**
	 * Create a panel with the reset button or the load structure box.
	 * @return  the panel.
	 */
	private JPanel createConnectionPanel() {
		JPanel panel = new PreferredHeightPanel(new BorderLayout());
		// Structure mode offers the reset button; target mode offers the load structure box.
		if (structureMode) {
			panel.add(getResetButton(), BorderLayout.WEST);
		}
		else {
			panel.add(getLoadStructureBox(), BorderLayout.WEST);
		}
		return panel;
	}
	
	/**
	 * Create the component that allows for selection of the instance file.
	 * @return  the panel.
	 */
	private JPanel createInstancePanel() {
		JPanel panel = new PreferredHeightPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(getOptionPanel());
		if (structureMode && !host.hasSchema()) {
			JPanel p = new PreferredHeightPanel();
			p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
			p.add(Box.createHorizontalGlue());
			p.add(getEditButton());
			panel.add(p);
		}
		return panel;
	}

	/**
	 * Returns the field for setting the name of the instance file.
	 * @return  the component.
	 */
	public FileSelectorField getOptionPanel() {
		if (instanceField == null) {
			String[][] ext = new String[][] {
					{"extensionTXT", "txt", "descriptionTXT"},
					{"extensionSQL", "sql", "descriptionSQL"}
			};
			instanceField = new LabeledTextField(structureMode ? "sqlSourceInstance" :
				"sqlTargetInstance", ext, structureMode);
		}
		return instanceField;
	}

    /**
     * Populate the fields.
     */
	public void loadFromData() {
		if (!structureMode) getLoadStructureBox().setSelected(data.isEnabled());
		DatabaseSource _data = (DatabaseSource) data;
		// The connection name must be non-null. An empty name falls back to the default
		// connection.
		if (_data.getConnectionName().length() > 0) {
			getTablePanel().getSourceChooser().getConnectionSelector().setSelectedItem(_data.getConnectionName());
		}
		else {
			getTablePanel().getSourceChooser().selectFirstConnection();
		}
		if (_data.isUseTable()) {
			// doClick fires the radio button's listeners as a real click would, not just its
			// selected state.
			getTablePanel().getTableRadio().doClick();
		}
		else {
			getTablePanel().getSqlRadio().doClick();
		}
		getTablePanel().getTableCombo().setSelectedItem(_data.getTableName());
		getTablePanel().getSqlArea().setText(_data.getQuery());
		instanceField.setText(_data.getInstanceFiles()[0]);
	}
	
	/**
	 * Check if entered field data is valid, shows error messages where needed.
	 * Returns true if a table or statement is given and the instance file can be accessed.
	 * @return  whether input is valid.
	 */
	public boolean validateInput() {

        // In target mode with the load structure box unchecked, nothing is validated.
        if (! structureMode && ! loadStructureBox.isSelected()){
            return true;
        }
		boolean useTable = getTablePanel().getTableRadio().isSelected();
		// The connection is only checked when reading from a table.
		if (useTable && ! getTablePanel().getSourceChooser().validateSelection()) {
			return false;
		}
		int index = getTablePanel().getTableCombo().getSelectedIndex();
		String sqlStatement = getTablePanel().getSqlArea().getText().trim();
			
		String keyError = null;
		// Table mode needs a selected table; query mode needs a non-blank statement.
		if (useTable && (index == -1)) {
			keyError = "configSQLTableNeeded";
		}
		else if (!useTable && (sqlStatement.length() == 0)) {
			keyError = "configSQLSqlStatementNeeded";
		}

		if (keyError != null) {
			String error = GuiResources.getDefaultString(keyError);
			GuiUtils.showErrorMessage(this, error, true);
			return false;
		}

		// The instance file is checked only while the panel sits in a window. It must be openable
		// in structure mode and writable otherwise.
		if (SwingUtilities.getRoot(this) != null) {
			String instance = instanceField.getText().trim();
			if (instance.length() > 0) {
				if (structureMode && !GuiUtils.checkFileOpenable(this,
					getConfig().evaluate(instance)) ||
						!structureMode && !GuiUtils.checkWritable(this,
								getConfig().evaluate(instance), false)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Return all files to include in project (converted to lower case).
	 * @return  the file paths (null).
	 */
	public Collection getReferencedFiles() {
		// Returns null rather than an empty collection, so callers must handle null.
		return null;
	}
    
	/**
	 * @see ConfigPanel#newData()
	 */
	protected FormatNode newData() {

		String conn = (String) getTablePanel().getSourceChooser().getConnectionSelector().getSelectedItem();
		boolean useTable = getTablePanel().getTableRadio().isSelected();
		String table = (String) getTablePanel().getTableCombo().getSelectedItem();
		String sqlStatement = getTablePanel().getSqlArea().getText().trim();
		String instance = instanceField.getText().trim();
		// A new node is built on every call and receives the current data as its predecessor.
		DatabaseSource _data = new DatabaseSource(getConfig(), 
				getDataSource(), data);
		_data.setConnectionName(conn);
		_data.setUseTable(useTable);
		_data.setTableName(table);
		_data.setQuery(sqlStatement);
		_data.setInstance(instance);
		if (! structureMode) {
			// The active flag is only written outside structure mode.
			_data.setActive(loadStructureBox.isSelected());
		}
		return _data;
	}
}
