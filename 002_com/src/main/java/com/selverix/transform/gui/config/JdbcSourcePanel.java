package com.selverix.transform.gui.config;

import com.selverix.transform.template.DBConnector;
import com.selverix.transform.util.SourceInfo;
import com.selverix.framework.gui.PreferredHeightPanel;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.framework.gui.busy.ResourceException;
import com.selverix.transform.gui.model.DbConnection;
import com.selverix.transform.gui.model.ProjectModel;
import com.selverix.transform.gui.editors.TextArea;
import com.selverix.transform.util.StructureUtil;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.jdom.Element;

/**
 * A panel with controls for allowing a source JDBC definition through
 * selecting a table or by typing a SQL query
 */
public class JdbcSourcePanel extends PreferredHeightPanel implements ActionListener, FocusListener {

    /**
     * The configuration
     */
    private ProjectModel config;

    /**
     * The controls section that selects the connection
     */
    private JdbcConnectionPanel sourceChooser;

    /**
     * The combo with table names
     */
    private JComboBox tableCombo;

    /**
     * The radio button that selects the table mode
     */
    private JRadioButton tableRadio;

    /**
     * The text area where the sql query is entered
     */
    private JTextArea sqlArea;

    /**
     * The radio button that selects the sql mode
     */
    private JRadioButton sqlRadio;

    /**
     * The object that tracks the status of the panel
     */
    private SourceState tracker;

// METHODS START HERE

    /**
     * Create a new JdbcSourcePanel
     * @param callback the callback passed to the JdbcConnectionPanel
     * @param config the configuration of this panel
     * @param hasEmptyItem passed to the JdbcConnectionPanel; it indicates
     * whether to include an empty entry in the connection list
     */
    public JdbcSourcePanel(ProjectHolder callback, ProjectModel config, boolean hasEmptyItem) {
        this.config = config;
        ButtonGroup bg = new ButtonGroup();
        // Table mode is selected initially. Both radios route through actionPerformed, which
        // enables the matching editor.
        tableRadio = GuiUtils.createRadioButton("sqlTableView", true, bg);
        tableRadio.addActionListener(this);
        sqlRadio = GuiUtils.createRadioButton("sqlSqlStatement", false, bg);
        sqlRadio.addActionListener(this);
        GuiUtils.equalizeSizes(new JComponent[] {tableRadio, sqlRadio});

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        sourceChooser = new JdbcConnectionPanel(callback, config, hasEmptyItem);
        // Connection changes also go through actionPerformed, where the tracker clears the
        // remembered table.
        sourceChooser.getConnectionSelector().addActionListener(this);
        add(sourceChooser);

        add(Box.createVerticalStrut(8));
        add(createTablePanel());
        add(Box.createVerticalStrut(4));
        add(createSqlPanel());
        getSqlArea().setEnabled(!tableRadio.isSelected());
    }

    /**
     * Get the source chooser
     * @return the source chooser
     */
    public JdbcConnectionPanel getSourceChooser() {
        return sourceChooser;
    }

    /**
     * Create the panel with the table editor
     * @return a panel that allows indicating the table
     */
    private JPanel createTablePanel() {
        JPanel row = new PreferredHeightPanel(new BorderLayout());
        row.add(getTableCombo(), BorderLayout.CENTER);
        row.add(tableRadio, BorderLayout.WEST);
        return row;
    }

    /**
     * Get the radio button that selects the table mode
     * @return the table radio button
     */
    public JRadioButton getTableRadio() {
        return tableRadio;
    }

    /**
     * Get (and eventually create) the table selector
     * @return the table selector
     */
    public JComboBox getTableCombo() {
        if (tableCombo == null) {
            tableCombo = new JComboBox();
            tableCombo.addActionListener(this);
        }
        return tableCombo;
    }
            
    /**
     * Create the panel for the SQL selection
     * @return the panel for the SQl selection
     */
    private JPanel createSqlPanel() {
        JPanel row = new PreferredHeightPanel(new BorderLayout());
        row.add(new JScrollPane(getSqlArea()), BorderLayout.CENTER);

        JPanel p = new JPanel();
        p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
        p.add(sqlRadio);
        p.add(Box.createVerticalGlue());
        row.add(p, BorderLayout.WEST);

        return row;
    }
    
    /**
     * Get the SQL radio button
     * @return the SQL radio button
     */
    public JRadioButton getSqlRadio() {
        return sqlRadio;
    }
    
    /**
     * Get (and eventually create) the SQL text editor
     * @return the SQL editor
     */
    public JTextArea getSqlArea() {
        if (sqlArea == null) {
            sqlArea = new TextArea(4, 0);
            sqlArea.addFocusListener(this);
        }
        return sqlArea;
    }

    /**
     * Manage the action
     * @param e the event to process
     */
    public void actionPerformed(ActionEvent e) {
        Object o = e.getSource();
        if (o == tableRadio || o == sqlRadio) {
            // The table combo and the SQL area are always enabled opposite each other, following
            // the table radio.
            boolean a = tableRadio.isSelected();
            getTableCombo().setEnabled(a);
            getSqlArea().setEnabled(!a);
        }

        // Process in the same way as if this was a focus event
        fireIfChanged(e.getSource());
    }

    /**
     * Do nothing: it picks up all the necessary information when loosing focus
     * @param e the event to process
     */
    public void focusGained(FocusEvent e) {
    }
        
