/*
 * Configures an HL7 data format, either as a source structure (structureMode true) or as a target.
 * The constructor lays out file choosers for the structure, data type, batch and instance files,
 * then loadFromData copies the stored HL7Config into them. validateInput checks those fields
 * against the file system, getReferencedFiles lists them, and newData builds a fresh HL7Config
 * from the current widget values. These methods read the widget fields directly, so the
 * constructor must have run first.
 */
package com.selverix.transform.gui.config;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import com.selverix.framework.gui.PreferredHeightPanel;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.transform.gui.model.FormatNode;
import com.selverix.transform.gui.model.HL7Config;

public class Hl7FormatPanel extends ConfigPanel {

	private com.selverix.framework.gui.FileSelectorField instanceChooser;
	private com.selverix.framework.gui.FileSelectorField structureChooser;
	private com.selverix.framework.gui.FileSelectorField batchChooser;
	private com.selverix.framework.gui.FileSelectorField dataTypeChooser;
	private javax.swing.JLabel batchSpacerLabel;
	/**
	 * Its selection enables or disables the batch chooser through the listener added in
	 * getUseBatchCheck.
	 */
	JCheckBox useBatchCheck;
	private javax.swing.JCheckBox validatingCheck;


	public Hl7FormatPanel(DataFormatPanel host, boolean structureMode) {

		super(host, structureMode);

		// Taken from the host's data format; loadFromData and newData both read it.
		data = host.getDataFormat().getHl7Format();

		setBorder(GuiUtils.createTitledBorder("dataFormatHL7"));

		setLayout(new javax.swing.BoxLayout(this, javax.swing.BoxLayout.Y_AXIS));

		JPanel structurePanel = createStructurePanel();

		add(structurePanel);

		add(javax.swing.Box.createVerticalStrut(4));

		add(createInstancePanel());

		// batchSpacerLabel is an empty label, so equalizing it with the choosers' key labels gives
		// it their width and indents the use-batch check under the chooser fields. The returned
		// width indents the remaining rows too.
		java.awt.Dimension size = com.selverix.framework.gui.busy.GuiUtils.equalizeSizes(new javax.swing .JComponent[] { instanceChooser.getKeyLabel(), batchChooser.getKeyLabel(), dataTypeChooser.getKeyLabel(), structureChooser.getKeyLabel(), batchSpacerLabel });

		// The validating row is always built so that validatingCheck exists for loadFromData and
		// newData, but it is shown only in target mode.
		javax.swing.JPanel pv = createValidatingRow(size.width);

		if (!structureMode) {

			add(javax.swing.Box.createVerticalStrut(8));

			add(pv);
		}

		// The load-structure check is added only in target mode, indented by the label width under
		// the structure rows; loadFromData and newData touch it only in that mode.
		if (!structureMode) {

			javax.swing.JPanel p = new PreferredHeightPanel(new java.awt.BorderLayout());

			p.add(javax.swing.Box.createHorizontalStrut(size.width), java.awt.BorderLayout.WEST);

			p.add(getLoadStructureBox(), java.awt.BorderLayout.CENTER);

			structurePanel.add(p);
		}

		buildPreparserPanel();

		add(Box.createVerticalGlue());

		loadFromData();
	}



	private javax.swing.JPanel createInstancePanel() {

		javax.swing.JPanel panel = new PreferredHeightPanel();

		panel.setLayout(new javax.swing.BoxLayout(panel, javax.swing.BoxLayout.Y_AXIS));

		panel.add(getOptionPanel());

		// The edit button row appears only for a source structure when the host reports no schema.
		if (structureMode && !host.hasSchema()) {

			javax.swing.JPanel p = new PreferredHeightPanel();

			p.setLayout(new javax.swing.BoxLayout(p, javax.swing.BoxLayout.X_AXIS));

			p.add(Box.createHorizontalGlue());

			p.add(getEditButton());

			panel.add(p);
		}

		return panel;
	}



	public com.selverix.framework.gui.FileSelectorField getOptionPanel() {

		if (instanceChooser == null) {

			String[][] ext = { { "extensionTXT", "txt", "descriptionTXT" }
			};

			// The key and the last argument follow the mode: "hl7SourceInstance" with true in
			// structure mode, and "hl7TargetInstance" with false otherwise.
			instanceChooser = new com.selverix.transform.gui.editors.LabeledTextField(structureMode ? "hl7SourceInstance" : "hl7TargetInstance", ext, structureMode);
		}

		return instanceChooser;
	}



