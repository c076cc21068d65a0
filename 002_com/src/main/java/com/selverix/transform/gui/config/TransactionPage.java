/*
 * Edits the project's Transaction settings: a transaction type chosen from three entries, a record
 * count and an exception-control flag. Each widget is built lazily, filled from the settings and
 * wired to this page. onChange writes the changed widget's value back to the settings. After every
 * action event, and once in the constructor, refreshRecordCountState enables or disables the
 * record-count field and its label according to settings.isRecordCounted().
 */
package com.selverix.transform.gui.config;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import com.selverix.framework.gui.UndoTextField;
import com.selverix.framework.gui.PreferredHeightPanel;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.transform.gui.ProjectConfigPanel;
import com.selverix.transform.gui.PagePanel;
import com.selverix.transform.gui.editors.ComboBoxField;
import com.selverix.transform.gui.editors.NonNegativeIntegerField;
import com.selverix.transform.gui.model.ProjectModel;
import com.selverix.transform.gui.model.Transaction;

public class TransactionPage extends AbstractSettingsPanel  {
	// Components.
	private ProjectConfigPanel owner;
	private Transaction settings;
	private JComboBox transactionTypeCombo;
	private JLabel transactionTypeLabel;
	private UndoTextField recordCountField;
	private JLabel recordCountLabel;	
	private JCheckBox exceptionCheckBox;

	public TransactionPage(ProjectConfigPanel owner) {
		super();
		this.owner = owner;
		settings = getConfig().transaction;

		setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
		add(createTransactionTypePanel());
		add(Box.createVerticalStrut(4));
		add(createRecordCountPanel());
		add(Box.createVerticalStrut(8));
		add(createExceptionPanel());
		
		// Equalize its and their labels sizes.
		GuiUtils.equalizeSizes(new JComponent[] { transactionTypeLabel,
				recordCountLabel });
		
		// Set controls enabled or disabled.
		refreshRecordCountState();
		
		// Register this page.
    PagePanel.registerPage(this, "pageTransaction");
	}
	
  public ProjectModel getConfig() {
		return owner.getProject();
	}
  
	public ProjectConfigPanel getOwner() {
		return owner;
	}
	
	//
	// Transaction type components.
	//
	private JPanel createTransactionTypePanel() {
		JPanel panel = new PreferredHeightPanel(new BorderLayout());
		panel.add(getTransactionTypeCombo(), BorderLayout.CENTER);
		
		// Create the field label.
		transactionTypeLabel = GuiUtils.createLabelFor("transactionType",
				transactionTypeCombo);
		panel.add(transactionTypeLabel, BorderLayout.WEST);
		return panel;
	}

	public JComboBox getTransactionTypeCombo() {
		if (transactionTypeCombo == null) {
			Vector transactionTypes = new Vector();
			// The combo's position is what gets stored, so the type is the index of these three
			// entries (0, 1 or 2).
			transactionTypes.add(GuiResources.getDefaultString("transactionType0"));
			transactionTypes.add(GuiResources.getDefaultString("transactionType1"));
			transactionTypes.add(GuiResources.getDefaultString("transactionType2"));
			transactionTypeCombo = new ComboBoxField(transactionTypes);
			try {
        // JComboBox rejects an index below -1 or at or above its size with
        // IllegalArgumentException. A saved type outside 0..2, such as 5, is ignored and the combo
        // keeps its default selection.
        transactionTypeCombo.setSelectedIndex(settings.getType());
			} catch (IllegalArgumentException iae) {
			}
			transactionTypeCombo.addActionListener(this);
		}
		return transactionTypeCombo;
	}
	
	//
	// Record count components.
	//
	private JPanel createRecordCountPanel() {
		JPanel pRecordCount = new PreferredHeightPanel(new BorderLayout());
		JPanel countPanel = new PreferredHeightPanel();
		pRecordCount.add(countPanel, BorderLayout.CENTER);
		countPanel.setLayout(new BoxLayout(countPanel,BoxLayout.X_AXIS));
		countPanel.add(getRecordCountField());
		countPanel.add(Box.createHorizontalGlue());
		// Create the field label.
		recordCountLabel = GuiUtils.createLabelFor("transactionRecordCount",
				recordCountField);
		pRecordCount.add(recordCountLabel, BorderLayout.WEST);
		return pRecordCount;
	}
	
	public UndoTextField getRecordCountField() {
		if (recordCountField == null) {
			recordCountField = new NonNegativeIntegerField(3);
			// Fixing the maximum and minimum at the preferred size stops the X-axis BoxLayout from
			// stretching the field; the horizontal glue after it takes the spare width.
			Dimension size = recordCountField.getPreferredSize();
			recordCountField.setMaximumSize(size);
			recordCountField.setMinimumSize(size);
			// The record count is held as text and copied straight into the field and back in
			// onChange. The listener is added after setText, so loading the value does not report
			// a change.
			recordCountField.setText(settings.getRecordCount());
			recordCountField.getDocument().addDocumentListener(this);
		}
		return recordCountField;
	}

	//
	// Exception components.
	//
	private JPanel createExceptionPanel() {
		JPanel panel = new PreferredHeightPanel(new BorderLayout());
		panel.setBorder(GuiUtils.createTitledBorder("exceptionControlLabel"));
		panel.add( getExceptionCheckBox(), BorderLayout.CENTER);
		return panel;
	}

	public JCheckBox getExceptionCheckBox() {
		if (exceptionCheckBox == null) {
			exceptionCheckBox = GuiUtils.createCheckBox("exceptionControl",
				settings.isExceptionControl());
			exceptionCheckBox.addActionListener(this);
		}
		return exceptionCheckBox;
	}
	
	//
	// Listeners.
	//
	public void onChange(Object obj) {
		if (obj == transactionTypeCombo) {
			// Stores the selected position; it is -1 if nothing is selected.
			settings.setType(transactionTypeCombo.getSelectedIndex());
		} else if (obj == recordCountField.getDocument()) {
			settings.setRecordCount(recordCountField.getText());
		} else if (obj == exceptionCheckBox) {
			settings.setExceptionControl(exceptionCheckBox.isSelected());
		} 
	}

	/**
	 * The record-count state is refreshed after the super call, so it is computed from the
	 * settings as that call leaves them.
	 */
	public void actionPerformed(ActionEvent e) {
		// Call the super method to process the change.
		super.actionPerformed(e);

		// Process this action.
		refreshRecordCountState();
	}

	//
	// Operations.
	//
	private void refreshRecordCountState() {
		// Reads the settings, not the widgets, to decide whether a record count applies, so the UI
		// follows whatever the settings report.
		boolean isRecordCountNeeded = settings.isRecordCounted();
		getRecordCountField().setEnabled(isRecordCountNeeded);
		// recordCountLabel is assigned only in createRecordCountPanel, so this method relies on
		// the constructor having built that panel first.
		recordCountLabel.setEnabled(isRecordCountNeeded);
	}
	
}
