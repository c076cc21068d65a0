/*
 * Edits one RecordSet in a modal dialog: the constructor builds a RecordSetPanel whose fields
 * start from the record set's name, description, sequenced and required flags and max use, and
 * places it under a label row with a button bar below. checkInput copies every field back into
 * that same RecordSet object, so changes land directly in the caller's instance. The name goes
 * through the context's uniqueName only when it has changed.
 */
package com.selverix.transform.gui.dialogs;

import com.selverix.framework.gui.NonNegativeTextField;
import com.selverix.framework.gui.PreferredHeightPanel;
import com.selverix.framework.gui.UndoTextField;
import com.selverix.framework.gui.SelverixDialog;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.transform.gui.model.RecordSet;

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

public class FlattextRecordSetDialog extends SelverixDialog {

	private RecordSet recordSet;
	private RecordSetPanel panel;
	
	public FlattextRecordSetDialog(Dialog dialog, RecordSet recordSet) {
		super(dialog, true);
		this.recordSet = recordSet;
		String title = GuiResources.getDefaultString("flattextConfigWizardRecordSetDialogTitle");
		setTitle(title);
		Container contentPane = getContentPane();
		// recordSet must be set before this line because the panel constructor reads it, and the
		// panel must exist before createContentPanel, which wraps this field.
		panel = new RecordSetPanel(this); 
		contentPane.add(createContentPanel(), BorderLayout.CENTER);
		JPanel south = wrapWithSeparators((Component)createButtonPanel(true, true, true, HORIZONTAL), HORIZONTAL);
		contentPane.add(south, BorderLayout.SOUTH);
		setHelpPage("pageFlattextConfigWizardRecordSetDialog");
	}
	
	private JComponent createContentPanel() {
		JPanel content = new PreferredHeightPanel();		
		content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
		content.add(FlatTextConfigWizard.labelRow("flattextConfigWizardSpecifyRecordSet"));
		content.add(Box.createVerticalStrut(5));
		content.add(FlatTextConfigWizard.wrapWithMargin(panel));
		return content;
	}
	
	private static class RecordSetPanel extends PreferredHeightPanel {

		UndoTextField nameField;
		UndoTextField descriptionField;
		JCheckBox sequenceCheck;
		JCheckBox requiredCheck;
		NonNegativeTextField maxUseField;
		/**
		 * Back reference through which the panel reads and writes the edited dialog.recordSet.
		 */
		private final FlattextRecordSetDialog dialog;
		
		RecordSetPanel(FlattextRecordSetDialog dialog) {
			this.dialog = dialog;
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			JPanel row;
			JLabel nameLabel, descriptionLabel, maxUseLabel, checksLabel;
			row = new PreferredHeightPanel();
			row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
			add(row);
			nameField = new UndoTextField(dialog.recordSet.name, 10);
			nameField.lockHeight();
			nameLabel = GuiUtils.createLabelFor("flattextConfigWizardRecordSetName", nameField);
			row.add(nameLabel);
			row.add(nameField);
			row.add(Box.createHorizontalGlue());
			
			row = new PreferredHeightPanel();
			row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
			add(row);				
			descriptionField = new UndoTextField(dialog.recordSet.description, 40);
			descriptionField.lockHeight();
			descriptionLabel = GuiUtils.createLabelFor("flattextConfigWizardRecordSetDescription", descriptionField);
			row.add(descriptionLabel);
			row.add(descriptionField);
			row.add(Box.createHorizontalGlue());
			
			row = new PreferredHeightPanel();
			row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
			add(row);
			// An empty label fills the label column so the check boxes line up with the fields of
			// the other rows once the labels are equalized.
			checksLabel = new JLabel();
			row.add(checksLabel);
			sequenceCheck = GuiUtils.createCheckBox("flattextConfigWizardRecordSetSequence", dialog.recordSet.sequenced);
			row.add(sequenceCheck);
			requiredCheck = GuiUtils.createCheckBox("flattextConfigWizardRecordSetReq", dialog.recordSet.required);
			row.add(requiredCheck);
			row.add(Box.createHorizontalGlue());
			
			row = new PreferredHeightPanel();
			row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
			add(row);
			maxUseField = new NonNegativeTextField(dialog.recordSet.maxUse, 4);
			maxUseField.lockHeight();
			maxUseLabel = GuiUtils.createLabelFor("flattextConfigWizardRecordSetMaxUse", maxUseField);
			row.add(maxUseLabel);
			row.add(maxUseField);
			row.add(Box.createHorizontalGlue());

			// Giving all four labels one size makes each row's control start at the same x
			// position.
			GuiUtils.equalizeSizes(new JComponent[] {nameLabel, descriptionLabel, maxUseLabel, checksLabel});
		}
		
		RecordSet applyToRecordSet() {
			// Trimming means a field of "Header " against a stored name "Header" counts as
			// unchanged, so no renaming happens.
			String name = nameField.getText().trim();
			if (!name.equals(dialog.recordSet.name)) {
				// Only a changed name is passed to the context's uniqueName; an unchanged one is
				// kept as it is.
				dialog.recordSet.name = dialog.recordSet.context.uniqueName(name, true);
			}
			// The description is stored untrimmed, unlike the name.
			dialog.recordSet.description = descriptionField.getText();
			dialog.recordSet.sequenced = sequenceCheck.isSelected();
			dialog.recordSet.required = requiredCheck.isSelected();
			dialog.recordSet.maxUse = maxUseField.getIntValue();
			return dialog.recordSet;
		}
	}
	
	/**
	 * Always returns true, so the entered values are never rejected; the RecordSet is updated each
	 * time this check runs.
	 */
	protected boolean checkInput() {
		panel.applyToRecordSet();
		return true;
	}
	
}
