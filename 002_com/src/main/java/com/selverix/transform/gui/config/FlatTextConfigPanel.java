/*
 * Edits the settings of a flat-text format node: a structure file, an instance file, a validating
 * flag and, for targets, a load-structure flag. The constructor stacks the widgets vertically,
 * leaving out the instance row when the host is embedded, and ends with loadFromData, which copies
 * the stored node into them. validateInput checks the typed paths, getReferencedFiles reports them
 * in lower case, and newData builds a fresh FlatTextSourceDef from the widget values. The config
 * wizard can overwrite both paths and sets a flag that makes the next newData mark its node dirty.
 */
package com.selverix.transform.gui.config;

import com.selverix.framework.gui.Actions;
import com.selverix.framework.gui.FileSelectorField;
import com.selverix.framework.gui.HoverButton;
import com.selverix.framework.gui.PreferredHeightPanel;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.transform.gui.Designer;
import com.selverix.transform.gui.dialogs.EditorDialog;
import com.selverix.transform.gui.dialogs.FlatTextConfigDialog;
import com.selverix.transform.gui.dialogs.FlattextConfigOpenDialog;
import com.selverix.transform.gui.editors.LabeledTextField;
import com.selverix.transform.gui.model.FormatNode;
import com.selverix.transform.gui.model.FlatTextSourceDef;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.HashSet;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

/**
 * A panel for entering the configuration of a flat file data source.
 */
public class FlatTextConfigPanel extends ConfigPanel {
	private FileSelectorField instanceChooser;

	private FileSelectorField structureChooser;

	private JCheckBox validatingCheckBox;

	private Action configWizardAction;

	private JButton configWizardButton;

	/**
	 * Set only when the second wizard dialog is accepted; newData reads it once, marks its node
	 * dirty and clears it.
	 */
	private transient boolean configChanged = false;

	/**
	 * Creates a new instance of FlatTextConfigPanel.
	 * 
	 * @param host
	 *            the panel that holds this
	 * @param structureMode
	 *            true if this configures a source
	 */
	public FlatTextConfigPanel(DataFormatPanel host, boolean structureMode) {
		super(host, structureMode);

		// data must be set before loadFromData, which casts it to FlatTextSourceDef.
		data = host.getDataFormat().getFlatTextFormat();
		setBorder(GuiUtils.createTitledBorder("dataFormatFLATTEXT"));

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		JPanel structurePanel = createStructurePanel();

		add(structurePanel);

		// Built even when the host is embedded and the panel is not added, because it creates
		// instanceChooser, which the label sizing and loadFromData read.
		JPanel instancePanel = createInstancePanel();

		if (!host.isEmbedded()) {
			add(Box.createVerticalStrut(4));
			add(instancePanel);
		}

		add(Box.createVerticalStrut(8));

		// make the labels of all fields line up for all cases
		Dimension size = GuiUtils.equalizeSizes(new JComponent[] {
				instanceChooser.getKeyLabel(),
				structureChooser.getKeyLabel() });

		// The width returned by equalizeSizes becomes the left indent of the checkbox rows, so
		// each checkbox lines up with the text fields rather than with the labels.
		add(createValidatingPanel(size.width));

		// create this now for next step (avoids addional null checks)
		getLoadStructureBox();

		// Put load structure checkbox if allowed/needed
		if (!structureMode && !host.isEmbedded()) {
			// Only target panels in a non-embedded host show the load-structure checkbox; it is
			// indented by the same label width and placed under the structure chooser.
			JPanel p = new PreferredHeightPanel(new BorderLayout());

			p.add(Box.createHorizontalStrut(size.width), BorderLayout.WEST);
			p.add(getLoadStructureBox(), BorderLayout.CENTER);
			structurePanel.add(p);
		}

		add(Box.createVerticalStrut(8));
		// Add line
		JSeparator separator = new JSeparator();
		// Limiting the maximum height to the preferred height stops BoxLayout from stretching the
		// separator to fill spare vertical space.
		separator.setMaximumSize(new Dimension(separator.getMaximumSize().width, separator.getPreferredSize().height));
		add(separator);
		add(Box.createVerticalStrut(4));

		// Add "configWizard" button
		add(createButtonPanel());

		buildPreparserPanel();

		// The glue takes any leftover height, so all rows stay packed at the top.
		add(Box.createVerticalGlue());

		// Must come after ALL widgets are created
		loadFromData();
	}

