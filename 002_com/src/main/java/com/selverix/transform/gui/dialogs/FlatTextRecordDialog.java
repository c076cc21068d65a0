package com.selverix.transform.gui.dialogs;

import com.selverix.framework.gui.FileSelectorField;
import com.selverix.framework.gui.PreferredHeightPanel;
import com.selverix.framework.gui.UndoTextField;
import com.selverix.framework.gui.SelverixDialog;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.framework.gui.cutter.CutterArea;
import com.selverix.framework.gui.cutter.HighlightList;
import com.selverix.framework.gui.cutter.RulerTextField;
import com.selverix.framework.gui.cutter.SelectableTextArea;
import com.selverix.transform.gui.editors.LabeledActionField;
import com.selverix.transform.gui.model.FlatDataDef;
import com.selverix.transform.gui.model.FlatFile;
import com.selverix.transform.gui.model.RecordDef;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A dialog for defining a record of a flat text file.
 */
public class FlatTextRecordDialog extends SelverixDialog implements ActionListener, CaretListener, ListSelectionListener
{
    /** The parent dialog. */
    EditorDialog owner;

    /** The record definition edited by this dialog. */
    private RecordDef recordDef;

    /** The text field displaying the file instance. */
    private FileSelectorField instanceField;

    /** The list displaying the lines. */
    HighlightList recordList;

    /** The row header. */
    private RulerTextField recordRowHeader;

    /** The text area. */
    SelectableTextArea textArea;

    /** The scroll pane for the list. */
    private JScrollPane recordListScroll;

    /** The scroll pane for the text area. */
    private JScrollPane textScroll;

    /** The field editor that allows to define the columns. */
    private CutterArea fieldEditor;

    /** The scroll pane for the field editor. */
    private JScrollPane fieldScroll;

    /** The header. */
    private RulerTextField fieldColumnHeader;

    /** The scroll pane for the available attributes. */
    private JScrollPane attributesScroll;

    /** The table of available attributes. */
    private FlatTextFieldsTable attributesTable;

    /** The field for the record's name. */
    private UndoTextField nameField;

    /** The field for the record's description. */
    private UndoTextField descriptionField;

    /**
     * Constructs a new dialog.
     *
     * @param dialog            the parent dialog
     * @param record            the record to use (leave <code>null</code> to
     *                          create a new one)
     * @param usedRecords       the selected records
     */
    public FlatTextRecordDialog(EditorDialog dialog, RecordDef record, Collection usedRecords)
    {
        // The record is copied before any panel is built, because the lazy getters called from
        // createMainPanel read recordDef (name, description, recordNo). Cancelling leaves the
        // caller's record untouched; applyRecord returns the edited copy.
        super(dialog, true);
        owner = dialog;

        // Note down a copy of the record so it can be freely modified; the
        // caller can fetch the result if needed
        if (record == null)
            recordDef = new RecordDef(owner.getFlatDataDef());
        else
            recordDef = record.copy();

        String title = GuiResources.getDefaultString("flattextConfigDialogTitleRecord");
        setTitle(title);

        // This panel contains the main panel, and the buttons
        Container contentPane = getContentPane();

        // Only one of recordList or textArea is created here, depending on the record separator.
        // Every later "recordList != null / textArea != null" branch relies on exactly one of them
        // being non-null.
        JPanel center = createMainPanel();
        contentPane.add(center, BorderLayout.CENTER);

        JPanel south = wrapWithSeparators((Component) createButtonPanel(true, true, true, HORIZONTAL), HORIZONTAL);
        contentPane.add(south, BorderLayout.SOUTH);


        // If there is already a flat file, display its instance in the field
        if (owner.getFlatFile() != null) getInstanceField().setText(owner.getFlatFile().getSource());

        // Help
        setHelpPage("pageFlattextConfigWizardDialog");

        // Add the used records in the list and the row header, so they are
        // highlighted
        if (recordList != null) {
            // This runs after createMainPanel, which is what creates recordList and
            // recordRowHeader. In list mode the used records are line indexes; in text mode they
            // are character ranges.
            recordList.setHighlights(usedRecords);
            recordRowHeader.setUsedLines(usedRecords);
        }
        else if (textArea != null)
            textArea.setHighlights(usedRecords);

        // Add a window listener so we can respond to the window being opened
        addWindowListener(new WindowOpenAdapter(this, record, usedRecords));
    }

