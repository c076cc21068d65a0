/*
 * Edits the settings of an XML format node: structure and instance files, a validating flag, a
 * dynamic-loading flag and, for targets, a formatter and a load-structure flag. The root element
 * and recursion depth are shown only as read-only labels, which are hidden while unset. Changes to
 * the structure text, and toggles of the load-structure box, re-run updateDynamicLoadingState,
 * which enables the dynamic-loading box only for dynamic structure files. saveToData copies the
 * widgets into a node. parseStructure builds the element tree from such a node; on DTD or schema
 * errors it asks the user for a root element or a recursion depth and retries, and isAcceptable
 * reduces the outcome to a boolean.
 */
package com.selverix.transform.gui.config;

import com.selverix.framework.gui.FileSelectorField;
import com.selverix.framework.gui.PreferredHeightPanel;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.transform.gui.editors.LabeledTextField;
import com.selverix.transform.gui.model.FormatNode;
import com.selverix.transform.gui.model.ProjectModel;
import com.selverix.transform.gui.model.XmlSourceDef;
import com.selverix.transform.util.dtd.DTDException;
import com.selverix.transform.util.schema.SchemaException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jdom.Element;

/**
 * A panel for entering the configuration of a XML file data source.
 */
public class XmlConfigPanel extends ConfigPanel {
	/**
	 * Created only for target panels; loadFromData and saveToData read it only when structureMode
	 * is false.
	 */
	protected FormatterPanel formatterBox;

	protected FileSelectorField instanceChooser;

	protected FileSelectorField structureChooser;

	protected JCheckBox validatingCheckBox;

	protected JLabel rootLabel;

	protected JLabel rootValueLabel;

	protected JLabel recursiveLabel;

	protected JLabel recursiveValueLabel;

	/**
	 * The checkbox is inverted against the model: checked means dynamic loading is off, both when
	 * loading (!isDynamicLoading) and when saving (!isSelected).
	 */
	protected JCheckBox dynamicLoadingCheckBox;

	/**
	 * empty constructor for use by subclasses
	 */
	protected XmlConfigPanel(DataFormatPanel host, boolean structureMode, int ignored) {
		super(host, structureMode);
	}

	/**
	 * Create a new instance of XmlConfigPanel.
	 * 
	 * @param host
	 *            the panel that hosts this one
	 * @param structureMode
	 *            true if source
	 */
	public XmlConfigPanel(DataFormatPanel host, boolean structureMode) {
		super(host, structureMode);

		data = host.getDataFormat().getXmlFormat();
		setBorder(GuiUtils.createTitledBorder("dataFormatXML"));

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		if (!structureMode) {
			// add formatter box
			add(getFormatterBox());
			add(Box.createVerticalStrut(8));
		}

		JPanel structurePanel = createStructurePanel();

		add(structurePanel);

		// The strut that indents this row is added only after the label widths are known, at the
		// WEST slot of its BorderLayout.
		JPanel panel = createDynamicLoadingPanel();

		add(panel);

		// Built even when embedded, because the instanceChooser it creates is needed for label
		// sizing and by loadFromData.
		JPanel instancePanel = createInstancePanel();

		if (!host.isEmbedded()) {
			add(Box.createVerticalStrut(4));
			add(instancePanel);
		}

		// These calls create rootLabel and recursiveLabel, which must exist before equalizeSizes
		// reads them.
		add(createRootPanel());
		add(createRecursivePanel());
		add(Box.createVerticalStrut(8));

		// make the labels of all fields line up for all cases
		Dimension size = GuiUtils.equalizeSizes
			(new JComponent[] {instanceChooser.getKeyLabel(),
							   structureChooser.getKeyLabel(),
							   rootLabel, recursiveLabel});

		// indent the dynamic loading checkbox like the other fields
		panel.add(Box.createHorizontalStrut(size.width), BorderLayout.WEST);
		add(createValidatingPanel(size.width));
		
		// create this now for next step (avoids addional null checks)
		getLoadStructureBox();

		// Put load structure checkbox if allowed/needed
		if (!structureMode && !host.isEmbedded()) {
			JPanel p = new PreferredHeightPanel(new BorderLayout());

			p.add(Box.createHorizontalStrut(size.width), BorderLayout.WEST);
			p.add(getLoadStructureBox(), BorderLayout.CENTER);
			structurePanel.add(p);
		}

		buildPreparserPanel();
		add(Box.createVerticalGlue());

		// Must come after ALL widgets are created
		loadFromData();
	}

