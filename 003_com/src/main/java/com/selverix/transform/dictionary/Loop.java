/*
 * Represents a repeating group whose children are nested Loops, SwiftSegments and
 * DictionaryElements, built from its child tags in document order. parseTransaction runs all
 * children over a transaction list, once per repetition. Each pass goes into a new node named
 * after the ID, and only passes that advance the index are kept. Exceptions from children are
 * either absorbed, ending the loop, or rethrown; checkError decides using progress and the "M" Req
 * value. On output, formatSegment joins the children's output for every matching DOM occurrence.
 * writeTriple and generateSwiftPair handle loops with exactly two element children.
 */
package com.selverix.transform.dictionary;

import com.selverix.transform.kernel.output.SwiftOutputException;
import com.selverix.transform.parser.ElementNode;
import com.selverix.transform.parser.SwiftInputException;
import com.selverix.transform.parser.SwiftParser;
import com.selverix.transform.util.XmlUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class Loop implements DictionaryItem4, Locatable, Describable, Pathable {
    /**
     * Supplies the prefix for getDescription, which is used in error messages.
     */
    private Locatable parent;
    private String id;
    private String name;
    private String req;
    private String note;
    /**
     * Order matters: parsing and output both visit children in this list's order.
     */
    private List children;

    public Loop(Locatable parent, Element element) throws DictionaryException {
        this.parent = parent;

        this.id = element.getAttributeValue("ID");
        if (id == null) {
            throw new DictionaryException("ERROR",
                    "transform.msg.swift.dictionary.id.null",
                    new String[]{parent.getDescription(), "Loop"});
        }
        this.name = element.getAttributeValue("Name"); // optional
        // Only the exact value "M" is acted on, in checkError and formatSegment.
        this.req = element.getAttributeValue("Req");			// optional
        this.note = element.getAttributeValue("Note");          // optional

        parseChildren(element);
    }

    private void parseChildren(Element element) throws DictionaryException {
        this.children = new ArrayList();
        Iterator iter = element.getChildren().iterator();
        while (iter.hasNext()) {
            Element ele = (Element) iter.next();
            String tagName = ele.getName();

            DictionaryItem4 kid = null;
            if (tagName.equals("Loop")) {
                // Each child gets this loop as its parent, so the children's descriptions extend
                // this loop's path.
                kid = new Loop(this, ele);
            } else if (tagName.equals("Segment")) {
                kid = new SwiftSegment(this, ele);
            } else if (tagName.equals("Element")) {
                kid = new DictionaryElement(this, ele);
            }

            children.add(kid);
        }
    }

    /**
     * Yields the parent's description followed by "/" and this ID.
     */
    public String getDescription() {
        return new StringBuffer().append(parent.getDescription()).append("/").append(id).toString();
    }

    /**
     * Parses into a scratch root first, then replays each collected occurrence to the parser. If
     * parsing throws, no events from this loop reach the parser. The scratch root itself is never
     * written.
     */
    public int parseTransaction(SwiftParser parser, List transactionSet, int index)
            throws DictionaryException, SwiftInputException, SwiftMatchException, SAXException {
        ElementNode root = new ElementNode("fake");
        int next = parseTransaction(root, transactionSet, index);

        Iterator iter = root.getChildren().iterator();
        while (iter.hasNext()) {
            ElementNode node = (ElementNode) iter.next();
            node.writeTo(parser);
        }

        return next;
    }

    /**
     * Returns the index after the last kept repetition. A repetition that consumes nothing, or
     * fails without progress once optional occurrences are allowed, ends the loop quietly.
     */
    public int parseTransaction(ElementNode root, List transactionSet, int index)
            throws DictionaryException, SwiftInputException, SwiftMatchException, SAXException {
        // Number of repetitions already added to root; checkError uses it to tell a missing first
        // occurrence from the end of a sequence.
        int loopCount = 0;
        while (true) {
            ElementNode node = new ElementNode(id);
            Iterator iter = children.iterator();
            // startIndex marks where this pass began, so progress within the pass can be detected.
            int startIndex = index;
            while (iter.hasNext()) {
                DictionaryItem4 loopKid = (DictionaryItem4) iter.next();
                try {
                    index = loopKid.parseTransaction(node, transactionSet, index);
                } catch (SwiftInputException inputEx) {
                    // A recorded error position (anything but -1) replaces index, so progress is
                    // measured at the point of failure.
                    if (inputEx.errorPosition != -1) {
                        index = inputEx.errorPosition;
                    }
                    // checkError returns the same exception or null, so the cast always matches
                    // the caught type.
                    SwiftInputException inputReplacement = (SwiftInputException) checkError(inputEx, loopCount, index, startIndex);
                    if (inputReplacement != null) {
                        inputReplacement.errorPosition = index;
                        throw inputReplacement;
                    }
                    // Absorbed error: the partial node from this pass is dropped, and earlier
                    // repetitions stay in root.
                    return index;
                } catch (SwiftMatchException matchEx) {
                    if (matchEx.errorIndex != -1) {
                        index = matchEx.errorIndex;
                    }
                    SwiftMatchException matchReplacement = (SwiftMatchException) checkError(matchEx, loopCount, index, startIndex);
                    if (matchReplacement != null) {
                        matchReplacement.errorIndex = index;
                        throw matchReplacement;
                    }
                    return index;
                }
            }
            // A pass that consumed something is kept and the loop repeats. For example, passes
            // that move 0 to 3 and 3 to 6 add two nodes, and a third pass starting at 6 decides
            // the end.
            if (startIndex != index) {
                root.addChild(node);
                loopCount++;
            } else {
                // A pass with no progress ends the loop, which also keeps the while(true) from
                // spinning forever on the same index.
                return index;
            }
        }
    }

    /**
     * Returns the exception to rethrow, or null to end the loop quietly.
     */
    private Exception checkError(Exception ex, int count, int index, int startIndex) {
        // Failing after progress within the pass is always an error, e.g. a failure at index 7 in
        // a pass begun at 6.
        if (index > startIndex) {
            return ex;
        }
        // A mandatory loop must occur at least once: failing at the start of the first pass is an
        // error, while later passes may simply end.
        if (count == 0 && "M".equals(req)) {
            return ex;
        }
        return null;
    }

    /**
     * Only fills the tag when there are exactly two children: triple[0] goes to the first and
     * triple[1] to the second. Both are parsed from position 0 against the full Type, with
     * triple[2] as line context. Otherwise the tag is written empty.
     */
    public void writeTriple(SwiftParser parser, String[] triple)
            throws DictionaryException, SwiftInputException, SwiftMatchException, SAXException {
        parser.startTag(id);
        if (children.size() == 2) {
            DictionaryElement dicElement = (DictionaryElement) children.get(0);
            dicElement.parseText(parser, triple[0], 0, triple[2]);
            dicElement = (DictionaryElement) children.get(1);
            dicElement.parseText(parser, triple[1], 0, triple[2]);
        }
        parser.endTag(id);
    }

    /**
     * Handles every DOM child named after this loop's XML-safe ID, appending each child's output
     * in child order.
     */
    public String formatSegment(Node tree) throws DictionaryException, SwiftOutputException, SwiftMatchException {
        StringBuffer output = new StringBuffer();
        Iterator iter = XmlUtils.findChildren(tree, XmlUtils.toXmlName(id)).iterator();
        while (iter.hasNext()) {
            Node loop = (Node) iter.next();
            // Occurrences without content are skipped, so they add no output and do not satisfy a
            // mandatory loop.
            if (!XmlUtils.hasNoContent(loop)) {
                Iterator kidIter = children.iterator();
                while (kidIter.hasNext()) {
                    DictionaryItem4 loopKid = (DictionaryItem4) kidIter.next();
                    output.append(loopKid.formatSegment(loop));
                }
            }
        }
        // Mandatory means at least some output must have been produced across all occurrences.
        if (output.length() == 0 && "M".equals(req)) {
            throw new SwiftOutputException(null, "transform.msg.swift.output.manditory", new String[]{getDescription()});
        }
        return output.toString();
    }

    /**
     * Writes "{first:second}" for each occurrence when there are two children; values "A" and "B"
     * give "{A:B}", two occurrences give "{A:B}{C:D}". A missing value becomes "", and no Req
     * check is done.
     */
    public String generateSwiftPair(Node tree) throws DictionaryException, SwiftOutputException, SwiftMatchException {
        StringBuffer output = new StringBuffer();
        Iterator iter = XmlUtils.findChildren(tree, XmlUtils.toXmlName(id)).iterator();
        while (iter.hasNext()) {
            Node loop = (Node) iter.next();
            if (children.size() == 2) {
                output.append("{");
                DictionaryElement dicElement = (DictionaryElement) children.get(0);
                output.append(dicElement.extractValue(loop));
                output.append(":");
                dicElement = (DictionaryElement) children.get(1);
                output.append(dicElement.extractValue(loop));
                output.append("}");
            }
        }
        return output.toString();
    }

    public String toString() {
        try {
            return toXmlString(0);
        } catch (Exception ex) {
            return ex.toString();
        }
    }

    /**
     * Writes an opening Loop tag with attributes, then each child one indent level deeper, then
     * the closing tag. A null attribute prints as the text null.
     */
    public String toXmlString(int indent) throws DictionaryException {
        String ind = XmlUtils.indent(indent);
        StringBuffer sb = new StringBuffer();
        sb.append(ind);
        sb.append("<").append("Loop");
        sb.append(" ").append("ID").append("=\"").append(id).append("\"");
        sb.append(" ").append("Name").append("=\"").append(name).append("\"");
        sb.append(" ").append("Req").append("=\"").append(req).append("\"");
        sb.append(" ").append("Note").append("=\"").append(note).append("\">\n");

        Iterator iter = children.iterator();
        while (iter.hasNext()) {
            DictionaryItem4 loopKid = (DictionaryItem4) iter.next();
            sb.append(loopKid.toXmlString(indent + 1));
        }

        sb.append(ind);
        sb.append("</").append("Loop").append(">\n");
        return sb.toString();
    }
    
    /**
     * The element name is the XML-safe ID, with Name as the first text when non-empty and then
     * each child's element in order.
     */
    public Element toElement() throws DictionaryException {
    	Element dic = new Element(XmlUtils.toXmlName(id));
    	if(name != null && name.length() > 0) dic.addContent(name);
        Iterator iter = children.iterator();
        while (iter.hasNext()) {
            DictionaryItem4 loopKid = (DictionaryItem4) iter.next();
            dic.addContent(loopKid.toElement());
        }
    	return dic;
    }

}
