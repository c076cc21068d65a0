/*
 * Represents a leaf dictionary entry built from an "Element" tag, with a required ID and Type and
 * an optional Name, Req and Note. The Type string can hold several alternatives separated by "|".
 * On input, parseToNode and parseToParser match text at a position against the chosen alternative.
 * They then emit the matched and unwrapped value in one of two ways: as a child ElementNode, or as
 * start, text and end events on a SwiftParser. On output, formatOutput reads the value from the
 * DOM child named after the ID, wraps it, and checks that the alternative matches all of it.
 * Segments are parsed once per alternative index and cached.
 */
package com.selverix.transform.dictionary;

import com.selverix.transform.kernel.output.SwiftOutputException;
import com.selverix.transform.parser.ElementNode;
import com.selverix.transform.parser.SwiftInputException;
import com.selverix.transform.parser.SwiftParser;
import com.selverix.transform.util.XmlUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.jdom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class DictionaryElement implements DictionaryItem4 {
    /**
     * Only used to prefix the description path, so error messages place this element under its
     * parent.
     */
    private Describable parent;
    private String id;
    private String name;
    /**
     * Kept as read; in this class it is only echoed by toXmlString.
     */
    private String req;
    /**
     * An empty Type makes parseValue take all remaining text without any matching.
     */
    private String type;
    private String note;

    /**
     * Segment for the whole Type string, built on first use by getDefaultType and reused
     * afterwards.
     */
    private Segment cachedType;
    /**
     * Maps an Integer option index to its Segment; created on the first lookup with a non-negative
     * index.
     */
    private Map typeCache;

    public DictionaryElement(Describable parent, Element element) throws DictionaryException {
        this.parent = parent;

        this.id = element.getAttributeValue("ID");
        if (id == null) {
            throw new DictionaryException("ERROR",
                    "transform.msg.swift.dictionary.id.null",
                    new String[]{parent.getDescription(), "Element"});
        }
        this.name = element.getAttributeValue("Name");	// optional
        this.req = element.getAttributeValue("Req"); // optional
        this.type = element.getAttributeValue("Type");
        // id is assigned above before this check, because getDescription, used for the message,
        // reads it.
        if (type == null) {
            throw new DictionaryException("ERROR",
                    "transform.msg.swift.dictionary.attribute.null",
                    new String[]{getDescription(), "Type"});
        }
        this.note = element.getAttributeValue("Note");          // optional
    }

    public String getDescription() {
        // Builds the parent's path plus "/" and this ID, so nested entries yield a slash-separated
        // path.
        return new StringBuffer().append(parent.getDescription()).append("/").append(id).toString();
    }

    public Segment getDefaultType() throws SwiftTypeException {
        if (cachedType == null) {
            cachedType = new Segment(getDescription(), type);
        }
        return cachedType;
    }

    /**
     * A negative index selects the whole Type string; any other index selects the alternative at
     * that zero-based position and caches its Segment.
     */
    public Segment getTypeOption(int index) throws DictionaryException {
        if (index < 0) {
            return getDefaultType();       // no options
        }

        if (typeCache == null) {
            typeCache = new HashMap();
        }
        Integer key = new Integer(index);
        Segment cached = (Segment) typeCache.get(key);
        if (cached == null) {
            // options are separated by "|"; pick the one at the given position
            StringTokenizer st = new StringTokenizer(type, "|", true);   // return delimiters
            String typeOption = null;
            int count = 0;
            // count is the number of bars seen so far. For "A|B|C" at index 1, A is skipped, the
            // first bar raises count to 1, and the next token B is taken.
            while (st.hasMoreTokens()) {
                String next = st.nextToken();
                if (count == index) {
                    typeOption = next;
                    break;
                }
                if (next.equals("|")) {
                    count++;
                }
            }
            // A null or "|" result means the position held nothing. For "A||C" at index 1 a bar is
            // picked, and for "A|B|" at index 2 the tokens run out with count 2; both give "". For
            // "A|B" at index 3, count stops at 1 and an error is thrown.
            if (typeOption == null || typeOption.equals("|")) {
                // an empty option is allowed if its position exists
                if (count == index) {
                    typeOption = "";
                } else {
                    throw new DictionaryException("ERROR",
                            "transform.msg.swift.dictionary.type.option.missing",
                            new String[]{getDescription(), index + 1 + ""});
                }
            }
            cached = new Segment(getDescription(), typeOption);
            typeCache.put(key, cached);
            return cached;
        }
        return cached;
    }

    public int parseToNode(ElementNode parentNode, String text, int index, String line, int typeExprIndex)
            throws DictionaryException, SwiftInputException, SwiftMatchException, SAXException {
        return parseValue(parentNode, null, text, index, line, typeExprIndex);
    }

    public int parseToParser(SwiftParser parser, String text, int index, String line, int typeExprIndex)
            throws DictionaryException, SwiftInputException, SwiftMatchException, SAXException {
        return parseValue(null, parser, text, index, line, typeExprIndex);
    }

    public int parseText(SwiftParser parser, String text, int index, String line)
            throws DictionaryException, SwiftInputException, SwiftMatchException, SAXException {
        return parseToParser(parser, text, index, line, -1);
    }

    public int parseTransaction(SwiftParser parser, List transactionSet, int index)
            throws DictionaryException, SwiftInputException, SwiftMatchException {
        throw new UnsupportedOperationException(
                "parseInput(SWIFTParser, List, int) is not supported in class SwiftDictionaryElement");
    }

    public int parseTransaction(ElementNode parentNode, List transactionSet, int index)
            throws DictionaryException, SwiftInputException, SwiftMatchException {
        throw new UnsupportedOperationException(
                "parseInput(SwiftInputTree, List, int) is not supported in class SwiftDictionaryElement");
    }

    // adds the matched text either as a child node or as parser events

    private int parseValue(ElementNode parentNode, SwiftParser parser, String text, int index, String line, int typeExprIndex)
            throws DictionaryException, SwiftInputException, SwiftMatchException, SAXException {
        // Without a Type, next stays at the end of the text, so everything from index onward
        // becomes the value.
        int next = text.length();
        Segment expr = null;
        if (type.length() > 0) {
            expr = getTypeOption(typeExprIndex);
            // match returns the position just after the matched text; returning index itself means
            // nothing was consumed.
            next = expr.match(text, index, line);
        }
        // When nothing was consumed, no node and no events are produced, and the unchanged index
        // tells the caller so.
        if (next != index) {
            String nodeText = text.substring(index, next);
            if (expr != null) {
                // unwrap is applied only when a Segment was used; raw text taken under an empty
                // Type is kept as is.
                nodeText = expr.unwrap(nodeText);
            }
            // Exactly one of parentNode and parser is non-null, depending on which public entry
            // point was called.
            if (parentNode != null) {
                ElementNode node = new ElementNode(id, nodeText);
                parentNode.addChild(node);
            } else {
                parser.startTag(id);
                parser.writeText(nodeText);
                parser.endTag(id);
            }
        }
        return next;
    }

    public String extractText(Node tree) {
        String text = null;
        Node ele = XmlUtils.findChild(tree, XmlUtils.toXmlName(id));
        if (ele != null) {
            text = XmlUtils.textContent(ele);
        }
        return text;
    }

    /**
     * The value goes through the chosen alternative's wrap. The result must then match completely
     * from position 0, or it is rejected.
     */
    public String formatOutput(Node tree, int typeExprIndex) throws DictionaryException, SwiftOutputException, SwiftMatchException {
        String text = extractText(tree);
        if (text == null) {
            text = "";
        }
        Segment expr = getTypeOption(typeExprIndex);
        String text1 = expr.wrap(text);
        try {
            // "N/A" stands in for the source-line context that input parsing passes to match.
            int last = expr.match(text1, 0, "N/A");
            // A partial match means the value is too long. For example, if "ABCDE" matches up to
            // 3, the leftover "DE" goes into the message.
            if (last != text1.length()) {
                String extra = text1.substring(last);
                throw new SwiftOutputException(null,
                        "transform.msg.swift.output.too.long",
                        new String[]{text, getDescription(), extra});
            }
            return text1;
        } catch (SwiftMatchException ex) {
            // A missing or empty value that fails after wrapping gets a second chance against the
            // bare empty string. If that match also throws, its exception propagates.
            if (text.length() == 0) {
                // an empty value is checked against the empty string instead
                expr.match("", 0, "N/A");
                return "";
            } else {
                throw ex;
            }
        }
    }

    public String formatSegment(Node tree)
            throws DictionaryException, SwiftOutputException, SwiftMatchException {
        throw new UnsupportedOperationException(
                "parseOutput(Node) is not supported in class SwiftDictionaryElement");
    }

    public String extractValue(Node tree) throws DictionaryException, SwiftOutputException, SwiftMatchException {
        // Unlike formatOutput, the text is returned as stored: it is not wrapped or checked
        // against Type.
        String text = extractText(tree);
        if (text == null) {
            text = "";
        }
        return text;
    }

    public String toString() {
        try {
            // Any exception from rendering is turned into its text, so toString itself never
            // throws.
            return toXmlString(0);
        } catch (Exception ex) {
            return ex.toString();
        }
    }

    public String toXmlString(int indent) throws DictionaryException {
        String ind = XmlUtils.indent(indent);
        StringBuffer sb = new StringBuffer();
        sb.append(ind);
        sb.append("<").append("Element");
        sb.append(" ").append("ID").append("=\"").append(id).append("\"");
        // StringBuffer appends a null String as the text null, so absent optional attributes print
        // that way.
        sb.append(" ").append("Name").append("=\"").append(name).append("\"");
        sb.append(" ").append("Req").append("=\"").append(req).append("\"");
        sb.append(" ").append("Type").append("=\"").append(type).append("\"");
        sb.append(" ").append("Note").append("=\"").append(note).append("\"/>\n");
        return sb.toString();
    }

    public Element toElement() throws DictionaryException {
        // The tag name is the XML-safe form of the ID, the same name extractText looks up; Name
        // becomes the text content only when it is non-empty.
        Element dic = new Element(XmlUtils.toXmlName(id));
        if (name != null && name.length() > 0) {
            dic.addContent(name);
        }
        return dic;
    }
    
    public Element toElementIfPresent(int option) throws DictionaryException {
    	Segment expr = getTypeOption(option);
    	// Returns null when the selected alternative is empty, such as option 1 of "A||C".
    	if(expr.getType().length() == 0) return null;
        Element dic = new Element(XmlUtils.toXmlName(id));
        if (name != null && name.length() > 0) {
            dic.addContent(name);
        }
    	return dic;
    }

}
