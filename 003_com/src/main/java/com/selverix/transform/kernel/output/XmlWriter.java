/*
 * Serializes DOM nodes to one of three targets, chosen by the inherited outputType: a DOMResult
 * fragment (0), a SAX ContentHandler via DomToSax (1), or a character writer through an
 * XMLSerializer (2). init and reset load formatting options from the configuration into
 * VariableExpression fields, and configureFormat turns these into an OutputFormat on the first
 * streamed element. In pipeline mode the first node becomes a root, and the content of later nodes
 * is merged inside it. end closes that root, publishes the DOM result and can validate the output
 * by system id.
 */
package com.selverix.transform.kernel.output;

import com.selverix.transform.LicenseException;
import com.selverix.transform.TransformException;
import com.selverix.transform.debug.Configure;
import com.selverix.transform.debug.TransformConstants;
import com.selverix.transform.debug.VariableExpression;
import com.selverix.transform.kernel.sax.SaxEventHandler;
import com.selverix.transform.log.LogConfigurator;
import com.selverix.transform.util.xml.DomToSax;
import com.selverix.transform.util.xml.ReaderFactory;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.transform.dom.DOMResult;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.jdom.ProcessingInstruction;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 
 * <p>This class enables DOM tree sent to a ContentHandler or 
 *    output stream(e.g. StreamResult).</p>
 * 
 */
public class XmlWriter extends AbstractOutputWriter {

    /**
     * Indent used when no formatter overrides it, or when the configured indent does not parse as
     * an integer.
     */
    private static final int DEFAULT_INDENT = 4;
    private static final String LINE_SEPARATOR = 
            System.getProperty("line.separator");
        private static final String ENCODING_UTF8 = "UTF-8";

        /**
         * These defaults stay in force unless loadOutputFormat finds a non-empty replacement.
         * Holding them as VariableExpression means evaluate() runs only when the format is built.
         */
        private VariableExpression indentSize = 
                new VariableExpression(String.valueOf(DEFAULT_INDENT), null);
        private VariableExpression lineDelimiter = 
                new VariableExpression(LINE_SEPARATOR, null);
        private VariableExpression newLineEnabled = 
                new VariableExpression(String.valueOf(true), null);
        private VariableExpression encoding = 
                new VariableExpression(ENCODING_UTF8, null);
        /**
         * Null until configured; configureFormat checks each one for null before using it.
         */
        private VariableExpression docType = null;
        private VariableExpression doctypePublic = null;
        private VariableExpression doctypeSystem = null;
        /**
         * writeNode compares this case-insensitively with "false", so the default means the XML
         * declaration is written.
         */
        private VariableExpression omitXmlDeclaration = 
                new VariableExpression(String.valueOf(false), null);
        /**
         * preserveSpace and the stylesheet pair are copied straight from the formatter map, so
         * they may remain null.
         */
        private VariableExpression preserveSpace = null;
        private VariableExpression stylesheetType = null, 
                                  stylesheetHref = null;

      /**
       * Created on the first element sent to a stream, together with serializer.
       */
      private OutputFormat outputFormat = null;
      private XMLSerializer serializer = null;
    /**
     * When true, successive nodes are merged into the first node as one document instead of being
     * written as separate elements.
     */
    private boolean pipeline = false;
      private boolean validating = false;
      /**
       * fragment collects DOM output; rootElement is the first node received, which pipeline mode
       * uses as the parent for later content.
       */
      private Node fragment = null, rootElement = null;
      /**
       * Recreated around the current content handler on every SAX write.
       */
      private DomToSax nodeWriter = null;
      /**
       * Closing tag of the first streamed element, held back by writeElementContent and written by
       * end; for an element named Orders it is "</Orders>".
       */
      private String endTag = null;
      /**
       * Null when no processing instruction names are configured; filled by
       * loadProcessingInstructions.
       */
      private List processingInstructions = null;
      
    public XmlWriter(Configure conf, boolean isPipeline) {
       this.config = conf;
       this.pipeline = isPipeline;
    }

    /**
     * <p>Initialize the writer with parameters.</p> 
     * 
     * @param parameters properties to format the output
     */  
    public void init(Map parameters) {
        // loadOutputFormat runs after super.init and reads the inherited parameters map.
        super.init(parameters);
        this.loadOutputFormat();
    }

