/*
 * Turns a failure during the marshaller's print conversion into an error event and reports it to
 * the serializer. An exception that is already a SAXException is rethrown unchanged.
 */
package prime.po.impl.runtime;

import javax.xml.bind.ValidationEvent;
import javax.xml.bind.helpers.PrintConversionEventImpl;
import javax.xml.bind.helpers.ValidationEventLocatorImpl;

import org.xml.sax.SAXException;

public class Util {

    /**
     * marshaller only
     */
    public static void handlePrintConversionException(
            Object caller, Exception e, XMLSerializer serializer )
            throws SAXException {

        // A SAXException passes straight through, so it is never wrapped again as a conversion
        // error.
        if (e instanceof SAXException)
            throw (SAXException) e;

        // The caller becomes the event's locator, so the report points at the object that failed
        // to print.
        ValidationEvent ve = new PrintConversionEventImpl(ValidationEvent.ERROR,
                e.getMessage(),
                new ValidationEventLocatorImpl(caller));

        serializer.reportError(ve);
    }

}
