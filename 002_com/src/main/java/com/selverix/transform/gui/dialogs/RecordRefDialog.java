/*
 * A modal dialog for editing one record reference: its description, its ignored, indexed and
 * required flags, and its maximum use count. The constructor stores the reference, builds the
 * field panel from the reference's current values, then lays out a heading label, that panel and a
 * button row. When checkInput runs, the panel copies every widget's value back into that same
 * RecordReference object, so the caller's instance is changed in place rather than replaced.
 */
package com.selverix.transform.gui.dialogs;

import com.selverix.framework.gui.NonNegativeTextField;
import com.selverix.framework.gui.PreferredHeightPanel;
import com.selverix.framework.gui.UndoTextField;
import com.selverix.framework.gui.SelverixDialog;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.transform.gui.model.RecordReference;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class RecordRefDialog extends SelverixDialog {
  /**
   * Shared with RecordRefPanel through its owner link; the panel reads initial values from it and
   * later overwrites them.
   */
  private RecordReference recordRef;

  private RecordRefDialog.RecordRefPanel panel;

  public RecordRefDialog(Dialog owner, RecordReference recordRef) {
    super(owner, true);
    this.recordRef = recordRef;
    String title = GuiResources.getDefaultString("flattextConfigWizardRecordRefDialogTitle");
    setTitle(title);
    Container c = getContentPane();
    // Must be created before buildContent runs, because buildContent adds this.panel and would
    // otherwise add a null component.
    panel = new RecordRefPanel(this);
    c.add(buildContent(), BorderLayout.CENTER);
    Component buttons = createButtonPanel(true, true, true, HORIZONTAL);
    JPanel pButtons = wrapWithSeparators(buttons, HORIZONTAL);
    c.add(pButtons, BorderLayout.SOUTH);
    setHelpPage("pageFlattextConfigWizardRecordRefDialog");
  }

  private JComponent buildContent() {
    JPanel panel = new PreferredHeightPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    JPanel p = new PreferredHeightPanel(new BorderLayout());
    // The referenced definition's name is passed as an argument for the heading text.
    String[] args = new String[] { recordRef.definition.name };
    JLabel l = GuiUtils.createLabel("flattextConfigWizardSpecifyRecordRef", null, args);
    p.add(l, BorderLayout.WEST);
    panel.add(p);
    panel.add(Box.createVerticalStrut(5));
    // this.panel is the field panel; the plain name panel here refers to the local container being
    // built.
    panel.add(FlatTextConfigWizard.wrapWithMargin(this.panel));
    return panel;
  }

  private static class RecordRefPanel extends PreferredHeightPanel {
    UndoTextField descriptionField;
    JCheckBox ignoreCheck;
    JCheckBox indexCheck;
    JCheckBox requiredCheck;
    NonNegativeTextField maxUseField;
    private final RecordRefDialog owner;

    RecordRefPanel(RecordRefDialog owner) {
      this.owner = owner;
      setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
      JPanel p = new PreferredHeightPanel();
      p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
      add(p);

      // Each widget starts from the reference's current value, so the dialog opens showing the
      // existing settings; 40 is the column width.
      descriptionField = new UndoTextField(owner.recordRef.description, 40);
      descriptionField.lockHeight();
      JLabel lDescription = GuiUtils.createLabelFor("flattextConfigWizardRecordRefDescription", descriptionField);
      p.add(lDescription);
      p.add(descriptionField);
      p.add(Box.createHorizontalGlue());

      p = new PreferredHeightPanel();
      p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
      add(p);
      // An empty label on the checkbox row, sized together with the description and max-use labels
      // below.
      JLabel lChecks = new JLabel();
      p.add(lChecks);
      ignoreCheck = GuiUtils.createCheckBox("flattextConfigWizardRecordRefIgnore", owner.recordRef.ignored);
      p.add(ignoreCheck);
      indexCheck = GuiUtils.createCheckBox("flattextConfigWizardRecordRefIndex", owner.recordRef.indexed);
      p.add(indexCheck);
      requiredCheck = GuiUtils.createCheckBox("flattextConfigWizardRecordRefReq", owner.recordRef.required);
      p.add(requiredCheck);
      p.add(Box.createHorizontalGlue());

      p = new PreferredHeightPanel();
      p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
      add(p);
      // Starts from the current maxUse with a 4-column width.
      maxUseField = new NonNegativeTextField(owner.recordRef.maxUse, 4);
      maxUseField.lockHeight();
      JLabel lMaxUse = GuiUtils.createLabelFor("flattextConfigWizardRecordRefMaxUse", maxUseField);
      p.add(lMaxUse);
      p.add(maxUseField);
      p.add(Box.createHorizontalGlue());

      GuiUtils.equalizeSizes(new JComponent[] { lDescription, lMaxUse, lChecks });
    }

    // Writes the edited values back into the record reference.
    RecordReference collect() {
      // All five fields are overwritten unconditionally, even ones the user did not touch.
      owner.recordRef.description = descriptionField.getText();
      owner.recordRef.ignored = ignoreCheck.isSelected();
      owner.recordRef.indexed = indexCheck.isSelected();
      owner.recordRef.required = requiredCheck.isSelected();
      owner.recordRef.maxUse = maxUseField.getIntValue();
      return owner.recordRef;
    }
  }

  @Override
  protected boolean checkInput() {
    // The returned reference is the same recordRef field, so it is not kept; checkInput returns
    // true after every collect.
    panel.collect();
    return true;
  }
}