    /**
     * 
     * <p>Load the output format for the adapter.</p>
     * 
     */
    private void loadOutputFormat() {
      
        // boolean to enable validation
        VariableExpression validateVar = (VariableExpression) 
                         parameters.get("validating".toUpperCase());
        // A missing VALIDATING parameter leaves validation unchanged. A value of "true" in any
        // case turns it on, and a LicenseException while evaluating is only logged.
        if (validateVar != null) {
           try {
                validating = Boolean.valueOf(validateVar.evaluate()).booleanValue();
            } catch (LicenseException te) {
                LogConfigurator.getLog().warn(te.toString());
            }
        }
      
        // If the formatter key is missing or fails to evaluate, formatterKey stays null and is
        // still passed to getItemValues.
        VariableExpression key = 
            (VariableExpression) parameters.get(TransformConstants.xmlRequiredNames[3].toUpperCase());
        String formatterKey = null;
        if (key != null) {
            try {
                formatterKey = key.evaluate();
            } catch (Exception e) {
                LogConfigurator.getLog().warn(e.toString());
            }
        }
        // 1: output formatter items
        Map formatter = 
            config.getItemValues(1, formatterKey);
      
        // Without a formatter entry the current field values remain, which on the first load are
        // the defaults.
        if (formatter == null) {
            return;
        }

        VariableExpression 
            indentSize1 =(VariableExpression)formatter.get("indent"),
            newLine1 =(VariableExpression)formatter.get("newLine"),
            lineDelimiter1 =(VariableExpression)formatter.get("lineDelimiter"),
            encoding1 =(VariableExpression)formatter.get("encoding"),
            docType1 =(VariableExpression)formatter.get("docType"),
            doctype_public1 =(VariableExpression)formatter.get("doctype-public"),
            doctype_system1 =(VariableExpression)formatter.get("doctype-system"),
            omitXMLDeclaration1 =
                (VariableExpression) formatter.get("omitXMLDeclaration");
          
        this.preserveSpace = 
            (VariableExpression) formatter.get("preserveSpace");

            this.stylesheetType = 
                (VariableExpression) formatter.get("xml-stylesheet-type");

            this.stylesheetHref = 
                (VariableExpression) formatter.get("xml-stylesheet-href");
              
        // All overrides share one try block, so an exception while evaluating one skips every
        // later override and the processing instructions.
        try {
          
                // Each override replaces the current value only when its expression evaluates to a
                // non-empty string; an indent of "" leaves indentSize at "4".
                if (indentSize1 != null && indentSize1.evaluate().length() > 0) {
                    indentSize = indentSize1;
                }

                if (newLine1 != null && newLine1.evaluate().length() > 0) {
                    newLineEnabled = newLine1;
                }

                if (lineDelimiter1 != null && lineDelimiter1.evaluate().length() > 0) {
                    lineDelimiter = lineDelimiter1;
                }

                if (encoding1 != null && encoding1.evaluate().length() > 0) {
                    encoding = encoding1;
                }

                if (docType1 != null && docType1.evaluate().length() > 0) {
                    docType = docType1;
                }

                if (doctype_public1 != null && doctype_public1.evaluate().length() > 0) {
                    doctypePublic = doctype_public1;
                }

                if (doctype_system1 != null && doctype_system1.evaluate().length() > 0) {
                    doctypeSystem = doctype_system1;
                }

                if (omitXMLDeclaration1 != null && omitXMLDeclaration1.evaluate().length() > 0) {
                    omitXmlDeclaration = omitXMLDeclaration1;
                }

                this.loadProcessingInstructions(formatter);

            } catch(LicenseException te){
               
            // A LicenseException goes to the error handler; if the handler throws, that is
            // swallowed and loading ends there.
            try {
                errorHandler.handle(te);
            } catch (TransformException ce) {
                // ignored
            }
            } catch (Exception e){
            // Any other failure is only logged.
            LogConfigurator.getLog().error(e.toString());
            }
    }
  
