package com.selverix.transform.kernel;

import com.selverix.transform.LicenseException;
import com.selverix.transform.ErrorHandler2;
import com.selverix.transform.kernel.output.CobolOutputException;
import com.selverix.transform.kernel.output.OutputWriter;

import org.xml.sax.Attributes;

/**
 * The ElementHandler interface provides the basic API for all XML related
 * streamers.
 */
public interface XmlEventSink {

        /**
         * The streamers handle characters into texbuffers
         */
	public void characters(final char[] ch, final int start, final int length);

	/**
	 * The streamers handle startElements into actionmaps
	 */
	public void startElement(final Integer hashcode, final String namespaceURI,
			final String localName, final String qName,
			final Attributes attributes) throws LicenseException,
			CobolOutputException;


	/**
	 * Closes the element with the given key; end actions are looked up by this same key.
	 */
	public void endElement(Integer hashcode, String namespaceURI,
			String localName, String qName) throws LicenseException,
			CobolOutputException;

	/**
	 * Processes the collected data.
	 */
	public void process() throws LicenseException, CobolOutputException;


        /**
         * Resets all values held by the handler
         */
	public void reset();


	/**
	 * Sets the processor whose elements are cleared on reset.
	 */
	public void setListener(
			final com.selverix.transform.kernel.actions.ActionProcessor listener);


	public void setHandler(final OutputWriter handler);


	public OutputWriter getHandler();


	public void setErrorHandler(ErrorHandler2 aErrorHandler);


	public void setEnvironment(FunctionRegistry environment);


	public void setEnabled(boolean enabled);


	/**
	 * Returns the name of the target this handler works for.
	 */
	public String getName3();

}
