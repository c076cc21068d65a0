package com.selverix.transform.util;

import com.selverix.transform.CascadeException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.ContentHandler;

public class CastorHelper {

	/**
	 * @See Castor Javadoc
	 * Passes the object and the ContentHandler directly to the
	 * standard castor marshaller.
	 */
	public static void marshal(Object object, ContentHandler handler)
		throws MarshalException, ValidationException, IOException {
			
		// Exceptions from Castor pass through unchanged.
		Marshaller.marshal(object, handler);
		
	}
	
	/**
	 * This does the same as the marshal method of Castor, except that
	 * it wraps Castor's exceptions in a CascadeException.
	 * @param object
	 * @param writer
	 * @throws CascadeException
	 */
	public static void marshall(Object object, Writer writer)
		throws CascadeException {
			
		// Both Castor exceptions are wrapped with their message and kept as the cause, so callers
		// only have to handle CascadeException.
		try {
			
			Marshaller.marshal(object, writer);
			
		} catch(MarshalException e) {
			throw new CascadeException(e.getMessage(), e);	
		} catch(ValidationException e) {
			throw new CascadeException(e.getMessage(), e);
		}
		
	}
	
	/**
	 * Same as original implementation
	 * @param type
	 * @param reader
	 * @param validate
	 * @return
	 * @throws MarshalException
	 * @throws ValidationException
	 */
	public static Object unmarshall(Class type, Reader reader, boolean validate)
		throws MarshalException, ValidationException {
			
		// A new Unmarshaller per call means the validation flag applies to this call only.
		Unmarshaller unmarshaller = new Unmarshaller(type);
		unmarshaller.setValidation(validate);
		
		return unmarshaller.unmarshal(reader);
		
	}
	
}
