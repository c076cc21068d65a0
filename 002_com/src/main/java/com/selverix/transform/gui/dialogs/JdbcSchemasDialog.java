package com.selverix.transform.gui.dialogs;

import com.selverix.framework.gui.SelverixDialog;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.GuiUtils;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractListModel;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Manages the dialog for selecting the schema to extract from a database
 * acquired through JDBC.
 *
 */
public class JdbcSchemasDialog extends SelverixDialog {

  JList schemaList;               // Lists the schema names
  /**
   * Each row is {schema, catalog}. The catalog may be null; the schema must not be, because it is
   * compared with equals.
   */
  String[][] schemas;             // The array of {schema, catalog} names
  /**
   * Hold the initial names until isStateValid overwrites them with a valid selection.
   */
  private String catalog, schema; // The selected catalog and schema names

  /**
   * Constructs a <code>JdbcSchemasDialog</code>.
   * @param schemas The array of (schema, catalog) names.
   * @param catalog The initial catalog name.
   * @param schema The initial schema name.
   */
  public JdbcSchemasDialog(Frame frame, String[][] schemas, String catalog,
                           String schema) {
    super(frame, true);

    String title =
        GuiResources.getDefaultString("jdbcSchemasDialogTitle");
    setTitle(title);

    this.schemas = schemas;
    this.catalog = catalog;
    this.schema = schema;
    Container contentPane = getContentPane();

    // The list is built here from schemas, catalog and schema, so those must be assigned above.
    contentPane.add(createContentPanel(), BorderLayout.CENTER);

    JPanel south = createButtonPanel(true, true, true, HORIZONTAL);
    contentPane.add(south, BorderLayout.SOUTH);

    setHelpPage("pageJdbcSchemasDialog");

    addWindowListener(new WindowAdapter() {

      public void windowOpened(WindowEvent e) {

        // Runs once the window is shown, when the list has a size, so the preselected row can be
        // scrolled into view.
        schemaList.ensureIndexIsVisible(schemaList.getSelectedIndex());
      }
    });
  }

  /**
   * Returns the dialog content panel, to be assigned in the center position of this dialog.
   * @return A <code>JPanel</code> containing the schema list panel.
   */
  private JPanel createContentPanel() {

    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

    panel.add(FlatTextConfigWizard.labelRow("jdbcSchemasDialogLabel"));
    panel.add(Box.createVerticalStrut(5));

    panel.add(FlatTextConfigWizard.wrapWithMargin(createSchemaListPanel()));

    return panel;
  }

  /**
   * Returns the schema list panel, a component of the dialog content panel.
   * @return A <code>JPanel</code> containing a scrollable list of names.
   */
  private JPanel createSchemaListPanel() {

    JPanel panel = new JPanel(new BorderLayout());
    panel.add(new JScrollPane(getSchemaList()));

    Dimension size = GuiUtils.defaultSize;
    panel.setPreferredSize(new Dimension(size.width / 3, size.height / 3));

    return panel;
  }

  /**
   * Returns the <code>JList</code> list schema names.
   * @return the list, never <code>null</code>.
   */
  public JList getSchemaList() {

    if (schemaList == null) {
      schemaList = new JList();
      schemaList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

      populateList();
    }

    return schemaList;
  }

  void populateList() {
    schemaList.setModel(new AbstractListModel() {

      public int getSize() {
        return schemas.length;
      }

      public Object getElementAt(int i) {
        String[] s = schemas[i];
        String n = s[0];
        if (s[1] != null) {
          // A catalog is shown as a prefix: {"HR", "PROD"} is listed as "PROD.HR".
          n = s[1] + "." + n;
        }
        return n;
      }
    });

    // Initial selection

    int index = 0;
    // Both names must match, and a null catalog matches only a null catalog. Without a match the
    // first row is selected; with no rows nothing is selected.
    for (int n = 0; n < schemas.length; n++) {
      String[] s = schemas[n];
      if (s[0].equals(schema) && (catalog == null && s[1] == null
                                  || catalog != null && catalog.equals(s[1]))) {
        index = n;
        break;
      }
    }
    schemaList.setSelectedIndex(index);
  }

  /**
   * Returns the catalog name.
   */
  public String getCatalog() {
    return catalog;
  }

  /**
   * Returns the schema name.
   */
  public String getSchema() {
    return schema;
  }

  /**
   * Checks and returns whether the state of this dialog is valid.
   * May display a message dialog if not valid.
   */
  protected boolean isStateValid() {
    int index = schemaList.getSelectedIndex();

    // No selection, such as an empty schema list, is rejected with a message.
    if (index == -1) {
      String error =
          GuiResources.getDefaultString("jdbcSchemasDialogError");
      GuiUtils.showErrorMessage(this, error);
      return false;
    }

    schema = schemas[index][0];
    catalog = schemas[index][1];
    return true;
  }

}
