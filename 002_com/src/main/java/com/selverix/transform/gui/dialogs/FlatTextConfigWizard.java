/*
 * Guides the user through five cards that turn a sample flat text file into a FlatDataDef and save
 * it as XML: choose the file and separators, select a sample record in the loaded text, cut that
 * record into fields, review the record tree, then name the output file. Transitions run through
 * canLeaveCard, which loads the file text, builds a RecordDef from the selection, copies field
 * edits back into the record, and finally renders the definition as a JDOM Document that finish
 * writes out. One flatDataDef instance is shared with RecordTree, StructureEditor and
 * FlatDataDefPanel, so all their edits land on the same object. Components are created lazily by
 * getters, but the constructor builds every card, so every field that canLeaveCard touches is set
 * before any card is left.
 */
package com.selverix.transform.gui.dialogs;

import com.selverix.framework.gui.FileSelectorField;
import com.selverix.framework.gui.HighlightTextPane;
import com.selverix.framework.gui.NonNegativeTextField;
import com.selverix.framework.gui.PreferredHeightPanel;
import com.selverix.framework.gui.SearchTree;
import com.selverix.framework.gui.UndoTextField;
import com.selverix.framework.gui.WizardDialog;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.framework.gui.cutter.CutterArea;
import com.selverix.framework.gui.cutter.CutterScrollWrapper;
import com.selverix.framework.gui.cutter.RulerTextField;
import com.selverix.transform.gui.model.FieldDef;
import com.selverix.transform.gui.model.FlatDataDef;
import com.selverix.transform.gui.model.RecordDef;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyledDocument;

import org.jdom.Document;

public class FlatTextConfigWizard extends WizardDialog
{
	/**
	 * Width of the left indent strut used by wrapWithMargin and by both file selector fields, so
	 * content sits to the right of its label rows; FlatTextPreviewDialog reuses it through
	 * wrapWithMargin.
	 */
	public final static int MARGIN_WIDTH = 24;
	
	/**
	 * Preferred size of the card area, applied at the end of the constructor.
	 */
	private final static int WIDTH = 600;
	private final static int HEIGHT = 420;
	
	private JPanel instancePanel;
	private FileSelectorField instanceNameField;
	private FlatDataDefPanel flatDataDefPanel;
	private JPanel textPanel;
	private JTextPane textPane;
	private RulerTextField columnRuler;
	private RulerTextField rowRuler;
	private JPanel recordPanel;
	private RecordPanel recordEditor;
	private CutterArea recordText;
	private RulerTextField recordColumnRuler;
	private RecordFieldsPanel recordToolbar;
	private JPanel fieldLabelHolder;
	private CardLayout fieldCardLayout;
	private JPanel fieldCards;
	private JPanel treePanel;
    private StructureEditor structureEditor;
    private RecordTree structureTree;
	private JPanel structurePanel;
    private FileSelectorField structureNameField;
	private SearchTree structureView;
    /**
     * Created once here and never replaced: FlatDataDefPanel.toFlatDataDef returns this same
     * instance, so the reassignment in canLeaveCard keeps the tree and editor pointing at it.
     */
    private FlatDataDef flatDataDef = new FlatDataDef();
    /**
     * Built only when leaving the tree card forward; finish saves it, so it stays null until that
     * step has run.
     */
    private Document xmlDocument;
    /**
     * Registered with the tree and editor in the constructor and detached in afterShow.
     */
    private SelectionHighlighter controller;
	
	public FlatTextConfigWizard(Frame owner, String instance, String structure)
	{
		super(owner);
		
		String title = GuiResources.getDefaultString("flattextConfigWizardTitle");
		setTitle(title);
		
		// The controller is built first, which forces structureTree and structureEditor into
		// existence before any card, so treeSplitPane later reuses those same instances.
		controller = new SelectionHighlighter(this, structureTree(), structureEditor());
		controller.registerComponents();
		// Cards are added in wizard order, and only the last is added with true; the instance name
		// is set after the panel has built the field it writes to.
		addCard(instancePanel(), false);
		instanceNameField.setText(instance);
		
		addCard(textPanel(), false);
		
		addCard(recordPanel(), false);
		
		addCard(treePanel(), false);
		
		addCard(structurePanel(), true);
		structureNameField.setText(structure);
		
		cardPanel.setPreferredSize(new Dimension(WIDTH, HEIGHT));
	}
	
