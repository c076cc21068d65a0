/*
 * Builds JDOM trees from PDF form field names, treating each dotted name as a path from a PDFRoot
 * element. Loop suffixes such as "$2" or "_2" are stripped so that repeated fields share one path.
 * getRoot lazily builds a structure-only tree from the fields of the configured file, plus any
 * appended structures. buildDocument instead fills the leaves with field values and clones the
 * parents of looped fields once per value. Both rely on addPath to reuse or create intermediate
 * elements, and on sorted name sets for a stable order.
 */
package com.selverix.transform.util.pdfform;

import com.selverix.d2e.transform.component.pdf.parser.PdfAcroForm;
import com.selverix.transform.debug.Template;
import com.selverix.transform.util.SourceFormat;
import com.selverix.transform.util.StructureUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;

public class PdfFieldTree {

    /**
     * Sorted, deduplicated base names; sorting places a name before any longer name it prefixes,
     * so "a" comes before "a.b".
     */
    TreeSet fieldNames = new TreeSet();

    Element root = null;

    /**
     * Optional source configurations, each with an "id", taken from the "appendedNodes" config
     * entry and parsed into the appendedPages branch.
     */
    Map[] appendedNodes;

    public static final String UNDERSCORE = "_";

    public static final String DOT = ".";

    public static final String DOLLAR = "$";

    public static final String ROOT_NAME = "PDFRoot";

    public static final String OUTPUT_ID_ATTR = "OUTPUT_ID";

    /**
     * Opens the form named by "fileName" at once, and each field name loses its loop suffix, so
     * "item_1" and "item_2" both become "item".
     */
    public PdfFieldTree(Map config) throws Exception {
        appendedNodes = (Map[]) config.get("appendedNodes");
        String pdfFile = (String) config.get("fileName");
        PdfAcroForm form = new PdfAcroForm();
        form.open(pdfFile);
        List fieldsName = form.getFields();
        Iterator iter = fieldsName.iterator();
        String fieldName;
        int index;
        while (iter.hasNext()) {
            fieldName = (String) iter.next();
            index = suffixIndex(fieldName);
            if (index != -1) {
                fieldName = fieldName.substring(0, index);
            }
            if (!fieldNames.contains(fieldName)) {
                fieldNames.add(fieldName);
            }
        }
    }

    /**
     * The tree is built on the first call, and the same element is returned afterwards.
     */
    public Element getRoot() throws Exception {
        if (root == null) {
            buildTree();
        }
        return root;
    }

    /**
     * Each stored name yields one leaf under the ancestors that addPath finds or creates, so "a.b"
     * and "a.c" share one a element.
     */
    void buildTree() throws Exception {
        root = new Element(ROOT_NAME);
        root.setAttribute(OUTPUT_ID_ATTR, "");

        Iterator it = fieldNames.iterator();
        FieldPath context;
        Element parent;
        Element child;
        while (it.hasNext()) {
            context = new FieldPath((String) it.next());
            parent = addPath(root, context, 0);
            String name = context.tokenAt(context.size() - 1);
            child = new Element(name);
            parent.addContent(child);
        }
        int size = 0;
        // Each appended source is parsed by StructureUtil and wrapped in an element named by its
        // "id", all under one appendedPages element marked appendedNodes="true".
        if (appendedNodes != null && (size = appendedNodes.length) > 0) {
            StructureUtil sUtil = new StructureUtil();
            Element appendedPages = new Element("appendedPages");
            appendedPages.setAttribute("appendedNodes", "true", Template.getActiveNamespace());
            for (int i = 0; i < size; i++) {
                sUtil.setRequest(new SourceFormat(appendedNodes[i]));
                String id = (String) appendedNodes[i].get("id");
                Element idEle = new Element(id);
                Element appNode = sUtil.parse();
                idEle.addContent(appNode);
                appendedPages.addContent(idEle);
            }
            root.addContent(appendedPages);
        }
    }

