/*
 * Edits the project's Preference: title, author, email, company, encoding, package file name,
 * absolute or relative file paths, and whether error messages go into the output. The creation
 * date is shown read-only. Each editable widget is created lazily by its getter, filled from the
 * preference, and has this page registered as its listener. onChange finds which widget changed
 * and calls the matching preference setter. The labeled rows are built first, so their labels can
 * be equalized. The measured width then indents the unlabeled path and error-message rows to line
 * up with them. A save action packs the whole project into the package file.
 */
package com.selverix.transform.gui.config;

import com.selverix.framework.gui.Actions;
import com.selverix.transform.util.support.ProjectPackageUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import com.selverix.framework.gui.SelverixCheckBox;
import com.selverix.framework.gui.FileSelectorField;
import com.selverix.framework.gui.HoverButton;
import com.selverix.framework.gui.PreferredHeightPanel;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.transform.gui.ProjectConfigPanel;
import com.selverix.transform.gui.PagePanel;
import com.selverix.transform.gui.editors.InputField;
import com.selverix.transform.gui.editors.ItemComboBox;
import com.selverix.transform.gui.editors.LabeledTextField;
import com.selverix.transform.gui.model.Preference;
import com.selverix.transform.gui.model.ProjectModel;
import com.selverix.transform.gui.model.XmlFormatter;

public class PreferencePage extends AbstractSettingsPanel {
	// Components.
	private ProjectConfigPanel owner;
	private Preference preference;
	private JTextField titleField;
	private JLabel titleLabel;
	private JTextField authorField;
	private JLabel authorLabel;
	private JTextField emailField;
	private JLabel emailLabel;
	private JTextField companyField;
	private JLabel companyLabel;
	private JLabel creationDateLabel;
	private JLabel creationDateTitleLabel;
	private JComboBox encodingCombo;
	private JLabel encodingLabel;
	private JRadioButton absolutePathButton;
	private JRadioButton relativePathButton;
	private JCheckBox errorMessageCheckBox;
	private FileSelectorField packageField;
	private Action saveAction;
	private JButton saveButton;

	public PreferencePage(ProjectConfigPanel owner) {
		super();
		this.owner = owner;
		// The page edits the project's own preference object, and setPanel gives that object a
		// reference back to this page.
		preference = getConfig().preference;
		preference.setPanel(this);

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(createTitlePanel());
		add(Box.createVerticalStrut(4));
		add(createAuthorPanel());
		add(Box.createVerticalStrut(4));
		add(createEmailPanel());
		add(Box.createVerticalStrut(4));
		add(createCompanyPanel());
		add(Box.createVerticalStrut(4));
		add(createCreationDatePanel());
		add(Box.createVerticalStrut(8));
		add(createEncodingPanel());
		add(Box.createVerticalStrut(8));
		// The package panel must be created before the sizes are equalized below, because that
		// call reads packageField's key label.
		add(createPackagePanel());
		add(Box.createVerticalStrut(8));

		// Equalize its and their labels sizes.
		Dimension size = GuiUtils.equalizeSizes(new JComponent[] { titleLabel,
				authorLabel, emailLabel, companyLabel, creationDateTitleLabel,
				encodingLabel, packageField.getKeyLabel() });

		// size.width is the common label width after equalization. The path and error-message rows
		// use it as their left indent.
		add(createPathPanel(size.width));
		add(Box.createVerticalStrut(8));
		add(createErrorMessagePanel(size.width));

		// Register this page.
		PagePanel.registerPage(this, "pagePreference");
	}

	public ProjectModel getConfig() {
		return owner.getProject();
	}

	public ProjectConfigPanel getOwner() {
		return owner;
	}

	//
	// Title components.
	//
	private JPanel createTitlePanel() {
		JPanel panel = new PreferredHeightPanel(new BorderLayout());
		// Calling getTitleField first matters: the label below is bound to the titleField field,
		// which stays null until that getter runs. The other labeled rows follow the same order.
		panel.add(getTitleField(), BorderLayout.CENTER);

		// Create the field label.
		titleLabel = GuiUtils.createLabelFor("preferenceTitle", titleField);
		panel.add(titleLabel, BorderLayout.WEST);
		return panel;
	}

	public JTextField getTitleField() {
		if (titleField == null) {
			titleField = new InputField();
			// The text is set before the document listener is added, so loading the saved title
			// does not report a change. The author, email, company and package fields work the
			// same way.
			titleField.setText(preference.getTitle());
			titleField.getDocument().addDocumentListener(this);
		}
		return titleField;
	}

