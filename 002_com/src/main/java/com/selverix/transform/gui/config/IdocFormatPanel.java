/*
 * Configures an IDoc data format with one structure file and one instance file, either for a
 * source structure (structureMode true) or for a target. The constructor builds the choosers and
 * ends by loading them from the IdocSourceDef node. validateInput, getReferencedFiles and newData
 * then read the choosers directly.
 */
package com.selverix.transform.gui.config;

import java.util.Collection;

import javax.swing.Box;
import javax.swing.JPanel;

import com.selverix.framework.gui.PreferredHeightPanel;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.transform.gui.model.FormatNode;
import com.selverix.transform.gui.model.IdocSourceDef;

public class IdocFormatPanel extends ConfigPanel {

	private com.selverix.framework.gui.FileSelectorField instanceChooser;
	private com.selverix.framework.gui.FileSelectorField structureChooser;


	public IdocFormatPanel(DataFormatPanel host, boolean structureMode) {

		super(host, structureMode);

		// data must be set before loadFromData, at the end of the constructor, reads it.
		data = host.getDataFormat().getIdocFormat();

		setBorder(GuiUtils.createTitledBorder("dataFormatIDOC"));

		setLayout(new javax.swing.BoxLayout(this, javax.swing.BoxLayout.Y_AXIS));

		JPanel structurePanel = createStructurePanel();

		add(structurePanel);

		add(javax.swing.Box.createVerticalStrut(4));

		add(createInstancePanel());

		// Equal key-label widths line the two choosers up; the same width also indents the
		// load-structure check.
		java.awt.Dimension size = com.selverix.framework.gui.busy.GuiUtils.equalizeSizes(new javax.swing.JComponent[] { instanceChooser.getKeyLabel(), structureChooser.getKeyLabel() });

		// The load-structure check is added only in target mode, so loadStructureBox is set only
		// then.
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

		// As in createStructurePanel, the extra button row is shown only for a source structure
		// without a schema.
		if (structureMode && !host.hasSchema()) {

			JPanel p = new PreferredHeightPanel();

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

			// The key and the final flag follow the mode: "idocSourceInstance" with true for a
			// source structure, and "idocTargetInstance" with false otherwise.
			instanceChooser = new com.selverix.transform.gui.editors.LabeledTextField(structureMode ? "idocSourceInstance" : "idocTargetInstance", ext, structureMode);

		}

		return instanceChooser;

	}



	private javax.swing.JPanel createStructurePanel() {

		javax.swing.JPanel panel = new PreferredHeightPanel();

		panel.setLayout(new javax.swing.BoxLayout(panel, javax.swing.BoxLayout.Y_AXIS));

		panel.add(getStructureChooser());

		if (structureMode && !host.hasSchema()) {

			JPanel p = new PreferredHeightPanel();

			p.setLayout(new javax.swing.BoxLayout(p, javax.swing.BoxLayout.X_AXIS));

			p.add(Box.createHorizontalGlue());

			p.add(getResetButton());

			panel.add(p);
		}

		return panel;
	}



	public com.selverix.framework.gui.FileSelectorField getStructureChooser() {

		if (structureChooser == null) {

			String[][] ext = { { "extensionTXT", "txt", "descriptionTXT" }
			};

			structureChooser = new com.selverix.transform.gui.editors.LabeledTextField("idocStructureFile", ext, true);
		}

		return structureChooser;
	}



	public void loadFromData() {
	    if (!structureMode) getLoadStructureBox().setSelected(data.isEnabled());

		IdocSourceDef lookup = (IdocSourceDef) data;

		// Only the first entry of each file array is loaded, so both arrays must be non-empty.
		instanceChooser.setText(lookup.getInstanceFiles()[0]);

		structureChooser.setText(lookup.getStructureFiles()[0]);
	}



	/**
	 * The structure field must be filled and openable after project evaluation; an empty field
	 * reports "configStructureMandatory" and fails. The instance is optional and is checked only
	 * once the panel has a window root.
	 */
	public boolean validateInput() {

		String structure = structureChooser.getText().trim();

		if (structure.length() == 0) {

			String error = GuiResources.getDefaultString("configStructureMandatory");

			com.selverix.framework.gui.busy.GuiUtils.showErrorMessage(this, error, true);

			return false;
		}

		if (!GuiUtils.checkFileOpenable(this, getConfig().evaluate(structure))) {

			return false;
		}

		java.awt.Component root = javax.swing.SwingUtilities.getRoot(this);

		if (root != null) {

			String instance = instanceChooser.getText().trim();

			if (instance.length() > 0) {
				// A filled instance must be openable for a source structure and writable for a
				// target. Because && binds tighter than ||, each mode tests only its own
				// condition.
				if (structureMode && !GuiUtils.checkFileOpenable(this, getConfig().evaluate(instance))

				|| !structureMode && 
				
						!GuiUtils.checkWritable(this, getConfig().evaluate(instance), false)) {

					return false;
				}

			}
		}

		return true;
	}



	/**
	 * Collects trimmed, lower-cased paths in a HashSet, so names that differ only in case
	 * collapse; for example, "A.txt" and "a.txt" give one entry. The instance path counts only in
	 * structure mode.
	 */
	public Collection getReferencedFiles() {

		Collection files = new java.util.HashSet();

		String structure = structureChooser.getText().trim();

		if (structure.length() > 0) {

			files.add(structure.toLowerCase());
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

		String instance = instanceChooser.getText().trim();

		String structure = structureChooser.getText().trim();

		// A new node is built around the current one, and the trimmed field values are then copied
		// onto it.
		IdocSourceDef lookup = new IdocSourceDef(getConfig(), getDataSource(), data);

		lookup.setInstanceFile(instance);

		lookup.setStructureFile(structure);

		if (!structureMode) {

			// In target mode the constructor created loadStructureBox, so reading the field here
			// gives a non-null value.
			lookup.setEnabled(loadStructureBox.isSelected());
		}

		return lookup;
	}

}
