package com.selverix.transform.gui.dialogs;

import com.selverix.framework.gui.PreferredHeightPanel;
import com.selverix.framework.gui.SelverixDialog;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.framework.gui.table.ListEditPanel;
import com.selverix.framework.gui.table.SelectionTable;
import com.selverix.transform.gui.SourceTree;
import com.selverix.transform.gui.editors.InputField;
import com.selverix.transform.gui.model.DataFormat;
import com.selverix.transform.gui.tree.ContextTree;
import com.selverix.transform.gui.tree.ElementProperties;
import com.selverix.transform.gui.tree.SourceNode;
import com.selverix.transform.gui.tree.TargetNode;
import com.selverix.transform.gui.tree.XmlTree;
import com.selverix.transform.gui.util.ExceptionHelper;
import com.selverix.transform.util.database.SQLHelper;
import com.selverix.transform.util.expression.ExpUtil;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.tree.TreePath;

/**
 * UI for displaying properties of a target node.
 * Shows different fields depending on the data format and the node type.
 */

public class TargetNodePropertiesDialog extends SelverixDialog implements ActionListener {

  SourceTree editor;

  private TargetNode targetNode;
  private int nodeLevel;
  /**
   * Edits are written into this object, which is built from the node's properties and returned by
   * collectProperties.
   */
  private ElementProperties properties;
  private DataFormat context;

  // Fields used by various layout panels

  // Filter field.
  private JTextField filterField;
  private JLabel filterLabel;

  // Trim button group.
  private JRadioButton trimNoneButton;
  private JRadioButton trimParentButton;
  private JRadioButton trimLeafButton;
  private JLabel trimLabel;

  // Where keys panel.
  private SelectionTable whereKeysList;
  private ListEditPanel whereKeysPanel;

  // Sort keys panel.
  private SelectionTable sortKeysList;

  // Sort order button group.
  private JRadioButton ascButton;
  private JRadioButton descButton;

  // Loop button group.
  JRadioButton loopNoneButton;
  JRadioButton loopTrueButton;
  JRadioButton loopFalseButton;
  private JLabel loopLabel;

  // Aggregate keys panel.
  private SelectionTable aggKeysList;
  private ListEditPanel aggKeysPanel;
  private JPanel aggPanel;

  // Visible table field.
  JTextField visibleField;
  private JLabel visibleLabel;

  // Match to none checkbox.
  JCheckBox matchNoneBox;
  private JLabel matchLabel;

  // Source tree panel shown inside the advanced tab.
  // When the dialog is shown the selected node is selected and scrolled to visible.
  XmlTree sourceTree;
  private JPanel sourcePanel;
  /**
   * Read by SourcePathSelector. It holds the stored source node from tree creation until
   * saveSelectedNode replaces it.
   */
  SourceNode selectedNode;

  // Insert/update button group.
  private JRadioButton insertButton;
  private JRadioButton updateButton;

  // Datatype combo for SQL updates.
  private JComboBox dataTypeCombo;
  private JLabel dataTypeLabel;

  //Nested node static field box.
  private JCheckBox staticFieldBox;

  /**
   * Constructs a new target node properties dialog.
   */
  public TargetNodePropertiesDialog(Frame owner, SourceTree editor, TargetNode targetNode, DataFormat context) {

    super(owner, true);

    String title = GuiResources.getDefaultString("targetNodePropertiesTitle");
    setTitle(title);

    this.editor = editor;
    this.targetNode = targetNode;
    // A node type of 5 selects the tabbed layout and the extra saves in collectProperties.
    nodeLevel = targetNode.getNodeType();
    properties = new ElementProperties(targetNode.getProperties());
    this.context = context;

    // This is set before the center component is built, so buildDataTypePanel can replace it with
    // the datatype page.
    setHelpPage("pageTargetProperties");

    Container contentPane = getContentPane();
    JComponent center = buildCenterComponent();
    contentPane.add(center, BorderLayout.CENTER);

    JPanel south = createButtonPanel(true, true, true, HORIZONTAL);
    // Separators wrap the buttons only in the untabbed layout.
    if (nodeLevel != 5)
      south = wrapWithSeparators(south, HORIZONTAL);
    contentPane.add(south, BorderLayout.SOUTH);
  }

