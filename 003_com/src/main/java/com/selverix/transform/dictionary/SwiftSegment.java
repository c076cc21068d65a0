/*
 * Defines one segment of a message dictionary, loaded from a Segment XML element, and uses it in
 * both directions. On input, parseTransaction matches one entry of a transaction list against the
 * segment's id, its optional type and its letter options. Each DictionaryElement then consumes
 * part of the entry's text in order, passing a text offset from one to the next. On output,
 * formatSegment finds the matching child in a DOM tree, tries each option in turn and builds a
 * line of the form :id:content. The option list is parsed lazily from the Options attribute and is
 * shared by input and output.
 */
package com.selverix.transform.dictionary;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.jdom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import com.selverix.transform.kernel.output.SwiftOutputException;
import com.selverix.transform.parser.ElementNode;
import com.selverix.transform.parser.SwiftInputException;
import com.selverix.transform.parser.SwiftParser;
import com.selverix.transform.util.XmlUtils;

public class SwiftSegment implements DictionaryItem4, Describable {
    /**
     * Separator between the single-letter codes in the Options attribute, for example A|F|K.
     */
    public static final String OPTION_SEPARATOR = "|";

    /**
     * Supplies the description prefix; when it is a Loop, it also triggers the stricter id format
     * check.
     */
    private Pathable parent;
    private String id;
    private String name;
    /**
     * Only the value M counts as mandatory. Any other value, including null, makes the segment
     * optional when input runs out or does not match, and when output finds nothing.
     */
    private String requirement;
    /**
     * When set, type must equal the entry text on input, and the first child's text on output, for
     * the segment to match.
     */
    private String type;
    private String options;
    private String note;
    private List elements;

    // derived members
    private List optionList;

    /**
     * SwiftSegment
     *
     * @param parent Pathable
     * @param element Element
     */
    public SwiftSegment(Pathable parent, Element element) throws DictionaryException {
        this.parent = parent;

        id = element.getAttributeValue("ID");
        if (id == null)
            throw new DictionaryException("ERROR", "transform.msg.swift.dictionary.id.null", new String[]{parent.
                getDescription(), "Segment"});
        else if (parent instanceof Loop) {
            // Inside a Loop the id must be two digits, optionally followed by a letter: 20 and 32A
            // pass, while 3A and 123 fail.
            int len = id.length();
            boolean goodId = len == 2 || len == 3;
            if (goodId) {
                goodId = Character.isDigit(id.charAt(0)) && Character.isDigit(id.charAt(1));
                if (goodId && len == 3)
                    goodId = Character.isLetter(id.charAt(2));
            }
            if (! goodId)
                throw new DictionaryException("ERROR", "transform.msg.swift.dictionary.id.format.error",
                        new String[]{getDescription(), id});
        }
        name = element.getAttributeValue("Name");
        requirement = element.getAttributeValue("Req");
        type = element.getAttributeValue("Type");
        options = element.getAttributeValue("Options");
        note = element.getAttributeValue("Note");

        // Child Element entries become DictionaryElements in document order, which is also the
        // order in which they consume text on input and emit it on output.
        parseElements(element);
    }

    private void parseElements(Element element) throws DictionaryException {
        elements = new ArrayList();
        List children = element.getChildren("Element");
        Iterator iter = children.iterator();
        while (iter.hasNext()) {
            Element ele = (Element) iter.next();
            elements.add(new DictionaryElement(this, ele));
        }
    }

    /**
     * Each token must be a single uppercase letter, so A|F|K gives [A, F, K] while A|FX throws.
     * StringTokenizer drops empty tokens, so charAt(0) always has a character to read.
     */
    private List getOptions() throws DictionaryException {
        if (optionList == null && options != null) {
            optionList = new ArrayList();
            StringTokenizer st = new StringTokenizer(options, OPTION_SEPARATOR);
            while (st.hasMoreTokens()) {
                String option = st.nextToken();
                if (option.length() > 1 || ! Character.isUpperCase(option.charAt(0)))
                    throw new DictionaryException("ERROR",
                        "transform.msg.swift.dictionary.options.error", new String[]{getDescription()});
                optionList.add(option);
            }
        }
        // Returns null when no Options attribute was given; both callers test for null before they
        // touch optionList.
        return optionList;
    }

