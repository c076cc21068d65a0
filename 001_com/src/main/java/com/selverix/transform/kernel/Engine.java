/*
 * Declares the event sink a transformation drives: SAX-style callbacks (characters, keyed
 * startElement and endElement, then finish) deliver the input, and the setters wire in the
 * processor, output handler, error handler, registry and enabled flag beforehand.
 */
package com.selverix.transform.kernel;

import com.selverix.transform.ErrorHandler;
import com.selverix.transform.TransformException;
import com.selverix.transform.kernel.output.OutputException;
import com.selverix.transform.kernel.output.OutputHandler;
import com.selverix.transform.kernel.process.Processor;

import org.xml.sax.Attributes;

public interface Engine {

    public void characters(char ch[], int start, int length);
    public void startElement(Integer key, String uri, String localName, String qName, Attributes attrs) throws TransformException, OutputException;
    public void endElement(Integer key, String uri, String localName, String qName) throws TransformException, OutputException;
    public void finish() throws TransformException, OutputException;
    
    public void setProcessor(Processor processor);
    public void setOutputHandler(OutputHandler outputHandler);
    public OutputHandler getOutputHandler();
    public void setErrorHandler(ErrorHandler errorHandler);
    public void setEnvironment(TransformRegistry env);
    public void setEnabled(boolean enabled);
    /**
     * TemplateTransformer calls this before reusing the same engine for another transform.
     */
    public void reset();
    public String getID();
    


}
