/*
 * Streams one or more XML sources through SAX into the handler returned by getContentHandler,
 * wrapping them all in a ROOT element and each source in an element named by its id. For sources
 * flagged as XFT, element names are rewritten: the value of a name or col attribute is appended
 * after a hyphen, and the name, col and number attributes are dropped. A stack in each handler
 * holds the rewritten name so the matching end event carries the same name. getInputStructure
 * applies the same rewriting through an XMLStructureViewer subclass to build a JDOM structure.
 */
package com.selverix.transform.parser;

import com.selverix.transform.CascadeException;
import com.selverix.transform.MultiSources;
import com.selverix.transform.Preparser;
import com.selverix.transform.tree.MagicDOMException;
import com.selverix.transform.util.expression.ContextUtil;
import com.selverix.transform.util.xml.ParserHelper;
import com.selverix.transform.util.xml.XMLStructureViewer;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

import org.jdom.Element;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;

public class XftPreparser extends Preparser {
    
    private ArrayList context;
    
    public XftPreparser(){
        // The inherited formats array is set to a single entry, XML.
        formats = new String[]{"XML"};
    }
    
    /**
     * Key used to read the XFT flag from a source's properties and from a config map; the flag
     * counts as on only when its value equals "true", ignoring case.
     */
    private static String XFTKEY="XFT input";
    /**
     * The format argument is not used; each call returns a new map with one entry.
     */
    public Map getParameters(String format) {
        Map map = new HashMap();
        // parameter type code of the XFT flag
        map.put(XFTKEY,new Integer(4));
        return map;
    }
    
    public void init (MultiSources input) throws CascadeException{
        super.init(input);
    }
    
    public Element getInputsStructure(Map [] sources) throws CascadeException ,Exception{
        return super.getInputsStructure(sources);
    }
    
    /**
     * When the flag is on, the structure is detached from any parent and also stored under
     * "structure" in the caller's config map, so this call changes that map. Any other value,
     * including a missing entry, falls through to the inherited behaviour.
     */
    public Element getInputStructure(Map config) throws CascadeException,java.lang.Exception{
        String xftFormat = (String)config.get(XFTKEY);
        if(xftFormat!=null&&xftFormat.equalsIgnoreCase("true")){
            Element structure = getXMLStructure(config);
            structure.detach();
            config.put("structure",structure);
            return structure;
        }
        return super.getInputStructure(config);
    }
    
    /**
     * namespace_support and castorGenerated are each on only for the value "true", ignoring case;
     * null or any other value leaves them off. fileName is turned into a system id by ParserHelper
     * before parsing.
     */
    private Element getXMLStructure(Map propMap)throws java.lang.Exception{
        
        StructureContentHandler viewer = null;
        
        String xmlURI = (String)propMap.get("fileName");
        
        String ns_support = (String)propMap.get("namespace_support");
        String castorGenerated = (String)propMap.get("castorGenerated");
        if(ns_support!=null&&"true".equalsIgnoreCase(ns_support)){
            viewer = new StructureContentHandler(true);
        }else{
            viewer = new StructureContentHandler(false);
        }
        
        if(castorGenerated!=null&&"true".equalsIgnoreCase(castorGenerated))
            viewer.setCastorGenerated(true);
        
        return viewer.getXMLStructure(ParserHelper.getSystemID(xmlURI));
    }
    
    public void parse()throws IOException, CascadeException{
        
        // context is replaced with an empty list at the start of every parse.
        context = new ArrayList();
        XMLReader xmlReader = null;
        Source inputSource=null;
        
        try {
            // Every source's events sit between startElement(ids[i]) and endElement(ids[i]) under
            // one ROOT, so the downstream handler sees a single tree. The loop reads ids[0] to
            // ids[parserNum-1], so ids needs at least parserNum entries.
            startElement(ROOT);
            Map sources = inputs.getSources();
            for (int i = 0; i < parserNum; i++) {
                
                // A new reader and handler for each source give each source its own name stack and
                // XFT setting.
                xmlReader = getXMLReader();
                String xftFormat = getPropertyValue(i,XFTKEY);
                boolean isXft=false;
                if (xftFormat!=null&&xftFormat.equalsIgnoreCase("true")){
                    isXft=true;
                }
                xmlReader.setContentHandler(new CustomContentHandler(isXft));
                startElement(ids[i]);
                inputSource=(Source)sources.get(ids[i]);
                // A source that is not a StreamSource is not parsed, but its id element is still
                // emitted, empty. For a StreamSource the input stream is tried first, then the
                // reader, then the system id; if all three are null the parse fails with
                // FATAL_ERROR.
                if (inputSource instanceof StreamSource) {
                    StreamSource streamSource=(StreamSource)inputSource;
                    
                    if(((StreamSource)inputSource).getInputStream()!=null){
                        xmlReader.parse(new InputSource(streamSource.getInputStream()));
                    } else if(streamSource.getReader()!=null){
                        xmlReader.parse(new InputSource(streamSource.getReader()));
                    } else {
                        if(streamSource.getSystemId()!=null)
                            xmlReader.parse(new InputSource(streamSource.getSystemId()));
                        else
                            throw new CascadeException("FATAL_ERROR", new Exception("Unknown input format"));
                    }
                }
                endElement(ids[i]);
            }
            endElement(ROOT);
            
        } catch (MagicDOMException me) {
            // The error level and error code of the linked exception carry over into the
            // CascadeException; a plain SAXException becomes level ERROR. An IOException is not
            // caught and propagates as is.
            throw new CascadeException(me.getLinkedException().getErrorLevel(),me.getLinkedException().getErrorCode(),me);
        } catch(SAXException saxe){
            throw new CascadeException("ERROR",saxe);
        }
    }
    
