/*
 * Static helpers for a text-to-XML transform layer. The isType*Char methods test single characters
 * against named character classes, and checkString, skipCRLF and makeIndent support the
 * surrounding line parsing. toElementName and elementToString turn arbitrary names and JDOM trees
 * into XML text, with escape quoting markup characters. The W3C DOM helpers read element children,
 * text and emptiness from parsed documents. getReader and getExceptionMessage handle opening
 * inputs and building readable messages from CascadeException chains. The class holds no state,
 * and the private constructor blocks instantiation.
 */
package com.selverix.transform.util;

import com.selverix.transform.util.xml.ParserHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.jdom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

public class SwiftToolkit {

    private SwiftToolkit() {
    }

    /**
     * Extra punctuation accepted by isTypeXChar, isTypeYChar and isTypeZChar respectively, on top
     * of the letters or digits those methods already allow; each set includes the space character.
     */
    private final static char[] XSET = {'/', '-', '?', ':', '(', ')', '.', ',', '\'', '+', '{', '}', ' '};
    private final static char[] YSET = {'.', ',', '-', '(', ')', '/', '=', '\'', '+', ':', '?', '!', '"', '%', '&', '*', '<', '>', ';', ' '};
    private final static char[] ZSET = {'.', ',', '-', '(', ')', '/', '=', '\'', '+', ':', '?', '!', '"', '%', '&', '*', '<', '>', ';', '{', '@', '#', ' '};

    public static final boolean isTypeChar(final char c, final byte type, final int lineNo) {
        if (lineNo == 0 && (c == '/' || c == ':')) {
            return false;
        }
        boolean ret = false;
        switch (type) {
            case 'n':
                ret = isTypeNChar(c);
                break;
            case 'd':
                ret = isTypeDChar(c);
                break;
            case 'h':
                ret = isTypeHChar(c);
                break;
            case 'c':
                ret = isTypeCChar(c);
                break;
            case 'a':
                ret = isTypeAChar(c);
                break;
            case 'e':
                ret = isTypeEChar(c);
                break;
            case 'x':
                ret = isTypeXChar(c);
                break;
            case 'y':
                ret = isTypeYChar(c);
                break;
            case 'z':
                ret = isTypeZChar(c);
                break;
        }
        return ret;
    }

    public static final boolean isTypeNChar(final char c) {
        return Character.isDigit(c);
    }

    /**
     * Only checks the characters; the single-comma rule for this class is enforced separately by
     * checkString.
     */
    public static final boolean isTypeDChar(final char c) {
        return Character.isDigit(c) || c == ',';
    }

    public static final boolean isTypeCChar(final char c) {
        return Character.isUpperCase(c) || Character.isDigit(c);
    }

    public static final boolean isTypeAChar(final char c) {
        return Character.isUpperCase(c);
    }

    /**
     * Upper-case hexadecimal only: 'a' to 'f' are rejected.
     */
    public static final boolean isTypeHChar(final char c) {
        return (Character.isDigit(c) || c == 'A' || c == 'B' || c == 'C'
                || c == 'D' || c == 'E' || c == 'F');
    }

    public static final boolean isTypeEChar(final char c) {
        return c == ' ';
    }

    public static final boolean isTypeXChar(final char c) {
        if (!Character.isLetter(c) && !Character.isDigit(c)) {
            for (int n = 0; n < XSET.length; n++) {
                if (c == XSET[n]) {
                    return true;
                }
            }
            return false;

        } else {
            return true;
        }
    }

    /**
     * Unlike the x and z classes, letters pass only when upper case, so 'a' is accepted only if it
     * appeared in YSET, which it does not.
     */
    public static final boolean isTypeYChar(final char c) {
        if (!Character.isUpperCase(c) && !Character.isDigit(c)) {
            for (int n = 0; n < YSET.length; n++) {
                if (c == YSET[n]) {
                    return true;
                }
            }
            return false;

        } else {
            return true;
        }
    }

