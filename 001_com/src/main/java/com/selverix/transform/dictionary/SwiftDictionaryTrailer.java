package com.selverix.transform.dictionary;

import com.selverix.transform.kernel.output.SwiftOutputException;
import com.selverix.transform.parser.SwiftParser;
import com.selverix.transform.parser.SwiftInputException;
import com.selverix.transform.util.SwiftToolkit;

import java.util.Iterator;

import org.jdom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * The trailer block, written as "{5:...}". It holds at most one Loop, and without one, input
 * parsing and output do nothing beyond the wrapper.
 */
public class SwiftDictionaryTrailer implements SwiftDictionaryLoopParent {
    private SwiftDictionary dictionary;
    private String id;
    private SwiftDictionaryLoop dicLoop;

    /**
     * Creates a <code>SwiftDictionaryTrailer</code>. Contains a SwiftDictionaryLoop.
     *
     * @param dictionary The SwiftDictionary it belongs to.
     * @param element The definition from dictionary xml file.
     * @throws SwiftDictionaryException
     */
    public SwiftDictionaryTrailer(SwiftDictionary dictionary, Element element) throws SwiftDictionaryException {
        this.dictionary = dictionary;

        // The ID is required. It names both the SAX element and the tree element looked up on
        // output.
        id = element.getAttributeValue("ID");
        if (id == null) {
            throw new SwiftDictionaryException("ERROR", "transform.msg.swift.dictionary.id.null",
                    new String[] { dictionary.getPath(), "TRAILER" });
        }

        readDicLoop(element);
    }

    /**
     * Reads the information of Loop tag from the definition of this trailer.
     *
     * @param element The definition from dictionary xml file.
     * @throws SwiftDictionaryException
     */
    private void readDicLoop(Element element) throws SwiftDictionaryException {
        // Only the first Loop child is used, and any further Loop children are ignored.
        Iterator iter = element.getChildren("Loop").iterator();
        if (iter.hasNext()) {
            Element ele = (Element) iter.next();
            dicLoop = new SwiftDictionaryLoop(this, ele);
        }
    }

    /**
     * Gets the path of this trailer.
     *
     * @return The path.
     */
    public String getPath() {
        return new StringBuffer().append(dictionary.getPath()).append("/").append(id).toString();
    }

    /*
     * To parse input text, sending the tag named by "ID" and its content as SAX event to the SwiftParser.
     */
    public void startParsingInput(SwiftParser parser) throws SwiftDictionaryException, SwiftInputException,
            SwiftTypeVerifyingException, SAXException {

        // startParsingInput and endParsingInput must bracket the parseInput calls so the loop's
        // events nest inside this trailer's element.
        parser.startElement(id);
    }

    public void parseInput(SwiftParser parser, String name, String value, int row, int col)
            throws SwiftDictionaryException, SwiftInputException, SwiftTypeVerifyingException, SAXException {

        if (dicLoop != null)
            dicLoop.parseInput(parser, name, value, row, col);
    }

    public void endParsingInput(SwiftParser parser) throws SwiftDictionaryException, SwiftInputException,
            SwiftTypeVerifyingException, SAXException {

        parser.endElement(id);
    }

    /**
     * To parse output XML tree to get the corresponding string of SWIFT standard format.
     *
     * @param tree The output XML tree.
     * @return The content of trailer concerned.
     * @throws SwiftDictionaryException
     * @throws SwiftOutputException
     * @throws SwiftTypeVerifyingException
     */
    public String parseOutput(Node tree) throws SwiftDictionaryException, SwiftOutputException,
            SwiftTypeVerifyingException {

        StringBuffer output = new StringBuffer();

        /*
         * to add the brace to represent trailer outside.
         */
        output.append("{5:");

        // Every tree child with this id's element name contributes, in document order.
        Iterator iter = SwiftToolkit.getChildren(tree, SwiftToolkit.toElementName(id)).iterator();
        String loop;
        while (iter.hasNext()) {
            Node trailer = (Node) iter.next();
            if (dicLoop != null) {
                loop = dicLoop.parseRawOutput(trailer);
                if (loop.length() > 0) {
                    output.append(loop);
                }
            }
        }

        output.append("}");

        // If the trailer is empty, return "".
        if (output.length() == 4)
            return "";

        return output.toString();
    }

    public String toString() {
        try {
            return toString(0);
        } catch (Exception ex) {
            return ex.toString();
        }
    }

    public String toString(int indent) throws SwiftDictionaryException {
        String ind = SwiftToolkit.makeIndent(indent);

        StringBuffer sb = new StringBuffer();
        sb.append(ind);
        sb.append("<").append("TRAILER").append(" ").append(
                "ID").append("=\"").append(id).append("\">\n");

        if (dicLoop != null)
            sb.append(dicLoop.toString(indent + 1));

        sb.append(ind);
        sb.append("</").append("TRAILER").append(">\n");
        return sb.toString();
    }

    /**
     * Gets the dictionary Element object of this SWIFTDictionary for DictionaryGenerator in GUI.
     *
     * @return The dictionary Element object for Gui.
     * @throws SwiftDictionaryException
     */
    public Element getGuiDictionary() throws SwiftDictionaryException {
        Element dic = new Element(SwiftToolkit.toElementName(id));

        if (dicLoop != null)
            dic.addContent(dicLoop.getGuiDictionary());

        return dic;
    }
}
