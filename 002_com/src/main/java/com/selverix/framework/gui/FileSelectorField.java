package com.selverix.framework.gui;

import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.transform.gui.Designer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * The File Selector Field allows user selection of a file using a file
 * chooser dialog, or by directly typing the file path and file name in
 * the field.  The file chooser uses the extensions passed in when the
 * instance is constructed.  The <I>mode</I> of the
 * file selector may be either open or save, and must be specified when
 * the instance is constructed.
 *
 */

public class FileSelectorField
extends PreferredHeightPanel
implements TextHolder
{
	private JLabel				keyLabel;
	protected JTextField		textField;
	private JButton             browseButton;
	private Action				browseAction;
	private String              browseKey;

	String[][]                  extensions;
    boolean                     openMode; // if false, then save mode
    boolean                     mustExist;
    /**
     * chosen is cleared on every browse and set only when the chooser returns a file. Typing a
     * path never sets it.
     */
    boolean                     chosen;


	/**
	 * This form requires the file to exist.
	 */
	public FileSelectorField(String keyLabel, String[][] extensions, boolean openMode)
	{
		this(keyLabel, extensions, openMode, true);
	}

	public FileSelectorField(String keyLabel, String[][] extensions, boolean openMode, boolean mustExist)
	{
		this(keyLabel, null, extensions, openMode, mustExist);
	}

	public FileSelectorField(String keyLabel, String browseKey, String[][] extensions, boolean openMode)
	{
		this(keyLabel, browseKey, extensions, openMode, true);
	}

	public FileSelectorField(String keyLabel, String browseKey, String[][] extensions, boolean openMode, boolean mustExist)
	{
		super(new BorderLayout());

		JPanel p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
		textField = createTextField();
		// Glue above and below keeps the text field at its natural height, centred vertically.
		p.add(Box.createVerticalGlue());
		p.add(textField);
		p.add(Box.createVerticalGlue());

		add(p, "Center");

		if (keyLabel != null)
		{
			this.keyLabel = GuiUtils.createLabelFor(keyLabel, textField);
			add(this.keyLabel, "West");
		}

		// browseKey must be assigned before getBrowseButton, because building the action reads it
		// for the caption.
		this.browseKey = browseKey;
        add(getBrowseButton(), "East");


		// These are assigned after the button is built. That works because they are read only when
		// browse fires.
		this.extensions = extensions;
        this.openMode = openMode;
        this.mustExist = mustExist;
	}

	public void setKeyLabel(JLabel keyLabel)
	{
		// The new label is kept so that setEnabled updates it too.
		this.keyLabel = keyLabel;
        add(keyLabel, "West");
	}

	
	public Action getBrowseAction()
	{
		if (browseAction == null)
		{
			ActionListener listener = new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
                    chosen = false;
					String oldFileName = textField.getText();

					// The chooser is preset to the extension of the current text.
					JFileChooser chooser =
                        GuiUtils.createFileChooser(extensions, openMode,
                            GuiUtils.getExtension(oldFileName));

					String newFileName = GuiUtils.chooseFile(chooser,
						SwingUtilities.getRoot(FileSelectorField.this),
						oldFileName, openMode, mustExist);
					// Null means the chooser was cancelled: the text is unchanged and chosen stays
					// false.
					if (newFileName != null)
                    {
						textField.setText(newFileName);
						// save chosen file directory to settings
						Designer.getInstance().getSettings().setCurrentDirectoryPath(
                                new File(newFileName).getParent());
                        chosen = true;
					}
				}
			};
			// use caption specified for a button
			if (browseKey != null)
				browseAction = Actions.createActionNoIcon(
					listener, browseKey, null, 0, 0);
			else
				browseAction = Actions.createActionNoIcon(
					listener, "browse1", null, 0, 0);
		}
		return browseAction;
	}

    
	public JButton getBrowseButton()
	{
		if (browseButton == null) browseButton = new HoverButton(getBrowseAction());
		return browseButton;
	}


    /**
     * Check whether the file selection was accepted or not.
     * @return <CODE>true</CODE> if the dialog was accepted, <CODE>false</CODE>
     * if the dialog was cancelled.
     */
    public boolean isChosen()
    {
        return chosen;
    }


	//****************************** main code ******************************************
	
	/**
	 * @return the label
	 */
	public JLabel getKeyLabel()
	{
		return keyLabel;
	}
	
	
	/**
	 * @return the real text field component
	 */
	public JTextField getTextField()
	{
		return textField;
	}
	
	/**
	 * @return the selected String
	 */
	public String getText()
	{
		return textField.getText();
	}
	
	/**
	 * @param text the String to set for selection
	 */
	public void setText(String text)
	{
		textField.setText(text);
	}
	
	
    /**
     * Create a text field to hold the selected file name.  This may
     * be overridden to provide a different type of text field.  The
     * browse button allows selection of a file by using the file chooser.
     * Override this if you want to disallow manual file entry.
     * @return a text field for the file name
     */
    protected JTextField createTextField()
    {
        return new UndoTextField();
    }
    
    /**
     * Unlike getBrowseButton, this never creates the button. The constructor already has, so it is
     * non-null afterwards.
     */
    public JButton getExistingBrowseButton()
    {
        return browseButton;
    }
    
	/**
	 * @see java.awt.Component#setEnabled(boolean)
	 */
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		
		if (keyLabel != null) keyLabel.setEnabled(enabled);
		textField.setEnabled(enabled);
		// browseButton is never null here because the constructor created it.
		browseButton.setEnabled(enabled);
	}

}