    public static final boolean isTypeZChar(final char c) {
        if (!Character.isLetter(c) && !Character.isDigit(c)) {
            for (int n = 0; n < ZSET.length; n++) {
                if (c == ZSET[n]) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Advances past one line break at index: "\r\n" moves two places, a lone '\r' or '\n' one, and
     * anything else none. Indexes at or past the end are returned unchanged, so callers can call
     * it without bounds checks.
     */
    public static final int skipCRLF(String text, int index) {
        if (index >= text.length()) {
            return index;
        }
        char c = text.charAt(index);
        if (c == '\r') {
            index++;
            if (index >= text.length()) {
                return index;
            }
            c = text.charAt(index);
        }
        if (c == '\n') {
            index++;
        }
        return index;
    }

    /**
     * Returns the position of the first format error, or -1 when the text is valid; only type 'd'
     * is checked, so every other type yields -1. A 'd' value needs exactly one comma that is not
     * the first character: "12,5" gives -1, "12" gives 2 (its length), ",5" gives 0 and "1,2,3"
     * gives 3, the second comma.
     */
    public static final int checkString(String text, byte type) {
        int errorIndex = -1;
        switch (type) {
            case 'd':
                int index = text.indexOf(',');
                if (index == -1) {
                    errorIndex = text.length();
                    break;
                } else if (index == 0) {
                    errorIndex = 0;
                    break;
                } else {
                    index = text.indexOf(',', index + 1);
                    if (index != -1) {
                        errorIndex = index;
                    }
                }
                break;
        }
        return errorIndex;
    }

    /**
     * Four spaces per level, used by elementToString to indent nesting; level 2 gives eight
     * spaces.
     */
    public static final String makeIndent(int indent) {
        char[] s = new char[indent * 4];
        Arrays.fill(s, ' ');
        return new String(s);
    }

    /**
     * Prefixes '_' when the first character cannot start an XML name, then replaces each invalid
     * later character and every ':' with '_', so the result has no namespace prefix. Because the
     * loop starts at 1 after prefixing, the original first character is also checked: "1a:b"
     * becomes "_1a_b". An empty name fails at charAt(0).
     */
    public static String toElementName(String name) {
        if (!org.jdom.Verifier.isXMLNameStartCharacter(name.charAt(0))) {
            name = '_' + name;
        }
        char[] cs = name.toCharArray();

        for (int n = 1; n < cs.length; n++) {
            if (!org.jdom.Verifier.isXMLNameCharacter(cs[n]) || cs[n] == ':') {
                cs[n] = '_';
            }
        }
        return new String(cs);
    }

    public static String elementToString(Element root) {
        return elementToString(root, 0);
    }

    /**
     * Children are rendered first so the method knows whether the element is empty. With no text
     * and no children it writes "<name .../>"; otherwise text follows the start tag directly, and
     * children go on their own lines, with the end tag re-indented to this level. Every element
     * ends with '\n'.
     */
    private static String elementToString(Element ele, int level) {
        String indent = makeIndent(level);
        StringBuffer sb = new StringBuffer(indent);
        String name = ele.getName();

        sb.append("<").append(name);
        java.util.List att = ele.getAttributes();
        if (att != null) {
            Iterator iter = att.iterator();
            while (iter.hasNext()) {
                org.jdom.Attribute attribute = (org.jdom.Attribute) iter.next();
                sb.append(" ").append(attribute.getName()).append("=\"").append(escape(attribute.getValue())).append("\"");
            }
        }

        StringBuffer childBuffer = new StringBuffer();
        Iterator iter = ele.getChildren().iterator();
        while (iter.hasNext()) {
            Element e = (Element) iter.next();
            childBuffer.append(elementToString(e, level + 1));
        }
        String child = childBuffer.toString();
        String text = ele.getText();
        if (text.length() == 0 && child.length() == 0) {
            sb.append("/>\n");
        } else {
            sb.append(">").append(escape(text));
            if (child.length() > 0) {
                sb.append("\n").append(child).append(indent);
            }
            sb.append("</").append(name).append(">\n");
        }
        return sb.toString();
    }

    /**
     * Replaces the XML markup characters with their entity references.
     */
    private static String escape(String s) {
        // '&' is replaced first; doing it later would turn the '&' of the new entities into
        // "&amp;lt;" and similar.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Returns the first direct element child whose node name equals name, or null; text, comment
     * and deeper nodes are ignored.
     */
    public static org.w3c.dom.Node getChild(org.w3c.dom.Node parent, String name) {
        NodeList children = parent.getChildNodes();
        int length = children.getLength();
        for (int n = 0; n < length; n++) {
            org.w3c.dom.Node child = children.item(n);
            if (child.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
                if (name.equals(child.getNodeName())) {
                    return child;
                }
            }
        }
        return null;
    }

    public static java.util.List getChildren(org.w3c.dom.Node parent, String name) {
        java.util.List list = new ArrayList();
        NodeList children = parent.getChildNodes();
        int length = children.getLength();
        for (int n = 0; n < length; n++) {
            org.w3c.dom.Node child = children.item(n);
            if (child.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
                if (name.equals(child.getNodeName())) {
                    list.add(child);
                }
            }
        }
        return list;
    }

    public static java.util.List getChildren(org.w3c.dom.Node parent) {
        java.util.List list = new ArrayList();
        NodeList children = parent.getChildNodes();
        int length = children.getLength();
        for (int n = 0; n < length; n++) {
            org.w3c.dom.Node child = children.item(n);
            if (child.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
                list.add(child);
            }
        }
        return list;
    }

    /**
     * Returns only the first direct text node's value, so text split by a child element or a CDATA
     * section is not joined; null when there is no text node.
     */
    public static String getText(org.w3c.dom.Node node) {
        NodeList children = node.getChildNodes();
        int length = children.getLength();
        for (int n = 0; n < length; n++) {
            org.w3c.dom.Node child = children.item(n);
            if (child.getNodeType() == org.w3c.dom.Node.TEXT_NODE) {
                return child.getNodeValue();
            }
        }
        return null;
    }

    /**
     * True when no attribute and no direct text node has a non-empty value and every element child
     * is itself allNull, checked recursively. Whitespace-only text counts as content, so an
     * element holding just a newline is not all null.
     */
    public static boolean allNull(org.w3c.dom.Node node) {
        if (!allNullAttributes(node)) {
            return false;
        }
        NodeList children = node.getChildNodes();
        int length = children.getLength();
        for (int n = 0; n < length; n++) {
            org.w3c.dom.Node child = children.item(n);
            short type = child.getNodeType();
            if (type == org.w3c.dom.Node.TEXT_NODE) {
                String value = child.getNodeValue();
                if (value != null && value.length() > 0) {
                    return false;
                }
            } else if (type == org.w3c.dom.Node.ELEMENT_NODE) {
                if (!allNull(child)) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean allNullAttributes(org.w3c.dom.Node node) {
        if (node.hasAttributes()) {
            NamedNodeMap attributes = node.getAttributes();
            int length = attributes.getLength();
            for (int n = 0; n < length; n++) {
                String value = attributes.item(n).getNodeValue();
                if (value != null && value.length() > 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Resolves the name through ParserHelper.getSystemID, opens it as a URL, and wraps the stream
     * with the platform default charset. The caller owns the returned reader and must close it.
     */
    public static Reader getReader(String fileName) throws IOException {
        String url = ParserHelper.getSystemID(fileName);
        InputStream in = new URL(url).openStream();
        return new InputStreamReader(in);
    }

    /**
     * Walks the chain through getTrace, adding each non-blank display message on its own line,
     * then appends the message of the first throwable that is not a CascadeException. A leading
     * "Code(...): " is stripped, so "Code(12): bad file" becomes "bad file".
     */
    public static String getExceptionMessage(Throwable ex) {
        StringBuffer sb = new StringBuffer();
        while (ex instanceof com.selverix.transform.CascadeException) {
            com.selverix.transform.CascadeException cex = (com.selverix.transform.CascadeException) ex;
            String display = cex.getDisplayMessage();
            if (display.trim().length() > 0) {
                sb.append(display).append('\n');
            }
            ex = cex.getTrace();
        }
        // The trailing newline is removed only when the chain ended in null; if a final throwable
        // has a null message, the newline left by the last display message stays.
        if (ex != null) {
            String display = ex.getMessage();
            if (display != null) {
                if (display.startsWith("Code(")) {
                    int index = display.indexOf("): ");
                    if (index != -1) {
                        display = display.substring(index + 3);
                    }
                }
                sb.append(display);
            }
        } else if (sb.length() > 0) {
            // drop the trailing newline
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }
}
