/*
 * Turns JDOM content into a tree of nodes at construction by recursing through elements. It
 * renders each node as one line of XML markup in toString. toText rebuilds indented XML text by
 * walking the children and adding end tags for elements that have child nodes. startTag, endTag
 * and escape are shared by both and produce the markup, with namespace declarations and escaped
 * attribute values.
 */
package com.selverix.framework.gui.xml.tree;

import java.util.Iterator;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import org.jdom.Attribute;
import org.jdom.CDATA;
import org.jdom.Comment;
import org.jdom.DocType;
import org.jdom.Element;
import org.jdom.EntityRef;
import org.jdom.ProcessingInstruction;
import org.jdom.Text;

/**
 * Read-only node of an XML document view. It holds one piece of JDOM content (element, text,
 * CDATA, comment, processing instruction, DOCTYPE or entity reference); an element's child
 * elements and non-blank content become its children, and its attributes are shown in its label.
 * An element whose only content is text is a leaf labelled &lt;a&gt;text&lt;/a&gt;.
 */
public class XmlTreeNode extends DefaultMutableTreeNode
{
    /**
     * One indent level in toText; level 2 gives eight spaces.
     */
    private static final String INDENT = "    ";


    public XmlTreeNode(Object content)
    {
        super(content);
        if (content instanceof Element)
        {
            Element element = (Element) content;
            // Text-only and empty elements get no children, so their text shows inside their own
            // label.
            if (!isTextOnly(element))
            {
                for (Iterator i = element.getContent().iterator(); i.hasNext();)
                {
                    Object child = i.next();
                    if (!isBlank(child))
                        add(new XmlTreeNode(child));
                }
            }
        }
    }

    /**
     * Whitespace-only text is formatting, not content.
     */
    protected static boolean isBlank(Object content)
    {
        // CDATA extends Text in JDOM, so it is excluded explicitly. Whitespace-only CDATA stays a
        // node, while a newline-and-spaces text between two elements is dropped.
        return (content instanceof Text) && !(content instanceof CDATA)
            && ((Text) content).getTextTrim().length() == 0;
    }

    private static boolean isTextOnly(Element element)
    {
        for (Iterator i = element.getContent().iterator(); i.hasNext();)
        {
            Object child = i.next();
            // Any non-text child, including CDATA, makes the element a branch. An element with no
            // content at all counts as text-only.
            if (!(child instanceof Text) || (child instanceof CDATA))
                return false;
        }
        return true;
    }

    public boolean isElement()
    {
        return getUserObject() instanceof Element;
    }

    public boolean isComment()
    {
        return getUserObject() instanceof Comment;
    }

    /**
     * The line this node shows in the tree.
     */
    public String toString()
    {
        Object content = getUserObject();
        if (content instanceof Element)
        {
            Element element = (Element) content;
            // Example: an element a holding only two spaces has no children and getText gives two
            // spaces, so the label becomes <a></a> because normalizing leaves nothing. A truly
            // empty a becomes <a/>.
            if (getChildCount() > 0)
                return startTag(element, false);
            String text = element.getText();
            if (text.length() == 0)
                return startTag(element, true);
            // Text is normalized, so "  one   two " shows as one two.
            return startTag(element, false) + escape(element.getTextNormalize(), false) + endTag(element);
        }
        if (content instanceof CDATA)
            return "<![CDATA[" + ((CDATA) content).getText() + "]]>";
        if (content instanceof Text)
            return escape(((Text) content).getTextNormalize(), false);
        if (content instanceof Comment)
            return "<!--" + ((Comment) content).getText() + "-->";
        if (content instanceof ProcessingInstruction)
        {
            ProcessingInstruction pi = (ProcessingInstruction) content;
            String data = pi.getData();
            // Empty data gives no space, as in <?target?>.
            return "<?" + pi.getTarget() + (data.length() > 0 ? " " + data : "") + "?>";
        }
        if (content instanceof DocType)
        {
            DocType docType = (DocType) content;
            StringBuffer sb = new StringBuffer("<!DOCTYPE ").append(docType.getElementName());
            // With a public ID both IDs are written. With only a system ID the SYSTEM form is
            // used, and with neither just the element name.
            if (docType.getPublicID() != null)
                sb.append(" PUBLIC \"").append(docType.getPublicID()).append("\" \"").append(docType.getSystemID()).append('"');
            else if (docType.getSystemID() != null)
                sb.append(" SYSTEM \"").append(docType.getSystemID()).append('"');
            return sb.append('>').toString();
        }
        if (content instanceof EntityRef)
            return "&" + ((EntityRef) content).getName() + ";";
        // Any other user object, such as the declaration string XmlTreeModel passes in, shows as
        // its own text.
        return String.valueOf(content);
    }