	//
	// Author components.
	//
	private JPanel createAuthorPanel() {
		JPanel panel = new PreferredHeightPanel(new BorderLayout());
		panel.add(getAuthorField(), BorderLayout.CENTER);

		// Create the field label.
		authorLabel = GuiUtils.createLabelFor("preferenceAuthor", authorField);
		panel.add(authorLabel, BorderLayout.WEST);
		return panel;
	}

	public JTextField getAuthorField() {
		if (authorField == null) {
			authorField = new InputField();
			authorField.setText(preference.getAuthor());
			authorField.getDocument().addDocumentListener(this);
		}
		return authorField;
	}

	//
	// Email components.
	//
	private JPanel createEmailPanel() {
		JPanel panel = new PreferredHeightPanel(new BorderLayout());
		panel.add(getEmailField(), BorderLayout.CENTER);

		// Create the field label.
		emailLabel = GuiUtils.createLabelFor("preferenceEmail", emailField);
		panel.add(emailLabel, BorderLayout.WEST);
		return panel;
	}

	public JTextField getEmailField() {
		if (emailField == null) {
			emailField = new InputField();
			emailField.setText(preference.getEmail());
			emailField.getDocument().addDocumentListener(this);
		}
		return emailField;
	}

	//
	// Company components.
	//
	private JPanel createCompanyPanel() {
		JPanel panel = new PreferredHeightPanel(new BorderLayout());
		panel.add(getCompanyField(), BorderLayout.CENTER);

		// Create the field label.
		companyLabel = GuiUtils.createLabelFor("preferenceCompany", companyField);
		panel.add(companyLabel, BorderLayout.WEST);
		return panel;
	}

	public JTextField getCompanyField() {
		if (companyField == null) {
			companyField = new InputField();
			companyField.setText(preference.getCompany());
			companyField.getDocument().addDocumentListener(this);
		}
		return companyField;
	}

	//
	// Creation date components.
	//
	private JPanel createCreationDatePanel() {
		JPanel panel = new PreferredHeightPanel(new BorderLayout());
		panel.add(getCreationDateLabel(), BorderLayout.CENTER);

		// Create the field label.
		creationDateTitleLabel = GuiUtils.createLabelFor("preferenceCreationDate",
				creationDateLabel);
		panel.add(creationDateTitleLabel, BorderLayout.WEST);
		return panel;
	}

	public JLabel getCreationDateLabel() {
		if (creationDateLabel == null) {
			creationDateLabel = new JLabel();
			// A plain label with no listener, so the creation date is shown but can never be
			// edited here; onChange has no case for it.
			creationDateLabel.setText(preference.getCreationDate());
		}
		return creationDateLabel;
	}

	//
	// Encoding components.
	//
	private JPanel createEncodingPanel() {
		JPanel panel = new PreferredHeightPanel(new BorderLayout());
		panel.add(getEncodingCombo(), BorderLayout.CENTER);

		// Create the label.
		encodingLabel = GuiUtils.createLabelFor("preferenceEncoding",
				encodingCombo);
		panel.add(encodingLabel, BorderLayout.WEST);
		return panel;
	}

	public JComboBox getEncodingCombo() {
		if (encodingCombo == null) {
			encodingCombo = new ItemComboBox(XmlFormatter.encodings);
			// The saved encoding is selected by value from the XmlFormatter.encodings list.
			encodingCombo.setSelectedItem(preference.getEncoding());
			encodingCombo.addActionListener(this);
		}
		return encodingCombo;
	}

	//
	// Path components.
	//
	private JPanel createPathPanel(int width) {
		JPanel panel = new PreferredHeightPanel(new BorderLayout());

		JPanel innerPanel = new PreferredHeightPanel();
		panel.add(innerPanel, BorderLayout.CENTER);
		innerPanel.setLayout(new BoxLayout(innerPanel, BoxLayout.X_AXIS));
		innerPanel.setBorder(GuiUtils.createTitledBorder("preferenceFilePaths"));

		ButtonGroup buttonGroup = new ButtonGroup();
		// Both buttons share one ButtonGroup, so selecting one clears the other. The initial
		// choice follows isFilePathsRelative.
		absolutePathButton = GuiUtils.createRadioButton("preferenceAbsolute",
				!preference.isFilePathsRelative(), buttonGroup);
		relativePathButton = GuiUtils.createRadioButton("preferenceRelative",
				preference.isFilePathsRelative(), buttonGroup);
		absolutePathButton.addActionListener(this);
		relativePathButton.addActionListener(this);
		innerPanel.add(absolutePathButton);
		innerPanel.add(relativePathButton);

		// Hack. Force same width of previously created labels.
		panel.add(Box.createHorizontalStrut(width), BorderLayout.WEST);
		return panel;
	}

