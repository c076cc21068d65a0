/*
 * Represents a user-defined block of a SWIFT message dictionary, built from an XML element that
 * carries an ID attribute and whose first Loop child, if any, does the field work. The ID names
 * the element the parser opens and closes around input, and the node looked up when producing
 * output. Output wraps whatever the loop renders in '{3:' and '}', and a block with no content
 * yields an empty string.
 */
package com.selverix.transform.dictionary;

import com.selverix.transform.kernel.output.SwiftOutputException;
import com.selverix.transform.parser.SwiftParser;
import com.selverix.transform.parser.SwiftInputException;
import com.selverix.transform.util.SwiftToolkit;

import java.util.Iterator;

import org.jdom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class SwiftDictionaryUser implements SwiftDictionaryLoopParent
{
    /**
     * Parent dictionary; getPath builds on its path and the constructor's error message reports
     * it.
     */
    private SwiftDictionary dictionary; //父节点
    private String id; //用户自定义域ID
    private SwiftDictionaryLoop dicLoop; //不可重复域

    public SwiftDictionaryUser(
        SwiftDictionary dictionary,
        Element element) throws SwiftDictionaryException
    {
        this.dictionary = dictionary;

        //取得用户自定义域ID
        this.id = element.getAttributeValue("ID");
        // A missing ID fails construction, since getPath, the parser events and the output lookup
        // all depend on it.
        if (id == null)
            throw new SwiftDictionaryException("ERROR",
                "transform.msg.swift.dictionary.id.null",
                new String[] { dictionary.getPath(), "USER" });

        //读取不可重复域
        readDicLoop(element);
    }

    //读取不可重复域
    private void readDicLoop(Element element) throws SwiftDictionaryException
    {
        // Only the first Loop child is read and the break ignores any later ones; with none,
        // dicLoop stays null and both input and output skip the loop.
        for (Iterator iter = element.getChildren("Loop").iterator();
            iter.hasNext();)
        {
            Element ele = (Element)iter.next();

            this.dicLoop = new SwiftDictionaryLoop(this, ele);
            break;
        }
    }

    //取得路径
    public String getPath()
    {
        // Example: a parent path 'D' and ID 'U' give 'D/U'.
        return new StringBuffer()
            .append(dictionary.getPath())
            .append("/")
            .append(id)
            .toString();
    }

    //开始解析输入字串
    public void startParsingInput(SwiftParser parser)
        throws SwiftDictionaryException,
            SwiftInputException,
            SwiftTypeVerifyingException,
            SAXException
    {
        // Opens an element named by the ID; endParsingInput closes the same name, so the two calls
        // must be paired to keep the parser's nesting balanced.
        parser.startElement(id);
    }

    //解析输入字串
    public void parseInput(
        SwiftParser parser,
        String tag,
        String text,
        int row,
        int col)
        throws SwiftDictionaryException,
            SwiftInputException,
            SwiftTypeVerifyingException,
            SAXException
    {
        // Without a loop, incoming tags are dropped without error.
        if (dicLoop != null)
        {
            dicLoop.parseInput(parser, tag, text, row, col);
        }
    }

    //结束解析输入字串
    public void endParsingInput(SwiftParser parser)
        throws SwiftDictionaryException,
            SwiftInputException,
            SwiftTypeVerifyingException,
            SAXException
    {
        parser.endElement(id);
    }

    //解析PROCESSED_XML转成SWIFT字串
    public String parseOutput(Node tree)
        throws SwiftDictionaryException,
            SwiftOutputException,
            SwiftTypeVerifyingException
    {
        StringBuffer output = new StringBuffer();

        // The header is exactly three characters; the length check at the end relies on that.
        output.append("{3:");

        //取得对应的PROCESSED_XML节点
        for (Iterator iter = SwiftToolkit
            .getChildren(tree, SwiftToolkit.toElementName(id))
            .iterator();
            iter.hasNext();
            )
        {
            Node user = (Node)iter.next();

            if (dicLoop != null)
            {
                //不可重复域
                String loop = dicLoop.parseRawOutput(user);
                // Empty loop output adds nothing, so a node without content leaves the block
                // unchanged.
                if (loop.length() > 0)
                {
                    output.append(loop);
                }
            }
        }

        output.append("}");

        //若无内容则非USER块
        if (output.length() == 4) return "";

        return output.toString();
    }

    public String toString()
    {
        try {
            // Exceptions from toString(int) are returned as their text, because Object.toString
            // cannot throw checked exceptions.
            return toString(0);
        } catch (Exception ex) {
            return ex.toString();
        }
    }

    public String toString(int indent)
        throws SwiftDictionaryException
    {
        String ind = SwiftToolkit.makeIndent(indent);

        StringBuffer sb = new StringBuffer();

        //缩进
        sb.append(ind);

        //标签
        sb.append("<").append("USER").append(" ");
        sb.append("ID").append("=\"").append(id).append("\">\n");

        if (dicLoop != null)
        {
            // The nested loop is indented one level deeper than the surrounding USER tags.
            sb.append(dicLoop.toString(indent + 1));
        }

        //缩进
        sb.append(ind);

        //标签
        sb.append("</").append("USER").append(">\n");

        return sb.toString();
    }

    //取得用于GUI显示的XML字典
    public Element getGuiDictionary() throws SwiftDictionaryException
    {
        // The element name uses the same toElementName conversion that parseOutput uses to find
        // the node.
        Element dic = new Element(SwiftToolkit.toElementName(id));

        if (dicLoop != null)
        {
            dic.addContent(dicLoop.getGuiDictionary());
        }

        return dic;
    }
}
