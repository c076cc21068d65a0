/*
 * Turns each DOM output element into a Java object. The node is first marshaled to XML text by a
 * nested XMLOutputHandler, and that text is stored or written out. The text or node is then
 * unmarshaled with Castor, XMLBeans or JAXB, chosen by template attribute variables. Those
 * variables are read once, on the first output call, and Castor mode also loads an
 * ObjectDictionary whose xsi:type attributes are merged into the element before marshaling. Errors
 * go to errorHandler, and only a CascadeException from it makes them propagate.
 */
package com.selverix.transform.kernel.output;

import com.selverix.transform.CascadeException;
import com.selverix.transform.MultiResults;
import com.selverix.transform.ObjectResult;
import com.selverix.transform.TransformException;
import com.selverix.transform.dictionary.DictionaryException;
import com.selverix.transform.dictionary.DictionaryFactory;
import com.selverix.transform.dictionary.ObjectDictionary;
import com.selverix.transform.log.LoggerFactory;
import com.selverix.transform.template.Configure;
import com.selverix.transform.template.Variable;
import com.selverix.transform.util.CastorHelper;
import com.selverix.transform.util.JAXBHelper;
import com.selverix.transform.util.MsgHelper;
import com.selverix.transform.util.flattext.InvalidDictionaryException;
import com.selverix.transform.util.io.FileUtil;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Method;

