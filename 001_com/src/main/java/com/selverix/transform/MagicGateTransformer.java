package com.selverix.transform;

import com.selverix.transform.parser.FormatParser;

import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.Source;

import org.w3c.dom.Document;
import org.xml.sax.ContentHandler;

/**
 * This interface provides the transforamtion function for the transformation implemented in e-Pik. A
 * TransformFactory is used to create instances of this interface. Methods are
 * provided for setting the parameters in the transformer, and performing the
 * transformation on a Source. see
 * {@link com.selverix.transform.kernel.TemplateTransformer TemplateTransformer} for implementation details.
 *
 */
public interface MagicGateTransformer {

    /**
     * Lets SAX events be pushed straight into the transformer when it sits in a pipeline instead
     * of being driven by transform.
     */
    public ContentHandler getHandler();

    /**
     * The single-argument transform writes to the result set here, given either as a JAXP Result
     * or as a Map.
     */
    public void setResult(Result aResult);

    public void setResult(Map aResult);

    /**
     * CascadeExceptions raised during transformation are passed to this handler.
     */
    public void setErrorHandler(com.selverix.transform.ErrorHandler anErrorHandler);

    /**
     * Transforms the input given by the source onto the configured result.
     * Convenience use of this method causes an InputHandler to be created to
     * handle the transformation sequence of standard Input/Template/Output.
     * However this Transformer is also a ContentHandler can be used for
     * creation of an e-Pik pipeline. This alternate method is not bound by
     * being limited by the inputHandler but instead can be composed in arbitrary
     * configurations and/or in any configuration as can be currently archived in
     * SAX.
     * @param input The SAX InputSource to be transformed (should be only output)
     * @throws TransformException
     */
    public void transform(Source input) throws TransformException;
    /**
     * These overloads take the output explicitly; input and output may each be a JAXP object or a
     * Map.
     */
    public void transform(Source input, Result aResult) throws TransformException;
    public void transform(Source input, Map aResult) throws TransformException;
    public void transform(Map input, Result aResult) throws TransformException;
    public void transform(Map input, Map aResult) throws TransformException;

    /**
	 * Sets a named property on the transform. This property is only transitory
	 * once the call to transform is complete the property will be cleared.
	 */
	public void setProperty(String name, Object value) throws TransformException;

    /**
	 * Sets a set of named properties on the transform. This property set is only transitory
	 * once the call to transform is complete the property will be cleared.
	 */
	public void setProperties(Map properties) throws TransformException;

	/**
	 * Get a named property from the e-Pik namespace. This allows inspecting properties
	 * set by other processes before application. The properties returned here are the
	 * accumulated set of property expressions which will be applied to the whole system.
	 */
	public String getProperty(String name) throws TransformException;

	/**
	 * Get the full set of accumulated properties. This is an accumulation of all the
	 * defined properties and the ones pushed dynamically by the setProperty call. This
	 * is a clobbered definition so single values, but still with the namespaces.
	 */
	public Map getProperties() throws TransformException;

	/**
	 * Update the named property in both the transitory form and in the stored form.
	 * If the name is not prefixed by a namespace it is assumed to refer to the default
	 * namespace "epik".
	 */
	public void updateProperty(String name, String value) throws TransformException;

	/**
	 *  If the handler given is a DOMInputHandler this method will give back
	 *  the accumulated document.
	 */
	public Document getDocument();
	/**
	 * Plural form of getDocument.
	 */
	public Document[] getDocuments();

	/**
	 * Get information about all the source that the input handler has. This is an accumulation
	 * of information given by any additional sources as well as the one used for definition in
	 * the input handler process.
	 */
	public Map getSourceInfo();

	/**
	 * Get information about all the target that the output handler has. This is an accumulation
	 * of information given by any additional targets as well as the one used for definition in
	 * the output handler process.
	 */
	public Map getTargetInfo();

	/**
	 * Set an map of entity resolvers to services. Entity resolvers give a service name
	 * to SAX compile as the System Id. This allows a resolver to be setup to hook the
	 * service name.
	 */
	public void setEntityResolverMap(Map entityResolverMap);

    /**
     * retrieve the parser used for this transformation...
     *
     */
    public FormatParser getParser();

    /**
     * Reset all the properties set on the handlers configured by the services.
     */
    public void resetProperties() throws TransformException;


}