   /**
     * 
     * <p>Load PI from the Configure.</p>
     *
     * @param formatter Map retreived from the configure
     * @throws LicenseException   
     */    
    private void loadProcessingInstructions(Map formatter)
            throws LicenseException {
            
        // A value such as "a,b" yields the names "a" and "b", each looked up as its own
        // configuration entry.
        VariableExpression piNamesVar = 
            (VariableExpression) formatter.get("processingInstructions");
      
        if (piNamesVar != null) {
         
            String piNames = piNamesVar.evaluate();
         
            if (piNames != null && piNames.length() > 0) {
             
                // Tokens are not trimmed, so "a, b" looks up " b" with its leading space.
                StringTokenizer st = new StringTokenizer(piNames, ",");
                while (st.hasMoreTokens()) {
                    // The list is created as soon as any token exists, so it can be non-null yet
                    // empty when no entry resolves.
                    if (this.processingInstructions == null) {
                        this.processingInstructions =
                            new ArrayList();
                    }
                  
                    String piName = st.nextToken();
                    // 11: processing instruction items
                    Map piMap = 
                        config.getItemValues(11, 
                                             piName);
                    // Names without a configuration entry are skipped silently.
                    if (piMap == null) {
                        continue;
                    }
                  
                    VariableExpression
                        targetVar = (VariableExpression) piMap.get("target"),
                        dataVar = (VariableExpression) piMap.get("data");
                                  
                    // An entry needs both a target and data; if either is missing, no instruction
                    // is added.
                    if (targetVar != null && dataVar != null) {
                        String target = targetVar.evaluate();
                        String data = dataVar.evaluate();
                        ProcessingInstruction pi = 
                            new ProcessingInstruction(target, data);
                        this.processingInstructions.add(pi);
                    }
                  
                }
            }
         
        }
      
    }
  

