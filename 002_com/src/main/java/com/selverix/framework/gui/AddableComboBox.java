package com.selverix.framework.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ComboBoxModel;

/**
 * <p>Description: A combo box that allows users to add more items to it</p>
 */

public class AddableComboBox extends SelverixComboBox
{

	/**
	 * If true, adds new items, even empty ones
	 */
	boolean addNewItems = true;

	/**
	 * constructor
	 */
	public AddableComboBox()
	{
		super();
		setupEditing();
	}

	/**
	 * constructor
	 */
	public AddableComboBox(ComboBoxModel aModel)
	{
		super(aModel);
		setupEditing();
	}

	/**
	 * constructor
	 */
	public AddableComboBox(Object[] items)
	{
		super(items);
		setupEditing();
	}

	/**
	 * constructor
	 */
	public AddableComboBox(Vector items)
	{
		super(items);
		setupEditing();
	}

	/**
	 * By default new items are added
	 * @param addNewItems whether empty new items are added too
	 */
	public void setAddNewItems(boolean addNewItems)
	{
		// Defaults to true. When false, empty entries are not added; non-empty new entries are
		// always added.
		this.addNewItems = addNewItems;
	}

	/**
	 * sets the combo box to be editable
	 * listens for user entering new items,
	 * adds those items to the combo box
	 */
	private void setupEditing()
	{

		// Editable, so that typed values arrive as the selected item and fire actionPerformed.
		setEditable(true);

		addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				Object selectedItem = AddableComboBox.this.
						getSelectedItem();

				int count = AddableComboBox.this.getItemCount();
				int n;
				for (n = 0; n < count; n++)
				{
					Object item = AddableComboBox.this.getItemAt(n);
					// An exact equals match counts as a duplicate, so nothing is added.
					if (item.equals(selectedItem))
						break;
				}
				// n == count means no existing item matched. The cast assumes the editor yields a
				// String.
				if (n == count && selectedItem != null &&
						(((String) selectedItem).length() > 0 ||
								addNewItems))
					AddableComboBox.this.addItem(selectedItem);
			}
		});
	}

}
