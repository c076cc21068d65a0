/*
 * Edits one JDBC lookup: which connection it uses, whether it reads a table or an SQL query, and
 * its find/replace rows. The constructor builds the connection panel and places it above a
 * find/replace table that has an extra Refresh button. The connection panel copies the lookup's
 * saved values into the widgets and fills in defaults before it registers this page as their
 * listener. onChange then matches the widget that changed and writes the connector, table or
 * trimmed query back into the lookup. A change also flags the table panel to reload its columns.
 */
package com.selverix.transform.gui.config;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;

import com.selverix.framework.gui.NamedActionButton;
import com.selverix.framework.gui.SeparatorToolBar;
import com.selverix.framework.gui.table.ListEditPanel;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.transform.gui.model.JdbcLookup;
import com.selverix.transform.gui.model.ProjectModel;

public class LookupPage extends AbstractSettingsPanel implements
		ProjectHolder {
	// Components.
	private LookupTabbedPane owner;
	private JdbcLookup lookup;
	private JdbcSourcePanel connectionPanel;
	private FindReplaceTable tablePanel;

	public LookupPage(LookupTabbedPane owner, JdbcLookup lookup) {
		super();
		this.owner = owner;
		this.lookup = lookup;

		setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
		// Built before the connection panel, because the Refresh button below and the
		// column-reload flag both use tablePanel.
		tablePanel = new FindReplaceTable(this, lookup);
    add(getConnectionPanel());
    add(Box.createVerticalStrut(8));
    ListEditPanel container = new ListEditPanel(tablePanel);
    container.setBorder(GuiUtils.createTitledBorder("jdbcFindReplaceTitle"));
    // Install a Refresh button.
    SeparatorToolBar toolBar = (SeparatorToolBar) container.getToolBar();
    toolBar.createSeparator();
    JButton refresh = new NamedActionButton(tablePanel.getRefreshAction());
    toolBar.add(refresh);
    
    add(container);
	}
	
  public ProjectModel getConfig() {
		// The inherited config field is filled lazily from the owning tabbed pane's project the
		// first time it is needed.
		if (config == null) {
			config = owner.getProject();
		}
		return config;
	}
	
  public JdbcLookup getLookup() {
  	return lookup;	
  }

  public LookupTabbedPane getTabs() {
  	return owner;
  }
  
  public JdbcSourcePanel getConnectionPanel() {
  	if (connectionPanel == null) {
  		// Built only once; every other member reaches the widgets through this getter, so onChange
  		// will create the panel if it is called first.
  		connectionPanel = new JdbcSourcePanel(this, getConfig(), false);

  		// Restore UI.
  		JComboBox connCombo = connectionPanel.getSourceChooser().getConnectionSelector();
  		// Restores the saved connector. If none is saved and connections exist, the first one is
  		// chosen and written back so the lookup is never left without one. For example, an empty
  		// connector with two entries in the combo stores the first entry's name.
  		if (lookup.getDbConnector().length() > 0) {
    		connCombo.setSelectedItem(lookup.getDbConnector());
  		} else if (connCombo.getItemCount() > 0) {
    		connectionPanel.getSourceChooser().selectFirstConnection();
        lookup.setDbConnector((String) connCombo.getSelectedItem());
  		}
  		// Listeners are attached only after each widget has been restored, so the restore steps
  		// above do not reach this page's listener methods.
  		connCombo.addActionListener(this);
  		
  		// doClick selects the radio button that matches the saved mode, table or SQL, through its
  		// normal click handling.
  		if (lookup.isUseTable()) {
    		connectionPanel.getTableRadio().doClick();
  		} else {
    		connectionPanel.getSqlRadio().doClick();
  		}
  		JComboBox tableCombo = connectionPanel.getTableCombo();
  		// Same pattern as the connector: use the saved table, or else take the first listed table
  		// and store it.
  		if (lookup.getTable().length() > 0) {
    		tableCombo.setSelectedItem(lookup.getTable());
  		} else if (tableCombo.getItemCount() > 0) {
    		tableCombo.setSelectedIndex(0);
        lookup.setTable((String) tableCombo.getSelectedItem());
  		}
  		connectionPanel.getSqlArea().setText(lookup.getQuery());
  		
  		// Listen for change of connection, tables, query.
  		connectionPanel.getTableRadio().addActionListener(this);
  		connectionPanel.getSqlRadio().addActionListener(this);
  		tableCombo.addActionListener(this);
  		connectionPanel.getSqlArea().getDocument().addDocumentListener(this);
  	}
  	return connectionPanel;
  }

  /**
   * Replaces the table list. If that leaves nothing selected (index -1), it selects the lookup's
   * saved table name again. It does nothing before the connection panel exists.
   */
  public void setTabNames(String[] tables) {
  	if (connectionPanel != null) {
    	connectionPanel.setTables(tables);
			int index = connectionPanel.getTableCombo().getSelectedIndex();
			if (index == -1) {
  			connectionPanel.getTableCombo().setSelectedItem(lookup.getTable());
			}
  	}
  }

  public FindReplaceTable getTablePanel() {
  	return tablePanel;
  }
  
  /**
   * A connection change stores the selected connector. A click on the table radio or the table
   * combo stores the selected table and switches to table mode. A click on the SQL radio or an
   * edit to the SQL text stores the query and switches to query mode. Any other source object is
   * ignored.
   */
  public void onChange(Object obj) {
		if (obj == getConnectionPanel().getSourceChooser().getConnectionSelector()) {
			lookup.setDbConnector((String) getConnectionPanel()
					.getSourceChooser().getConnectionSelector().getSelectedItem());
		} else if (obj == getConnectionPanel().getTableRadio() || obj == getConnectionPanel().getTableCombo() ) { 
			lookup.setTable((String) getConnectionPanel().getTableCombo()
					.getSelectedItem());
			lookup.setUseTable(true);
		} else if (obj == getConnectionPanel().getSqlRadio()	|| obj == getConnectionPanel().getSqlArea().getDocument()) {
			// The query is trimmed, so leading and trailing whitespace typed in the area is never
			// saved.
			lookup.setQuery(getConnectionPanel().getSqlArea().getText().trim());
			lookup.setUseTable(false);
		}		
  }
  
  //
	// AbstractSettingsPanel overrides.
	//
	// Notify change from a page process.
	protected void notifyChange(Object obj) {
		// Process the super call.
		super.notifyChange(obj);
		
		// Flag the table panel's columns.
		tablePanel.reloadColumns = true;
	}

}