  /**
   * Collects and returns the dialog's properties. Fields that did not apply to the context are unaffected.
   */
  public ElementProperties collectProperties() {

    // Each save method reads a field that a build method created. The branches here must match the
    // format and nodeLevel branches of buildMainPanel, buildGeneralTab and buildAdvancedTab, or a
    // save reads a null field.
    int format = context.getFormat();

    switch (format) {

      case DataFormat.FORMAT_JDBC:
      case DataFormat.FORMAT_SQL:

        if (nodeLevel == 5) {

          saveFilter();
          saveInsertUpdate();
          // saveInsertUpdate runs first, so this tests the value just chosen rather than the
          // stored one.
          if ("UPDATE".equalsIgnoreCase(properties.getTableName()))
            resetUpdateKeys();

          saveSelectedNode();
        }
        else
          saveDataType();
        break;

      case DataFormat.FORMAT_CSV:

        // The filter is saved at both levels, because the main panel's default branch and the
        // general tab both add it.
        saveFilter();
        if (nodeLevel == 5) {
          resetSortKeys();
          resetOrderKeys();
          saveSortOrder();
          saveSelectedNode();
        }
        break;

      case DataFormat.FORMAT_PDF:

        // Uses the same condition that decides whether the static field panel is built.
        if (isNestedTarget())
          saveStaticField();
        // Falls through to the default handling.

      default:

        saveFilter();

        if (nodeLevel == 5) {
          saveTrim();
          resetSortKeys();
          resetOrderKeys();
          saveSortOrder();
          // The loop buttons exist only because buildRightColumn is built for formats other than
          // 1, 2 and 3.
          saveLoop();
          // visibleField exists here because buildAdvancedTab adds the visible panel for format 12
          // and the default branch.
          saveVisible();
          saveSelectedNode();
        }
    }

    return properties;
  }

  /**
   * Returns the center component. For nodes of type 5 this is a tabbed pane
   * with a general and an advanced tab, otherwise the main panel.
   */
  private JComponent buildCenterComponent() {

    if (nodeLevel == 5) {

      JTabbedPane tabbedPane = new JTabbedPane();

      // Add tabs.

      // General tab
      String general = GuiResources.getDefaultString("targetNodePropertiesGeneral");
      tabbedPane.add(general, buildGeneralTab());

      // Advanced tab
      String advanced = GuiResources.getDefaultString("targetNodePropertiesAdvanced");
      tabbedPane.add(advanced, buildAdvancedTab());

      return tabbedPane;
    }
    else
      return buildMainPanel();
  }

  //=============================================================================================
  // Layout panels shared by all tabs
  //=============================================================================================

  /**
   * Returns the dialog's main panel. Used for nodes without tabs.
   */
  private JPanel buildMainPanel() {

    JPanel panel = new PreferredHeightPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

    int format = context.getFormat();

    switch (format) {

      case DataFormat.FORMAT_JDBC:
      case DataFormat.FORMAT_SQL:
        panel.add(buildDataTypePanel());
        break;

      case DataFormat.FORMAT_PDF:

        if (isNestedTarget()) {
          panel.add(buildStaticFieldPanel());
          panel.add(Box.createVerticalStrut(8));
        }
        // Falls through to add the filter panel.

      default:
        panel.add(buildFilterPanel());
    }
    return panel;
  }

  /**
   * Returns a panel containing the filter field.
   */
  private JPanel buildFilterPanel() {

    JPanel panel = new PreferredHeightPanel(new BorderLayout());
    // getFilterField must run before createLabelFor, which reads the filterField field.
    panel.add(getFilterField(), BorderLayout.CENTER);
    filterLabel = GuiUtils.createLabelFor("targetNodePropertiesFilter", filterField);
    panel.add(filterLabel, BorderLayout.WEST);
    return panel;
  }

  /**
   * Returns the filter field,
   * a single line text field for entering an expression filter for the node.
   */
  public JTextField getFilterField() {

    if (filterField == null) {
      filterField = new InputField(32);
      filterField.setText(properties.getName());
    }
    return filterField;
  }

  /**
   * Saves the filter field.
   */
  private void saveFilter() {

    properties.setName(filterField.getText());
  }

