package prime.po.impl.runtime;

import com.sun.msv.grammar.Grammar;

import javax.xml.bind.JAXBException;

/**
 * This interface provides interface by which JAXB RI's runtime can
 * touch the grammar-specific information. <br>
 * An instance of this class is created per JAXBContext. It's important to
 * remember that ValidatableObject and user-visible objects are in many-to-one
 * relationship. That is, multiple JAXBContext may find the same Java bean
 * in its content tree.
 */
public interface GrammarInfo {
    /**
     * Creates a new instance of UnmarshallingEventHandler that can process
     * the specified element.
     */
    UnmarshallingEventHandler createUnmarshaller(String uri,
                                                 String localname, UnmarshallingContext context);

    /**
     * Looks for the default implementation for the given java type T.
     * In JAXB Java-XML binding, elements always point to their content
     * through the references of the java type T, not the implementation class
     * ValidatableObject. Therefore by the time the unmarshaller encounters
     * an element, the content object for this element maybe already present.
     * <p/>
     * This method is used to decide if a new object should be created or not
     * when a start tag of an element is seen.
     *
     * @return null if there's no implementation, or the implenmentation class.
     */
    Class getDefaultImplementation(Class clazz);

    /**
     * By checking the namespace URI and the local name for an element, decides
     * if such element exists in the content tree (that is, sort of a
     * "fast version of Verifier"). If so, returns the implementation
     * class that corresponds to it.
     * This method is used to determine the event handler for the root element.
     *
     * @return null if not recognized, the implementation class if recognized.
     */
    Class getRootElement(String uri, String localname);

    /**
     * Returns true if this grammar can recognize an element with the
     * given name.
     */
    boolean recognize(String uri, String localname);

    /**
     * Gets the list of probe point objects.
     */
    String[] getProbePoints();

    /**
     * Gets the implemented Grammar.
     *
     * @throws JAXBException if there's no grammar to return.
     */
    Grammar getGrammar() throws JAXBException;

    /**
     * Tests if the given object is an XMLSerializable object and returns it
     * as if those.
     *
     * @return null if not XMLSerializable.
     */
    XMLSerializable castToXMLSerializable(Object o);

    /**
     * Tests if the given object is a ValidatableObject (and hence
     * an XMLSerializable as well) object and returns it
     * as if those.
     *
     * @return null if not ValidatableObject.
     */
    ValidatableObject castToValidatableObject(Object o);
}
