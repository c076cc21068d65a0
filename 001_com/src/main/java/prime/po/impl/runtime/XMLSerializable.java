package prime.po.impl.runtime;

import org.xml.sax.SAXException;

/**
 * This interface marks objects that are capable of writing back itself
 * to XML. <br>
 * The serialization proceeds in the following fashion (a bit simplified):
 * <pre>
 * 1. copy content of attributedProperties to manager
 * 2. serializeURIs( m )
 * 3. serializeAttributes( m )
 * 4. serializeBody( m )
 * </pre>
 */
public interface XMLSerializable extends com.sun.xml.bind.JAXBObject {

    /**
     * Serializes its body.
     * <p/>
     * This method can directly write to the serializer, but it's also allowed
     * to pass the serializer to descendant object and let them do writing.
     * Or doing both.
     *
     * @param target serializer that receives the body
     */
    void serializeBody(XMLSerializer target) throws SAXException;

    /**
     * Marshals attributes. StartElement event will be sent immediately after this
     * method.
     *
     * @param target serializer that receives the attributes
     */
    void serializeAttributes(XMLSerializer target) throws SAXException;

    /**
     * Serializes namespace URIs used by this object to the serializer.
     *
     * @param target serializer that will receive URIs used by this object.
     */
    void serializeURIs(XMLSerializer target) throws SAXException;
}