    /**
     * Gets the JAXP SAXParserFactory through reflection, turns validation off and takes the
     * XMLReader from the new SAXParser. Reflection failures are wrapped in SAXException, which
     * parse reports at level ERROR.
     */
    private XMLReader getXMLReader()throws org.xml.sax.SAXException{
        XMLReader parser = null;
        
        try{
            Class factoryClass = Class.forName("javax.xml.parsers.SAXParserFactory");
            Method newParserInstance = factoryClass.
                    getMethod("newInstance", null);
            Object factory = newParserInstance.invoke(null, null);
            Method setValidating = factoryClass.
                    getMethod("setValidating", new Class[] { boolean.class });
            setValidating.invoke(factory, new Object[] { new Boolean(false) });
            Method newSAXParser = factoryClass.getMethod("newSAXParser", null);
            Object jaxpParser = newSAXParser.invoke(factory, null);
            Class parserClass = jaxpParser.getClass();
            Method getXMLReader = parserClass.
                    getMethod("getXMLReader", null);
            parser = (XMLReader)getXMLReader.invoke(jaxpParser, null);
            // External entities are turned off on every reader before it is returned.
            disableExternalEntities(parser);
            
        }catch(ClassNotFoundException e){
            throw new SAXException(e);
        }catch(InvocationTargetException e){
            throw new SAXException(e);
        }catch(java.lang.NoSuchMethodException e){
            throw new SAXException(e);
        }catch(java.lang.IllegalAccessException e){
            throw new SAXException(e);
        }
        
        return parser;
    }
    
    /**
     * Each feature is set to false on its own. SAXNotRecognizedException and
     * SAXNotSupportedException are subclasses of SAXException, so a feature the parser lacks is
     * skipped and the remaining features are still tried.
     */
    private static void disableExternalEntities(XMLReader reader){
        String[] features = new String[]{
            "http://xml.org/sax/features/external-general-entities",
            "http://xml.org/sax/features/external-parameter-entities",
            "http://apache.org/xml/features/nonvalidating/load-external-dtd"
        };
        for(int i=0;i<features.length;i++){
            try{
                reader.setFeature(features[i], false);
            }catch(SAXException e){
                // feature not available on this parser implementation
            }
        }
    }
    
    /**
     * Hashes the context list with ContextUtil.stringListHash and prints the hash and the list to
     * standard output.
     */
    private java.lang.Integer getContextHash(){
        java.lang.Integer hash = new java.lang.Integer(ContextUtil.stringListHash(context));
        System.out.println(hash+":"+context);
        return hash;
    }
    
    /**
     * Forwards every SAX event unchanged to the handler returned by getContentHandler; only start
     * and end element events are changed, and only when isXft is set.
     */
    class CustomContentHandler implements ContentHandler{
        
        /**
         * Holds rewritten qNames: startElement pushes one and endElement pops one, and SAX nesting
         * keeps the pushes and pops matched.
         */
        Stack stack=new Stack();
        boolean isXft=false;
        
        CustomContentHandler(boolean xft){
            isXft=xft;
        }
        public void characters(char [] ch,
                int start,
                int length)
                throws SAXException{
            getContentHandler().characters(ch,start,length);
        }
        
        public void endDocument()
        throws SAXException{
            getContentHandler().endDocument();
        }
        
        public void endElement(String namespaceURI,
                String localName,
                String qName)
                throws SAXException{
            
            // Non-XFT events skip the stack both here and in startElement, so the stack stays
            // balanced.
            if(!isXft){
                getContentHandler().endElement(namespaceURI,localName,qName);
                return;
            }
            
            String qNameNew=null;
            // The incoming qName has no suffix, so the name pushed by the matching start is used
            // instead. For example, <field name="id"> pushes "field-id", and </field> pops
            // "field-id".
            qNameNew=getQName();
            
            getContentHandler().endElement(namespaceURI,localName,qNameNew);
        }
        
