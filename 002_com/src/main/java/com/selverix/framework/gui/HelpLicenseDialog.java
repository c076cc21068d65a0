/*
 * Modal dialog that gets license text either from a chosen text file or from a text area, and
 * saves it on OK. The two radio buttons share one ButtonGroup, and actionPerformed enables only
 * the input that belongs to the selected one. When OK is pressed, checkInput reads the file or
 * takes the typed text, then writes it to the path stored under the "helpLicenseFile" resource. It
 * returns false on any failure or on empty text, and the OK action in SelverixDialog closes the
 * dialog only when checkInput returns true.
 */
package com.selverix.framework.gui;

import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.GuiUtils;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;

/**
 * The license entry dialog is used to enter license text from either a text
 * file, or a text area.
 *
 */

public class HelpLicenseDialog extends SelverixDialog implements ActionListener
{
	private JTextArea               licenseText;
	private FileSelectorField		fileField;
	private JRadioButton            textRadio;
	private JRadioButton            fileRadio;

	/**
	 * construction method
	 * @param owner main frame
	 */
	public HelpLicenseDialog(JFrame owner)
	{
		// Modal, so the caller blocks until the dialog closes and can then query isAccepted.
		super(owner, true); // call super with modal

		String title = GuiResources.getDefaultString("helpLicenseTitle"); 
		setTitle(title);

		Container contentPane = getContentPane();

		JPanel p = createContentPanel();
		contentPane.add(p, "Center");
		JPanel south;
		boolean buttonOK         = true;
		boolean buttonCancel     = true;
		boolean buttonHelp       = true;
		south = createButtonPanel(buttonOK, buttonCancel, buttonHelp, HORIZONTAL);
		south = wrapWithSeparators(south, HORIZONTAL);
		contentPane.add(south, "South");

		setHelpPage("pageHelpLicense");

		bindEscapeToRootPane();
	}

	
	/**
	 * creates the main content panel
	 * @return the content panel
	 */
	private JPanel createContentPanel()
	{
		// Must run first, because the radio buttons it creates are added to the rows below and
		// would otherwise be null.
		initRadioButtons();

		JPanel p = new PreferredHeightPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
		JPanel panel = new PreferredHeightPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.add(fileRadio);
		panel.add(getFileField());
		p.add(panel);
		p.add(Box.createVerticalStrut(5));
		p.add(new JSeparator());
		p.add(Box.createVerticalStrut(5));

		panel = new PreferredHeightPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.add(textRadio);
		JScrollPane sp = new JScrollPane(getLicenseText());
		panel.add(sp);
		p.add(panel);
		
		// Top-aligning the radio button and the scroll pane in the X_AXIS row puts the label
		// beside the first line of the text area rather than at its vertical centre.
		textRadio.setAlignmentY(0);
		sp.setAlignmentY(0);

		return p;
	}
	
	
	/**
	 * gets the license text area, creating it on first use
	 * @return the text area
	 */
	public JTextArea getLicenseText()
	{
		if (licenseText == null)
		{
			licenseText = new EditorTextArea(6, 32);
			licenseText.setLineWrap(false);
			licenseText.setWrapStyleWord(false);
		}
		return licenseText;
	}
	
	/**
	 * gets the license file selector field, creating it on first use
	 * @return the file selector field
	 */
	public FileSelectorField getFileField()
	{
		if (fileField == null)
		{
			String extensions[][] = { {"extensionTXT", "txt", "descriptionTXT"}};
			// A null label means no West label is added. The three-argument constructor selects
			// open mode and sets mustExist to true.
			fileField = new FileSelectorField(null, extensions, true);
		}
		return fileField;
	}

	
	/**
	 * Initialize the left-hand radio buttons
	 */
	private void initRadioButtons()
	{
		ButtonGroup bg = new ButtonGroup();
		fileRadio = GuiUtils.createRadioButton("helpLicenseFileLabel", true , bg);
		// The file radio starts selected, so the text area starts disabled to match.
		getLicenseText().setEnabled(false);
		textRadio = GuiUtils.createRadioButton("helpLicenseTextLabel", false, bg);

		// Sizing both radio buttons alike keeps the file field and the text area starting at the
		// same horizontal position.
		GuiUtils.equalizeSizes(new JComponent[] {fileRadio, textRadio});
		fileRadio.addActionListener(this);
		textRadio.addActionListener(this);
	}

	
	//******************************* main code ****************************************

	public void actionPerformed(ActionEvent e)
    {
        // The licenseText and fileField fields are already set here, because createContentPanel
        // called both getters before any button could fire.
        licenseText.setEnabled(textRadio.isSelected());
        fileField.setEnabled(fileRadio.isSelected());
    }
	

	
	/**
	 * <CODE>true</CODE> if the check passes and dialog is accepted
	 * @see com.selverix.framework.gui.SelverixDialog#checkInput()
	 */
	protected boolean checkInput()
	{
        // Text stays null if neither radio button is selected, which leads to the error branch
        // below.
        String text = null;
		if (fileRadio.isSelected())
        {
			try
			{
	    		// Trimming stops leading or trailing spaces typed in the field from becoming part
	    		// of the path.
	    		String instance = fileField.getText().trim();
	    		
				// Returning false keeps the dialog open so the user can correct the path.
				if (!GuiUtils.checkFileOpenable(this, instance)) return false;
	
				text = GuiUtils.readTextFile(instance);
			}
            catch (IOException ex)
            {
                GuiUtils.showException(this, ex);
                return false;
            }
        }
        else if (textRadio.isSelected()) text = licenseText.getText();
        
        // Both null and empty text are rejected. For example, choosing an empty file or leaving
        // the text area blank shows the error and keeps the dialog open.
        if ((text != null) && (text.length() != 0))
        {
        	// The target path comes from resources, not from the user, so every accepted license
        	// is written to the same file.
        	String file = GuiResources.getDefaultString("helpLicenseFile");
            try
            {
            	GuiUtils.writeTextFile(file, text);
			}
            catch (IOException ex)
            {
				// A write failure is reported here and the dialog stays open, so nothing counts as
				// accepted.
				GuiUtils.showException(this, ex);
				return false;
			}
        }
        else
        {
        	String error = GuiResources.getDefaultString("helpLicenseError");
        	GuiUtils.showErrorMessage(this, error);
        	return false;
        }

        return true;
	}
}
