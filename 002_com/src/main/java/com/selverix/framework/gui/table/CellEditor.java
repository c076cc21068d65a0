/*
 * Passes a text field, check box or combo box straight to DefaultCellEditor, then runs the shared
 * init step after whichever constructor was used.
 */
package com.selverix.framework.gui.table;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;

public class CellEditor extends DefaultCellEditor {
	public CellEditor(JTextField textField) {
		super(textField);
		init();
	}

	public CellEditor(JCheckBox checkBox) {
		super(checkBox);
		init();
	}

	public CellEditor(JComboBox comboBox) {
		super(comboBox);
		init();
	}

	private void init() {
	}
}
