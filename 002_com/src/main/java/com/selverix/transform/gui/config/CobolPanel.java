/*
 * Builds the settings panel for a COBOL data format and moves values between its widgets and a
 * CobolFormatNode model. The constructor takes the node from the host's data format and lays out
 * widgets created by lazy getters. It then calls loadFromData to fill them; validateInput checks
 * them, and newData copies them into a new node built with the old one. Three combo boxes show
 * localized labels, while parallel lists hold the stored codes, so a selected index maps to a code
 * by position. structureMode decides which rows appear, whether the instance file must be openable
 * or writable, and whether the formatter and load-structure box take part.
 */
package com.selverix.transform.gui.config;

import com.selverix.framework.gui.FileSelectorField;
import com.selverix.framework.gui.PreferredHeightPanel;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.transform.gui.editors.ItemComboBox;
import com.selverix.transform.gui.editors.LabeledTextField;
import com.selverix.transform.gui.model.CobolFormatNode;
import com.selverix.transform.gui.model.FormatNode;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class CobolPanel extends ConfigPanel {
  private CobolFormatterPanel formatterSelector;
  private CobolIoDirectivePanel directiveSelector;
  private FileSelectorField instanceChooser;
  private FileSelectorField structureChooser;
  private JComboBox encodingBox;
  private JLabel encodingLabel;
  /**
   * Stored encoding codes in the same order as the encoding box items, so index 0 is ASCII and
   * index 1 is EBCDIC; getEncodingBox fills it together with the box, so it exists whenever the
   * box does.
   */
  private List encodingValues;
  private JComboBox dataTypeBox;
  private JLabel dataTypeLabel;
  private List dataTypeValues;
  private JCheckBox freeFormatCheck;
  private JComboBox copybookFormatBox;
  private List copybookFormatValues;
  private JCheckBox loadFillerCheck;
  
  /**
   * Rows from top to bottom: formatter selector (outside structure mode only), directive selector,
   * structure file, load-filler check (structure mode only), instance file, encoding and data
   * type, and free format with copybook format.
   */
  public CobolPanel(DataFormatPanel host, boolean structureMode) {
    super(host, structureMode);

    // The model is taken before any widget is built, because loadFromData at the end of the
    // constructor casts and reads it.
    data = host.getDataFormat().getCobolFormat();
    setBorder(GuiUtils.createTitledBorder("dataFormatCOBOL"));
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

    if (!structureMode) {
      add(getFormatterSelector());
    }
    add(getDirectiveSelector());
    add(Box.createVerticalStrut(4));
    // Kept in a variable because, outside structure mode, the load-structure row is appended to
    // this panel later.
    JPanel sPanel = buildStructurePanel();
    add(sPanel);

    // Built in both modes so that loadFillerCheck always exists for loadFromData and newData,
    // although the panel is only shown in structure mode.
    JPanel pPanel = buildLoadFillerPanel();
    if (structureMode) {
      add(pPanel);
      add(Box.createVerticalStrut(4));
    }
    add(buildInstancePanel());

    // Both key labels are given one common size, and the width of the returned Dimension is then
    // used as an indent, so the check boxes below start where the text fields do, after the
    // labels.
    Dimension dim = GuiUtils.equalizeSizes(new JComponent[] {
        instanceChooser.getKeyLabel(),
        structureChooser.getKeyLabel()});
    add(Box.createVerticalStrut(4));
    add(buildEncodingAndTypeRow());
    add(Box.createVerticalStrut(4));
    add(buildFreeFormatRow());

    if (!structureMode) {
      // Outside structure mode, the load-structure box goes under the structure file chooser, with
      // a strut of the label width on its left.
      JPanel aPanel = new PreferredHeightPanel(new BorderLayout());
      aPanel.add(Box.createHorizontalStrut(dim.width), BorderLayout.WEST);
      aPanel.add(getLoadStructureBox(), BorderLayout.CENTER);
      sPanel.add(aPanel);
    }
    else {
      // In structure mode, the load-filler check gets the same label-width indent instead; pPanel
      // uses BorderLayout, so the strut sits WEST of the check.
      pPanel.add(Box.createHorizontalStrut(dim.width), BorderLayout.WEST);
    }
    
    buildPreparserPanel();
    add(Box.createVerticalGlue());
    // Must come last, because loadFromData reads the widget fields directly and would fail on any
    // that was not yet built.
    loadFromData();
  }

  public CobolFormatterPanel getFormatterSelector() {
    // Created here on first call; the constructor calls this only outside structure mode, and
    // loadFromData and newData use the field only then.
    if (formatterSelector == null) {
      formatterSelector = new CobolFormatterPanel("", getConfig());
    }
    return formatterSelector;
  }

  public CobolIoDirectivePanel getDirectiveSelector() {
    if (directiveSelector == null) {
      directiveSelector = new CobolIoDirectivePanel("", getConfig());
    }
    return directiveSelector;
  }

  private JPanel buildInstancePanel() {
    JPanel pInstance = new PreferredHeightPanel();
    pInstance.setLayout(new BoxLayout(pInstance, BoxLayout.Y_AXIS));
    pInstance.add(getInstanceChooser());
      
    // The edit button is placed under the instance file only in structure mode and only when the
    // host reports no schema; buildStructurePanel adds the reset button on the same condition.
    if (structureMode && !host.hasSchema()) {
      JPanel ePanel = new PreferredHeightPanel();
      ePanel.setLayout(new BoxLayout(ePanel, BoxLayout.X_AXIS));
      ePanel.add(Box.createHorizontalGlue());
      ePanel.add(getEditButton());
      pInstance.add(ePanel);
    }
    return pInstance;
  }

  public FileSelectorField getInstanceChooser() {
    if (instanceChooser == null) {
      String[][] filters = new String[0][];
      instanceChooser = new LabeledTextField(structureMode ? "cobolSourceInstance" : "cobolTargetInstance", filters, structureMode);
    }
    return instanceChooser;
  }

  private JPanel buildStructurePanel() {
    JPanel pStructure = new PreferredHeightPanel();
    pStructure.setLayout(new BoxLayout(pStructure, BoxLayout.Y_AXIS));
    pStructure.add(getStructureChooser());
      
    if (structureMode && !host.hasSchema()) {
      JPanel sPanel = new PreferredHeightPanel();
      sPanel.setLayout(new BoxLayout(sPanel, BoxLayout.X_AXIS));
      sPanel.add(Box.createHorizontalGlue());
      sPanel.add(getResetButton());
      pStructure.add(sPanel);
    }
    return pStructure;
  }

  public FileSelectorField getStructureChooser() {
    if (structureChooser == null) {
      String[][] filters = new String[0][];
      structureChooser = new LabeledTextField("cobolStructureFile", filters, true);
    }
    return structureChooser;
  }

  private JPanel buildEncodingAndTypeRow() {
    JPanel panel = new PreferredHeightPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
    panel.add(buildEncodingPanel());
    panel.add(buildDataTypePanel());  // the data type box sits beside the encoding box in the row
    return panel;
  }

  private JPanel buildEncodingPanel() {
    JPanel panel = new PreferredHeightPanel(new BorderLayout());
    panel.add(getEncodingBox(), BorderLayout.CENTER);
    encodingLabel = GuiUtils.createLabelFor("cobolEncoding", encodingBox);
    panel.add(encodingLabel, BorderLayout.WEST);
    return panel;
  }

  public JComboBox getEncodingBox() {
    if (encodingBox == null) {
      encodingBox = new ItemComboBox(new String[] {
        GuiResources.getDefaultString("cobolEncodingASCII"),
        GuiResources.getDefaultString("cobolEncodingEBCDIC"),
      });
      encodingBox.setEditable(false);

      // The codes are kept apart from the localized labels, so the stored value does not depend on
      // the display language.
      encodingValues = new ArrayList();
      encodingValues.add("ASCII");
      encodingValues.add("EBCDIC");
    }
    return encodingBox;
  }

  private JPanel buildDataTypePanel() {
    JPanel panel = new PreferredHeightPanel(new BorderLayout());
    panel.add(getDataTypeBox(), BorderLayout.CENTER);
    dataTypeLabel = GuiUtils.createLabelFor("cobolFileDataType", dataTypeBox);
    panel.add(dataTypeLabel, BorderLayout.WEST);
    return panel;
  }

  public JComboBox getDataTypeBox() {
    if (dataTypeBox == null) {
      dataTypeBox = new ItemComboBox(new String[] {
        GuiResources.getDefaultString("cobolLineBased"),
        GuiResources.getDefaultString("cobolRecordBased"),
      });
      dataTypeBox.setEditable(false);

      dataTypeValues = new ArrayList();
      dataTypeValues.add("LineBased");
      dataTypeValues.add("RecordBased");
    }
    return dataTypeBox;
  }

  private JPanel buildFreeFormatRow() {
    JPanel panel = new PreferredHeightPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
    panel.add(getFreeFormatCheck());
    panel.add(getCopybookFormatBox());
    return panel;
  }

  private JCheckBox getFreeFormatCheck() {
    if (freeFormatCheck == null) {
      freeFormatCheck = GuiUtils.createCheckBox("cobolIsCOBOL85FreeFormat");
      // When free format is checked, the copybook format box is disabled, and when it is cleared,
      // the box is enabled again. An ActionEvent comes from a user click or doClick, not from
      // setSelected.
      freeFormatCheck.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent event) {
          getCopybookFormatBox().setEnabled(!freeFormatCheck.isSelected());
        }
      });
    }
    return freeFormatCheck;
  }

  public JComboBox getCopybookFormatBox() {
    if (copybookFormatBox == null) {
      copybookFormatBox = new ItemComboBox(new String[] {
        GuiResources.getDefaultString("cobolCopybookFormatTypeFix"),
        GuiResources.getDefaultString("cobolCopybookFormatTypeVar"),
      });
      copybookFormatBox.setEditable(false);

      copybookFormatValues = new ArrayList();
      copybookFormatValues.add("FIX");
      copybookFormatValues.add("VAR");
    }
    return copybookFormatBox;
  }

  private JPanel buildLoadFillerPanel() {
    JPanel pPanel = new PreferredHeightPanel(new BorderLayout());
    pPanel.add(getLoadFillerCheck(), BorderLayout.CENTER);
    return pPanel;
  }

  private JCheckBox getLoadFillerCheck() {
    if (loadFillerCheck == null) {
      loadFillerCheck = GuiUtils.createCheckBox("cobolLoadFiller");
    }
    return loadFillerCheck;
  }

  /**
   * Copies the model into the widgets; the load-structure box and the formatter are touched only
   * outside structure mode, where they are in use.
   */
  public void loadFromData() {
    if (!structureMode) getLoadStructureBox().setSelected(data.isEnabled());
    CobolFormatNode model = (CobolFormatNode) data;

    if (!structureMode) {
      String name = model.getCobolFormatter();
      // A null formatter or directive name is shown as the empty string; newData turns the empty
      // string back into null.
      if (name == null) {
        name = "";
      }
      formatterSelector.getFormatterCombo().setSelectedItem(name);
    }

    String directiveName = model.getCobolIODirective();

    if (directiveName == null) {
      directiveName = "";
    }
    directiveSelector.getDirectiveCombo().setSelectedItem(directiveName);

    // Only the first instance file and the first structure file of the model are shown.
    instanceChooser.setText(model.getInstanceFiles()[0]);
    structureChooser.setText(model.getStructureFiles()[0]);

    // Each stored code becomes a box index through its position in the parallel list; for example,
    // an encoding of EBCDIC selects index 1 and a data type of RecordBased selects index 1.
    encodingBox.setSelectedIndex(encodingValues.indexOf(model.getEncoding()));
    dataTypeBox.setSelectedIndex(dataTypeValues.indexOf(model.getFileDataType()));
    // the click toggles back to the stored value and updates the copybook format box
    freeFormatCheck.setSelected(!model.isCobol85FreeFormat());
    // For example, with free format stored as true, the check is first set to false, the click
    // makes it true again, and the listener disables the copybook format box.
    freeFormatCheck.doClick();
    copybookFormatBox.setSelectedIndex(copybookFormatValues.indexOf(model.getCopybookFormatType()));
    loadFillerCheck.setSelected(model.isLoadFiller());
  }

  public boolean validateInput() {
    // Fails on the first problem: an empty structure name shows the mandatory-structure message,
    // and otherwise the structure name, after getConfig().evaluate, must be a file GuiUtils can
    // open.
    String structName = structureChooser.getText().trim();
    if (structName.length() == 0) {
      String msg = GuiResources.getDefaultString("configStructureMandatory");
      GuiUtils.showErrorMessage(this, msg, true);
      return false;
    }
    
    if (!GuiUtils.checkFileOpenable(this, getConfig().evaluate(structName))) {
      return false;
    }

    // The instance file is checked only while the panel has a root component and only when a name
    // is entered; in structure mode it must be openable, and otherwise writable.
    if (SwingUtilities.getRoot(this) != null) {
      String instName = instanceChooser.getText().trim();
      if (instName.length() > 0) {
        if (structureMode && !GuiUtils.checkFileOpenable(this, getConfig().evaluate(instName))) {
          return false;
        }
        else if (!structureMode && !GuiUtils.checkWritable(this, getConfig().evaluate(instName), false)) {
          return false;
        }
      }
    }
    return true;
  }

  public Collection getReferencedFiles() {
    // Collects the trimmed, lower-cased structure name and, in structure mode, the instance name;
    // because of the HashSet, names differing only in case count once, and empty names are left
    // out.
    Collection coll = new HashSet();
    String name = structureChooser.getText().trim();
    if (name.length() > 0) {
      coll.add(name.toLowerCase());
    }
      
    if (structureMode) {
      name = instanceChooser.getText().trim();
      if (name.length() > 0) {
        coll.add(name.toLowerCase());
      }
    }
    return coll;
  }

  protected FormatNode newData() {
    // Reads every widget into a new CobolFormatNode built with the current node, config and data
    // source; the formatter stays null in structure mode, where its selector is never created.
    String cobolFormatter = null;
    
    if (!structureMode) {
      cobolFormatter = (String) formatterSelector.getFormatterCombo().getSelectedItem();
      
      // An empty selection is stored as null, the reverse of loadFromData.
      if (cobolFormatter.length() == 0) {
        cobolFormatter = null;
      }
    }
    
    String cobolIODirective = (String) directiveSelector.getDirectiveCombo().getSelectedItem();
    
    // An empty directive is stored as null, in the same way as the formatter.
    if (cobolIODirective.length() == 0) {
      cobolIODirective = null;
    }
    
    String instName = instanceChooser.getText().trim();
    String structName = structureChooser.getText().trim();
    
    CobolFormatNode temp = new CobolFormatNode(getConfig(), getDataSource(), data);
    temp.setCobolFormatter(cobolFormatter);
    temp.setCobolIODirective(cobolIODirective);
    temp.setInstanceName(instName);
    temp.setStructureName(structName);

    // The enabled flag is set only outside structure mode, where the load-structure box is shown.
    if (!structureMode) {
      temp.setEnabled(loadStructureBox.isSelected());
    }
    // Each selected index is mapped back to its code through the parallel list; for example, index
    // 0 of the data type box stores LineBased and index 1 of the copybook format box stores VAR.
    temp.setEncoding((String) encodingValues.get(encodingBox.getSelectedIndex()));
    temp.setFileDataType((String) dataTypeValues.get(dataTypeBox.getSelectedIndex()));
    temp.setCobol85FreeFormat(freeFormatCheck.isSelected());
    temp.setCopybookFormatType((String) copybookFormatValues.get(copybookFormatBox.getSelectedIndex()));
    temp.setLoadFiller(loadFillerCheck.isSelected());
    return temp;
  }

}