        public void endPrefixMapping(String prefix)
        throws SAXException{
            getContentHandler().endPrefixMapping(prefix);
        }
        
        public void ignorableWhitespace(char [] ch,
                int start,
                int length)
                throws SAXException{
            getContentHandler().ignorableWhitespace(ch,start,length);
        }
        
        public void processingInstruction(String target,
                String data)
                throws SAXException{
            getContentHandler().processingInstruction(target,data);
        }
        
        public void setDocumentLocator(Locator locator){
            getContentHandler().setDocumentLocator(locator);
        }
        
        public void skippedEntity(String name)
        throws SAXException{
            getContentHandler().skippedEntity(name);
        }
        
        public void startDocument()
        throws SAXException{
            getContentHandler().startDocument();
        }
        
        public void startElement(String namespaceURI,
                String localName,
                String qName,
                Attributes atts)
                throws SAXException{
            
            if(!isXft){
                getContentHandler().startElement(namespaceURI,localName,qName,atts);
                return;
            }
            
            // name takes priority over col, and an empty value counts as absent. For example, <row
            // name="a" col="b"> becomes "row-a", while <cell col="B" number="3"> becomes "cell-B"
            // with no attributes left.
            if(atts.getValue("name")!=null&&atts.getValue("name").length()!=0){
                qName=qName+'-'+atts.getValue("name");
            } else if(atts.getValue("col")!=null&&atts.getValue("col").length()!=0){
                qName=qName+'-'+atts.getValue("col");
            }
            
            AttributesImpl newAtts = new AttributesImpl();
            for(int i=0;i<atts.getLength();i++){
                // The test uses the attribute's qName and ignores case, so "NAME" is dropped but a
                // prefixed "x:name" is kept. The namespace URI and localName of the element are
                // passed on unchanged; only qName is rewritten.
                if(!(atts.getQName(i).equalsIgnoreCase("name")||atts.getQName(i).equalsIgnoreCase("col")||atts.getQName(i).equalsIgnoreCase("number"))){
                    newAtts.addAttribute(atts.getURI(i),atts.getLocalName(i),atts.getQName(i),atts.getType(i),atts.getValue(i));
                }
            }
            
            setQName(qName);
            getContentHandler().startElement(namespaceURI,localName,qName,newAtts);
        }
        
        public void startPrefixMapping(String prefix,
                String uri)
                throws SAXException{
            getContentHandler().startPrefixMapping(prefix,uri);
        }
        
        private void setQName(String qName){
            stack.add(qName);
        }
        
        private String getQName(){
            return (String)stack.pop();
        }
    }
    
    /**
     * Applies the same name rewriting and attribute removal as the XFT path, but always, for
     * building the structure view; getXMLStructure supplies the flags given to the constructor.
     */
    class StructureContentHandler extends XMLStructureViewer{
        
        public StructureContentHandler(boolean namespace_support){
            super(namespace_support);
        }
        
        /**
         * The stack works the same way as in CustomContentHandler: pushed on start, popped on end.
         */
        Stack stack=new Stack();
        
        public void endElement(String namespaceURI,
                String localName,
                String qName)
                throws SAXException{
            String qNameNew=null;
            qNameNew=getQName();
            super.endElement(namespaceURI,localName,qNameNew);
        }
        
        public void startElement(String namespaceURI,
                String localName,
                String qName,
                Attributes atts)
                throws SAXException{
            
            if(atts.getValue("name")!=null&&atts.getValue("name").length()!=0){
                qName=qName+'-'+atts.getValue("name");
            } else if(atts.getValue("col")!=null&&atts.getValue("col").length()!=0){
                qName=qName+'-'+atts.getValue("col");
            }
            
            AttributesImpl newAtts = new AttributesImpl();
            for(int i=0;i<atts.getLength();i++){
                if(!(atts.getQName(i).equalsIgnoreCase("name")||atts.getQName(i).equalsIgnoreCase("col")||atts.getQName(i).equalsIgnoreCase("number"))){
                    newAtts.addAttribute(atts.getURI(i),atts.getLocalName(i),atts.getQName(i),atts.getType(i),atts.getValue(i));
                }
            }
            
            setQName(qName);
            // The rewritten name is passed as both localName and qName, so the viewer sees the
            // suffixed name whichever one it reads. The end event keeps the original localName and
            // passes only the popped name as qName.
            super.startElement(namespaceURI,qName,qName,newAtts);
        }
        
        private void setQName(String qName){
            stack.add(qName);
        }
        
        private String getQName(){
            return (String)stack.pop();
        }
    }
}
