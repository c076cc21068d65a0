/*
 * Defines the APP block of a SWIFT dictionary: an ID plus an ordered list of segment definitions,
 * built from one XML element. During parsing, processSegment wraps the work in a parser element
 * named by the ID and passes the input text to the segment whose ID equals the block's tag
 * character. When formatting, toMessage finds this block's node in the tree and joins the rendered
 * fields of every segment. toXml and toElement turn the same segment list back into text or a JDOM
 * element. The owning SwiftDictionary supplies the path prefix for error messages.
 */
package com.selverix.transform.dictionary;

import com.selverix.transform.kernel.output.SwiftOutputException;
import com.selverix.transform.parser.SwiftParserException;
import com.selverix.transform.parser.SwiftParser;
import com.selverix.transform.util.SwiftToolkit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class AppSection implements DictionarySegmentParent
{

    private SwiftDictionary dictionary;
    private String id;
    /**
     * DictionarySegment objects in the same order as the Segment children of the XML element;
     * loadSegments fills it once in the constructor and afterwards it is only read.
     */
    private List          segments;

    public AppSection(SwiftDictionary dic, Element element) throws DictionaryException
    {
        dictionary = dic;
        id = element.getAttributeValue(SwiftDictionary.ID_ATTR);
        // The ID is required because it names the parser element and supplies the last part of
        // getPath; a missing attribute fails at once and reports the dictionary path and APP_TAG.
        if (id == null)
            throw new DictionaryException("ERROR", "transform.msg.swift.dictionary.id.null",
              new String[] {dictionary.getPath(), SwiftDictionary.APP_TAG});
        loadSegments(element);
    }

//  loadSegments
    private void loadSegments(Element element) throws DictionaryException
    {
        segments = new ArrayList();
        Iterator iter = element.getChildren(SwiftDictionary.SEGMENT_TAG).iterator();
        while (iter.hasNext()) {
            Element ele = (Element) iter.next();
            // Each segment gets this object as its parent, so errors inside a segment can use this
            // block's getPath.
            segments.add(new DictionarySegment(this, ele));
        }
    }

    @Override
    public String getPath()
    {
        // Builds paths such as "<dictionaryId>/<id>", using PATH_SEPARATOR.
        return dictionary.getPath() + SwiftDictionary.PATH_SEPARATOR + id;
    }

//  process function
    public void processSegment(SwiftParser parser, char appTag, String text, int row, int col) throws
      DictionaryException, SwiftParserException,
      SwiftTypeException, SAXException {
      // The start and end element calls are always made, even when no segment matches, so the
      // output still holds an empty element for this block.
      parser.startElement(id);
        Iterator i = segments.iterator();
        while (i.hasNext()) {
            DictionarySegment dicSegment = (DictionarySegment) i.next();
            String segId = dicSegment.getSegmentId();
            // The char is turned into a one-character string, so tag 'I' selects the segment whose
            // ID is exactly "I". Only the first match is used because of the break that follows.
            if (segId.equals(appTag + "")) {
                dicSegment.parseText(parser, text, row, col);
                break;
            }
        }
      parser.endElement(id);
    }

//  formatter function
    public String toMessage(Node tree) throws DictionaryException, SwiftOutputException, SwiftTypeException
    {
        StringBuffer output = new StringBuffer();
        Node app = SwiftToolkit.getChild(tree, SwiftToolkit.toElementName(id));
        // When the tree has no child with the converted ID name, nothing is written, not even the
        // "{2:" wrapper, and the result is an empty string.
        if (app != null) {
            output.append("{2:");
            Iterator i = segments.iterator();
            while (i.hasNext()) {
                DictionarySegment dicSegment = (DictionarySegment) i.next();
                output.append(dicSegment.renderFields(app));
            }
            output.append("}");
        }
        return output.toString();
    }

//  output function
    public String toString()
    {
        try {
            return toXml(0);
        }
        catch (Exception ex) {
            return ex.toString();
        }
    }

    public String toXml(int indentLevel) throws DictionaryException
    {
        String indent = SwiftToolkit.makeIndent(indentLevel);
        StringBuffer sb = new StringBuffer();
        sb.append(indent);
        sb.append("<").append(SwiftDictionary.APP_TAG).append(" ").append(SwiftDictionary.ID_ATTR).append("=\"").
          append(id).append("\">\n");
        Iterator i = segments.iterator();
        while (i.hasNext()) {
            DictionarySegment dicSegment = (DictionarySegment) i.next();
            sb.append(dicSegment.toXml(indentLevel + 1));
        }
        sb.append(indent);
        sb.append("</").append(SwiftDictionary.APP_TAG).append(">\n");
        return sb.toString();
    }

    public Element toElement() throws DictionaryException
    {
        // The element is named with SwiftToolkit.toElementName(id), the same conversion toMessage
        // uses to look up the node. The ID attribute is not copied onto the element.
        Element dic = new Element(SwiftToolkit.toElementName(id));
        for (Iterator iter = segments.iterator(); iter.hasNext(); ) {
            DictionarySegment dicSegment = (DictionarySegment) iter.next();
            dic.addContent(dicSegment.toElement());
        }
        return dic;
    }

}