  /**
   * Returns a panel containing the data type combo.
   */
  private JPanel buildDataTypePanel() {

    JPanel panel = new PreferredHeightPanel(new BorderLayout());
    // getDataTypeCombo creates the combo before createLabelFor reads dataTypeCombo.
    panel.add(getDataTypeCombo(), BorderLayout.CENTER);
    dataTypeLabel = GuiUtils.createLabelFor("targetNodePropertiesDataType", dataTypeCombo);
    panel.add(dataTypeLabel, BorderLayout.WEST);

    // This replaces the page set in the constructor, because the panel is built afterwards.
    setHelpPage("pageTargetPropertiesDatatype");

    return panel;
  }

  /**
   * Returns the data type combo for SQL formats.
   */
  public JComboBox getDataTypeCombo() {

    if (dataTypeCombo == null) {
      dataTypeCombo = new JComboBox(SQLHelper.TYPES);
      dataTypeCombo.setSelectedItem(properties.getSqlType());
    }

    return dataTypeCombo;
  }

  /**
   * Saves the data type combo.
   */
  private void saveDataType() {

    properties.setSqlType((String)dataTypeCombo.getSelectedItem());
  }

  //=============================================================================================
  // General tab
  //=============================================================================================

  private JPanel buildGeneralTab() {

    JPanel panel = new PreferredHeightPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

    int format = context.getFormat();

    panel.add(buildFilterPanel());
    panel.add(Box.createVerticalStrut(8));

    switch (format) {

      case DataFormat.FORMAT_JDBC:
        // The insert/update panel is built only when updates are supported. Otherwise insertButton
        // stays null, saveInsertUpdate stores null, and checkInput skips the where-key check.
        if (context.getJdbcFormat().isUseTable()) {
          panel.add(buildInsertUpdatePanel());
          panel.add(Box.createVerticalStrut(8));
          panel.add(getWhereKeysPanel());
        }
        break;

      case DataFormat.FORMAT_SQL:
        if (context.getSqlFormat().isUseTable()) {
          panel.add(buildInsertUpdatePanel());
          panel.add(Box.createVerticalStrut(8));
          panel.add(getWhereKeysPanel());
        }
        break;

      case DataFormat.FORMAT_CSV:
        panel.add(buildKeysPanel());
        break;

      default:
        // buildTrimPanel assigns trimLabel, so it must run before the label sizes are equalized
        // below.
        panel.add(buildTrimPanel());
        panel.add(Box.createVerticalStrut(8));
        panel.add(buildKeysPanel());

        // Align labels horizontally
        GuiUtils.equalizeSizes(new JComponent[]{ filterLabel, trimLabel });
    }

    return panel;
  }

  //=============================================================================================

  /**
   * Returns a panel containing a trim group of buttons.
   */
  private JPanel buildTrimPanel() {

    JPanel panel = new PreferredHeightPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

    // A button group to group together the trim radio buttons
    // so that only one of them can be active.
    ButtonGroup bg = new ButtonGroup();

    // Create individual buttons
    trimNoneButton = GuiUtils.createRadioButton("targetNodePropertiesTrimNone", true, bg);
    trimParentButton = GuiUtils.createRadioButton("targetNodePropertiesTrimParent", false, bg);
    trimLeafButton = GuiUtils.createRadioButton("targetNodePropertiesTrimLeaf", false, bg);

    // Update state
    String eliminate = properties.getDefaultValue();
    // A null value selects "none", "parent" in any case selects "parent", and any other value
    // selects "leaf".
    if (eliminate != null) {
      if (eliminate.equalsIgnoreCase("parent"))
        trimParentButton.setSelected(true);
      else
        trimLeafButton.setSelected(true);
    }

    // Add to panel
    trimLabel = GuiUtils.createLabelFor("targetNodePropertiesTrim", trimNoneButton);
    panel.add(trimLabel);
    panel.add(trimNoneButton);
    panel.add(trimParentButton);
    panel.add(trimLeafButton);

    panel.add(Box.createHorizontalGlue());

    return panel;
  }

  /**
   * Returns the radio button that indicates that space will not be trimmed.
   */
  public JRadioButton getTrimNoneButton() {

    return trimNoneButton;
  }

  /**
   * Returns the radio button that indicates that parent space will be deleted.
   */
  public JRadioButton getTrimParentButton() {

    return trimParentButton;
  }