    /**
     * In option list of members, find out the index of specified code
     *
     * @param option String
     * @return int position in option list, start from 0
     *  -1, if not found
     */
    public int indexOfOption(String option) throws DictionaryException {
        // The getOptions call is what fills optionList, so it must come before the direct field
        // access below. For options A|F|K, F gives 1 and X gives -1.
        if (getOptions() != null) {
            Iterator iter = optionList.iterator();
            int n = 0;
            while (iter.hasNext()) {
                String item = (String) iter.next();
                if (item.equals(option)) {
                    return n;
                }
                ++n;
            }
            return -1;
        }
        return -1;
    }

    /**
     * getId
     *
     * @return String
     */
    public String getId() {
        return id;
    }

    /**
     * getDescription
     *
     * @return String
     */
    public String getDescription() {
        return (new StringBuffer()).append(parent.getDescription()).append("/").append(id).toString();
    }

    /**
     * parseTransaction
     *
     * @param parser SwiftParser
     * @param transactionSet List
     * @param index int
     * @return int index of the next transaction
     */
    public int parseTransaction(SwiftParser parser, List transactionSet, int index) throws DictionaryException,
            SwiftInputException, SwiftMatchException, SAXException {
        // Nodes are built under a throwaway root and written to the parser only after the whole
        // segment has parsed, so a failure emits nothing.
        ElementNode root = new ElementNode("fake");
        index = parseTransaction(root, transactionSet, index);

        Iterator iter = root.getChildren().iterator();
        while (iter.hasNext()) {
            ElementNode node = (ElementNode) iter.next();
            node.writeTo(parser);
        }
        return index;
    }

    /**
     * parseTransaction
     *
     * @param parentNode ElementNode
     * @param transactionSet List
     * @param index int
     * @return int index of the next transaction
     */
    public int parseTransaction(ElementNode parentNode, List transactionSet, int index) throws
            DictionaryException, SwiftInputException, SwiftMatchException, SAXException {
        // Running out of entries is accepted for an optional segment, which returns index
        // unconsumed, but is an error for a mandatory one.
        if (index >= transactionSet.size()) {
            if (! "M".equals(requirement))
                return index;
            else
                throw new SwiftInputException(null, "transform.msg.swift.input.transaction.set.end.error");
        }

        // Each entry is a String array holding the tag, the text, and a third value that is passed
        // to the elements and to error messages.
        String[] triple = (String[]) transactionSet.get(index);
        int typeExprIndex = -1;
        boolean matched = false;
        // An exact tag match still requires the entry text to equal type when type is set.
        if (triple[0].equals(id))
            matched = type == null || type.equals(triple[1]);
        else {
            // Otherwise the last character of a longer id is a placeholder: id 32a with options
            // A|B matches tag 32B with typeExprIndex 1. A two-character id keeps the default
            // placeholder a, so id 20 matches tag 20C when C is among its options.
            String subid = id;
            char placeholder = 'a';
            if (id.length() > 2) {
                subid = id.substring(0, id.length() - 1);
                placeholder = id.charAt(id.length() - 1);
            }
            if (Character.isLowerCase(placeholder) &&
                triple[0].substring(0,triple[0].length() - 1).equals(subid)) {
                typeExprIndex = indexOfOption(triple[0].substring(triple[0].length() - 1));
                matched = typeExprIndex >= 0;
            }
        }

        // An optional segment that does not match leaves index unchanged, so the same entry stays
        // available to whatever is parsed next.
        if (! matched) {
            if (! "M".equals(requirement))
                return index;
            else {
                String input = (new StringBuffer()).append(":").append(triple[0])
                    .append(":").append(triple[1]).toString();
                if (type == null)
                    throw new SwiftInputException(null, "transform.msg.swift.input.segment.matching.error",
                            new String[]{getDescription(), input, triple[2]});
                throw new SwiftInputException(null,
                    "transform.msg.swift.input.segment.matching.error.type", new String[]{getDescription(), input,
                        triple[2], type});
            }
        }

        // The entry is consumed before its content is parsed, so errors record the index just past
        // it.
        ++index;
        ElementNode node = new ElementNode(id);
        try {
            Iterator iter = elements.iterator();
            // Each element starts reading the text at the offset returned by the previous one.
            // typeExprIndex tells it which option matched, or is -1 for an exact match.
            int textIndex = 0;
            while (iter.hasNext()) {
                DictionaryElement dicElement = (DictionaryElement) iter.next();
                textIndex = dicElement.parseToNode(node, triple[1], textIndex, triple[2],
                    typeExprIndex);
            }
            // Text left over after the last element is an error: with text ABCDE and elements
            // consuming three characters, DE is reported.
            if (textIndex < triple[1].length())
                throw new SwiftInputException(null, "transform.msg.swift.input.too.long",
                    new String[]{triple[2], triple[1], triple[1].substring(textIndex)});
        } catch (SwiftInputException iex) {
            // Both exception kinds are stamped with the entry position before being rethrown.
            iex.errorPosition = index;
            throw iex;
        } catch (SwiftMatchException vex) {
            vex.errorIndex = index;
            throw vex;
        }
        // The node joins the parent only after every element and the length check have succeeded.
        parentNode.addChild(node);
        return index;
    }