import javax.xml.bind.JAXBException;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class OBJECTOutputHandler extends AbstractOutputHandler
{
    /**
     * JAXB package context passed to JAXBHelper.unmarshal; left unchanged when the PACKAGE
     * variable is absent.
     */
    private String packageInfo_;
    /**
     * True only when VALIDATING equals "TRUE" ignoring case; passed to both Castor and JAXB
     * unmarshaling.
     */
    private boolean validate_;

    /**
     * When true, Castor is used even if xbean support is also enabled, because it is tested first.
     */
    private boolean m_isCastor;
    /**
     * Target class from CLASSNAME, resolved with Class.forName by Castor and by the XMLBeans
     * interface check.
     */
    private String m_className;
    /**
     * Loaded only in Castor mode, on the first output call.
     */
    private ObjectDictionary m_dictionary;
    private boolean m_xbeanSupport;

    /** 
     * Constructs an OBJECTOutputHandler with the specified Configure
     * 
     * @param conf a Configure instance
     */
    public OBJECTOutputHandler( Configure conf )
    {
        configure = conf;
    }

    /** Receive notification of the logical output element for marshaling.
     *
     * @param element the logical text represented by a DOM node.
     *
     */ 
    public void output (Node element) throws OutputException
    {
        // clear the write buffer by getting a new one
        super.newWriter(true);
        
        // Setup runs once per handler, so later elements reuse the variables read here even if
        // attrMap changes.
        if ( !txStarted_ )
        {
            txStarted_ = true;

            //set up some variables
            setupVariable();
            
            //if it is castor, load dictionary up
            if( m_isCastor )
            {
                try
                {
                    readDictionary();
                }
                catch(InvalidDictionaryException ide)
                {
                    throw new OutputException( ide.getErrorLevel(), ide );
                }
                catch(TransformException te)
                {
                    throw new OutputException( te.getErrorLevel(), te );
                }
                catch(IOException ioe)
                {
                    // IO failures while loading the dictionary are always reported as FATAL_ERROR.
                    throw new OutputException( "FATAL_ERROR", ioe );
                }
            }
        }
		
        // The logger may be null, so it is checked before asking whether debug is enabled.
        if(LoggerFactory.getLogger() != null && LoggerFactory.getLogger().isDebugEnabled()) {        	
        	LoggerFactory.getLogger().debug("Start to write out Object <" + element.getNodeName() + ">");
        }
        
        //check to see if the result type is valid - must be set up
        if(resultType == UNKNOWN_RESULT)
        {
	    // The error handler may absorb this; only a CascadeException from it aborts. Otherwise
	    // the element is skipped.
	    OutputException oe = new OutputException ("FATAL_ERROR", OutputException.NOT_SETUP_RESULT_TYPE_KEY,
						 new String[]{"OBJECT"});
            try{
                errorHandler.handleException(oe);
            }
            catch(CascadeException ce){
                throw oe;
            }
            return;
        }
        else if( !isMultiResult && resultType != OBJECT_RESULT )
        {
	    // In single-result mode only OBJECT_RESULT is accepted, because result is later cast to
	    // ObjectResult; multi-result mode skips this check.
	    OutputException oe = new OutputException ("FATAL_ERROR", OutputException.NOT_SUPPORTED_RESULT_TYPE_KEY,
						 new String[]{"OBJECT"});
            try{
                errorHandler.handleException(oe);
            }
            catch(CascadeException ce){
                throw oe;
            }
            return;
        }

        try
        {
            // The merge changes the element in place, so the XML text produced below already
            // carries the merged attributes.
            if( m_isCastor 
                && element instanceof Element )
            {
                //do the merging now
                m_dictionary.mergeXsiTypeAttributes( (Element)element );
            }

            //use XMLOutputHandler to handle the marshaling
            StringWriter sw = new StringWriter(1024);
            StreamResult tempResult = new StreamResult(sw);
            XMLOutputHandler handler = new XMLOutputHandler( configure, false );
            // The nested handler gets the same attribute map, so the marshaled text follows this
            // template's settings.
            handler.setAttributeMap( attrMap );
            handler.setResult( tempResult );
            handler.output( element );

            //set the marshaled XML into result
            if( isMultiResult )
            {
                // In multi-result mode the text goes to the writer renewed at the top of this
                // method and is flushed per element.
                outputWriter.write( sw.toString() );
                outputWriter.flush();
            }
            else
            {
                ((ObjectResult)result).setMarshaledXML(sw.toString());
            }

            Object object;

            //unmarshal
            if( m_isCastor )
            {
                // Castor parses the marshaled string again into an instance of m_className; an
                // unknown class ends in the ClassNotFoundException branch below.
                object = CastorHelper.unmarshall( Class.forName(m_className) , new StringReader( sw.toString() ), validate_ );
            }
            else if(m_xbeanSupport){
        		//test whether the class (or a superclass) implements an XmlObject interface
        		int objectClass=0;
        		try{
        		   Class clazz=Class.forName(m_className);
        		   // Only interfaces declared directly on each class are checked while walking up
        		   // the superclass chain; break leaves only the inner loop, so a superclass match
        		   // found later overwrites the value. Example: a class whose parent implements
        		   // org.apache.xmlbeans.XmlObject gives objectClass 1 on the second pass. Any
        		   // throwable leaves 0.
        		   while(clazz!=null){
        			   Class[] clarr=clazz.getInterfaces();
        			   for(int i=0;i<clarr.length;i++){
        				   String name=clarr[i].getName();
        				   if(name.equals("org.apache.xmlbeans.XmlObject")){
        					   objectClass=1; 
        					   break;
        				   }else if(name.equals("com.bea.xml.XmlObject"))
        				   {
        					   objectClass=2;
        					   break;
        				   }
        			   }	   
                       clazz=clazz.getSuperclass();
        		   }
        		}catch(Throwable e){}
        		try{
        			if(objectClass==0)
        				object=org.apache.xmlbeans.XmlObject.Factory.parse(element);
        			else{//it implements an XmlObject interface, use its own Factory
        				try{
        			        // "$Factory" is the binary name of the nested Factory class, whose
        			        // parse(Node) is called reflectively as a static method.
        			        Class xclazz=Class.forName(m_className+"$Factory");
        			        // The Node class is cached in the static nodeClass after the first
        			        // lookup.
        			        Method xmethod=xclazz.getMethod("parse",new Class[]{nodeClass==null?(nodeClass=loadClass("org.w3c.dom.Node")):nodeClass});
        			        object=xmethod.invoke(null,new Object[]{element});
        				}catch(Throwable t){
        					// If the generated factory cannot be used, the generic factory of the
        					// matching library parses the node instead.
        					if(objectClass==1)
        			           object=org.apache.xmlbeans.XmlObject.Factory.parse(element);
        					else{
        						object=com.bea.xml.XmlObject.Factory.parse(element);
        					}
        				}	
        			}
        		}
        		catch(Throwable te){
        			// Any failure in XMLBeans parsing is wrapped as FATAL_ERROR.
        			throw new OutputException("FATAL_ERROR", te);
        		}
            }
            else
            {
                // JAXB is the default when neither Castor nor xbean is enabled, using packageInfo_
                // as the context.
                object = JAXBHelper.unmarshal( new StreamSource(new StringReader(sw.toString())), packageInfo_, validate_ );
            }
            //set the object to result
            if( isMultiResult )
            {
                ((MultiResults)result).addResult( object );
            }
            else
            {
                ((ObjectResult)result).setObject( object );
            }
            sw.close();		
        }
        catch( JAXBException je )
        {
            // If the error handler absorbs this, the method returns normally and no object is
            // added for this element.
            OutputException oe = new OutputException( "ERROR", je );

            try{
                errorHandler.handleException( oe );
            }
            catch(CascadeException ce){
                throw oe;
            }
        }
        catch( IOException ioe )
        {
            OutputException oe = new OutputException( "FATAL_ERROR", ioe );

            try{
                errorHandler.handleException( oe );
            }
            catch(CascadeException ce){
                throw oe;
            }
        }
        catch( MarshalException me )
        {
            OutputException oe = new OutputException( "ERROR", me );

            try{
                errorHandler.handleException( oe );
            }
            catch(CascadeException ce){
                throw oe;
            }
        }
        catch( ValidationException ve )
        {
            OutputException oe = new OutputException( "ERROR", ve );

            try{
                errorHandler.handleException( oe );
            }
            catch(CascadeException ce){
                throw oe;
            }
        }
        catch( ClassNotFoundException cnfe )
        {
            // A target class that cannot be loaded is reported with ERROR severity, like the
            // unmarshal failures above.
            OutputException oe = new OutputException( "ERROR", cnfe );

            try{
                errorHandler.handleException( oe );
            }
            catch(CascadeException ce){
                throw oe;
            }
        }
    }

    /**
     * setup packageInfo_ and validate_
     *
     */
    private void setupVariable() throws OutputException{
        //setup some variables
        Variable packageVar = (Variable)attrMap.get( "package".toUpperCase() );
        // Keys are looked up in upper case, so "className" becomes "CLASSNAME".
        Variable castorVar = (Variable)attrMap.get( "castor".toUpperCase() );
        Variable classNameVar = (Variable)attrMap.get( "className".toUpperCase() );
        Variable xbeanVar = (Variable)attrMap.get( "xbean".toUpperCase() );

        try
        {	
            // Only set when the variable is present, unlike the boolean flags below, which are
            // reset on every call.
            if( packageVar != null ){
                packageInfo_ = packageVar.getValue();
            }

            Variable validatingVar = (Variable)attrMap.get( "validating".toUpperCase() );

            if( validatingVar != null 
                && "TRUE".equalsIgnoreCase( validatingVar.getValue() ) )
            {
                validate_ = true;
            }
            else
            {
                validate_ = false;
            }
	    
            //check for castor
            if( castorVar != null
                && "TRUE".equalsIgnoreCase( castorVar.getValue() ) )
            {
                m_isCastor = true;
            }
            else
            {
                m_isCastor = false;
            }
	    
            //check for xbeans support
            if(xbeanVar!=null && "TRUE".equalsIgnoreCase( xbeanVar.getValue() ) )
            	m_xbeanSupport=true;
            else
            	m_xbeanSupport=false;
            
            //class name of the target object
            if( classNameVar != null ){
                m_className = classNameVar.getValue();
            }
        }
        catch(TransformException te)
        {
            // A failure reading any variable value is reported as ERROR.
            throw new OutputException( "ERROR", te );
        }

    }

    /**function to read dictionary of Castor Object
     *
     */
    private void readDictionary() throws InvalidDictionaryException, TransformException, IOException
    {
        //load dictionary
        String uri = null;
        // The dictionary location comes from the STRUCTURE variable.
        Variable uriVar = (Variable)attrMap.get( "structure".toUpperCase() );

        if( uriVar != null )
        {
            uri = uriVar.getValue();
        }

        // A missing or empty location raises 403-0001, with the text of message 403-0004 as its
        // argument.
        if( uri != null && uri.length() != 0 )
        {
            //check to see if this is relative
            try
            {
                // A relative location is resolved against the template's system id; with no id it
                // is used as given.
                if( configure.isPathRelative() )
                {
                    String templateSystemId = configure.getTemplateSystemID();
		  
                    if( templateSystemId != null )
                    {
                        uri = FileUtil.fullPath( templateSystemId, uri );
                    }
                }

                m_dictionary = (ObjectDictionary)DictionaryFactory.getDictionary( null, uri, 
                                                                                  (byte) 16 );
            }
            catch(DictionaryException de)
            {
                // Dictionary load failures are rethrown as InvalidDictionaryException with the
                // same 403-0001 key, keeping the cause.
                throw new InvalidDictionaryException( "ERROR",
                                                      "403-0001",
                                                      de);
            }
        }
        else
        {
            throw new InvalidDictionaryException( "ERROR",
                                                  "403-0001",
                                                  new String[] {MsgHelper.getLogMsg( "403-0004" )} );	    
        }
    }
    static Class nodeClass=null;

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError that keeps the original
     * exception as its cause.
     */
    static Class loadClass(String sig)
    {
    	try {
    		return Class.forName(sig);
    	} catch (ClassNotFoundException e) {
    		throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    	}
    }

}