	/**
	 * Static so FlatTextPreviewDialog can build the same label rows.
	 */
	public static JPanel labelRow(String key)
	{
		JPanel p = new PreferredHeightPanel(new BorderLayout());
		JLabel label = GuiUtils.createLabel(key);
		p.add(label, "West");
		return p;
	}
	
	/**
	 * Indents a component by MARGIN_WIDTH pixels on the left and lets it fill the remaining width.
	 */
	public static JPanel wrapWithMargin(Component c)
	{
		JPanel p = new JPanel(new BorderLayout());
		p.add(c, "Center");
		p.add(Box.createHorizontalStrut(MARGIN_WIDTH), "West");
		return p;
	}
	
	/**
	 * Card one: the text file to sample and the flat data definition fields; the glue pushes the
	 * next-step hint to the bottom.
	 */
	public JPanel instancePanel()
	{
		if (instancePanel == null)
		{
			instancePanel = new PreferredHeightPanel();
			instancePanel.setLayout(new BoxLayout(instancePanel, BoxLayout.Y_AXIS));
			instancePanel.add(labelRow("flattextConfigWizardInstance"));
			instancePanel.add(Box.createVerticalStrut(5));
			instancePanel.add(instanceNameField());
			instancePanel.add(Box.createVerticalStrut(10));
			instancePanel.add(labelRow("flattextConfigWizardSpecifyFlatDataDef"));
			instancePanel.add(Box.createVerticalStrut(5));
			instancePanel.add(wrapWithMargin(flatDataDefPanel()));
			instancePanel.add(Box.createVerticalGlue());
			instancePanel.add(Box.createVerticalStrut(5));
			instancePanel.add(labelRow("flattextConfigWizardInstanceNextMessage"));
		}
		
		return instancePanel;
	}
	
	public FileSelectorField instanceNameField()
	{
		if (instanceNameField == null)
		{
			// A single filter row, for the txt extension.
			String[][] ext =
			{
				{"extensionTXT", "txt", "descriptionTXT"},
			};
			
			instanceNameField = new FileSelectorField(null, ext, true);
			// Adds the same left strut as wrapWithMargin so the selector lines up with wrapped
			// content.
			instanceNameField.add(Box.createHorizontalStrut(MARGIN_WIDTH), "West");
		}
		
		return instanceNameField;
	}
	
	/**
	 * Binds the panel to the wizard's own flatDataDef, which is how toFlatDataDef later writes
	 * into the shared instance.
	 */
	public FlatDataDefPanel flatDataDefPanel()
	{
	    if (flatDataDefPanel == null)
	    {
	        flatDataDefPanel = new FlatDataDefPanel(flatDataDef);
	    }
	    
	    return flatDataDefPanel;
	}

    /**
     * Edits the top-level FlatDataDef: the fields are seeded from the definition at construction
     * and written back only by toFlatDataDef, so typing alone does not change the model.
     */
    static public class FlatDataDefPanel extends PreferredHeightPanel
    {
        FlatDataDef flatDataDef;
        UndoTextField nameField, descriptionField, fieldSeparatorField, escapeField, recordSeparatorField;