    /**
     * <p>Output the DOM to the result.</p> 
     * Note: element can be Element or DocumentFragment node
     * 
     * @param element DOM node written
     */
    public void writeNode(Node element) throws CobolOutputException {
      
        super.begin();
         
        if (LogConfigurator.getLog() != null && 
              LogConfigurator.getLog().isDebugEnabled()) {
           LogConfigurator.getLog().debug(
              new StringBuffer().append("Write out element: <")
              .append(element.getNodeName()).append(">").toString());
        }
      
        try {
            switch(outputType) {
                case 0: // DOM node
                    // The first node starts the output. It goes into a new fragment from its own
                    // document, or into the node the result already holds, and becomes
                    // rootElement.
                    if (!initialized) {
                        initialized = true;
                        // init fragment & result if 
                        // it's the first element received
                        if (node == null) {
                            fragment = 
                                (Node) element.getOwnerDocument().createDocumentFragment();
                        } else {
                            fragment = node;
                        }
                        rootElement = element;                          
                        fragment.appendChild(element);
                    } else {
                       if (pipeline) {
                          Node firstChild;
                          // getFirstChild is read again on each pass because appendChild moves the
                          // child out of element, so element's child list shrinks until empty.
                          while ((firstChild=element.getFirstChild()) != null) {
                             rootElement.appendChild(firstChild);
                          }
                       } else {
                          // Without pipeline, each node becomes another top-level child of the
                          // fragment.
                          fragment.appendChild(element);
                       }        
                    }
                    break;
                case 1: // SAX
                    if (contentHandler != null) {
                    
                        nodeWriter = new DomToSax(contentHandler);
                        
                        // On the first SAX write the handler is told a section starts, and in
                        // pipeline mode the root's start tag is emitted once; end emits the
                        // matching end tag.
                        if (!initialized) {
                           initialized = true;
                           if (contentHandler instanceof SaxEventHandler) {
                              SaxEventHandler handler = 
                                 (SaxEventHandler)contentHandler;
                              handler.markSection(true);
                           }
                           
                           this.rootElement = element;
                           
                           if (pipeline){
                            nodeWriter.startElement(rootElement);
                           }
                        }
                        
                        // In pipeline mode only the children of each node are sent, so the
                        // children of the first node and of every later node all appear inside
                        // that one root.
                        if (pipeline) {
                           NodeList children = element.getChildNodes();
                           for (int i=0; i<children.getLength(); i++) {
                              nodeWriter.writeNode(children.item(i));
                           }
                        } else {
                           nodeWriter.writeNode(element);
                        }
                    }
                    break;
                case 2: // stream
                    // Only Element nodes are streamed; other node types, or a null writer, produce
                    // no output.
                    if (element instanceof Element && writer != null) {
                        
                        // Later elements must not repeat the XML declaration or doctype, so both
                        // are cleared before serializing. With stringOutput set this branch is
                        // never taken, and each element goes through the full first-element path.
                        if (!stringOutput && initialized) { 
                           outputFormat.setOmitXMLDeclaration(true);
                           outputFormat.setDoctype(null, null);
                           serializer.setOutputFormat(outputFormat);
                        
                           // Only the Element children of each later node are written, continuing
                           // inside the root left open by writeElementContent; non-element
                           // children are not written.
                           if (pipeline){
                              NodeList children = element.getChildNodes();
                              for (int i=0; i<children.getLength(); i++) {
                                 if (children.item(i) instanceof Element) {
                                    serializer.serialize((Element)children.item(i));
                                 }
                              }                                 
                           } else {
                              serializer.serialize((Element) element);
                           }
                        
                        }else {
                           
                           // Runs for the first streamed element, or for every element when
                           // stringOutput is set, and builds a fresh format and serializer.
                           initialized = true;
                           
                             configureFormat(element);
                             serializer = new XMLSerializer(outputFormat);
                          
                             serializer.setNamespaces(true);
                                 
                           // The declaration is written by hand because configureFormat tells the
                           // serializer to omit its own; it goes straight to writer, ahead of the
                           // element.
                           if ("false".equalsIgnoreCase(omitXmlDeclaration.evaluate())){
                             writeXmlDeclaration(outputFormat);
                           }
                             
                          this.writeStylesheetPIs(serializer);
                        
                           // Pipeline streaming writes the root without its end tag so that later
                           // calls can append inside it; end writes endTag afterwards.
                           if (pipeline && !stringOutput){
                              this.endTag = 
                                 new StringBuffer().append("</")
                                   .append(element.getNodeName())
                                   .append(">").toString();
                              writeElementContent((Element)element);
                            // writeElementContent pointed the serializer at a StringWriter, so the
                            // real writer is attached again here for the calls that follow.
                            serializer.setOutputCharStream(writer);
                           }else {
                            serializer.setOutputCharStream(writer);
                            serializer.serialize((Element) element);                              
                           }
                        }
                        
                        // Flushed after every element, so output appears per node rather than only
                        // at end.
                        writer.flush();
                    }
                    break;
              }
        }catch(SAXException saxe) {
             
            // A SAXException wrapping a TransformException keeps that exception's level; any other
            // SAXException gets the level "ERROR".
            Exception  cae = saxe.getException() ;           
            CobolOutputException oe;
            
            if (cae != null && cae instanceof TransformException) {
                 oe = new CobolOutputException(((TransformException) cae).getLevel(), cae); 
             }
                else{
                 oe =new CobolOutputException("ERROR", saxe);
            }
            // If the handler returns normally, writing continues with the next call; if it throws
            // a TransformException, writeNode throws the wrapped exception instead.
            try {
                errorHandler.handle(oe);
            } catch (TransformException ce) {
                throw oe;
            }

        } catch (IOException ioe) {
            // I/O failures are reported at level FATAL_ERROR.
            CobolOutputException oe = new CobolOutputException("FATAL_ERROR", ioe);
            try {
                errorHandler.handle(oe);
            } catch (TransformException ce) {
                throw oe;
            }
        } catch (LicenseException te) {
            CobolOutputException oe = new CobolOutputException(te.getLevel(), te);
            try {
                errorHandler.handle(oe);
            } catch (TransformException ce) {
                throw oe;
            }
        } 
    }
  
   private void writeStylesheetPIs(XMLSerializer serializer)
      throws LicenseException, SAXException {
    
        // Written only when both type and href are non-empty; type "text/xsl" and href "view.xsl"
        // give <?xml-stylesheet type="text/xsl" href="view.xsl"?>.
        if (this.stylesheetType != null 
                && this.stylesheetHref != null 
                && stylesheetType.evaluate().length() > 0 
                           && stylesheetHref.evaluate().length() > 0) {
         
            serializer.processingInstruction("xml-stylesheet",
                                             new StringBuffer()
                  .append("type=\"").append(stylesheetType.evaluate()).append("\" ")
                            .append("href=\"").append(stylesheetHref.evaluate()).append("\"")
                                 .toString());
        }
      
        // Configured processing instructions follow in the order their names were listed.
        if (this.processingInstructions != null) {
         
            Iterator it = this.processingInstructions.iterator();
            while (it.hasNext()) {
                ProcessingInstruction pi = 
                    (ProcessingInstruction) it.next();
                serializer.processingInstruction(pi.getTarget(), pi.getData());
            }
        }
    }

