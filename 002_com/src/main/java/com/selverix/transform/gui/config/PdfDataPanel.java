/*
 * Edits the PDF part of a data format: the structure file, the instance file, a flattened flag, a
 * load-structure flag and a list of appended format nodes. The constructor copies the current
 * PdfSourceDef's appended nodes into a working list. It then lays out rows that depend on
 * structureMode and on whether the format panel is embedded, and fills the widgets through
 * loadFromData. validateInput requires an openable structure file, and an instance file that can
 * be read in structure mode or written otherwise. newData builds a new PdfSourceDef from the
 * widget values and the working node list.
 */
package com.selverix.transform.gui.config;

import com.selverix.framework.gui.Actions;
import com.selverix.framework.gui.FileSelectorField;
import com.selverix.framework.gui.HoverButton;
import com.selverix.framework.gui.PreferredHeightPanel;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.transform.gui.Designer;
import com.selverix.transform.gui.dialogs.ConfigDialog;
import com.selverix.transform.gui.editors.LabeledTextField;
import com.selverix.transform.gui.model.FormatNode;
import com.selverix.transform.gui.model.PdfSourceDef;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class PdfDataPanel extends ConfigPanel {
	private FileSelectorField instanceField;
	private FileSelectorField structureField;
	private Action appendedNodesAction;
	private JButton appendedNodesButton;
	/**
	 * Working copy that the appended-nodes dialog is given; its contents are replaced only when
	 * that dialog is accepted.
	 */
	private transient List appendedNodes;
	protected JCheckBox flattenedBox;

	public PdfDataPanel(DataFormatPanel formatPanel, boolean structureMode) {
		super(formatPanel, structureMode);
		// data is an inherited field; it must be set here, before the casts to PdfSourceDef below.
		data = formatPanel.getDataFormat().getPdfFormat();
		appendedNodes = new ArrayList();
		appendedNodes.addAll(((PdfSourceDef) data).getAppendedNodes());
	
		setBorder(GuiUtils.createTitledBorder("dataFormatPDF")); //Translator resource 
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		JPanel structurePanel = createStructurePanel();
		add(structurePanel);
		// Built even when embedded, because instanceField is needed below for equalizeSizes and by
		// loadFromData, validateInput and newData.
		JPanel instancePanel = createInstancePanel();
		if (!formatPanel.isEmbedded()) {
			add(Box.createVerticalStrut(4));
			add(instancePanel);
		}
		else {
			// embedded panels get a placeholder instance file
			PdfSourceDef _data = (PdfSourceDef) data;
			_data.setInstance("fake.pdf");
		}
		// The common label width is used below as the left indent of the checkbox and button rows,
		// so they line up with the text fields.
		Dimension size =
			GuiUtils.equalizeSizes(
				new JComponent[] {
					instanceField.getKeyLabel(),
					structureField.getKeyLabel()});
		// Both boxes are created in every mode, because loadFromData and newData use the
		// flattenedBox and loadStructureBox fields directly.
		getFlattenedBox();
		getLoadStructureBox();
		// Only when structureMode is false do the flattened row and the appended-nodes button
		// appear; the load-structure row is added too when the panel is not embedded.
		if (!structureMode) {
			add(createFlattenedRow(size.width));
			//appendedNodes button row
			JPanel p = new PreferredHeightPanel();
			p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
			p.add(Box.createHorizontalStrut(size.width));
			p.add(getAppendedNodesButton());
			p.add(Box.createHorizontalGlue());
			if (!formatPanel.isEmbedded()) {
				structurePanel.add(p);
				//loadStructure checkbox row
				p = new PreferredHeightPanel(new BorderLayout());
				p.add(Box.createHorizontalStrut(size.width), BorderLayout.WEST);
				p.add(getLoadStructureBox(), BorderLayout.CENTER);
				structurePanel.add(p);
			}
		}
		buildPreparserPanel();
		add(Box.createVerticalGlue());
		loadFromData();
	}
	
	private JPanel createInstancePanel() {
		JPanel panel = new PreferredHeightPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(getOptionPanel());
		return panel;
	}
	
	public FileSelectorField getOptionPanel() {
		if (instanceField == null) {
			String[][] ext = {
				{"extensionPDF","pdf","descriptionPDF"}}; //Translator resources
			instanceField = new LabeledTextField(
				structureMode ? "pdfSourceInstance" : "pdfTargetInstance", 
				ext, structureMode);
		}
		return instanceField;
	}

	private JPanel createStructurePanel() {
		JPanel panel = new PreferredHeightPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(getStructureField());
		// The reset button is added only in structure mode and only when the host has no schema.
		if (structureMode && !host.hasSchema()) {
			JPanel p = new PreferredHeightPanel();
			p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
			p.add(Box.createHorizontalGlue());
			p.add(getResetButton());
			panel.add(p);
		}
		return panel;
	}

	public FileSelectorField getStructureField() {
		if (structureField == null) {
			String[][] ext = { { 
				"extensionPDF", "pdf", "descriptionPDF" }}; //Translator resources
			structureField = new LabeledTextField("pdfStructureFile", ext, true);
		}
		return structureField;
	}

	public JButton getAppendedNodesButton() {
		if (appendedNodesButton == null) {
			appendedNodesButton = new HoverButton(getAppendedNodesAction());
		}
		return appendedNodesButton;
	}

	public Action getAppendedNodesAction() {
		if (appendedNodesAction == null) {
			ActionListener listener = new ActionListener() {
				public void actionPerformed(final ActionEvent ae) {
					PdfSourceDef dataPDF = (PdfSourceDef) data;
					ConfigDialog dialog =
						new ConfigDialog(
							Designer.getMainFrame(),
							dataPDF,
							appendedNodes);
					dialog.show();
					// A cancelled dialog leaves the working list as it was.
					if (dialog.isAccepted()) {
						appendedNodes.clear();
						appendedNodes.addAll(dialog.getFormats());
					}
				}
			};
			appendedNodesAction =
				Actions.createActionNoIcon(
					listener,
					"pdfAppendedNodes",
					"pdfAppendedNodesToolTip", 
					0,
					0);
		}
		return appendedNodesAction;
	}

	protected JPanel createFlattenedRow(int width) {
		JPanel panel = new PreferredHeightPanel(new BorderLayout());
		panel.add(Box.createHorizontalStrut(width), BorderLayout.WEST);
		panel.add(getFlattenedBox(), BorderLayout.CENTER);
		return panel;
	}

	public JCheckBox getFlattenedBox() {
		if (flattenedBox == null) {
			flattenedBox = GuiUtils.createCheckBox("pdfFlattened", false);
		}
		return flattenedBox;
	}

	public void loadFromData() {
		// In target mode the load-structure box shows data.isEnabled(), and newData later writes
		// it back through setSelectable.
		if (!structureMode) getLoadStructureBox().setSelected(data.isEnabled());
		PdfSourceDef _data = (PdfSourceDef) data;
		// Only element 0 of each file array is shown.
		String structure = _data.getStructureFiles()[0];
		String instance = _data.getInstanceFiles()[0];
		if (!instance.equals(structure)) {
			instanceField.setText(instance); //leave the field untouched if same as structure
		}
		structureField.setText(structure);
		flattenedBox.setSelected(_data.isFlattened());
	}

	public boolean validateInput() {
		String structure = structureField.getText().trim();
		String instance = instanceField.getText().trim();

		if (structure.length() == 0) {
			String error = GuiResources.getDefaultString("configStructureMandatory");
			GuiUtils.showErrorMessage(this, error, true);
			return false;
		}
		// The structure path is checked after getConfig().evaluate, not as typed.
		if (!GuiUtils.checkFileOpenable(this, getConfig().evaluate(structure))) {
			return false;
		}
		if (SwingUtilities.getRoot(this) != null) { // the instance is checked only once the panel is on screen
			// The instance file is optional: an empty value skips the check. In structure mode it
			// must be openable, otherwise writable.
			if (instance.length() > 0 && 
				((structureMode && !GuiUtils.checkFileOpenable(this, getConfig().evaluate(instance))) ||
				(!structureMode && !GuiUtils.checkWritable(this, getConfig().evaluate(instance), false)))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Names are stored lowercased in a set, so two paths that differ only in case count as one;
	 * the instance file is counted only in structure mode.
	 */
	public Collection getReferencedFiles() {
		Collection files = new HashSet();
		String structure = structureField.getText().trim();
		if (structure.length() > 0) {
			files.add(structure.toLowerCase());
		}
		if (structureMode) {
			String instance = instanceField.getText().trim();
			if (instance.length() > 0) {
				files.add(instance.toLowerCase());
			}
		}
		return files;
	}

	protected FormatNode newData() {
		String instance = instanceField.getText().trim();
		String structure = structureField.getText().trim();
		PdfSourceDef _data =
			new PdfSourceDef(getConfig(), getDataSource(), data);
		_data.setInstance(instance);
		_data.setStructure(structure);
		if (!structureMode) {
			// The load-structure choice is copied only in target mode; in structure mode that box
			// is never shown.
			_data.setSelectable(loadStructureBox.isSelected());
		}
		// The working list is added to whatever appended nodes the new definition already holds
		// after construction.
		_data.getAppendedNodes().addAll(appendedNodes);
		_data.setFlattened(flattenedBox.isSelected());
		return _data;
	}
}
