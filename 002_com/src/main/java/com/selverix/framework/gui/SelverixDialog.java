package com.selverix.framework.gui;

import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.GuiUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * Base class for dialog boxes.
 *
 */

public class SelverixDialog extends JDialog implements SwingConstants
{
	/**
	 * Each action is created on first request and then cached. All buttons and key bindings share
	 * one instance, so enabling or disabling it affects every one of them.
	 */
	protected Action        okAction;
	protected Action        cancelAction;
	protected Action        helpAction;

    /**
     * Flag indicating whether the dialog's input check was passed,
     * and dialog was accepted as a result of pushing the OK button.
     * Initially <CODE>false</CODE>.
     */
	protected boolean       accepted = false;

	protected String    helpPage;

	
	/**
	 * Every constructor ends with applyContentBorder, so the 5-pixel margin is there whatever
	 * owner, title or modality is chosen.
	 */
	public SelverixDialog()
	{
		applyContentBorder();
	}

	public SelverixDialog(Frame owner)
	{
		super(owner);
		applyContentBorder();
	}

	public SelverixDialog(Frame owner, boolean modal)
	{
		super(owner, modal);
		applyContentBorder();
	}

	public SelverixDialog(Frame owner, String title)
	{
		super(owner, title);
		applyContentBorder();
	}

	public SelverixDialog(Frame owner, String title, boolean modal)
	{
		super(owner, title, modal);
		applyContentBorder();
	}

	public SelverixDialog(Dialog owner)
	{
		super(owner);
		applyContentBorder();
	}

	public SelverixDialog(Dialog owner, boolean modal)
	{
		super(owner, modal);
		applyContentBorder();
	}

	public SelverixDialog(Dialog owner, String title)
	{
		super(owner, title);
		applyContentBorder();
	}

	public SelverixDialog(Dialog owner, String title, boolean modal)
	{
		super(owner, title, modal);
		applyContentBorder();
	}
    
    
    /**
     * Customize content pane with a uniform empty border.
     */
    private void applyContentBorder()
    {
        Container contentPane = getContentPane();
        // A replaced content pane may be a plain Container. Only a JComponent can take a border;
        // any other pane is left as it is.
        if (contentPane instanceof JComponent)
            ((JComponent)contentPane).setBorder(new EmptyBorder(5, 5, 5, 5));
    }


	/**
	 * Get OK button action.
     * Activating this action performs the input check and, if successful,
     * accepts the dialog.
	 *
	 * @return Ok action
	 */

