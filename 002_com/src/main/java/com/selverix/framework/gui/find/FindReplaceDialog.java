/*
 * Builds a Find or a Replace dialog: a center panel with the find combo (plus a replace combo in
 * replace mode), match checkboxes and direction radio buttons, and an east column of command
 * buttons. The history and options are static, so every instance shares them, opens with the
 * last-used values and exposes them through static getters. Each command first runs updateHistory,
 * which rejects an empty find string and records the text and options. It then calls the
 * Searchable that EditManager reports as the find target. Closing the window reports the dialog as
 * closed to FindDialogs.
 */
package com.selverix.framework.gui.find;

import com.selverix.framework.gui.Actions;
import com.selverix.framework.gui.HoverButton;
import com.selverix.framework.gui.SelverixDialog;
import com.selverix.framework.gui.action.EditManager;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.GuiUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class FindReplaceDialog extends SelverixDialog
{

	// modes:
	public final static int FIND_MODE = 0;
	public final static int REPLACE_MODE = 1;
	
	/**
	 * Shared by all instances and used as the data of the find combo; updateHistory keeps the
	 * newest entry at index 0, which getLastFindText reads.
	 */
	private static Vector findHistory = new Vector();
	private static Vector replaceHistory = new Vector();
	
	JComboBox findCombo;
	JComboBox replaceCombo;
	/**
	 * These statics are copied from the controls only by a successful updateHistory, and they seed
	 * the controls of the next dialog built.
	 */
	private static boolean matchWhole = false;
	private static boolean matchCase = false;
	private JCheckBox matchWholeBox;
	private JCheckBox matchCaseBox;
	private static final boolean wrapAround = true;
	private static boolean searchDown = true;
	private JRadioButton upButton;
	private JRadioButton downButton;
	private Action findNextAction;
	private Action replaceAction;
	private Action replaceAllAction;
	JButton findNextButton;
	JButton replaceButton;
	private JButton replaceAllButton;
	
	/**
	 * flag must be FIND_MODE or REPLACE_MODE; initialize throws IllegalArgumentException for any
	 * other value.
	 */
	public FindReplaceDialog(Frame owner, int flag)
	{
		super(owner);
		initialize(flag);
	}
	
	public FindReplaceDialog(Dialog owner, int flag)
	{
		super(owner);
		initialize(flag);
	}
	
	private void initialize(int flag)
	{
		String key;
		if(flag == FIND_MODE){
			key = "findDialogFindTitle";
		} else if(flag == REPLACE_MODE){
			key = "findDialogReplaceTitle";
		} else {
			throw new IllegalArgumentException("flag must be one of: FIND or REPLACE");
		}
		
		String title = GuiResources.getDefaultString(key);
		setTitle(title);
		Container contentPane = getContentPane();
		
		// The main panel is built first because its text panel creates findCombo, which the window
		// listener below focuses.
		JPanel center = createMainPanel(flag);
		contentPane.add(center, BorderLayout.CENTER);
		JPanel east = createCommandPanel(flag);
		contentPane.add(east, BorderLayout.EAST);
		
		setHelpPage("pageFindReplaceDialog");
		
		this.addWindowListener(new WindowAdapter()
		{
			public void windowOpened(WindowEvent e)
			{
				getFindCombo().requestFocus();
			}
			
			public void windowClosing(WindowEvent e)
			{
				FindDialogs.setDialogOpen(false);
			}
		});
		
		bindEscapeToRootPane();
	}
	
	private JPanel createMainPanel(int flag)
	{
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		
		JPanel textPanel = createTextPanel(flag);
		panel.add(textPanel);
		
		JPanel mdPanel = new JPanel();
		mdPanel.setLayout(new BoxLayout(mdPanel, BoxLayout.X_AXIS));
		panel.add(mdPanel);
		
		JPanel matchPanel = createMatchPanel();
		mdPanel.add(matchPanel);
		mdPanel.add(Box.createHorizontalStrut(10));
		JPanel directionPanel = createDirectionPanel();
		mdPanel.add(directionPanel);
		
		// Glue at the bottom takes any extra height so the rows stay packed at the top.
		panel.add(Box.createVerticalGlue());
		return panel;
	}
	
	private JPanel createTextPanel(int flag)
	{
		JPanel textPanel = new JPanel();
		textPanel.setLayout(new BoxLayout(textPanel, BoxLayout.Y_AXIS));
		JPanel pFindWhat = new JPanel();
		pFindWhat.setLayout(new BoxLayout(pFindWhat, BoxLayout.X_AXIS));
		textPanel.add(pFindWhat);
		// getFindCombo is called here, before the combo is added below, because it creates
		// findCombo on first use.
		JLabel lFindWhat = GuiUtils.createLabelFor("findDialogFindWhat", getFindCombo());
		pFindWhat.add(lFindWhat);
		pFindWhat.add(findCombo);
		
		// In find mode replaceCombo is never created and stays null, which updateHistory checks
		// before it touches the replace history.
		if(flag == REPLACE_MODE){
			JPanel pReplaceWith = new JPanel();
			pReplaceWith.setLayout(new BoxLayout(pReplaceWith, BoxLayout.X_AXIS));
			textPanel.add(pReplaceWith);
			JLabel lReplaceWith = GuiUtils.createLabelFor("findDialogReplaceWith", getReplaceCombo());
			pReplaceWith.add(lReplaceWith);
			pReplaceWith.add(replaceCombo);
			GuiUtils.equalizeSizes(new JComponent[]{lFindWhat, lReplaceWith});
		}
		return textPanel;
	}
	
	/**
	 * Creates the editable find combo on the first call and returns that same instance afterwards.
	 */
	JComboBox getFindCombo()
	{
		if(findCombo == null){
			findCombo = new JComboBox(findHistory);
			bindEscape(findCombo);
			findCombo.setEditable(true);
			Component editor = findCombo.getEditor().getEditorComponent();
			// Enter is bound only when the look and feel's editor is a JTextField; otherwise Enter
			// in the field runs nothing here.
			if(editor instanceof JTextField){
				final JTextField textField = (JTextField)editor;
				textField.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						String text = textField.getText();
						// The typed text is committed as the selected item first, because
						// updateHistory reads getSelectedItem rather than the editor.
						findCombo.setSelectedItem(text);
						// trigger Find Next
						getFindNextAction().actionPerformed(e);
					}
				});
			}
		}
		return findCombo;
	}
	
	private JComboBox getReplaceCombo()
	{
		if(replaceCombo == null){
			replaceCombo = new JComboBox(replaceHistory);
			bindEscape(replaceCombo);
			replaceCombo.setEditable(true);
			Component editor = replaceCombo.getEditor().getEditorComponent();
			if(editor instanceof JTextField){
				final JTextField textField = (JTextField)editor;
				textField.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						String text = textField.getText();
						replaceCombo.setSelectedItem(text);
						// Enter in the replace field runs a single Replace, with the same checks
						// as the button.
						getReplaceAction().actionPerformed(e);
					}
				});
			}
		}
		return replaceCombo;
	}
	
	private JPanel createMatchPanel()
	{
		JPanel matchPanel = new JPanel();
		matchPanel.setLayout(new BoxLayout(matchPanel, BoxLayout.Y_AXIS));
		// Initial states come from the static fields, so the boxes show the options of the last
		// accepted search.
		matchWholeBox = GuiUtils.createCheckBox("findDialogMatchWhole", matchWhole);
		matchPanel.add(matchWholeBox);
		matchCaseBox = GuiUtils.createCheckBox("findDialogMatchCase", matchCase);
		matchPanel.add(matchCaseBox);
		return matchPanel;
	}
	
	private JPanel createDirectionPanel()
	{
		JPanel directionPanel = new JPanel();
		directionPanel.setLayout(new BoxLayout(directionPanel, BoxLayout.X_AXIS));
		directionPanel.setBorder(GuiUtils.createTitledBorder("findDialogDirection"));
		ButtonGroup bg = new ButtonGroup();
		// Up is selected exactly when Down is not; the button group keeps the two exclusive.
		upButton = GuiUtils.createRadioButton("findDialogUp", !searchDown, bg);
		directionPanel.add(upButton);
		downButton = GuiUtils.createRadioButton("findDialogDown", searchDown, bg);
		directionPanel.add(downButton);
		return directionPanel;
	}
	
	private JPanel createCommandPanel(int flag)
	{
		// All five buttons are created and size-equalized in both modes, but the replace buttons
		// are only added to the panel in replace mode.
		findNextButton = new HoverButton(getFindNextAction());
		replaceButton = new HoverButton(getReplaceAction());
		replaceAllButton = new HoverButton(getReplaceAllAction());
		JButton buttonCancel = new HoverButton(getCancelAction());
		JButton buttonHelp = new HoverButton(getHelpAction());
		
		GuiUtils.equalizeSizes(new JComponent[]{findNextButton, replaceButton, replaceAllButton, buttonCancel, buttonHelp});
		
		JPanel commandPanel = new JPanel();
		commandPanel.setBorder(new EmptyBorder(0, 5, 0, 0));
		commandPanel.setLayout(new BoxLayout(commandPanel, BoxLayout.Y_AXIS));
		commandPanel.add(findNextButton);
		if(flag == REPLACE_MODE){
			commandPanel.add(Box.createVerticalStrut(5));
			commandPanel.add(replaceButton);
			commandPanel.add(Box.createVerticalStrut(5));
			commandPanel.add(replaceAllButton);
		}
		commandPanel.add(Box.createVerticalStrut(5));
		commandPanel.add(buttonCancel);
		commandPanel.add(Box.createVerticalStrut(5));
		commandPanel.add(buttonHelp);
		
		return wrapWithSeparators((Component)commandPanel, JSeparator.VERTICAL);
	}
	
	
	/**
	 * Built once and shared by the Find Next button and the Enter key in the find field. It
	 * searches only when updateHistory accepts the input and a find target exists.
	 */
	public Action getFindNextAction()
	{
		if(findNextAction == null){
			ActionListener listener = new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					if(updateHistory()){
						Searchable searchable = EditManager.getInstance().getFindTarget();
						if(searchable != null){
							searchable.findNext();
						}
					}
				}
			};
			findNextAction = Actions.createActionNoIcon(listener, "findDialogFindNext", null, 0, 0);
		}
		return findNextAction;
	}
	
	/**
	 * Like Find Next, but it also requires isReplaceValid. The && order matters because
	 * isReplaceValid reads the history that updateHistory has just updated.
	 */
	public Action getReplaceAction()
	{
		if(replaceAction == null){
			ActionListener listener = new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					if(updateHistory() && isReplaceValid()){
						Searchable searchable = EditManager.getInstance().getFindTarget();
						if(searchable != null){
							searchable.replace();
						}
					}
				}
			};
			replaceAction = Actions.createActionNoIcon(listener, "findDialogReplace", null, 0, 0);
		}
		return replaceAction;
	}
	
	/**
	 * Runs the same checks as Replace, then asks the target to replace every match.
	 */
	public Action getReplaceAllAction()
	{
		if(replaceAllAction == null){
			ActionListener listener = new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					if(updateHistory() && isReplaceValid()){
						Searchable searchable = EditManager.getInstance().getFindTarget();
						if(searchable != null){
							searchable.replaceAll();
						}
					}
				}
			};
			replaceAllAction = Actions.createActionNoIcon(listener, "findDialogReplaceAll", null, 0, 0);
		}
		return replaceAllAction;
	}
	
	/**
	 * Validates the find text, moves it and the replace text to the front of their histories, and
	 * copies the option controls into the static fields. It returns false, shows an error and
	 * records nothing when the find text is null or empty.
	 */
	boolean updateHistory()
	{
		
		String findWhat = (String)findCombo.getSelectedItem();
		if(findWhat == null || findWhat.length() == 0){
			String message = GuiResources.getDefaultString("findDialogEmptyFindString");
			GuiUtils.showErrorMessage(this, message);
			return false;
		} else{
			// The new entry goes in at index 0 and the first older copy at index 1 or later is
			// removed. Example: history b, a and a search for a gives a, b, a, then the a at index
			// 2 is removed, leaving a, b.
			findCombo.insertItemAt(findWhat, 0);
			int count = findCombo.getItemCount();
			for(int n = 1; n < count; n++){
				Object item = findCombo.getItemAt(n);
				if(item.equals(findWhat)){
					findHistory.removeElementAt(n);
					break;
				}
			}
			findCombo.setSelectedIndex(0);
			
			if(replaceCombo != null){
				String replaceWith = (String)replaceCombo.getSelectedItem();
				// A null replacement is recorded as an empty string, so replacing with nothing is
				// allowed.
				if(replaceWith == null){
					replaceWith = "";
				}
				replaceCombo.insertItemAt(replaceWith, 0);
				count = replaceCombo.getItemCount();
				for(int n = 1; n < count; n++){
					Object item = replaceCombo.getItemAt(n);
					if(item.equals(replaceWith)){
						replaceHistory.removeElementAt(n);
						break;
					}
				}
				replaceCombo.setSelectedIndex(0);
			}
			
			matchWhole = matchWholeBox.isSelected();
			matchCase = matchCaseBox.isSelected();
			searchDown = downButton.isSelected();
		}
		return true;
	}
	
	/**
	 * Rejects a replacement identical to the find text, with an error message. findString is
	 * non-null here because callers run updateHistory first, which puts it at index 0.
	 */
	boolean isReplaceValid()
	{
		String findString = getLastFindText();
		String replaceString = getLastReplaceText();
		boolean valid = !findString.equals(replaceString);
		if(!valid){
			String message = GuiResources.getDefaultString("findDialogInvalidReplaceString");
			GuiUtils.showErrorMessage(this, message);
		}
		return valid;
	}
	
	/**
	 * Returns null until a first search has been accepted, and otherwise the most recent find
	 * text.
	 */
	public static String getLastFindText()
	{
		if(findHistory != null && findHistory.size() > 0){
			return (String)findHistory.get(0);
		} else{
			return null;
		}
	}
	
	public static String getLastReplaceText()
	{
		if(replaceHistory != null && replaceHistory.size() > 0){
			return (String)replaceHistory.get(0);
		} else{
			return null;
		}
	}
	
	/**
	 * These getters report the options as of the last accepted search, not the live checkbox
	 * states.
	 */
	public static boolean isMatchWhole()
	{
		return matchWhole;
	}
	
	public static boolean isMatchCase()
	{
		return matchCase;
	}
	
	public static boolean isSearchDown()
	{
		return searchDown;
	}
}
