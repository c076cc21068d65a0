/*
 * Contract for an engine fed SAX-like element events tagged with an Integer hashcode. Setup calls
 * supply its processor, output handler, error handler, running environment and pipeline mode.
 * GroupEngine implements it to broadcast to several engines.
 */
package com.selverix.transform.kernel;

import com.selverix.transform.ErrorHandler;
import com.selverix.transform.TransformException;
import com.selverix.transform.kernel.output.OutputException;
import com.selverix.transform.kernel.output.OutputHandler;
import com.selverix.transform.kernel.process.Processor;

import org.xml.sax.Attributes;

public interface IEngine {
	void startElement(
			Integer parentHashcode, String namespaceURI, 
			String localName, String qName, Attributes attributes)
			throws TransformException, OutputException;
	
	/**
	 * Unlike the element and document callbacks, this declares no checked exceptions.
	 */
	void characters(char[] ch, int start, int length);
	
	void endElement(Integer hashcode, String namespaceURI, 
			String localName, String qName)
			throws TransformException, OutputException;

	void endDocument() throws TransformException, OutputException;
	
	void setProcessor(Processor processor);
	
	void setOutputHandler(OutputHandler handler);
	
	/**
	 * GroupEngine calls setResult on this, so it must be non-null before results are assigned.
	 */
	OutputHandler getOutputHandler();
	
	void setErrorHandler(ErrorHandler errorHandler);
	
	void setRunningEnv(RunningEnv env);

	void setPipeline(boolean isPipeline);

	void reset();

	/**
	 * GroupEngine.setNewResultMap uses this value as the key for looking up the engine's Result.
	 */
	String getID();
}
