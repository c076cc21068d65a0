/*
 * Builds the settings panel for a delimited text format and moves values between its widgets and a
 * DelimitedSource model: a delimiter, a structure file and an instance file. The constructor
 * creates widgets through lazy getters and then fills them with loadFromData; validateInput checks
 * them, and newData copies them into a new node built with the old one. When the host is embedded,
 * the instance row and the load-structure row are left out of the layout, but every widget is
 * still built. Structure mode and the load-structure box decide whether a structure file is
 * required, and structure mode decides how the instance file is checked.
 */
package com.selverix.transform.gui.config;

import com.selverix.framework.gui.FileSelectorField;
import com.selverix.framework.gui.PreferredHeightPanel;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.transform.gui.Designer;
import com.selverix.transform.gui.editors.InputField;
import com.selverix.transform.gui.editors.LabeledTextField;
import com.selverix.transform.gui.model.DelimitedSource;
import com.selverix.transform.gui.model.FormatNode;
import com.selverix.transform.gui.util.ExceptionHelper;
import com.selverix.transform.util.UtilException;
import com.selverix.transform.util.EncodeHelper;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Collection;
import java.util.HashSet;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class CsvPanel extends ConfigPanel {
  private JTextField delimiterField;
  private JLabel delimiterLabel;
  private FileSelectorField instanceChooser;
  private FileSelectorField structureChooser;
  
  public CsvPanel(DataFormatPanel host, boolean structureMode) {
    super(host, structureMode);

    data = host.getDataFormat().getCsvFormat();
    setBorder(GuiUtils.createTitledBorder("dataFormatCSV"));
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

    // The delimiter row comes first, and its label is included in the width equalization below.
    add(buildDelimiterRow());
    add(Box.createVerticalStrut(8));
    JPanel sPanel = buildStructurePanel();
    add(sPanel);

    // Built even when embedded, so that instanceChooser exists for equalizeSizes, loadFromData and
    // newData.
    JPanel pInstance = buildInstancePanel();
    if (!host.isEmbedded()) {
      add(Box.createVerticalStrut(4));
      add(pInstance);
    }
    
    // The delimiter label and both key labels get one common size, and the returned width indents
    // the load-structure box so that it lines up with the text fields.
    Dimension dim = GuiUtils.equalizeSizes(new JComponent[] {
        delimiterLabel, 
        instanceChooser.getKeyLabel(), 
        structureChooser.getKeyLabel()});

    // validateInput and newData read the loadStructureBox field directly, so it has to exist even
    // when the box is not placed in the layout, as when the host is embedded or in structure mode.
    getLoadStructureBox();  // force creation
    // The load-structure row is shown only outside structure mode and only when the host is not
    // embedded.
    if (!structureMode && !host.isEmbedded()) {
      JPanel aPanel = new PreferredHeightPanel(new BorderLayout());
      aPanel.add(Box.createHorizontalStrut(dim.width), BorderLayout.WEST);
      aPanel.add(getLoadStructureBox(), BorderLayout.CENTER);
      sPanel.add(aPanel);
    }
    buildPreparserPanel();
    add(Box.createVerticalGlue());
    loadFromData();
  }

  private JPanel buildDelimiterRow() {
    JPanel panel = new PreferredHeightPanel(new BorderLayout());
    panel.add(getDelimiterField(), BorderLayout.CENTER);
    delimiterLabel = GuiUtils.createLabelFor("csvDelimiter", delimiterField);
    panel.add(delimiterLabel, BorderLayout.WEST);
    return panel;
  }

  public JTextField getDelimiterField() {
    if (delimiterField == null) {
      delimiterField = new InputField();
    }
    return delimiterField;
  }

  private JPanel buildInstancePanel() {
    JPanel pInstance = new PreferredHeightPanel();
    pInstance.setLayout(new BoxLayout(pInstance, BoxLayout.Y_AXIS));
    pInstance.add(getInstanceChooser());
      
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
      String[][] filters = new String[][] {
          {"extensionTXT", "txt", "descriptionTXT"},
          {"extensionCSV", "csv", "descriptionCSV"},
      };
      instanceChooser = new LabeledTextField((structureMode ? "csvSourceInstance" : "csvTargetInstance"), filters, structureMode);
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
      String[][] filters = new String[][] {
          {"extensionTXT", "txt", "descriptionTXT"},
          {"extensionCSV", "csv", "descriptionCSV"},
      };
      structureChooser = new LabeledTextField("csvStructureFile", filters, true);
    }
    return structureChooser;
  }

  public void loadFromData() {
    if (!structureMode) getLoadStructureBox().setSelected(data.isEnabled());
    DelimitedSource model = (DelimitedSource) data;

    if (!structureMode) {
    }
    delimiterField.setText(model.getDelimiter());

    // The instance name is shown only when it differs from the structure name; when the two are
    // equal, the instance chooser keeps its current text and only the structure chooser is set.
    String struct = model.getStructureFiles()[0];
    String instance = model.getInstanceFiles()[0];
    if (!instance.equals(struct)) {
      instanceChooser.setText(instance);
    }
    structureChooser.setText(struct);
  }

  public boolean validateInput() {
    // The delimiter is checked by evaluating it through the config and parsing it with
    // EncodeHelper; a UtilException is shown in a dialog on the main frame and fails validation.
    String delim = delimiterField.getText();
    
    try { 
      EncodeHelper.parseDelimiter(getConfig().evaluate(delim));
    }
    catch (UtilException ex) {
      ExceptionHelper.showException(Designer.getMainFrame(), ex);
      return false;
    }
    // A structure file is required, and must be openable, only in structure mode or when the
    // load-structure box is checked; otherwise an empty structure name passes.
    if (structureMode || loadStructureBox.isSelected()) {
      String structName = structureChooser.getText().trim();
      if (structName.length() == 0) {
        String msg = GuiResources.getDefaultString("configStructureMandatory");
        GuiUtils.showErrorMessage(this, msg, true);
        return false;
      }
      
      if (structName.length() > 0) {
        if (!GuiUtils.checkFileOpenable(this, getConfig().evaluate(structName))) {
          return false;
        }
      }
    }

    // The instance file is checked only while the panel has a root component and a name is
    // entered: in structure mode it must be openable, and otherwise writable.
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
    // Trimmed, lower-cased names go into a set, so names that differ only in case count once; the
    // instance name is added only in structure mode.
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
    // The delimiter is stored as typed, without trimming or evaluation; validateInput evaluates it
    // only to check it. The file names are trimmed.
    String delimStr = delimiterField.getText();
    String instName = instanceChooser.getText().trim();
    String structName = structureChooser.getText().trim();
    
    DelimitedSource temp = new DelimitedSource(getConfig(), getDataSource(), data);
    temp.setDelimiter(delimStr);
    temp.setInstance(instName);
    temp.setStructure(structName);

    if (!structureMode) {
      temp.setEnabled(loadStructureBox.isSelected());
    }
    return temp;
  }
}