    /**
     * The node as XML text, one line per node, indented by level.
     *
     * @param indent nesting level of this node
     * @param recursive true to write the children (and the end tag) as well
     */
    public String toText(int indent, boolean recursive)
    {
        StringBuffer sb = new StringBuffer();
        for (int n = 0; n < indent; n++)
            sb.append(INDENT);
        String prefix = sb.toString();
        sb.append(toString()).append('\n');
        // Only a node with children gets its children and end tag here. A leaf element's line
        // already closes itself in toString, and a non-recursive call writes this line alone.
        if (recursive && getChildCount() > 0)
        {
            for (int n = 0; n < getChildCount(); n++)
                sb.append(((XmlTreeNode) getChildAt(n)).toText(indent + 1, true));
            if (isElement())
                sb.append(prefix).append(endTag((Element) getUserObject())).append('\n');
        }
        return sb.toString();
    }

    private static String startTag(Element element, boolean empty)
    {
        StringBuffer sb = new StringBuffer("<").append(element.getQualifiedName());
        List namespaces = element.getAdditionalNamespaces();
        // The element's own namespace is declared only at the top or where it differs from the
        // parent's, so a child in its parent's namespace repeats no xmlns. No namespace (empty
        // URI) declares nothing.
        if (element.getParentElement() == null || !element.getNamespace().equals(element.getParentElement().getNamespace()))
        {
            if (element.getNamespaceURI().length() > 0)
                appendNamespace(sb, element.getNamespacePrefix(), element.getNamespaceURI());
        }
        // Additional namespaces are declared on every element that carries them.
        for (Iterator i = namespaces.iterator(); i.hasNext();)
        {
            org.jdom.Namespace ns = (org.jdom.Namespace) i.next();
            appendNamespace(sb, ns.getPrefix(), ns.getURI());
        }
        for (Iterator i = element.getAttributes().iterator(); i.hasNext();)
        {
            Attribute attribute = (Attribute) i.next();
            sb.append(' ').append(attribute.getQualifiedName()).append("=\"")
                .append(escape(attribute.getValue(), true)).append('"');
        }
        return sb.append(empty ? "/>" : ">").toString();
    }

    private static void appendNamespace(StringBuffer sb, String prefix, String uri)
    {
        sb.append(" xmlns");
        // An empty prefix declares the default namespace, as xmlns="uri".
        if (prefix.length() > 0)
            sb.append(':').append(prefix);
        sb.append("=\"").append(escape(uri, true)).append('"');
    }

    private static String endTag(Element element)
    {
        return "</" + element.getQualifiedName() + ">";
    }

    private static String escape(String text, boolean attribute)
    {
        StringBuffer sb = new StringBuffer();
        for (int n = 0; n < text.length(); n++)
        {
            char c = text.charAt(n);
            switch (c)
            {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                // Quotes are escaped only in attribute values and apostrophes pass through, so a<b
                // & "c" in text becomes a&lt;b &amp; "c".
                case '"': sb.append(attribute ? "&quot;" : "\""); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
