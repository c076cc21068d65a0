package prime.po.impl.runtime;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Receives SAX events during the unmarshalling
 * and direct them to the unmarshalling mechanism.
 * <p/>
 * This interface is very similar to SAX2 ContentHandler except
 * that the document object is implicitly defined, and
 * that exceptions are thrown only from the handler itself.
 */
public interface UnmarshallingEventHandler {

    /**
     * Returns the Java object being passed the events.
     */
    Object owner();

    /**
     * Called at the end of each child element parsed.
     */
    void leaveChild(int nextState) throws SAXException;

    /**
     * Called when an attribute starts.
     */
    void enterAttribute(String uri, String localname, String qname) throws SAXException;

    /**
     * Called when an attribute ends.
     */
    void leaveAttribute(String uri, String localname, String qname) throws SAXException;

    /**
     * Handles event. See SAX2 ContentHandler for the description of parameters.
     */
    void enterElement(String uri, String localname, String qname, Attributes atts)
            throws SAXException;

    /**
     * Handles event. See SAX2 ContentHandler for the description of parameters.
     */
    void leaveElement(String uri, String localname, String qname)
            throws SAXException;

    /**
     * Handles event. See SAX2 ContentHandler for the description of parameters.
     */
    void text(String value) throws SAXException;
}