  /**
   * Returns the radio button that indicates that leaf space will be deleted.
   */
  public JRadioButton getTrimLeafButton() {

    return trimLeafButton;
  }

  /**
   * Saves the selected trim option.
   */
  private void saveTrim() {

    String eliminate = null;

    if (trimParentButton.isSelected())
      eliminate = "parent";
    else if (trimLeafButton.isSelected())
      eliminate = "leaf";

    // "None" is stored as null, which buildTrimPanel reads back as the none button.
    properties.setDefaultValue(eliminate);
  }

  //=============================================================================================

  /**
   * Returns a panel containing insert/update buttons.
   */
  private JPanel buildInsertUpdatePanel() {

    JPanel panel = new PreferredHeightPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

    // group together buttons so that only one is active
    ButtonGroup bg = new ButtonGroup();

    insertButton = GuiUtils.createRadioButton("targetNodePropertiesInsert", true, bg);
    // The listeners are registered before doClick below, so the initial click already runs
    // actionPerformed.
    insertButton.addActionListener(this);
    updateButton = GuiUtils.createRadioButton("targetNodePropertiesUpdate", false, bg);
    updateButton.addActionListener(this);

    // Update state
    String query = properties.getTableName();
    // A null or "INSERT" value selects insert, and anything else selects update. doClick is used
    // instead of setSelected so that actionPerformed fires and enables the where keys only for
    // update.
    if (query == null || query.equalsIgnoreCase("INSERT"))
      insertButton.doClick();
    else
      updateButton.doClick();

    panel.add(insertButton);
    panel.add(updateButton);

    panel.add(Box.createHorizontalGlue());

    return panel;
  }

  /**
   * Returns the insert button.
   */
  public JRadioButton getInsertButton() {

    return insertButton;
  }

  /**
   * Returns the update button.
   */
  public JRadioButton getUpdateButton() {

    return updateButton;
  }

  /**
   * Handles insert/update buttons.
   */
  public void actionPerformed(ActionEvent e) {

    Object source = e.getSource();
    if (source == insertButton || source == updateButton) {
      // getWhereKeysPanel creates the panel on demand. The instance made during the initial
      // doClick is the same one buildGeneralTab adds afterwards.
      getWhereKeysPanel().setEnabled(updateButton.isSelected());
    }
  }

  /**
   * Saves insert/update button.
   */
  private void saveInsertUpdate() {

    String query = null;
    if (insertButton != null)
      query = (insertButton.isSelected())? "INSERT" : "UPDATE";
    properties.setTableName(query);
  }

  //=============================================================================================

  /**
   * Returns a panel containing two list-edit panels holding the where and sorted keys.
   */
  private JPanel buildKeysPanel() {

    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
    panel.add(getWhereKeysPanel());
    panel.add(buildSortedByPanel());

    return panel;
  }

  /**
   * Returns the list-edit panel holding the where keys.
   */
  private ListEditPanel getWhereKeysPanel() {

    if (whereKeysPanel == null) {

      whereKeysPanel = new ListEditPanel(getWhereKeysList());

      String key = null;

      int format = context.getFormat();
      // Formats 1 and 2 title the list as where keys, and all other formats as unique keys.
      switch (format) {

        case DataFormat.FORMAT_JDBC:
        case DataFormat.FORMAT_SQL:
          key = "targetNodePropertiesWhereKeys";
          break;

        default:
          key = "targetNodePropertiesUniqueKeys";
      }
      whereKeysPanel.setBorder(GuiUtils.createTitledBorder(key));
    }
    return whereKeysPanel;
  }

  /**
   * Returns the where keys selection table.
   */
  public SelectionTable getWhereKeysList() {

    if (whereKeysList == null) {

      List keys = null;

      int format = context.getFormat();
      switch (format) {

        case DataFormat.FORMAT_JDBC:
        case DataFormat.FORMAT_SQL:
          // These index keys are what checkInput requires to be non-empty for update.
          keys = properties.getIndexes();
          break;

        default:
          keys = properties.getPrimaryKeys();
      }

      // The where and sort tables offer the same candidates, getKeyChildren, but preselect
      // different stored lists.
      whereKeysList = new SelectionTable(targetNode.getKeyChildren(), keys);
    }

    return whereKeysList;
  }

  private void resetSortKeys() {
  }

