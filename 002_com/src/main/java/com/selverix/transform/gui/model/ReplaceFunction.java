/*
 * Holds a named replace function made of ordered key/value items plus an optional lookup table
 * source, either CSV or JDBC. fromElement rebuilds the items from name/value attributes and picks
 * the lookup type from the "format" attribute of a LookupTable child. toElement writes only the
 * valid items, followed by the lookup. applyPairs merges incoming pairs into the item list.
 */
package com.selverix.transform.gui.model;

import com.selverix.transform.util.XmlHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class ReplaceFunction {
    private String name;
    /**
     * Public and mutable; it may hold empty and repeated keys, which getValidItems filters out.
     */
    public List items;
    private TableSource lookup;


    public ReplaceFunction(ProjectModel projectmodel, String s) {
        name = s;
        items = new ArrayList();
    }

    public String getName() {
        return name;
    }

    /**
     * Keeps the first item for each non-empty key, in list order. For example, keys A, "", A, B
     * give the first A item and the B item.
     */
    public List getValidItems() {
        List list = new ArrayList();
        List list1 = new ArrayList();
        KeyValueItem keyvalueitem;
        for (Iterator iterator = items.iterator(); iterator.hasNext(); ) {
            keyvalueitem = (KeyValueItem) iterator.next();
            if (keyvalueitem.hasKey()
                    && !list.contains(keyvalueitem.getKey())) {
                list.add(keyvalueitem.getKey());
                list1.add(keyvalueitem);
            }
        }

        return list1;
    }

    public TableSource getLookup() {
        return lookup;
    }

    public void setName(String s) {
        if (s != null && s.length() > 0)
            name = s;
    }

    public void setLookup(TableSource tablesource) {
        lookup = tablesource;
    }

    /**
     * Counts only valid items, so a list holding only empty keys and no lookup gives false.
     */
    public boolean hasLookupOrItems() {
        return getValidItems().size() > 0 || lookup != null;
    }

    public static ReplaceFunction fromElement(ProjectModel projectmodel, String s, List list, Element element) {
        ReplaceFunction replacefunction = new ReplaceFunction(projectmodel, s);
        Element element1;
        for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
            element1 = (Element) iterator.next();
            KeyValueItem keyvalueitem = KeyValueItem.fromElement(projectmodel, element1);
            replacefunction.items.add(keyvalueitem);
        }

        Element element2 = element.getChild("LookupTable", ProjectModel.xmlNamespace);
        if (element2 != null) {
            String s1 = XmlHelper.getAttributeValue(element2, "format", ProjectModel.xmlNamespace);
            List list1 = element2.getChildren("Attribute", ProjectModel.xmlNamespace);
            // A format other than "CSV" or "JDBC" leaves the lookup null.
            if ("CSV".equals(s1))
                replacefunction.setLookup(CsvLookup.fromAttributes(projectmodel, list1));
            else if ("JDBC".equals(s1))
                replacefunction.setLookup(JdbcLookupTable.fromElement(projectmodel, list1));
        }
        return replacefunction;
    }

    public Element toElement() {
        Element element = ProjectModel.createPropertiesElement("ReplaceFunction", name);
        KeyValueItem keyvalueitem;
        for (Iterator iterator = getValidItems().iterator(); iterator.hasNext(); keyvalueitem.writeTo(element))
            keyvalueitem = (KeyValueItem) iterator.next();

        if (lookup != null)
            element.addContent(lookup.toElement());
        return element;
    }

    /**
     * Operation 0 updates existing keys and appends the rest, 1 appends,
     * 2 inserts at the given index.
     */
    public boolean applyPairs(int i, List list, int j) {
        // Null or empty input returns false and leaves the items unchanged.
        if (list == null || list.size() == 0)
            return false;
        // Incoming pairs are deduplicated first, keeping the first value for each key; list2 holds
        // the keys and list1 the matching new items at the same indexes.
        List list1 = new ArrayList();
        List list2 = new ArrayList();
        for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
            String as[] = (String[]) iterator.next();
            if (!list2.contains(as[0])) {
                list2.add(as[0]);
                list1.add(new KeyValueItem(as[0], as[1]));
            }
        }

        switch (i) {
            case 0:
                for (Iterator iterator1 = items.iterator(); iterator1.hasNext(); ) {
                    KeyValueItem keyvalueitem1 = (KeyValueItem) iterator1.next();
                    // In update mode, a key already present takes the incoming value. That pair is
                    // removed from both lists at the same index, so the lists stay aligned and the
                    // pair is not appended. For example, items {A=1} with incoming A=9, B=2 gives
                    // A=9, then B=2 appended.
                    int k = list2.indexOf(keyvalueitem1.getKey());
                    if (k != -1) {
                        list2.remove(k);
                        KeyValueItem newItem = (KeyValueItem) list1.remove(k);
                        keyvalueitem1.setValue(newItem.getValue());
                    }
                }

                // For update and append, the insert index is moved to the end of the list,
                // whatever j was.
                j = items.size();
                break;

            case 1:
                j = items.size();
                break;

            case 2:
                break;

            default:
                return true;
        }
        // An index of -1 inserts at the start; any other index must lie within 0..items.size(), or
        // addAll throws IndexOutOfBoundsException.
        if (j == -1)
            j = 0;
        items.addAll(j, list1);
        return true;
    }
}
