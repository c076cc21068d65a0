/*
 * Declares what a dictionary node must offer: its name, id and required flag, export as a JDOM
 * element, matching of parser input, and formatting of output from a DOM source node.
 */
package com.selverix.transform.dictionary;

import com.selverix.transform.kernel.output.AbstractEdiWriter;
import com.selverix.transform.kernel.output.EdiWriteException;
import com.selverix.transform.parser.EdiInputException;
import com.selverix.transform.parser.EdiParser;

import java.io.IOException;

import org.jdom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public interface DictionaryEntry {
    public String getName();

    public String getId();

    public boolean isRequired();

    public Element toElement() throws EdiDefinitionException;

    /**
     * Both parseInput and formatOutput return an int whose meaning is left to each implementation,
     * alongside the exceptions declared here.
     */
    public int parseInput(EdiParser inputGen, int localLevel)
        throws
            EdiDefinitionException,
            EdiInputException,
            SAXException,
            IOException;

    public int formatOutput(
        AbstractEdiWriter invoiceGen,
        Node source,
        StringBuffer notYetProcessed,
        int minSegments,
        boolean bottomPass,
        boolean pushResult,
        boolean xlifAware)
        throws EdiDefinitionException, EdiWriteException;
}
