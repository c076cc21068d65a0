package com.selverix.transform.util;

import com.selverix.transform.parser.DataElement;

import java.io.IOException;
import java.io.Reader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Static helpers that split escaped, delimited EDI text into DataElement lists. Several methods
 * pass straight through to SwiftToolkit or HL7Toolkit.
 */
public class EDIToolkit {

    private EDIToolkit() {
    }

    /**
     * Remove escape marks.
     * 
     * @param escapeMark
     *            escape mark.
     * @param text
     *            text information to be removed escaped mark.
     * @return string with the escape marks removed.
     */
    public static String clearEscapeMarks(char escapeMark, String text) {
        int index = text.indexOf(escapeMark);

        // cannot find escape mark
        if (index == -1) {
            // Text without any escape mark is returned as is, with no copy.
            return text;
        }

        int len = text.length();
        StringBuffer sb = new StringBuffer();
        int start = 0;

        while (true) {
            index = text.indexOf(escapeMark, start);

            // no escape mark just add string
            if (index == -1) {
                sb.append(text.substring(start));
                break;
            }

            // last character in data.
            if (index == len - 1) {
                sb.append(text.substring(start, len - 1));
                break;
            }
            // The mark is removed and the next character is kept literally, even when it is
            // another mark. With '?', "a?+b??c" gives "a+b?c".
            sb.append(text.substring(start, index)).append(
                    text.substring(index + 1, index + 2));
            start = index + 2;
        }

        return sb.toString();
    }

    /**
     * This method finds index which have separator from given start position.
     * 
     * @param line
     *            original string.
     * @param position
     *            start position.
     * @param end
     *            end position .
     * @param separator
     *            separator to find.
     * @param escapeMark
     *            escape mark.
     * @return index of the separator.
     */
    public static int findNext(String line, int position, int end,
            String separator, char escapeMark) {

        // Returns end when no unescaped separator lies in [position, end).
        int start = position;
        int start1 = start;

        while (true) {
            if (start >= end) {
                return end;
            }

            int index = line.indexOf(separator, start1);

            if (index == -1 || index >= end) {
                return end;
            }

            int count = 0;

            // Counts the escape marks directly before the separator, stopping at start1. An odd
            // count means the separator is escaped. With '?' and '+', "a?+b" skips the '+', while
            // "a??+b" returns index 3.
            for (int n = 1; index - n >= start1 && line.charAt(index - n) == escapeMark; ++n) {
                count++;
            }

            // an even number of escape marks means the separator is not escaped
            if (count % 2 == 0) {
                return index;
            } else {
                start1 = index + 1;
            }
        }
    }

    /**
     * This method chops line with separator and returns DataElement list.
     * 
     * @param line
     *            line information to be chopped.
     * @param position
     *            start position of the line.
     * @param end
     *            end position of the line.
     * @param lineNo
     *            line number.
     * @param separator
     *            separator to chop the line.
     * @param escapeMark
     *            escape mark.
     * @return chopped result in the List of DataElement.
     */
    public static List chopText(String line, int position, int end, int lineNo,
            String separator, char escapeMark) {
        List list = new ArrayList();

        int next;

        while (position < end) {

            next = findNext(line, position, end, separator, escapeMark);

            list.add(new DataElement(escapeMark, line.substring(position, next),
                    position, lineNo));
            // Steps past one character. A trailing separator adds no empty element, but two
            // adjacent separators add one: "A++B" gives A, "", B.
            position = next + 1;
        }

        return list;
    }

    /**
     * This method chops DataElement with separator and returns chops into
     * composite.
     * 
     * @param element
     *            DataElement to be chopped.
     * @param separator
     *            separator to chop the element.
     * @return chopped result of DataElement.
     */
    public static List chopElement(DataElement element, String separator) {
        List list = new ArrayList();

        // A null element or null value yields an empty list.
        if (element != null && element.value != null) {

            int position = 0;
            int next;

            int end = element.value.length();

            while (position < end) {

                next = findNext(element.value, position, end, separator,
                        element.escapeMark);

                // Component positions are shifted by element.position - 1. For example, offset 3
                // in an element at position 10 gives 12.
                list.add(new DataElement(element.escapeMark, element.value
                        .substring(position, next), position
                        + element.position - 1, element.lineNumber));
                position = next + 1;
            }
        }

        return list;
    }

    public static int getInt(String intString, int defaultValue) {
        return HL7Toolkit.getInt(intString, defaultValue);
    }

    public static final String makeIndent(int indent) {
        return SwiftToolkit.makeIndent(indent);
    }

    public static String toElementName(String name) {
        return SwiftToolkit.toElementName(name);
    }

    public static String toAttributeName(String name, int order) {
        String elementName = toElementName(name);
        if (!elementName.startsWith("_")) {
            elementName = "_" + elementName;
        }
        // The cast keeps 'A' + order a char; without it the int would be appended as digits. If
        // toElementName returns "TAG", order 2 gives "C_TAG".
        return (char) ('A' + order) + elementName;
    }

    public static String elementToString(Element root) {

        return SwiftToolkit.elementToString(root);
    }

    public static String attributeToString(Attribute attr) {
        StringBuffer sb = new StringBuffer();
        sb.append(" ").append(attr.getName()).append("=\"").append(
                attr.getValue()).append("\"");
        return sb.toString();
    }

    public static String getDescription(String name, String note) {

        String description = null;
        // A missing name gives null even when a note is present. Otherwise the result is "name
        // (note)".
        if (name == null || name.length() <= 0)
            return description;
        description = name;

        if (note == null || note.length() <= 0)
            return description;

        description += " (" + note + ")";

        return description;
    }

    public static String getLabel(String id, String description) {
        // A null description yields just the id; otherwise the result is "id - description".
        return id + (description == null ? "" : " - " + description);
    }

    public static Node getChild(Node parent, String name) {
        return SwiftToolkit.getChild(parent, name);
    }

    public static List getChildren(Node parent, String name) {
        return SwiftToolkit.getChildren(parent, name);
    }

    public static List getChildren(Node parent) {
        return SwiftToolkit.getChildren(parent);
    }

    public static String getText(Node node) {
        return SwiftToolkit.getText(node);
    }

    /**
     * Returns the first attribute whose node name matches exactly. Returns null when none matches
     * or the node has no attribute map.
     */
    public static Node getAttribute(Node node, String name) {

        NamedNodeMap attributes = node.getAttributes();

        if (attributes != null) {

            int length = attributes.getLength();

            for (int n = 0; n < length; ++n) {

                Node attr = attributes.item(n);

                if (name.equals(attr.getNodeName())) {
                    return attr;
                }
            }
        }

        return null;
    }

    public static boolean allNull(Node node) {
        return SwiftToolkit.allNull(node);
    }

    public static boolean allNullAttributes(Node node) {
        return SwiftToolkit.allNullAttributes(node);
    }

    public static Reader getReader(String fileName) throws IOException {
        return SwiftToolkit.getReader(fileName);
    }

    /**
     * The segment id is the value of the first element. A null or empty list gives null.
     */
    public static String getSegmentId(List segment) {
        if (segment != null && segment.size() > 0) {
            return ((DataElement) segment.get(0)).value;
        }

        return null;
    }

    public static void main(String[] args) {

        DateFormat df = new SimpleDateFormat("MMM dd, yyyy");
        Calendar c = Calendar.getInstance();

        // Calendar months are zero-based, so 0 here is January.
        c.set(2003, 0, 31);

        System.out.println(df.format(c.getTime()));

        c.add(Calendar.MONTH, 2);

        System.out.println(df.format(c.getTime()));

    }

}
