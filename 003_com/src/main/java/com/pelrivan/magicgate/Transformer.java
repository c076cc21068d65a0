package com.pelrivan.magicgate;

import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.Source;

import org.w3c.dom.Document;
import org.xml.sax.ContentHandler;

/**
 *  Compiled transform template
 */
public interface Transformer {

    /**
     *  transform Source
     *
     *@param  src                          source
     *@exception  ValidationException2     transform error
     */
    public void transform(Source src) throws ValidationException2;

    /**
     *  transform Source To Result
     *
     *@param  src                          source
     *@param  result                       result
     *@exception  ValidationException2     transform error
     */
    public void transformToResult(Source src, Result result) throws ValidationException2;

    /**
     *  execute transform with parameters
     *
     *@param  src                          source
     *@param  params                       parameters
     *@exception  ValidationException2     transform error
     */
    public void transformWithParameters(Source src, Map params) throws ValidationException2;

    /**
     *  set and parameter by name
     *
     *@param  name                         parameter name
     *@param  value                        parameter value
     *@exception  ValidationException2     parameter error
     */
    public void setParameter(String name, Object value) throws ValidationException2;


    /**
     *  add parameter with map ,key is parameterName, value is parameterValue
     *
     *@param  params                       parameters
     *@exception  ValidationException2     parameter error
     */

    public void addParameters(Map params) throws ValidationException2;



    /**
     *  get parameter with key
     *
     *@param  key                          parameter name
     *@return                              The paramter value
     *@exception  ValidationException2     parameter error
     */
    public String getParameter(String key) throws ValidationException2;



    /**
     *  get all parameters
     *
     *@return                              The paramters
     *@exception  ValidationException2     parameter error
     */
    public Map getParameters() throws ValidationException2;



    /**
     *  set an output property
     *
     *@param  key                          property name
     *@param  value                        property value
     *@exception  ValidationException2     property error
     */
    public void setOutputProperty(String key, String value) throws ValidationException2;



    /**
     *  get result as document
     *
     */
    public Document getDocument();
    
    /**
     *  get result as Documents
     */
    public Document[] getDocuments();


    /**
     *  Get the associated Content Handler
     */
    public ContentHandler getContentHandler();

    
    /**
     * Unlike transformToResult, this takes no Source and declares no checked exception.
     */
    public void transformTo(Result result);
    
    /**
     * Unlike addParameters and transformWithParameters, this declares no ValidationException2, so
     * parameter problems cannot surface as a checked exception here.
     */
    public void setParameters(Map params);
    
    /**
     * The listener receives TransformException instances. ErrorHandler2.handle may rethrow them
     * rather than absorb them.
     */
    public void setErrorListener(ErrorHandler2 listener);
    

}
