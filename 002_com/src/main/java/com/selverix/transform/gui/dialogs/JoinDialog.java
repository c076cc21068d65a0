/*
 * Modal dialog that defines a join between two tables of a JDBC source, using a row of labels,
 * combos and alias fields above a table of join conditions. The constructor picks one of two
 * modes. Given table names, it builds a new join from the source node's table to a table picked in
 * a combo, and on acceptance asks the source for a JDOM element. Without them, it shows the source
 * node's existing join to its parent for editing and leaves the element null. Column and
 * foreign-key metadata are fetched while the row is built and passed to the lazily created
 * JoinConditionTable.
 */
package com.selverix.transform.gui.dialogs;

import com.selverix.framework.gui.SelverixDialog;
import com.selverix.framework.gui.CommitTextField;
import com.selverix.framework.gui.PreferredHeightPanel;
import com.selverix.framework.gui.UndoTextField;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.framework.gui.table.ListEditPanel;
import com.selverix.transform.gui.model.JdbcSource;
import com.selverix.transform.gui.tree.LinkDef;
import com.selverix.transform.gui.tree.SourceNode;
import com.selverix.transform.gui.util.ExceptionHelper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jdom.Element;

public class JoinDialog extends SelverixDialog {

    private static final String JOIN_TEXT = "  JOIN  ";
    private static final String AS_TEXT = "  AS  ";
    private static final String SPACER = "  ";

    private JdbcSource source;
    private SourceNode sourceNode;

    private String[] tableNames;			// for adding new table
    /**
     * Primary-table foreign-key metadata from fetchMetadata; each value is a collection of String
     * arrays whose first element names a referenced table. Stays null when the fetch fails.
     */
    private Map foreignKeys;
    private String[] columns;				// primary key table
    private String[] foreignColumns;		// foreign key table

    private String tableName;				// primary key table
    private String alias;					// primary key table alias
    private String foreignTable;			// foreign key table
    private JComboBox foreignTableCombo;

    private JTextField onField;
    private JoinConditionTable joinConditionTable;

    private JComboBox joinTypeCombo;

    private JTextField aliasField;
    private JTextField foreignAliasField;

    private Element element;

    /**
     * Set while building the row when there is no condition to edit; it then drops the condition
     * table and skips the empty-condition check.
     */
    private boolean noJoinTable = false;

    /**
     * New-join mode: tableNames lists the candidate tables for the combo, and sourceNode is the
     * table joined from.
     */
    public JoinDialog(JFrame owner,
                      JdbcSource source,
                      SourceNode sourceNode,
                      String[] tableNames) {
        super(owner, true);

        this.source = source;
        this.sourceNode = sourceNode;
        this.tableNames = tableNames;

        initialize("joinDialogTitle");
    }

    /**
     * Edit mode: sourceNode is the joined table, and its parent node, if any, supplies the table
     * it is joined to.
     */
    public JoinDialog(JFrame owner, SourceNode sourceNode, JdbcSource source) {
        super(owner, true);

        this.sourceNode = sourceNode;
        this.source = source;

        initialize("jdbcSourceProperties");
    }

    private void initialize(String titleKey) {
        String title = GuiResources.getDefaultString(titleKey);
        setTitle(title);
        Container contentPane = getContentPane();

        contentPane.add(buildMainPanel(), BorderLayout.CENTER);

        JPanel south = createButtonPanel(true, true, true, HORIZONTAL);
        south = wrapWithSeparators((Component) south, HORIZONTAL);

        contentPane.add(south, BorderLayout.SOUTH);

        setHelpPage("pageJoinDialog");
    }

    private JPanel buildMainPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        if (tableNames != null) {									// join to new table
            panel.add(buildExistingJoinRow());
        } else {													// join from existing
            panel.add(buildNewJoinRow());
        }

