/*
 * Shared base for processors that sort and de-duplicate table records and XML child elements
 * according to an Action's argument list. Elements are queued only when their ID has an entry in
 * the process map, which must be set before any element is added. Every sort copies the list to an
 * array and sorts it with SortHelper, using a clone as the source. It then writes the result back
 * through a ListIterator, so the caller's own list is reordered in place. Duplicate removal relies
 * on that sort to place equal items side by side.
 */
package com.selverix.transform.kernel.process;

import com.selverix.transform.TransformException;
import com.selverix.transform.kernel.Action;
import com.selverix.transform.tree.SimpleTable;
import com.selverix.transform.tree.W3CElement;
import com.selverix.transform.util.xml.ElementComparator;
import com.selverix.transform.util.xml.SimpleTableComparator;
import com.selverix.transform.util.xml.SortHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * 所有处理器的抽象类
 */
public abstract class AbstractProcessor implements Processor {
	/**
	 * Keyed by element ID; addElement reads it, so it must be set first.
	 */
	protected Map processMap = null;
	/**
	 * Elements waiting to be processed; reset replaces it with a new empty list rather than
	 * clearing the old one.
	 */
	protected List pendingElements = new ArrayList();
	protected boolean enabled = false;

	/**
	 * 对节点进行处理
	 * @throws TransformException
	 */
	@Override
	public abstract void process() throws TransformException;
	
	@Override
	public abstract void processTable(SimpleTable table) throws TransformException;

	@Override
	public void reset() {
		pendingElements = new ArrayList();
	}
	
	@Override
	public void setProcessMap(Map processMap) {
		this.processMap = processMap;
	}
	
	@Override
	public void addElement(W3CElement xmlElement) {
		if (this.processMap.get(xmlElement.getID()) != null) {
			pendingElements.add(xmlElement);
		}
	}
	
	/**
	 * 对table进行排序
	 * @param table - table节点
	 * @param action - 处理动作
	 */
	protected void sortTable(SimpleTable table, Action action) {
		List arguments = action.getArguments();
		// The arguments hold the sort type at index 1 and the key column names at index 2; null
		// keys leave the table as it is.
		String sortType = (String)arguments.get(1);
		String[] sortKeys = (String[])arguments.get(2);
		if (sortKeys == null)
			return;
		
		// Key names become column positions, e.g. columns [ID, NAME, AGE] with keys [AGE, ID] give
		// [2, 0].
		int[] keyIndex = findColumnIndexes(table.getColumnNames(), sortKeys);
		SimpleTableComparator tableComparator = new SimpleTableComparator(keyIndex);

		List recordList = table.getRecordList();
		if (recordList.size() > 0 && sortKeys != null) {
			// ASCEND and DESCEND match in any case; any other type, or an empty key array, leaves
			// the record order unchanged.
			if ("ASCEND".equalsIgnoreCase(sortType) &&
					sortKeys != null && sortKeys.length > 0) {
				Object[] array = recordList.toArray();
				Object[] clone = array.clone();
				SortHelper.sort(clone, array, 0, array.length, 0, tableComparator);

				int x;
				// Writing back through set reorders the table's own list instead of replacing it.
				ListIterator z = recordList.listIterator();
				for (x = 0; x < array.length; x++) {
					z.next();
					z.set(array[x]);
				}
			} else if ("DESCEND".
					equalsIgnoreCase(sortType) && sortKeys != null && 
					sortKeys.length > 0) {
				tableComparator.setOrder(false);
				
				Object[] array = recordList.toArray();
				Object[] clone = array.clone();
				SortHelper.sort(clone, array, 0, array.length, 0, tableComparator);
				
				int x;
				ListIterator z = recordList.listIterator();
				for (x = 0; x < array.length; x++) {
					z.next();
					z.set(array[x]);
				}
			}
		}
	}
	
	/**
	 * 对元素进行排序
	 * @param parent - xml父节点
	 * @param action - 处理动作
	 */
	protected void sortElements(Element parent, Action action) {
		List argumentList = action.getArguments();
		
		Iterator it = argumentList.iterator();
		while (it.hasNext()) {
			// Each entry is a list of child name, Integer ID, sort type and key names, at indexes
			// 0 to 3.
			List arguments = (List)it.next();
			List list = SortHelper.getChildrenElementsByNameAndID(parent, 
					(String)arguments.get(0), (Integer)arguments.get(1));
			if (list.size() == 0)
				continue;
			// The node after the last matching child is captured before reordering. The sorted
			// children are later inserted before it, so they form one block where the last one
			// stood, or at the parent's end when it is null.
			Node refNode = ((Node)list.get(list.size() - 1)).getNextSibling();
			String sortType = (String)arguments.get(2);
			String[] sortKeys = (String[])arguments.get(3);
			if (sortKeys == null)
				continue;//no use to keep siblings in ascending or desending order
			
			ElementComparator sortComparator = new ElementComparator(sortKeys);
			sortComparator.setAgg(false);
			// A type other than ASCEND or DESCEND ends the whole method, so later entries in the
			// argument list are skipped.
			if ("ASCEND".equalsIgnoreCase(sortType) &&
					sortKeys != null && sortKeys.length > 0) {
				Object[] array = list.toArray();
				Object[] clone = array.clone();
				SortHelper.sort(clone, array, 0, array.length, 0, sortComparator);

				int x;
				ListIterator z = list.listIterator();
				for (x = 0; x < array.length; x++) {
					z.next();
					z.set(array[x]);
				}
			} else if ("DESCEND".
					equalsIgnoreCase(sortType) && sortKeys != null && 
					sortKeys.length > 0) {
				sortComparator.setOrder(false);
				Object[] array = list.toArray();
				Object[] clone = array.clone();
				SortHelper.sort(clone, array, 0, array.length, 0, sortComparator);
				
				int x;
				ListIterator z = list.listIterator();
				for (x = 0; x < array.length; x++) {
					z.next();
					z.set(array[x]);
				}
			} else {
				//if not sorted, don't need to modify the positions of elements
				return;
			}
			for (int i = 0; i < list.size(); i++) {
				parent.insertBefore((Node)list.get(i), refNode);
			}
		}
	}
	
