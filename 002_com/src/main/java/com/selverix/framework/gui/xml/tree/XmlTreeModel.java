package com.selverix.framework.gui.xml.tree;

import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Root node of an XML document view: the XML declaration (unless omitted), then the document's
 * top-level content. With showRoot false the root element's content stands in its place.
 */
public class XmlTreeModel extends XmlTreeNode
{
    private final String declaration;

    /**
     * @param doc the document shown
     * @param omitXmlDeclaration true to leave out the XML declaration
     * @param version the declared version, or null for "1.0"
     * @param encoding the declared encoding, or null for none
     * @param showRoot false to show the root element's content without the root element
     */
    public XmlTreeModel(Document doc, boolean omitXmlDeclaration, String version, String encoding, boolean showRoot)
    {
        super(doc);
        StringBuffer sb = new StringBuffer("<?xml version=\"").append(version == null ? "1.0" : version).append('"');
        if (encoding != null)
            sb.append(" encoding=\"").append(encoding).append('"');
        declaration = sb.append("?>").toString();
        if (!omitXmlDeclaration)
            add(new XmlTreeNode(declaration));
        if (doc == null)
            return;
        for (Iterator i = doc.getContent().iterator(); i.hasNext();)
        {
            Object content = i.next();
            if (content instanceof Element && !showRoot)
            {
                XmlTreeNode rootNode = new XmlTreeNode(content);
                while (rootNode.getChildCount() > 0)
                    add((XmlTreeNode) rootNode.getChildAt(0));
            }
            else if (!isBlank(content))
            {
                add(new XmlTreeNode(content));
            }
        }
    }

    public String toString()
    {
        return declaration;
    }

    public String toText(int indent, boolean recursive)
    {
        StringBuffer sb = new StringBuffer();
        for (int n = 0; recursive && n < getChildCount(); n++)
            sb.append(((XmlTreeNode) getChildAt(n)).toText(indent, true));
        return sb.toString();
    }
}
