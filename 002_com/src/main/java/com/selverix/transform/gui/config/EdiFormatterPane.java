/*
 * Edits one EDI formatter model through four text fields and two checkboxes, writing each edit
 * straight into the model. The constructor stacks the rows vertically, then gives the four
 * delimiter and escape labels equal sizes and uses the returned width to indent both checkbox rows
 * so they line up with the fields. Every control is registered with this pane as listener, and
 * onChange maps the reported document or checkbox to the matching model setter. translate gives
 * the reason this formatter cannot be removed, or null.
 */
package com.selverix.transform.gui.config;

import com.selverix.framework.gui.PreferredHeightPanel;
import com.selverix.framework.gui.Translator;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.transform.gui.editors.InputField;
import com.selverix.transform.gui.model.DataFormat;
import com.selverix.transform.gui.model.EDIFormatter;
import com.selverix.transform.gui.model.ProjectModel;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * This pane is used to edit a EDI-formatter object.
 */
public class EdiFormatterPane extends AbstractSettingsPanel implements Translator
{
  /**
   * Tab container that created this pane; the project is reached through it.
   */
  private EdiFormatterTabs owner; // Container
  /**
   * Formatter edited in place; onChange writes every change to it directly.
   */
  private EDIFormatter model; // Model

  private JTextField segmentDelimiterField;
  private JLabel segmentDelimiterLabel;
  private JCheckBox segmentLineCheck;
  private JTextField elementDelimiterField;
  private JLabel elementDelimiterLabel;
  private JTextField componentDelimiterField;
  private JLabel componentDelimiterLabel;
  private JTextField escapeField;
  private JLabel escapeLabel;
  private JCheckBox ignoreCheck;

  public EdiFormatterPane(EdiFormatterTabs owner, EDIFormatter model)
  {
    this.owner = owner;
    this.model = model;

    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    add(createSegmentDelimiterRow());
    add(Box.createVerticalStrut(4));
    JPanel panelSegmentLine = createSegmentLineRow();
    add(panelSegmentLine);
    add(Box.createVerticalStrut(8));
    add(createElementDelimiterRow());
    add(Box.createVerticalStrut(8));
    add(createComponentDelimiterRow());
    add(Box.createVerticalStrut(8));
    add(createEscapeRow());
    add(Box.createVerticalStrut(8));

    // Must run only after all four label rows are built, because the labels are assigned inside
    // the row builders and would still be null before that. For example, a returned width of 120
    // gives the ignore row and the segment-line row a 120-pixel left strut each, so both
    // checkboxes start where the text fields start.
    Dimension size = GuiUtils.equalizeSizes(new JComponent[] {
      segmentDelimiterLabel,elementDelimiterLabel,
      componentDelimiterLabel,escapeLabel});
    add(createIgnoreRow(size.width));

    add(Box.createVerticalGlue());

    // The segment-line row was added before the label width was known, so its indenting strut is
    // inserted only now.
    panelSegmentLine.add(Box.createHorizontalStrut(size.width), BorderLayout.WEST);
  }

  /**
   * Getter for project, in which this model is stored.
   * @return Project.
   */
  public ProjectModel getConfig()
  {
    // Looked up from the owner on the first call and kept in the inherited config field
    // afterwards.
    if (config == null) config = owner.getProject();
    return config;
  }

  /**
   * GET.
   * @return EDI formatter.
   */
  public EDIFormatter getModel()
  {
    return model;
  }

  public EdiFormatterTabs getOwner()
  {
    return owner;
  }

  private JPanel createSegmentDelimiterRow()
  {
    JPanel panel = new PreferredHeightPanel(new BorderLayout());
    panel.add(getSegmentDelimiterField(), BorderLayout.CENTER);
    // The field is read directly here and is non-null only because getSegmentDelimiterField() ran
    // on the line above; the other row builders rely on the same order.
    segmentDelimiterLabel = GuiUtils.createLabelFor("ediFormatterSegmentDelimiter", segmentDelimiterField);
    panel.add(segmentDelimiterLabel, BorderLayout.WEST);
    return panel;
  }

  public JTextField getSegmentDelimiterField()
  {
    if (segmentDelimiterField == null)
    {
      segmentDelimiterField = new InputField();
      // Text is seeded before the document listener is attached, so this initial value is not
      // reported back as an edit.
      segmentDelimiterField.setText(model.getSegmentDelimiter());
      segmentDelimiterField.getDocument().addDocumentListener(this);
    }
    return segmentDelimiterField;
  }

  private JPanel createSegmentLineRow()
  {
    JPanel panel = new PreferredHeightPanel(new BorderLayout());
    panel.add(getSegmentLineCheck(), BorderLayout.CENTER);
    return panel;
  }

