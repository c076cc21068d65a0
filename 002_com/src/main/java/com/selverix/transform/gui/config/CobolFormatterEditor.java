/*
 * Edits a CobolFormatter's padding and truncation settings. Each widget is built lazily by its
 * getter, seeded from the formatter and registered with this panel as its listener. Any edit
 * therefore flows through the inherited listeners to onChange, which writes the value back to the
 * formatter while the project is marked dirty. The constructor must assign page before building
 * widgets, because building the truncate check already fires a change, and that change calls
 * getConfig.
 */
package com.selverix.transform.gui.config;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

import com.selverix.framework.gui.PreferredHeightPanel;
import com.selverix.framework.gui.Translator;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.transform.gui.model.CobolFormatter;
import com.selverix.transform.gui.model.DataFormat;
import com.selverix.transform.gui.model.ProjectModel;

public class CobolFormatterEditor extends AbstractSettingsPanel implements Translator {

	private CobolFormatterTabbedPane page;

	private com.selverix.transform.gui.model.CobolFormatter data;

	private javax.swing.JCheckBox leftPaddingCheck;
	private javax.swing.JTextField paddingCharText;
	private javax.swing.JLabel paddingCharLabel;
	private javax.swing.JTextField reoccurPaddingCharText;
	private javax.swing.JLabel reoccurPaddingCharLabel;
	private javax.swing.JCheckBox truncateCheck;
	private javax.swing.JComboBox truncateCombo;

	/**
	 * Maps combo indexes to stored option values: index 0 is "left" and index 1 is "right",
	 * matching the order of the combo's labels.
	 */
	private java.util.List truncateOptions;


	public CobolFormatterEditor(CobolFormatterTabbedPane page, com.selverix.transform.gui.model.CobolFormatter data) {

		this.page = page;

		this.data = data;
		this.setLayout(new javax.swing.BoxLayout(this, BoxLayout.Y_AXIS));

		JPanel panelLeftPadding = createLeftPaddingPanel();

		add(panelLeftPadding);

		add(javax.swing.Box.createVerticalStrut(8));

		add(createPaddingCharPanel());

		add(javax.swing.Box.createVerticalStrut(8));

		add(createReoccurPanel());

		add(javax.swing.Box.createVerticalStrut(8));

		JPanel panelTruncateData = createTruncatePanel();

		add(panelTruncateData);

		// Both label widths are made equal so the two text fields line up; the returned width is
		// reused below as an indent.
		java.awt.Dimension size = com.selverix.framework.gui.busy.GuiUtils.equalizeSizes(new javax.swing.JComponent[] { paddingCharLabel, reoccurPaddingCharLabel });

		add(Box.createVerticalGlue());

		// Inserting a strut of the label width at index 0 shifts the check box rows right, so they
		// start in the same column as the text fields.
		panelLeftPadding.add(javax.swing.Box.createHorizontalStrut(size.width), 0);

		panelTruncateData.add(javax.swing.Box.createHorizontalStrut(size.width), 0);

	}



	public ProjectModel getConfig() {

		// The project is fetched from the tabbed pane on the first call and cached for later
		// calls.
		if (config == null) {

			config = page.getProject();
		}

		return config;
	}



	public CobolFormatter getData() {

		return data;
	}



	public CobolFormatterTabbedPane getPage() {

		return page;
	}



	private javax.swing.JPanel createLeftPaddingPanel() {

		javax.swing.JPanel panel = new PreferredHeightPanel();

		panel.setLayout(new javax.swing.BoxLayout(panel, javax.swing.BoxLayout.X_AXIS));

		panel.add(getLeftPaddingCheck());

		panel.add(Box.createHorizontalGlue());

		return panel;
	}



	public javax.swing.JCheckBox getLeftPaddingCheck() {

		if (leftPaddingCheck == null) {

			leftPaddingCheck = GuiUtils.createCheckBox("cobolFormatterLeftPadding", true);

			leftPaddingCheck.setSelected(data.isLeftPadding());

			leftPaddingCheck.addActionListener(this);
		}

		return leftPaddingCheck;
	}



	private javax.swing.JPanel createPaddingCharPanel() {

		javax.swing.JPanel panel = new PreferredHeightPanel(new java.awt.BorderLayout());

		panel.add(getPaddingCharText(), java.awt.BorderLayout.CENTER);

		// The label is created after getPaddingCharText has built the field, so it is bound to a
		// non-null component.
		paddingCharLabel = GuiUtils.createLabelFor("cobolFormatterPaddingChar", paddingCharText);

		panel.add(paddingCharLabel, java.awt.BorderLayout.WEST);

		return panel;
	}