        FlatDataDefPanel(FlatDataDef flatDataDef)
    	{
    	    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    	    this.flatDataDef = flatDataDef;
    	    
    	    PreferredHeightPanel p = new PreferredHeightPanel();
    	    p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
    		add(p);
    	    nameField = new UndoTextField(flatDataDef.name, 20);
    	    nameField.lockHeight();
    	    JLabel lName = GuiUtils.createLabelFor("flattextConfigWizardFlatDataDefName", nameField);
    	    p.add(lName);
    	    p.add(nameField);
    	    p.add(Box.createHorizontalGlue());
    	    
    	    p = new PreferredHeightPanel();
    	    p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
    	    add(p);
    	    descriptionField = new UndoTextField(flatDataDef.description);
    	    JLabel lDescription = GuiUtils.createLabelFor("flattextConfigWizardFlatDataDefDescription", descriptionField);
    	    p.add(lDescription);
    	    p.add(descriptionField);
    
    	    p = new PreferredHeightPanel();
    	    p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
    	    add(p);
    	    escapeField = new UndoTextField(flatDataDef.escape);
    	    JLabel lEscape = GuiUtils.createLabelFor("flattextConfigWizardFlatDataDefEscape", escapeField);
    	    p.add(lEscape);
    	    p.add(escapeField);
    
    	    p = new PreferredHeightPanel();
    	    p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
    	    add(p);
    	    recordSeparatorField = new UndoTextField(flatDataDef.recSep);
    	    JLabel lRecSep = GuiUtils.createLabelFor("flattextConfigWizardFlatDataDefRecSep", recordSeparatorField);
    	    p.add(lRecSep);
    	    p.add(recordSeparatorField);
    
    	    p = new PreferredHeightPanel();
    	    p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
    	    add(p);
            fieldSeparatorField = new UndoTextField(flatDataDef.fieldSep);
    	    JLabel lFieldSep = GuiUtils.createLabelFor("flattextConfigWizardFlatDataDefFieldSep", fieldSeparatorField);
    	    p.add(lFieldSep);
    	    p.add(fieldSeparatorField);
    	    
            // Gives the five labels equal sizes so the text fields start in one column.
            GuiUtils.equalizeSizes(new JComponent [] { lName, lDescription, lEscape, lRecSep, lFieldSep });
    	}
    
        /**
         * Copies the text fields into the bound definition and returns that same instance. Only
         * the name is trimmed and passed through FlatDataDef.defaultName; escape and both
         * separators are stored exactly as typed, so whitespace separators survive.
         */
        FlatDataDef toFlatDataDef()
    	{
    	    String name = nameField.getText().trim();
    	    flatDataDef.name = FlatDataDef.defaultName(name);
    	    flatDataDef.description = descriptionField.getText();
    	    flatDataDef.escape = escapeField.getText();
    	    flatDataDef.recSep = recordSeparatorField.getText();
    	    flatDataDef.fieldSep = fieldSeparatorField.getText();
    		return flatDataDef;
    	}
    }
	
	/**
	 * Card two: the file contents, with column and row rulers as scroll headers; the rulers are
	 * resized in canLeaveCard whenever the loaded text changes. textPane() runs first inside the
	 * JScrollPane constructor, so the direct field reads that follow are non-null.
	 */
	public JPanel textPanel()
	{
		if (textPanel == null)
		{
			textPanel = new PreferredHeightPanel();
			textPanel.setLayout(new BoxLayout(textPanel, BoxLayout.Y_AXIS));
			textPanel.add(labelRow("flattextConfigWizardInstanceText"));
			textPanel.add(Box.createVerticalStrut(5));
			JScrollPane sp = new JScrollPane(textPane());
			columnRuler = new RulerTextField(0, textPane.getFont());
			rowRuler = new RulerTextField(1, textPane.getFont());
			sp.setColumnHeaderView(columnRuler);
			sp.setRowHeaderView(rowRuler);
			textPanel.add(wrapWithMargin(sp));
			textPanel.add(Box.createVerticalStrut(5));
			textPanel.add(labelRow("flattextConfigWizardInstanceTextNextMessage"));
		}
		
		return textPanel;
	}
	
	public JTextPane textPane()
	{
		if (textPane == null)
			textPane = new HighlightTextPane();
		
		return textPane;
	}
	
