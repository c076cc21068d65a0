package prime.po.impl.runtime;

import javax.xml.bind.UnmarshallerHandler;
import javax.xml.bind.ValidationEvent;

import org.xml.sax.SAXException;

/**
 * This handler is meant to consume events from Unmarshaller,
    intercept and forward them to the SAXUnmarshllerHandler, which sorts
    out the unmarshalled object, recovers from errors, ignore/accept
    events and so on.
    So SAXUnmarshllerHandler can sort of registered as a listener
    to the Unmarshaller, just like another ValidationEventHandler.
 */
public interface SAXUnmarshallerHandler extends UnmarshallerHandler {
    /**
     * Receives a validation event raised while unmarshalling; canRecover says whether processing
     * could continue past it.
     */
    void handleEvent( ValidationEvent event, boolean canRecover ) throws SAXException;
}
