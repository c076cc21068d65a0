/*
 * The EDIFACT form of AbstractEdiWriter. It supplies the default separators, the UNH/UNT/UNG/UNE
 * tags that trackTag and formatCounter count against, and syntax id 7, which is passed when the
 * dictionary is acquired. writeHeader reads the UNA service string from the header node's children
 * and overrides the delimiters before writing that header.
 */
package com.selverix.transform.kernel.output;

import com.selverix.transform.debug.Configure;
import com.selverix.transform.dictionary.DictionaryStructureException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EdifactWriter extends AbstractEdiWriter {

    public EdifactWriter(Configure conf) {
        super( conf );

        segmentTerminator = '\'';
        elementDelimiter = '+';
        componentDelimiter = ':';
        escapeChar = '?';
    }

    public String getHeaderTag() {
        return "UNA";
    }

    public StringBuffer writeHeader( Node header, StringBuffer buffer )
            throws DictionaryStructureException, EdiWriteException {
        // Stays a space when the fifth child is missing or empty.
        char reserved = ' ';
        NodeList children = header.getChildNodes();

        // Children 0 to 5 supply, in order, the component delimiter, element delimiter, decimal
        // mark, escape character, reserved character and segment terminator. If a child is
        // missing, has no text or has empty text, the exception is swallowed and the earlier value
        // stays.
        try {
            String value = children.item( 0 ).getFirstChild().getNodeValue();
            componentDelimiter = value.charAt( 0 );
        } catch ( Exception ignored ) {}

        try {
            String value = children.item( 1 ).getFirstChild().getNodeValue();
            elementDelimiter = value.charAt( 0 );
        } catch ( Exception ignored ) {}

        try {
            String value = children.item( 2 ).getFirstChild().getNodeValue();
            decimalMark = value.charAt( 0 );
        } catch ( Exception ignored ) {}

        try {
            String value = children.item( 3 ).getFirstChild().getNodeValue();
            escapeChar = value.charAt( 0 );
        } catch ( Exception ignored ) {}

        try {
            String value = children.item( 4 ).getFirstChild().getNodeValue();
            reserved = value.charAt( 0 );
        } catch ( Exception ignored ) {}

        try {
            String value = children.item( 5 ).getFirstChild().getNodeValue();
            segmentTerminator = value.charAt( 0 );
        } catch ( Exception ignored ) {}

        // With the defaults and a header named UNA, this gives "UNA:+.? ", and appendTerminator
        // then adds ' and also a newline when segmentLine is set. The terminator read from child 5
        // takes effect through appendTerminator.
        buffer.append(  header.getNodeName()  ).append( componentDelimiter ).append( elementDelimiter ).append( decimalMark )
                .append( escapeChar ).append( reserved );

        return appendTerminator( buffer );
    }

    protected byte getSyntaxId() {
        return 7;
    }

    protected String getMessageTag() {
        return "UNH";
    }

    protected String getTrailerTag() {
        return "UNT";
    }

    protected String getGroupTag() {
        return "UNG";
    }

    protected String getGroupTrailerTag() {
        return "UNE";
    }
}