  private void resetUpdateKeys() {
  }

  /**
   * Returns a panel holding the sort list and order.
   */
  private JPanel buildSortedByPanel() {

    JPanel panel = new JPanel(new BorderLayout());
    panel.setBorder(GuiUtils.createTitledBorder("targetNodePropertiesSortedBy"));

    ListEditPanel container = new ListEditPanel(getSortedKeysList());
    panel.add(container, BorderLayout.CENTER);

    panel.add(buildSortOrderPanel(), BorderLayout.SOUTH);

    return panel;
  }

  /**
   * Returns the sort keys selection table.
   */
  public SelectionTable getSortedKeysList() {

    if (sortKeysList == null) {
      // The sort keys are preselected from getForeignKeys.
      sortKeysList = new SelectionTable(targetNode.getKeyChildren(), properties.getForeignKeys());
    }
    return sortKeysList;
  }

  private void resetOrderKeys() {
  }

  /**
   * Returns a panel with the sort order buttons.
   */
  private JPanel buildSortOrderPanel() {

    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

    // Track state
    boolean sortAsc = "ASCEND".equalsIgnoreCase(properties.getSortOrder());

    // group together buttons so that only one is active
    ButtonGroup bg = new ButtonGroup();

    ascButton = GuiUtils.createRadioButton("targetNodePropertiesAsc", sortAsc, bg);
    descButton = GuiUtils.createRadioButton("targetNodePropertiesDesc", !sortAsc, bg);

    panel.add(ascButton);
    panel.add(descButton);

    return panel;
  }

  /**
   * Returns the asc button.
   */
  public JRadioButton getAscButton() {

    return ascButton;
  }

  /**
   * Returns the desc button.
   */
  public JRadioButton getDescButton() {

    return descButton;
  }

  /**
   * Saves sort order buttons.
   */
  private void saveSortOrder() {
    properties.setSortOrder((ascButton.isSelected()) ? "ASCEND" : "DESCEND");
  }

  /**
   * Returns true if the target node has at least one target node ancestor, none of the
   * ancestors is a static field and neither the node nor its ancestors are multiline.
   */
  private boolean isNestedTarget() {

    // A node of type 1 is never treated as nested.
    if (targetNode.getNodeType() == 1)
      return false;

    TargetNode node = targetNode;
    int i = 0;

    // The walk goes up through TargetNode ancestors. It fails on the first multiline node,
    // including the node itself, or on any static field ancestor. For example, a node under one
    // plain TargetNode under a non-TargetNode root returns true with i = 1.
    while (! node.isMultiline()) {

      Object parent = node.getParent();
      if (! (parent instanceof TargetNode))
        return i > 0;
      node = (TargetNode)parent;
      if (node.isStaticField())
        return false;

      i++;
    }

    return false;
  }

  //=============================================================================================
  // Advanced tab
  //=============================================================================================
  
  /**
   * The advanced tab shows the visible field, the match panel with the source tree
   * and, for formats other than 1, 2 and 3, the loop panel with the aggregate keys.
   */
  private JPanel buildAdvancedTab() {
  
    JPanel panel = new PreferredHeightPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

    int format = context.getFormat();
  
    switch (format) {
  
      case DataFormat.FORMAT_JDBC:
      case DataFormat.FORMAT_SQL:
      case DataFormat.FORMAT_CSV:
        break;
  
      case DataFormat.FORMAT_PDF:
  
        if (isNestedTarget()) {
          panel.add(buildStaticFieldPanel());
          panel.add(Box.createVerticalStrut(8));
        }
        // Falls through to add the visible panel.

      default:
        panel.add(buildVisiblePanel());
        panel.add(Box.createVerticalStrut(8));
    }
    
    JPanel panel1 = new PreferredHeightPanel();
    panel1.setLayout(new BoxLayout(panel1, BoxLayout.X_AXIS));
    panel.add(panel1);
    
    // The left column, holding the match box and source tree, is added for every format.
    panel1.add(buildLeftColumn());

    switch (format) {
  
      case DataFormat.FORMAT_JDBC:
      case DataFormat.FORMAT_SQL:
      case DataFormat.FORMAT_CSV:
        break;
  
      default:
        // Only formats other than 1, 2 and 3 get the loop and aggregate column.
        panel1.add(buildRightColumn());
    }

    // Align labels horizontally
    Dimension size = GuiUtils.equalizeSizes(new JComponent[] { loopLabel, visibleLabel, matchLabel });
    // The strut as wide as the widest label indents the source tree and aggregate panels under the
    // labelled controls. This has to follow the column building, which assigns the labels.
    getSourcePanel().add(Box.createHorizontalStrut(size.width), BorderLayout.WEST);
    getAggPanel().add(Box.createHorizontalStrut(size.width), BorderLayout.WEST);
    
    return panel;
  }
  