    // javadoc inherited
    public void actionPerformed(ActionEvent e)
    {
        // The filename has been updated
        String instance = instanceField.getText().trim();
        try {
            // Any failure while loading the typed file lands in the catch below. That catch puts
            // the previous source back into the field, so the field and the owner's flat file stay
            // consistent.
            owner.setFlatFile(new FlatFile(instance, owner.getFlatDataDef()));
            if (recordList != null) {
                // The selection is read before the model is replaced, because JList.setModel
                // clears the selection. The old index is then reapplied to the new file's lines.
                int index = recordList.getSelectedIndex();
                updateRecordModel();
                recordRowHeader.setLineCount(recordList.getModel().getSize());
                try {
                    recordList.setSelectedIndex(index);
                }
                catch (Exception ignored) {
                }
            }
            else if (textArea != null) {
                // In text mode the whole file is shown. A stored selection is restored only when
                // both start and end have been set, meaning neither is -1.
                textArea.setText(owner.getFlatFile().getText());
                textArea.setCaretPosition(0);
                textArea.getCaret().setVisible(false);
                if (recordDef.start != -1 && recordDef.end != -1)
                    textArea.select(recordDef.start, recordDef.end);

                // The rulers are sized from the new text, so this must run after setText.
                updateRuleHeaders();
            }
            refreshFields();
        }
        catch (Exception ex) {
            // Restore the instance of the current flat file, if there is one
            if (owner.getFlatFile() != null) instanceField.setText(owner.getFlatFile().getSource());
            else instanceField.setText("");
        }
    }

    // javadoc inherited
    public void valueChanged(ListSelectionEvent e)
    {
        // Reloads the cutter area with the newly selected line and its column offsets.
        refreshFields();
    }

    // javadoc inherited
    public void caretUpdate(CaretEvent e)
    {
        // The user changed the current selection
        String selection = textArea.getSelectedText();
        // A null selection (caret moved without selecting) is ignored. Otherwise the selected text
        // becomes the file's single record, which refreshFields then reads as record 0.
        if (selection != null) {
            owner.getFlatFile().setSingleRecord(selection);
            refreshFields();
        }
    }

    /**
     * Displays the current fields.
     */
    private void refreshFields()
    {
        // In text mode there is no list, so record 0 is read; after caretUpdate, that record is
        // the current selection.
        int recordNo = 0;
        if (recordList != null) recordNo = recordList.getSelectedIndex();
        
        FlatFile.Record record = owner.getFlatFile().getRecord(recordNo);
        if (record != null) {
            String recordStr = record.getLine();
            fieldEditor.setText(recordStr);
            // fieldColumnHeader exists only when the editor is editable, so it may be null here.
            if (fieldColumnHeader != null) fieldColumnHeader.setColumnCount(recordStr.length());
        }
        else
            fieldEditor.setText("");

        // Offsets saved on the record take precedence. When the record has none (null), the
        // offsets computed by the flat file for that line are used instead.
        Collection columns = recordDef.getColumnOffsets();
        if (columns == null) columns = owner.getFlatFile().getRecordColumnOffsets(recordNo);
        fieldEditor.clearColumns();
        fieldEditor.addColumns(columns);
    }

