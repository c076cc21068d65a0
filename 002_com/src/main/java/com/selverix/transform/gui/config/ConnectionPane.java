/*
 * Edits one database connection held by a DbConnection. Driver settings and JNDI settings sit on
 * two cards of a CardLayout, and further rows hold the cache, schema and name-qualification
 * options and a button that runs the connect action. The constructor builds the rows in order.
 * Building the card panel creates the nested DriverPanel and JndiPanel, which read their own
 * settings object from the pane's connection and add their labels to the pane's shared label set,
 * so one equalizeSizes call at the end aligns labels across both cards. onChange receives a
 * changed widget or document and either updates the connection itself or hands the object to both
 * nested panels. translate reports which project item still refers to a connection id.
 */
package com.selverix.transform.gui.config;

import com.selverix.framework.gui.Actions;
import com.selverix.framework.gui.HoverButton;
import com.selverix.framework.gui.IntegerField;
import com.selverix.framework.gui.PreferredHeightPanel;
import com.selverix.framework.gui.Translator;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.framework.gui.busy.ResourceException;
import com.selverix.transform.gui.Designer;
import com.selverix.transform.gui.dialogs.JdbcSchemasDialog;
import com.selverix.transform.gui.editors.InputField;
import com.selverix.transform.gui.editors.ItemComboBox;
import com.selverix.transform.gui.editors.NonNegativeIntegerField;
import com.selverix.transform.gui.model.DataFormat;
import com.selverix.transform.gui.model.DatabaseSource;
import com.selverix.transform.gui.model.DbConnection;
import com.selverix.transform.gui.model.JdbcLookup;
import com.selverix.transform.gui.model.ProjectModel;
import com.selverix.transform.gui.util.ExceptionHelper;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class ConnectionPane extends AbstractSettingsPanel implements Translator {
   
   /**
    * Card names used both when the two nested panels are added and when one is shown, so the add
    * and show calls must use the same strings.
    */
   private static final String JNDI_CARD = "jndi";
   private static final String GENERIC_CARD = "generic";
   
   /**
    * Tab container holding this pane; it supplies the project for getConfig and the selected tab
    * index used by the connect action.
    */
   private ConnectionTabbedPane connectionTabs;
   /**
    * Package-visible, and read by both nested panels to get their settings objects.
    */
   DbConnection connection;
   private JCheckBox jndiSwitch;
   private CardLayout cardLayout;
   private JPanel cardPanel;
   private DriverPanel driverPanel;
   private JndiPanel jndiPanel;
   
   private JButton connectButton;
   private Action connectAction;
   private IntegerField cacheField;
   private JCheckBox allSchemasBox;
   private JComponent qualifiedNameLabel;
   private JCheckBox fullyQualifiedBox;
   /**
    * Labels gathered from every row, including rows built by the nested panels, and sized equally
    * once by the constructor.
    */
   private Collection labels;
   
   /**
    * Rows are added top to bottom. buildCardPanel constructs both nested panels, so their labels
    * are already in labels when equalizeSizes runs last; labels must be created before any build
    * method runs.
    */
   public ConnectionPane(ConnectionTabbedPane connectionTabs, 
                         DbConnection connection) {
      this.connectionTabs = connectionTabs;
      this.connection = connection;
      
      setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
      labels = new HashSet();

      add(buildConnectionRow());
      add(Box.createVerticalStrut(4));
      add(buildCardPanel());
      add(Box.createVerticalStrut(8));
      add(buildCacheRow());
      add(Box.createVerticalStrut(8));
      add(buildAllSchemasRow());
      add(buildFullyQualifiedRow());
      add(buildConnectRow());
      add(Box.createVerticalGlue());

      GuiUtils.equalizeSizes(labels);
   }

   /**
    * Fetches the project from the tab container on first use and keeps it in the inherited config
    * field, so later calls return the cached model.
    */
   public ProjectModel getConfig() {
      if (config == null) {
         config = connectionTabs.getProject();
      }
      return config;
   }

   public DbConnection getConnection() {
      return connection;
   }
   
   public ConnectionTabbedPane getConnectionTabs() {
      return connectionTabs;
   }
   
   private JPanel buildConnectionRow() {
      JPanel panel = new PreferredHeightPanel(new BorderLayout());
      panel.add(getJndiSwitch(), BorderLayout.WEST);
      return panel;
   }

   /**
    * Starts in the state of connection.isJndi(); toggles are handled in onChange, which writes the
    * flag back and switches the visible card.
    */
   public JCheckBox getJndiSwitch() {
      if (jndiSwitch == null) {
         jndiSwitch = 
            GuiUtils.createCheckBox("jdbcConnectionSwitch", connection.isJndi());
         jndiSwitch.addActionListener(this);
         
      }
      return jndiSwitch;
   }
   
   /**
    * Built once; both cards are always present and only the shown one changes, starting from the
    * connection's current JNDI flag.
    */
   public JPanel buildCardPanel() {
      if (cardPanel == null) {
         cardLayout = new CardLayout();
         cardPanel = new PreferredHeightPanel(cardLayout);
         cardPanel.add(GENERIC_CARD, getDriverPanel());
         cardPanel.add(JNDI_CARD, getJndiPanel());
         boolean jndi = connection.isJndi();
         cardLayout.show(cardPanel, jndi? JNDI_CARD : GENERIC_CARD);
      }
      return cardPanel;
   }
   
   public DriverPanel getDriverPanel() {
      if (driverPanel == null) {
         driverPanel = new DriverPanel(this);
      }
      return driverPanel;
   }
   
   public JndiPanel getJndiPanel() {
      if (jndiPanel == null) {
         jndiPanel = new JndiPanel(this);
      }
      return jndiPanel;
   }
   
   /**
    * The blank leading label joins labels, so after equalizeSizes the checkbox lines up with the
    * fields of labelled rows; the qualified name is shown beside it.
    */
   private JPanel buildAllSchemasRow() {
      JPanel panel = new PreferredHeightPanel(new BorderLayout());
      JLabel l = new JLabel();
      labels.add(l);
      panel.add(l, BorderLayout.WEST);
      JPanel p = new JPanel();
      p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
      p.add(getAllSchemasBox());
      p.add(getQualifiedNameLabel());
      panel.add(p, BorderLayout.CENTER);
      return panel;
   }

   /**
    * Selected at first when the connection has no schema, since a null schema stands for all
    * schemas here. Toggling it makes onChange click the connect button.
    */
   public JCheckBox getAllSchemasBox() {
      if (allSchemasBox == null) {
         allSchemasBox = GuiUtils.createCheckBox("jdbcConnectionAllSchemas", 
            connection.getSchema() == null);
         allSchemasBox.addActionListener(this);
      }
      return allSchemasBox;
   }

   /**
    * Shows connection.getQualifiedName() as it was at creation; updateQualifiedNameLabel refreshes
    * it after the connect action changes catalog or schema.
    */
   public JComponent getQualifiedNameLabel() {
      if (qualifiedNameLabel == null) {
         qualifiedNameLabel = new JLabel(connection.getQualifiedName());
      }
      return qualifiedNameLabel;
   }
   
   /**
    * Must run after getQualifiedNameLabel has created the label, since it casts and updates that
    * field directly.
    */
   private void updateQualifiedNameLabel() {
      ((JLabel) qualifiedNameLabel).setText(connection.getQualifiedName());
   }
   
   private JPanel buildFullyQualifiedRow() {
      JPanel panel = new PreferredHeightPanel(new BorderLayout());
      JLabel l = new JLabel();
      labels.add(l);
      panel.add(l, BorderLayout.WEST);
      panel.add(getFullyQualifiedBox(), BorderLayout.CENTER);
      return panel;
   }

   /**
    * Starts from connection.isFullyQualifiedName(); onChange stores each new value and then clicks
    * the connect button.
    */
   public JCheckBox getFullyQualifiedBox() {
      if (fullyQualifiedBox == null) {
         fullyQualifiedBox = GuiUtils
            .createCheckBox("jdbcConnectionFullyQualifiedName", 
                            connection.isFullyQualifiedName());
         fullyQualifiedBox.addActionListener(this);
      }
      return fullyQualifiedBox;
   }

   private JPanel buildConnectRow() {
      JPanel panel = new PreferredHeightPanel(new BorderLayout());
      panel.add(getConnectButton(), BorderLayout.EAST);
      return panel;
   }

   public JButton getConnectButton() {
      if (connectButton == null) {
         connectButton = new HoverButton(getConnectAction());
      }
      return connectButton;
   }
   
   /**
    * Created once and shared by the connect button; the listener also runs when onChange calls
    * doClick on that button.
    */
   public Action getConnectAction() {
      if (connectAction == null) {
         ActionListener listener = new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
               try {
                  // When specific schemas are wanted, the rows from queryRows are offered in a
                  // dialog preselected with the current catalog and schema. Cancelling returns at
                  // once, leaving the connection, the label and the connect step untouched.
                  if (!allSchemasBox.isSelected()) {
                     String[][] schemas = connection.queryRows();
                     if (schemas.length > 0) {
                        JdbcSchemasDialog dialog = new JdbcSchemasDialog(Designer.getMainFrame(), schemas, 
                           connection.getCatalog(), connection.getSchema());
                        dialog.show();
                        if (!dialog.isAccepted()) {
                           return;
                        }
                        // Table names are cleared whenever catalog and schema are replaced.
                        connection.clearTableNames();
                        connection.setCatalog(dialog.getCatalog());
                        connection.setSchema(dialog.getSchema());
                     }
                     else {
                        // With no rows to choose from, the pane falls back to all schemas; the
                        // next block then clears catalog and schema because the box is now
                        // selected.
                        allSchemasBox.setSelected(true);
                     }
                  }
                  // Covers both a box the user selected and the fallback above; null catalog and
                  // null schema together mean all schemas, matching the box's initial state.
                  if (allSchemasBox.isSelected()) {
                     connection.clearTableNames();
                     connection.setCatalog(null);
                     connection.setSchema(null);
                  }
                  updateQualifiedNameLabel();
                  // The panel count at the selected tab decides the rest: 0 opens the connection
                  // and then reports success, a positive count reports success without connecting,
                  // and a negative count does neither.
                  int index = getConnectionTabs().getSelectedIndex();
                  int panels = JdbcConnectionPanel.countPanelsAt(getConfig(), index);
            		if (panels == 0) {
                  connection.connect();
                  }
                  if (panels >= 0) {
                     String message = GuiResources.getDefaultString("jdbcConnectionSuccess");
                     GuiUtils.showInfoMessage(ConnectionPane.this, message);
                  }
               }
               catch (ResourceException ex) {
                  // A ResourceException from anywhere in the block is shown to the user; catalog
                  // and schema changes made before it stay in place.
                  ExceptionHelper.showException(ConnectionPane.this, ex);
               }
            }
         };
         connectAction = 
            Actions.createActionNoIcon(listener, "jdbcConnectionConnect", null, 
               0, 0);
      }
      return connectAction;
   }

   /**
    * getCacheField runs before createLabelFor, so cacheField is non-null when the label is bound
    * to it; the horizontal glue keeps the fixed-size field at the left.
    */
   private JPanel buildCacheRow() {
      JPanel panel = new PreferredHeightPanel(new BorderLayout());
      JPanel p = new PreferredHeightPanel();
      panel.add(p, BorderLayout.CENTER);
      p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
      p.add(getCacheField());
      p.add(Box.createHorizontalGlue());
      JLabel lConnectionCache = 
         GuiUtils.createLabelFor("jdbcConnectionCache", cacheField);
      panel.add(lConnectionCache, BorderLayout.WEST);
      labels.add(lConnectionCache);
      return panel;
   }

   /**
    * The preferred size is reused as minimum and maximum so BoxLayout does not stretch the field
    * across the row. Text starts from getCacheName, and document changes are reported to this
    * pane.
    */
   public IntegerField getCacheField() {
      if (cacheField == null) {
         cacheField = new NonNegativeIntegerField(3);
         Dimension size = cacheField.getPreferredSize();
         cacheField.setMaximumSize(size);
         cacheField.setMinimumSize(size);
         cacheField.setText(connection.getCacheName());
         cacheField.getDocument().addDocumentListener(this);
      }
      return cacheField;
   }

   /**
    * Branches compare by identity. The JNDI switch writes the flag and switches the card, and
    * cache text is stored as typed. Either schema checkbox reruns the connect action through
    * doClick, and the fully-qualified flag is stored first. Anything else goes to both nested
    * panels, and each ignores objects that are not its own.
    */
   public void onChange(Object obj) {
   	if (obj == jndiSwitch) {
   		boolean jndi = jndiSwitch.isSelected();
   		connection.setJndi(jndi);
   		cardLayout.show(cardPanel, jndi? JNDI_CARD : GENERIC_CARD);
   	}
   	else if (obj == cacheField.getDocument()) {
   		connection.setCacheName(cacheField.getText());
   	}
      else if (obj == fullyQualifiedBox) {
         connection.setFullyQualifiedName(fullyQualifiedBox.isSelected());
         // doClick fires the connect action at once on the calling thread, including any schema
         // dialog it opens, so the new flag is already stored when it runs.
         getConnectButton().doClick();
      }
      else if (obj == allSchemasBox) {
      	getConnectButton().doClick();
      }
   	else {
   		// Both nested panels exist here because the constructor creates both cards.
   		driverPanel.handleChange(obj);
   		jndiPanel.handleChange(obj);
   	}
   }
   
   /**
    * Builds the message explaining why removing the connection named id needs confirmation. JDBC
    * lookups are checked first, then JDBC sources, then JDBC targets and SQL targets, and the
    * first match wins. Returns null when nothing refers to id.
    */
   public String translate(String id) {
      // if this is referenced by JDBC lookup, produce a message
      for (Iterator iter = getConfig().getJdbcLookups().iterator(); 
           iter.hasNext(); ) {
         JdbcLookup lookup = (JdbcLookup) iter.next();
         if (id.equals(lookup.getDbConnector())) {
            return GuiResources.format("confirmRemovingReasonJDBCLookup",
                                       new String[] {lookup.getId()});
         }
      }
      
      // if any source panel references this (format 1 is JDBC)
      for (Iterator iter = getConfig().getSourceData().iterator(); 
           iter.hasNext(); ) {
         DataFormat data = (DataFormat) iter.next();
         // The id comparison reads the JDBC format's connector, so it only runs after the format
         // check has passed.
         if (data.getFormat() == DataFormat.FORMAT_JDBC && 
             id.equals(data.getJdbcFormat().getDbConnector())) {
            return GuiResources.getDefaultString("confirmRemovingReasonSourceJDBC");
         }
      }
      
      // if any target panel references this (format 1 is JDBC, 2 is SQL)
      for (Iterator iter = getConfig().getTargetData().iterator(); 
           iter.hasNext(); ) {
         DataFormat data = (DataFormat) iter.next();
         if (data.getFormat() == DataFormat.FORMAT_JDBC) {
            if (id.equals(data.getJdbcFormat().getDbConnector())) {
               return GuiResources.format("confirmRemovingReasonTargetJDBC",
                                          new String[] {data.getName()});
            }
         }
         else if (data.getFormat() == DataFormat.FORMAT_SQL) {
            DatabaseSource dataSQL = data.getSqlFormat();
            // SQL targets count only when isUseTable() is set and their connection name equals id.
            if (dataSQL.isUseTable() && id.equals(dataSQL.getConnectionName())) {
               return GuiResources.format("confirmRemovingReasonTargetSQL", 
                                          new String[] {data.getName()});
            }
         }
      }
      
      return null;
   }
   
   /**
    * Driver card: five rows bound to the connection's DriverSettings, fetched once in the
    * constructor. Values reach the settings only through handleChange.
    */
   public static class DriverPanel extends JPanel {
      
      private DbConnection.DriverSettings settings;
      JTextField urlField;
      JComboBox driverCombo;
      private JTextField usernameField;
      private JPasswordField passwordField;
      private JCheckBox encryptedBox;
      final ConnectionPane connectionPane;
      
      /**
       * buildDriverRow runs before buildUrlRow, and each row method creates its field before its
       * label.
       */
      public DriverPanel(ConnectionPane connectionPane) {
         this.connectionPane = connectionPane;
         settings = connectionPane.connection.getDriverSettings();
         setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
         add(buildDriverRow());
         add(Box.createVerticalStrut(4));
         add(buildUrlRow());
         add(Box.createVerticalStrut(4));
         add(buildUsernameRow());
         add(Box.createVerticalStrut(4));
         add(buildPasswordRow());
         add(Box.createVerticalStrut(4));
         add(buildEncryptedRow());
      }

      /**
       * getUrlField is called before createLabelFor so urlField is non-null when the label is
       * bound; every row method below keeps the same order.
       */
      private JPanel buildUrlRow() {
         JPanel panel = new PreferredHeightPanel(new BorderLayout());
         panel.add(getUrlField(), BorderLayout.CENTER);
         JLabel lDatabaseUrl = GuiUtils.createLabelFor("jdbcConnectionUrl", 
            urlField);
         panel.add(lDatabaseUrl, BorderLayout.WEST);
         connectionPane.labels.add(lDatabaseUrl);
         return panel;
      }

      public JTextField getUrlField() {
         if (urlField == null) {
            urlField = new InputField();
            urlField.setText(settings.getUrl());
            urlField.getDocument().addDocumentListener(connectionPane);
         }
         return urlField;
      }
      
      private JPanel buildDriverRow() {
         JPanel panel = new PreferredHeightPanel(new BorderLayout());
         panel.add(getDriverCombo(), BorderLayout.CENTER);
         JLabel lDriver = GuiUtils.createLabelFor("jdbcConnectionDriver", 
            driverCombo);
         panel.add(lDriver, BorderLayout.WEST);
         connectionPane.labels.add(lDriver);
         return panel;
      }

      public JComboBox getDriverCombo() {
         if (driverCombo == null) {
            // setSelectedItem runs before the listener is added, so loading the saved driver
            // neither notifies the pane nor replaces the saved URL.
            driverCombo = new ItemComboBox(DbConnection.driverNames);
            ((ItemComboBox) driverCombo).setAddNewItems(false);
            driverCombo.setSelectedItem(settings.getDriver());
           
           
            driverCombo.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent e) {
                  // notifyChange runs first. Then the URL is replaced by the defaultUrls entry at
                  // the selected driver's index, e.g. picking the third driver loads
                  // defaultUrls[2]. Setting the text fires the URL field's document listener like
                  // a typed edit. Any exception, such as index -1 when nothing is selected, leaves
                  // the URL as it was.
                  connectionPane.notifyChange(driverCombo);

                  try {
                  urlField.setText(DbConnection.defaultUrls[driverCombo.getSelectedIndex()]);
                  } catch (Exception ex) {
                  // ignore
                  }
               }
            });
         }
         return driverCombo;
      }

      private JPanel buildUsernameRow() {
         JPanel panel = new PreferredHeightPanel(new BorderLayout());
         panel.add(getUsernameField(), BorderLayout.CENTER);
         JLabel lUsername = GuiUtils.createLabelFor("jdbcConnectionUsername", 
            usernameField);
         panel.add(lUsername, BorderLayout.WEST);
         connectionPane.labels.add(lUsername);
         return panel;
      }

      public JTextField getUsernameField() {
         if (usernameField == null) {
            usernameField = new InputField();
            usernameField.setText(settings.getUsername());
            usernameField.getDocument().addDocumentListener(connectionPane);
         }
         return usernameField;
      }

      private JPanel buildPasswordRow() {
         JPanel panel = new PreferredHeightPanel(new BorderLayout());
         panel.add(getPasswordField(), BorderLayout.CENTER);
         JLabel lPassword = 
            GuiUtils.createLabelFor("jdbcConnectionPassword", passwordField);
         panel.add(lPassword, BorderLayout.WEST);
         connectionPane.labels.add(lPassword);
         return panel;
      }

      /**
       * The text comes from settings; handleChange later turns the char array back into a String
       * for each edit.
       */
      public JPasswordField getPasswordField() {
         if (passwordField == null) {
            passwordField = new JPasswordField();
            passwordField.setText(settings.getPassword());
            passwordField.getDocument().addDocumentListener(connectionPane);
         }
         return passwordField;
      }

      private JPanel buildEncryptedRow() {
         JPanel panel = new PreferredHeightPanel(new BorderLayout());
         JLabel l = new JLabel();
         connectionPane.labels.add(l);
         panel.add(l, BorderLayout.WEST);
         panel.add(getEncryptedBox(), BorderLayout.CENTER);
         return panel;
      }

      /**
       * createCheckBox is given true, but setSelected at once replaces that with
       * settings.isEncrypted(). Toggles go to the outer pane as its listener.
       */
      public JCheckBox getEncryptedBox() {
         if (encryptedBox == null) {
            encryptedBox = GuiUtils
               .createCheckBox("jdbcConnectionEncrypted", true);
            encryptedBox.setSelected(settings.isEncrypted());
            encryptedBox.addActionListener(connectionPane);
         }
         return encryptedBox;
      }

      /**
       * Matches the object by identity against each field's document, the combo or the checkbox,
       * and copies only that one value into settings. Objects from the JNDI card or elsewhere
       * match nothing and change nothing.
       */
      public void handleChange(Object obj) {
         if (obj == urlField.getDocument()) {
            settings.setUrl(urlField.getText());
   	   }
         else if (obj == driverCombo) {
            settings.setDriver((String)driverCombo.getSelectedItem());
         } 
         else if (obj == usernameField.getDocument()) {
            settings.setUsername(usernameField.getText());
         }
         else if (obj == passwordField.getDocument()) {
            settings.setPassword(new String(passwordField.getPassword()));
         }
         else if (obj == encryptedBox) {
            settings.setEncrypted(encryptedBox.isSelected());
         }
      }
   }
   
   /**
    * JNDI card: six rows bound to the connection's JndiSettings, fetched once, with the same
    * row-building and change-copying pattern as DriverPanel.
    */
   public static class JndiPanel extends JPanel {
      
      private DbConnection.JndiSettings jndiSettings;
      private JTextField jndiNameField;
      private JTextField contextFactoryField;
      private JTextField jndiUrlField;
      private JTextField usernameField;
      private JPasswordField passwordField;
      private JCheckBox encryptedBox;
      private final ConnectionPane connectionPane;
   
      /**
       * As in DriverPanel, each row method creates its field before creating the label bound to
       * it.
       */
      public JndiPanel(ConnectionPane connectionPane) {
         this.connectionPane = connectionPane;
         jndiSettings = connectionPane.connection.getJndiSettings();
         setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
         add(buildJndiNameRow());
         add(Box.createVerticalStrut(4));
         add(buildContextFactoryRow());
         add(Box.createVerticalStrut(4));
         add(buildJndiUrlRow());
         add(Box.createVerticalStrut(4));
         add(buildUsernameRow());
         add(Box.createVerticalStrut(4));
         add(buildPasswordRow());
         add(Box.createVerticalStrut(4));
         add(buildEncryptedRow());
      }
   
      private JPanel buildJndiNameRow() {
         JPanel panel = new PreferredHeightPanel(new BorderLayout());
         panel.add(getJndiNameField(), BorderLayout.CENTER);
         JLabel lJndiName = GuiUtils.createLabelFor("jdbcConnectionJndiName", 
            jndiNameField);
         connectionPane.labels.add(lJndiName);
         panel.add(lJndiName, BorderLayout.WEST);
         return panel;
      }

      public JTextField getJndiNameField() {
         if (jndiNameField == null) {
            jndiNameField = new InputField();
            jndiNameField.setText(jndiSettings.getJndiName());
            jndiNameField.getDocument().addDocumentListener(connectionPane);
         }
         return jndiNameField;
      }
      
      private JPanel buildContextFactoryRow() {
         JPanel panel = new PreferredHeightPanel(new BorderLayout());
         panel.add(getContextFactoryField(), BorderLayout.CENTER);
         JLabel lContextFactory = GuiUtils.createLabelFor(
            "jdbcConnectionContextFactory", contextFactoryField);
         connectionPane.labels.add(lContextFactory);
         panel.add(lContextFactory, BorderLayout.WEST);
         return panel;
      }
   
      public JTextField getContextFactoryField() {
         if (contextFactoryField == null) {
            contextFactoryField = new InputField();
            contextFactoryField.setText(jndiSettings.getContextFactory());
            contextFactoryField.getDocument().addDocumentListener(
            	connectionPane);
         }
         return contextFactoryField;
      }
      
      private JPanel buildJndiUrlRow() {
         JPanel panel = new PreferredHeightPanel(new BorderLayout());
         panel.add(getJndiUrlField(), BorderLayout.CENTER);
         JLabel lUrl = 
            GuiUtils.createLabelFor("jdbcConnectionJndiUrl", jndiUrlField);
         connectionPane.labels.add(lUrl);
         panel.add(lUrl, BorderLayout.WEST);
         return panel;
      }
   
      public JTextField getJndiUrlField() {
         if (jndiUrlField == null) {
            jndiUrlField = new InputField();
            jndiUrlField.setText(jndiSettings.getUrl());
            jndiUrlField.getDocument().addDocumentListener(connectionPane);
         }
         return jndiUrlField;
      }

      private JPanel buildUsernameRow() {
         JPanel panel = new PreferredHeightPanel(new BorderLayout());
         panel.add(getUsernameField(), BorderLayout.CENTER);
         JLabel lUsername = GuiUtils
            .createLabelFor("jdbcConnectionUsername", usernameField);
         connectionPane.labels.add(lUsername);
         panel.add(lUsername, BorderLayout.WEST);
         return panel;
      }
   
      public JTextField getUsernameField() {
         if (usernameField == null) {
            usernameField = new InputField();
            usernameField.setText(jndiSettings.getUsername());
            usernameField.getDocument().addDocumentListener(connectionPane);
         }
         return usernameField;
      }
   
      private JPanel buildPasswordRow() {
         JPanel panel = new PreferredHeightPanel(new BorderLayout());
         panel.add(getPasswordField(), BorderLayout.CENTER);
         JLabel lPassword = GuiUtils
            .createLabelFor("jdbcConnectionPassword", passwordField);
         connectionPane.labels.add(lPassword);
         panel.add(lPassword, BorderLayout.WEST);
         return panel;
      }
   
      public JPasswordField getPasswordField() {
         if (passwordField == null) {
            passwordField = new JPasswordField();
            passwordField.setText(jndiSettings.getPassword());
            passwordField.getDocument().addDocumentListener(connectionPane);
         }
         return passwordField;
      }
   
      private JPanel buildEncryptedRow() {
         JPanel panel = new PreferredHeightPanel(new BorderLayout());
         JLabel l = new JLabel();
         connectionPane.labels.add(l);
         panel.add(l, BorderLayout.WEST);
         panel.add(getEncryptedBox(), BorderLayout.CENTER);
         return panel;
      }
   
      /**
       * The true passed to createCheckBox is overridden by the stored encrypted flag before the
       * listener is attached.
       */
      public JCheckBox getEncryptedBox() {
         if (encryptedBox == null) {
            encryptedBox = GuiUtils
               .createCheckBox("jdbcConnectionEncrypted", true);
            encryptedBox.setSelected(jndiSettings.isEncrypted());
            encryptedBox.addActionListener(connectionPane);
         }
         return encryptedBox;
      }

   	/**
   	 * Identity matches against this card's documents and checkbox; the username and password
   	 * fields here are separate from DriverPanel's, so each card keeps its own values.
   	 */
   	public void handleChange(Object obj) {
         if (obj == jndiNameField.getDocument()) {
            jndiSettings.setJndiName(jndiNameField.getText());
         }
         else if (obj == contextFactoryField.getDocument()) {
            jndiSettings.setContextFactory(contextFactoryField.getText());
         }
   	   else if (obj == jndiUrlField.getDocument()) {
         	jndiSettings.setUrl(jndiUrlField.getText());
   	   } 
         else if (obj == usernameField.getDocument()) {
            jndiSettings.setUsername(usernameField.getText());
         }
         else if (obj == passwordField.getDocument()) {
            jndiSettings.setPassword(new String(passwordField.getPassword()));
         }
         else if (obj == encryptedBox) {
            jndiSettings.setEncrypted(encryptedBox.isSelected());
         }
   	}
   }
}
