/*
 * Lets the user edit the record delimiter, field delimiter and escape character of a FlatDataDef
 * and writes accepted changes straight into that object. The three text fields are filled with
 * each stored value passed through FlatFile.displayDelimiter. Committing the record field triggers
 * actionPerformed, which also sets the initial state: an empty record delimiter clears and locks
 * the other two fields. On confirmation checkInput compares the entered values with the stored
 * ones and asks before changing them. isOverwriteConfirmed reports whether that question was
 * answered with yes.
 */
package com.selverix.transform.gui.dialogs;

import com.selverix.framework.gui.CommitTextField;
import com.selverix.framework.gui.PreferredHeightPanel;
import com.selverix.framework.gui.UndoTextField;
import com.selverix.framework.gui.SelverixDialog;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.transform.gui.model.FlatDataDef;
import com.selverix.transform.gui.model.FlatFile;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class FlatTextAttributesDialog extends SelverixDialog implements ActionListener
{
	/**
	 * The caller's definition object; checkInput assigns the new values to its fields directly
	 * rather than to a copy.
	 */
	private FlatDataDef attributes;
	private JPanel attributePanel;
	private JLabel recordDelimiterLabel;
	private JLabel fieldDelimiterLabel;
    private JLabel escapeCharLabel;

	private CommitTextField recordDelimiterField;
    private UndoTextField fieldDelimiterField;
    private UndoTextField escapeCharField;
  	/**
  	 * Stays false unless checkInput gets a YES answer.
  	 */
  	private boolean overwriteConfirmed;
  	
  	public FlatTextAttributesDialog(Dialog owner, FlatDataDef flatDataDef)
  	{
    	super(owner, true);

    	attributes = flatDataDef;
    	String title = GuiResources.getDefaultString("flattextConfigDialogEditAttributesTitle");
        setTitle(title);

        Container contentPane = getContentPane();
	    JPanel center = getAttributePanel();
	    contentPane.add(center, BorderLayout.CENTER);
	    JPanel south = createButtonPanel(true, true, true, HORIZONTAL);
	    contentPane.add(south, BorderLayout.SOUTH);
	    setHelpPage("pageFlattextConfigWizardDialog");
  	}  	
    
	/**
	 * Built lazily with one label and field per row; only the record delimiter field has an action
	 * listener, so only committing it re-applies the lock state.
	 */
	private JPanel getAttributePanel()
	{
		if (attributePanel == null)
		{
			attributePanel = new PreferredHeightPanel();
			attributePanel.setBorder(GuiUtils.createTitledBorder("flattextConfigDialogAttributeBorder"));
			attributePanel.setLayout(new BoxLayout(attributePanel, BoxLayout.Y_AXIS));
			
			JPanel p = new JPanel();
			p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
			String recordDelimiter = FlatFile.displayDelimiter(attributes.recSep);
			// Four columns wide; this dialog listens to its action events to react when the record
			// delimiter is committed.
			recordDelimiterField = new CommitTextField(recordDelimiter, 4);
			recordDelimiterField.addActionListener(this);
			recordDelimiterField.lockHeight();
			recordDelimiterLabel = GuiUtils.createLabelFor("flattextConfigDialogRecordDelimiter", recordDelimiterField);
			p.add(recordDelimiterLabel);
			p.add(recordDelimiterField);
			p.add(Box.createHorizontalGlue());
			attributePanel.add(p);

			p = new JPanel();
			p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
			String fieldDelimiter = FlatFile.displayDelimiter(attributes.fieldSep);
			fieldDelimiterField = new UndoTextField(fieldDelimiter, 4);
			fieldDelimiterField.lockHeight();
			fieldDelimiterLabel = GuiUtils.createLabelFor("flattextConfigDialogFieldDelimiter", fieldDelimiterField);
			p.add(fieldDelimiterLabel);
			p.add(fieldDelimiterField);
			p.add(Box.createHorizontalGlue());
			attributePanel.add(p);
			
			p = new JPanel();
			p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
			String escapeChar = FlatFile.displayDelimiter(attributes.escape);
			escapeCharField = new UndoTextField(escapeChar, 4);
			escapeCharField.lockHeight();
			escapeCharLabel = GuiUtils.createLabelFor("flattextConfigDialogEscapeChar", escapeCharField);
			p.add(escapeCharLabel);
			p.add(escapeCharField);
			p.add(Box.createHorizontalGlue());
			attributePanel.add(p);

			// Equal label widths make the three fields start at the same x position.
			GuiUtils.equalizeSizes(new JComponent[] { recordDelimiterLabel, fieldDelimiterLabel, escapeCharLabel });
			
			// Applies the initial enable state; passing null is allowed because the event is not
			// read.
			actionPerformed(null);
		}
		
		return attributePanel;
	}
	
	public void actionPerformed(ActionEvent e)
	{
		// The two dependent fields are reset from the stored attributes, not from what the user
		// typed. Committing the record field therefore discards unsaved edits in the other two
		// fields, even when the record delimiter stays non-empty.
		boolean selectRecord = recordDelimiterField.getText().length() == 0;
		// Without a record delimiter the field delimiter and escape character are cleared and locked
		String fieldDelimiter = selectRecord ? "" : FlatFile.displayDelimiter(attributes.fieldSep);
		fieldDelimiterField.setText(fieldDelimiter);
		String escapeChar = selectRecord ? "" : FlatFile.displayDelimiter(attributes.escape);
		escapeCharField.setText(escapeChar);
		fieldDelimiterField.setEditable(!selectRecord);
		escapeCharField.setEditable(!selectRecord);
	}
	
	public boolean isOverwriteConfirmed()
	{
		return overwriteConfirmed;
	}
	
	protected boolean checkInput()
	{
		// Each entry passes through displayDelimiter and then normalizeSpace before it is compared
		// with the stored strings, and those same converted strings are what get stored.
		String recordDelimiter = FlatFile.normalizeSpace(FlatFile.displayDelimiter(recordDelimiterField.getText()));
		String fieldDelimiter = FlatFile.normalizeSpace(FlatFile.displayDelimiter(fieldDelimiterField.getText()));
		String escapeChar = FlatFile.normalizeSpace(FlatFile.displayDelimiter(escapeCharField.getText()));
		// Nothing changed: accepted is cleared, and checkInput still returns true.
		if (recordDelimiter.equals(attributes.recSep) && fieldDelimiter.equals(attributes.fieldSep)
                && escapeChar.equals(attributes.escape))
		{
			accepted = false;
		}
		else
		{
			String message = GuiResources.getDefaultString("flattextConfigDialogEditAttributesWarning");
			// The answer decides between writing with or without overwriteConfirmed; the existing
			// comment below covers each case.
			int ret = GuiUtils.askOkCancel(this, message);
			// Any answer other than cancel writes the new values. overwriteConfirmed is true only
			// for YES. On cancel the values stay untouched and checkInput still returns true.
			if (ret != JOptionPane.CANCEL_OPTION)
			{
				overwriteConfirmed = ret == JOptionPane.YES_OPTION;
				
				attributes.recSep = recordDelimiter;
				attributes.fieldSep = fieldDelimiter;
                attributes.escape = escapeChar;
			}
		}
		
		return true;
	}
	
}
