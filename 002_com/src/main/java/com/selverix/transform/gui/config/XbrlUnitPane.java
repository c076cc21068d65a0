/*
 * Edits one XBRL unit through a text field for the id and two combo boxes that choose the type and
 * measure from fixed constant lists. onChange writes each change straight into the unit model. The
 * constructor stacks the three rows and gives their labels equal sizes, and translate never
 * objects to removing the unit.
 */
package com.selverix.transform.gui.config;

import com.selverix.framework.gui.PreferredHeightPanel;
import com.selverix.framework.gui.Translator;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.transform.gui.editors.InputField;
import com.selverix.transform.gui.model.ProjectModel;
import com.selverix.transform.gui.model.XbrlUnit;

import java.awt.BorderLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Panel to display/edit single XBRL unit config data. 
 */
public class XbrlUnitPane extends AbstractSettingsPanel implements Translator
{
  private XbrlUnitTabbedPane owner; // Container
  private XbrlUnit unitModel; // Model

  private JTextField idField;
  private JLabel idLabel;
  private JComboBox typeCombo;
  private JLabel typeLabel;
  private JComboBox measureCombo;
  private JLabel measureLabel;

  public XbrlUnitPane(XbrlUnitTabbedPane owner, XbrlUnit unitModel)
  {
    this.owner = owner;
    this.unitModel = unitModel;

    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    add(createIdRow());
    add(Box.createVerticalStrut(8));
    add(createTypeRow());
    add(Box.createVerticalStrut(8));
    add(createMeasureRow());

    add(Box.createVerticalGlue());

    // The returned size is not used here, since no row needs indenting.
    GuiUtils.equalizeSizes(new JComponent[] {idLabel,typeLabel,measureLabel});

  }

  /**
   * GET.
   * @return Project.
   */
  public ProjectModel getConfig()
  {
    // Fetched from the owner on first use and kept in the inherited config field.
    if (config == null) config = owner.getProjectConfig();
    return config;
  }

  /**
   * GET.
   * @return Unit data model.
   */
  public XbrlUnit getUnitModel()
  {
    return unitModel;
  }

  public XbrlUnitTabbedPane getOwner()
  {
    return owner;
  }

  private JPanel createIdRow()
  {
    JPanel panel = new PreferredHeightPanel(new BorderLayout());
    panel.add(getIdField(), BorderLayout.CENTER);
    idLabel = GuiUtils.createLabelFor("xbrlUnitId", idField);
    panel.add(idLabel, BorderLayout.WEST);
    return panel;
  }

  public JTextField getIdField()
  {
    if (idField == null)
    {
      idField = new InputField();
      // Seeded before the document listener is attached, so the initial id is not reported as an
      // edit.
      idField.setText(unitModel.getUnitId());
      idField.getDocument().addDocumentListener(this);
    }
    return idField;
  }
  
  private JPanel createTypeRow()
  {
    JPanel panel = new PreferredHeightPanel(new BorderLayout());
    panel.add(getTypeCombo(), BorderLayout.CENTER);
    typeLabel = GuiUtils.createLabelFor("xbrlUnitType", typeCombo);
    panel.add(typeLabel, BorderLayout.WEST);
    return panel;
  }

  public JComboBox getTypeCombo()
  {
    if (typeCombo==null)
    {
      typeCombo = new JComboBox(XbrlUnit.TYPE_CONSTANTS);
      // The listener is attached before the initial selection is made, and JComboBox fires an
      // action event when its selection is set, so this first selection is also reported to the
      // pane.
      typeCombo.addActionListener(this);
      String type = unitModel.getType();
      // Expects a non-null type, and an empty one selects the first constant. A stored type
      // missing from TYPE_CONSTANTS leaves the selection unchanged, because a non-editable
      // JComboBox ignores unknown items, so the first constant is shown while the model keeps its
      // own value.
      if (type.length()==0) typeCombo.setSelectedIndex(0); else
        typeCombo.setSelectedItem(type);
    }
    return typeCombo;  
  }

  private JPanel createMeasureRow()
  {
    JPanel panel = new PreferredHeightPanel(new BorderLayout());
    panel.add(getMeasureCombo(), BorderLayout.CENTER);
    measureLabel = GuiUtils.createLabelFor("xbrlUnitMeasure", measureCombo);
    panel.add(measureLabel, BorderLayout.WEST);
    return panel;
  }

  public JComboBox getMeasureCombo()
  {
    if (measureCombo==null)
    {
      measureCombo = new JComboBox(XbrlUnit.MEASURE_CONSTANTS);
      measureCombo.addActionListener(this);
      String measure = unitModel.getMeasure();
      // Follows the same rules as the type: an empty value selects the first measure constant, and
      // an unlisted one leaves the selection unchanged.
      if (measure.length()==0) measureCombo.setSelectedIndex(0); else
        measureCombo.setSelectedItem(measure);
    }
    return measureCombo;  
  }
  
  public void onChange(Object obj)
  {
    // idField must already exist; during construction it does, because the id row is built before
    // either combo can report a selection.
    if (obj==idField.getDocument())
    {
      unitModel.setUnitId(idField.getText());
    } else
    if (obj==typeCombo)
    {
      unitModel.setType((String)typeCombo.getSelectedItem());
    } else
    if (obj==measureCombo)
    {
      unitModel.setMeasure((String)measureCombo.getSelectedItem());
    } 
    
  }

  /**
   *  Reason against removing this unit; null means it may be removed.
   */
  public String translate(String id)
  {
    return null;
  }

}
