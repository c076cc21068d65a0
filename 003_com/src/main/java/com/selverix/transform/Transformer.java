/*
 * Contract for a transformer returned by TransformEngine.createTransformer. Callers set output,
 * parameters, properties and an error handler, then run one of the transform variants: one takes a
 * single source, others add a result or parameters, one takes parameters with a result, and one
 * takes maps of sources and outputs. The DOM documents produced can then be read back singly or as
 * an array.
 */
package com.selverix.transform;

import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.Source;

import org.w3c.dom.Document;
import org.xml.sax.ContentHandler;

/**
 * The interface to a transformer.
 * 
 *
 */
public interface Transformer
{	
	public ContentHandler getContentHandler();
	public void setOutput(Result result);
	public void setParameters(Map parameters);
	public void setErrorHandler(ErrorHandler2 errorHandler);
	/**
	 * Every transform, parameter and property method declares LicenseException, a
	 * TransformException subtype, as its checked exception.
	 */
	public void transform(Source source) throws LicenseException;
    public void transformTo(Source source, Result result) throws LicenseException;
    public void transformWithParams(Source source, Map params) throws LicenseException;
    public void transformParamsTo(Map params, Result result) throws LicenseException;
    public void transformMaps(Map sources, Map outputs) throws LicenseException;
    public void setParameter(String key, Object value) throws LicenseException;
    public void setOutputParameters(Map params) throws LicenseException;
    public String getProperty(String key) throws LicenseException;
    public Map getParameterMap() throws LicenseException;
    public void setProperty(String key, String value) throws LicenseException;
    public Document getDocument();
    public Document[] getDocuments();
}
