package com.selverix.transform.gui.dialogs;

import com.selverix.framework.gui.Actions;
import com.selverix.framework.gui.FileSelectorField;
import com.selverix.framework.gui.HoverButton;
import com.selverix.framework.gui.PreferredHeightPanel;
import com.selverix.framework.gui.SelverixDialog;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.transform.gui.model.FlatDataDef;
import com.selverix.transform.gui.model.FlatFile;
import com.selverix.transform.gui.model.RecordDef;
import com.selverix.transform.gui.model.StructureLoader;
import com.selverix.transform.gui.tree.FlatDataTree;
import com.selverix.transform.gui.tree.FlatDefinitionTree;
import com.selverix.transform.gui.tree.TreeOverlay;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;

import org.jdom.Document;

/**
 * Dialog for editing the structure of a flat text file. A split pane shows the
 * data tree on the left and the definition tree on the right; the text
 * attributes can be edited and the result previewed through buttons.
 */
public class EditorDialog extends SelverixDialog {

    /** not available constant. */
    private static final String NOT_AVAILABLE = "n/a";

    /** the data definition underlying this dialog. */
    FlatDataDef flatDataDef;
    /** backward reference to all of the data. */
    private FlatFile flatFile;

    /** the panel containing the text attributes part. */
    private JPanel attributePanel;
    /** the label for the record delimiter. */
    private JLabel recordDelimiterLabel;
    /** the label for the field delimiter. */
    private JLabel fieldDelimiterLabel;
    /** the label for the escape character. */
    private JLabel escapeCharLabel;
    /** the value for the record delimiter. */
    private JLabel recordDelimiterValue;
    /** the value for the field delimiter. */
    private JLabel fieldDelimiterValue;
    /** the value for the escape character. */
    private JLabel escapeCharValue;
    /** the button to edit the attributes. */
    private JButton editAttributesButton;

    /** the panel containing the tree. */
    private JPanel treePanel;
    /** the definition tree. */
    private FlatDefinitionTree definitionTree;
    /** the data tree. */
    private FlatDataTree dataTree;
    /** the trivial controller for the two trees. */
    private TreeOverlay overlay;
    /** the preview button. */
    private JButton previewButton;

    /** the field that displays the file name of the structure. */
    private FileSelectorField fileField;

    /**
     * Creates a new simplified dialog for a flat file.
     * @param owner the owner frame.
     * @param newOne whether a new definition should be created.
     * @param instance the name of the file this definition should be for.
     * @param structure the name of the new structure or the existing one.
     */
    public EditorDialog(Frame owner, boolean newOne, String instance, String structure) {
        super(owner, true);
        // If the structure cannot be loaded, construction stops and the exception is passed on
        // as the cause of an unchecked exception. A flat file that cannot be read only leaves
        // flatFile null.
        try {
            if (newOne) {
                flatDataDef = new FlatDataDef();
                flatFile = new FlatFile(instance);
                // A new definition takes its record separator, field separator and escape
                // character from the instance file, each passed through FlatFile.normalizeSpace.
                flatDataDef.recSep = FlatFile.normalizeSpace(flatFile
                        .getRecordDelimiter());
                flatDataDef.fieldSep = FlatFile.normalizeSpace(flatFile
                        .getFieldDelimiter());
                flatDataDef.escape = FlatFile.normalizeSpace(flatFile
                        .getEscapeChar());
            } else {
                // An existing structure is loaded first, because the FlatFile below is built from
                // that definition and its case field.
                flatDataDef = new StructureLoader(structure).getStructure();
                flatFile = new FlatFile(flatDataDef.findCaseField(), flatDataDef);
            }
        } catch (Exception notgottahappen) {
            // can do little here
            if (flatDataDef == null)
                throw new IllegalStateException(notgottahappen);
        }
        String title = GuiResources.getDefaultString(newOne ? "flattextConfigDialogTitleComplex"
                : "flattextConfigDialogTitleExisting");
        setTitle(title);
        // The trees are created here, on first use, from flatDataDef. So flatDataDef must be
        // assigned before this line, and the overlay holds the same tree instances that the split
        // pane shows later.
        overlay = new TreeOverlay(this, getDataTree(), getDefinitionTree());
        overlay.registerTrees();
        // ---- create master layout
        Container contentPane = getContentPane();
        // createMainPanel reaches the trees through the lazy getters, so it reuses the instances
        // already registered with the overlay.
        JPanel center = createMainPanel();
        contentPane.add(center, BorderLayout.CENTER);
        JPanel south = createButtonPanel(true, true, true, HORIZONTAL);
        south = wrapWithSeparators((Component) south, HORIZONTAL);
        contentPane.add(south, BorderLayout.SOUTH);
        // The structure name becomes the initial file path. checkInput later saves to whatever
        // the field holds at that time.
        getFileField().setText(structure);
        setHelpPage("pageFlattextConfigWizardDialog");
        // The check runs only when the window is first opened. It makes sure a definition with no
        // records starts with one record in the definition tree.
        addWindowListener(new WindowAdapter() {

            @Override
            public void windowOpened(WindowEvent e) {
                if (flatDataDef.records.size() == 0) {
                    getDefinitionTree().addRecord();
                }
            }
        });
    }

