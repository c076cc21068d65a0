/*
 * Writes a tree of EDIElement nodes as indented XML-style text. Each element becomes a tag holding
 * its node value, with its children on their own lines one indent level deeper. Nodes that are not
 * EDIElement produce no output.
 */
package com.selverix.transform.util.xml;

import com.selverix.transform.tree.EDIElement;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.w3c.dom.Node;

public class EDIElementOutputter {
    private static final int DEFAULT_INDENT_SIZE = 4;
    private static final String INDENT_SPACE = " ";
    private String LINE_SEPARATOR = "\r\n";
    private int indentSize = DEFAULT_INDENT_SIZE;
    /**
     * Current nesting depth, raised while children are written and restored afterwards.
     */
    private int currentIndent = 0;
    public EDIElementOutputter(){

    }
    public EDIElementOutputter(int indentSize){
        this.indentSize = indentSize;
    }

    public void output(Node node, Writer writer)
            throws IOException{
        if(!(node instanceof EDIElement))
            return;
        EDIElement element = (EDIElement)node;
        String name = element.getNodeName();
        String value = element.getNodeValue();
        String indent = makeIndent(currentIndent);
        int count =element.getLength();

        writer.write(indent + "<");
        writer.write(name);
        // An element with no value and no children is written as "<name/>".
        if((value == null || value.length() == 0) && count == 0)
            writer.write("/>");
        else{
            writer.write(">");
            if(value != null)
                writer.write(value);
            if(count > 0){
                writer.write(LINE_SEPARATOR);
                currentIndent ++;
                for(int i=0; i < count; i++){
                    Node child = element.item(i);
                    output(child, writer);
                    writer.write(LINE_SEPARATOR);
                }
                currentIndent --;
                // With the default size, a child at depth 1 gets four spaces, giving "<a>\r\n
                // <b/>\r\n</a>".
                writer.write(indent);
            }
            writer.write("</");
            writer.write(name);
            writer.write(">");
        }
        writer.flush();
    }

    public void output(Node node, OutputStream outputStream)
            throws IOException{
        // The wrapping writer uses the platform default charset.
        output(node, new OutputStreamWriter(outputStream));
    }

    private String makeIndent(int indent){
        StringBuffer sb = new StringBuffer(32);
        // The indent is depth times indentSize spaces, so depth 2 with the default gives eight.
        for(int i=0; i < indent; i++)
            for(int j=0; j < this.indentSize; j++)
                sb.append(INDENT_SPACE);
        return sb.toString();
    }
}
