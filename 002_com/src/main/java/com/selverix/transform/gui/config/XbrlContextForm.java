package com.selverix.transform.gui.config;

import java.awt.BorderLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import com.selverix.framework.gui.PreferredHeightPanel;
import com.selverix.framework.gui.Translator;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.transform.gui.TargetFunctionButton;
import com.selverix.transform.gui.editors.DropTextField;
import com.selverix.transform.gui.model.ProjectModel;
import com.selverix.transform.gui.model.XbrlContext;

/**
 * Form for one XbrlContext: id, entity, period and scenario. onChange writes each edit straight
 * back into contextData.
 */
public class XbrlContextForm extends AbstractSettingsPanel implements Translator {
	
	private XbrlContextTabs owner;
	
	private XbrlContext contextData;
	
	private JTextField idField;
	
	private JLabel idLabel;
	
	private TargetFunctionButton idButton;
	
	private EntityPanel entityPanel;
	
	private PeriodPanel periodPanel;
	
	private ScenarioPanel scenarioPanel;

	/**
	 * Creates a panel, sets up the layout and adds sub-panels. 
	 * @param owner the current container holding panels
	 * @param contextData the xbrl context data wrapper
	 */
	public XbrlContextForm(XbrlContextTabs owner, XbrlContext contextData) {
		// Both fields must be set before the sub-panels below are built, since their getters read
		// them.
		this.owner = owner;
		this.contextData = contextData;
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(createIdPanel());
		add(Box.createVerticalStrut(8));
		add(getEntityPanel());
		add(Box.createVerticalStrut(8));
		add(getPeriodPanel());
		add(Box.createVerticalStrut(8));
		add(getScenarioPanel());
		add(Box.createVerticalGlue());
	}
	
	/**
	 * Returns the project being configured.
	 * @return  the project.
	 */
	public ProjectModel getConfig() {
		// The project is fetched lazily from the owner and then cached in the inherited config
		// field.
		if (config == null) {
			config = owner.getProject();
		}
		return config;
	}
	
	/**
	 * Returns the xbrl context data wrapper.
	 * @return  the xbrl context data wrapper.
	 */
	public XbrlContext getContextData() {
		return contextData;
	}
	
	/**
	 * Returns the current container holding this panel.
	 * @return  the container.
	 */
	public XbrlContextTabs getOwner() {
		return owner;
	}
	
	/**
	 * Creates a panel holding the xbrl context id field, label and end panel button.
	 * @return  the panel.
	 */
	private JPanel createIdPanel() {

		JPanel panel = new PreferredHeightPanel(new BorderLayout());
		panel.add(getIdField(), BorderLayout.CENTER);
		// idField was created by getIdField on line 485, so it is non-null here.
		idLabel = GuiUtils.createLabelFor("xbrlContextId", idField);
		panel.add(idLabel, BorderLayout.WEST);
		// The button is bound to idField, so it has to be created after getIdField.
		panel.add(getIdButton(), BorderLayout.EAST);
		return panel;
	}
	
	/**
	 * Returns the id field with provided value.
	 * @return  the field.
	 */
	public JTextField getIdField() {
		if (idField == null) {
			idField = new DropTextField();
			String value = contextData.getId();
			// When the stored id resolves to a String, the resolved text is shown; otherwise the
			// raw id is shown.
			Object object = getConfig().resolveValue(value);
			if (object instanceof String) {
				value = (String) object;
			}
			idField.setText(value);
			// The listener is added after setText, so filling in the initial value does not reach
			// onChange.
			idField.getDocument().addDocumentListener(this);
		}
		return idField;
	}
	
	/**
	 * Returns the end panel button for the Id field.
	 * @return  the button.
	 */
	public TargetFunctionButton getIdButton() {
		if (idButton == null) {
			idButton = new TargetFunctionButton(getConfig(), idField);
		}
		return idButton;
	}
	
	/**
	 * Returns the entity panel.
	 * @return  the panel.
	 */
	public EntityPanel getEntityPanel() {
		if (entityPanel == null) {
			entityPanel = new EntityPanel(contextData.getEntity(), getConfig());
			entityPanel.getEntityCombo().addActionListener(this);
		}
		return entityPanel;
	}
	
	/**
	 * Returns the period panel.
	 * @return  the panel.
	 */
	public PeriodPanel getPeriodPanel() {
		if (periodPanel == null) {
			periodPanel = new PeriodPanel(contextData.getPeriod(), getConfig());
			periodPanel.getPeriodCombo().addActionListener(this);
		}
		return periodPanel;
	}
	
	/**
	 * Returns the scenario panel.
	 * @return  the panel.
	 */
	public ScenarioPanel getScenarioPanel() {
		if (scenarioPanel == null) {
			scenarioPanel = new ScenarioPanel(contextData.getScenario(), getConfig());
			scenarioPanel.getScenarioBox().addActionListener(this);
		}
		return scenarioPanel;
	}
	
	/**
	 * @see com.selverix.transform.gui.config.AbstractSettingsPanel#onChange(java.lang.Object)
	 */
	public void onChange(Object obj) {
		
		// Events are told apart by the identity of their source. All four components must already
		// exist, and the constructor guarantees this. The id text is resolved and then stored back
		// as an expression.
		if (obj == idField.getDocument()) {
			Object object = getConfig().resolveValue(idField.getText());
			contextData.setId(ProjectModel.toExpression(object));
			
		} else if (obj == entityPanel.getEntityCombo()) {
			contextData.setEntity((String) entityPanel.getEntityCombo().getSelectedItem());
			
		} else if (obj == periodPanel.getPeriodCombo()) {
			contextData.setPeriod((String) periodPanel.getPeriodCombo().getSelectedItem());
			
		} else if (obj == scenarioPanel.getScenarioBox()) {
			contextData.setScenario((String) scenarioPanel.getScenarioBox().getSelectedItem());
			
		}
	}

	/**
	 * @see com.selverix.framework.gui.Translator#translate(java.lang.String)
	 */
	public String translate(String id) {
		// Every id translates to null.
		return null;
	}
	
}