    /**
     * Creates the main panel with the attributes, the trees and the structure
     * file field.
     */
    private JPanel createMainPanel() {
        // Vertical stack: attributes, a separator, the trees, a separator, then the structure
        // label and file field, with 5 px struts between them.
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(createAttributesPanel());
        panel.add(Box.createVerticalStrut(5));
        panel.add(new JSeparator());
        panel.add(Box.createVerticalStrut(5));
        panel.add(getTreePanel());
        panel.add(Box.createVerticalStrut(5));
        panel.add(new JSeparator());
        panel.add(Box.createVerticalStrut(5));
        panel.add(FlatTextConfigWizard.labelRow("flattextConfigDialogStructure"));
        panel.add(Box.createVerticalStrut(5));
        panel.add(getFileField());
        return panel;
    }

    /**
     * Creates the attributes panel for the top of this dialog.
     */
    private JPanel createAttributesPanel() {
        // Built only once; later calls return the same panel.
        if (attributePanel == null) {
            attributePanel = new PreferredHeightPanel();
            attributePanel.setBorder(GuiUtils.createTitledBorder("flattextConfigDialogAttributeBorder"));
            attributePanel.setLayout(new BoxLayout(attributePanel, BoxLayout.Y_AXIS));
            JPanel p = new JPanel();
            p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
            // Each value label is created before its caption, because the caption is built with
            // the value label as its argument.
            recordDelimiterValue = GuiUtils.createMonospacedLabel(NOT_AVAILABLE);
            recordDelimiterLabel = GuiUtils.createLabelFor("flattextConfigDialogRecordDelimiter", recordDelimiterValue);
            recordDelimiterLabel.setHorizontalAlignment(SwingConstants.RIGHT);
            p.add(recordDelimiterLabel);
            p.add(recordDelimiterValue);
            p.add(Box.createHorizontalGlue());
            // Only the record delimiter row carries the edit button; the horizontal glue pushes it
            // to the right edge.
            p.add(createEditRow());
            attributePanel.add(FlatTextConfigWizard.wrapWithMargin(p));
            p = new JPanel();
            p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
            fieldDelimiterValue = GuiUtils.createMonospacedLabel(NOT_AVAILABLE);
            fieldDelimiterLabel = GuiUtils.createLabelFor("flattextConfigDialogFieldDelimiter", fieldDelimiterValue);
            fieldDelimiterLabel.setHorizontalAlignment(SwingConstants.RIGHT);
            p.add(fieldDelimiterLabel);
            p.add(fieldDelimiterValue);
            p.add(Box.createHorizontalGlue());
            attributePanel.add(FlatTextConfigWizard.wrapWithMargin(p));
            p = new JPanel();
            p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
            escapeCharValue = GuiUtils.createMonospacedLabel(NOT_AVAILABLE);
            escapeCharLabel = GuiUtils.createLabelFor("flattextConfigDialogEscapeChar", escapeCharValue);
            escapeCharLabel.setHorizontalAlignment(SwingConstants.RIGHT);
            p.add(escapeCharLabel);
            p.add(escapeCharValue);
            p.add(Box.createHorizontalGlue());
            attributePanel.add(FlatTextConfigWizard.wrapWithMargin(p));
            // The three captions get equal sizes and are right-aligned, so their values start in
            // one column.
            GuiUtils.equalizeSizes(new JComponent[] { recordDelimiterLabel, fieldDelimiterLabel, escapeCharLabel });
            // This has to run after all three value labels exist, because it writes into them.
            // Until then they show "n/a".
            updateDelimiterLabels();
        }
        return attributePanel;
    }

