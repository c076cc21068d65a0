/*
 * Edits the scenario text of one XbrlScenario through a single labelled field and writes every
 * change back to the scenario.
 */
package com.selverix.transform.gui.config;

import com.selverix.framework.gui.PreferredHeightPanel;
import com.selverix.framework.gui.Translator;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.transform.gui.editors.InputField;
import com.selverix.transform.gui.model.ProjectModel;
import com.selverix.transform.gui.model.XbrlScenario;

import java.awt.BorderLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class XbrlScenarioPanel extends AbstractSettingsPanel
		implements Translator {

	private ScenarioTabs owner;
	private XbrlScenario scenario;
	
	private JLabel xmlLabel;
	private JTextField scenarioXmlField;
	
	public XbrlScenarioPanel(ScenarioTabs owner, XbrlScenario scenario) {
		this.owner = owner;
		this.scenario = scenario;
		
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
				
		add(createXmlRow());
		add(Box.createVerticalStrut(8));
		add(Box.createVerticalGlue());		
	}

	/**
	 * Filled from the owner's project on the first call and cached after that.
	 */
	public ProjectModel getConfig() {
		if (config == null)
			config = owner.getProject();
		return config;
	}

	public XbrlScenario getScenario() {
		return scenario;
	}
	
	public ScenarioTabs getOwner() {
		return owner;
	}
	
	private JPanel createXmlRow() {
		JPanel panel = new PreferredHeightPanel(new BorderLayout());
		panel.add(getScenarioXmlField(), BorderLayout.CENTER);
        // The getter on the line above has already created the field, so the label is linked to a
        // non-null field.
        xmlLabel = GuiUtils.createLabelFor("xbrlScenarioXml", scenarioXmlField);
        panel.add(xmlLabel, BorderLayout.WEST);
		return panel;
	}
	
	public JTextField getScenarioXmlField() {
		if (scenarioXmlField == null) {
			scenarioXmlField = new InputField();
			// The text is set before the listener is added, so filling the field does not call
			// onChange.
			scenarioXmlField.setText(scenario.getScenario());
			scenarioXmlField.getDocument().addDocumentListener(this);
		}		
		return scenarioXmlField;
	}	
	
	public void onChange(Object obj) {
		if (obj == scenarioXmlField.getDocument()) {
			scenario.setScenario(scenarioXmlField.getText());
		}
	}
	
	/**
	 * Returns null for every id.
	 */
	public String translate(String id) {
		return null;
	}
}