	private JPanel createButtonPanel() {
		JPanel result = new PreferredHeightPanel();
		result.setLayout(new BoxLayout(result, BoxLayout.X_AXIS));
		result.add(Box.createHorizontalGlue());
		result.add(getConfigWizardButton());
		return result;
	}

	public JButton getConfigWizardButton() {
		// Created once on first call; the button takes its text, tooltip and handler from the
		// shared wizard action.
		if (configWizardButton == null) {
			configWizardButton = new HoverButton(getConfigWizardAction());
		}
		return configWizardButton;
	}

	public Action getConfigWizardAction() {
		if (configWizardAction == null) {
			ActionListener aListener = new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					showConfigWizard();
				}
			};
			configWizardAction = Actions.createActionNoIcon(aListener,
					"flattextConfigWizard", "flattextConfigWizardToolTip",
					0, 0);
		}
		return configWizardAction;
	}

	/**
	 * Bring up the Config Wizard dialog.
	 */
	private void showConfigWizard() {
		// The selection dialog opens with the current paths, and each path is copied back only if
		// its field was enabled there. Accepting the selection dialog alone updates the texts but
		// leaves configChanged unset.
		JFrame mainFrame = Designer.getMainFrame();
		FlattextConfigOpenDialog wizardSelectionDialog = new FlattextConfigOpenDialog(
				mainFrame, instanceChooser.getText(), structureChooser
						.getText());

		wizardSelectionDialog.show();
		if (wizardSelectionDialog.isAccepted()) {
			if (wizardSelectionDialog.getStructureField().isEnabled()) {
				structureChooser.setText(wizardSelectionDialog
						.getStructureField().getText());
			}
			if (wizardSelectionDialog.getInstanceField().isEnabled()) {
				instanceChooser.setText(wizardSelectionDialog
						.getInstanceField().getText());
			}
			// The simple choice opens FlatTextConfigDialog; any other choice opens EditorDialog,
			// passing whether the complex option was picked.
			if (wizardSelectionDialog.getSimpleRadio().isSelected()) {
				FlatTextConfigDialog dlg = new FlatTextConfigDialog(mainFrame,
						instanceChooser.getText(), structureChooser.getText());

				dlg.show();
				if (dlg.isAccepted()) {
					structureChooser.setText(dlg.getStructureField().getText());
					instanceChooser.setText(dlg.getInstanceField().getText());
					configChanged = true;
				}
			} else {
				EditorDialog editorDialog = new EditorDialog(mainFrame,
						wizardSelectionDialog.getComplexRadio().isSelected(),
						instanceChooser.getText(), structureChooser.getText());

				editorDialog.show();
				if (editorDialog.isAccepted()) {
					structureChooser.setText(editorDialog.getFileField()
							.getText());
					// The editor dialog may have no flat file; in that case the instance text
					// is left unchanged.
					if (editorDialog.getFlatFile() != null) {
						instanceChooser.setText(editorDialog.getFlatFile()
								.getSource());
					}
					configChanged = true;
				}
			}
		}
	}

	private JPanel createInstancePanel() {
		JPanel panel = new PreferredHeightPanel();

		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(getOptionPanel());

		// The edit button appears only for sources in a non-embedded host.
		if (structureMode && !host.isEmbedded()) {
			JPanel p = new PreferredHeightPanel();

			p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
			p.add(Box.createHorizontalGlue());
			p.add(getEditButton());
			panel.add(p);
		}

		return panel;
	}

	public FileSelectorField getOptionPanel() {
		if (instanceChooser == null) {
			String[][] ext = { { "extensionTXT", "txt", "descriptionTXT" } };

			// The label key depends on whether this panel configures a source or a target.
			instanceChooser = new LabeledTextField(structureMode ? "flattextSourceInstance"
					: "flattextTargetInstance", ext, structureMode);
		}

		return instanceChooser;
	}

	private JPanel createStructurePanel() {
		JPanel panel = new PreferredHeightPanel();

		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(getStructureChooser());

		if (structureMode && !host.isEmbedded()) {
			JPanel p = new PreferredHeightPanel();

			p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
			p.add(Box.createHorizontalGlue());
			p.add(getResetButton());
			panel.add(p);
		}

		return panel;
	}

	public FileSelectorField getStructureChooser() {
		if (structureChooser == null) {
			String[][] ext = { { "extensionFXD", "fxd", "descriptionFXD" }, };

			structureChooser = new LabeledTextField("flattextStructureFile",
					ext, true);
		}

		return structureChooser;
	}

	private JPanel createValidatingPanel(int labelWidth) {
		JPanel panel = new PreferredHeightPanel(new BorderLayout());

		panel.add(Box.createHorizontalStrut(labelWidth), BorderLayout.WEST);
		panel.add(getValidatingCheckBox(), BorderLayout.CENTER);

		return panel;
	}

	public JCheckBox getValidatingCheckBox() {
		if (validatingCheckBox == null) {
			validatingCheckBox = GuiUtils.createCheckBox("flattextValidating",
					false);
		}

		return validatingCheckBox;
	}

	public void loadFromData() {
		// The load-structure box exists before this runs, because the constructor calls
		// getLoadStructureBox first.
		if (!structureMode) getLoadStructureBox().setSelected(data.isEnabled());
		FlatTextSourceDef node = (FlatTextSourceDef) data;

		// Only the first stored instance and structure names are shown, so both arrays are
		// expected to have at least one element.
		instanceChooser.setText(node.getInstanceFiles()[0]);
		structureChooser.setText(node.getStructureFiles()[0]);
		validatingCheckBox.setSelected(node.isValidating());
	}

	/**
	 * Stops at the first failure and returns false. The structure path is mandatory and, after
	 * getConfig().evaluate, must be openable. A non-empty instance path must be openable for a
	 * source and writable for a target.
	 */
	public boolean validateInput() {
		String structure = structureChooser.getText().trim();

		if (structure.length() == 0) {
			String msg = GuiResources
					.getDefaultString("configStructureMandatory");
			GuiUtils.showErrorMessage(this, msg, true);

			return false;
		}

		if (!GuiUtils.checkFileOpenable(this, getConfig()
				.evaluate(structure))) {
			return false;
		}

		// getRoot is null while the panel is not inside a window; in that case the instance checks
		// are skipped and only the structure is checked.
		if (SwingUtilities.getRoot(this) != null) {
			String instance = instanceChooser.getText().trim();

			if (instance.length() > 0) { // else is ok
				if ((structureMode && !GuiUtils.checkFileOpenable(this,
						getConfig().evaluate(instance)))
						|| (!structureMode && !GuiUtils.checkWritable(this,
								getConfig().evaluate(instance), false))) {
					return false;
				}
			}
		}

		return true;
	}

	public Collection getReferencedFiles() {
		Collection files = new HashSet();
		String temp = structureChooser.getText().trim();

		if (temp.length() > 0) {
			// Paths are lower-cased so that two spellings differing only in case count as one
			// entry in the set; the instance file is included only for sources.
			files.add(temp.toLowerCase());
		}

		if (structureMode) {
			temp = instanceChooser.getText().trim();

			if (temp.length() > 0) {
				files.add(temp.toLowerCase());
			}
		}

		return files;
	}

	/**
	 * Create a new data from the panel.
	 * 
	 * @return a node representation of the panel
	 */
	protected FormatNode newData() {
		String instance = instanceChooser.getText().trim();
		String structure = structureChooser.getText().trim();
		boolean validating = validatingCheckBox.isSelected();
		FlatTextSourceDef node = new FlatTextSourceDef(getConfig(),
				getDataSource(), data);

		node.setInstanceName(instance);
		node.setStructureName(structure);
		node.setValidating(validating);

		// The field is read directly because the constructor already created the load-structure
		// box through getLoadStructureBox.
		if (!structureMode) {
			node.setEnabled(loadStructureBox.isSelected());
		}

		if (configChanged) {
			// The dirty mark is given only once per wizard acceptance, since the flag is cleared
			// right after.
			node.markDirty();
			configChanged = false;
		}

		return node;
	}
}