	public FormatterPanel getFormatterBox() {
		if (formatterBox == null) {
			// An empty formatter name stands for no formatter; saveToData turns "" back into null.
			formatterBox = new FormatterPanel("", getConfig());
		}

		return formatterBox;
	}

	protected JPanel createInstancePanel() {
		JPanel panel = new PreferredHeightPanel();

		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(getOptionPanel());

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
			String[][] ext = { { "extensionXML", "xml", "descriptionXML" } };

			instanceChooser = new LabeledTextField(structureMode ? "xmlSourceInstance"
					: "xmlTargetInstance", ext, structureMode);
		}

		return instanceChooser;
	}

	protected JPanel createStructurePanel() {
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
			String[][] ext = {
					{ "extensionDTD", "dtd", "descriptionDTD" },
					{ "extensionXSD", "xsd", "descriptionXSD" },
					{ "extensionXML", "xml", "descriptionXML" } };

			structureChooser = new LabeledTextField("xmlStructureFile", ext,
					true);
				// Insert and remove events re-run the enablement check, while attribute-only
				// changes are ignored. No text is set before loadFromData, so the dynamic-loading
				// box and, for targets, the load-structure box already exist when this listener
				// first fires.
				structureChooser.getTextField().getDocument().addDocumentListener
					(new DocumentListener() {
						public void insertUpdate(DocumentEvent e) {
							updateDynamicLoadingState();
						}
						
						public void removeUpdate(DocumentEvent e) {
							updateDynamicLoadingState();
						}
						
						public void changedUpdate(DocumentEvent e) {
						}
					});
		}

		return structureChooser;
	}

	void updateDynamicLoadingState() {
		// The structure path is evaluated before testing, so the check sees the resolved file name
		// rather than the raw text.
		String structureFile = getConfig().evaluate
			(structureChooser.getTextField().getText());
		
		// Dynamic yes/no choice plus structure is dynamic convention.
		dynamicLoadingCheckBox.setEnabled
			(XmlSourceDef.isDynamicFile(structureFile) &&
			 (structureMode || loadStructureBox.isSelected()));
	}
	
	/**
	 * Override to update the dynamic loading state when toggled.
	 */
	public JCheckBox getLoadStructureBox() {
		// The listener is attached only on the first call, when the superclass creates the box, so
		// repeated calls never add duplicate listeners.
		if (loadStructureBox == null) {
			super.getLoadStructureBox();
			loadStructureBox.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						updateDynamicLoadingState();
					}
				});
		}

		return loadStructureBox;
	}

	protected JPanel createValidatingPanel(int labelWidth) {
		JPanel panel = new PreferredHeightPanel(new BorderLayout());

		panel.add(Box.createHorizontalStrut(labelWidth), BorderLayout.WEST);
		panel.add(getValidatingCheckBox(), BorderLayout.CENTER);

		return panel;
	}

	public JCheckBox getValidatingCheckBox() {
		if (validatingCheckBox == null) {
			validatingCheckBox = GuiUtils.createCheckBox("xmlValidating", false);
		}

		return validatingCheckBox;
	}

	protected JPanel createRootPanel() {
		JPanel panel = new PreferredHeightPanel(new BorderLayout());

		panel.add(getRootValueLabel(), BorderLayout.CENTER);
		rootLabel = GuiUtils.createLabelFor("xmlRoot", rootValueLabel);
		panel.add(rootLabel, BorderLayout.WEST);

		return panel;
	}

	public JLabel getRootValueLabel() {
		if (rootValueLabel == null) {
			rootValueLabel = new JLabel();
		}

		return rootValueLabel;
	}

	protected JPanel createRecursivePanel() {
		JPanel panel = new PreferredHeightPanel(new BorderLayout());

		panel.add(getRecursiveValueLabel(), BorderLayout.CENTER);
		recursiveLabel = GuiUtils.createLabelFor("xmlRecursive",
				recursiveValueLabel);
		panel.add(recursiveLabel, BorderLayout.WEST);

		return panel;
	}

	public JLabel getRecursiveValueLabel() {
		if (recursiveValueLabel == null) {
			recursiveValueLabel = new JLabel();
		}

		return recursiveValueLabel;
	}

	protected JPanel createDynamicLoadingPanel() {
		JPanel panel = new PreferredHeightPanel(new BorderLayout());

		panel.add(getDynamicLoadingCheckBox(), BorderLayout.CENTER);

		return panel;
	}

	public JCheckBox getDynamicLoadingCheckBox() {
		if (dynamicLoadingCheckBox == null) {
			dynamicLoadingCheckBox = GuiUtils.createCheckBox(
					"xmlDynamicLoading", false);
		}

		return dynamicLoadingCheckBox;
	}

	public void loadFromData() {
		if (!structureMode) getLoadStructureBox().setSelected(data.isEnabled());
		XmlSourceDef xmlNode = (XmlSourceDef) data;
		String name;

		if (!structureMode) {
			// A missing formatter is shown as the empty entry, matching the empty name given to
			// FormatterPanel.
			name = xmlNode.getXmlFormatter();

			if (name == null) {
				name = "";
			}

			formatterBox.getFormatterCombo().setSelectedItem(name);
		}

		String structure = xmlNode.getStructureFiles()[0];
		String instance = xmlNode.getInstanceFiles()[0];

		// Leave instance unmodified if equal to the structure file.
		if (!instance.equals(structure)) {
			instanceChooser.setText(instance);
		}

		structureChooser.setText(structure);
		validatingCheckBox.setSelected(xmlNode.isValidating());
		name = xmlNode.getRootElement();
		updateRootVisibility(name);

		int level = xmlNode.getRecurseLevel();
		updateRecursiveVisibility(level);
		// Stored as the inverse of the model value, for example isDynamicLoading true leaves the
		// box unchecked.
		dynamicLoadingCheckBox.setSelected(!xmlNode.isDynamicLoading());
		// Recomputed explicitly because setSelected on the load-structure box does not fire its
		// action listener.
		updateDynamicLoadingState();
	}

	private void updateRootVisibility(String name) {
		// A null root name hides both root labels.
		boolean visible = name != null;

		rootLabel.setVisible(visible);
		rootValueLabel.setVisible(visible);

		if (visible) {
			rootValueLabel.setText(name);
		}
	}

	private void updateRecursiveVisibility(int level) {
		// Any negative level, such as the -1 that parseStructure uses for unset, hides both
		// recursion labels.
		boolean visible = (level >= 0);

		recursiveLabel.setVisible(visible);
		recursiveValueLabel.setVisible(visible);

		if (visible) {
			recursiveValueLabel.setText("" + level);
		}
	}

	public boolean validateInput() {
		String structure = structureChooser.getText().trim();
		String instance = instanceChooser.getText().trim();

		// The structure file is required, and must be openable, for sources, for targets that load
		// their structure, and in embedded hosts.
		if (structureMode || loadStructureBox.isSelected()
				 || host.isEmbedded()) {
			if (structure.length() == 0) {
				String msg = GuiResources
						.getDefaultString("configStructureMandatory");
				GuiUtils.showErrorMessage(this, msg, true);

				return false;
			}

			if (!GuiUtils.checkFileOpenable(this, getConfig().evaluate(
					structure))) {
				return false;
			}
		}

		if (SwingUtilities.getRoot(this) != null) {
			if (instance.length() > 0) { // else is ok
				if ((structureMode && !GuiUtils.checkFileOpenable(this,
						getConfig().evaluate(instance)))
						|| (!structureMode && !GuiUtils.checkWritable(this,
								getConfig().evaluate(instance), false))) {
					return false;
				}
			}
		}

		// A validating target needs a structure with a DTD or XSD extension, judged on the raw
		// text, plus a non-empty, writable instance file.
		if (!structureMode && validatingCheckBox.isSelected()) {
			boolean isDTD = GuiUtils.hasExtension(structure, "extensionDTD");
			boolean isXSD = GuiUtils.hasExtension(structure, "extensionXSD");

			if (!(isDTD || isXSD)) {
				String msg = GuiResources
						.getDefaultString("configStructureXsdDtdMandatory");
				GuiUtils.showErrorMessage(this, msg, true);

				return false;
			}

			if (!GuiUtils.checkFileOpenable(this, getConfig().evaluate(
					structure))) {
				return false;
			}

			if (instance.length() == 0) {
				String msg = GuiResources
						.getDefaultString("configTargetMandatory");

				GuiUtils.showErrorMessage(this, msg, true);

				return false;
			}

			if (!GuiUtils.checkWritable(this, getConfig().evaluate(instance),
					false)) {
				return false;
			}
		}

		return true;
	}

	public Collection getReferencedFiles() {
		Collection files = new HashSet();
		String temp = structureChooser.getText().trim();

		if (temp.length() > 0) {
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

	protected FormatNode newData() {
		XmlSourceDef node = new XmlSourceDef(getConfig(), getDataSource(),
				data);

		saveToData(node);
		return node;
	}

	/**
	 * Copies the panel's settings into the given node.
	 * 
	 * @param node
	 *            the node to fill
	 */
	protected void saveToData(XmlSourceDef node) {
		String formatterName = null;

		if (!structureMode) {
			formatterName = (String) formatterBox.getFormatterCombo()
					.getSelectedItem();

			// An empty formatter selection is saved as null, the reverse of the mapping in
			// loadFromData.
			if (formatterName.length() == 0) {
				formatterName = null;
			}
		}

		String instance = instanceChooser.getText().trim();
		String structure = structureChooser.getText().trim();

		node.setXmlFormatter(formatterName);
		node.setInstanceFile(instance);
		node.setStructureFile(structure);
		node.setValidating(validatingCheckBox.isSelected());
		// Root element and recursion level come from the stored data, not from any widget;
		// parseStructure may change them later on the new node.
		node.setRootElement(((XmlSourceDef) data).getRootElement());
		node.setRecurseLevel(((XmlSourceDef) data).getRecurseLevel());

		if (!structureMode) {
			node.setEnabled(loadStructureBox.isSelected());
		}

		node.setDynamicLoading(!dynamicLoadingCheckBox.isSelected());
	}

	/**
	 * Throws exceptions besides just an RuntimeException.
	 * However when the method finishes, "data"
	 * is not modified.
	 */
	protected Element parseStructure(FormatNode newData)
			throws Exception {
		Element rootElement = null;
		XmlSourceDef node = (XmlSourceDef) newData;

		try {
			// Root and level are reset to unset first, so the first build runs without any earlier
			// choice.
			node.setRootElement(null);
			node.setRecurseLevel(-1);
			rootElement = newData.buildElement(structureMode);
		} catch (Exception ex) {
			List roots = null;
			boolean isRecursive = false;

			if (ex instanceof DTDException) {
				roots = ((DTDException) ex).getRootCandidates();
				isRecursive = (((DTDException) ex).getErrType() == DTDException.RECURSIVE);
			} else if (ex instanceof SchemaException) {
				roots = ((SchemaException) ex).getRootCandidates();
				isRecursive = (((SchemaException) ex).getErrType() == SchemaException.RECURSIVE);
			}

			boolean ok = false;

			// Only more than one candidate leads to a prompt, preselecting the stored root. A
			// cancel clears showErrors, points node at the stored data so the labels show its
			// values, and skips the recursion prompt. If the chosen root fails again, the failure
			// is handled as recursion.
			if (roots != null && roots.size() > 1) {
				ok = true;

				XmlSourceDef xmlData = (XmlSourceDef) data;
				String msg = GuiResources
						.getDefaultString("configXMLMultipleRoots");
				String root = (String) GuiUtils.askInput(this, msg, roots
						.toArray(), xmlData.getRootElement(), true);

				if (root == null) {
					showErrors = false;
					node = xmlData;
					isRecursive = false;
				} else {
					node.setRootElement(root);

					try {
						rootElement = newData.buildElement(structureMode);
					} catch (Exception ex2) {
						isRecursive = true;
					}
				}
			}
			
			if (isRecursive) {
				ok = true;

				XmlSourceDef xmlData = (XmlSourceDef) data;
				int current = xmlData.getRecurseLevel();

				// With no stored level the prompt proposes 2. An entry that is not a number keeps
				// the proposed value, so typing "abc" stores level 2.
				if (current < 0) {
					current = 2;
				}
				
				String msg = GuiResources
						.getDefaultString("configXMLRecursive");
				String val;

				val = (String) GuiUtils.askInput(this, msg, null, current + "", true);

				if (val == null) {
					showErrors = false;
					node = xmlData;
				} else { // leave recurse "as is" if bad value (no need to set)
					try{
						current = ProjectModel.parseInt(val);
					} catch (NumberFormatException ex3) {
						//ignore
					}

					node.setRecurseLevel(current);
					// Exceptions from this rebuild are not caught here and propagate to the
					// caller.
					rootElement = newData.buildElement(structureMode);
				}
			}

			if (!ok) {
				// Errors that led to neither prompt are rethrown unchanged.
				throw ex;
			}
		} finally { // always do this in case changed
			updateRootVisibility(node.getRootElement());
			updateRecursiveVisibility(node.getRecurseLevel());
		}

		// Null when the user cancelled a prompt, which makes isAcceptable return false.
		return rootElement;
	}

	public boolean isAcceptable(FormatNode newData) {
		try {
			// True only when a root element was built; any exception, including one from a retry,
			// counts as not acceptable.
			return parseStructure(newData) != null;
		} catch (Exception ex) {
			return false;
		}
	}
}
