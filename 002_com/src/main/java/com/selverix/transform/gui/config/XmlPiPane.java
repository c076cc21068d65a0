/*
 * Edits one XML processing-instruction definition through a target field, a parameter table, and a
 * toolbar whose Refresh button renders the instruction into a preview label. Typing in the target
 * writes it to the model at once. Leaving the field, or the ENTER action that reports the field
 * itself, reloads the text from the model. The constructor clicks Refresh once so the preview is
 * filled from the start, and translate names the formatter that blocks removal.
 */
package com.selverix.transform.gui.config;

import com.selverix.framework.gui.Actions;
import com.selverix.framework.gui.NamedActionButton;
import com.selverix.framework.gui.PreferredHeightPanel;
import com.selverix.framework.gui.SeparatorToolBar;
import com.selverix.framework.gui.Translator;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.framework.gui.table.ListEditPanel;
import com.selverix.transform.gui.editors.InputField;
import com.selverix.transform.gui.model.ProcessingInstructionDef;
import com.selverix.transform.gui.model.ProjectModel;
import com.selverix.transform.gui.model.XmlFormatter;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
    This pane is used to edit a pi.
 */
public class XmlPiPane extends AbstractSettingsPanel implements Translator
{
  private ElementTabbedPane owner;
  private ProcessingInstructionDef model;
  private JTextField targetField;

  /**
   * Parameter editor bound to the same model and shown inside a ListEditPanel.
   */
  private ParameterTable container;
  private JButton refreshButton;
  private Action refreshAction;
  private JLabel previewLabel;

  public XmlPiPane(ElementTabbedPane owner, ProcessingInstructionDef model)
  {
    this.owner = owner;
    this.model = model;

    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    add(createTargetRow());
    add(Box.createVerticalStrut(4));

    {
    // The inner block only limits the scope of listPanel.
    container = new ParameterTable(this,model);
    ListEditPanel listPanel = new ListEditPanel(container);
    listPanel.setBorder(GuiUtils.createTitledBorder("piData"));
    add(listPanel);
    }

    add(Box.createVerticalStrut(8));
    add(createToolbarRow());
    add(Box.createVerticalGlue());

    // Must come after createToolbarRow, because the refresh action writes to previewLabel directly
    // and the label exists only once the toolbar has been built.
    refreshButton.doClick();
  }
  
  public ProjectModel getConfig()
  {
    if (config == null) config = owner.getConfigData();
    return config;
  }
  
  public ElementTabbedPane getOwner()
  {
    return owner;
  }
  

  /**
   * Getter.
   * @return Parameter table.
   */
  public ParameterTable getContainer()
  {
    return container;
  }

  private JPanel createTargetRow()
  {
    JPanel panel = new PreferredHeightPanel(new BorderLayout());
    panel.add(getTargetField(),BorderLayout.CENTER);
    JLabel lTarget = GuiUtils.createLabelFor("piTarget",targetField);
    panel.add(lTarget,BorderLayout.WEST);
    return panel;
  }

  public JTextField getTargetField()
  {
    if (targetField==null)
    {
      targetField = new InputField();
      targetField.setText(model.getTarget());
      targetField.addActionListener(this); // for ENTER
      targetField.addFocusListener(new FocusListener()
          {
            public void focusGained(FocusEvent e) {}
            // The event source is targetField, so onChange takes its second branch and puts the
            // model's target back into the field.
            public void focusLost(FocusEvent e)
            {
              onChange(e.getSource());
            }
          });
      // Each document change writes the current text to the model, so the model already holds the
      // typed text before focus is lost.
      targetField.getDocument().addDocumentListener(this);
    }
    return targetField;
  }

  private JComponent createToolbarRow()
  {
    JPanel panel = new PreferredHeightPanel(new BorderLayout());
    SeparatorToolBar toolBar = new SeparatorToolBar();
    toolBar.setFloatable(false);
    toolBar.add(getRefreshButton());
    toolBar.add(getPreviewLabel());
    panel.add(toolBar,BorderLayout.CENTER);
    return panel;
  }

  /**
   * Getter.
   * @return PI preview label.
   */
  public JLabel getPreviewLabel()
  {
    if (previewLabel==null)
    {
      previewLabel = new JLabel();
    }
    return previewLabel;
  }

  public JButton getRefreshButton()
  {
    if (refreshButton==null)
    {
      refreshButton = new NamedActionButton(getRefreshAction());
    }
    return refreshButton;
  }

  /**
   * Getter for action of Refresh button.
   * @return Refresh button's action.
   */
  public Action getRefreshAction()
  {
    if (refreshAction==null)
    {
      ActionListener listener = new ActionListener()
      {
        public void actionPerformed(ActionEvent event)
        {
          // This action is the only place in this pane that sets the preview text, so the preview
          // shows the model as of the last Refresh click.
          previewLabel.setText(model.toPiString());
        }
      };
      refreshAction = Actions.createActionWithIcon(listener,
          "refreshIt","piPreview", 0,0);
    }
    return refreshAction;
  }

  /**
   * Restore values from model and save them back.
   * @param obj  Control which has changed.
   */
  public void onChange(Object obj)
  {
    // A document change copies the field into the model. A report from the field itself, on focus
    // loss or ENTER, copies the model back into the field.
    if (obj==targetField.getDocument())
    { model.setTarget(targetField.getText()); } else
    if (obj==targetField)
    { targetField.setText(model.getTarget()); }
  }

  public String translate(String id)
  {
    // Returns a reason naming the formatter found by findFormatter, or null when there is none,
    // which means removal is not blocked.
    XmlFormatter formatter = model.findFormatter();
    if (formatter!=null)
    {
      return GuiResources.format("confirmRemovingReasonXMLPI",
          new String[] {formatter.getName()});
    }
    else return null;
  }

}