	/**
	 * Card three: record properties, the record text with its field cuts, and a CardLayout holding
	 * one FieldPanel per field. fieldLabelHolder starts empty and is filled in showFieldEditor.
	 */
	public JPanel recordPanel()
	{
	    if (recordPanel == null)
	    {
			recordPanel = new PreferredHeightPanel();
	    	recordPanel.setLayout(new BoxLayout(recordPanel, BoxLayout.Y_AXIS));
			recordPanel.add(labelRow("flattextConfigWizardSpecifyRecord"));
			recordPanel.add(Box.createVerticalStrut(5));
			recordPanel.add(wrapWithMargin(recordEditor()));
			recordPanel.add(Box.createVerticalStrut(10));
			recordPanel.add(labelRow("flattextConfigWizardRecordText"));
			recordPanel.add(Box.createVerticalStrut(5));
			recordPanel.add(wrapWithMargin(recordTextPanel()));
			recordPanel.add(Box.createVerticalStrut(10));
			fieldLabelHolder = new PreferredHeightPanel(new BorderLayout());
			recordPanel.add(fieldLabelHolder);
			recordPanel.add(Box.createVerticalStrut(5));
			fieldCardLayout = new CardLayout();
			fieldCards = new JPanel(fieldCardLayout);
			recordPanel.add(wrapWithMargin(fieldCards));
			recordPanel.add(Box.createVerticalGlue());
			recordPanel.add(Box.createVerticalStrut(5));
			recordPanel.add(labelRow("flattextConfigWizardRecordTextNextMessage"));
		}
		
		return recordPanel;
	}

    /**
     * Replaces all field cards with one FieldPanel per FieldDef, each keyed by the decimal string
     * of its index, then shows the selected one. Cards follow the list order, and canLeaveCard
     * later rebuilds record.fields in that same order.
     */
    public void showFields(List fields, FieldDef fieldSelected)
    {
        fieldCards.removeAll();
        FieldDef field;
        for (Iterator iter = fields.iterator(); iter.hasNext(); )
        {
            field = (FieldDef) iter.next();
            fieldCards.add(new FieldPanel(this, field), "" + field.index);
        }
        
        // Lays out the new cards before one of them is shown.
        fieldCards.validate();
        showFieldEditor(fieldSelected);
    }
        
    /**
     * Puts the field's range into the heading and flips to the card keyed by its index; if no card
     * has that key, CardLayout leaves the current card showing.
     */
    public void showFieldEditor(FieldDef field)
    {
        JLabel label = GuiUtils.createLabel("flattextConfigWizardSpecifyField", (java.awt.Component) null, new Object [] { field.getRange() });
        fieldLabelHolder.removeAll();
        fieldLabelHolder.add(label, "West");
        fieldLabelHolder.validate();
        fieldLabelHolder.repaint();
        fieldCardLayout.show(fieldCards, "" + field.index);
    }
	
	public JPanel recordEditor()
	{
		if (recordEditor == null)
			recordEditor = new RecordPanel(this);
		
		return recordEditor;
	}
		
