/*
 * Broadcasts one stream of XML parse events to several per-target engines, so a single pass over
 * the input feeds every output. Each event call and each lifecycle call (close, setErrorHandler,
 * setEnvironment) walks the engines list in list order and forwards the call unchanged. An
 * exception from one engine ends the loop, so later engines never see that event. The composite
 * has no writer or processor of its own, so writeResults, writeResult and getDocuments reach into
 * each child instead.
 */
package com.selverix.transform.kernel;

import com.selverix.transform.ErrorHandler2;
import com.selverix.transform.LicenseException;
import com.selverix.transform.kernel.actions.ActionProcessor;
import com.selverix.transform.kernel.output.CobolOutputException;
import com.selverix.transform.kernel.output.OutputWriter;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.transform.Result;

import org.w3c.dom.Document;
import org.xml.sax.Attributes;

public class CompositeEngine implements XmlEventSink
{
    /**
     * Child engines in the order the factory built them, one per mapping target; an index here is
     * the same index in the getDocuments array.
     */
    private List engines;
    private FunctionRegistry environment = null;

    /**
     * The factory calls this when a template yields more than one target. The list is stored as
     * given, not copied.
     */
    protected CompositeEngine(List engines)
    {
        this.engines = engines;
    }

    public void startElement(Integer hashcode, String namespaceURI, String localName, String qName, Attributes attributes)
            throws LicenseException, CobolOutputException
    {
        for(Iterator it = engines.iterator(); it.hasNext();)
        {
            XmlEventSink engine = (XmlEventSink)it.next();
            engine.startElement(hashcode, namespaceURI, localName, qName, attributes);
        }

    }

    public void characters(char ch[], int start, int length)
    {
        for(Iterator it = engines.iterator(); it.hasNext();)
        {
            XmlEventSink engine = (XmlEventSink)it.next();
            engine.characters(ch, start, length);
        }

    }

    public void endElement(Integer hashcode, String namespaceURI, String localName, String qName)
            throws LicenseException, CobolOutputException
    {
        for(Iterator it = engines.iterator(); it.hasNext();)
        {
            XmlEventSink engine = (XmlEventSink)it.next();
            engine.endElement(hashcode, namespaceURI, localName, qName);
        }

    }

    public void endDocument()
            throws LicenseException, CobolOutputException
    {
        for(Iterator it = engines.iterator(); it.hasNext();)
        {
            XmlEventSink engine = (XmlEventSink)it.next();
            engine.endDocument();
        }

    }

    /**
     * This does nothing, and getOutputHandler returns null, because each child keeps the writer it
     * was given at creation. Callers reach the writers through writeResult or writeResults.
     */
    public void setOutputHandler(OutputWriter handler)
    {
    }

    public OutputWriter getOutputHandler()
    {
        return null;
    }

    public void setProcessor(ActionProcessor processor)
    {
    }

    public String getName()
    {
        return null;
    }

    public void setPipeline(boolean isPipeline)
    {
    }

    public void close()
    {
        for(Iterator it = engines.iterator(); it.hasNext();)
        {
            XmlEventSink engine = (XmlEventSink)it.next();
            engine.close();
        }

    }

    /**
     * Looks up each child's getName() in resultMap; a child with no entry gets setResult(null).
     * For example, children A and B with map {A: r1} give A r1 and B null.
     */
    public void writeResults(Map resultMap)
    {
        for(int i = 0, size = engines.size(); i < size; i++)
        {
            XmlEventSink engine = (XmlEventSink)engines.get(i);
            Result result = (Result)resultMap.get(engine.getName());
            engine.getOutputHandler().setResult(result);
        }

    }

    public void writeResult(Result result)
    {
        for(int i = 0, size = engines.size(); i < size; i++)
        {
            XmlEventSink engine = (XmlEventSink)engines.get(i);
            engine.getOutputHandler().setResult(result);
        }

    }

    /**
     * Only ElementBuilder children contribute a document; others leave null. For example, children
     * [TransformStep, ElementBuilder] give [null, doc].
     */
    public Document[] getDocuments()
    {
        Document docs[] = new Document[engines.size()];
        for(int i = 0; i < engines.size(); i++)
        {
            XmlEventSink engine = (XmlEventSink)engines.get(i);
            if(engine instanceof ElementBuilder)
                docs[i] = ((ElementBuilder)engine).document;
            else
                docs[i] = null;
        }

        return docs;
    }

    @Override
    public void setErrorHandler(ErrorHandler2 errorHandler)
    {
        for(Iterator it = engines.iterator(); it.hasNext();)
        {
            XmlEventSink engine = (XmlEventSink)it.next();
            engine.setErrorHandler(errorHandler);
        }

    }

    /**
     * Kept here and pushed to every child, so all targets share one registry.
     */
    @Override
    public void setEnvironment(FunctionRegistry env)
    {
        environment = env;
        for(Iterator it = engines.iterator(); it.hasNext();)
        {
            XmlEventSink engine = (XmlEventSink)it.next();
            engine.setEnvironment(env);
        }
        
    }
}
