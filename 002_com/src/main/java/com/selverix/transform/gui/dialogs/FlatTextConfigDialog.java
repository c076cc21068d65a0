package com.selverix.transform.gui.dialogs;

import com.selverix.framework.gui.UndoTextField;
import com.selverix.framework.gui.CommitTextField;
import com.selverix.framework.gui.FileSelectorField;
import com.selverix.framework.gui.PreferredHeightPanel;
import com.selverix.framework.gui.SelverixDialog;
import com.selverix.framework.gui.cutter.CutterArea;
import com.selverix.framework.gui.cutter.RulerTextField;
import com.selverix.framework.gui.cutter.SelectableTextArea;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.transform.gui.editors.LabeledActionField;
import com.selverix.transform.gui.model.RecordDef;
import com.selverix.transform.gui.model.FieldDef;
import com.selverix.transform.gui.model.FlatDataDef;
import com.selverix.transform.gui.model.FlatFile;
import com.selverix.transform.gui.model.RecordSet;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import org.jdom.Document;

/** <code>SelverixDialog</code> for configuring flat text files.
 */
public class FlatTextConfigDialog extends SelverixDialog
  implements ActionListener, CaretListener {

  /**
   * Stays null until an instance file loads in actionPerformed; the delimiter and caret handlers
   * and refresh all read it.
   */
  private FlatFile parser;
  private FileSelectorField instanceField;
  private UndoTextField recordDelimiterField, fieldDelimiterField,
      escapeCharField;
  private JLabel recordDelimiterLabel, fieldDelimiterLabel, escapeCharLabel;
  private JCheckBox firstRecordHeaderBox;
  private JPanel labelPanel, delimiterPanel, selectPanel, cardPanel;
  private CardLayout cardLayout;
  private JTextArea textArea;
  private JScrollPane textAreaScroll;
  private CutterArea recordTable;
  private JScrollPane tableScroll;
  private RulerTextField columnRuler, rowRuler;
  private FileSelectorField structureField;

  /** Constructs a <code>FlatTextConfigDialog</code>.
   * @param parent The parent <code>Frame</code>.
   * @param instance The initial instance file for configuration.
   * @param structure The initial structure file to be created
   *   from configuration.
   */
  public FlatTextConfigDialog(Frame parent, String instance, String structure) {
    super(parent, true);

    // Create the dialog

    String title = GuiResources.getDefaultString("flattextConfigDialogTitleSimple");
    setTitle(title);
    Container contentPane = getContentPane();

    JPanel center = buildMainPanel();
    contentPane.add(center, BorderLayout.CENTER);

    JPanel south = wrapWithSeparators(createButtonPanel(true, true, true, HORIZONTAL), HORIZONTAL);
    contentPane.add(south, BorderLayout.SOUTH);

    // The getters return the fields that buildMainPanel already placed, so these texts appear in
    // the visible fields.
    getInstanceField().setText(instance);
    getStructureField().setText(structure);

    // Set help page

    setHelpPage("pageFlattextConfigWizardDialog");
  }

  /** Handles events on the instance field and the delimiter fields.
   */
  public void actionPerformed(ActionEvent e) {

    // Reset parser, reset contents of text area, and refresh data

    String instance = instanceField.getText().trim();
    // Only the instance text field and the three delimiter fields register this listener, so the
    // else branch covers the delimiter fields.
    Object source = e.getSource();

    if (source == instanceField.getTextField()) {
      try {
        // A new parser replaces the old one only if the file loads; the text area, caret and
        // rulers are reset after that.
        parser = new FlatFile(instance);
        textArea.setText(parser.getText());
        // Puts the caret at the start so the text area shows the top of the file.
        textArea.setCaretPosition(0);
        textArea.getCaret().setVisible(false);
        // Must follow setText, because the rulers are sized from the text area's current lines.
        updateRuler();
      } catch (Exception ex) {
        // On any load failure the previous parser stays, and the field is set back to that
        // parser's source, or emptied when there is none.
        if (parser == null) {
          instanceField.setText("");
          return;
        }
        instanceField.setText(parser.getSource());      // Restore to last ok
      }
    }
    else {                                              // Assume a delimiter field
      if (parser == null) {
        return;
      }
      String recordDelimiter = recordDelimiterField.getText();
      String fieldDelimiter = fieldDelimiterField.getText();
      String escapeChar = escapeCharField.getText();
      parser.setDelimiters(recordDelimiter, fieldDelimiter, escapeChar);
    }

    // Both branches end here, so the fields always show the delimiters the parser now holds, which
    // may differ from what was typed.
    recordDelimiterField.setText(parser.getRecordDelimiter());
    fieldDelimiterField.setText(parser.getFieldDelimiter());
    escapeCharField.setText(parser.getEscapeChar());

    // Runs after the write-back because refresh decides its mode from the field texts.
    refresh();

  }

  /** Handles caret changes within the text area.
   */
  public void caretUpdate(CaretEvent e) {

    // Set single record from selected text, using the entire
    // text area content if no text is selected

    String selection = textArea.getSelectedText();
    // With no selection, the whole file text serves as the single record.
    if (selection == null) {
      selection = parser.getText();
    }
    parser.setSingleRecord(selection);
    refresh();
  }

  private void refresh() {

    // Populate record table with parser's columns and parsed records.
    // Contents depend on whether there is a record or field delimiter.

    boolean selectRecord = recordDelimiterField.getText().length() == 0;    // assume cut selected record
    // An empty record delimiter means a record is picked by selection; clearing the field
    // delimiter makes selectField true below, so that record is cut into fixed-width columns.
    if (selectRecord) {
      fieldDelimiterField.setText("");
    }

    // No field delimiter means columns are cut by hand at offsets.
    boolean selectField = fieldDelimiterField.getText().length() == 0;      // assume cut columns

    // Show the appropriate label

    String key =
        selectRecord ? "flattextConfigSimpleDialogCutSelectedRecord" :
        selectField ? "flattextConfigSimpleDialogCutRecords" :
        "flattextConfigSimpleDialogSeeRecords";
    JLabel label = GuiUtils.createLabel(key);
    // The label is swapped on every refresh, so the panel must be validated and repainted to show
    // the new child.
    labelPanel.removeAll();
    labelPanel.add(label, BorderLayout.WEST);
    labelPanel.validate();
    labelPanel.repaint();

    // Show the appropriate card

    cardLayout.show(cardPanel, selectRecord ? "S" : "F");

    if (selectRecord) {

      // Focus on text area to show record selection, and scroll to it

      textArea.requestFocus();
      // Scrolls so both ends of the selection are visible; if the positions cannot be mapped yet,
      // the exception is ignored and refresh goes on.
      try {
        Rectangle rect1 = textArea.modelToView(textArea.getSelectionStart());
        Rectangle rect2 = textArea.modelToView(textArea.getSelectionEnd());
        textArea.scrollRectToVisible(rect1.union(rect2));
      }
      catch (Exception ignored) {
      }
    }

    // Set up the column table

    Collection columns = parser.getColumnOffsets();
    if (selectRecord) {                               // Drill into selected record
      FlatFile.Record record = parser.getRecord(0);
      recordTable.setText(record.toString());
      // The column ruler spans exactly the selected record's text; the row ruler keeps its
      // previous count.
      columnRuler.setColumnCount(record.toString().length());
    }
    else {                                            // Show all records
      Collection records = parser.getRecords();
      recordTable.setLines(records);
      // The column ruler is as wide as the longest record line.
      columnRuler.setColumnCount(CutterArea.maxLineLength(records));
      rowRuler.setLineCount(records.size());
    }

    recordTable.clearColumns();
    recordTable.addColumns(columns);

    // If there is a field delimiter, disable adding and removal of columns

    recordTable.setEditable(selectField);
    // In fixed-width mode the header box is disabled and forced on, so isStateValid names the
    // fields from the first record's text.
    firstRecordHeaderBox.setEnabled(!selectField);
    if (selectField)
      firstRecordHeaderBox.setSelected(true);

  }

  /** Builds panel containing all fields and components on
   *  contentPane() of this dialog, except for the button panel.
   */
  private JPanel buildMainPanel() {

    JPanel p = new JPanel();
    p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));

    // Instance file panel

    p.add(getInstanceField());
    p.add(Box.createVerticalStrut(5));

    p.add(new JSeparator());
    p.add(Box.createVerticalStrut(5));

    // Delimiter panel

    p.add(createRecordDelimiterRow());
    p.add(Box.createVerticalStrut(5));
    p.add(createCardPanel());
    // Must follow createCardPanel, which creates the field delimiter and escape labels; before
    // that they are null.
    GuiUtils.equalizeSizes(new JComponent[]{recordDelimiterLabel,
                           fieldDelimiterLabel, escapeCharLabel});

    p.add(Box.createVerticalStrut(5));

    // Table and table title panel

    p.add(new JSeparator());
    p.add(Box.createVerticalStrut(5));

    // refresh fills this panel, so refresh must not run before buildMainPanel.
    labelPanel = new PreferredHeightPanel(new BorderLayout());
    p.add(labelPanel);
    p.add(Box.createVerticalStrut(5));

    // Creates the record table and both table rulers that refresh uses.
    p.add(FlatTextConfigWizard.wrapWithMargin(getTableScroll()));
    p.add(Box.createVerticalStrut(5));

    // Structure panel

    p.add(new JSeparator());
    p.add(Box.createVerticalStrut(5));

    p.add(FlatTextConfigWizard.labelRow("flattextConfigDialogStructure"));
    p.add(Box.createVerticalStrut(5));
    p.add(getStructureField());

    return p;
  }

  /** Returns the instance field of this dialog.
   *  @return <code>FileSelectorField</code>, never <code>null</code>.
   */
  public FileSelectorField getInstanceField() {

    if (instanceField == null) {
      String[][] ext = {{"extensionTXT", "txt", "descriptionTXT"}};
      instanceField =
          new LabeledActionField("flattextConfigOpenDialogInstance", ext, true);
      // An action on the text field loads the file through actionPerformed.
      instanceField.getTextField().addActionListener(this);
    }

    return instanceField;
  }

  /** Returns panel containing components to configure record delimiters.
   */
  private JPanel createRecordDelimiterRow() {

    JPanel p = new PreferredHeightPanel();
    p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));

    // Get the field

    recordDelimiterLabel =
        GuiUtils.createLabelFor("flattextConfigSimpleDialogRecordDelimiter",
                                getRecordDelimiterField());
    p.add(recordDelimiterLabel);
    // getRecordDelimiterField in the label call above has already created this field.
    p.add(recordDelimiterField);

    p.add(Box.createHorizontalGlue());

    return p;

  }

  /**
   * Returns field for specifying the record delimiter in this dialog.
   * @return a text field, never <code>null</code>.
   */
  public UndoTextField getRecordDelimiterField() {

    if (recordDelimiterField == null) {
      recordDelimiterField = new CommitTextField(4);
      // A commit in this field reaches the delimiter branch of actionPerformed.
      recordDelimiterField.addActionListener(this);
      recordDelimiterField.lockHeight();
    }
    return recordDelimiterField;
  }

  /** Returns panel containing components to configure field delimiters.
   */
  private JPanel createFieldDelimiterRow() {
    JPanel p = new PreferredHeightPanel();
    p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));

    // Get the field

    fieldDelimiterLabel =
        GuiUtils.createLabelFor("flattextConfigSimpleDialogFieldDelimiter",
                                getFieldDelimiterField());
    p.add(fieldDelimiterLabel);
    // Set by getFieldDelimiterField in the label call above.
    p.add(fieldDelimiterField);

    p.add(Box.createHorizontalGlue());

    return p;

  }

  /**
   * Returns field for specifying the field delimiter in this dialog.
   * @return a text field, never <code>null</code>.
   */
  public UndoTextField getFieldDelimiterField() {

    if (fieldDelimiterField == null) {
      fieldDelimiterField = new CommitTextField(4);
      fieldDelimiterField.addActionListener(this);
      fieldDelimiterField.lockHeight();
    }
    return fieldDelimiterField;
  }

  /** Returns panel containing components to configure escape characters.
   */
  private JPanel createEscapeCharRow() {
    JPanel p = new PreferredHeightPanel();
    p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));

    // Get the field

    escapeCharLabel =
        GuiUtils.createLabelFor("flattextConfigSimpleDialogEscapeChar",
                                getEscapeCharField());
    p.add(escapeCharLabel);
    // Set by getEscapeCharField in the label call above.
    p.add(escapeCharField);

    p.add(Box.createHorizontalGlue());

    return p;

  }

  /**
   * Returns field for specifying the escape character in this dialog.
   * @return a text field, never <code>null</code>.
   */
  public UndoTextField getEscapeCharField() {

    if (escapeCharField == null) {
      escapeCharField = new CommitTextField(4);
      escapeCharField.addActionListener(this);
      escapeCharField.lockHeight();
    }
    return escapeCharField;
  }

  /** Returns panel containing a check box for specifying
   *  whether first record is a header.
   */
  private JPanel createFirstRecordRow() {
    JPanel p = new PreferredHeightPanel();
    p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));

    p.add(getFirstRecordHeaderBox());

    p.add(Box.createHorizontalGlue());

    return p;

  }

  /** Returns a check box for specifying whether first record is a header.
   *  @return a check box, never <code>null</code>.
   */
  public JCheckBox getFirstRecordHeaderBox() {

    if (firstRecordHeaderBox == null) {
      firstRecordHeaderBox =
          GuiUtils.createCheckBox("flattextConfigSimpleDialogFirstRecordHeader", true);
    }
    return firstRecordHeaderBox;
  }

  /** Returns the panel for the 'F' card.
   * @return a <code>JPanel</code>, never <code>null</code>.
   */
  private JPanel createDelimiterPanel() {

    if (delimiterPanel == null) {

      // Create a wide panel and install the row panels

      delimiterPanel = new PreferredHeightPanel();
      delimiterPanel.setLayout(new BoxLayout(delimiterPanel, BoxLayout.Y_AXIS));

      delimiterPanel.add(Box.createVerticalStrut(5));
      delimiterPanel.add(createFieldDelimiterRow());
      delimiterPanel.add(Box.createVerticalStrut(5));
      delimiterPanel.add(createEscapeCharRow());
      delimiterPanel.add(Box.createVerticalStrut(10));
      delimiterPanel.add(createFirstRecordRow());

    }

    return delimiterPanel;

  }

  /** Returns the panel for the 'S' card.
   * @return a <code>JPanel</code>, never <code>null</code>.
   */
  private JPanel createSelectPanel() {

    // Just the text area with a label

    if (selectPanel == null) {

      selectPanel = new PreferredHeightPanel();
      selectPanel.setLayout(new BoxLayout(selectPanel, BoxLayout.Y_AXIS));

      selectPanel.add(FlatTextConfigWizard.labelRow("flattextConfigSimpleDialogSelectRecord"));
      selectPanel.add(Box.createVerticalStrut(5));
      selectPanel.add(FlatTextConfigWizard.wrapWithMargin(getTextAreaScroll()));
    }

    return selectPanel;

  }

  /**
   * Returns scroll for containing text area.
   * @return a <code>JScrollPane</code>, never <code>null</code>.
   */
  public JScrollPane getTextAreaScroll() {

    if (textAreaScroll == null) {
      // getTextArea creates textArea here, before its font is read below.
      textAreaScroll = new JScrollPane(getTextArea());

      Font font = textArea.getFont();
      // updateRuler casts the row and column header views to RulerTextField, so both headers must
      // stay of that type.
      RulerTextField ruleRow = new RulerTextField(1, font);
      textAreaScroll.setRowHeaderView(ruleRow);
      RulerTextField ruleCol = new RulerTextField(0, font);
      textAreaScroll.setColumnHeaderView(ruleCol);
      textAreaScroll.setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER,
                               new RulerTextField());
      textAreaScroll.setCorner(ScrollPaneConstants.UPPER_RIGHT_CORNER,
                               new RulerTextField());
      textAreaScroll.setCorner(ScrollPaneConstants.LOWER_LEFT_CORNER,
                               new RulerTextField());
      textAreaScroll.setCorner(ScrollPaneConstants.LOWER_RIGHT_CORNER,
                               new RulerTextField());

      textAreaScroll.setPreferredSize(new Dimension(480, 80));
    }

    return textAreaScroll;

  }

  /** Returns the text area for representing the entire file content.
   *  @return a <code>JTextArea</code>, never <code>null</code>.
   */
  public JTextArea getTextArea() {

    if (textArea == null) {
      textArea = new SelectableTextArea();
      // Every caret move calls caretUpdate, which resets the parser's single record and refreshes
      // the table.
      textArea.addCaretListener(this);
    }

    return textArea;
  }

  /** Updates the rulers, to be called after the text area is assigned.
   */
  private void updateRuler() {

    int lineCount = textArea.getLineCount();
    RulerTextField ruleRow =
        (RulerTextField) textAreaScroll.getRowHeader().getView();
    ruleRow.setLineCount(lineCount);

    int maxColumns = 0;
    // Each width is end minus start plus one; the end offset counts the newline, except on the
    // last line. For "ab\ncd", line 0 gives 3 - 0 + 1 = 4 and line 1 gives 5 - 3 + 1 = 3, so the
    // maximum is 4.
    for (int n = 0; n < lineCount; n++) {
      try {
        int columns = textArea.getLineEndOffset(n) -
            textArea.getLineStartOffset(n) + 1;
        if (columns > maxColumns) {
          maxColumns = columns;
        }
      }
      catch (Exception ignored) {
      }
    }
    RulerTextField ruleCol =
        (RulerTextField) textAreaScroll.getColumnHeader().getView();
    ruleCol.setColumnCount(maxColumns);

  }

  /** Returns the panel containing the card layout for either
   *  delimiters or record selection.
   *  @return the panel, never <code>null</code>.
   */
  private JPanel createCardPanel() {

    if (cardPanel == null) {
      cardLayout = new CardLayout();
      cardPanel = new PreferredHeightPanel(cardLayout);

      // The card names "F" and "S" must match those passed to cardLayout.show in refresh.
      cardPanel.add("F", FlatTextConfigWizard.wrapWithMargin(createDelimiterPanel()));
      cardPanel.add("S", createSelectPanel());
    }

    return cardPanel;
  }

  /** Returns the scroll pane containing the cutter area.
   *  @return <code>JScrollPane</code>, never <code>null</code>.
   */
  private JScrollPane getTableScroll() {

    if (tableScroll == null) {
      tableScroll = new JScrollPane(getRecordTable());
      // The cutter area is handed the viewport it is shown in.
      recordTable.setViewport(tableScroll.getViewport());

      Font font = recordTable.getFont();
      // columnRuler and rowRuler exist only once this method has run; refresh uses both.
      columnRuler = new RulerTextField(0, font);
      tableScroll.setColumnHeaderView(columnRuler);
      rowRuler = new RulerTextField(1, font);
      tableScroll.setRowHeaderView(rowRuler);

      tableScroll.setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER,
                            new RulerTextField());
      tableScroll.setCorner(ScrollPaneConstants.UPPER_RIGHT_CORNER,
                            new RulerTextField());
      tableScroll.setCorner(ScrollPaneConstants.LOWER_LEFT_CORNER,
                            new RulerTextField());
      tableScroll.setCorner(ScrollPaneConstants.LOWER_RIGHT_CORNER,
                            new RulerTextField());

      tableScroll.setPreferredSize(new Dimension(480, 100));
    }
    return tableScroll;
  }

  /** Returns the cutter area where the text file is displayed for either
   *  field cutting, or record cutting when field cutting is disabled.
   *  @return a <code>CutterArea</code>, never <code>null</code>.
   */
  public CutterArea getRecordTable() {

    if (recordTable == null) {
      recordTable = new CutterArea(false);
    }
    return recordTable;
  }

  /**
   * Returns the field for specifying the structure file in this dialog.
   * @return a file selector field, never <code>null</code>.
   */
  public FileSelectorField getStructureField() {

    if (structureField == null) {
      String[][] ext = {{"extensionFXD", "fxd", "descriptionFXD"}};
      structureField = new FileSelectorField(null, ext, false);

      // Add some padding on the left

      structureField.add(Box.createHorizontalStrut(24), BorderLayout.WEST);
    }
    return structureField;
  }

  /** Checks and returns whether the state of this dialog is valid.
   *  May display a message dialog if not valid.
   */
  protected boolean isStateValid() {

    String structure = structureField.getText().trim();

    // If the overwrite is not confirmed, nothing is saved and the dialog stays open.
    if (!GuiUtils.confirmOverwrite(this, structure)) {
      return false;
    }

    FlatDataDef flatDataDef = new FlatDataDef();

    // The definition is built from the field texts, not from the parser's delimiters.
    flatDataDef.recSep =
        FlatFile.normalizeSpace(recordDelimiterField.getText());
    flatDataDef.fieldSep =
        FlatFile.normalizeSpace(fieldDelimiterField.getText());
    flatDataDef.escape = FlatFile.normalizeSpace(escapeCharField.getText());

    // Record def

    String instance = instanceField.getText().trim();
    RecordDef record;

    if (flatDataDef.recSep.length() > 0) {     // Records separated by the record delimiter
      record = new RecordDef(flatDataDef, instance, 0);
    } else {                                      // Selected record
      String recordStr = textArea.getSelectedText();
      int start = textArea.getSelectionStart();
      int end = textArea.getSelectionEnd();

      // Null text or an empty span counts as no selection; the whole text is used, e.g. 0 to 120
      // for 120 characters.
      if (recordStr == null || start == end) {    // Nothing selected
        recordStr = textArea.getText();
        start = 0;
        end = recordStr.length();
      }

      record = new RecordDef(flatDataDef, instance, recordStr, start, end);
    }

    record.name = "record";

    // Field defs

    Collection columns = recordTable.getCutColumns();
    // Header names are taken from the parser's first record.
    FlatFile.Record firstRecord = parser != null ? parser.getRecord(0) : null;
    int lastColumn = 0;
    // Same rule as in refresh: no field delimiter means fixed-width fields.
    boolean selectField = fieldDelimiterField.getText().length() == 0;
    boolean firstRecordHeader = firstRecordHeaderBox.isSelected();

    Iterator iter = columns.iterator();
    // Each column offset ends one field that starts at the previous offset. Offsets 5 and 12 give
    // fields 0-5 and 5-12 with lengths 5 and 7. Text after the last offset gets no field.
    for (int order = 0; iter.hasNext(); order++) {
      int column = ( (Integer) iter.next()).intValue();

      FieldDef field = new FieldDef(record);
      record.fields.add(field);

      if (firstRecordHeader) {
        // If an offset lies beyond the first record, the substring fails, the name stays null and
        // a default name is used.
        try {
          field.name =
              record.uniqueFieldName(FlatDataDef.sanitize(firstRecord.toString().
              substring(lastColumn, column)), true);
        }
        catch (Exception ignored) {
        }
      }

      if (field.name == null) {
        field.assignDefaultName(order);
      }

      // Only fixed-width fields get a length; delimited fields are left without one.
      if (selectField) {
        field.length = column - lastColumn;
      }

      lastColumn = column;
    }

    // Populate the structure solely for the purpose of saving it to file

    flatDataDef.records.add(record);

    // The record appears both in the definition's records and as the only child of its record set.
    RecordSet recordSet = new RecordSet(flatDataDef);
    recordSet.name = "record_set";
    recordSet.children.add(record);
    flatDataDef.recordSets.add(recordSet);

    Document document = new Document(flatDataDef.toElement());

    try {
      GuiUtils.saveDocument(structure, document);
    }
    catch (Exception ex) {
      // A failed save is shown to the user, and the dialog reports an invalid state.
      GuiUtils.showException(this, ex);
      return false;
    }

    return true;
  }
}
