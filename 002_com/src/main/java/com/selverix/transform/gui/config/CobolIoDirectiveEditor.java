/*
 * Edits a CobolIoDirective in place: six radio buttons pick the record format, and two sets of
 * dependent inputs carry its parameters, a record length for Fixed and a style, block size and
 * inclusive flag for Style. Each control is created lazily by its getter, takes its starting value
 * from directives and registers this panel as its listener, so user edits arrive in onChange.
 * onChange writes the changed value into directives and, after a radio click, recomputes which
 * inputs are enabled. translate builds its message from the data format that directives.findData
 * returns.
 */
package com.selverix.transform.gui.config;

import com.selverix.framework.gui.PreferredHeightPanel;
import com.selverix.framework.gui.PositiveIntField;
import com.selverix.framework.gui.SelverixCheckBox;
import com.selverix.framework.gui.Translator;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.transform.gui.editors.ItemComboBox;
import com.selverix.transform.gui.model.CobolIoDirective;
import com.selverix.transform.gui.model.DataFormat;
import com.selverix.transform.gui.model.ProjectModel;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * One radio per record format shares a single ButtonGroup. Each writes its format string to
 * directives, and dependent inputs are enabled only while their radio is selected.
 */
public class CobolIoDirectiveEditor extends AbstractSettingsPanel
        implements Translator {

    /**
     * Supplies the project for getConfig; the editor reads nothing else from it.
     */
    private CobolIoDirectiveTabs parentPanel;
    /**
     * Edited in place: each control writes its value straight into this object, and the getters
     * read their starting values from it.
     */
    private CobolIoDirective directives;
    /**
     * Shared by all six radios, so selecting one clears the others; whichever radio getter runs
     * first creates it through getButtonGroup.
     */
    private ButtonGroup ioGroup;
    private JRadioButton rdwButton;
    private JRadioButton bdwButton;
    private JRadioButton mvsFtpButton;
    private JRadioButton fixedButton;
    private JRadioButton styleButton;
    private JRadioButton crlfButton;
    private JComboBox styleCombo;
    /**
     * Format-independent keys for the style combo, in the same order as its items, so an index
     * converts between them.
     */
    private List styleValues;
    /**
     * Enabled only while the Fixed radio is selected.
     */
    private JTextField recordLengthField;
    /**
     * Enabled only while the Style radio is selected.
     */
    private JTextField blockSizeField;
    private JLabel styleLabel;
    private JCheckBox inclusiveCheck;

    /**
     * Rows are added top to bottom. Building them runs every lazy getter, which also sets each
     * input's first enabled state, so once the constructor returns every field that onChange reads
     * directly is non-null.
     */
    public CobolIoDirectiveEditor(CobolIoDirectiveTabs parentPanel, CobolIoDirective directives) {
        this.parentPanel = parentPanel;
        this.directives = directives;
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(buildRdwRow());
        add(buildBdwRow());
        add(buildMvsFtpRow());
        add(buildFixedRow());
        add(buildStyleBlock());
        add(buildCrlfRow());
        add(Box.createVerticalGlue());
    }

    /**
     * Fetched once from the parent and cached; a null result is requested again on the next call.
     */
    public ProjectModel getConfig() {
        if(config == null)
            config = parentPanel.getProject();
        return config;
    }
    public CobolIoDirective getDirectives() { return directives; }
    public CobolIoDirectiveTabs getParentPanel() { return parentPanel; }
    private ButtonGroup getButtonGroup() {
        if(ioGroup == null)
            ioGroup = new ButtonGroup();
        return ioGroup;
    }
    /**
     * Each single-radio row is a horizontal box with trailing glue, keeping the radio at the left
     * edge.
     */
    private JPanel buildRdwRow() {
        JPanel panel = new PreferredHeightPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(getRdwButton());
        panel.add(Box.createHorizontalGlue());
        return panel;
    }
    public JRadioButton getRdwButton() {
        if(rdwButton == null) {
            // Starts selected only when the stored format is exactly "RDW". If the stored format
            // matches no radio, none is selected.
            rdwButton = GuiUtils.createRadioButton("cobolIoDirectiveRDW", directives.getFormat().equals("RDW"), getButtonGroup());
            rdwButton.addActionListener(this);
        }
        return rdwButton;
    }
    private JPanel buildBdwRow() {
        JPanel panel = new PreferredHeightPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(getBdwButton());
        panel.add(Box.createHorizontalGlue());
        return panel;
    }
    public JRadioButton getBdwButton() {
        if(bdwButton == null) {
            bdwButton = GuiUtils.createRadioButton("cobolIoDirectiveBDW", directives.getFormat().equals("BDW"), getButtonGroup());
            bdwButton.addActionListener(this);
        }
        return bdwButton;
    }
    private JPanel buildMvsFtpRow() {
        JPanel panel = new PreferredHeightPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(getMvsFtpButton());
        panel.add(Box.createHorizontalGlue());
        return panel;
    }
    public JRadioButton getMvsFtpButton() {
        if(mvsFtpButton == null) {
            mvsFtpButton = GuiUtils.createRadioButton("cobolIoDirectiveMvsFtp", directives.getFormat().equals("MvsFtp"), getButtonGroup());
            mvsFtpButton.addActionListener(this);
        }
        return mvsFtpButton;
    }
    /**
     * The record length field sits beside the Fixed radio in the same row.
     */
    private JPanel buildFixedRow() {
        JPanel panel = new PreferredHeightPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(getFixedButton());
        panel.add(getRecordLengthField());
        panel.add(Box.createHorizontalGlue());
        return panel;
    }
    public JRadioButton getFixedButton() {
        if(fixedButton == null) {
            fixedButton = GuiUtils.createRadioButton("cobolIoDirectiveFixed", directives.getFormat().equals("Fixed"), getButtonGroup());
            fixedButton.addActionListener(this);
        }
        return fixedButton;
    }
    public JTextField getRecordLengthField() {
        if(recordLengthField == null) {
            recordLengthField = new PositiveIntField(4);
            // Pinning minimum and maximum to the preferred size keeps BoxLayout from stretching
            // the field.
            Dimension size = recordLengthField.getPreferredSize();
            recordLengthField.setMaximumSize(size);
            recordLengthField.setMinimumSize(size);
            // The stored length is set before the document listener is added, so loading it does
            // not call onChange and write it back.
            recordLengthField.setText(directives.getLength());
            // Edits reach onChange with the Document as source, so onChange compares against
            // getDocument().
            recordLengthField.getDocument().addDocumentListener(this);
            // The field is already assigned, so the getter inside updateRecordLength returns it
            // instead of recursing.
            updateRecordLength();
        }
        return recordLengthField;
    }
    /**
     * Ties the field to the Fixed radio. For example, choosing RDW greys the field out, but its
     * text and the stored length stay as they were.
     */
    private void updateRecordLength() { getRecordLengthField().setEnabled(getFixedButton().isSelected()); }
    /**
     * Stacks three rows: the Style radio with its combo, then the block size row and the inclusive
     * row, both indented under the combo.
     */
    private JPanel buildStyleBlock() {
        JPanel panel = new PreferredHeightPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(buildStyleRow());
        panel.add(buildBlockSizeRow());
        panel.add(buildInclusiveRow());
        return panel;
    }
    private JPanel buildStyleRow() {
        JPanel panel = new PreferredHeightPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(getStyleButton());
        panel.add(getStyleCombo());
        panel.add(Box.createHorizontalGlue());
        return panel;
    }
    public JPanel buildBlockSizeRow() {
        JPanel panel = new PreferredHeightPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        // Indents by the style radio's width so the sub-rows line up under the style combo.
        panel.add(Box.createHorizontalStrut(getStyleButton().getPreferredSize().width));
        panel.add(getStyleLabel());
        panel.add(getBlockSizeField());
        panel.add(Box.createHorizontalGlue());
        return panel;
    }
    /**
     * Uses the same indent as the block size row, so the check box lines up under the style combo.
     */
    public JPanel buildInclusiveRow() {
        JPanel panel = new PreferredHeightPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(Box.createHorizontalStrut(getStyleButton().getPreferredSize().width));
        panel.add(getInclusiveCheck());
        panel.add(Box.createHorizontalGlue());
        return panel;
    }
    public JRadioButton getStyleButton() {
        if(styleButton == null) {
            styleButton = GuiUtils.createRadioButton("cobolIoDirectiveStyle", directives.getFormat().equals("Style"), getButtonGroup());
            styleButton.addActionListener(this);
        }
        return styleButton;
    }
    public JComboBox getStyleCombo() {
        if(styleCombo == null) {
            styleCombo = new ItemComboBox(
                    new String[] {
                        GuiResources.getDefaultString("cobolIoDirectiveStyleAscii"), GuiResources.getDefaultString("cobolIoDirectiveStyleEbcdic"), GuiResources.getDefaultString("cobolIoDirectiveStyleIntelInt"), GuiResources.getDefaultString("cobolIoDirectiveStyleMvsInt")
                    });
            styleCombo.setEditable(false);
            Dimension size = styleCombo.getPreferredSize();
            styleCombo.setMaximumSize(size);
            styleCombo.setMinimumSize(size);
            // Stored values, parallel to the combo items by index; the strings saved are these,
            // not the translated labels.
            styleValues = new ArrayList();
            styleValues.add("Ascii");
            styleValues.add("Ebcdic");
            styleValues.add("IntelInt");
            styleValues.add("MvcInt");
            // A stored style not in styleValues gives -1, which leaves the combo with no
            // selection.
            styleCombo.setSelectedIndex(styleValues.indexOf(directives.getStyle()));
            styleCombo.addActionListener(this);
            // styleCombo is already assigned, so this does not re-enter creation.
            updateStyleCombo();
        }
        return styleCombo;
    }
    /**
     * Like the other update methods, it is called once at creation and again after every radio
     * click.
     */
    private void updateStyleCombo() { getStyleCombo().setEnabled(getStyleButton().isSelected()); }

    public JTextField getBlockSizeField() {
        if(blockSizeField == null) {
            blockSizeField = new PositiveIntField(4);
            Dimension size = blockSizeField.getPreferredSize();
            blockSizeField.setMaximumSize(size);
            blockSizeField.setMinimumSize(size);
            // As with the record length, the stored size is loaded before the listener is
            // attached, so it is not echoed back into directives.
            blockSizeField.setText(directives.getSize());
            blockSizeField.getDocument().addDocumentListener(this);
            updateBlockSize();
        }
        return blockSizeField;
    }
    /**
     * The block size has no radio of its own; it follows the Style radio, like the combo, the
     * label and the inclusive box.
     */
    private void updateBlockSize() { getBlockSizeField().setEnabled(getStyleButton().isSelected()); }
    public JLabel getStyleLabel() {
        if(styleLabel == null) {
            // The label is bound to the block size field, not to the combo.
            styleLabel = GuiUtils.createLabelFor("cobolIoDirectiveStyleLabel", getBlockSizeField());
            updateStyleLabel();
        }
        return styleLabel;
    }
    /**
     * The label is greyed out together with the block size field it names.
     */
    private void updateStyleLabel() { getStyleLabel().setEnabled(getStyleButton().isSelected()); }
    public JCheckBox getInclusiveCheck() {
        if(inclusiveCheck == null) {
            String text = GuiResources.getDefaultString("cobolIoDirectiveStyleIsInclusive");
            // Starts from the stored inclusive flag; the listener is attached only afterwards, so
            // construction does not call onChange.
            inclusiveCheck = new SelverixCheckBox(text, directives.isInclusive());
            inclusiveCheck.addActionListener(this);
            updateInclusive();
        }
        return inclusiveCheck;
    }
    /**
     * After a radio click this makes the inclusive box usable only under Style.
     */
    private void updateInclusive() { getInclusiveCheck().setEnabled(getStyleButton().isSelected()); }
    private JPanel buildCrlfRow() {
        JPanel panel = new PreferredHeightPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(getCrlfButton());
        panel.add(Box.createHorizontalGlue());
        return panel;
    }
    /**
     * Last of the six radios; with it built, the group holds every record format.
     */
    public JRadioButton getCrlfButton() {
        if(crlfButton == null) {
            crlfButton = GuiUtils.createRadioButton("cobolIoDirectiveCRLF", directives.getFormat().equals("CRLF"), getButtonGroup());
            crlfButton.addActionListener(this);
        }
        return crlfButton;
    }
    /**
     * Dispatch uses identity against the stored components. It relies on every control having been
     * built in the constructor, since the fields are read directly.
     */
    public void onChange(Object source) {
        // At most one branch matches each source. The strings written by the radios are the same
        // ones their getters compare against, so reopening the editor selects the radio that was
        // stored.
        if(source == rdwButton)
            directives.setFormat("RDW");
        else
        if(source == bdwButton)
            directives.setFormat("BDW");
        else
        if(source == mvsFtpButton)
            directives.setFormat("MvsFtp");
        else
        if(source == fixedButton)
            directives.setFormat("Fixed");
        else
        if(source == styleButton)
            directives.setFormat("Style");
        else
        if(source == crlfButton)
            directives.setFormat("CRLF");
        else
        if(source == recordLengthField.getDocument())
            directives.setLength(recordLengthField.getText());
        else
        if(source == blockSizeField.getDocument())
            directives.setSize(blockSizeField.getText());
        else
        if(source == styleCombo)
            directives.setStyle((String)styleValues.get(styleCombo.getSelectedIndex()));
        else
        if(source == inclusiveCheck)
            directives.setInclusive(inclusiveCheck.isSelected());
        // Only a radio change alters which inputs are enabled; field and combo edits leave that
        // unchanged.
        if(source instanceof JRadioButton) {
            // All five updates run on every radio click. For example, clicking Fixed stores
            // "Fixed", enables the record length field and disables the style combo, block size
            // field, style label and inclusive box; clicking Style reverses all five.
            updateRecordLength();
            updateStyleCombo();
            updateBlockSize();
            updateStyleLabel();
            updateInclusive();
        }
    }
    /**
     * id is ignored. A match from findData(true) wins and yields the fixed source message.
     * Otherwise a findData(false) match has its name formatted into the target message. null means
     * neither matched.
     */
    public String translate(String id) {
        // The source-side lookup is tried first; only when it returns null is findData(false)
        // tried and its name used.
        DataFormat data = directives.findData(true);
        if(data != null)
            return GuiResources.getDefaultString("confirmRemovingReasonSourceCobolIoDirective");
        data = directives.findData(false);
        if(data != null)
            return GuiResources.format("confirmRemovingReasonTargetCobolIoDirective", new String[] {
                data.getName()
            });
        else
            return null;
    }

}
