/*
 * Applies a table's process actions to its records in place: filtering, duplicate removal and
 * sorting, in the order the actions sort to.
 */
package com.selverix.transform.kernel.process;

import com.selverix.transform.TransformException;
import com.selverix.transform.kernel.Action;
import com.selverix.transform.tree.SimpleField;
import com.selverix.transform.tree.SimpleTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * table处理器
 */
public class TableProcessor extends AbstractProcessor {

	/**
	 * 处理所有节点
	 */
	@Override
	public void process() {
	}
	
	/**
	 * 处理table
	 */
	@Override
	public void processTable(SimpleTable table) throws TransformException {
		List actions = table.getProcessActions();
		// Sorting by Action's natural order fixes the order the steps run in; action codes other
		// than filter, unique and sort are ignored.
		Collections.sort(actions);
		for (Iterator it = table.getProcessActions().iterator(); it.hasNext();) {
			Action action = (Action)it.next();
			switch (action.getActionCode()) {
			case Action.ACTION_FILTER:
				filterRecords(table, action);
				break;
			case Action.ACTION_UNIQUE:
				super.removeDuplicateRecords(table, action);
				break;
			case Action.ACTION_SORT:
				super.sortTable(table, action);
				break;
			}
		}
	}
	
	// 移除最后一个字段为FALSE的记录, 其余记录去掉最后一个字段
	private void filterRecords(SimpleTable table, Action action) 
			throws TransformException {
		// The last field of each record is a flag. A record whose flag is FALSE in any case is
		// dropped, and any other record loses that field, e.g. [A, B, false] is removed and [A, B,
		// TRUE] becomes [A, B]. Each record needs at least one field.
		List recordList = table.getRecordList();
		for (ListIterator lit = recordList.listIterator(); lit.hasNext();) {
			SimpleField[] record =  (SimpleField[]) lit.next();
			if ("FALSE".
					equalsIgnoreCase(record[record.length - 1].getValue())) {
				lit.remove();
			} else {
				record = removeLastField(record);
				lit.set(record);
			}
		}
	}

	private SimpleField[] removeLastField(SimpleField[] record) {
		// Builds a new array one field shorter and leaves the original array unchanged.
		ArrayList newList = new ArrayList(Arrays.asList(record));
		newList.remove(record.length - 1);
		record = new SimpleField[newList.size()];
		newList.toArray(record);
		return record;
	}
}