    /**
     * validateSegment
     *
     * @param parser SwiftParser
     * @param text String
     * @param line String
     */
    public void validateSegment(SwiftParser parser, String text, String line) throws
            DictionaryException, SwiftInputException, SwiftMatchException, SAXException {
        // Streams tags straight to the parser instead of building nodes. It uses the same offset
        // passing and leftover-text check as parseTransaction, but does no id matching.
        parser.startTag(id);

        Iterator iter = elements.iterator();
        int index = 0;
        while (iter.hasNext()) {
            DictionaryElement dicElement = (DictionaryElement) iter.next();
            index = dicElement.parseText(parser, text, index, line);
        }
        if (index < text.length())
            throw new SwiftInputException(null, "transform.msg.swift.input.too.long",
                new String[]{line, text, text.substring(index)});

        parser.endTag(id);
    }

    /**
     * Format possible segment of data tree to segment of Swift code.
     * Errors of the tried options are collected and reported together.
     *
     * @param tree Node
     * @return String
     */
    public String formatSegment(Node tree) throws DictionaryException, SwiftOutputException,
            SwiftMatchException {
        List errors = new ArrayList();
        String text = "";
        // The segment is located by the XML form of id; if it is absent, text stays empty and only
        // the mandatory check below can react.
        Node segment = XmlUtils.findChild(tree, XmlUtils.toXmlName(id));
        if (segment != null) {
            if (getOptions() != null) {
                String subid = id;
                if (id.length() > 2)
                    subid = id.substring(0, id.length() - 1);
                Iterator iter = optionList.iterator();
                int n = 0;
                while (iter.hasNext()) {
                    String option = (String) iter.next();
                    // Each attempt uses the id with its placeholder replaced by the option, so 32a
                    // with A|F tries 32A and then 32F; n carries the option's index.
                    String _id = (new StringBuffer()).append(subid).append(option).toString();
                    try {
                        text = formatSegmentText(_id, segment, n);
                        // The first attempt that does not throw ends the loop, including the empty
                        // result returned for a segment with no content.
                        break;
                    } catch (SwiftOutputException ex) {
                        errors.add(ex);
                    } catch (SwiftMatchException ex) {
                        errors.add(ex);
                    }
                    ++n;
                }
            } else {
                // Without options, the first child element's text is taken as the segment's type
                // and compared with type. If there is no child it stays null, which passes only
                // when type is null.
                String _type = null;
                Iterator iter = XmlUtils.childElements(segment).iterator();
                if (iter.hasNext()) {
                    Node child = (Node) iter.next();
                    _type = XmlUtils.textContent(child);
                }
                if (type == null || type.equals(_type))
                    text = formatSegmentText(id, segment, -1);
            }
        }

        // Empty output is an error only for a mandatory segment. Collected option failures are
        // reported together; otherwise the message depends on whether type is set.
        if (text.length() == 0 && "M".equals(requirement)) {
            if (errors.size() > 0) {
                StringBuffer sb = new StringBuffer();
                Iterator iter = errors.iterator();
                while (iter.hasNext()) {
                    Exception ex = (Exception) iter.next();
                    sb.append(XmlUtils.describeError(ex)).append("\nOR\n");
                }
                // Removes the trailing separator, which is four characters long.
                sb.setLength(sb.length() - 4);
                throw new SwiftOutputException(null, "transform.msg.swift.output.possibilities", new String[]{
                    sb.toString()});
            } else if (type == null)
                throw new SwiftOutputException(null, "transform.msg.swift.output.manditory",
                        new String[]{getDescription()});
            throw new SwiftOutputException(null, "transform.msg.swift.output.manditory.type",
                    new String[]{this.getDescription(), type});
        }
        return text;
    }