	public JRadioButton getAbsolutePathButton() {
		return absolutePathButton;
	}

	public JRadioButton getRelativePathButton() {
		return relativePathButton;
	}

	//
	// Error message components.
	//
	private JPanel createErrorMessagePanel(int width) {
		JPanel panel = new PreferredHeightPanel(new BorderLayout());
		panel.add(getErrorMessageCheckBox(), BorderLayout.CENTER);

		// Hack. Force same width of previously created labels.
		panel.add(Box.createHorizontalStrut(width), BorderLayout.WEST);
		return panel;
	}

	public JCheckBox getErrorMessageCheckBox() {
		if (errorMessageCheckBox == null) {
			String text = GuiResources.getDefaultString("preferenceErrorMessage");
			// Starts checked when the preference already routes error messages into the output.
			errorMessageCheckBox = new SelverixCheckBox(text, preference
					.isErrMsgInOutput());
			errorMessageCheckBox.addActionListener(this);
		}
		return errorMessageCheckBox;
	}

	//
	// Package components.
	//
	private JPanel createPackagePanel() {
		JPanel panel = new PreferredHeightPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(getPackageField());

		JPanel p = new PreferredHeightPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
		p.add(Box.createHorizontalGlue());
		p.add(getSaveButton());
		
		panel.add(p);
		return panel;
	}

	public JButton getSaveButton() {
		if (saveButton == null) {
			saveButton = new HoverButton(getSaveAction());
		}
		return saveButton;
	}

	/**
	 * Created once and reused by the save button. A click packs the current project and then
	 * reports success with the package file name taken from the preference. Any Exception raised
	 * while packing is shown in a dialog instead of propagating.
	 */
	public Action getSaveAction() {
		if (saveAction == null) {
			// Create the package save action.
			ActionListener listener = new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					try {
						// Pack project.
						ProjectPackageUtil.packProject(getConfig());

						String packageFile = preference.getPackageName();
						String message = GuiResources.format("preferencePackageSuccess", 
								new String[] {packageFile});
						GuiUtils.showInfoMessage(PreferencePage.this, message);
					} catch (Exception ex) {
						GuiUtils.showException(PreferencePage.this, ex);
					}
				}
			};
			saveAction = Actions.createActionNoIcon(listener,
					"preferencePackageSave", "preferencePackageSaveToolTip", 0, 0);
		}
		return saveAction;
	}

	public FileSelectorField getPackageField() {
		if (packageField == null) {
			// Set the zip extension.
			String[][] ext = { { "extensionZIP", "zip", "descriptionZIP" } };
			packageField = new LabeledTextField("preferencePackage", ext, false);
			packageField.getTextField().setText(preference.getPackageName());
			packageField.getTextField().getDocument().addDocumentListener(this);
		}
		return packageField;
	}

	//
	// Listeners.
	//
	public void onChange(Object obj) {
		// Text fields are matched by their Document, because document events report the document
		// rather than the field. The combo, radio buttons and checkbox are matched as themselves.
		// All of these widgets exist once the constructor has finished.
		if (obj == titleField.getDocument()) {
			preference.setTitle(titleField.getText());
		} else if (obj == authorField.getDocument()) {
			preference.setAuthor(authorField.getText());
		} else if (obj == emailField.getDocument()) {
			preference.setEmail(emailField.getText());
		} else if (obj == companyField.getDocument()) {
			preference.setCompany(companyField.getText());
		} else if (obj == encodingCombo) {
			preference.setEncoding((String) encodingCombo.getSelectedItem());
		} else if (obj == absolutePathButton || obj == relativePathButton) {
			// Either radio button leads here. Storing relativePathButton's state covers both,
			// since the group keeps exactly one of them selected.
			preference.setFilePaths(relativePathButton.isSelected());
		} else if (obj == errorMessageCheckBox) {
			preference.setErrMsgInOutput(errorMessageCheckBox.isSelected());
		} else if (obj == packageField.getTextField().getDocument()) {
			preference.setPackageName(packageField.getTextField().getText());
		}
	}
}