    /**
     * Constructs the main panel.
     *
     * @return  the main panel
     */
    private JPanel createMainPanel()
    {
        // Records are selected through a text area if there is no record
        // separator, otherwise through a list
        boolean selectRecord = owner.getFlatDataDef().recSep.length() == 0;
        // With no field separator, the user cuts fields by hand in the cutter area. Otherwise the
        // fields are only displayed.
        boolean selectField = owner.getFlatDataDef().fieldSep.length() == 0;

        JPanel p = new JPanel();
        p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));

        // The instance field
        p.add(getInstanceField());
        p.add(Box.createVerticalStrut(5));
        p.add(new JSeparator());
        p.add(Box.createVerticalStrut(5));

        // The selected records are displayed either in the list or in the text
        // area, whichever is appropriate
        JPanel p0 = new PreferredHeightPanel();
        p0.setLayout(new BoxLayout(p0, BoxLayout.Y_AXIS));
        p0.add(FlatTextConfigWizard.labelRow("flattextConfigSimpleDialogSelectRecord"));
        p0.add(Box.createVerticalStrut(5));
        p0.add(FlatTextConfigWizard.wrapWithMargin(selectRecord ? getTextScroll() : getRecordListScroll()));
        p.add(p0);

        p.add(Box.createVerticalStrut(5));
        p.add(new JSeparator());
        p.add(Box.createVerticalStrut(5));

        // The record is shown in a cutter area; the message depends on
        // whether the user is allowed to select its fields
        String key = selectField ? "flattextConfigDialogCutRecord" : "flattextConfigDialogSeeRecord";
        p.add(FlatTextConfigWizard.labelRow(key));
        p.add(Box.createVerticalStrut(5));
        p.add(FlatTextConfigWizard.wrapWithMargin(getFieldScroll()));

        p.add(Box.createVerticalStrut(5));
        p.add(new JSeparator());
        p.add(Box.createVerticalStrut(5));

        // The list of available attributes
        p.add(FlatTextConfigWizard.labelRow("flattextConfigDialogField"));
        p.add(Box.createVerticalStrut(5));
        p.add(FlatTextConfigWizard.wrapWithMargin(getAttributesScroll()));

        p.add(Box.createVerticalStrut(5));
        p.add(new JSeparator());
        p.add(Box.createVerticalStrut(5));

        // The name and description for the record
        p.add(FlatTextConfigWizard.labelRow("flattextConfigDialogRecordAttributes"));
        p.add(Box.createVerticalStrut(5));
        p.add(FlatTextConfigWizard.wrapWithMargin(createAttributesPanel()));


        return p;
    }

    /**
     * Returns the flat file instance field.
     *
     * @return  the flat file instance field
     */
    public FileSelectorField getInstanceField()
    {
        if (instanceField == null) {
            // The instance is selected among text files
            String[][] ext = {{"extensionTXT", "txt", "descriptionTXT"}};
            instanceField = new LabeledActionField("flattextConfigOpenDialogInstance", ext, true);
            // Pressing Enter in the text field reloads the file through actionPerformed.
            instanceField.getTextField().addActionListener(this);
        }
        return instanceField;
    }

    /**
     * Returns the list of records.
     *
     * @return  the list of records
     */
    public JScrollPane getRecordListScroll()
    {
        if (recordListScroll == null) {
            recordList = new HighlightList();
            // The model must be set before the stored record number is selected; otherwise there
            // would be no rows to select.
            updateRecordModel();

            // Select the record of the definition
            if (recordDef != null) {
                try {
                    recordList.setSelectedIndex(recordDef.recordNo);
                }
                catch (Exception ignored) {
                }
            }
            // The listener is attached only after the initial selection. refreshFields uses
            // fieldEditor, which createMainPanel creates after this list, so an earlier event
            // would run before the editor exists.
            recordList.addListSelectionListener(this);

            recordListScroll = new JScrollPane(recordList);
            Font font = recordList.getFont();

            // The list's row header shows line numbers
            recordRowHeader = new RulerTextField(1, font, 2);
            // The line count comes from the model as it is at creation time.
            recordRowHeader.setLineCount(recordList.getModel().getSize());
            recordListScroll.setRowHeaderView(recordRowHeader);
            recordListScroll.setCorner(JScrollPane.LOWER_LEFT_CORNER, new RulerTextField());

            recordListScroll.setPreferredSize(new Dimension(480, 80));
        }
        return recordListScroll;
    }

    /**
     * Updates the list of records.
     */
    private void updateRecordModel()
    {
        recordList.setModel(new RecordListModel(this));
    }

    /**
     * Returns the text area scroll pane.
     *
     * @return  the text area scroll pane
     */
    public JScrollPane getTextScroll()
    {
        if (textScroll == null) {
            textArea = new SelectableTextArea();
            // The listener is attached while the area is still empty. Selections made once text is
            // loaded are pushed to the flat file through caretUpdate.
            textArea.addCaretListener(this);
            textScroll = new JScrollPane(textArea);
            Font font = textArea.getFont();

            RulerTextField ruleRow = new RulerTextField(1, font);
            textScroll.setRowHeaderView(ruleRow);

            RulerTextField ruleCol = new RulerTextField(0, font);
            textScroll.setColumnHeaderView(ruleCol);

            textScroll.setCorner(JScrollPane.UPPER_LEFT_CORNER, new RulerTextField());
            textScroll.setCorner(JScrollPane.UPPER_RIGHT_CORNER, new RulerTextField());
            textScroll.setCorner(JScrollPane.LOWER_LEFT_CORNER, new RulerTextField());
            textScroll.setCorner(JScrollPane.LOWER_RIGHT_CORNER, new RulerTextField());

            textScroll.setPreferredSize(new Dimension(480, 80));
        }
        return textScroll;
    }

    /**
     * Updates the rule headers when the text area changes size.
     */
    private void updateRuleHeaders()
    {
        int lineCount = textArea.getLineCount();
        RulerTextField ruleRow = (RulerTextField) textScroll.getRowHeader().getView();
        ruleRow.setLineCount(lineCount);
        int maxColumns = 0;
        for (int n = 0; n < lineCount; n++) {
            try {
                // Width of line n in the text area, counting its line end. For example, "abc\n" at
                // offsets 0 to 4 gives 4 - 0 + 1 = 5. The widest line sets the column ruler.
                int columns = textArea.getLineEndOffset(n) - textArea.getLineStartOffset(n) + 1;
                if (columns > maxColumns) maxColumns = columns;
            }
            catch (Exception ignored) {
            }
        }
        RulerTextField ruleCol = (RulerTextField) textScroll.getColumnHeader().getView();
        ruleCol.setColumnCount(maxColumns);
    }

    /**
     * Returns the scroll pane of the field editor.
     *
     * @return  the scroll pane of the field editor
     */
    private JScrollPane getFieldScroll()
    {
        if (fieldScroll == null) {
            // getFieldEditor() guarantees that fieldEditor exists before the setViewport call
            // below.
            fieldScroll = new JScrollPane(getFieldEditor());

            // We make the viewport available to the editor so it can scroll
            // automatically
            fieldEditor.setViewport(fieldScroll.getViewport());

            // If the user is allowed to select the fields, add the header
            if (fieldEditor.isEditable()) {
                // Create the header
                Font font = fieldEditor.getFont();
                fieldColumnHeader = new RulerTextField(0, font);
                fieldScroll.setColumnHeaderView(fieldColumnHeader);
            }

            fieldScroll.setPreferredSize(new Dimension(480, 60));
        }
        return fieldScroll;
    }

    /**
     * Returns the text field where fields can be defined.
     *
     * @return  the text field where fields can be defined
     */
    public CutterArea getFieldEditor()
    {
        if (fieldEditor == null) {
            fieldEditor = new CutterArea();
            // Same rule as in createMainPanel: fields are editable only when there is no field
            // separator.
            boolean selectField = owner.getFlatDataDef().fieldSep.length() == 0;
            fieldEditor.setEditable(selectField);
        }
        return fieldEditor;
    }

    /**
     * Returns the scroll pane for the field list.
     *
     * @return  the scroll pane for the field list
     */
    private JScrollPane getAttributesScroll()
    {
        if (attributesScroll == null) {
            attributesScroll = new JScrollPane(getAttributesTable());
            attributesScroll.setPreferredSize(new Dimension(480, 100));
        }
        return attributesScroll;
    }

    /**
     * Returns the list of available fields.
     *
     * @return  the list of available fields
     */
    public FlatTextFieldsTable getAttributesTable()
    {
        // The table shares the cutter area, the edited record copy and the name field, so all
        // three views work on the same state.
        if (attributesTable == null) attributesTable = new FlatTextFieldsTable(getFieldEditor(), recordDef, getNameField());
        return attributesTable;
    }

    /**
     * Returns the text field for the record's name.
     *
     * @return  the text field for the record's name
     */
    public UndoTextField getNameField()
    {
        if (nameField == null) {
            nameField = new UndoTextField(recordDef.name, 10);
            nameField.lockHeight();
        }
        return nameField;
    }

    /**
     * Returns the text field for the record's description.
     *
     * @return  the text field for the record's description
     */
    public UndoTextField getDescriptionField()
    {
        if (descriptionField == null) {
            descriptionField = new UndoTextField(recordDef.description, 40);
            descriptionField.lockHeight();
        }
        return descriptionField;
    }

    /**
     * Creates the panel that contains the name and description of the record.
     *
     * @return  the panel that contains the name and description of the record
     */
    private JPanel createAttributesPanel()
    {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        JPanel p = new PreferredHeightPanel();
        p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
        panel.add(p);
        // getNameField() is called here so nameField exists before the next line adds it directly.
        JLabel lName = GuiUtils.createLabelFor("flattextConfigWizardRecordName", getNameField());
        p.add(lName);
        p.add(nameField);
        p.add(Box.createHorizontalGlue());

        p = new PreferredHeightPanel();
        p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
        panel.add(p);
        JLabel lDescription = GuiUtils.createLabelFor("flattextConfigWizardRecordDescription", getDescriptionField());
        p.add(lDescription);
        p.add(descriptionField);
        p.add(Box.createHorizontalGlue());

        // Both labels get the same size, so the name and description fields start at the same x
        // position.
        GuiUtils.equalizeSizes(new JComponent[]{lName, lDescription});

        return panel;
    }

    /**
     * Applies the changes to the record and returns the result.
     *
     * @return  the record definition
     */
    public RecordDef applyRecord()
    {
        // If the user changed the name, sanitize it and make it unique
        String name = nameField.getText().trim();
        // An empty or unchanged name keeps the current name. A new name is sanitized and then made
        // unique within the record's owner definition.
        if (name.length() > 0 && name.equals(recordDef.name) == false) {
            name = FlatDataDef.sanitize(name);
            recordDef.name = recordDef.owner.uniqueName(name, true);
        }

        // Informal fields
        recordDef.description = descriptionField.getText();

        recordDef.instance = instanceField.getText().trim();
        // List mode stores the line index and clears the label. Text mode stores the character
        // range instead. With no selection, start equals end, both at the caret.
        if (recordList != null) {
            recordDef.label = "";
            recordDef.recordNo = recordList.getSelectedIndex();
        }
        else if (textArea != null) {
            recordDef.start = textArea.getSelectionStart();
            recordDef.end = textArea.getSelectionEnd();
        }

        return recordDef;
    }

    // javadoc inherited
    protected boolean checkInput()
    {
        // Make sure there's at least one field defined
        if (fieldEditor.getCutColumns().size() == 0) {
            String error = GuiResources.getDefaultString("flattextConfigDialogError");
            GuiUtils.showErrorMessage(this, error);
            return false;
        }
        return true;
    }

    // javadoc inherited
    protected void centerOnParent()
    {
        Rectangle dialogBounds = getBounds();
        Dimension ss = getToolkit().getScreenSize();
        Point ownerLocation = owner.getLocation();

        // The dialog is placed at an offset from the owner's position and then clamped to the
        // screen. Example: screen 1024x768, dialog 500x400, owner at (100, 500). That gives dx =
        // -100 and dy = 628. Since 628 + 400 > 736, dy becomes 768 - 400 - 32 = 336, and dx is
        // clamped to 0.
        int dx = ownerLocation.x - 200;
        int dy = ownerLocation.y + 128;
        if (dy+ dialogBounds.height > ss.height-32) dy = ss.height-dialogBounds.height-32;
        if (dx + dialogBounds.width > ss.width) dx = ss.width - dialogBounds.width;
        if (dx < 0) dx = 0;
        if (dy < 0) dy = 0;
        setLocation(dx, dy);
    }
}
