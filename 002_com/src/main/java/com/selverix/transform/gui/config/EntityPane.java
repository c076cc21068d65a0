/*
 * Edits one XBRL entity's identifier and scheme in two labeled text fields stacked vertically, and
 * writes each text change straight back into the entity. Each field is built by its getter on
 * first use, filled from the entity and given this panel as its document listener. onChange
 * receives the changed document and copies the matching field's text into the entity. The project
 * model is fetched from the owning tabbed pane the first time getConfig is called and cached after
 * that.
 */
package com.selverix.transform.gui.config;

import com.selverix.framework.gui.PreferredHeightPanel;
import com.selverix.framework.gui.Translator;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.transform.gui.editors.InputField;
import com.selverix.transform.gui.model.ProjectModel;
import com.selverix.transform.gui.model.XbrlEntity;

import java.awt.BorderLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class EntityPane extends AbstractSettingsPanel implements Translator {
	private EntityTabbedPane owner;
	private XbrlEntity entity;
	private JTextField identifierField;
	private JLabel identifierLabel;
	private JTextField schemeField;
	private JLabel schemeLabel;

	public EntityPane(EntityTabbedPane owner, XbrlEntity entity) {
		this.owner = owner;
		this.entity = entity;
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add (createIdentifierRow());
		add (Box.createVerticalStrut(8));
		add(createSchemeRow());
		add(Box.createVerticalGlue());
		// Gives both labels one common size so the two text fields start at the same horizontal
		// position.
		GuiUtils.equalizeSizes(new JComponent[] {identifierLabel, schemeLabel});
	}

	public ProjectModel getConfig() { 
		// config is an inherited field, so a value set elsewhere is returned as is and the owner
		// is only asked while it is still null.
		if (config == null) {
			config = owner.getProject();
		}
		return config;
	}

	public XbrlEntity getEntity() { 
		return entity;
	}
		
	public EntityTabbedPane getOwner() { 
		return owner;
	}

	private JPanel createIdentifierRow() {
		JPanel panel = new PreferredHeightPanel(new BorderLayout());
		panel.add(getIdentifierField(), BorderLayout.CENTER);
		// The label is created after getIdentifierField has run, because createLabelFor is given
		// the identifierField field, which stays null until that getter has built it.
		identifierLabel = GuiUtils.createLabelFor("xbrlEntityIdentifier", identifierField);
		panel.add(identifierLabel, BorderLayout.WEST);
		return panel;
	}

	public JTextField getIdentifierField() {
		if (identifierField == null) {
			identifierField = new InputField();
			identifierField.setText(entity.getIdentifier());
			identifierField.getDocument().addDocumentListener(this);
		}
		return identifierField;
	}

	private JPanel createSchemeRow() {
		JPanel panel = new PreferredHeightPanel(new BorderLayout());
		panel.add(getSchemeField(), BorderLayout.CENTER);
		// Same order as the identifier row: schemeField must exist before a label is created for
		// it.
		schemeLabel = GuiUtils.createLabelFor("xbrlEntityScheme", schemeField);
		panel.add(schemeLabel, BorderLayout.WEST);
		return panel;
	}

	public JTextField getSchemeField() {
		if (schemeField == null) {
			schemeField = new InputField();
			schemeField.setText(entity.getScheme());
			schemeField.getDocument().addDocumentListener(this);
		}
		return schemeField;
	}
	
	/**
	 * DocumentListener type method
	 */
	public void onChange(Object obj) {
		// Matches by identity against each field's document, so an object that is neither document
		// changes nothing.
		if (obj == identifierField.getDocument()) {
			entity.setIdentifier(identifierField.getText());			
		}
		else if (obj == schemeField.getDocument()) {
			entity.setScheme(schemeField.getText());			
		}
	}
	
	public String translate(String id) {
		return null;
	}
}
