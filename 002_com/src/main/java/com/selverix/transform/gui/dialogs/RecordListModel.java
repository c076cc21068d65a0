/*
 * Lists each record of the owner dialog's current flat file by its line text, reading through the
 * dialog on every call instead of caching anything.
 */
package com.selverix.transform.gui.dialogs;

import javax.swing.AbstractListModel;

class RecordListModel extends AbstractListModel
{
    private final FlatTextRecordDialog dialog;

    RecordListModel(FlatTextRecordDialog dialog)
    {
        this.dialog = dialog;
    }

    // javadoc inherited
    public int getSize()
    {
        try {
            return dialog.owner.getFlatFile().getRecords().size();
        }
        catch (Exception e) {
            // A missing flat file or a failure while reading its records shows as an empty list.
            return 0;
        }
    }

    // javadoc inherited
    public Object getElementAt(int index)
    {
        return dialog.owner.getFlatFile().getRecord(index).getLine();
    }
}