  //=============================================================================================
  
  private JPanel buildLeftColumn() {
    
    JPanel panel = new PreferredHeightPanel();
    // An alignmentY of 0 top-aligns the two columns inside the horizontal box.
    panel.setAlignmentY(0);
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    panel.add(buildMatchPanel());
    panel.add(Box.createVerticalStrut(4));
    panel.add(getSourcePanel());
    
    // Glue keeps the components at the top.
    panel.add(Box.createVerticalGlue());
    return panel;
  }
  
  private JPanel buildRightColumn() {
    
    JPanel panel = new PreferredHeightPanel();
    panel.setAlignmentY(0);
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    panel.add(buildLoopPanel());
    panel.add(Box.createVerticalStrut(4));
    panel.add(getAggPanel());
    
    // Glue keeps the components at the top.
    panel.add(Box.createVerticalGlue());
    return panel;
  }
  
  //=============================================================================================
  
  /**
   * Returns a panel containing the aggregate keys.
   */
  private JPanel getAggPanel() {
    
    if (aggPanel == null) {
      
      aggPanel = new JPanel(new BorderLayout());
      aggPanel.add(getAggKeysPanel(), BorderLayout.CENTER);
      // Copying the source panel's preferred size keeps both columns the same height.
      // getSourcePanel creates the panel if it does not exist yet.
      aggPanel.setPreferredSize(getSourcePanel().getPreferredSize());
    }
    
    return aggPanel;
  }
  
  ListEditPanel getAggKeysPanel() {
    
    if (aggKeysPanel == null) {
      
      aggKeysPanel = new ListEditPanel(getAggKeysList());
      String key = "targetNodePropertiesAggKeys";
      aggKeysPanel.setBorder(GuiUtils.createTitledBorder(key));
    }
    
    return aggKeysPanel;
  }
  
  /**
   * Returns the list of aggregate keys.
   */
  public SelectionTable getAggKeysList() {
    
    if (aggKeysList == null) {
      
      List keys = properties.getUniqueKeys();
      aggKeysList = new SelectionTable(targetNode.getKeysWithAttributes(), keys);
    }
    
    return aggKeysList;
  }
  
  private void resetAggKeys() {
  }
  
  //=============================================================================================