    /**
     * Returns an empty string for a segment without content; otherwise it writes :segmentId:
     * followed by each element's output in order.
     */
    private String formatSegmentText(String segmentId, Node segment, int typeExprIndex)
            throws DictionaryException, SwiftOutputException, SwiftMatchException {
        if (XmlUtils.hasNoContent(segment))
            return "";
        else {
            StringBuffer output = new StringBuffer();
            output.append(":").append(segmentId).append(":");
            Iterator iter = elements.iterator();
            while (iter.hasNext()) {
                DictionaryElement dicElement = (DictionaryElement) iter.next();
                output.append(dicElement.formatOutput(segment, typeExprIndex));
            }
            // Trailing newlines are trimmed and exactly one is added, so each segment ends in a
            // single newline. The loop always stops by the colon after segmentId at the latest.
            while (output.charAt(output.length() - 1) == '\n')
                output.deleteCharAt(output.length() - 1);
            output.append("\n");
            return output.toString();
        }
    }

    /**
     * extractValues
     *
     * @param tree Node
     * @return String
     */
    public String extractValues(Node tree) throws DictionaryException, SwiftOutputException,
            SwiftMatchException {
        // Concatenates each element's extracted value, but returns an empty string unless the
        // first value equals id.
        StringBuffer output = new StringBuffer();
        Node segment = XmlUtils.findChild(tree, XmlUtils.toXmlName(id));
        if (segment != null) {
            Iterator iter = elements.iterator();
            int n = 0;
            while (iter.hasNext()) {
                DictionaryElement dicElement = (DictionaryElement) iter.next();
                String output1 = dicElement.extractValue(segment);
                if (n == 0 && ! id.equals(output1))
                    break;
                output.append(output1);
                n++;
            }
        }
        return output.toString();
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        try {
            // Falls back to the exception text, so a DictionaryException from toXmlString is not
            // thrown out of toString.
            return toXmlString(0);
        } catch (Exception ex) {
            return ex.toString();
        }
    }

    /**
     * toXmlString
     *
     * @param indent int
     * @throws DictionaryException
     * @return String
     */
    public String toXmlString(int indent) throws DictionaryException {
        String ind = XmlUtils.indent(indent);
        StringBuffer sb = new StringBuffer();
        sb.append(ind);
        // Attribute values are appended as they are, so an absent attribute is written as null.
        sb.append("<").append("Segment")
            .append(" ").append("ID").append("=\"").append(id).append("\"")
            .append(" ").append("Name").append("=\"").append(name).append("\"")
            .append(" ").append("Req").append("=\"").append(requirement).append("\"")
            .append(" ").append("Type").append("=\"").append(type).append("\"")
            .append(" ").append("Options").append("=\"").append(options).append("\"")
            .append(" ").append("Note").append("=\"").append(note).append("\">\n");
        Iterator iter = elements.iterator();
        while (iter.hasNext()) {
            DictionaryElement dicElement = (DictionaryElement) iter.next();
            sb.append(dicElement.toXmlString(indent + 1));
        }
        sb.append(ind);
        sb.append("</").append("Segment").append(">\n");
        return sb.toString();
    }

    /**
     * toElement
     *
     * @throws DictionaryException
     * @return Element
     */
    public Element toElement() throws DictionaryException {
        // Element named by the XML form of id, with name as text only when it is non-empty,
        // followed by one child per DictionaryElement in order.
        Element dic = new Element(XmlUtils.toXmlName(id));
        if (name != null && name.length() > 0)
            dic.addContent(name);
        Iterator iter = elements.iterator();
        while (iter.hasNext()) {
            DictionaryElement dicElement = (DictionaryElement) iter.next();
            dic.addContent(dicElement.toElement());
        }
        return dic;

    }

}
