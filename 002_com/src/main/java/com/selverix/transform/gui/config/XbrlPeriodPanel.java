/*
 * Edits one XbrlPeriod. A period-type combo decides which card of a CardLayout is visible: an
 * instant row, a start/end pair for durations, or an empty card. Each date field is filled from
 * the period after passing through the project's resolveValue. Each date field also gets a picker
 * button bound to it. The combo and each field's document register this panel as listener.
 * onChange tells sources apart by identity and writes the edited value back through resolveValue
 * and ProjectModel.toExpression. translate builds the removal-confirmation text naming the context
 * that holds this period.
 */
package com.selverix.transform.gui.config;

import java.awt.BorderLayout;
import java.awt.CardLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import com.selverix.framework.gui.PreferredHeightPanel;
import com.selverix.framework.gui.Translator;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.transform.gui.TargetFunctionButton;
import com.selverix.transform.gui.editors.DropTextField;
import com.selverix.transform.gui.model.ProjectModel;
import com.selverix.transform.gui.model.XbrlContext;
import com.selverix.transform.gui.model.XbrlPeriod;

public class XbrlPeriodPanel extends AbstractSettingsPanel implements Translator {
    /**
     * Tab pane this panel sits in; getConfig obtains the project through it.
     */
    private PeriodTabbedPane owner;
    private XbrlPeriod period;

    private JComboBox periodTypeCombo;
    private JLabel periodTypeLabel;

    private JPanel cardPanel;
    private CardLayout cardLayout;

    private JTextField instantField;
    private JLabel instantLabel;
    private TargetFunctionButton instantPicker;

    private JTextField startDateField;
    private JLabel startDateLabel;
    private TargetFunctionButton startDatePicker;

    private JTextField endDateField;
    private JLabel endDateLabel;
    private TargetFunctionButton endDatePicker;

    /**
     * cardLayout is created before any row so that it exists before a combo event can ask it to
     * show a card. The four labels are equalized last, because the row builders are what create
     * them.
     */
    public XbrlPeriodPanel(PeriodTabbedPane owner, XbrlPeriod pd) {
        this.owner = owner;
        this.period = pd;
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        cardLayout = new CardLayout();
        add(createPeriodTypePanel());
        add(Box.createVerticalStrut(8));
        add(createCardPanel());
        add(Box.createVerticalGlue());
        GuiUtils.equalizeSizes(new JComponent[]{periodTypeLabel,
                instantLabel, startDateLabel, endDateLabel});
    }

    /**
     * The config field is lazily filled from the owner on first call; the field getters call this
     * while the panel is still being built.
     */
    public ProjectModel getConfig() {
        if (config == null) {
            config = owner.getProject();
        }
        return config;
    }

    public XbrlPeriod getPeriod() {
        return period;
    }

    public PeriodTabbedPane getOwner() {
        return owner;
    }

    /*---------------- periodType ----------------*/

    private JPanel createPeriodTypePanel() {
        JPanel panel = new PreferredHeightPanel(new BorderLayout());
        panel.add(getPeriodTypeCombo(), BorderLayout.CENTER);
        periodTypeLabel = GuiUtils.createLabelFor("xbrlPeriodType",
                periodTypeCombo);
        panel.add(periodTypeLabel, BorderLayout.WEST);
        return panel;
    }

    public JComboBox getPeriodTypeCombo() {
        if (periodTypeCombo == null) {
            // The items are XbrlPeriod.periodTypes. onChange shows the card named by the selected
            // item, so these strings must equal the card names "Instant", "Duration" and
            // "Forever".
            periodTypeCombo = new JComboBox(XbrlPeriod.periodTypes);
            periodTypeCombo.addActionListener(this);
            periodTypeCombo.setSelectedItem(period.getPeriodType());
        }
        return periodTypeCombo;
    }

    /*---------------- periodTypePanels ----------------*/

    private JPanel createCardPanel() {
        // Built once and then returned again, so onChange's call gets the same panel the
        // constructor added.
        if (cardPanel == null) {
            cardPanel = new PreferredHeightPanel();
            cardPanel.setLayout(cardLayout);
            cardPanel.add("Instant", createInstantPanel());
            cardPanel.add("Duration", createDurationPanel());
            // A forever period has no dates, so its card is an empty panel.
            cardPanel.add("Forever", new JPanel());
        }
        return cardPanel;
    }

    /*---------------- instant ----------------*/

    private JPanel createInstantPanel() {
        JPanel panel = new PreferredHeightPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(createInstantRow());
        panel.add(Box.createHorizontalGlue());
        return panel;
    }

    private JPanel createInstantRow() {
        JPanel panel = new PreferredHeightPanel(new BorderLayout());
        panel.add(getInstantField(), BorderLayout.CENTER);
        // The label is made after getInstantField has run, so instantField is not null when the
        // label is bound to it.
        instantLabel = GuiUtils.createLabelFor("xbrlPeriodInstant", instantField);
        panel.add(instantLabel, BorderLayout.WEST);
        // The picker is created here, after the field it writes into.
        panel.add(getInstantPicker(), BorderLayout.EAST);
        return panel;
    }