    /**
     * Manage loss-focus events
     * @param e the event to process
     */
    public void focusLost(FocusEvent e) {
        // SQL text is checked only on focus loss, not on each keystroke.
        fireIfChanged(e.getSource());
    }

    /**
     * Indicate that this panel has changed
     */
    private void fireIfChanged(Object o) {
        // Before startTracking nothing is reported, so loading initial values does not trigger
        // onChange.
        if (tracker != null && tracker.hasChanged(o)) {
            onChange();
        }
    }

    /**
     * Allow derived panels to customize the editor with respect to
     * their own handling
     */
    protected void onChange() {
    }

    /**
     * Create the state of this panel. Tracking starts after this
     */
    public void startTracking() {
        // Takes a snapshot of the current controls. Call it after the panel is filled, since later
        // events are compared against these values.
        tracker = new SourceState();
    }

    /**
     * Set the available tables
     * @param tables the table names; if null, the list is cleared
     */
    public void setTables(String[] tables) {
        if (tables == null) {
            getTableCombo().removeAllItems();
        } else {
            // The old index, not the old name, is restored. If the index is beyond the new list
            // (e.g. index 5 with three tables), setSelectedIndex throws and the model's initial
            // selection, its first entry, stays.
            int idx = getTableCombo().getSelectedIndex();
            getTableCombo().setModel(new DefaultComboBoxModel(tables));
            try {
                getTableCombo().setSelectedIndex(idx);
            } catch (Exception ex) {  // Nothing
            }
        }
    }

    /**
     * Get the connector that corresponds to this source
     * @return the connector, if the model has one with the right name
     * @throws Exception if there is no connector with that name
     */
    public DBConnector getConnector() throws Exception {
        DBConnector c = DbConnection.findConnector(this.config, 
            (String)getSourceChooser().getConnectionSelector().getSelectedItem());
        if (c == null) {
            throw new ResourceException("configJDBCConnectionWrong");
        }
        return c;
    }

    /**
     * Get the columns for this data set
     * @return the columns
     * @throws Exception if the data set cannot be loaded
     */
    public String[] getColumns() throws Exception {
        DBConnector c = getConnector();

        Map params = new HashMap();
        params.put("dbConnector", c);
        // Exactly one of table or query goes into params, following the radio. An empty choice
        // throws before any database access.
        if (getTableRadio().isSelected()) {  // Table name
            String table = (String)getTableCombo().getSelectedItem();
            if (table == null || table.length() == 0) {
                throw new ResourceException("configJDBCTableNeeded");
            } else {
                params.put("table", table);
            }
        } else {                             // SQL statement
            String sql = getSqlArea().getText().trim();
            if (sql.length() == 0) {
                throw new ResourceException("configJDBCSqlStatementNeeded");
            } else { 
                params.put("query", sql);
            }
        }

        SourceInfo ds = new SourceInfo(SourceInfo.JDBCIN, params);
        StructureUtil t = new StructureUtil();
        t.setSourceInfo(ds);

        Element result = t.getStructure();
        // Column names are the element names of the result root's children. No children gives null
        // rather than an empty array.
        List children = result.getChildren();
        if (children != null && children.size() != 0) {
            String[] cols = new String[children.size()];
            for (int i = 0; i < cols.length; ++i) {
                cols[i] = ((Element)children.get(i)).getName();
            }
            return cols;
        } else {
            return null;
        }
    }

    /**
     * The class that tracks the status of the panel
     */
    private class SourceState {
        /**
         * The object that is selected in the connection sourceChooser
         */
        private Object connection;

        /**
         * Whether the table mode is currently selected
         */
        private boolean useTable;

        /**
         * The name of the table 
         */
        private Object table;

        /**
         * The text of the SQL query
         */
        private String sql;

        /**
         * Create a new SourceState
         */
        public SourceState() {
            connection = getSourceChooser().getConnectionSelector().getSelectedItem();
            useTable = getTableRadio().isSelected();
            table = getTableCombo().getSelectedItem();
            // Trimmed and lowercased, so edits that only change case or surrounding blanks don't
            // count as a change.
            sql = getSqlArea().getText().trim().toLowerCase();
        }

        /**
         * Check whether the given control has changed and update the state
         * @param o the object that has changed
         * @return true if its state is different from the previous one
         */
        public boolean hasChanged(Object o) {
            boolean result = false;
            if (o == getSourceChooser().getConnectionSelector()) {
                Object newConnection = getSourceChooser().getConnectionSelector().getSelectedItem();
                // A null selection is ignored. The remembered table is cleared, so the next table
                // selection counts as a change even if the name is the same.
                if (newConnection != null && !newConnection.equals(connection)) {
                    connection = newConnection;
                    table = null;
                    result = true;
                }
            } else if (o == getTableRadio() || o == getSqlRadio()) {
                boolean a = getTableRadio().isSelected();
                if (a != useTable) {
                    useTable = a;
                    result = true;
                }
            } else if (o == getTableCombo()) {
                Object newTable = getTableCombo().getSelectedItem();
                // The new table is remembered even when the combo is disabled, but it is reported
                // as a change only while the combo is enabled.
                if (newTable != null && !newTable.equals(table)) {
                    table = newTable;
                    result = getTableCombo().isEnabled();
                }
            } else if (o == getSqlArea()) {
                String newSql = getSqlArea().getText().trim().toLowerCase();
                if (!newSql.equals(sql)) {
                    sql = newSql;
                    result = true;
                }
            }

            return result;
        }
    }
}
