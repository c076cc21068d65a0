package com.selverix.transform.gui.dialogs;

import com.selverix.transform.gui.model.RecordDef;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

/**
 * Scrolls the record view when the dialog opens. For a new record, it moves past the records
 * already in use.
 */
class WindowOpenAdapter extends WindowAdapter
{
    private final RecordDef record;
    private final Collection usedRecords;
    private final FlatTextRecordDialog dialog;

    WindowOpenAdapter(FlatTextRecordDialog dialog, RecordDef record, Collection usedRecords)
    {
        this.dialog = dialog;
        this.record = record;
        this.usedRecords = usedRecords;
    }

    // javadoc inherited
    public void windowOpened(WindowEvent e)
    {
        // When the window is displayed, show the first record not used yet
        if (dialog.recordList != null) {
            // The index of the currently selected record
            int index = dialog.recordList.getSelectedIndex();

            // For a new record, move to the first unused record
            if (record == null && usedRecords != null) {
                // In list mode, each entry of usedRecords is an int[] whose element 0 is a line
                // index below the list size.
                int length = dialog.recordList.getModel().getSize();
                // One flag per line of the file
                boolean[] used = new boolean[length];
                Arrays.fill(used, false);

                // Mark the used lines
                for (final Iterator iter = usedRecords.iterator(); iter.hasNext();) {
                    int[] recordNos = (int[]) iter.next();
                    used[recordNos[0]] = true;
                }

                // Find the first unused line
                int firstUnselected;
                for (firstUnselected = 0; firstUnselected < length; firstUnselected++) {
                    if (used[firstUnselected] == false) break;
                }

                // Show a few lines past the first unused one
                index = Math.min(firstUnselected + 2, length-1);
            }
            dialog.recordList.ensureIndexIsVisible(index);
        }
        else if (dialog.textArea != null) {
            if (record == null && usedRecords != null) {
                int length = dialog.textArea.getDocument().getLength();
                // One flag per character of the text
                boolean[] used = new boolean[length];
                Arrays.fill(used, false);

                // Mark the used ranges
                for (final Iterator iter = usedRecords.iterator(); iter.hasNext();) {
                    // In text mode, each entry is an int[] holding a start and an exclusive end
                    // character offset. Arrays.fill throws if the range falls outside the text
                    // length.
                    int[] dots = (int[]) iter.next();
                    Arrays.fill(used, dots[0], dots[1], true);
                }

                // Find the first unused character
                int firstUnselected;
                for (firstUnselected = 0; firstUnselected < length; firstUnselected++) {
                    if (used[firstUnselected] == false) break;
                }

                // Move the caret past the first unused character
                int unselected = Math.min(firstUnselected + 60, length > 0 ? length - 1 : 0);
                dialog.textArea.setCaretPosition(unselected);
            }
        }
    }
}
