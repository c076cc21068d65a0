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
 * Engine that fills SimpleTable target loops record by record from source fields. In pipeline
 * mode, tables are written out in writeOut; otherwise the first table is written at endDocument.
 */
public class tableEngine extends AbstractEngine {
	
    /**
     * Constructor
     * @param target
     * @throws TransformException
     */    
	public tableEngine(Target target) throws TransformException {
	    super(target);
	    // Every target loop must be an empty SimpleTable before any trigger can add a record to
	    // it.
	    resetTargetLoops();
	}
	/**
	* @see com.selverix.transform.kernel.AbstractEngine#newValueTrigger(List)
    */
	public void newValueTrigger(List args) {
		// A false flag means no record has been added for this column's table since the column
		// last triggered, so the pending row is written before the value changes. A true flag
		// means one was already added, so only a fresh field is needed.
		boolean newInstance = false;
		SimpleField currentField = (SimpleField) sourceMap.get(currentHash);
		for (int i = 0; i < args.size(); i++) {
			MagicElement column = (MagicElement) args.get(i);
			MagicBoolean tempFlag = (MagicBoolean) targetFlags.get(column.getID());
			MagicTable table = (MagicTable) column.getUpper();
			if (!tempFlag.getValue() && currentField.isNewValue()){
			    addRecordToList(table, false);
			    updateArgumentFlag(table, column);
			    newInstance = true;
			}else if (tempFlag.getValue() && currentField.isNewValue()){
			    newInstance = true;
			}
			
            // Cleared for every column, whether or not a record was written. The next new value
            // then writes a record, unless an add sets the flag back to true first.
            tempFlag.setValue(false);
		}
		
		// Records already added keep the old field object; later input goes into the new field
		// stored under currentHash.
		if (newInstance){
		    currentField = new SimpleField();
		    currentField.setRunningEnv(runningEnv);
		    sourceMap.put(currentHash, currentField);
		}
		
	    setNewValue(currentField);
	}

	/**
	 * @see com.selverix.transform.kernel.AbstractEngine#endOfElementTrigger(List)
	 */
	public void endOfElementTrigger(List args) {
		// Each table gets a closing record with isEndofBlock true. newInstance() runs only after
		// all tables are closed.
		for (int i = 0; i < args.size(); i++) {
            addRecordToList((MagicTable)args.get(i), true);
		}	
		newInstance();
	}	

	/**
	 * <code>setConditionValue</code> is used to set the condition value for table streaming.
	 * @see com.selverix.transform.kernel.AbstractEngine#setConditionValue(List)
	 */
	public void setConditionValue(List arguments) {
	}

	/**
	 * @see com.selverix.transform.kernel.AbstractEngine#writeOut(List)
	 */
	public void writeOut(List args) 
	    throws OutputException {
		
		// Output happens here only in pipeline mode, and the processor is optional. Otherwise
		// endDocument writes the table.
		if (isPipeline){
		    int n = args.size();
		    for (int i = 0; i < n; i++){
		        Object tempKey = args.get(i);
		        SimpleTable tempTable = (SimpleTable) targetLoops.get(tempKey);
		        if (processor != null){
		            try {
                        processor.process(tempTable);
                    } catch (TransformException te) {
                        throw new OutputException(te.getErrorLevel(), te);
                    }
		        }
		        outputHandler.output(tempTable);
		    }
		}
	}
	