    /**
     * <p>Reset the writer to its initialized state
     * which is allows to write element again.</p> 
     */    
    public void reset() {
        super.reset();
        // Cleared first because loadProcessingInstructions appends to an existing list; reloading
        // without this would duplicate every instruction.
        this.processingInstructions = null;
        // The other formatting fields are not put back to their defaults; the reload only replaces
        // those with non-empty configured values.
        this.loadOutputFormat();
    }

    /**
     * <p>Write end part of result.</p> 
     */    
    public void end() throws CobolOutputException {
         
        try {
            switch(outputType) {
                // If writeNode created its own fragment and added exactly one node, the result
                // receives that node itself. Otherwise it receives the fragment, which is the
                // result's own node when one was supplied.
                case 0: // DOM node
                    // output result if 
                    // the element is not fragment
                    if (node == null && fragment.getChildNodes().getLength() == 1) {
                        ((DOMResult) result).setNode(fragment.getFirstChild());
                    } else {
                        ((DOMResult) result).setNode(fragment);
                    }
                    break;
                case 1: // SAX
                    // Closes the root started in writeNode; nodeWriter stays null when no SAX
                    // write happened.
                    if (pipeline && nodeWriter != null) {
                       nodeWriter.endElement(rootElement);
                    }
                    
                    // Ends the section opened on the first SAX write.
                    if (contentHandler instanceof SaxEventHandler) {
                       SaxEventHandler handler = (SaxEventHandler)contentHandler;
                       handler.markSection(false);
                    }
                    break;
                case 2: // stream
                    // Writes the held-back closing tag, such as "</Orders>", after all merged
                    // content.
                    if (pipeline && !stringOutput && endTag != null && writer != null) {
                     writer.write(endTag);
                     writer.flush();
                    }
                    break;
            }     
        } catch (SAXException se) {
            // Errors here are thrown directly rather than passed through the error handler as in
            // writeNode.
            throw new CobolOutputException(
                       "FATAL_ERROR", se);
        } catch (IOException ioe) {
            throw new CobolOutputException(
                       "FATAL_ERROR", ioe);
        }
        
        // super.end runs once the output is completed, and validation against systemId runs after
        // it.
        super.end();
        
        if (validating && systemId != null) {
         try {
          ReaderFactory.validate(systemId, errorHandler); 
         } catch (Exception ex) {       
          // Every validation failure becomes message code 504-0001, with the cause's message as
          // its argument.
          CobolOutputException outException =             
            new CobolOutputException("ERROR",
               "504-0001", new String[]{ex.getMessage()}, ex);

          // a TransformException from the error handler is rethrown directly
          if (ex instanceof SAXException) {
            SAXException se = (SAXException)ex;
            Exception embEx = se.getException();
            if (embEx != null && embEx instanceof TransformException) {
               throw outException;
            }
          }
          
            // Other failures go to the handler, which may absorb them or throw; if it throws,
            // outException is thrown.
            try {
               errorHandler.handle(outException);
            } catch (TransformException ce) {
            throw outException;
            }
         } 
        }
    
    }