	/**
	 * Edits the name of the RecordDef handed to setRecord.
	 */
	static private class RecordPanel
		extends PreferredHeightPanel
	{
	    RecordDef record;
		JTextField nameField;
		JCheckBox ignoreCheck;
		JCheckBox  indexCheck;
		JCheckBox  requiredCheck;
		NonNegativeTextField maxUseField;
		private final FlatTextConfigWizard wizard;
	
		RecordPanel(FlatTextConfigWizard wizard)
		{
			this.wizard = wizard;
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			PreferredHeightPanel p = new PreferredHeightPanel();
	    	p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
			add(p);
			nameField = new UndoTextField();
			JLabel lName = GuiUtils.createLabelFor("flattextConfigWizardRecordName", nameField);
			p.add(lName);
			p.add(nameField);
			
			PreferredHeightPanel p3 = new PreferredHeightPanel();
			p3.setLayout(new BoxLayout(p3, BoxLayout.X_AXIS));
			add(p3);
			// An empty label stands in for a caption so the check boxes line up under the text
			// fields once equalizeSizes runs.
			JLabel lChecks = new JLabel();
			p3.add(lChecks);
			ignoreCheck = GuiUtils.createCheckBox("flattextConfigWizardRecordIgnore");
			p3.add(ignoreCheck);
			indexCheck = GuiUtils.createCheckBox("flattextConfigWizardRecordIndex");
			p3.add(indexCheck);
			requiredCheck = GuiUtils.createCheckBox("flattextConfigWizardRecordReq");
			p3.add(requiredCheck);
			p3.add(Box.createHorizontalGlue());
			
			PreferredHeightPanel p2 = new PreferredHeightPanel();
			p2.setLayout(new BoxLayout(p2, BoxLayout.X_AXIS));
			add(p2);
			maxUseField = new NonNegativeTextField();
			JLabel lMaxUse = GuiUtils.createLabelFor("flattextConfigWizardRecordMaxUse", maxUseField);
			p2.add(lMaxUse);
			p2.add(maxUseField);
			GuiUtils.equalizeSizes(new JComponent [] { lName, lMaxUse, lChecks });
		}
		
		/**
		 * Must run before applyRecord, which dereferences record.
		 */
		void setRecord(RecordDef record)
		{
			this.record = record;
			nameField.setText(record.name);
		}
		
		/**
		 * Renames only when the trimmed text differs, letting the owning definition's uniqueName
		 * choose the stored name; an unchanged name is kept without that call. Returns the same
		 * record so callers keep working on it.
		 */
		RecordDef applyRecord()
		{
		    String name = nameField.getText().trim();
		    if (!name.equals(record.name))
		        record.name = record.owner.uniqueName(name, true);
			
			return record;
		}
	}
	
	/**
	 * Stacks the cutter area over its field toolbar inside a scroll pane, hands the cutter the
	 * viewport and puts a column ruler in the header. It sets recordToolbar and recordColumnRuler,
	 * which showRecord needs, so the record card must be built before showRecord runs.
	 */
	private JScrollPane recordTextPanel()
	{
	    JPanel p = new CutterScrollWrapper(recordText());
        p.setLayout(new BorderLayout());
	    p.add(recordText, "Center");
        recordToolbar = new RecordFieldsPanel(recordText, this);
	    p.add(recordToolbar, "South");
        JScrollPane sp = new JScrollPane(p);
	    recordText.setViewport(sp.getViewport());
	    recordColumnRuler = new RulerTextField(0, recordText.getFont());
	    sp.setColumnHeaderView(recordColumnRuler);
	    return sp;
	}
	
	public CutterArea recordText()
	{
		if (recordText == null)
			recordText = new CutterArea();
		
		return recordText;
	}
	
	/**
	 * Card four: the record tree and the structure editor side by side.
	 */
	public JPanel treePanel()
	{
		if (treePanel == null)
		{
			treePanel = new JPanel();
			treePanel.setLayout(new BoxLayout(treePanel, BoxLayout.Y_AXIS));
			treePanel.add(labelRow("flattextConfigWizardTree"));
			treePanel.add(Box.createVerticalStrut(5));
			treePanel.add(wrapWithMargin(treeSplitPane()));
			treePanel.add(Box.createVerticalGlue());
			treePanel.add(Box.createVerticalStrut(5));
			treePanel.add(labelRow("flattextConfigWizardTreeNextMessage"));
		}
		
		return treePanel;
	}
	
