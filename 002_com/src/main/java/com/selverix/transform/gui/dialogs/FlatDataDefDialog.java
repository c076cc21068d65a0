/*
 * Runs a modal dialog that edits the name and description of a FlatDataDef in place. The nested
 * RecordSetPanel builds both text fields from the config's current values. checkInput copies the
 * edited values back into that same config object before returning true.
 */
package com.selverix.transform.gui.dialogs;

import com.selverix.framework.gui.PreferredHeightPanel;
import com.selverix.framework.gui.UndoTextField;
import com.selverix.framework.gui.SelverixDialog;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.transform.gui.model.FlatDataDef;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class FlatDataDefDialog extends SelverixDialog
{

  /**
   * Shared with RecordSetPanel, which reads and writes its name and description directly, so the
   * caller's object changes when checkInput runs.
   */
  private FlatDataDef            config;

  private RecordSetPanel         recordSetPanel;

  public FlatDataDefDialog(Dialog owner, FlatDataDef config)
  {
    super(owner, true);
    this.config = config;

    String title =
      GuiResources.getDefaultString("flattextConfigFlatDataDefDialogTitle");
    setTitle(title);

    Container cp = getContentPane();

    // Created after config is assigned because the panel reads config.name and config.description
    // in its constructor, and before createContentPanel, which wraps this panel.
    this.recordSetPanel = new RecordSetPanel(this);

    cp.add(this.createContentPanel(), BorderLayout.CENTER);

    JPanel south = wrapWithSeparators((Component) createButtonPanel(true, true, true, HORIZONTAL), HORIZONTAL);
    cp.add(south, BorderLayout.SOUTH);

    this.setHelpPage("pageFlattextConfigFlatDataDefDialog");
  }

  private JComponent createContentPanel()
  {
    JPanel panel = new PreferredHeightPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

    panel.add(FlatTextConfigWizard.labelRow("flattextConfigFlatDataDefDialogLabel"));
    panel.add(Box.createVerticalStrut(5));
    panel.add(FlatTextConfigWizard.wrapWithMargin(recordSetPanel));

    return panel;
  }

  /**
   * Static, so it reaches the config only through the dialog reference passed to its constructor.
   */
  private static class RecordSetPanel extends PreferredHeightPanel
  {
    UndoTextField nameField;

    UndoTextField descriptionField;

    private final FlatDataDefDialog dialog;

    RecordSetPanel(FlatDataDefDialog dialog)
    {
      this.dialog = dialog;

      this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

      JPanel p = new PreferredHeightPanel();
      p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
      this.add(p);

      this.nameField = new UndoTextField(dialog.config.name, 10);
      this.nameField.lockHeight();
      JLabel lName =
        GuiUtils.createLabelFor("flattextConfigWizardRecordSetName", nameField);
      p.add(lName);
      p.add(this.nameField);
      p.add(Box.createHorizontalGlue());

      p = new PreferredHeightPanel();
      p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
      this.add(p);

      this.descriptionField =
        new UndoTextField(dialog.config.description, 40);
      this.descriptionField.lockHeight();
      JLabel lDescription =
        GuiUtils.createLabelFor(
          "flattextConfigWizardRecordSetDescription",
          this.descriptionField);
      p.add(lDescription);
      p.add(this.descriptionField);
      p.add(Box.createHorizontalGlue());

      GuiUtils.equalizeSizes(new JComponent[] { lName, lDescription });
    }

    // A blank name leaves the current one unchanged.
    FlatDataDef collectRecordSet()
    {
      // A name of " orders " is trimmed to "orders" and passed through FlatDataDef.sanitize; the
      // description is stored untrimmed, even when empty.
      String name = this.nameField.getText().trim();
      if (name.length() > 0)
      {
        this.dialog.config.name = FlatDataDef.sanitize(name);
      }
      this.dialog.config.description = this.descriptionField.getText();

      return this.dialog.config;
    }
  }

  /**
   * Always returns true, since no field is validated; the config returned by collectRecordSet is
   * not used here.
   */
  protected boolean checkInput()
  {
    this.recordSetPanel.collectRecordSet();

    return true;
  }
}
