/*
 * Shows a Swing panel where the user picks a data format from a combo box and edits that format's
 * settings in a sub-panel shown through a CardLayout. The constructor fills two parallel lists,
 * resource keys and format codes, which share their indices with the combo entries and the lazily
 * built panes array. buildContent has to run after the model is available, because it ends by
 * selecting the model's current format. loadData takes the selected sub-panel's edits, asks for
 * confirmation if the format differs, clears the preview text panes that the change affects,
 * stores the result in the model and marks the project dirty. getValue triggers that load whenever
 * the loading flag is set.
 */
package com.selverix.transform.gui.config;

import com.selverix.framework.gui.Actions;
import com.selverix.framework.gui.HoverButton;
import com.selverix.framework.gui.PreferredHeightPanel;
import com.selverix.framework.gui.ValueProvider;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.transform.Preparser;
import com.selverix.transform.gui.ConfigPane;
import com.selverix.transform.gui.Designer;
import com.selverix.transform.gui.SourceConfigPane;
import com.selverix.transform.gui.SourcePane;
import com.selverix.transform.gui.TargetPane;
import com.selverix.transform.gui.model.DataFormat;
import com.selverix.transform.gui.model.FormatNode;
import com.selverix.transform.gui.model.ProjectModel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * Panel that maps a format choice to a sub-panel and moves its edited data into the DataFormat
 * model.
 */