	/**
	 * The tree gets 60 percent of any extra width, and the divider starts 375 pixels from the
	 * left.
	 */
	private JSplitPane treeSplitPane()
	{
		JSplitPane sp = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, new JScrollPane(structureTree()), new JScrollPane(structureEditor()));
		sp.setDividerSize(2);
		sp.setResizeWeight(.6);
		sp.setDividerLocation(375);
		return sp;
	}
	
	public RecordTree structureTree()
	{
		if (structureTree == null)
			structureTree = new RecordTree(this, flatDataDef);
		
		return structureTree;
	}
	
	public StructureEditor structureEditor()
	{
		if (structureEditor == null)
			structureEditor = new StructureEditor(this, flatDataDef);
		
		return structureEditor;
	}
	
	/**
	 * Card five: the output file name and a tree of the generated XML, which is filled when
	 * leaving the tree card.
	 */
	public JPanel structurePanel()
	{
		if (structurePanel == null)
		{
			structurePanel = new JPanel();
	    	structurePanel.setLayout(new BoxLayout(structurePanel, BoxLayout.Y_AXIS));
			structurePanel.add(labelRow("flattextConfigWizardStructure"));
			structurePanel.add(Box.createVerticalStrut(5));
			structurePanel.add(structureNameField());
			structurePanel.add(Box.createVerticalStrut(10));
			structurePanel.add(wrapWithMargin(new JScrollPane(structureView())));
			structurePanel.add(Box.createVerticalGlue());
		}
		
		return structurePanel;
	}

	public SearchTree structureView()
	{
		if (structureView == null)
			structureView = new SearchTree();
		
		return structureView;
	}
	
	public FileSelectorField structureNameField()
	{
		if (structureNameField == null)
		{
			// A single filter row, for the fxd extension.
			String[][] ext =
			{
				{"extensionFXD", "fxd", "descriptionFXD"},
			};
			
			structureNameField = new FileSelectorField(null, ext, false);
			structureNameField.add(Box.createHorizontalStrut(MARGIN_WIDTH), "West");
		}
		
		return structureNameField;
	}

    /**
     * Switches to the text card directly; used when going back from the tree card while there are
     * no records.
     */
    public void showTextCard()
    {
        showCard(textPanel);
    }
    
    /**
     * Loads a record into the record card: the name editor, the toolbar format, and the record
     * label as cutter text, with a cut at the start of every field except the first. The loop runs
     * from the last field down to index 1, so fields starting at 0, 5 and 12 give cuts at 12 and
     * then 5, and a one-field record gets none. The ruler is sized to the label length, and the
     * card is shown only when show is true.
     */
    public void showRecord(RecordDef record, boolean show)
    {
    	recordEditor.setRecord(record);
        recordToolbar.setFieldFormat(record);
        recordText.setText(record.label);
        recordText.clearColumns();
        int size = record.fields.size();
        FieldDef field;
        for (int n = size - 1; n > 0; n--)
        {
        	field = (FieldDef) record.fields.get(n);
            recordText.cutColumn(field.start);
        }
        
        recordColumnRuler.setColumnCount(record.label.length());
        if (show)
        	showCard(recordPanel);
    }
    
    /**
     * Checks and commits the current card before navigation, returning false to refuse the move
     * after showing an error. Each branch is chosen by card and, where it matters, by direction.
     */
    protected boolean canLeaveCard(Component card, boolean back)
    {
        // The instance card is processed in both directions.
        if (card == instancePanel)
        {
            String instance = instanceNameField.getText().trim();
            if (!GuiUtils.checkFileOpenable(this, instance))
                return false;
                
			try
			{
	            // The whole file is decoded with the platform default charset.
	            String text = new String(GuiUtils.readFileBytes(instance, Integer.MAX_VALUE));
				StyledDocument doc = textPane.getStyledDocument();
				int length = doc.getLength();
				// The text is replaced only when it differs, so the caret and selection survive
				// when the same file passes through again.
				if (!doc.getText(0, length).equals(text))
				{
					doc.remove(0, length);
					doc.insertString(0, text, new SimpleAttributeSet());
                    textPane.setCaretPosition(0);
                    // The column count is the whole text length, and the row count is the line
                    // count from GuiUtils.
                    columnRuler.setColumnCount(text.length());
                    rowRuler.setLineCount(GuiUtils.countLines(text));
				}
			}
			catch (Exception ex)
			{
				GuiUtils.showException(this, ex);
				return false;
			}

            // This is the same instance the field already held, now with the panel's values.
            flatDataDef = flatDataDefPanel.toFlatDataDef();
        }
        else if (!back && card == textPanel)
        {
			String recordStr = textPane.getSelectedText();
			if (recordStr == null || recordStr.length() == 0)
            {
                String error = GuiResources.getDefaultString("flattextConfigWizardInstanceRecordSelectionError");
                GuiUtils.showErrorMessage(this, error);
                return false;
            }

            String instance = instanceNameField.getText().trim();
			// Multi-line selections pass through RecordDef.joinLines before the comparison.
			recordStr = RecordDef.joinLines(recordStr);
			// A new RecordDef is built only when the joined text differs from what the cutter
			// shows, so returning with the same selection keeps the earlier field cuts and edits.
			if (!recordText.getText().equals(recordStr))
			{
                int start = textPane.getSelectionStart();
                int end = textPane.getSelectionEnd();

            	// The record keeps the selection offsets so that going back from the record card
            	// can reselect them.
            	RecordDef record = new RecordDef(flatDataDef, instance, recordStr, start, end);
	            showRecord(record, false);
        	}
		}
		else if (card == recordPanel)
		{
		    RecordDef record = recordEditor.applyRecord();
		    if (!back)
		    {
		        // Fields are rebuilt from the field cards in card order, so the cards are the only
		        // source of the record's fields; with no cards, the record ends up with none.
		        record.fields.clear();
		        int count = fieldCards.getComponentCount();
		        for (int n = 0; n < count; n++)
		        {
		            FieldPanel fieldPanel = (FieldPanel) fieldCards.getComponent(n);
		            record.fields.add(fieldPanel.applyField());
		        }
                
                // A record is added once, so revisiting the card with the same object does not
                // duplicate it.
                if (!flatDataDef.records.contains(record))
                    flatDataDef.records.add(record);

                // The tree is rebuilt so the next card shows the updated records, and this branch
                // returns at once.
                structureEditor.rebuildTree();
		        return true;
		    }
		    else
            {
                // Going back restores the sample selection in the text pane.
                textPane.select(record.start, record.end);
            }
		}
		else if (card == treePanel)
		{
		    // Going back from the tree loads the most recent record into the record card, or jumps
		    // to the text card when there are none.
		    if (back)
		    {
                int size = flatDataDef.records.size();
                if (size > 0)
                {
                    RecordDef record = (RecordDef) flatDataDef.records.get(size - 1);
					showRecord(record, false);
                }
                else
					showTextCard();
			}
			else
			{
	            // Going forward renders the definition to XML here; this is the document that
	            // finish saves.
	            xmlDocument = new Document(flatDataDef.toElement());
				structureView.loadDocument(xmlDocument, false, null, "UTF-8");
                // The root is made visible just long enough to be row 0, so expandToLimit starts
                // from it, and is then hidden again.
                structureView.setRootVisible(true);
                structureView.expandToLimit(structureView.getPathForRow(0));
                structureView.setRootVisible(false);
			}
		}

		return true;
	}
	
	/**
	 * The record tree is visible only while the tree card is showing.
	 */
	protected void updateButtons()
	{
		super.updateButtons();
		structureTree.setVisible(getVisibleCard() == treePanel);
	}

	/**
	 * Saves the document built when leaving the tree card. Returns false when the user declines to
	 * overwrite, or when saving throws, after showing the exception.
	 */
	protected boolean finish()
	{
		String structure = structureNameField.getText().trim();
        if (!GuiUtils.confirmOverwrite(this, structure))
            return false;

        try
        {
	        GuiUtils.saveDocument(structure, xmlDocument);
        }
        catch (Exception ex)
        {
            GuiUtils.showException(this, ex);
            return false;
        }
        
		return true;
	}

    protected void afterShow()
    {
        controller.detach();
    }

	/**
	 * Edits one FieldDef: the fields are seeded from it and written back only by applyField.
	 */
	static private class FieldPanel
	extends PreferredHeightPanel
	{
	    FieldDef field;
		JTextField nameField;
		JTextField matchedValueField;
		JTextField fillerCharField;
		JCheckBox ignoreCheck;
        JLabel lengthLabel;
        JRadioButton alignLeftButton;
        JRadioButton alignMiddleButton;
        JRadioButton alignRightButton;
        private final FlatTextConfigWizard wizard;
	
		FieldPanel(FlatTextConfigWizard wizard, FieldDef field)
		{
			this.wizard = wizard;
			this.field = field;
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			PreferredHeightPanel p = new PreferredHeightPanel();
	    	p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
			add(p);
            nameField = new UndoTextField(field.name);
			JLabel lName = GuiUtils.createLabelFor("flattextConfigWizardFieldName", nameField);
			p.add(lName);
			p.add(nameField);

			p = new PreferredHeightPanel();
	    	p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
			add(p);
			// The length is shown as a plain label and is not editable here.
			lengthLabel = new JLabel("" + field.length);
			JLabel lLength = GuiUtils.createLabel("flattextConfigWizardFieldLength");
            p.add(lLength);
            p.add(lengthLabel);
			p.add(Box.createHorizontalGlue());

			p = new PreferredHeightPanel();
	    	p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
			add(p);
            matchedValueField = new UndoTextField(field.matchedValue);
			JLabel lMatchedValue = GuiUtils.createLabelFor("flattextConfigWizardFieldMatchedValue", matchedValueField);
			p.add(lMatchedValue);
			p.add(matchedValueField);
			
			p = new PreferredHeightPanel();
	    	p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
			add(p);
			JLabel lChecks = new JLabel();
			p.add(lChecks);
			ignoreCheck = GuiUtils.createCheckBox("flattextConfigWizardFieldIgnore", field.ignored);
			p.add(ignoreCheck);
			p.add(Box.createHorizontalGlue());

			p = new PreferredHeightPanel();
	    	p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
			add(p);
			ButtonGroup bg = new ButtonGroup();
            // Each button is preselected by an exact match on field.align, so a value other than
            // LEFT, MIDDLE or RIGHT leaves none selected.
            alignLeftButton = GuiUtils.createRadioButton("flattextConfigWizardFieldAlignLeft", field.align.equals("LEFT"), bg);
            alignMiddleButton = GuiUtils.createRadioButton("flattextConfigWizardFieldAlignMiddle", field.align.equals("MIDDLE"), bg);
            alignRightButton = GuiUtils.createRadioButton("flattextConfigWizardFieldAlignRight", field.align.equals("RIGHT"), bg);
            JLabel lAlign = GuiUtils.createLabelFor("flattextConfigWizardFieldAlign", alignLeftButton);
            p.add(lAlign);
            p.add(alignLeftButton);
            p.add(alignMiddleButton);
            p.add(alignRightButton);
			p.add(Box.createHorizontalGlue());

			p = new PreferredHeightPanel();
	    	p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
			add(p);
            fillerCharField = new UndoTextField(field.fillerChar);
			JLabel lFillerChar = GuiUtils.createLabelFor("flattextConfigWizardFieldFillerChar", fillerCharField);
			p.add(lFillerChar);
			p.add(fillerCharField);
			GuiUtils.equalizeSizes(new JComponent [] { lName, lLength, lMatchedValue, lChecks, lAlign, lFillerChar });
		}
		
		/**
		 * Writes the editors into the same FieldDef and returns it; a changed name goes through
		 * the record's uniqueFieldName.
		 */
		FieldDef applyField()
		{
		    String name = nameField.getText().trim();
		    if (!name.equals(field.name))
		        field.name = field.record.uniqueFieldName(name, true);
			field.matchedValue = matchedValueField.getText();
			field.ignored = ignoreCheck.isSelected();
			// Falls through to RIGHT when neither left nor middle is selected, so a field whose
			// align matched no button, such as CENTER, is saved as RIGHT.
			field.align = (alignLeftButton.isSelected() ? "LEFT" : alignMiddleButton.isSelected() ? "MIDDLE" : "RIGHT");
            field.fillerChar = fillerCharField.getText();
			return field;
		}
	}
	
}