	private javax.swing.JPanel createStructurePanel() {

		javax.swing.JPanel panel = new PreferredHeightPanel();

		panel.setLayout(new javax.swing.BoxLayout(panel, javax.swing.BoxLayout.Y_AXIS));

		panel.add(getBatchChooser());

		panel.add(createBatchRow());

		panel.add(getDataTypeChooser());

		panel.add(getStructureChooser());

		if (structureMode && !host.hasSchema()) {

			javax.swing.JPanel p = new PreferredHeightPanel();

			p.setLayout(new javax.swing.BoxLayout(p, javax.swing.BoxLayout.X_AXIS));

			p.add(Box.createHorizontalGlue());

			p.add(getResetButton());

			panel.add(p);
		}

		return panel;
	}



	public com.selverix.framework.gui.FileSelectorField getBatchChooser() {

		if (batchChooser == null) {

			String[][] ext = { { "extensionXML", "xml", "descriptionXML" }, { "extensionDIC", "dic", "descriptionDIC" }
			};

			batchChooser = new com.selverix.transform.gui.editors.LabeledTextField("hl7BatchFile", ext, true);
		}

		return batchChooser;
	}



	public com.selverix.framework.gui.FileSelectorField getDataTypeChooser() {

		if (dataTypeChooser == null) {

			String[][] ext = { { "extensionXML", "xml", "descriptionXML" }, { "extensionDIC", "dic", "descriptionDIC" }
			};

			dataTypeChooser = new com.selverix.transform.gui.editors.LabeledTextField("hl7DataTypeFile", ext, true);
		}

		return dataTypeChooser;
	}



	public com.selverix.framework.gui.FileSelectorField getStructureChooser() {

		if (structureChooser == null) {

			String[][] ext = { { "extensionXML", "xml", "descriptionXML" }, { "extensionDIC", "dic", "descriptionDIC" }
			};

			structureChooser = new com.selverix.transform.gui.editors.LabeledTextField("hl7StructureFile", ext, true);
		}

		return structureChooser;
	}



	private javax.swing.JPanel createBatchRow() {

		javax.swing.JPanel panel = new PreferredHeightPanel(new java.awt.BorderLayout());

		// The field is assigned inline so the constructor can include this blank label when
		// equalizing sizes.
		panel.add(batchSpacerLabel = new javax.swing.JLabel(), java.awt.BorderLayout.WEST);

		panel.add(getUseBatchCheck(), java.awt.BorderLayout.CENTER);

		return panel;
	}