	public Action getOkAction() {
		if (okAction == null) {
			ActionListener listener = new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
                    // When checkInput fails, the dialog stays open and accepted keeps its value.
                    // accepted is set before the close event, so isAccepted is already true once
                    // show returns.
                    if (checkInput()) {
                        accepted = true;
                        // Closing by posting WINDOW_CLOSING makes OK take the same path as the
                        // title-bar close button.
                        SelverixDialog.this.dispatchEvent(new WindowEvent(SelverixDialog.this, WindowEvent.WINDOW_CLOSING));
                    }
				}
			};
			okAction = Actions.createActionNoIcon(
                listener, "magicDialogOK", null, 0, 0);
		}
		return okAction;
	}


	/**
	 * Get Cancel button action.
	 *
	 * @return Cancel action
	 */

	public Action getCancelAction() {
		if (cancelAction == null) {
			ActionListener listener = new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
                    // Cancel never touches accepted, so it stays false from the reset in show.
                    SelverixDialog.this.dispatchEvent(new WindowEvent(SelverixDialog.this, WindowEvent.WINDOW_CLOSING));
				}
			};
			cancelAction = Actions.createActionNoIcon(
					listener, "magicDialogCancel", null, 0, 0);
		}
		return cancelAction;
	}


    /**
     * Bind Escape key to cancel action on the provided component.
     * @param component the component
     * @param cond condition
     */
    protected void bindEscape(JComponent component, int cond)
    {
        component.registerKeyboardAction(getCancelAction(),
            KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), cond);
    }


    /**
     * Bind Escape key to cancel action on the provided component.
     * @param component the component
     */
    protected void bindEscape(JComponent component)
    {
        // With this condition, Escape fires while the focus is anywhere inside the component.
        bindEscape(component, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    }


    /**
     * Bind Escape key to cancel action on the root pane.
     */
    protected void bindEscapeToRootPane()
    {
        bindEscape(getRootPane());
    }


    /**
	 * Get F1 Help button action.
	 *
	 * @return Help action
	 */

	public Action getHelpAction() {
		if (helpAction == null) {
			ActionListener listener = new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					showHelp();
				}
			};
			helpAction = Actions.createActionNoIcon(
                listener, "magicDialogHelp", null, 0, 0);
			// F1 is bound only on the first call. It works only once something, such as
			// createButtonPanel, has asked for the help action.
			JRootPane rootPane = getRootPane();
			rootPane.registerKeyboardAction(helpAction,
				KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		}
		return helpAction;
	}


	/**
	 * Show F1 help on the dialog's help page
	 */

	protected void showHelp() {
		// helpPage stays null until setHelpPage is called.
		GuiUtils.showHelp(helpPage);
	}


	/**
	 *@param key resource key of the help file
	 */
	public void setHelpPage(String key) {
		// The key is first resolved to a file name through the resources, and only then turned
		// into a URL.
		String helpFile = GuiResources.getDefaultString(key);
		this.helpPage = GuiUtils.getHelpUrl(helpFile);
	}


	/**
	 * Create button panel containing OK, Cancel and Help buttons for dialog
	 *
	 * @param ok     <CODE>true</CODE> to include OK button
	 * @param cancel <CODE>true</CODE> to include Cancel button
	 * @param help   <CODE>true</CODE> to include Help button
	 * @param orient button arrangement, may be HORIZONTAL or VERTICAL
	 * @return       completed button panel
	 */

	protected JPanel createButtonPanel(boolean ok, boolean cancel, boolean help, int orient) {
        // All three buttons are always built, even for excluded flags. Building them binds F1, and
        // their sizes are equalized against all three, including the ones not added.
        JButton buttonOK     = new HoverButton(getOkAction());
        JButton buttonCancel = new HoverButton(getCancelAction());
        JButton buttonHelp   = new HoverButton(getHelpAction());

		GuiUtils.equalizeSizes(new JComponent[] {buttonOK, buttonCancel, buttonHelp});

        JPanel buttonPanel;
		buttonPanel = new JPanel();
		switch(orient) {
		  case HORIZONTAL:
			buttonPanel.setBorder(new EmptyBorder(5, 0, 0, 0));
			buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));

			// Leading glue pushes the buttons to the right edge.
			buttonPanel.add(Box.createHorizontalGlue());
			if (ok) buttonPanel.add(buttonOK);
			if (cancel) {
				// Struts go only between buttons present. For ok=false, cancel=true, help=true
				// there is a single 5-pixel gap, before Help.
				if (ok) buttonPanel.add(Box.createHorizontalStrut(5));
				buttonPanel.add(buttonCancel);
			}
			if (help) {
				if (ok || cancel) buttonPanel.add(Box.createHorizontalStrut(5));
				buttonPanel.add(buttonHelp);
			}
			break;

		  case VERTICAL:
			// The left border separates the column from the content. The trailing glue keeps the
			// buttons at the top.
			buttonPanel.setBorder(new EmptyBorder(0, 5, 0, 0));
			buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));

			if (ok) buttonPanel.add(buttonOK);
			if (cancel) {
				if (ok) buttonPanel.add(Box.createVerticalStrut(5));
				buttonPanel.add(buttonCancel);
			}
			if (help) {
				if (ok || cancel) buttonPanel.add(Box.createVerticalStrut(5));
				buttonPanel.add(buttonHelp);
			}
			buttonPanel.add(Box.createVerticalGlue());
			break;

		  // orient must be HORIZONTAL or VERTICAL from SwingConstants; any other value throws.
		  default:
			throw new IllegalArgumentException(
				"direction must be one of: VERTICAL, HORIZONTAL");
		}

		return buttonPanel;
	}


	/**
	 * Wrap component with separators in correct orientation, and return panel
	 *
	 * @param comp  component to wrap
	 * @param orient may be HORIZONTAL or VERTICAL
	 * @return       completed panel
	 */

	protected JPanel wrapWithSeparators(Component comp, int orient) {
		JPanel panel;

		// The box axis is perpendicular to the separator: a horizontal separator needs a vertical
		// stack.
		int axis;
		switch(orient) {
		  case HORIZONTAL: axis = BoxLayout.Y_AXIS; break;
		  case VERTICAL:   axis = BoxLayout.X_AXIS; break;
		  default:
			throw new IllegalArgumentException(
				"direction must be one of: VERTICAL, HORIZONTAL");
		}

		panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, axis));

		// The order is gap, separator, gap, component, so the separator always comes above or to
		// the left of comp.
		panel.add((orient == HORIZONTAL) ?
			Box.createVerticalStrut(5) :
			Box.createHorizontalStrut(5));

		panel.add(new JSeparator(orient));

		panel.add((orient == HORIZONTAL) ?
			Box.createVerticalStrut(5) :
			Box.createHorizontalStrut(5));

		panel.add(comp);

		return panel;
	}


	/**
	 * Check the dialog input, possibly displaying error messages.
     * The dialog will be closed if this method returns
     * <CODE>true</CODE>.  Derived classes may override this method.
     * 
	 * @return <CODE>true</CODE> if the check passes and dialog is accepted
	 */
    protected boolean checkInput()
    {
        // The default accepts any input, so OK always closes the dialog.
        return true;
    }


    /**
     * Query the acceptability of the dialog.  This is set <CODE>false</CODE>
     * upon construction and when <CODE>show</CODE> is invoked.  It is set
     * <CODE>true</CODE> only when the check performed by <CODE>checkInput</CODE>
     * is passed.
     * @return true if the dialog was accepted, false if it was cancelled
     * @see #checkInput
     */
    public boolean isAccepted()
    {
        return accepted;
    }


    /**
     * Execute code after the call to <CODE>super.show()</CODE> returns.
     * This can be used (for example) to set the input focus to a
     * particular component.
     */
    protected void afterShow()
    {
        ;
    }
    
	/**
	 * Focus is requested in windowOpened because the button cannot take focus before the window is
	 * shown. Each call adds another listener and keeps the earlier ones. Null clears the default
	 * button without adding a listener.
	 */
	public void setDefaultButton(JButton defaultButton) {
		getRootPane().setDefaultButton(defaultButton);
		if (defaultButton != null) {
			final JButton focusButton = defaultButton;
			addWindowListener(new WindowAdapter() {
				public void windowOpened(WindowEvent e) {
					focusButton.requestFocus();
				}
			});
		}
	}


    /**
     * Display the dialog.
     * The dialog is packed, centered on its parent and the accepted flag
     * is reset before it is shown.  <CODE>afterShow</CODE> is invoked once
     * <CODE>super.show()</CODE> returns.
     */
    public void show()
    {
        // Packing comes before centering because setLocationRelativeTo uses the current size.
        pack();
        centerOnParent();
        accepted = false; // assume cancelled, unless changed in OK action
        // For a modal dialog this returns only after the dialog is hidden; for a modeless one it
        // returns at once.
        super.show();
        afterShow();
    }


    /**
     * Center dialog on its parent.  Override this to use different
     * positioning of the dialog box.
     * This is invoked automatically by the <CODE>show</CODE> method.
     */
    protected void centerOnParent()
    {
        setLocationRelativeTo(getParent());
    }
}