  /**
   * Returns a panel containing a group of (none, true, false) buttons for
   * looping the target node. The radio button callback enables/disables the aggregate panel.
   */
  private JPanel buildLoopPanel() {

    JPanel panel = new PreferredHeightPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

    // A button group to group together the loop radio buttons
    // so that only one of them can be active.
    ButtonGroup bg = new ButtonGroup();

    // Create individual buttons
    loopNoneButton = GuiUtils.createRadioButton("targetNodePropertiesLoopNone", true, bg);
    loopTrueButton = GuiUtils.createRadioButton("targetNodePropertiesLoopTrue", false, bg);
    loopFalseButton = GuiUtils.createRadioButton("targetNodePropertiesLoopFalse", false, bg);
    
    // A common callback for all radio buttons in the group.
    ActionListener action = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The aggregate keys are editable only while the "false" loop option is selected.
        getAggKeysPanel().setEnabled(loopFalseButton.isSelected());
      }
    };

    loopNoneButton.addActionListener(action);
    loopTrueButton.addActionListener(action);
    loopFalseButton.addActionListener(action);

    // Update state
    String loop = properties.getIndexed();
    // A null value selects "none", "TRUE" in any case selects "true", and any other value selects
    // "false".
    if (loop != null) {
      if (loop.equalsIgnoreCase("TRUE"))
        loopTrueButton.setSelected(true);
      else
        loopFalseButton.setSelected(true);
    }
    // setSelected fires no action event, so the aggregate panel's enabled state is synchronized
    // explicitly here.
    getAggKeysPanel().setEnabled(loopFalseButton.isSelected());

    // Add to panel
    loopLabel = GuiUtils.createLabelFor("targetNodePropertiesLoop", loopNoneButton);
    panel.add(loopLabel);
    panel.add(loopNoneButton);
    panel.add(loopTrueButton);
    panel.add(loopFalseButton);

    panel.add(Box.createHorizontalGlue());

    return panel;
  }

  /**
   * Returns the radio button that indicates the absence of looping for the associated node.
   */
  public JRadioButton getLoopNoneButton() {

    return loopNoneButton;
  }

  /**
   * Returns the radio button that indicates looping for the associated node.
   */
  public JRadioButton getLoopTrueButton() {

    return loopTrueButton;
  }

  /**
   * Returns the radio button for the "false" loop option, which enables the aggregate keys.
   */
  public JRadioButton getLoopFalseButton() {

    return loopFalseButton;
  }

  /**
   * Save the loop rule represented by the selected button.
   */
  private void saveLoop() {

    String loop = null;

    // Only "FALSE" keeps the aggregate keys. The other options clear them to null.
    if (loopFalseButton.isSelected()) {
      loop = "FALSE";
      resetAggKeys();
    }
    else {
      if (loopTrueButton.isSelected())
        loop = "TRUE";
      properties.setUniqueKeys(null);
    }

    // "None" is stored as null.
    properties.setIndexed(loop);
  }

  //=============================================================================================
  // Visible panel
  //=============================================================================================

  /**
   * Returns a panel containing the visible expression field and true/false buttons.
   */
  private JPanel buildVisiblePanel() {

    JPanel panel = new PreferredHeightPanel(new BorderLayout());
    // buildVisibleFieldPanel creates visibleField before createLabelFor reads it.
    panel.add(buildVisibleFieldPanel(), BorderLayout.CENTER);

    visibleLabel = GuiUtils.createLabelFor("targetNodePropertiesVisible", visibleField);
    panel.add(visibleLabel, BorderLayout.WEST);

    panel.add(buildVisibleButtons(), BorderLayout.EAST);

    return panel;
  }
  
  //=============================================================================================

  /**
   * Returns a panel containing true/false buttons. The panel is displayed in
   * the eastern position of the visible panel.
   */
  private JPanel buildVisibleButtons() {

    JButton btnTrue = GuiUtils.createButton("targetNodePropertiesVisibleTrue");
    btnTrue.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The field receives a quoted literal, so the stored text remains an expression.
        visibleField.setText("'true'");
      }
    });

    JButton btnFalse = GuiUtils.createButton("targetNodePropertiesVisibleFalse");
    btnFalse.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        visibleField.setText("'false'");
      }
    });

    JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
    p.add(btnTrue);
    p.add(btnFalse);
    return p;
  }

  /**
   * Returns a panel containing the expression field for the visible panel.
   */
  private JPanel buildVisibleFieldPanel() {

    JPanel p = new JPanel();
    p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
    // The glue on both sides centers the field vertically within the row.
    p.add(Box.createVerticalGlue());
    p.add(getVisibleField());
    p.add(Box.createVerticalGlue());
    return p;
  }

  /**
   * Returns the expression field.
   */
  public JTextField getVisibleField() {

    if (visibleField == null) {
      visibleField = new InputField();
      visibleField.setText(properties.getComment());
    }
    return visibleField;
  }

  private void saveVisible() {

    properties.setComment(visibleField.getText());
  }

  //=============================================================================================

  /**
   * Returns a panel containing a single match None checkbox.
   */
  private JPanel buildMatchPanel() {

    JPanel panel = new PreferredHeightPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

    // Calling getMatchNoneBox as the argument creates the box before the next line reads the
    // field.
    matchLabel = GuiUtils.createLabelFor("targetNodePropertiesMatch", getMatchNoneBox());
    panel.add(matchLabel);
    panel.add(matchNoneBox);

    // Keep the checkbox as left as possible.
    panel.add(Box.createHorizontalGlue());

    return panel;
  }

  /**
   * Returns the match None checkbox. A component listener on the dialog selects
   * the stored source node in the source tree when the dialog is shown.
   */
  public JCheckBox getMatchNoneBox() {

    if (matchNoneBox == null) {

      // Update state
      matchNoneBox = GuiUtils.createCheckBox("targetNodePropertiesMatchNone", properties.getType() != null);

      // The source tree is enabled only while the match none box is not selected.
      matchNoneBox.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // getSourceTree creates the tree on first use, so the initial doClick below also builds
          // it.
          getSourceTree().setEnabled(! matchNoneBox.isSelected());
        }
      });
      // doClick toggles the box and fires the listener. A stored source node starts the box
      // selected, and the click clears it and enables the tree. No stored node ends with the box
      // selected and the tree disabled.
      matchNoneBox.doClick();

      // The listener is registered only once, together with the box.
      addComponentListener(new SourcePathSelector(this));
    }

    return matchNoneBox;
  }
  
  /**
   * Returns the panel containing the source tree.
   */
  private JPanel getSourcePanel() {
    
    if (sourcePanel == null) {

      sourcePanel = new JPanel(new BorderLayout());
      Dimension size = GuiUtils.defaultSize;
      // The preferred size is a third of the default in each direction, for example 900×600 gives
      // 300×200.
      sourcePanel.setPreferredSize(new Dimension(size.width / 3, size.height / 3));

      JPanel p = new JPanel(new BorderLayout());
      p.setBorder(GuiUtils.createTitledBorder("targetNodePropertiesSourceTree"));
      
      JScrollPane scrollPane = new JScrollPane(getSourceTree());
      p.add(scrollPane, BorderLayout.CENTER);

      sourcePanel.add(p, BorderLayout.CENTER);
    }
    
    return sourcePanel;
  }

  /**
   * Returns the source tree.
   */
  public XmlTree getSourceTree() {

    if (sourceTree == null) {

      sourceTree = new ContextTree(this, editor, false);
      // selectedNode starts from the stored source node when the tree is created.
      selectedNode = properties.getType();
    }
    return sourceTree;
  }
  
  /**
   * Save selected source node in the advanced tab. If the match none checkbox is
   * selected, no node is saved.
   */
  private void saveSelectedNode() {

    // Cleared first, so a selected match-none box or an empty tree selection stores null.
    selectedNode = null;

    if (! matchNoneBox.isSelected()) {

      TreePath path = sourceTree.getSelectionPath();
      if (path != null)
        selectedNode = (SourceNode)path.getLastPathComponent();
    }
    properties.setType(selectedNode);
  }

  //=============================================================================================
  // Nested static field panel
  //=============================================================================================

  /**
   * Returns a panel containing a single nested static field checkbox.
   */
  private JPanel buildStaticFieldPanel() {

    JPanel panel = new PreferredHeightPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

    panel.add(getStaticFieldBox());

    panel.add(Box.createHorizontalGlue());

    return panel;
  }

  /**
   * Returns the nested static field checkbox.
   */
  public JCheckBox getStaticFieldBox() {

    if (staticFieldBox == null) {

      // Update state
      staticFieldBox = GuiUtils.createCheckBox("targetNodePropertiesStaticField", properties.isEnabled());
    }
    return staticFieldBox;
  }

  /**
   * Save nested static field checkbox.
   */
  private void saveStaticField() {

    properties.setEnabled(getStaticFieldBox().isSelected());
  }

  /**
   * Returns false if update is selected without any where keys,
   * or if the filter expression cannot be parsed.
   */
  protected boolean checkInput() {
    
    // updateButton exists only for formats 1 and 2, whose where keys are the index keys checked
    // here.
    if (updateButton != null && updateButton.isSelected()) {

      resetUpdateKeys();
      if (properties.getIndexes().size() == 0) {
        String error = GuiResources.getDefaultString("targetNodePropertiesNoWhereKeysUpdate");
        GuiUtils.showErrorMessage(this, error);
        return false;
      }
    }

    // filterField is null when no filter panel was built, as for formats 1 and 2 without tabs.
    if (filterField != null) {

      String expr = filterField.getText();
      try {
        // Any exception from parsing rejects the input and keeps the dialog open.
        ExpUtil.parseExpression(ExpUtil.tokenize(expr));
      }
      catch (Exception ex) {
        ExceptionHelper.showException(this, ex);
        return false;
      }
    }

    return true;
  }
}