    /**
     * Walks context from index, reusing a child of parent that has the current segment's name or
     * else creating one, and returns the element that should hold the last segment. Example:
     * "a.b.c" on an empty root creates a, then b under it, and returns b; the caller then adds c.
     */
    static Element addPath(Element parent, FieldPath context, int index) {
        String name = context.tokenAt(index);
        int size = context.size();
        Element retParent = null;
        Element child = null;
        if (size - 1 == index) {
            retParent = parent;
        } else {
            List children = parent.getChildren();
            int childrenSize = children.size();
            for (int i = 0; i < childrenSize; i++) {
                child = (Element) children.get(i);
                if (child.getName().equals(name)) {
                    index++;
                    retParent = addPath(child, context, index);
                }
            }
            if (retParent == null) {
                child = new Element(name);
                parent.addContent(child);
                index++;
                retParent = addPath(child, context, index);
            }
        }
        return retParent;
    }

    /**
     * Returns where the loop suffix starts, or -1 if there is none. A numeric "$n" is cut off
     * first, and then a numeric "_n" before it takes precedence: "name$3" gives 4, "row_2$1" gives
     * 3 (base "row"), "a_1" gives 1, and "a_b" or "x$" give -1. Text that does not parse as an
     * int, including digit runs that overflow, does not count as numeric.
     */
    public static int suffixIndex(String fieldName) {
        int index = lastNumericIndexOf(fieldName, DOLLAR);
        if (index != -1) {
            // a numeric suffix after '$' marks a looped field
            String suffixStr = fieldName.substring(index + 1);
            try {
                Integer.parseInt(suffixStr);
                fieldName = fieldName.substring(0, index);
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        int loopIndex = lastNumericIndexOf(fieldName, UNDERSCORE);
        int retIndex = -1;
        if (loopIndex != -1) {
            retIndex = loopIndex;
        } else if (index != -1) {
            retIndex = index;
        }
        return retIndex;
    }

    /**
     * Returns the last position of sign when the text after it parses as an int, else -1; a
     * missing sign also gives -1.
     */
    public static int lastNumericIndexOf(String fieldName, String sign) {
        int index = fieldName.lastIndexOf(sign);
        if (index != -1) {
            String suffixStr = fieldName.substring(index + 1);
            try {
                Integer.parseInt(suffixStr);
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        return index;
    }

    /**
     * Prints the indented structure tree of the PDF named by the first argument, with no appended
     * nodes.
     */
    public static void main(String[] args) {
        String pdfName = args[0];
        Map config = new HashMap(2);
        config.put("fileName", pdfName);
        try {
            PdfFieldTree loader = new PdfFieldTree(config);
            Element structure = loader.getRoot();
            XMLOutputter outputter = new XMLOutputter("    ", true);
            outputter.output(structure, System.out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * allFieldNames gives full field names with their suffixes, and fieldsWithValue maps them to
     * byte arrays, which are decoded with the platform charset; missing or empty ones become "".
     * The map is changed in place: plain names get their String value, looped names get null, and
     * looped values collect per base name in the order of allFieldNames.
     */
    public static Element buildDocument(Map fieldsWithValue, List allFieldNames) {
        TreeSet fields = new TreeSet();
        Map loopValues = new HashMap();
        int fieldSize = allFieldNames.size();
        String fieldName = null;
        for (int i = 0; i < fieldSize; i++) {
            fieldName = (String) allFieldNames.get(i);
            int index = suffixIndex(fieldName);
            String value = "";
            byte[] byteVal = (byte[]) fieldsWithValue.get(fieldName);
            if (byteVal != null && byteVal.length > 0) {
                value = new String(byteVal);
            }
            if (index != -1) {
                fieldsWithValue.put(fieldName, null);
                fieldName.substring(index + 1);
                fieldName = fieldName.substring(0, index);
                List values = (List) loopValues.get(fieldName);
                if (values == null) {
                    values = new ArrayList();
                    loopValues.put(fieldName, values);
                }
                values.add(value);
            } else {
                fieldsWithValue.put(fieldName, value);
            }
            if (!fields.contains(fieldName)) {
                fields.add(fieldName);
            }
        }
        Element root = new Element(ROOT_NAME);

        Map parents = new HashMap(); // recording the parent of which many
        // fields has loop index
        FieldPath context;
        Element parent;
        Element child;
        String allPath;
        Iterator it = fields.iterator();
        while (it.hasNext()) {
            allPath = (String) it.next();
            context = new FieldPath(allPath);
            parent = addPath(root, context, 0);
            String name = context.tokenAt(context.size() - 1);
            child = new Element(name);
            parent.addContent(child);
            // A looped leaf holds its own base path as text for now; fillValues later looks that
            // text up in loopValues to set the real value.
            List childList = (List) loopValues.get(allPath);
            if (childList != null) {
                // the value of the field without loop index comes first
                String valueInBigMap = (String) fieldsWithValue.get(allPath);
                if (valueInBigMap != null) {
                    childList.add(0, valueInBigMap);
                }
                int childSize = childList.size();
                // A parent repeats as many times as its longest looped child list. Children with 3
                // and 2 values make it repeat 3 times, and the shorter one gets null in the last
                // copy.
                int[] loopSize = (int[]) parents.get(parent);
                if (loopSize == null) {
                    loopSize = new int[1];
                    loopSize[0] = 0;
                    parents.put(parent, loopSize);
                }
                if (childSize > loopSize[0]) {
                    loopSize[0] = childSize;
                }
                child.setText(allPath);
            } else {
                child.setText((String) fieldsWithValue.get(allPath));
            }
        }
        // manipulating parents with loop children
        // Inner holders go first, so an outer holder's copies take their copies already filled.
        List holders = new ArrayList(parents.keySet());
        holders.sort((l, r) -> depth((Element) r) - depth((Element) l));
        it = holders.iterator();
        while (it.hasNext()) {
            parent = ((Element) it.next());
            // start to add child element, if child element count > 1
            Element grandParent = parent.getParent();
            if (grandParent == null) {
                // A looped field with no dot has the root as its parent. The root cannot repeat,
                // so each of its looped fields repeats in place: "x$1"="a", "x$2"="b" gives two x.
                List children = parent.getChildren();
                // Going backwards lets copies be inserted after child c without shifting the
                // children still to visit. The values at index 1 onward end up in order right
                // after it.
                for (int c = children.size() - 1; c >= 0; c--) {
                    child = (Element) children.get(c);
                    List values = (List) loopValues.get(child.getText());
                    for (int i = values == null ? 0 : values.size() - 1; i > 0; i--) {
                        children.add(c + 1, ((Element) child.clone()).setText((String) values.get(i)));
                    }
                    if (values != null) {
                        child.setText((String) values.get(0));
                    }
                }
                continue;
            }
            // record the position which should be as the first position
            int pos = indexOfChild(grandParent, parent) + 1;
            List siblings = grandParent.getChildren();
            int[] loopSize = (int[]) parents.get(parent);
            int size = loopSize[0];
            // Each copy is cloned from the still unfilled parent, so its children still carry the
            // lookup keys; filling the parent last keeps those keys for every copy. Example: a
            // parent whose child has values a, b, c yields three siblings showing a, b and c.
            for (int i = 1; i < size; i++) {
                Element sibling = (Element) parent.clone();
                fillValues(sibling, loopValues, i);
                siblings.add(pos, sibling);
                pos++;
            }
            fillValues(parent, loopValues, 0);
        }
        return root;
    }

    /**
     * Sets each child's text to its index-th value, or null past the end. Children whose text is
     * not a key in values, such as plain fields or nested elements, keep their text.
     */
    static final void fillValues(Element parent, Map values, int index) {
        Integer.toString(index);
        List children = parent.getChildren();
        int size = children.size();
        String name;
        Element child;
        List childValues;
        String value;
        for (int i = 0; i < size; i++) {
            child = (Element) children.get(i);
            name = child.getText();
            childValues = (List) values.get(name);
            if (childValues == null) {
                continue;
            }
            value = null;
            if (index < childValues.size()) {
                value = (String) childValues.get(index);
            }
            child.setText(value);
        }
    }

    /**
     * Counts the element's ancestors; the root has depth 0.
     */
    static final int depth(Element element) {
        int depth = 0;
        while ((element = element.getParent()) != null) {
            depth++;
        }
        return depth;
    }

    /**
     * Matches by identity, not equality, and returns -1 when child is absent.
     */
    static final int indexOfChild(Element parent, Element child) {
        List children = parent.getChildren();
        int index = -1;
        int size = children.size();
        for (int i = 0; i < size; i++) {
            if (children.get(i) == child) {
                index = i;
                break;
            }
        }
        return index;
    }
}