public class DataFormatPanel extends JPanel
        implements ValueProvider{

    /**
     * Parallel lists: entry n of formatNames is the resource key and card name for entry n of
     * formatCodes, and n is also the combo index and the panes index.
     */
    private List formatNames, formatCodes;
    protected DataFormat model;
    private boolean source;
    private Preparser schema = null;
    protected JComboBox formatCombo;
    protected JPanel cardPanel;
    protected CardLayout cardLayout;
    /**
     * One slot per format, null until that format is first shown.
     */
    protected JPanel[] panes;
    private Action loadStructureAction, loadInstanceAction;
    private JButton setButton, resetButton;
    private Action setAction, resetAction;
    /**
     * The load actions clear this while their callbacks run, so getValue returns null during that
     * time instead of loading again.
     */
    transient boolean loading = true;
    private boolean embedded = false;

    protected DataFormatPanel(boolean source) { this(source, (Preparser)null, false); }
    protected DataFormatPanel(boolean source, Preparser schema) { this(source, schema, false); }
    protected DataFormatPanel(boolean source, boolean embedded) { this(source, (Preparser)null, embedded); }
    /**
     * Chooses the offered formats from three things: source or target, an optional schema, and
     * embedded mode. The same choice sets the order of the combo entries.
     */
    protected DataFormatPanel(boolean source, Preparser schema, boolean embedded) {
        super(new BorderLayout());
        setBorder(new EmptyBorder(3, 3, 3, 3));
        this.source = source;
        this.schema = schema;
        this.embedded = embedded;
        formatNames = new ArrayList();
        formatCodes = new ArrayList();
        if(source) {
            // With no schema, a source gets the full list. The optional PDF and COBOL entries are
            // added to both lists under the same Designer flag, so the indices stay aligned.
            if(schema == null) {
                formatNames.add("dataFormatXML");
                if(Designer.pdfSupported)
                    formatNames.add("dataFormatPDF");
                formatNames.add("dataFormatEDIX12");
                formatNames.add("dataFormatEDIHIPAA");
                formatNames.add("dataFormatEDIFACT");
                formatNames.add("dataFormatSWIFT");
                formatNames.add("dataFormatHL7");
                formatNames.add("dataFormatIDOC");
                formatNames.add("dataFormatJDBC");
                formatNames.add("dataFormatCSV");
                formatNames.add("dataFormatFLATTEXT");
                formatNames.add("dataFormatOBJECT");
                if(Designer.cobolSupported)
                    formatNames.add("dataFormatCOBOL");
                formatNames.add("dataFormatMULTIPLEINPUTS");
                // Codes are appended in exactly the order of the names above. A change to one list
                // must be matched in the other.
                formatCodes.add(new Integer(DataFormat.FORMAT_XML));
                if(Designer.pdfSupported)
                    formatCodes.add(new Integer(DataFormat.FORMAT_PDF));
                formatCodes.add(new Integer(DataFormat.FORMAT_EDIX12));
                formatCodes.add(new Integer(DataFormat.FORMAT_EDIHIPAA));
                formatCodes.add(new Integer(DataFormat.FORMAT_EDIFACT));
                formatCodes.add(new Integer(DataFormat.FORMAT_SWIFT));
                formatCodes.add(new Integer(DataFormat.FORMAT_HL7));
                formatCodes.add(new Integer(DataFormat.FORMAT_IDOC));
                formatCodes.add(new Integer(DataFormat.FORMAT_JDBC));
                formatCodes.add(new Integer(DataFormat.FORMAT_CSV));
                formatCodes.add(new Integer(DataFormat.FORMAT_FLATTEXT));
                formatCodes.add(new Integer(DataFormat.FORMAT_OBJECT));
                if(Designer.cobolSupported)
                    formatCodes.add(new Integer(DataFormat.FORMAT_COBOL));
                formatCodes.add(new Integer(DataFormat.FORMAT_MULTIPLEINPUTS));
            } else {
                // With a schema, each format is offered only if the schema reports support for it.
                // PDF and multiple inputs are never offered here, and COBOL also needs the
                // Designer flag. If the schema supports none, both lists and the combo stay empty.
                if(schema.isFormatSupported("XML")) {
                    formatNames.add("dataFormatXML");
                    formatCodes.add(new Integer(DataFormat.FORMAT_XML));
                }
                if(schema.isFormatSupported("EDIX12")) {
                    formatNames.add("dataFormatEDIX12");
                    formatCodes.add(new Integer(DataFormat.FORMAT_EDIX12));
                }
                if(schema.isFormatSupported("EDIHIPAA")) {
                    formatNames.add("dataFormatEDIHIPAA");
                    formatCodes.add(new Integer(DataFormat.FORMAT_EDIHIPAA));
                }
                if(schema.isFormatSupported("EDIFACT")) {
                    formatNames.add("dataFormatEDIFACT");
                    formatCodes.add(new Integer(DataFormat.FORMAT_EDIFACT));
                }
                if(schema.isFormatSupported("SWIFT")) {
                    formatNames.add("dataFormatSWIFT");
                    formatCodes.add(new Integer(DataFormat.FORMAT_SWIFT));
                }
                if(schema.isFormatSupported("HL7")) {
                    formatNames.add("dataFormatHL7");
                    formatCodes.add(new Integer(DataFormat.FORMAT_HL7));
                }
                if(schema.isFormatSupported("IDOC")) {
                    formatNames.add("dataFormatIDOC");
                    formatCodes.add(new Integer(DataFormat.FORMAT_IDOC));
                }
                if(schema.isFormatSupported("JDBC")) {
                    formatNames.add("dataFormatJDBC");
                    formatCodes.add(new Integer(DataFormat.FORMAT_JDBC));
                }
                if(schema.isFormatSupported("CSV")) {
                    formatNames.add("dataFormatCSV");
                    formatCodes.add(new Integer(DataFormat.FORMAT_CSV));
                }
                if(schema.isFormatSupported("FLATTEXT")) {
                    formatNames.add("dataFormatFLATTEXT");
                    formatCodes.add(new Integer(DataFormat.FORMAT_FLATTEXT));
                }
                if(schema.isFormatSupported("OBJECT")) {
                    formatNames.add("dataFormatOBJECT");
                    formatCodes.add(new Integer(DataFormat.FORMAT_OBJECT));
                }
                if(Designer.cobolSupported && schema.isFormatSupported("COBOL")) {
                    formatNames.add("dataFormatCOBOL");
                    formatCodes.add(new Integer(DataFormat.FORMAT_COBOL));
                }
            }
        } else
        if(!embedded) {
            // A non-embedded target adds XBRL and SQL to the list and has no multiple-inputs
            // entry.
            formatNames.add("dataFormatXML");
            formatNames.add("dataFormatXBRL");
            if(Designer.pdfSupported)
                formatNames.add("dataFormatPDF");
            formatNames.add("dataFormatEDIX12");
            formatNames.add("dataFormatEDIHIPAA");
            formatNames.add("dataFormatEDIFACT");
            formatNames.add("dataFormatSWIFT");
            formatNames.add("dataFormatHL7");
            formatNames.add("dataFormatIDOC");
            formatNames.add("dataFormatJDBC");
            formatNames.add("dataFormatSQL");
            formatNames.add("dataFormatCSV");
            formatNames.add("dataFormatFLATTEXT");
            formatNames.add("dataFormatOBJECT");
            if(Designer.cobolSupported)
                formatNames.add("dataFormatCOBOL");
            formatCodes.add(new Integer(DataFormat.FORMAT_XML));
            formatCodes.add(new Integer(DataFormat.FORMAT_XBRL));
            if(Designer.pdfSupported)
                formatCodes.add(new Integer(DataFormat.FORMAT_PDF));
            formatCodes.add(new Integer(DataFormat.FORMAT_EDIX12));
            formatCodes.add(new Integer(DataFormat.FORMAT_EDIHIPAA));
            formatCodes.add(new Integer(DataFormat.FORMAT_EDIFACT));
            formatCodes.add(new Integer(DataFormat.FORMAT_SWIFT));
            formatCodes.add(new Integer(DataFormat.FORMAT_HL7));
            formatCodes.add(new Integer(DataFormat.FORMAT_IDOC));
            formatCodes.add(new Integer(DataFormat.FORMAT_JDBC));
            formatCodes.add(new Integer(DataFormat.FORMAT_SQL));
            formatCodes.add(new Integer(DataFormat.FORMAT_CSV));
            formatCodes.add(new Integer(DataFormat.FORMAT_FLATTEXT));
            formatCodes.add(new Integer(DataFormat.FORMAT_OBJECT));
            if(Designer.cobolSupported)
                formatCodes.add(new Integer(DataFormat.FORMAT_COBOL));
        } else {
            // An embedded target offers exactly three formats: XML, PDF and flat text.
            formatNames.add("dataFormatXML");
            formatNames.add("dataFormatPDF");
            formatNames.add("dataFormatFLATTEXT");
            formatCodes.add(new Integer(DataFormat.FORMAT_XML));
            formatCodes.add(new Integer(DataFormat.FORMAT_PDF));
            formatCodes.add(new Integer(DataFormat.FORMAT_FLATTEXT));
        }
    }

    public ProjectModel getFormatOptions() { return model.getProject(); }
    public DataFormat getDataFormat() { return model; }
    /**
     * getCardPanel must run before cardPanel is added, because the field stays null until then. It
     * also creates the panes array that showPane fills. selectCurrentFormat comes last because it
     * needs the combo that buildFormatRow created.
     */
    protected JPanel buildContent() {
        JPanel pMain = new JPanel();
        pMain.setLayout(new BoxLayout(pMain, BoxLayout.Y_AXIS));
        getCardPanel();
        pMain.add(buildFormatRow());
        pMain.add(Box.createVerticalStrut(10));
        pMain.add(cardPanel);
        pMain.add(Box.createVerticalStrut(10));
        pMain.add(buildButtonBar());
        selectCurrentFormat();
        return pMain;
    }
    protected JPanel buildFormatRow() {
        JPanel pDataFormats = new JPanel();
        pDataFormats.setLayout(new BoxLayout(pDataFormats, BoxLayout.X_AXIS));
        // getFormatCombo is lazy, so both calls return the same combo.
        JLabel label = GuiUtils.createLabelFor("dataFormat", getFormatCombo());
        pDataFormats.add(label);
        pDataFormats.add(getFormatCombo());
        return pDataFormats;
    }
    public JComboBox getFormatCombo() {
        if(formatCombo == null) {
            // Entries are the localized texts of the keys, in list order, so a combo index maps
            // straight to formatCodes.
            int size = formatNames.size();
            String ss[] = new String[size];
            for(int n = 0; n < size; n++)
                ss[n] = GuiResources.getDefaultString((String)formatNames.get(n));

            formatCombo = new JComboBox(ss);
            // The visible row count equals the number of formats, so the whole list shows without
            // scrolling.
            formatCombo.setMaximumRowCount(ss.length);
            formatCombo.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // This listener also runs when selectCurrentFormat sets the index. It builds
                    // the pane if needed and then flips to the card whose name is the resource key
                    // that showPane registered. It needs cardLayout, which exists only after
                    // getCardPanel has run.
                    int index = formatCombo.getSelectedIndex();
                    if(index != -1) {
                        showPane(index);
                        cardLayout.show(cardPanel, (String)formatNames.get(index));
                    }
                }
            });
        }
        return formatCombo;
    }
    public JPanel getCardPanel() {
        if(cardPanel == null) {
            cardPanel = new JPanel();
            cardLayout = new CardLayout();
            cardPanel.setLayout(cardLayout);
            int size = formatNames.size();
            // The array is sized once to the format count. Slots are filled on demand by showPane.
            panes = new JPanel[size];
        }
        return cardPanel;
    }
    /**
     * Maps a format code to its sub-panel and passes this panel and the source flag. Callers cast
     * the result to EntryEditor. A code outside the switch throws.
     */
    private JPanel createPane(int format) {
        switch(format) {
        case DataFormat.FORMAT_XML:
            return new XmlConfigPanel(this, source);

        case DataFormat.FORMAT_XBRL:
            return new XbrlPanel(this, source);

        case DataFormat.FORMAT_JDBC:
            return new JdbcDataPanel(this, source);

        case DataFormat.FORMAT_SQL:
            return new SqlConfigPanel(this, source);

        case DataFormat.FORMAT_CSV:
            return new CsvPanel(this, source);

        case DataFormat.FORMAT_FLATTEXT:
            return new FlatTextConfigPanel(this, source);

        case DataFormat.FORMAT_OBJECT:
            return new DataStructurePanel(this, source);

        case DataFormat.FORMAT_EDIX12:
            return new EdiX12Panel(this, source);

        case DataFormat.FORMAT_EDIHIPAA:
            return new EdiHipaaPane(this, source);

        case DataFormat.FORMAT_EDIFACT:
            return new EdifactPane(this, source);

        case DataFormat.FORMAT_SWIFT:
            return new SwiftFormatPanel(this, source);

        case DataFormat.FORMAT_HL7:
            return new Hl7FormatPanel(this, source);

        case DataFormat.FORMAT_IDOC:
            return new IdocFormatPanel(this, source);

        case DataFormat.FORMAT_PDF:
            return new PdfDataPanel(this, source);

        case DataFormat.FORMAT_COBOL:
            return new CobolPanel(this, source);

        case DataFormat.FORMAT_MULTIPLEINPUTS:
            return new MultipleInputsPane(this, source);
        }
        throw new IllegalArgumentException("format is invalid: " + format);
    }
    public boolean hasSchema() { return schema != null; }
    public Preparser getSchema() { return schema; }
    public boolean isEmbedded() { return embedded; }
    /**
     * Builds a pane only the first time its index is shown. Later selections reuse it, so edits
     * made in a pane survive a switch to another format and back.
     */
    private void showPane(int index) {
        int format = ((Integer)formatCodes.get(index)).intValue();
        if(panes[index] == null) {
            panes[index] = createPane(format);
            cardPanel.add((String)formatNames.get(index), panes[index]);
        }
    }
    /**
     * Rebuilds the view from the model: it shows the pane for the model's format, reloads that
     * pane from the model, discarding unsaved edits, and moves the combo to it. If the model's
     * format is not in the list, for example one the schema does not support, nothing changes.
     */
    public void selectCurrentFormat() {
        int format = model.getFormat();
        int indexFormat = indexOfFormat(format);
        if(indexFormat != -1) {
            showPane(indexFormat);
            ((EntryEditor)panes[indexFormat]).loadFromData();
            formatCombo.setSelectedIndex(indexFormat);
        }
    }
    /**
     * Set appears only for a non-embedded target. Reset appears only without a schema and outside
     * embedded mode. A source with a schema therefore gets an empty bar.
     */
    private JPanel buildButtonBar() {
        JPanel panel = new PreferredHeightPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(Box.createHorizontalGlue());
        if(!source && !isEmbedded()) {
            panel.add(getSetButton());
            panel.add(Box.createHorizontalStrut(10));
        }
        if(!hasSchema() && !isEmbedded())
            panel.add(getResetButton());
        return panel;
    }
    public Action getSetAction() {
        if(setAction == null) {
            ActionListener listener = new ActionListener() {

                public void actionPerformed(ActionEvent ae) {
                    // A plain apply: it is not forced, and data equal to the model's changes
                    // nothing.
                    loadData(false, -1);
                }
            };
            setAction = Actions.createActionNoIcon(listener, "dataFormatSet", "dataFormatSetToolTip", 0, 0);
        }
        return setAction;
    }
    public JButton getSetButton() {
        if(setButton == null)
            setButton = new HoverButton(getSetAction());
        return setButton;
    }
    public Action getResetAction() {
        if(resetAction == null) {
            ActionListener listener = new ActionListener() {

                public void actionPerformed(ActionEvent ae) {
                    selectCurrentFormat();
                }
            };
            resetAction = Actions.createActionNoIcon(listener, "dataFormatReset", "dataFormatResetToolTip", 0, 0);
        }
        return resetAction;
    }
    public JButton getResetButton() {
        if(resetButton == null)
            resetButton = new HoverButton(getResetAction());
        return resetButton;
    }
    public Action getLoadStructureAction() {
        if(loadStructureAction == null) {
            ActionListener listener = new ActionListener() {

                public void actionPerformed(ActionEvent ae) {
                    // A structure load is forced and counts as a structure change. It clears the
                    // structure preview even if the data is equal, and it calls the hook only if
                    // the load succeeded.
                    if(loadData(true, 0)) {
                        loading = false;
                        onStructureLoaded();
                        loading = true;
                    }
                }
            };
            loadStructureAction = Actions.createActionNoIcon(listener, "dataFormatLoad", "dataFormatLoadStructureToolTip", 0, 0);
        }
        return loadStructureAction;
    }
    public Action getLoadInstanceAction() {
        if(loadInstanceAction == null) {
            ActionListener listener = new ActionListener() {

                public void actionPerformed(ActionEvent ae) {
                    // An instance load is not forced but counts as an instance change, so the data
                    // preview is cleared whenever the data differs or is applied.
                    if(loadData(false, 1)) {
                        loading = false;
                        onInstanceLoaded();
                        loading = true;
                    }
                }
            };
            loadInstanceAction = Actions.createActionNoIcon(listener, "dataFormatLoad", "dataFormatLoadInstanceToolTip", 0, 0);
        }
        return loadInstanceAction;
    }
    /**
     * Subclasses can return false to skip the confirmation. formatChanged then stays false, yet
     * setFormatData still stores the newly selected code.
     */
    protected boolean allowFormatChange() { return true; }
    /**
     * Called at the end of every successful load that writes to the model.
     */
    protected void refreshDocument() { model.getFormatData().clearDirty(); }
    protected void onStructureLoaded() {}
    protected void onInstanceLoaded() {}
    /**
     * Localized label for a code, used only in the format-change question. It throws if the code
     * is not one of the offered formats.
     */
    private String formatLabel(int format) {
        int size = formatNames.size();
        for(int n = 0; n < size; n++)
            if(format == ((Integer)formatCodes.get(n)).intValue())
                return GuiResources.getDefaultString((String)formatNames.get(n));
        throw new IllegalArgumentException("format is invalid: " + format);
    }
    /**
     * Linear search over the codes. The index it returns is also valid for formatNames, panes and
     * the combo, and it returns -1 when the code is not offered.
     */
    private int indexOfFormat(int format) {
        int size = formatCodes.size();
        for(int n = 0; n < size; n++)
            if(format == ((Integer)formatCodes.get(n)).intValue())
                return n;
        return -1;
    }
    // allowedChanges: -1 applies only differing data, 0 forces a structure change, 1 forces an instance change
    protected boolean loadData(boolean forcedLoad, int allowedChanges) {
        // With no index selected, or the selected pane not built, there is nothing to load.
        int indexFormat = formatCombo.getSelectedIndex();
        // Returning true means success, so getValue reports no failure when no pane is ready.
        if(indexFormat == -1 || panes[indexFormat] == null)
            return true;
        EntryEditor pane = (EntryEditor)panes[indexFormat];
        // Invalid input, or a pane that refuses the load, stops here before the model is touched.
        if(!pane.validateInput() || !pane.isLoadAllowed(false))
            return false;
        int _format = ((Integer)formatCodes.get(indexFormat)).intValue();
        boolean formatChanged = false;
        int format = model.getFormat();
        // Example: the model holds XML while the combo shows CSV. The user is asked about changing
        // from the XML label to the CSV label. A reply of 1 puts the combo and pane back to XML
        // and returns false. Any other reply goes on with formatChanged set.
        if(format != _format && allowFormatChange()) {
            String msg = GuiResources.format(
                    "configDataFormatChanged",
                    new String[] {
                        formatLabel(format), formatLabel(_format)
                    });
            int ret = GuiUtils.askYesNo(this, msg);
            if(ret == 1) {
                selectCurrentFormat();
                return false;
            }
            formatChanged = true;
        }

        // The pane builds the new data, knowing whether the format changed and whether the load is
        // forced. Null means the pane could not build it.
        FormatNode newData = pane.load(formatChanged, forcedLoad);
        if(newData == null)
            return false;
        FormatNode oldData = model.getFormatData();
        // This is computed before the early return. A forced load counts as a change even when the
        // data is equal.
        boolean changed = forcedLoad || !newData.equals(oldData);
        // Only a plain apply of equal data returns here, leaving the previews and the model
        // untouched.
        if(allowedChanges == -1 && newData.equals(oldData))
            return true;
        // Example: with allowedChanges 1 and new data of the same structure but a different
        // instance, structureChanged is false and instanceChanged is true, so only the data
        // preview is cleared. With -1, both flags come purely from the comparisons.
        boolean structureChanged = allowedChanges == 0 || !newData.isSameStructure(oldData);
        boolean instanceChanged = allowedChanges == 1 || !newData.isSameInstance(oldData);
        // A source panel is expected to be a SourceConfigPane and a target panel a ConfigPane. Any
        // other subclass fails these casts.
        if(source) {
            SourcePane sourcePane = ((SourceConfigPane)this).getSourcePane();
            if(structureChanged)
                sourcePane.getTextPane().showText("");
            if(instanceChanged)
                sourcePane.getDataPane().showText("");
        } else {
            TargetPane targetPane = ((ConfigPane)this).getConfiguration();
            if(structureChanged)
                targetPane.getStructureTextPane().showText("");
            if(instanceChanged)
                targetPane.getDataPane().showText("");
        }
        // Stores the selected code together with the new data, which replaces what the model held.
        model.setFormatData(_format, newData);
        // The project is marked dirty only for a real change and only while this panel sits under
        // a root component, such as a window.
        if(changed && SwingUtilities.getRoot(this) != null)
            getFormatOptions().setDirty(true);
        refreshDocument();
        return true;
    }
    /**
     * Uses the pane for the model's format, which can differ from the one selected in the combo.
     */
    public void setPaneSelection(int index) { getCurrentPane().showStructure(index); }
    /**
     * Looks up the pane by the model's format. The result is null if that format is not offered,
     * or if its pane has not been built yet.
     */
    public EntryEditor getCurrentPane() {
        int format = model.getFormat();
        int indexFormat = indexOfFormat(format);
        if(indexFormat != -1)
            return (EntryEditor)panes[indexFormat];
        return null;
    }

    /**
     * Follows the combo instead of the model. The result is null with no selection, or before that
     * pane has been built.
     */
    public EntryEditor getSelectedPane() {
        int indexFormat = formatCombo.getSelectedIndex();
        if(indexFormat != -1)
            return (EntryEditor)panes[indexFormat];
        return null;
    }

    /**
     * Like setPaneSelection, this goes to the pane of the model's format and asks it to show an
     * instance.
     */
    public void setPaneOption(int i) { getCurrentPane().showInstance(i); }
    // an empty string reports a failed load, null means nothing to report
    public String getValue() {
        // A plain apply, as with the Set action. While loading is false it returns null without
        // loading.
        if(loading && !loadData(false, -1))
            return "";
        else
            return null;
    }
    /**
     * Does nothing. The Reset action goes through selectCurrentFormat instead.
     */
    public void reset() {
    }
}