    public JTextField getInstantField() {
        if (instantField == null) {
            instantField = new DropTextField();
            String value = period.getInstant();
            // The stored value is passed through resolveValue. The result is shown only if it is a
            // String; otherwise the stored text is shown as it is.
            Object object = getConfig().resolveValue(value);
            if (object instanceof String) {
                value = (String) object;
            }
            instantField.setText(value);
            // The listener is attached after setText, so filling the field does not write back
            // into the period.
            instantField.getDocument().addDocumentListener(this);
        }
        return instantField;
    }

    public TargetFunctionButton getInstantPicker() {
        if (instantPicker == null) {
            // Bound to instantField, which must already exist; createInstantRow guarantees this by
            // calling getInstantField first.
            instantPicker = new TargetFunctionButton(getConfig(), instantField);
        }
        return instantPicker;
    }

    /*---------------- duration ----------------*/

    private JPanel createDurationPanel() {
        JPanel panel = new PreferredHeightPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        // Same pattern as the instant row: field first, then label, then picker. The strut keeps
        // the two date rows 8 pixels apart.
        panel.add(createStartDateRow());
        panel.add(Box.createVerticalStrut(8));
        panel.add(createEndDateRow());
        return panel;
    }

    private JPanel createStartDateRow() {
        JPanel panel = new PreferredHeightPanel(new BorderLayout());
        panel.add(getStartDateField(), BorderLayout.CENTER);
        startDateLabel = GuiUtils.createLabelFor("xbrlPeriodStartDate",
                startDateField);
        panel.add(startDateLabel, BorderLayout.WEST);
        panel.add(getStartDatePicker(), BorderLayout.EAST);
        return panel;
    }

    public JTextField getStartDateField() {
        if (startDateField == null) {
            startDateField = new DropTextField();
            String value = period.getStartDate();
            // Resolved the same way as the instant: a String result replaces the raw stored value,
            // and anything else leaves it.
            Object object = getConfig().resolveValue(value);
            if (object instanceof String) {
                value = (String) object;
            }
            startDateField.setText(value);
            startDateField.getDocument().addDocumentListener(this);
        }
        return startDateField;
    }

    public TargetFunctionButton getStartDatePicker() {
        if (startDatePicker == null) {
            startDatePicker = new TargetFunctionButton(getConfig(),
                    startDateField);
        }
        return startDatePicker;
    }

    private JPanel createEndDateRow() {
        JPanel panel = new PreferredHeightPanel(new BorderLayout());
        panel.add(getEndDateField(), BorderLayout.CENTER);
        endDateLabel = GuiUtils.createLabelFor("xbrlPeriodEndDate", endDateField);
        panel.add(endDateLabel, BorderLayout.WEST);
        panel.add(getEndDatePicker(), BorderLayout.EAST);
        return panel;
    }

    public JTextField getEndDateField() {
        if (endDateField == null) {
            endDateField = new DropTextField();
            String value = period.getEndDate();
            // End date follows the same resolve-then-show rule; the listener again comes after the
            // initial text.
            Object object = getConfig().resolveValue(value);
            if (object instanceof String) {
                value = (String) object;
            }
            endDateField.setText(value);
            endDateField.getDocument().addDocumentListener(this);
        }
        return endDateField;
    }

    public TargetFunctionButton getEndDatePicker() {
        if (endDatePicker == null) {
            endDatePicker = new TargetFunctionButton(getConfig(), endDateField);
        }
        return endDatePicker;
    }

    /**
     * The combo branch stores the type and switches the visible card to the card of that name.
     * Each date branch resolves the field text and stores toExpression of the result, so the
     * period keeps the converted form and not the raw text.
     */
    public void onChange(Object obj) {
        if (obj == periodTypeCombo) {
            String type = (String) periodTypeCombo.getSelectedItem();
            period.setPeriodType(type);
            cardLayout.show(createCardPanel(), type);
        } else if (obj == instantField.getDocument()) {
            Object object = getConfig().resolveValue(instantField.getText());
            period.setInstant(ProjectModel.toExpression(object));
        } else if (obj == startDateField.getDocument()) {
            Object object
                    = getConfig().resolveValue(startDateField.getText());
            period.setStartDate(ProjectModel.toExpression(object));
        } else if (obj == endDateField.getDocument()) {
            Object object
                    = getConfig().resolveValue(endDateField.getText());
            period.setEndDate(ProjectModel.toExpression(object));
        }
    }

    /*---------------- removal ----------------*/

    public String translate(String id) {
        XbrlContext xbrlContext = period.findContext();
        if (xbrlContext != null) {
            return GuiResources.format("confirmRemovingReasonXBRLPeriod",
                    new String[]{xbrlContext.getContextId()});
        }
        return null;
    }
}