        // noJoinTable is known only after the row above is built, so this check must come after
        // it.
        if (!noJoinTable) {
            panel.add(createJoinTable());
        }
        return panel;
    }

    /**
     * Edit-mode row: the parent table, its alias and the join type, then this node's table and its
     * editable alias. Without a SourceNode parent there is nothing to join to, so only the node's
     * table and alias appear.
     */
    private JPanel buildNewJoinRow() {
        JPanel panel = new PreferredHeightPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        foreignTable = sourceNode.getName();
        Object parent = sourceNode.getParent();
        if (parent instanceof SourceNode) {
            SourceNode parentNode = (SourceNode) parent;
            LinkDef parentObject = (LinkDef) parentNode.getUserObject();
            // A parent link that already has a data format gets no condition table; only the alias
            // row is shown.
            if (parentObject.getDataFormat() != null) {
                noJoinTable = true;
            } else {
                tableName = parentNode.getName();
                // Metadata failures are ignored here; the affected fields stay null and the
                // condition table is built without them.
                try {
                    foreignKeys = source.fetchMetadata(tableName);
                } catch (Exception e) { }
                try {
                    columns = source.fetchColumns(tableName);
                } catch (Exception e) { }
                try {
                    foreignColumns = source.fetchColumns(foreignTable);
                } catch (Exception e) { }

                panel.add(new JLabel(tableName));
                alias = ((LinkDef) ((SourceNode) parent).getUserObject()).getTableAlias();

                if (alias != null) {
                    panel.add(GuiUtils.createItalicLabel(AS_TEXT));
                    panel.add(new JLabel(alias));
                } else {
                    // Ensures the condition table receives a non-null alias.
                    alias = "";
                }
                panel.add(new JLabel(SPACER));
                panel.add(getJoinTypeCombo());
                panel.add(GuiUtils.createItalicLabel(JOIN_TEXT));
            }
        } else {
            noJoinTable = true;
        }
        panel.add(new JLabel(sourceNode.getName()));
        panel.add(GuiUtils.createItalicLabel(AS_TEXT));
        panel.add(getAliasField());

        JPanel wrapper = new JPanel(new BorderLayout());
        wrapper.add(panel, BorderLayout.WEST);
        return wrapper;
    }

    /**
     * New-join row: the source node's table is the primary side, and the user picks the foreign
     * table and its alias. Foreign keys are fetched before the foreign-table combo is built
     * because the combo uses them to order its entries.
     */
    private JPanel buildExistingJoinRow() {
        JPanel panel = new PreferredHeightPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        tableName = sourceNode.getName();
        panel.add(new JLabel(tableName));
        alias = ((LinkDef) sourceNode.getUserObject()).getTableAlias();
        try {
            foreignKeys = source.fetchMetadata(tableName);
        } catch (Exception e) { }
        try {
            columns = source.fetchColumns(tableName);
        } catch (Exception e) { }

        if (alias != null) {
            panel.add(GuiUtils.createItalicLabel(AS_TEXT));
            panel.add(new JLabel(alias));
        } else {
            alias = "";
        }
        panel.add(new JLabel(SPACER));
        panel.add(getJoinTypeCombo());
        panel.add(GuiUtils.createItalicLabel(JOIN_TEXT));
        panel.add(getForeignTableCombo());
        panel.add(GuiUtils.createItalicLabel(AS_TEXT));
        panel.add(getForeignAliasField());

        JPanel wrapper = new JPanel(new BorderLayout());
        wrapper.add(panel, BorderLayout.WEST);
        return wrapper;
    }

    /**
     * Needs tableNames, so it belongs to new-join mode. Tables referenced by foreign keys come
     * first, each once, then the remaining names in their given order. With tableNames A, B, C and
     * one key referencing C, the combo lists C, A, B.
     */
    public JComboBox getForeignTableCombo() {
        if (foreignTableCombo == null) {
            Vector items = new Vector();
            Vector items1 = new Vector();
            for (int n = 0; n < tableNames.length; n++) {
                items1.add(tableNames[n]);
            }
            if (foreignKeys != null) {
                Iterator iter = foreignKeys.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry e = (Map.Entry) iter.next();
                    Iterator iter1 = ((Collection) e.getValue()).iterator();
                    while (iter1.hasNext()) {
                        String keyTable = ((String[]) iter1.next())[0];
                        if (!items.contains(keyTable)) {
                            items.add(keyTable);
                            items1.remove(keyTable);
                        }
                    }
                }
                items.addAll(items1);					// don't forget the non-foreign-keys
            } else {
                items = items1;
            }
            foreignTableCombo = new JComboBox(items);
            // On each selection the columns are refetched and pushed to the condition table. If
            // the fetch fails, the error is shown and foreignColumns is cleared.
            foreignTableCombo.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    foreignTable = (String) foreignTableCombo.getSelectedItem();
                    try {
                        foreignColumns = source.fetchColumns(foreignTable);
                    } catch (Exception e1) {
                        foreignColumns = null;
                        ExceptionHelper.showException(JoinDialog.this, e1);
                    }
                    getJoinConditionTable().setForeignTable(foreignTable, foreignColumns);
                }
            });
        }
        return foreignTableCombo;
    }

    /**
     * Offers LEFT and INNER; in edit mode the node's stored join type is preselected.
     */
    public JComboBox getJoinTypeCombo() {
        if (joinTypeCombo == null) {
            joinTypeCombo = new JComboBox(new String[]{"LEFT", "INNER"});
            if (tableNames == null) {												// existing join type
                joinTypeCombo.setSelectedItem(((LinkDef) sourceNode.getUserObject()).getJoin());
            }
        }
        return joinTypeCombo;
    }

    /**
     * Edit mode's alias for the joined table. The stored alias is shown and passed at once to the
     * condition table, and each action event passes the trimmed text again. Because this can
     * create the condition table, the metadata fields must already be set when it is called.
     */
    public JTextField getAliasField() {
        if (aliasField == null) {
            aliasField = new CommitTextField(8);
            aliasField.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    getJoinConditionTable().setForeignAlias(aliasField.getText().trim());
                }
            });
            String aliasText = ((LinkDef) sourceNode.getUserObject()).getTableAlias();
            if (aliasText != null) {
                aliasField.setText(aliasText);
                getJoinConditionTable().setForeignAlias(aliasText);
            }
        }
        return aliasField;
    }

    /**
     * New-join mode's alias for the chosen foreign table; it is forwarded trimmed on each action
     * event and read again by checkInput.
     */
    public JTextField getForeignAliasField() {
        if (foreignAliasField == null) {
            foreignAliasField = new CommitTextField(8);
            foreignAliasField.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    getJoinConditionTable().setForeignAlias(foreignAliasField.getText().trim());
                }
            });
        }
        return foreignAliasField;
    }

    private JComponent createJoinTable() {
        ListEditPanel container = new ListEditPanel(getJoinConditionTable()) {
            public Dimension getPreferredSize() {
                return new Dimension(480, 140);
            }
        };
        container.setBorder(GuiUtils.createTitledBorder("joinDialogOnTable"));
        return container;
    }

    /**
     * Created once, from whatever primary-table metadata has been fetched by then; a missing
     * stored on-table becomes an empty string. When the foreign-table combo exists, its first
     * entry, which is also its initial selection, becomes the foreign table, so the table starts
     * in step with the combo.
     */
    public JoinConditionTable getJoinConditionTable() {
        if (joinConditionTable == null) {
            String onTable = null;
            if (tableNames == null) {												// existing join table
                onTable = ((LinkDef) sourceNode.getUserObject()).getOnTable();
            }
            joinConditionTable = new JoinConditionTable(onTable == null ? "" : onTable,
                    tableName,
                    alias,
                    columns,
                    foreignKeys);
            if (foreignTableCombo != null) {
                foreignTable = (String) foreignTableCombo.getItemAt(0);
                try {
                    foreignColumns = source.fetchColumns(foreignTable);
                } catch (Exception e) { }
            }
            joinConditionTable.setForeignTable(foreignTable, foreignColumns);
        }
        return joinConditionTable;
    }

    /**
     * Free-text condition, prefilled in edit mode with the node's stored on clause.
     */
    public JTextField getOnField() {
        if (onField == null) {
            onField = new UndoTextField(32);
            if (tableNames == null) {																// existing "on" table
                String on = ((LinkDef) sourceNode.getUserObject()).getOn();
                if (on != null) {
                    onField.setText(on);
                }
            }
        }
        return onField;
    }

    public Element getElement() {
        return element;
    }

    public boolean isNoJoinTable() {
        return noJoinTable;
    }

    /**
     * The condition table takes precedence, so once it exists the on field's text is ignored.
     */
    public String getJoinCondition() {
        return (joinConditionTable != null)
                ? joinConditionTable.getJoinCondition()
                : (onField != null)
                ? onField.getText().trim()
                : "";
    }

    public String getJoinString() {
        return (joinConditionTable != null)
                ? joinConditionTable.getJoinString()
                : "";
    }

    /**
     * Rejects an empty condition unless there is no condition table. In new-join mode it then asks
     * the source for the join element. A failure is shown and checkInput returns false; on success
     * getElement returns the element.
     */
    protected boolean checkInput() {
        if (!noJoinTable && getJoinCondition().length() == 0) {									// no "on" phrase
            String error = GuiResources.getDefaultString("joinDialogOnError");
            GuiUtils.showErrorMessage(this, error);
            return false;
        }
        if (tableNames != null) {
            try {
                // The combos and alias field read here exist in this mode because
                // buildExistingJoinRow created them.
                element = source.createJoinElement((String) foreignTableCombo.getSelectedItem(),
                        getJoinCondition(),
                        getJoinString(),
                        (String) joinTypeCombo.getSelectedItem(),
                        foreignAliasField.getText().trim());
            } catch (Exception ex) {
                ExceptionHelper.showException(this, ex);
                return false;
            }
        }
        return true;
    }
}
