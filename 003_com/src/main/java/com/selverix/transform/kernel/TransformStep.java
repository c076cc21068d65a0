/*
 * Fills output tables row by row. processColumns stores column values in the row object kept in
 * fieldMap under currentKey, and a BooleanSetting flag per column in flagMap marks whether that
 * column is waiting for a new value. When an already filled column arrives again, loadRecord moves
 * the current row into the table's TableElement in nodeListMap and the other columns are re-armed.
 * Filled tables reach the output handler through executeTables when enabled is set, or through
 * process otherwise; both notify the listener before storing. rebuildTables gives every table a
 * fresh TableElement at construction and on reset.
 */
package com.selverix.transform.kernel;

import com.selverix.transform.LicenseException;
import com.selverix.transform.debug.AggregateFunction;
import com.selverix.transform.debug.Expression;
import com.selverix.transform.debug.OutputTargetBuilder;
import com.selverix.transform.debug.TransformFunction;
import com.selverix.transform.dom.BooleanSetting;
import com.selverix.transform.dom.ContextElement;
import com.selverix.transform.dom.ModelTable;
import com.selverix.transform.dom.TableElement;
import com.selverix.transform.dom.ValueField;
import com.selverix.transform.kernel.output.CobolOutputException;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Builds table rows from column values and passes the filled tables to the output handler.
 */

public class TransformStep extends AbstractXmlActionHandler {

    public TransformStep(OutputTargetBuilder outputBuilder) throws LicenseException {
        super(outputBuilder);
        rebuildTables();
    }

    public void processColumns(List columns) {
        boolean isNew = false;
        ValueField rowObject = (ValueField) fieldMap.get(currentKey);
        for (int i = 0; i < columns.size(); i++) {
            ContextElement valueElement = (ContextElement) columns.get(i);
            BooleanSetting tempFlag =
                    (BooleanSetting) flagMap.get(valueElement.getIdentifier());
            ModelTable table = (ModelTable) valueElement.getParentElement();
            // this column was already filled for the current row: flush the row first
            if (tempFlag.isEnabled() == false && rowObject.isValueSet()) {
                loadRecord(table, false);
                // markOtherColumns marks all other fields (except this column) for new values
                markOtherColumns(table, valueElement);
                isNew = true;

            } else if (tempFlag.isEnabled() && rowObject.isValueSet()) {
                // A column still waiting for a value while the row object already holds one also
                // starts a new row object, but nothing is flushed here.
                isNew = true;
            }
            // Disarmed in every case, so a second value for this column before the next flush
            // triggers a flush.
            tempFlag.setEnabled(false);
        }
        // start a new row object once a new value was marked
        if (isNew) {
            // A new ValueField with the shared environment replaces the entry under currentKey, so
            // the value stored below does not overwrite the earlier object.
            rowObject = new ValueField();
            rowObject.setEnvironment(environment);
            fieldMap.put(currentKey, rowObject);
        }
        setValueInto(rowObject);
    }

    ;

    public void processTables(List args) {
        for (int i = 0; i < args.size(); i++) {
            // Each table is flushed as the end of a block, which runs finishBlock and re-arms all
            // its variable columns; fields are reset only after every table is done.
            loadRecord((ModelTable) args.get(i), true);
        }
        resetFields();

    }

    public void skipBlock(List arguments) {
    }


    public void executeTables(List args) throws CobolOutputException {
        // Each key in args is resolved to its TableElement. A LicenseException from the listener
        // is rethrown as CobolOutputException with the same error code, and in that case the table
        // is not stored.
        if (enabled) {
            int n = args.size();
            for (int i = 0; i < n; i++) {
                Object tempKey = args.get(i);
                TableElement tempTable = (TableElement) nodeListMap.get(tempKey);
                if (listener != null) {
                    try {
                        listener.onTable(tempTable);
                    } catch (LicenseException te) {
                        throw new CobolOutputException(te.getErrorCode(), te);
                    }
                }
                handler.store(tempTable);

            }
        }


    }

    public void loadRecord(ModelTable table, boolean isEndofBlock) {
        // collect one field per column into a row and add the row to the table
        int size = table.resolveColumns().length;
        ValueField[] record = new ValueField[size];
        for (int i = 0; i < size; i++) {
            ValueField tempField = (ValueField) fieldMap.get(table.getColumnIdAt(i));
            if (tempField == null) {
                // A column with no value in fieldMap falls back to the column's own field;
                // functions and expressions pass through cloneFunction and cloneExpression rather
                // than going into the row as they are.
                tempField = table.getColumn(i).getField();
                if (tempField instanceof TransformFunction) {
                    tempField = cloneFunction(tempField);
                } else if (tempField instanceof Expression) {
                    tempField = cloneExpression((Expression) tempField);
                }
            } else if (table.getColumn(i).getPathField() instanceof AggregateFunction) {
                // For an aggregate path field, the row takes the column's current aggregate, and
                // the column receives a new AggregateFunction built from it for later rows.
                tempField = table.getColumn(i).getField();
                table.getColumn(i).setField(new AggregateFunction((AggregateFunction) tempField));
            }
            record[i] = tempField;
            BooleanSetting tempFlag =
                    (BooleanSetting) flagMap.get(table.getColumn(i).getIdentifier());
            if (tempFlag != null) {
                tempFlag.setEnabled(true);
            }
        }
        if (isEndofBlock) {
            // At the end of a block, finishBlock runs before the row is added, and all variable
            // columns are armed again.
            finishBlock(table);
            markOtherColumns(table, null);
        }
        ((TableElement) nodeListMap.get(table.getName())).addRow(record);
    }

    public void process() throws CobolOutputException {
        if (!enabled) {
            // When enabled is off, only the first table in nodeListMap is output; an empty map
            // makes next() throw NoSuchElementException.
            TableElement tempTable = (TableElement) nodeListMap.values().iterator().next();
            try {
                listener.onTable(tempTable);
            } catch (LicenseException te) {
                throw new CobolOutputException(te.getErrorCode(), te);
            }
            handler.store(tempTable);
        }

    }

    protected void rebuildTables() {
        Iterator entrys = nodeListMap.entrySet().iterator();
        while (entrys.hasNext()) {
            Map.Entry tempEntry = (Map.Entry) entrys.next();
            Object tempKey = tempEntry.getKey();
            Object tempTable = mapByKey.get(tempKey);
            // Model tables get a new empty TableElement. A List in mapByKey is emptied in place,
            // and its nodeListMap entry is left unchanged.
            if (tempTable instanceof ModelTable) {
                TableElement newTable = new TableElement(outputBuilder, (ModelTable) tempTable);
                tempEntry.setValue(newTable);
            } else if (tempTable instanceof List) {
                ((List) tempTable).clear();
            }
        }
    }

    public void reset() {
        super.reset();
        rebuildTables();
    }

    public void markOtherColumns(ModelTable table, ContextElement newValueElement) {
        List arguments = table.getVariableColumns();
        int argumentSize = arguments.size();
        if (argumentSize == 0) return; //happens if only column field to execute&propagate
        for (int i = 0; i < argumentSize; i++) {
            ContextElement column = (ContextElement) arguments.get(i);
            // Compared by identity; passing null arms every variable column.
            if (column != newValueElement) {
                BooleanSetting tempFlag =
                        (BooleanSetting) flagMap.get(column.getIdentifier());
                if (tempFlag != null) { //only table fields
                    tempFlag.setEnabled(true);
                }
            }
        }
    }

}
