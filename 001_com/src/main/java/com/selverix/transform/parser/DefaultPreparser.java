/*
 * Streams several named input sources into one SAX content handler as a single document: a ROOT
 * element wraps one child element per source, named by that source's ID, and each source's content
 * is written inside its child. init must run before parse, because the IDs it reads serve both as
 * element names and as keys into the source map. For each source, parse builds a format parser
 * from the template configuration. It then picks how to emit events from the runtime type of the
 * bound Source.
 */
package com.selverix.transform.parser;

import com.selverix.transform.CascadeException;
import com.selverix.transform.MultiSources;
import com.selverix.transform.ObjectSource;
import com.selverix.transform.Preparser;
import com.selverix.transform.TransformException;
import com.selverix.transform.kernel.input.InputHandler;
import com.selverix.transform.template.Configure;
import com.selverix.transform.template.TemplateConstant;
import com.selverix.transform.template.Variable;
import com.selverix.transform.tree.MagicDOMException;
import com.selverix.transform.util.xml.DOM2SAX;
import com.selverix.transform.util.xml.ParserHelper;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class DefaultPreparser extends Preparser{
    public DefaultPreparser(){
    }

    /**
     * Sources are handled in parameter order, with index i pairing parameters.get(i), ids[i] and
     * errorHandlers[i]. The ROOT end tag is written only when every source finishes without an
     * exception; IOException escapes unchanged.
     */
    public void parse() throws IOException, CascadeException{
        MultiSources inputs = getMultiSources();
        // A null MultiSources fails this test, so nothing is emitted, not even ROOT.
        if( !(inputs instanceof MultiSources) ) return;
        Configure config = ((InputHandler)contentHandler).getConfigure();
        try{
            startElement( ROOT );
            Map sources  = inputs.getSources();
            for( int i=0;i<parserNum;i++ ){
                startElement( ids[i] );

                Source inputSource = (Source)sources.get( ids[i] );
                // getParser copies the source's attributes into parser properties before any input
                // is read.
                FormatParser parser = getParser( (com.selverix.transform.template.Source)parameters.get( i ), config );
                parser.setErrorHandler( errorHandlers[i] );
                parser.setOptions( config.getVariables() );

                // With no bound source the parser is still called, with a null InputSource, so the
                // ID element is always emitted.
                if( inputSource == null ){//no source binded with this varible
                    parser.setContentHandler( contentHandler );
                    parser.parseSource( (InputSource)null );
                }
                else if( inputSource instanceof StreamSource ){
                    parser.setContentHandler( contentHandler );
                    parser.parseSource( getSAXInputSource( (StreamSource)inputSource) );
                }else if( inputSource instanceof SAXSource ){
                    SAXSource saxSource = (SAXSource)inputSource;
                    XMLReader reader = saxSource.getXMLReader();
                    // A SAXSource without its own reader falls back to the default reader. Its SAX
                    // errors are routed through an adapter to this source's error handler.
                    if( reader == null ) reader = ParserHelper.getXMLReader();
                    reader.setContentHandler( contentHandler );
                    reader.setErrorHandler( new SaxErrorHandlerAdapter(errorHandlers[i]) );
                    reader.parse( saxSource.getInputSource() );
                }else if( inputSource instanceof DOMSource ){
                    DOMSource domSource = (DOMSource)inputSource;
                    DOM2SAX dom_sax = new DOM2SAX( contentHandler );
                    dom_sax.output( domSource.getNode() );
                }else if( inputSource instanceof ObjectSource ){
                    // An object is marshalled directly; otherwise the system ID is opened as a
                    // stream. If both are null, only the empty ID element is emitted.
                    ObjectSource os = (ObjectSource)inputSource;
                	parser.setContentHandler( contentHandler );
                    if( os.getObject() != null ){
	                	parser.marshal( os.getObject() );
                    }else if( os.getSystemId() != null ){
                        InputSource saxSource = getSAXInputSource( new StreamSource( os.getSystemId() ) );
                        parser.parseSource( saxSource );
                    }
                }
                endElement( ids[i] );
            }
            endElement( ROOT );
        }catch( MagicDOMException me ){
            // DOM tree errors keep the linked exception's error level and code, while SAX errors
            // get the generic ERROR level.
            throw new CascadeException( me.getLinkedException().getErrorLevel(), me.getLinkedException().getErrorCode(), (Throwable)me );
        }catch(SAXException saxe){
            throw new CascadeException("ERROR", saxe);
        }
    }

    /**
     * Validation is on only when the VALIDATING attribute's value equals TRUE, ignoring case; a
     * missing attribute or any other value leaves it off.
     */
    private FormatParser getParser( com.selverix.transform.template.Source source, Configure config ) throws ParserException, TransformException{
        String format = source.getFormat();
        FormatParser parser = null;
        Variable val = (Variable)source.getAttrConfig().get( "validating".toUpperCase() );
        boolean validate = (val == null || !"TRUE".equalsIgnoreCase( val.getValue() ) )?false:true;

        if( parser == null ){
            parser = ParserFactory.createParser( format, validate );
        }
        Map attrMap = source.getAttrConfig();
        for( Iterator it = attrMap.keySet().iterator(); it.hasNext(); ){
            String key = (String)it.next();
            // INPUT_STRUCTURE and the first configuration property name are passed on as the
            // stored objects. Every other attribute is unwrapped to its Variable's string value,
            // so those entries must be Variables.
            if( "INPUT_STRUCTURE".equals( key ) || TemplateConstant.CONFIGURATION_PROPERTY_NAMES[0].toUpperCase().equals( key ) ){
                parser.setProperty( key, attrMap.get( key ) );
            }
            else
                parser.setProperty( key, ((Variable)attrMap.get( key )).getValue() );
        }
        // These two properties are set last, after all source attributes have been copied.
        parser.setProperty( "filePaths".toUpperCase(), new Boolean( config.isPathRelative() ) );
        parser.setProperty( "templateSystemId".toUpperCase(), config.getTemplateSystemID() );
        return parser;
    }

    /**
     * Keeps the sources and fills ids with each source's ID attribute, in parameter order. A
     * source without an ID attribute throws a NullPointerException here.
     */
    public void init( MultiSources inputSource ) throws CascadeException{
        inputs = inputSource;
        ids = new String[parserNum];
        for( int i=0;i<parserNum;i++ ){
            com.selverix.transform.template.Source source = (com.selverix.transform.template.Source)parameters.get( i );
            Map attrMap = source.getAttrConfig();
            ids[i] = ((Variable)attrMap.get( "id".toUpperCase() )).getValue();
        }
    }
}