	/**
	 * 移除元素中的重复项
	 * @param parent - xml父节点
	 * @param action - 处理动作
	 */
	protected void removeDuplicateElements(Element parent, Action action) {
		List argumentList = action.getArguments();
		
		Iterator it = argumentList.iterator();
		while (it.hasNext()) {
			List arguments = (List)it.next();
			// Each entry holds the child name, an Integer ID and the unique key names, at indexes
			// 0 to 2.
			List list = SortHelper.getChildrenElementsByNameAndID(parent,
					(String)arguments.get(0), (Integer)arguments.get(1));
			String[] uniqueKeys = (String[])arguments.get(2);
		
			if (uniqueKeys != null) {
				ElementComparator uniqueComparator = new ElementComparator(uniqueKeys);
				Object[] array = list.toArray();
				Object[] clone = array.clone();
				SortHelper.sort(clone, array, 0, array.length, 0, uniqueComparator);

				int x;
				ListIterator z = list.listIterator();
				for (x = 0; x < array.length; x++) {
					z.next();
					z.set(array[x]);
				}
			
				// After sorting, equal elements sit together. Each element equal to the next is
				// removed from the parent, so the last of each run stays. The list itself still
				// holds the removed nodes.
				Element currentElement = null;
				for (int i = 0; i < list.size(); i++) {
					if (currentElement != null &&
							uniqueComparator.equals(currentElement, list.get(i))) {
						parent.removeChild(currentElement);
					}
					currentElement = (Element)list.get(i);
				}
			}
		}
	}
	
	/**
	 * 从table中移除重复项
	 * @param table - table节点
	 * @param action - 处理动作
	 */
	protected void removeDuplicateRecords(SimpleTable table, Action action) {
		List arguments = action.getArguments();
		// The unique key names sit at index 1; null keys leave the records untouched.
		String[] uniqueKeys = (String[])arguments.get(1);
		
		if (uniqueKeys != null) {
			int[] keyIndex = findColumnIndexes(table.getColumnNames(), uniqueKeys);
			SimpleTableComparator tableComparator = new SimpleTableComparator(keyIndex);
	
			List recordList = table.getRecordList();
			if (recordList.size() > 0) {
				Object[] array = recordList.toArray();
				Object[] clone = array.clone();
				SortHelper.sort(clone, array, 0, array.length, 0, tableComparator);

				int x;
				ListIterator z = recordList.listIterator();
				for (x = 0; x < array.length; x++) {
					z.next();
					z.set(array[x]);
				}
				
				// A record equal to the one before it is removed, so the first of each run stays;
				// e.g. sorted keys A, A, B leave A, B.
				Object currentRecord = null;
				for (ListIterator it = recordList.listIterator(); it.hasNext();) {
					Object item = it.next();
					if (currentRecord != null &&
							tableComparator.equals(currentRecord, item)) {
						it.remove();
					}
					currentRecord = item;
				}
			}
		}
	}
	
	/**
	 * This and resolveParent both return their argument unchanged.
	 */
	protected Node resolveNode(Node parent) {
		return parent;
	}

	protected Node resolveParent(Node parent) {
		return parent;
	}
	
	/**
	 * Copies the arguments from index 2 to the end, e.g. [x, y, k1, k2] gives [k1, k2].
	 */
	private String[] getSortKeys(List arguments) {
		String[] sortKeys = new String[arguments.size() - 2];
		for (int i = 2; i < arguments.size(); i++) {
			sortKeys[i - 2] = (String)arguments.get(i);
		}
		return sortKeys;
	}
	
	/**
	 * Copies the arguments from startIndex on, printing the list and each key to standard output.
	 */
	private String[] getKeysFrom(List arguments, int startIndex) {
		System.out.println("-----" + arguments);
		String[] uniqueKeys = new String[arguments.size() - startIndex];
		for (int i = startIndex; i < arguments.size(); i++) {
			uniqueKeys[i - startIndex] = (String)arguments.get(i);
			System.out.println("-----" + (String)arguments.get(i));
		}
		return uniqueKeys;
	}
	
	/**
	 * 找到字段的下标索引
	 * @param columns - 字段列
	 * @param keys - 需要找寻的字段
	 * @return int[] - 找到的索引
	 */
	private int[] findColumnIndexes(String[] columns, String[] keys) {
		// A key with no matching column keeps index 0, the array default; if a name repeats in
		// columns, the last match wins.
		int[] index = new int[keys.length];
		for (int i = 0; i < keys.length; i++) {
			String key = keys[i];
			for (int j = 0; j < columns.length; j++) {
				if (key.equals(columns[j])) {
					index[i] = j;
				}
			}
		}
		return index;
	}
	
	@Override
	public void setEnabled(boolean flag) {
		enabled = flag;
	}
}
