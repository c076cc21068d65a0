/*
 * Reorders and prunes DOM elements and table rows according to the argument lists of ActionCall
 * objects. collectElement keeps only elements whose ID has a non-null entry in the process map, so
 * setProcessMap must run before any element is collected, and clearElements starts a new list.
 * Sorting and duplicate removal both sort with a comparator built from key names first. Sorting
 * then reinserts elements in sorted order, while duplicate removal drops neighbours that match.
 * Subclasses supply processTable and finish.
 */
package com.selverix.transform.kernel.actions;

import com.selverix.transform.LicenseException;
import com.selverix.transform.dom.OrderedElement;
import com.selverix.transform.dom.TableElement;
import com.selverix.transform.kernel.ActionCall;
import com.selverix.transform.util.sort.DomUtil;
import com.selverix.transform.util.sort.ElementComparator;
import com.selverix.transform.util.sort.RecordComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class AbstractActionProcessor implements ActionProcessor {

    /**
     * Keyed by element ID; a non-null value for an ID makes collectElement keep that element. It
     * stays null until setProcessMap is called.
     */
    protected Map processMap = null;
    /**
     * Elements accepted by collectElement, in the order they arrived.
     */
    protected List elements = new ArrayList();
    protected boolean enabled = false;

    public abstract void finish() throws LicenseException;

    public abstract void processTable(TableElement table) throws LicenseException;

    public void clearElements() {
        elements = new ArrayList();
    }

    public void setProcessMap(Map processMap) {
        this.processMap = processMap;
    }

    public void collectElement(OrderedElement xmlElement) {
        if (processMap.get(xmlElement.getID()) != null) {
            elements.add(xmlElement);
        }
    }

    /**
     * Sorts the list returned by getRows in place. Argument 1 gives the direction, "ASCEND" or
     * "DESCEND" in any case, and argument 2 gives the key column names. Any other direction, null
     * or empty keys, or no rows leaves the rows as they are. The only difference for DESCEND is
     * that the comparator gets setEnabled(false) before sorting.
     */
    protected void sortTable(TableElement table, ActionCall action) {
        List arguments = action.getArguments();
        String sortType = (String) arguments.get(1);

        String[] sortKeys = (String[]) arguments.get(2);
        if (sortKeys == null)
            return;
        int[] keyIndex = columnIndexes(table.getColumnNames(), sortKeys);
        RecordComparator tableComparator = new RecordComparator(keyIndex);

        List recordList = table.getRows();
        if (recordList.size() > 0 && sortKeys != null) {
            if ("ASCEND".equalsIgnoreCase(sortType) && sortKeys != null && sortKeys.length > 0) {
                Collections.sort(recordList, tableComparator);
            } else if ("DESCEND".equalsIgnoreCase(sortType) && sortKeys != null && sortKeys.length > 0) {
                tableComparator.setEnabled(false);
                Collections.sort(recordList, tableComparator);
            }
        }
    }

    /**
     * Each entry of the action's arguments is itself a list: a selector string, an Integer passed
     * on to DomUtil.selectElements, a direction and the key names. The selected elements are
     * sorted and then reinserted one by one before the node that followed the last selected
     * element.
     */
    protected void sortElements(Element parent,
                                ActionCall action) {
        List argumentList = action.getArguments();
        Iterator it = argumentList.iterator();
        while (it.hasNext()) {
            List arguments = (List) it.next();

            List list = DomUtil.selectElements(parent,
                    (String) arguments.get(0),
                    (Integer) arguments.get(1));

            if (list.size() == 0)
                continue;

            // Read before sorting, while the last list entry is still the last selected element. A
            // null sibling makes insertBefore append at the end of parent.
            Node refNode = ((Node) list.get(list.size() - 1)).getNextSibling();

            String sortType = (String) arguments.get(2);

            String[] sortKeys = (String[]) arguments.get(3);
            if (sortKeys != null) {
                ElementComparator sortComparator = new ElementComparator(sortKeys);
                // This comparator is non-strict, while the one used for duplicate removal keeps
                // its default.
                sortComparator.setStrict(false);
                if ("ASCEND".equalsIgnoreCase(sortType) && sortKeys != null && sortKeys.length > 0) {
                    Collections.sort(list, sortComparator);
                } else if ("DESCEND".equalsIgnoreCase(sortType) && sortKeys != null && sortKeys.length > 0) {
                    sortComparator.setEnabled(false);
                    Collections.sort(list, sortComparator);
                } else {
                    // An unknown direction ends the whole method, so later argument entries are
                    // skipped too. An empty selection, by contrast, only moves on to the next
                    // entry.
                    return;
                }

                // insertBefore moves each node from where it was, so the selection ends up as one
                // contiguous run in sorted order just before refNode.
                for (int i = 0; i < list.size(); i++) {
                    parent.insertBefore((Node) list.get(i), refNode);
                }
            }
        }
    }

    /**
     * For each argument entry (selector, Integer, key names), sorts the selection so that matching
     * elements become neighbours. It then removes from parent each element that matches the one
     * after it, keeping the last of each run. For example, sorted A1, A2, B1, where A1 and A2
     * match, removes A1 and keeps A2 and B1.
     */
    protected void removeDuplicateElements(Element parent,
                                           ActionCall action) {
        List argumentList = action.getArguments();
        Iterator it = argumentList.iterator();
        while (it.hasNext()) {
            List arguments = (List) it.next();

            List list = DomUtil.selectElements(parent,
                    (String) arguments.get(0),
                    (Integer) arguments.get(1));
            String[] uniqueKeys = (String[]) arguments.get(2);
            if (uniqueKeys != null) {
                ElementComparator uniqueComparator = new ElementComparator(uniqueKeys);
                Collections.sort(list, uniqueComparator);

                Element currentElement = null;
                for (int i = 0; i < list.size(); i++) {
                    if (currentElement != null &&
                            uniqueComparator.matches(currentElement, list.get(i))) {
                        // removeChild needs the element to be a direct child of parent; the DOM
                        // throws for an element nested deeper.
                        parent.removeChild(currentElement);
                    }
                    currentElement = (Element) list.get(i);
                }
            }
        }
    }

    /**
     * Argument 1 holds the key column names. Rows are sorted by those columns, and each row that
     * matches the row before it is removed. In a run r1, r2, r3 with equal keys, only r1 remains.
     */
    protected void removeDuplicateRecords(TableElement table,
                                          ActionCall action) {
        List arguments = action.getArguments();
        String[] uniqueKeys = (String[]) arguments.get(1);
        if (uniqueKeys != null) {
            int[] keyIndex = columnIndexes(table.getColumnNames(), uniqueKeys);
            RecordComparator tableComparator = new RecordComparator(keyIndex);
            List recordList = table.getRows();
            if (recordList.size() > 0  ) {
                Collections.sort(recordList, tableComparator);

                Object currentRecord = null;
                ListIterator it = recordList.listIterator();
                while (it.hasNext()) {
                    Object item = it.next();
                    if (currentRecord != null && tableComparator.matches(currentRecord, item)) {
                        // Removing through the ListIterator keeps the loop's position valid,
                        // whereas removing from recordList directly would break the iteration.
                        it.remove();
                    }
                    currentRecord = item;
                }
            }
        }
    }

    /**
     * Identity hook that returns its argument; selectNode below behaves the same way.
     */
    protected Node resolveNode(Node parent) {
        return parent;
    }

    protected Node selectNode(Node parent) {
        return parent;
    }

    /**
     * Copies params from index 2 onward, so [a, b, k1, k2] gives {k1, k2}. Fewer than two params
     * gives a negative array size.
     */
    private String[] sortKeysFrom(List params) {
        String[] sortKeys = new String[params.size() - 2];
        for (int i = 2; i < params.size(); i++) {
            sortKeys[i - 2] = (String) params.get(i);
        }
        return sortKeys;
    }

    /**
     * Copies params from startIndex onward like sortKeysFrom, printing the whole list and each
     * copied key to standard output.
     */
    private String[] uniqueKeysFrom(List params, int startIndex) {
        System.out.println(new StringBuffer().append("-----").append(params)
                .toString());
        String[] uniqueKeys = new String[params.size() - startIndex];
        for (int i = startIndex; i < params.size(); i++) {
            uniqueKeys[i - startIndex] = (String) params.get(i);

            System.out.println(new StringBuffer().append("-----").append((String) params.get(i))
                    .toString());
        }
        return uniqueKeys;
    }

    /**
     * For each key, takes the position of the last column with an equal name; columns {id, name,
     * date} with keys {date, id} give {2, 0}. A key with no matching column keeps 0, the first
     * column.
     */
    private int[] columnIndexes(String[] columns, String[] keys) {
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

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
