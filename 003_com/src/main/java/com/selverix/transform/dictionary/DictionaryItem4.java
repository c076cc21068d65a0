/*
 * Contract for a dictionary entry that can describe itself and render itself as indented XML text
 * or as a JDOM element. It can also parse entries from a transaction list starting at an index,
 * and format a DOM tree back into segment text.
 */
package com.selverix.transform.dictionary;

import java.util.List;

import org.jdom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import com.selverix.transform.kernel.output.SwiftOutputException;
import com.selverix.transform.parser.ElementNode;
import com.selverix.transform.parser.SwiftInputException;
import com.selverix.transform.parser.SwiftParser;

public interface DictionaryItem4 {
    public String getDescription();

    public String toXmlString(int indent) throws DictionaryException;

    /**
     * Returns an int; SwiftSegment returns the index of the next transaction.
     */
    public int parseTransaction(SwiftParser parser, List transactionSet, int index)
            throws DictionaryException, SwiftInputException, SwiftMatchException, SAXException;

    public int parseTransaction(ElementNode parentNode, List transactionSet, int index)
            throws DictionaryException, SwiftInputException, SwiftMatchException, SAXException;

    public String formatSegment(Node tree)
            throws DictionaryException, SwiftOutputException, SwiftMatchException;

    public Element toElement() throws DictionaryException;
}