    /**
     * Creates a one-row panel with the edit button on the right corner.
     */
    private JPanel createEditRow() {
        JPanel p = new JPanel();
        p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
        p.add(Box.createHorizontalGlue());
        p.add(getEditAttributesButton());
        return p;
    }

    /**
     * Returns the lazily created button to edit the attributes.
     */
    public JButton getEditAttributesButton() {
        if (editAttributesButton == null) {
            ActionListener listener = new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent ae) {
                    // The attributes dialog is given flatDataDef itself. The results are read
                    // right after show(), so this relies on show() returning only after the dialog
                    // has closed.
                    FlatTextAttributesDialog dialog = new FlatTextAttributesDialog(EditorDialog.this, flatDataDef);
                    dialog.show();
                    if (dialog.isAccepted()) {
                        updateDelimiterLabels();
                        // A confirmed overwrite also refreshes the data tree and removes every
                        // record from the definition tree. A plain accept only updates the labels.
                        if (dialog.isOverwriteConfirmed()) {
                            dataTree.clearRecords();
                            definitionTree.clearRecords();
                        }
                    }
                }
            };
            Action action = Actions.createActionNoIcon(listener, "flattextConfigDialogEditAttributes", "flattextConfigDialogEditAttributesToolTip", 0, 0);
            editAttributesButton = new HoverButton(action);
        }
        return editAttributesButton;
    }

    /**
     * Shows each separator as produced by FlatFile.displayDelimiter. An empty display string shows
     * "n/a". Requires the value labels to exist and flatDataDef to be set.
     */
    private void updateDelimiterLabels() {
        String recordDelimiter = FlatFile.displayDelimiter(flatDataDef.recSep);
        if (recordDelimiter.length() == 0)
            recordDelimiter = NOT_AVAILABLE;
        recordDelimiterValue.setText(recordDelimiter);
        String fieldDelimiter = FlatFile.displayDelimiter(flatDataDef.fieldSep);
        if (fieldDelimiter.length() == 0)
            fieldDelimiter = NOT_AVAILABLE;
        fieldDelimiterValue.setText(fieldDelimiter);
        String escapeChar = FlatFile.displayDelimiter(flatDataDef.escape);
        if (escapeChar.length() == 0)
            escapeChar = NOT_AVAILABLE;
        escapeCharValue.setText(escapeChar);
    }

    /**
     * Returns the lazily created middle panel containing the definition and
     * the data trees.
     */
    public JPanel getTreePanel() {
        if (treePanel == null) {
            treePanel = new JPanel();
            treePanel.setLayout(new BoxLayout(treePanel, BoxLayout.Y_AXIS));
            treePanel.add(FlatTextConfigWizard.labelRow("flattextConfigWizardTree"));
            treePanel.add(Box.createVerticalStrut(5));
            treePanel.add(FlatTextConfigWizard.wrapWithMargin(createTreeSplit()));
            treePanel.add(Box.createVerticalStrut(5));
            treePanel.add(createPreviewRow());
            treePanel.add(Box.createVerticalStrut(5));
        }
        return treePanel;
    }

    /**
     * Creates a two-pane split containing the data tree and the definition
     * tree.
     */
    private JSplitPane createTreeSplit() {
        // Data tree on the left, definition tree on the right, each in its own scroll pane, with
        // continuous layout while dragging.
        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, new JScrollPane(getDataTree()), new JScrollPane(getDefinitionTree()));
        splitPane.setPreferredSize(new Dimension(480, 200));
        splitPane.setDividerSize(2);
        // 60% of any extra width goes to the data side. For example, widening the pane by 100 px
        // gives 60 px to the left and 40 px to the right.
        splitPane.setResizeWeight(.6);
        // The divider starts 300 px from the left edge.
        splitPane.setDividerLocation(300);
        return splitPane;
    }

    /**
     * Returns the lazily created data tree.
     */
    public FlatDataTree getDataTree() {
        if (dataTree == null) {
            // Bound to the flatDataDef present at first call. Assigning a different definition
            // later does not reach this tree.
            dataTree = new FlatDataTree(this, flatDataDef);
        }
        return dataTree;
    }

    /**
     * Returns the lazily created definition tree.
     */
    public FlatDefinitionTree getDefinitionTree() {
        if (definitionTree == null) {
            definitionTree = new FlatDefinitionTree(this, flatDataDef);
        }
        return definitionTree;
    }

    /**
     * Creates a one-row panel with the preview button on the right corner.
     */
    private JPanel createPreviewRow() {
        JPanel p = new JPanel();
        p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
        p.add(Box.createHorizontalGlue());
        p.add(getPreviewButton());
        return p;
    }

    /**
     * Returns the lazily created button to preview the structure.
     */
    public JButton getPreviewButton() {
        if (previewButton == null) {
            ActionListener listener = new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent ae) {
                    FlatTextPreviewDialog dialog = new FlatTextPreviewDialog(EditorDialog.this, flatDataDef);
                    dialog.show();
                }
            };
            Action action = Actions.createActionNoIcon(listener, "flattextConfigDialogPreview", "flattextConfigDialogPreviewToolTip", 0, 0);
            previewButton = new HoverButton(action);
        }
        return previewButton;
    }

    /**
     * Returns the lazily created file field.
     */
    public FileSelectorField getFileField() {
        if (fileField == null) {
            // A single file filter row for the "fxd" extension.
            String ext[][] = { new String[] { "extensionFXD", "fxd",
                    "descriptionFXD" } };
            fileField = new FileSelectorField(null, ext, false);
            // The 24 px strut on the west side indents the field.
            fileField.add(Box.createHorizontalStrut(24), BorderLayout.WEST);
        }
        return fileField;
    }

    // ---- simple getters & setters
    public FlatFile getFlatFile() {
        return flatFile;
    }

    public void setFlatFile(FlatFile flatFile) {
        this.flatFile = flatFile;
    }
    
    public FlatDataDef getFlatDataDef(){
    	return flatDataDef;
    }

    /**
     * Collects the keys of existing records. And "existing" is with regard to
     * the local file. Other source files will be filtered out. If a local
     * record was provided, all of its instances will be ignored, regardless
     * whether it matches the key. The keys are represented in a simple integer
     * array, either two elements long (start and end) if no record delimiter
     * exists, otherwise one (the record number).
     * No checks will be performed on ranges.
     * @param record an optional record to ignore.
     * @return collection of int[].
     */
    public Collection collectRecordKeys(RecordDef record) {
        // The keys are int arrays, which compare by identity. The set therefore never merges two
        // records that have the same key.
        Set set = new HashSet();
        // Without a flatFile the result is always an empty set.
        if (flatFile != null) {
            String instance = flatFile.getSource();
            // An empty record separator means records are located by start and end. Otherwise they
            // are located by record number.
            boolean selectRecord = flatDataDef.recSep.length() == 0;
            for (Iterator iter = flatDataDef.records.iterator(); iter.hasNext();) {
                RecordDef r = (RecordDef) iter.next();
                // The record to ignore is matched by identity. Instances match ignoring case, and
                // each record's instance must not be null.
                if (r != record && r.instance.equalsIgnoreCase(instance)) {
                    set.add(selectRecord ? new int[] { r.start, r.end } : new int[] { r.recordNo });
                }
            }
            return set;
        } else {
            return set;
        }
    }

    /**
     * Refreshes the tree overlays.
     */
    @Override
    protected void afterShow() {
        // Runs after the dialog is shown, so the overlay refreshes against trees that are already
        // laid out.
        overlay.repaint();
    }

    /**
     * Preforms some validation on the fields and saves the structure to the
     * file.
     */
    protected boolean checkInput() {
        String structure = getFileField().getText().trim();
        // Declining the overwrite returns false, as a failed save does.
        if (!GuiUtils.confirmOverwrite(this, structure)) {
            return false;
        }
        // The whole definition becomes the root element of a new JDOM document.
        Document document = new Document(flatDataDef.toElement());
        try {
            GuiUtils.saveDocument(structure, document);
            return true;
        } catch (Exception ex) {
            // Save errors are shown to the user instead of being thrown.
            GuiUtils.showException(this, ex);
            return false;
        }
    }

    /**
     * Places the dialog near the top right corner of the screen.
     */
    protected void centerOnParent() {
        // Despite the method name, this places the dialog near the top right of the screen, not
        // over the parent. The dialog bounds must already be sized.
        Rectangle dialogBounds = getBounds();
        Dimension ss = getToolkit().getScreenSize();
        // For example, on a 1920 px wide screen with a 600 px wide dialog, x = 1920 - 600 - 160 =
        // 1160.
        int dx = ss.width - dialogBounds.width - 160;
        int dy = 32;
        setLocation(dx, dy);
    }
}
