package com.selverix.transform.gui.config;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Collection;
import java.util.HashSet;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import com.selverix.framework.gui.FileSelectorField;
import com.selverix.framework.gui.PreferredHeightPanel;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.transform.gui.editors.InputField;
import com.selverix.transform.gui.editors.LabeledTextField;
import com.selverix.transform.gui.model.DataFormat;
import com.selverix.transform.gui.model.EdiFormatSource;
import com.selverix.transform.gui.model.FormatNode;
import com.selverix.transform.gui.model.ProjectModel;

/**
 * EDI tab.
 */
abstract public class EdiConfigPanel extends ConfigPanel {

	// EDI formatter selection.
	protected EdiFormatterPanel formatSelector;

    protected FileSelectorField instanceField;
	protected FileSelectorField structureField;
	protected FileSelectorField headerField;

	// Validation flag.
	protected JCheckBox validatingCheck;

	// Loop path.
	protected JTextField loopPathField;
	protected JLabel loopPathLabel;

	/**
	 * Initialise.
	 */
	protected EdiConfigPanel(DataFormatPanel formatPanel, boolean structureMode) {
		super(formatPanel, structureMode);
	}

	/**
	 * Builds the panel layout.
	 */
	protected void buildLayout() {
		// The order of these steps matters: the three create/get calls below build the fields
		// whose key labels are equalized, and loadFromData reads every field, so it must stay
		// last.
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(getFormatSelector());
		add(Box.createVerticalStrut(8));
		JPanel structurePanel = createStructurePanel();
		add(structurePanel);
		add(Box.createVerticalStrut(4));
		add(createInstancePanel());
		add(Box.createVerticalStrut(8));
		// The loop path panel is always built because loadFromData and newData read
		// loopPathField, but it is only added to the layout outside structure mode.
		JPanel loopPathPanel = createLoopPathPanel();

		// These labels exist only after the structure, instance and loop path panels above have
		// been created.
		JComponent[] comps = {instanceField.getKeyLabel(),
				headerField.getKeyLabel(),
				structureField.getKeyLabel(), loopPathLabel};
		// The common label width indents the validating box and the load structure box so that
		// they line up with the text of the fields above them.
		Dimension size = GuiUtils.equalizeSizes(comps);
		add(createValidatingPanel(size.width));
		if (! structureMode) {
			add(Box.createVerticalStrut(8));
			add(loopPathPanel);
			JPanel p = new PreferredHeightPanel(new BorderLayout());
			p.add(Box.createHorizontalStrut(size.width), BorderLayout.WEST);
			p.add(getLoadStructureBox(), BorderLayout.CENTER);
			// The load structure box goes inside the structure panel, below the header and
			// structure fields.
			structurePanel.add(p);
		}
		buildPreparserPanel();
		add(Box.createVerticalGlue());
		// This must run after every field exists, or it fails with a NullPointerException.
		loadFromData();
	}

	/**
	 * Create the loop path field and key panel.
	 * @return  the panel.
	 */
	private JPanel createLoopPathPanel() {

		JPanel panel = new PreferredHeightPanel(new BorderLayout());
		panel.add(getLoopPathField(), BorderLayout.CENTER);

		// loopPathField is created by getLoopPathField on line 94, so it is non-null here when the
		// label is bound to it.
		loopPathLabel = GuiUtils.createLabelFor("ediLoopPath", loopPathField);
		panel.add(loopPathLabel, BorderLayout.WEST);
		return panel;
	}

	/**
	 * Returns the text field for entering the EDI loop path.
	 * @return  the component.
	 */
	public JTextField getLoopPathField() {
		if (loopPathField == null) {
			loopPathField = new InputField();
		}
		return loopPathField;
	}

	/**
	 * Returns the component for selecting the EDI formatter.
	 * @return  the component.
	 */
	public EdiFormatterPanel getFormatSelector() {
		if (formatSelector == null) {
			formatSelector = new EdiFormatterPanel("", getConfig());
		}
		return formatSelector;
	}

	/**
	 * Create the component that allows for selection of the instance file.
	 * @return  the panel.
	 */
	private JPanel createInstancePanel() {

		JPanel panel = new PreferredHeightPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(getOptionPanel());
		if (structureMode && !host.hasSchema()) {
			JPanel p = new PreferredHeightPanel();
			p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
			p.add(Box.createHorizontalGlue());
			p.add(getEditButton());
			panel.add(p);
		}
		return panel;
	}

	/**
	 * Returns the field for setting the name of the instance file.
	 * @return  the component.
	 */
	public FileSelectorField getOptionPanel() {
		if (instanceField == null) {
			String[][] ext = new String[][] {
					{"extensionTXT", "txt", "descriptionTXT"}
			};
			// The label key depends on the mode, and structureMode is passed through as the third
			// argument. Only .txt files are offered.
			instanceField = new LabeledTextField(structureMode ? "ediSourceInstance" :
				"ediTargetInstance", ext, structureMode);
		}
		return instanceField;
	}

	/**
	 * Create a component for setting the header and structure file names.
	 * @return  the component.
	 */
	private JPanel createStructurePanel() {

		JPanel panel = new PreferredHeightPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(getHeaderField());
		panel.add(getStructureField());
		if (structureMode && !host.hasSchema()) {
			JPanel p = new PreferredHeightPanel();
			p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
			p.add(Box.createHorizontalGlue());
			p.add(getResetButton());
			panel.add(p);
		}
		return panel;
	}

