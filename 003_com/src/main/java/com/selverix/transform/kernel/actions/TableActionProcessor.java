/*
 * Runs table-level actions on a TableElement, treating the table's cached rows as ActionCall
 * objects. It sorts them and dispatches code 8 to dropping rows flagged false, 9 to duplicate
 * removal and 10 to sorting. Any other code is ignored, and finish does nothing.
 */
package com.selverix.transform.kernel.actions;

import com.selverix.transform.LicenseException;
import com.selverix.transform.dom.TableElement;
import com.selverix.transform.dom.ValueField;
import com.selverix.transform.kernel.ActionCall;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class TableActionProcessor extends AbstractActionProcessor {

    public void processTable(TableElement table) throws LicenseException {
        List actions = table.getCachedRows();
        // The natural ordering of ActionCall decides which action runs first.
        Collections.sort(actions);

        Iterator it = table.getCachedRows().iterator();
        while (it.hasNext()) {
            ActionCall action = (ActionCall) it.next();
            switch (action.getActionCode()) {
                case 8:
                    removeFalseRows(table, action);
                    break;
                case 9:
                    super.removeDuplicateRecords(table, action);
                    break;
                case 10:
                    super.sortTable(table, action);
                    break;
            }
        }
    }

    public void finish() {
    }

    /**
     * The last cell of each row is a flag. A row whose flag is "FALSE" in any case is removed, and
     * every other row is replaced by a copy without that cell, so [a, b, TRUE] becomes [a, b].
     */
    private void removeFalseRows(TableElement table, ActionCall action) throws LicenseException {
        List recordList = table.getRows();
        ListIterator lit = recordList.listIterator();
        while (lit.hasNext()) {
            ValueField[] record = (ValueField[]) lit.next();

            if ("FALSE".equalsIgnoreCase(record[record.length - 1].getValue())) {
                lit.remove();
            } else {
                record = dropLastCell(record);
                lit.set(record);
            }
        }
    }

    private ValueField[] dropLastCell(ValueField[] record) {
        List newList = new ArrayList(Arrays.asList(record));
        newList.remove(record.length - 1);

        record = new ValueField[newList.size()];
        newList.toArray(record);
        return record;
    }
}