  public JCheckBox getSegmentLineCheck()
  {
    if (segmentLineCheck == null)
    {
      segmentLineCheck = GuiUtils.createCheckBox("ediFormatterSegmentLine",true);
      // setSelected fires no action event, so seeding the box from the model does not reach
      // onChange.
      segmentLineCheck.setSelected(model.isSegmentLine());
      segmentLineCheck.addActionListener(this);
    }
    return segmentLineCheck;
  }

  private JPanel createElementDelimiterRow()
  {
    JPanel panel = new PreferredHeightPanel(new BorderLayout());
    panel.add(getElementDelimiterField(), BorderLayout.CENTER);
    elementDelimiterLabel = GuiUtils.createLabelFor("ediFormatterElementDelimiter", elementDelimiterField);
    panel.add(elementDelimiterLabel, BorderLayout.WEST);
    return panel;
  }

  public JTextField getElementDelimiterField()
  {
    if (elementDelimiterField == null)
    {
      elementDelimiterField = new InputField();
      elementDelimiterField.setText(model.getElementDelimiter());
      elementDelimiterField.getDocument().addDocumentListener(this);
    }
    return elementDelimiterField;
  }

  private JPanel createComponentDelimiterRow()
  {
    JPanel panel = new PreferredHeightPanel(new BorderLayout());
    panel.add(getComponentDelimiterField(), BorderLayout.CENTER);
    componentDelimiterLabel = GuiUtils.createLabelFor("ediFormatterComponentDelimiter", componentDelimiterField);
    panel.add(componentDelimiterLabel, BorderLayout.WEST);
    return panel;
  }

  public JTextField getComponentDelimiterField()
  {
    if (componentDelimiterField == null)
    {
      componentDelimiterField = new InputField();
      componentDelimiterField.setText(model.getComponentDelimiter());
      componentDelimiterField.getDocument().addDocumentListener(this);
    }
    return componentDelimiterField;
  }

  private JPanel createEscapeRow()
  {
    JPanel panel = new PreferredHeightPanel(new BorderLayout());
    panel.add(getEscapeField(), BorderLayout.CENTER);
    escapeLabel = GuiUtils.createLabelFor("ediFormatterEscapeCharacter", escapeField);
    panel.add(escapeLabel, BorderLayout.WEST);
    return panel;
  }

  public JTextField getEscapeField()
  {
    if (escapeField == null)
    {
      escapeField = new InputField();
      escapeField.setText(model.getEscapeCharacter());
      escapeField.getDocument().addDocumentListener(this);
    }
    return escapeField;
  }

  private JPanel createIgnoreRow(int width)
  {
    JPanel panel = new PreferredHeightPanel(new BorderLayout());
    panel.add(Box.createHorizontalStrut(width), BorderLayout.WEST);
    panel.add(getIgnoreCheck(), BorderLayout.CENTER);
    return panel;
  }

  public JCheckBox getIgnoreCheck()
  {
    if (ignoreCheck == null)
    {
      ignoreCheck = GuiUtils.createCheckBox("ediFormatterIgnoreNTESegment",true);
      // Seeded the same way as the segment-line box, again without firing an action event.
      ignoreCheck.setSelected(model.isIgnoreNTESegment());
      ignoreCheck.addActionListener(this);
    }
    return ignoreCheck;
  }

  /**
   * Restore values from model and save them back.
   * @param obj  Control which has changed.
   */
  public void onChange(Object obj)
  {
    // Matches the reported object by identity: text fields report their Document, checkboxes
    // report themselves. Every control must already exist; an object matching none of them is
    // ignored.
    if (obj==segmentDelimiterField.getDocument())
    { model.setSegmentDelimiter(segmentDelimiterField.getText()); } else
    if (obj==segmentLineCheck)
    { model.setSegmentLine(segmentLineCheck.isSelected()); } else
    if (obj==elementDelimiterField.getDocument())
    { model.setElementDelimiter(elementDelimiterField.getText()); } else
    if (obj==componentDelimiterField.getDocument())
    { model.setComponentDelimiter(componentDelimiterField.getText()); } else
    if (obj==escapeField.getDocument())
    { model.setEscapeCharacter(escapeField.getText()); } else
    if (obj==ignoreCheck)
    { model.setIgnoreNTESegment(ignoreCheck.isSelected()); }
  }

  public String translate(String id)
  {
    // The result depends only on the model. A match for findMatchingData(true) yields a fixed
    // message with no name. Otherwise a match for findMatchingData(false) yields a message
    // carrying that data format's name. No match at all yields null.
    DataFormat data = model.findMatchingData(true);
    if (data!=null)
    {
      return GuiResources.getDefaultString("confirmRemovingReasonSourceEDI");
    }
    else
    {
      data = model.findMatchingData(false);
      if (data!=null)
      {
        return GuiResources.format("confirmRemovingReasonTargetEDI",new String[] {data.getName()});
      }
    }
    return null;
  }
}