	/**
	 * Get the header field.
	 * @return  the component.
	 */
	public FileSelectorField getHeaderField() {
		if (headerField == null) {
			String[][] ext = new String[][] {
					{"extensionXML", "xml", "descriptionXML"},
					{"extensionDIC", "dic", "descriptionDIC"}
			};
			headerField = new LabeledTextField("ediHeaderFile", ext, true);
		}
		return headerField;
	}

	/**
	 * Get the field used to specify the EDI structure file.
	 * @return  the component.
	 */
	public FileSelectorField getStructureField() {
		if (structureField == null) {
			String[][] ext = new String[][] {
					{"extensionXML", "xml", "descriptionXML"},
					{"extensionDIC", "dic", "descriptionDIC"}
			};
			structureField = new LabeledTextField("ediStructureFile", ext, true);
		}
		return structureField;
	}

	/**
	 * Create panel with validation check box.
	 * @param width width to make empty label.
	 * @return  the panel.
	 */
	private JPanel createValidatingPanel(int width) {

		JPanel panel = new PreferredHeightPanel(new BorderLayout());
		panel.add(Box.createHorizontalStrut(width), BorderLayout.WEST);
		panel.add(getValidatingCheck(), BorderLayout.CENTER);
		return panel;
	}

	/**
	 * Returns the component that controls if validate the EDI input.
	 * @return  the component.
	 */
	public JCheckBox getValidatingCheck() {
		if (validatingCheck == null) {
			validatingCheck = GuiUtils.createCheckBox("ediValidating", false);
		}
		return validatingCheck;
	}

	/**
	 * Populate the fields.
	 */
	public void loadFromData() {
	    if (!structureMode) getLoadStructureBox().setSelected(data.isEnabled());

		// data must be an EdiFormatSource. The instance files need at least one entry and the
		// structure files at least two: index 0 is the structure file and index 1 is the header
		// file. A null formatter is mapped to an empty string before it is selected in the combo.
		EdiFormatSource _data = (EdiFormatSource) data;
		String ediFormatter = _data.getFormatter();
		if (ediFormatter == null) {
			ediFormatter = "";
		}
		formatSelector.getFormatterCombo().setSelectedItem(ediFormatter);
		instanceField.setText(_data.getInstanceFiles()[0]);
		String[] structure = _data.getStructureFiles();
		structureField.setText(structure[0]);
		headerField.setText(structure[1]);
		validatingCheck.setSelected(_data.isValidating());
		loopPathField.setText(_data.getLoopPath());
	}

	/**
	 * Check if entered field data is valid, shows error messages where needed.
	 * Returns true if a structure file is given and the files can be accessed.
	 * @return  whether input is valid.
	 */
	public boolean validateInput() {

		// The structure file is mandatory and the header is optional. Both are checked for
		// openability after the project evaluates them, header first.
		String header = headerField.getText().trim();
		String structure = structureField.getText().trim();

		if (structure.length() == 0) {

			String error = GuiResources.getDefaultString("configStructureMandatory");
			GuiUtils.showErrorMessage(this, error, true);
			return false;
		}

		if (header.length() > 0 && !GuiUtils.checkFileOpenable(this,
				getConfig().evaluate(header))) {
			return false;
		}
		if (!GuiUtils.checkFileOpenable(this, getConfig().evaluate(structure))) {
			return false;
		}
		// The instance file is checked only while the panel sits in a window, and only when it is
		// non-blank.
		if (SwingUtilities.getRoot(this) != null) {
			String instance = instanceField.getText().trim();
			if (instance.length() > 0) {
				// && binds tighter than ||. In structure mode the instance must be openable;
				// otherwise it must be writable.
				if (structureMode && !GuiUtils.checkFileOpenable(this,
					getConfig().evaluate(instance)) ||
						!structureMode && !GuiUtils.checkWritable(this,
								getConfig().evaluate(instance), false)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Return all files to include in project (converted to lower case).
	 * @return  the file paths.
	 */
	public Collection getReferencedFiles() {

		// Paths are trimmed and lowercased into a set, so "Data.XML" and "data.xml" give one
		// entry. The instance file counts only in structure mode.
		Collection files = new HashSet();
		String structure = structureField.getText().trim();
		if (structure.length() > 0) {
			files.add(structure.toLowerCase());
		}
		String header = headerField.getText().trim();
		if (header.length() > 0) {
			files.add(header.toLowerCase());
		}
		if (structureMode) {
			String instance = instanceField.getText().trim();
			if (instance.length() > 0) {
				files.add(instance.toLowerCase());
			}
		}
		return files;
	}

	/**
	 * @see ConfigPanel#newData()
	 */
	protected FormatNode newData() {

		// Get the settings.
		String ediFormatter = (String) formatSelector.getFormatterCombo().getSelectedItem();
		String instance = instanceField.getText().trim();
		String header = headerField.getText().trim();
		String structure = structureField.getText().trim();
		// Unlike the other fields, the loop path is stored untrimmed.
		String loopPath = loopPathField.getText();
		boolean validating = validatingCheck.isSelected();

		// The subclass builds the node, which receives the previous data node.
		EdiFormatSource _data = createData(getConfig(), getDataSource(), data);
		_data.setFormatter(ediFormatter);
		_data.setInstance(instance);
		_data.setHeader(header);
		_data.setStructure(structure);
		_data.setValidating(validating);
		if (! structureMode) {
			// The enabled flag is only written outside structure mode.
			_data.setEnabled(loadStructureBox.isSelected());
		}
		_data.setLoopPath(loopPath);
		return _data;
	}

	/**
	 * Create the data node that will be added to the config.
	 * @param parent parent project
     * @param source the data source
     * @param oldData existing data
	 * @return  the node.
	 */
	protected abstract EdiFormatSource createData(
		ProjectModel parent, DataFormat source, FormatNode oldData);
}