	/**
	 * <code>addRecordToList</code> is to add a new record to the target table of the given
	 * MagicTable. Columns without a source value take the column's field, copying it if it's
	 * a function or an expression; group function columns are given a fresh copy.
	 * 
     * @param table
     * @param isEndofBlock
     */    
    public void addRecordToList(MagicTable table, boolean isEndofBlock) {
        // One slot per column; slot i is filled from getSourceHash(i).
        int size = table.getColumns().length;
	    SimpleField[] record = new SimpleField[size];
	    
        for (int i = 0; i < size; i++){
        	SimpleField tempField = (SimpleField) sourceMap.get(table
					.getSourceHash(i));
        	// Without a source value, the column's own field is used. Functions and expressions
        	// are copied so each record holds its own instance.
        	if (tempField == null) {
				tempField = table.getColumns(i).getField();
				if (tempField instanceof Function) {
					tempField = functionCopy(tempField);
				} else if (tempField instanceof Expression) {
					tempField = expressionCopy((Expression) tempField);
				}
			} else if (table.getColumns(i).getZField() instanceof GroupFunction) {
				tempField = table.getColumns(i).getField();
				table.getColumns(i).setField(
						new GroupFunction((GroupFunction) tempField));
			}
			record[i] = tempField;	
	        
			// Marks the column as written, so newValueTrigger does not add a second record for it.
			MagicBoolean tempFlag = (MagicBoolean)targetFlags.get(table.getColumns(i).getID());
	        if (tempFlag != null){
	            tempFlag.setValue(true);
	        }
        }
		
	    // At the end of a block, every argument flag is set to true because updateArgumentFlag is
	    // passed a null element.
	    if (isEndofBlock){
	        addNewInstanceLists(table);
	        updateArgumentFlag(table, null);
	    }
	    
		((SimpleTable)targetLoops.get(table.getID())).addRecord(record);
    }

    
    
    /**
     * <code>endDocument</code> first processes and outputs the first target table when not
     * pipelined, then ends the document on the output handler.
     * 
     * @throws OutputException
     */    
    public void endDocument() throws OutputException {
        if (!isPipeline){
            // Without pipelining, only the first table in targetLoops iteration order is output. The
            // processor is optional; an empty targetLoops throws NoSuchElementException.
            SimpleTable tempTable = (SimpleTable)targetLoops.values().iterator().next();
            if (processor != null){
                try {
                    processor.process(tempTable);
                } catch (TransformException te) {
                    throw new OutputException(te.getErrorLevel(), te);
                }
            }
            outputHandler.output(tempTable);
        }
        
	    // Always reached after any final table output, in both modes.
	    outputHandler.endDocument();
    }

    /**
     * <code>resetTargetLoops</code> is to make clear those targetLoops before the engine
     * start to run.
     */    
    protected void resetTargetLoops(){
        // Values are replaced through Map.Entry.setValue, which changes no keys, so the iteration
        // stays valid.
        Iterator entrys = targetLoops.entrySet().iterator();
        while (entrys.hasNext()){
            Map.Entry tempEntry = (Map.Entry) entrys.next();
            Object tempKey = tempEntry.getKey();
            Object tempTable = targetElements.get(tempKey);
            
            if (tempTable instanceof MagicTable){
                SimpleTable newTable = new SimpleTable(ownerDoc, (MagicTable)tempTable);
                tempEntry.setValue(newTable);
            }else if (tempTable instanceof List){
                ((List)tempTable).clear();
            }
        }
	}

	/**
	 * @see com.selverix.transform.kernel.AbstractEngine#reset()
	 */
	public void reset() {
		// The base reset runs first; the tables are rebuilt after it.
		super.reset();
		resetTargetLoops();
	}
	
	/**
	 * <code>updateArgumentFlag</code> is to set the flags of the table's arguments to true,
	 * except the one of the given element.
	 * @param table
	 * @param newValueElement
	 */	
	public void updateArgumentFlag(MagicTable table, MagicElement newValueElement){
		List arguments = table.getArguments();
		int argumentSize = arguments.size();
		if (argumentSize == 0){
			return;
		}
		for (int i = 0; i < argumentSize; i++){
			MagicElement column = (MagicElement)arguments.get(i);
			// Compared by reference. A null newValueElement sets every argument flag.
			if (column != newValueElement) {
				MagicBoolean tempFlag = (MagicBoolean) targetFlags.get(column
						.getID());
				if (tempFlag != null) {
					tempFlag.setValue(true);
				}
			}
		}
	}
}
