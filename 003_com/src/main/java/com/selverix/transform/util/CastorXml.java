/*
 * Wraps Castor so objects can be written as SAX events or to a Writer, and read back from a
 * Reader. Only the Writer variant turns Castor's marshal and validation errors into
 * TransformException; the other two pass Castor's checked exceptions straight to the caller.
 */
package com.selverix.transform.util;

import com.selverix.transform.TransformException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.ContentHandler;

public class CastorXml {

    public static void marshal(Object object, ContentHandler handler)
            throws MarshalException, ValidationException, IOException {

        Marshaller.marshal(object, handler);
    }

    public static void marshalToWriter(Object o, Writer w)
            throws TransformException {

        try {
            Marshaller.marshal(o, w);
        } catch (MarshalException e) {
            throw new TransformException(e.getMessage(), e);
        } catch (ValidationException e) {
            throw new TransformException(e.getMessage(), e);
        }
    }

    /**
     * The mapping is driven by clazz, so the returned object is built as that class and callers
     * cast it.
     */
    public static Object unmarshal(Class clazz, Reader r, boolean validate)
            throws MarshalException, ValidationException {

        Unmarshaller unmarshaller = new Unmarshaller(clazz);
        // With validate false, Castor skips its validation step on the unmarshalled objects.
        unmarshaller.setValidation(validate);
        return unmarshaller.unmarshal(r);
    }

}
