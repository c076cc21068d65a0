/*
 * Builds an XSD structure chooser and an XML instance chooser, loads them from the XbrlSourceDef
 * held in data, and turns them back into a new XbrlSourceDef through newData. structureMode
 * switches the instance's label key and its check in validateInput (openable when on, writable
 * when off), and whether the instance counts in getReferencedFiles. When structureMode is off, the
 * load-structure check box is read from and written to the source's enabled flag. The constructor
 * builds every chooser and the check box before loadFromData runs, since that method reads them
 * all.
 */
package com.selverix.transform.gui.config;

import com.selverix.framework.gui.FileSelectorField;
import com.selverix.framework.gui.PreferredHeightPanel;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.transform.gui.editors.LabeledTextField;
import com.selverix.transform.gui.model.FormatNode;
import com.selverix.transform.gui.model.XbrlSourceDef;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Collection;
import java.util.HashSet;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Source or target panel for XBRL. It takes an XSD structure file and an XML instance file, both
 * stored in an XbrlSourceDef.
 */
public class XbrlPanel extends ConfigPanel {

    private FileSelectorField instanceChooser;
    private FileSelectorField structureChooser;
    
    public XbrlPanel(DataFormatPanel formatPanel, boolean structureOnly) {
        super(formatPanel, structureOnly);
        // data must be set before loadFromData runs at the end of the constructor.
        data = formatPanel.getDataFormat().getXbrlFormat();
        setBorder(GuiUtils.createTitledBorder("dataFormatXBRL"));
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        JPanel structurePanel = buildStructurePanel();
        add(structurePanel);
        // The instance panel is always built, even when embedded and not added, because
        // equalizeSizes and loadFromData read instanceChooser.
        JPanel instancePanel = buildInstancePanel();
        if (!formatPanel.isEmbedded()) {
        	add(Box.createVerticalStrut(4));
        	add(instancePanel);
        }

        // The returned width indents the load-structure box so that it starts past the labels.
        Dimension size = GuiUtils.equalizeSizes(new JComponent[] { instanceChooser.getKeyLabel(),
                structureChooser.getKeyLabel() });
        // Created unconditionally because loadFromData and newData read loadStructureBox whenever
        // structureMode is off.
        getLoadStructureBox();
        if (!structureOnly && !formatPanel.isEmbedded()) {
            JPanel p = new PreferredHeightPanel(new BorderLayout());
            p.add(Box.createHorizontalStrut(size.width), BorderLayout.WEST);
            p.add(getLoadStructureBox(), BorderLayout.CENTER);
            structurePanel.add(p);
        }
        
        buildPreparserPanel();

        add(Box.createVerticalGlue());
        // Runs last, after both choosers and the load-structure box exist.
        loadFromData();
    }

    private JPanel buildInstancePanel() {
        JPanel panel = new PreferredHeightPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(getOptionPanel());
        // The edit button is added only in structure mode when the host has no schema.
        if (structureMode && !host.hasSchema()) {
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
            String[][] ext = new String[][] {{"extensionXML", "xml", "descriptionXML"}};
            instanceChooser = new LabeledTextField(
                    (structureMode ? "xbrlSourceInstance" : "xbrlTargetInstance"), ext,
                    structureMode);
        }
        return instanceChooser;
    }

    private JPanel buildStructurePanel() {
        JPanel panel = new PreferredHeightPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(getStructureChooser());
        if (structureMode && !host.hasSchema()) {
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
            String[][] ext = new String[][] {{"extensionXSD", "xsd", "descriptionXSD"}};
            structureChooser = new LabeledTextField("xbrlStructureFile", ext, true);
        }
        return structureChooser;
    }

    /**
     * Only the first entry of each file array is shown.
     */
    public void loadFromData() {
        XbrlSourceDef source = (XbrlSourceDef) data;
        if (!structureMode) loadStructureBox.setSelected(source.isEnabled());
        String structure = source.getStructureFiles()[0];
        String instance = source.getInstanceFiles()[0];
        instanceChooser.setText(instance);
        structureChooser.setText(structure);
    }

    /**
     * The structure file is mandatory; an empty one shows an error, and a given one must be
     * openable once passed through getConfig().evaluate.
     */
    public boolean validateInput() {
        String structure = structureChooser.getText().trim();
        if (structure.length() == 0) {
            String error = GuiResources.getDefaultString("configStructureMandatory");
            GuiUtils.showErrorMessage(this, error, true);
            return false;
        }
        if (structure.length() > 0) {
            if (!GuiUtils.checkFileOpenable(this, getConfig().evaluate(structure))) return false;
        }
        // The instance file is only checked while the panel is shown.
        if (SwingUtilities.getRoot(this) != null) {
            String instance = instanceChooser.getText().trim();
            if (instance.length() > 0) {
                // In structure mode the instance file must be openable; otherwise it must be
                // writable.
                if (structureMode) {
                    if (!GuiUtils.checkFileOpenable(this, getConfig().evaluate(instance)))
                        return false;
                } else {
                    if (!GuiUtils.checkWritable(this, getConfig().evaluate(instance), false))
                        return false;
                }
            }
        }
        return true;
    }

    /**
     * Paths are lowercased, so two spellings that differ only in case count once; the instance
     * counts only in structure mode.
     */
    public Collection getReferencedFiles() {
        Collection files = new HashSet();
        String structure = structureChooser.getText().trim();
        if (structure.length() > 0) files.add(structure.toLowerCase());
        if (structureMode) {
            String instance = instanceChooser.getText().trim();
            if (instance.length() > 0) files.add(instance.toLowerCase());
        }
        return files;
    }

    protected FormatNode newData() {
        String instance = instanceChooser.getText().trim();
        String structure = structureChooser.getText().trim();
        // The new definition receives the current data; the trimmed texts are stored as typed,
        // without evaluation.
        XbrlSourceDef source = new XbrlSourceDef(getConfig(), getDataSource(), data);
        source.setInstanceFile(instance);
        source.setStructureFile(structure);
        if (!structureMode) source.setEnabled(loadStructureBox.isSelected());
        return source;
    }
}