	public javax.swing.JCheckBox getUseBatchCheck() {

		if (useBatchCheck == null) {

			useBatchCheck = GuiUtils.createCheckBox("hl7UseBatch", true);

			useBatchCheck.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {

					// Disabling the chooser leaves its text in place. validateInput skips the
					// batch file when the check is off, but getReferencedFiles and newData still
					// read it.
					Hl7FormatPanel.this.getBatchChooser().setEnabled(Hl7FormatPanel.this.useBatchCheck.isSelected());
				}
			});
		}

		return useBatchCheck;
	}



	private javax.swing.JPanel createValidatingRow(int width) {

		javax.swing.JPanel panel = new PreferredHeightPanel(new java.awt.BorderLayout());

		panel.add(javax.swing.Box.createHorizontalStrut(width), java.awt.BorderLayout.WEST);

		panel.add(getValidatingCheck(), java.awt.BorderLayout.CENTER);

		return panel;
	}



	public javax.swing.JCheckBox getValidatingCheck() {

		if (validatingCheck == null) {

			validatingCheck = GuiUtils.createCheckBox("ediValidating", false);
		}

		return validatingCheck;
	}



	public void loadFromData() {
	    // Only target panels have a load-structure box to set.
	    if (!structureMode) getLoadStructureBox().setSelected(data.isEnabled());

		HL7Config hl7Config = (HL7Config) data;

		// Only the first instance file is shown.
		instanceChooser.setText(hl7Config.getInstanceFiles()[0]);

		// The structure array is read by position (0 structure, 1 data type, 2 batch), so it needs
		// at least three entries.
		String[] structure = hl7Config.getStructureFiles();

		structureChooser.setText(structure[0]);

		dataTypeChooser.setText(structure[1]);

		batchChooser.setText(structure[2]);

		useBatchCheck.setSelected(!hl7Config.isUseBatch());

		// toggles back to the stored value and fires the listener so the batch chooser state follows
		useBatchCheck.doClick();

		validatingCheck.setSelected(hl7Config.isValidating());
	}



	/**
	 * Checks run in order and stop at the first failure. Only the empty-structure case shows its
	 * message here; the file checks receive this panel as their parent.
	 */
	public boolean validateInput() {

		boolean useBatch = useBatchCheck.isSelected();

		String batch = batchChooser.getText().trim();

		String dataType = dataTypeChooser.getText().trim();

		String structure = structureChooser.getText().trim();

		if (structure.length() == 0) {

			String error = GuiResources.getDefaultString("configStructureMandatory");

			com.selverix.framework.gui.busy.GuiUtils.showErrorMessage(this, error, true);

			return false;
		}

		// An empty batch or data type field passes. Filled paths go through the project's evaluate
		// before the file check.
		if (useBatch && batch.length() > 0 && !GuiUtils.checkFileOpenable(this, getConfig().evaluate(batch))) {

			return false;
		}

		if (dataType.length() > 0 && !GuiUtils.checkFileOpenable(this, getConfig().evaluate(dataType))) {

			return false;
		}

		if (!GuiUtils.checkFileOpenable(this, getConfig().evaluate(structure))) {

			return false;
		}

		// The instance field is checked only when the panel sits in a window; getRoot returns null
		// while the panel is detached.
		java.awt.Component root = javax.swing.SwingUtilities.getRoot(this);

		if (root != null) {

			String instance = instanceChooser.getText().trim();

			// A filled instance must be openable in structure mode and writable in target mode.
			// For example, an unwritable target path fails, while an empty field always passes.
			if (instance.length() > 0 && (structureMode && !GuiUtils.checkFileOpenable(this, getConfig().evaluate(instance)) || !structureMode && !GuiUtils.checkWritable(this, getConfig().evaluate(instance), false))) {

				return false;
			}
		}

		return true;
	}



	/**
	 * Returns the trimmed, lower-cased paths in a HashSet, so empty fields are skipped and names
	 * that differ only in case count once. The instance is included only in structure mode.
	 */
	public Collection getReferencedFiles() {

		Collection files = new java.util.HashSet();

		String structure = structureChooser.getText().trim();

		if (structure.length() > 0) {

			files.add(structure.toLowerCase());
		}

		String batch = batchChooser.getText().trim();

		if (batch.length() > 0) {

			files.add(batch.toLowerCase());
		}

		String dataType = dataTypeChooser.getText().trim();

		if (dataType.length() > 0) {

			files.add(dataType.toLowerCase());
		}

		if (structureMode) {

			String instance = instanceChooser.getText().trim();

			if (instance.length() > 0) {

				files.add(instance.toLowerCase());
			}
		}

		return files;
	}



	protected FormatNode newData() {

		boolean useBatch = useBatchCheck.isSelected();

		String instance = instanceChooser.getText().trim();

		String batch = batchChooser.getText().trim();

		String dataType = dataTypeChooser.getText().trim();

		String structure = structureChooser.getText().trim();

		boolean validating = validatingCheck.isSelected();

		// The current node is passed to the constructor, and every widget value is then copied
		// onto the new node.
		HL7Config hl7Config = new HL7Config(getConfig(), getDataSource(), data);

		hl7Config.setInstance(instance);

		hl7Config.setStructure(structure);

		hl7Config.setBatch(batch);

		hl7Config.setDataType(dataType);

		hl7Config.setUseBatch(useBatch);

		hl7Config.setValidating(validating);

		if (!structureMode) {

			// loadStructureBox is read as a field. In target mode the constructor created it
			// through getLoadStructureBox, so it is not null here.
			hl7Config.setEnabled(loadStructureBox.isSelected());
		}

		return hl7Config;
	}

}
