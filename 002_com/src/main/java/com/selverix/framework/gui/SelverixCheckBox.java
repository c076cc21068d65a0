package com.selverix.framework.gui;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JCheckBox;

/**
 * The constructors only pass through to JCheckBox.
 */
public class SelverixCheckBox extends JCheckBox {

	/**
	 * Creates an initially unselected check box button with no text, no icon.
	 */
	public SelverixCheckBox() {
		super();
	}

	/**
	 * Creates an initially unselected check box button where properties are taken from the Action supplied.
	 */
	public SelverixCheckBox(Action a) {
		super(a);
	}

	/**
	 * Creates an initially unselected check box with an icon.
	 * 
	 * @param icon - the Icon image to display
	 */
	public SelverixCheckBox(Icon icon) {
		super(icon);
	}

	/**
	 * Creates a check box with an icon and specifies whether or not it is initially selected.
	 * 
	 * @param icon - the Icon image to display
	 * @param selected - a boolean value indicating the initial selection state. If true the check box is selected
	 */
	public SelverixCheckBox(Icon icon, boolean selected) {
		super(icon, selected);
	}

	/**
	 * Creates an initially unselected check box with text.
	 * 
	 * @param text - the text of the check box.
	 */
	public SelverixCheckBox(String text) {
		super(text);
	}

	/**
	 * Creates a check box with text and specifies whether or not it is initially selected.
	 * 
	 * @param text - the text of the check box.
	 * @param selected - a boolean value indicating the initial selection state. If true the check box is selected
	 */
	public SelverixCheckBox(String text	, boolean selected) {
		super(text, selected);
	}

	/**
	 * Creates an initially unselected check box with the specified text and icon.
	 * 
	 * @param text - the text of the check box.
	 * @param icon - the Icon image to display
	 */
	public SelverixCheckBox(String text, Icon icon) {
		super(text, icon);
	}

	/**
	 * Creates a check box with text and icon, and specifies whether or not it is initially selected.
	 * 
	 * @param text - the text of the check box.
	 * @param icon - the Icon image to display
	 * @param selected - a boolean value indicating the initial selection state. If true the check box is selected
	 */
	public SelverixCheckBox(String text, Icon icon, boolean selected) {
		super(text, icon, selected);
	}

	public void setAction(Action a) {
		// The action's properties are applied before the button registers. JCheckBox(Action) calls
		// setAction, so this override also runs for that constructor. Null and non-ToggleAction
		// values only reach super.
		super.setAction(a);
		if (a instanceof ToggleAction) ((ToggleAction)a).registerButton(this);
	}

}