    /**
     * Configure the output format property.
     * 
     * @param element the element to get document
     */
    private void configureFormat(Node element) throws LicenseException {
      
        // The format takes its starting settings from the element's owner document.
        outputFormat =
            new OutputFormat(element.getOwnerDocument());
                     
        // The serializer never writes a declaration itself; writeNode writes one by hand when
        // omitXmlDeclaration is "false".
        outputFormat.setOmitXMLDeclaration(true);
        
        String dpString, dsString;
        // Doctype choice: when both the public and system ids are non-empty, both are set, and a
        // public id without a system id sets none. With no public id, a system id alone is set as
        // the system id, and if that is also empty docType is used as the system id.
        if ((doctypePublic != null 
                && (dpString=doctypePublic.evaluate()) != null
                    && dpString.length() > 0)) {
                   
            if ((doctypeSystem != null 
                    && (dsString=doctypeSystem.evaluate()) != null
                    && dsString.length() > 0)) {
                 outputFormat.setDoctype(dpString, dsString);
            }
        } else {
            if (doctypeSystem != null && 
                (dsString=doctypeSystem.evaluate())!=null && 
                            dsString.length() > 0) {
                outputFormat.setDoctype(null, dsString);
            } else {
               String dtString;
               if (docType!=null && 
                  (dtString=docType.evaluate())!=null && 
                  dtString.length() > 0) {
                  outputFormat.setDoctype(null, dtString);
               }
            }
        }
         
        outputFormat.setEncoding(encoding.evaluate());
         
        int indent;
        try {
            // A non-numeric indent such as "abc" falls back to 4.
            indent = Integer.parseInt(indentSize.evaluate());
        } catch (NumberFormatException nfe) {
            indent = DEFAULT_INDENT;
        }
         
        // With newLine "true", lines are indented, never wrapped and separated by lineDelimiter;
        // any other value turns indentation off.
        if ("true".equalsIgnoreCase(newLineEnabled.evaluate())) { 
            outputFormat.setIndent(indent);
            // Set the line length to 0 so nothing wraps.
            outputFormat.setLineWidth(0);
            outputFormat.setLineSeparator(lineDelimiter.evaluate());
        } else {
            outputFormat.setIndent(0);
        }
         
        if (preserveSpace != null 
                && "true".equalsIgnoreCase(preserveSpace.evaluate())) {
            // This only switches preservation on; any value other than "true" leaves the
            // OutputFormat default.
            outputFormat.setPreserveSpace(true);
        }

    }

   /**
     * <p>Writes the serialized element without its end tag.</p>
     *
     * @param element Element
     * @throws IOException
     */
    private void writeElementContent(Element element) throws IOException { 
      
        // Serializes into a buffer so the trailing end tag can be cut off before anything reaches
        // writer.
        StringWriter sWriter = new StringWriter(1024);
         
        serializer.setOutputCharStream(sWriter);
        serializer.serialize((Element)element);
         
        String content = sWriter.toString();
         
        // "<Orders><Order/></Orders>" with endTag "</Orders>" becomes "<Orders><Order/>".
        int index =
            content.lastIndexOf(endTag);
         
        if (index != -1) {
            content = content.substring(0, index);
        } else {
            // An empty root can be serialized as a self-closing tag, so "<Orders/>" becomes
            // "<Orders>" plus the platform line separator, leaving room for later content.
            index = content.lastIndexOf("/>");
            if (index != -1) {
                content = content.substring(0, index) 
                              + ">" + System.getProperty("line.separator");
            }
        }
         
        writer.write(content);
    }
  
   /** 
     * Write xml declaration.
     * <pre>
     * &lt;?xml version="1.0" encoding="UTF-8" standalone="yes"?&gt;
     * </pre>
     * 
     * @param outputFormat output format
     */
    private void writeXmlDeclaration(OutputFormat outputFormat) 
                    throws LicenseException, IOException {
               
        StringBuffer buf = new StringBuffer("<?xml version=\"");
      
        // The version falls back to "1.0" when the format has none.
        if (outputFormat.getVersion() != null) {
            buf.append(outputFormat.getVersion());
        } else {
            buf.append("1.0");
        }
      
        buf.append('"');
      
        // The encoding was set by configureFormat, so the default yields encoding="UTF-8".
        String formatEncoding = outputFormat.getEncoding();
      
        // Add the encoding to the xml PI
        if (formatEncoding != null) {
            buf.append(" encoding=\"");
            buf.append(formatEncoding);
            buf.append('"');
        }
      
        if (outputFormat.getStandalone() &&
            doctypeSystem == null && doctypeSystem.evaluate() != null &&
            doctypePublic == null && doctypePublic.evaluate() != null) {
         buf.append(" standalone=\"yes\"");
        }
      
        buf.append("?>");
      
        // With newLine "true", a declaration such as <?xml version="1.0" encoding="UTF-8"?> is
        // followed by lineDelimiter.
        if ("true".equalsIgnoreCase(newLineEnabled.evaluate())) {
            buf.append(this.lineDelimiter.evaluate());
        }
         
        writer.write(buf.toString());
      
    }
}
