/*
 * Turns incoming field values into rows of the SimpleTable objects held in targetLoops.
 * startOutput watches argument columns for new values and closes a table's pending row when one
 * appears. writeRecord closes rows at the end of a block, and addRecordToList builds each row from
 * sourceMap and template fields. MagicBoolean flags in targetFlags mark which columns already had
 * their row closed, so that one new value closes a row only once.
 */
package com.selverix.transform.kernel;

import com.selverix.transform.TransformException;
import com.selverix.transform.kernel.output.OutputException;
import com.selverix.transform.template.Expression;
import com.selverix.transform.template.Function;
import com.selverix.transform.template.GroupFunction;
import com.selverix.transform.template.Target;
import com.selverix.transform.tree.MagicBoolean;
import com.selverix.transform.tree.MagicElement;
import com.selverix.transform.tree.MagicTable;
import com.selverix.transform.tree.SimpleField;
import com.selverix.transform.tree.SimpleTable;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Collects records into SimpleTables. In pipeline mode each table is output on flushRecord;
 * otherwise a single table is output in finish.
 */
public class TableOutputHandler extends AbstractEngine {
    /**
     * initTables reads targetLoops and targetElements, so it runs only after super(target) has
     * finished.
     */
    public TableOutputHandler(Target target) throws TransformException {
        super(target);
        initTables();
    }

    /**
     * For each argument column: if its flag is clear and the current field holds a new value, the
     * pending record is closed with addRecordToList(table, false) and the sibling flags are set.
     * Whenever a new value is seen, a fresh SimpleField replaces the one under hashKey. Each
     * column's flag is cleared afterwards.
     */
    public void startOutput (List args) {
        boolean newInstance = false;
        SimpleField currentField = (SimpleField)sourceMap.get(hashKey);
        // Example: arguments A and B of one table, both flags clear, and a new value arrives: A
        // closes the row and sets B's flag; B then finds its flag set and only marks newInstance;
        // both flags end cleared, and one row was added.
        for (int i = 0; i < args.size(); i ++) {
            MagicElement column = (MagicElement)args.get(i);
            MagicBoolean tempFlag = (MagicBoolean)targetFlags.get(column.getID());
            // The cast requires each argument to sit directly under a table element; otherwise a
            // ClassCastException ends the call.
            MagicTable table = (MagicTable)column.getUpper();
            if (!tempFlag.getValue() && currentField.isNewValue()) {
                this.addRecordToList(table, false);
                setOtherFlags(table, column);
                newInstance = true;
            } else if (tempFlag.getValue() && currentField.isNewValue()) {
                newInstance = true;
            }
            tempFlag.setValue(false);
        }
        // A row that took the old field from sourceMap keeps it, while later values go into the
        // new field.
        if (newInstance) {
            currentField = new SimpleField();
            currentField.setRunningEnv(runningEnv);
            sourceMap.put(hashKey, currentField);
        }
        setFieldValue(currentField);
    }

    /**
     * Every argument table is closed as end of block before clearPending runs.
     */
    public void writeRecord (List args) {
        for (int i = 0; i < args.size(); i ++) {
            this.addRecordToList((MagicTable)args.get(i), true);
        }
        clearPending();
    }

    public void endRecord (List arguments){
        //NOP
    }

    /**
     * Tables are processed and output in argument order; a TransformException becomes an
     * OutputException with the same level, and the tables after it are not output.
     */
    public void flushRecord(List args) throws OutputException {
        if (pipeline) {
            int n = args.size();
            for (int i = 0; i < n; i ++) {
                Object tempKey = args.get(i);
                SimpleTable tempTable = (SimpleTable)targetLoops.get(tempKey);
                if (groupProcessor != null)
                    try {
                        groupProcessor.processTable(tempTable);
                    } catch (TransformException te) {
                        throw new OutputException(te.getErrorLevel(), te);
                    }
                outputHandler.output(tempTable);
            }
        }
    }

    /**
     * Columns are filled in order, from the sourceMap field under the column's source hash, or
     * from the template field when none is stored.
     */
    public void addRecordToList(MagicTable table, boolean isEndofBlock) {
        int size = table.getColumns().length;
        SimpleField[] record = new SimpleField [size];
        for (int i = 0; i < size; i ++) {
            SimpleField tempField = (SimpleField)sourceMap.get(table.getSourceHash(i));
            if (tempField == null) {
                tempField = table.getColumns(i).getField();
                // Template Functions and Expressions are copied so that each row holds its own
                // instance rather than the shared template object.
                if (tempField instanceof Function) {
                    tempField = copyFunction(tempField);
                } else if (tempField instanceof Expression) {
                    tempField = copyExpression((Expression)tempField);
                }
            } else if (table.getColumns(i).getZField() instanceof GroupFunction) {
                tempField = table.getColumns(i).getField();
                table.getColumns(i).setField(new GroupFunction((GroupFunction)tempField));
            }
            record[i] = tempField;
            MagicBoolean tempFlag = (MagicBoolean)targetFlags.get(table.getColumns(i).getID());
            if (tempFlag != null)
                tempFlag.setValue(true);
        }
        // Passing null to setOtherFlags matches no column, so every argument flag is set.
        if (isEndofBlock) {
            this.addInstances(table);
            setOtherFlags(table, null);
        }
        ((SimpleTable)targetLoops.get(table.getID())).addRecord(record);
    }

    public void finish() throws OutputException{
        if (!pipeline) {
            // Non-pipeline output writes only the first table in targetLoops. An empty map throws
            // NoSuchElementException.
            SimpleTable tempTable = (SimpleTable)targetLoops.values().iterator().next();
            if (groupProcessor != null)
                try {
                    groupProcessor.processTable(tempTable);
                } catch (TransformException te) {
                    throw new OutputException(te.getErrorLevel(), te);
                }
            outputHandler.output(tempTable);
        }
        // endDocument runs in both modes.
        outputHandler.endDocument();
    }

    /**
     * Values change through Map.Entry.setValue, which alters no keys and keeps the iterator valid;
     * elements that are neither MagicTable nor List are left as they are.
     */
    private void initTables() {
        Iterator entrys = targetLoops.entrySet().iterator();
        while (entrys.hasNext()) {
            Map.Entry tempEntry = (Map.Entry)entrys.next();
            Object tempKey = tempEntry.getKey();
            Object tempTable = targetElements.get(tempKey);
            if (tempTable instanceof MagicTable) {
                SimpleTable newTable = new SimpleTable(document, (MagicTable)tempTable);
                tempEntry.setValue(newTable);
            } else if (tempTable instanceof List) {
                ((List)tempTable).clear();
            }
        }
    }


    /**
     * Rows added before reset stay in the SimpleTable objects that initTables replaces.
     */
    public void reset() {
        super.reset();
        initTables();
    }

    /**
     * newValueElement is compared by identity, so passing null sets every argument flag; columns
     * without a flag entry are skipped.
     */
    public void setOtherFlags(MagicTable table, MagicElement newValueElement) {
        List arguments = table.getArguments();
        int argumentSize = arguments.size();
        if (argumentSize == 0)
            return;
        for (int i = 0; i < argumentSize; i ++) {
            MagicElement column = (MagicElement)arguments.get(i);
            if (column != newValueElement) {
                MagicBoolean tempFlag = (MagicBoolean)targetFlags.get(column.getID());
                if (tempFlag != null)
                    tempFlag.setValue(true);
            }
        }
    }
}