	public javax.swing.JTextField getPaddingCharText() {

		if (paddingCharText == null) {

			paddingCharText = new com.selverix.transform.gui.editors.InputField();

			paddingCharText.setText(data.getPaddingChar());

			paddingCharText.getDocument().addDocumentListener(this);
		}

		return paddingCharText;
	}



	private javax.swing.JPanel createReoccurPanel() {

		javax.swing.JPanel panel = new PreferredHeightPanel(new java.awt.BorderLayout());

		panel.add(getReoccurPaddingCharText(), java.awt.BorderLayout.CENTER);

		reoccurPaddingCharLabel = GuiUtils.createLabelFor("cobolFormatterReoccurPaddingChar", reoccurPaddingCharText);

		panel.add(reoccurPaddingCharLabel, java.awt.BorderLayout.WEST);

		return panel;
	}



	public javax.swing.JTextField getReoccurPaddingCharText() {

		if (reoccurPaddingCharText == null) {

			reoccurPaddingCharText = new com.selverix.transform.gui.editors.InputField();

			reoccurPaddingCharText.setText(data.getReoccurPaddingChar());

			reoccurPaddingCharText.getDocument().addDocumentListener(this);
		}

		return reoccurPaddingCharText;
	}



	private javax.swing.JPanel createTruncatePanel() {

		javax.swing.JPanel panel = new PreferredHeightPanel();

		panel.setLayout(new javax.swing.BoxLayout(panel, javax.swing.BoxLayout.X_AXIS));

		panel.add(getTruncateCheck());

		panel.add(getTruncateCombo());

		panel.add(Box.createHorizontalGlue());

		return panel;
	}



	private javax.swing.JCheckBox getTruncateCheck() {

		if (truncateCheck == null) {

			truncateCheck = GuiUtils.createCheckBox("cobolFormatterTruncateData");

			// Preselecting the opposite of the stored value lets the doClick below flip it back
			// while also running onChange, which enables or disables the combo. This fires during
			// construction, so paddingCharText and reoccurPaddingCharText must already exist,
			// since onChange dereferences both before reaching the truncate branch.
			truncateCheck.setSelected(!data.isTruncateData());

			truncateCheck.addActionListener(this);

			// toggles back to the stored value and fires the listener so the combo state follows
			truncateCheck.doClick();
		}

		return truncateCheck;
	}



	public javax.swing.JComboBox getTruncateCombo() {

		if (truncateCombo == null) {

			truncateCombo = new com.selverix.transform.gui.editors.ItemComboBox(new String[] { GuiResources.getDefaultString("cobolFormatterTruncatingLeft"), GuiResources.getDefaultString("cobolFormatterTruncatingRight") });

			truncateCombo.setEditable(false);

			truncateOptions = new java.util.ArrayList();

			truncateOptions.add("left");
			truncateOptions.add("right");

			// indexOf gives 0 for "left", 1 for "right" and -1 for any other stored value.
			truncateCombo.setSelectedIndex(truncateOptions.indexOf(data.getTruncateOption()));

			truncateCombo.addActionListener(this);
		}

		return truncateCombo;
	}



	/**
	 * Matches the event source by identity against each widget. Text fields report their Document
	 * rather than the field itself, which is why documents are compared.
	 */
	public void onChange(Object obj) {

		if (obj == leftPaddingCheck) {

			data.setLeftPadding(leftPaddingCheck.isSelected());

		} else if (obj == paddingCharText.getDocument()) {

			data.setPaddingChar(paddingCharText.getText());

		} else if (obj == reoccurPaddingCharText.getDocument()) {

			data.setReoccurPaddingChar(reoccurPaddingCharText.getText());

		} else if (obj == truncateCheck) {

			boolean truncate = truncateCheck.isSelected();

			// Goes through the getter because this branch first runs inside getTruncateCheck,
			// before the combo has been built.
			getTruncateCombo().setEnabled(truncate);

			data.setTruncateData(truncate);

		} else if (obj == truncateCombo) {

			// The selected index picks the stored value from truncateOptions; for example, index 1
			// stores "right".
			data.setTruncateOption((String) truncateOptions.get(truncateCombo.getSelectedIndex()));
		}
	}



	/**
	 * Ignores id and returns a message naming the data format that findData locates for this
	 * formatter, or null when none is found.
	 */
	public String translate(String id) {

		DataFormat format;

		format = data.findData();

		if (format != null) {

			return GuiResources.format("confirmRemovingReasonTargetCOBOL", new String[] { format.getName() });

		} else {

			return null;
		}
	}

}
