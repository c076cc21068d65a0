/*
 * Serializes the DOM nodes of a transformation to one of three targets chosen by resultType: 0
 * collects them into a DOM node for a DOMResult, 1 replays them as SAX events to outputHandler
 * through DOM2SAX, and 2 prints them as text through an XMLSerializer to outputWriter. Formatting
 * (indent, line separator, encoding, doctype, XML declaration, processing instructions) comes from
 * a formatter item of the Configure; init reads it whenever setAttributeMap or reset runs. In
 * pipeline mode the first element passed to output acts as the document root, later calls only add
 * its children, and endDocument closes that root. endDocument then hands the DOM to its result and
 * can validate what was written.
 */
package com.selverix.transform.kernel.output;

import com.selverix.framework.component.XDoc;
import com.selverix.transform.CascadeException;
import com.selverix.transform.TransformException;
import com.selverix.transform.kernel.input.InputHandler;
import com.selverix.transform.log.LoggerFactory;
import com.selverix.transform.template.Configure;
import com.selverix.transform.template.TemplateConstant;
import com.selverix.transform.template.Variable;
import com.selverix.transform.util.io.FileUtil;
import com.selverix.transform.util.xml.DOM2SAX;
import com.selverix.transform.util.xml.ParserHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.Writer;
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
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLOutputHandler extends AbstractOutputHandler {

	private static final int DEFAULT_INDENT_SIZE = 4;

	private static final String DEFAULT_LINE_SEPARATOR = System
			.getProperty("line.separator");

	private static final String DEFAULT_ENCODING = "UTF-8";

	/**
	 * These defaults hold until init finds a formatter that gives a non-empty value for the same
	 * option.
	 */
	private Variable indentSize = new Variable(String
			.valueOf(DEFAULT_INDENT_SIZE), (Map) null);

	private Variable lineSeparator = new Variable(DEFAULT_LINE_SEPARATOR, (Map) null);

	private Variable newLine = new Variable("true", (Map) null);

	private Variable encoding = new Variable(DEFAULT_ENCODING, (Map) null);

	private Variable docType = null;

	private Variable doctype_public = null;

	private Variable doctype_system = null;

	private Variable omitXMLDeclaration = new Variable("false", (Map) null);
	
    private Variable preserve_space = null;
    
    private Variable stylesheet_type = null;
    
    private Variable stylesheet_href = null;

	private OutputFormat format = null;

	private XMLSerializer serializer = null;

	/**
	 * In pipeline mode each element passed to output is a wrapper: only the first one's tag is
	 * kept, and the children of every later one are merged under it.
	 */
	private boolean pipeline = false;

	private boolean validate = false;

	/**
	 * Node that collects the output in DOM mode: a new document fragment, or the caller's
	 * outputNode when one was given.
	 */
	private Node root = null;

	/**
	 * First element passed to output; in pipeline mode later children are appended to it (DOM) or
	 * it stays open as the SAX root.
	 */
	private Node refNode = null;
	
	private DOM2SAX dom_sax = null;
	
	/**
	 * Closing tag of the pipeline root, held back by printStartRoot and written by endDocument.
	 */
	private String endTag = null;
	
	/**
	 * Processing instructions built from the formatter; null when none are configured.
	 */
	private List piList = null;

	public XMLOutputHandler(Configure conf, boolean isPipeline) {
		super();
		configure = conf;
		pipeline = isPipeline;
	}	

	public void setAttributeMap(Map attrMap) {
		super.setAttributeMap(attrMap);
		// The formatter options depend on the attributes, so init must run again each time the map
		// changes.
		init();
	}

	private void init() {
		Variable validateVar = (Variable) attrMap.get("validating"
				.toUpperCase());
		if (validateVar != null) {
			try {
				validate = Boolean.valueOf(validateVar.getValue())
						.booleanValue();
			} catch (TransformException te) {
				LoggerFactory.getLogger().warn(te.toString());
			}
		}

		// The attribute named by the fourth target property key holds the name of the formatter
		// item to load.
		Variable key = (Variable) attrMap.get(TemplateConstant.XML_TARGET_PROPERTY_KEYS[3].toUpperCase());
		String formatterKey = null;
		if (key != null)
			try {
				formatterKey = key.getValue();
			} catch (Exception e) {
				LoggerFactory.getLogger().warn(e.toString());
			}
		// Clearing the list first stops a repeated init (from reset) from adding the same
		// instructions twice.
		piList = null;
		// Item type 1 is looked up here as the formatter map; when there is none, every option
		// keeps its current value.
		Map formatter = configure.getItem(1, formatterKey);
		if (formatter == null)
			return;
		Variable indentSizeVar = (Variable) formatter.get("indent");
		Variable newLineVar = (Variable) formatter.get("newLine");
		Variable lineDelimiterVar = (Variable) formatter.get("lineDelimiter");
		Variable encodingVar = (Variable) formatter.get("encoding");
		Variable docTypeVar = (Variable) formatter.get("docType");
		Variable doctypePublicVar = (Variable) formatter.get("doctype-public");
		Variable doctypeSystemVar = (Variable) formatter.get("doctype-system");
		Variable omitXMLDeclarationVar = (Variable) formatter
				.get("omitXMLDeclaration");		
		// These three are taken as they are, even null, so they always reflect the current
		// formatter.
		preserve_space=(Variable)formatter.get("preserveSpace");
		stylesheet_type=(Variable)formatter.get("xml-stylesheet-type");
		stylesheet_href=(Variable)formatter.get("xml-stylesheet-href");
		try {
			if (indentSizeVar != null && indentSizeVar.getValue().length() > 0)
				indentSize = indentSizeVar;
			if (newLineVar != null && newLineVar.getValue().length() > 0)
				newLine = newLineVar;
			if (lineDelimiterVar != null
					&& lineDelimiterVar.getValue().length() > 0)
				lineSeparator = lineDelimiterVar;
			if (encodingVar != null && encodingVar.getValue().length() > 0)
				encoding = encodingVar;
			if (docTypeVar != null && docTypeVar.getValue().length() > 0)
				docType = docTypeVar;
			if (doctypePublicVar != null
					&& doctypePublicVar.getValue().length() > 0)
				doctype_public = doctypePublicVar;
			if (doctypeSystemVar != null
					&& doctypeSystemVar.getValue().length() > 0)
				doctype_system = doctypeSystemVar;
			if (omitXMLDeclarationVar != null
					&& omitXMLDeclarationVar.getValue().length() > 0)
				omitXMLDeclaration = omitXMLDeclarationVar;
			
			setProcessingInstructions(formatter);
		} catch (TransformException te) {
			try {
				errorHandler.handleException(te);
			} catch (CascadeException ce) {
			}
		} catch (Exception e) {
			LoggerFactory.getLogger().error(e.toString());
		}
	}
	
	private void setProcessingInstructions(Map formatter) throws TransformException{
		Variable piNamesVar=(Variable)formatter.get("processingInstructions");
		if(piNamesVar!=null){
			String piNames=piNamesVar.getValue();
			if(piNames!=null&&piNames.length()>0){
				// Example: "a,b" looks up items "a" and "b" of type 11; a name with no item, or
				// with no target or no data, is skipped.
				StringTokenizer st=new StringTokenizer(piNames,",");
				while(st.hasMoreTokens()){
					// The list is made on the first token, so names that resolve to nothing still
					// leave an empty, non-null list.
					if(piList==null)
						piList=new ArrayList();						
					String piName=st.nextToken();					
					Map piMap=configure.getItem(11,piName);
					if(piMap==null)
						continue;
					Variable targetVar=(Variable)piMap.get("target");
					Variable dataVar=(Variable)piMap.get("data");
					if(targetVar!=null&&dataVar!=null){
						String target=targetVar.getValue();
						String data=dataVar.getValue();						
						ProcessingInstruction pi=new ProcessingInstruction(target,data);						
						piList.add(pi);
					}					
				}	
			}
		}
	}
	
	public void output(Node element) throws OutputException {
		// Outside pipeline mode every element asks for a writer; in pipeline mode only the call
		// before the first element does.
		if (txStarted_ == false || pipeline == false)
			super.newWriter();
		try {
			switch (resultType) {
			case 0: {

				if (txStarted_ == false) {
					txStarted_ = true;
					// A fresh fragment from the element's own document lets a node from that
					// document be appended without moving it into another document.
					if (outputNode == null) {
						root = element.getOwnerDocument()
								.createDocumentFragment();
					} else
						root = outputNode;
					refNode = element;
					root.appendChild(element);
				} else {
					if (pipeline) {
						Node tmp2 = element;
						Node tmp1 = null;
						// appendChild moves the child out of element, so getFirstChild returns the
						// next child each time and the loop ends when element is empty.
						while ((tmp1 = tmp2.getFirstChild()) != null) {
							refNode.appendChild(tmp1);
						}
					} else
						root.appendChild(element);
				}
				break;
			}				
			case 1:
				if(outputHandler!=null) {
					// A new DOM2SAX is made on every call, all of them feeding the same
					// outputHandler.
					dom_sax = new DOM2SAX(outputHandler);					
					if (txStarted_ == false) {
						txStarted_ = true;
						// The receiving input handler is told to accept several top-level
						// elements; endDocument switches this off again.
						if (outputHandler instanceof InputHandler) {
							InputHandler handler = (InputHandler) outputHandler;
							handler.sendMultipleRoot(true);
						}
						refNode = element;		
						// Only the start event of the pipeline root is sent now; its end event
						// waits for endDocument.
						if (pipeline) {
							dom_sax.startElement(refNode);
						}
					}		
					if(pipeline){								
						NodeList children=element.getChildNodes();
						for (int i = 0; i < children.getLength(); i++) {
							dom_sax.output(children.item(i));
						}
					}else{
						dom_sax.output(element);
					}
				}	
				break;
			case 2:
				// Text, comments and other non-element nodes passed directly are dropped in the
				// stream case.
				if (!(element instanceof Element))
					return; // ignore any nodes other than element
				
				if (outputWriter != null) {
					// A new format and serializer are built on the first element, and for every
					// element when each one goes to its own result outside pipeline mode.
					if ((isMultiResult && !pipeline) || txStarted_ == false) {
						txStarted_ = true;
						setupFormat(element);
						
						serializer = new XMLSerializer(format);
						try {
								// A serializer class without setNamespaces throws
								// NoSuchMethodError, which is ignored so output continues without
								// that setting.
								serializer.setNamespaces(true);
						} catch (NoSuchMethodError ex) {
							
						}

						// setupFormat always turns the serializer's own declaration off, so the
						// declaration is written here by hand only when the option is "false".
						if ("false".equalsIgnoreCase(omitXMLDeclaration
								.getValue())) {
							printXMLDeclaration(format);
						}
						
						serializePI(serializer);
						
						// The root's closing tag is derived from its qualified name, for example
						// "</ns:root>" for ns:root, so printStartRoot can cut it off.
						if (pipeline) {
							endTag = new StringBuffer().append("</").append(
									element.getNodeName()).append(">")
									.toString();
							printStartRoot((Element) element);
							// Later calls serialize straight into the writer, after the open root
							// tag printed by printStartRoot.
							serializer.setOutputCharStream(outputWriter);
						} else {
							serializer.setOutputCharStream(outputWriter);
							serializer.serialize((Element) element);
						}
					} else if (isMultiResult && pipeline) {
						format.setOmitXMLDeclaration(true);
						format.setDoctype(null, null);
						serializer.setOutputFormat(format);
						
						if(pipeline){
							NodeList children=element.getChildNodes();
							for (int i = 0; i < children.getLength(); i++) {
								if (children.item(i) instanceof Element)
									serializer.serialize((Element)children.item(i));	
							}
						}else{
							serializer.serialize((Element) element);
						}
					} else {
						// Follow-up elements reuse the serializer, with declaration and doctype
						// turned off so only the fragment itself is written.
						format.setOmitXMLDeclaration(true);
						format.setDoctype(null, null);
						serializer.setOutputFormat(format);
						if(pipeline){
							NodeList children=element.getChildNodes();
							for (int i = 0; i < children.getLength(); i++) {
								if (children.item(i) instanceof Element)
									serializer.serialize((Element)children.item(i));	
							}
						}else{
							serializer.serialize((Element) element);
						}
					}
					// Flushing after each element makes the written text available before the next
					// element arrives.
					outputWriter.flush();
				}
				break;
			}
		} catch (SAXException saxe) {
			// A CascadeException wrapped in the SAXException keeps its own error level; anything
			// else becomes an ERROR.
			Exception cae = saxe.getException();
			OutputException oe = null;
			if (cae != null && cae instanceof CascadeException) {				
				oe = new OutputException(((CascadeException) cae)
						.getErrorLevel(), cae);
			} else {				
				oe = new OutputException("ERROR", saxe);
			}
			// The wrapped error goes to the error handler first and is thrown only if the handler
			// escalates it with a CascadeException; otherwise output returns normally.
			try {
				errorHandler.handleException(oe);
			} catch (CascadeException ce) {
				throw oe;
			}
		} catch (IOException ioe) {
			OutputException oe = new OutputException("FATAL_ERROR", ioe);
			try {
				errorHandler.handleException(oe);
			} catch (CascadeException ce) {
				throw oe;
			}
		} catch (TransformException te) {
			OutputException oe = new OutputException(te.getErrorLevel(), te);
			try {
				errorHandler.handleException(oe);
			} catch (CascadeException ce) {
				throw oe;
			}
		}
	}
	
	private void serializePI(XMLSerializer serializer) throws TransformException, SAXException{
		// The stylesheet instruction is written only when both type and href are non-empty, e.g.
		// type="text/xsl" href="a.xsl".
		if(stylesheet_type!=null&&stylesheet_href!=null&&stylesheet_type.getValue().length()>0&&stylesheet_href.getValue().length()>0){			
			serializer.processingInstruction("xml-stylesheet",new StringBuffer().append("type=").append("\"").append(stylesheet_type.getValue()).append("\" ").append("href=").append("\"").append(stylesheet_href.getValue()).append("\"").toString());
		}
		
		// Configured instructions follow in the order their names were listed in the formatter.
		if(piList!=null){
			Iterator it=piList.iterator();
			while (it.hasNext()){
				ProcessingInstruction pi=(ProcessingInstruction)it.next();
				serializer.processingInstruction(pi.getTarget(),pi.getData());
			}
		}
	}

	public void reset() {
		super.reset();
		// Re-reading the formatter after the base reset rebuilds the instruction list and
		// formatting options for the next run.
		init();
	}

	public void endDocument() throws OutputException {
		try {
			switch (resultType) {
			case 0:
				// With its own fragment holding exactly one child, the result gets that element
				// rather than the fragment; a caller's outputNode, or several children, are
				// returned as the container.
				if (outputNode == null && root.getChildNodes().getLength() == 1)
					((DOMResult) result).setNode(root.getFirstChild());
				else
					((DOMResult) result).setNode(root);
				break;
			case 1:
				// Closes the pipeline root whose start event was sent on the first element.
				if(pipeline){
					if(dom_sax!=null)
						dom_sax.endElement(refNode);
				}
				
				if(outputHandler instanceof InputHandler) {
			           InputHandler handler=(InputHandler)outputHandler;
			           handler.sendMultipleRoot(false);
			        }		
				break;
			case 2:
				// Writes the closing root tag that printStartRoot held back, so the pipeline
				// output is well formed.
				if(pipeline && endTag!=null && outputWriter!=null){
					outputWriter.write(endTag);
					outputWriter.write(DEFAULT_LINE_SEPARATOR);
					outputWriter.flush();					
				}
				break;
			}
		} catch (SAXException se) {
			throw new OutputException("FATAL_ERROR", se);
		} catch (IOException ioe) {
			throw new OutputException("FATAL_ERROR", ioe);
		}
		// The base class finishes the output before validation reads it back from the file or the
		// XDoc.
		super.endDocument();
		
		if (validate) {
			InputStream is = null;
			try {
				// A file target is validated by its system id; otherwise the XDoc is read only
				// when it reports it is ready for reading.
				if (systemId != null) {
					ParserHelper.validateXML(systemId, errorHandler);
				} else {
					if (m_xdoc != null && m_xdoc.isReadyForRead()) {
						is = m_xdoc.obtainInputStream();
						InputSource source = new InputSource(is);
						ParserHelper.validateXML(source, errorHandler);
					}
				}
			} catch (Exception ex) {
				OutputException outException = new OutputException("ERROR",
						"504-0001", new String[] { ex.getMessage() }, ex);
				// A SAXException carrying a CascadeException is thrown at once, without giving the
				// error handler a chance to absorb it.
				if (ex instanceof SAXException) {					
					SAXException se = (SAXException) ex;
					Exception embEx = se.getException();
					if (embEx != null && embEx instanceof CascadeException) {
						throw outException;
					}
				}
				// Other failures go to the error handler and are thrown only if it escalates them.
				try {
					errorHandler.handleException(outException);
				} catch (CascadeException ce) {
					throw outException;
				}
			} finally{
				if(is!=null){
					try {
						is.close();
					} catch (IOException io) {
						io.printStackTrace();
					}
				}
			}
		}
	}

	protected XDoc createXDoc() {
		XDoc xdoc = new XDoc();
		// An encoding that cannot be read is only printed; the XDoc is returned with whatever
		// encoding it had by default.
		try {
			xdoc.setEncoding(encoding.getValue());
		} catch (TransformException e) {
			e.printStackTrace();
		}
		return xdoc;
	}

	protected Writer createWriter(String fileName) throws IOException {
		String enc = null;
		try {
			enc = encoding.getValue();
		} catch (TransformException e) {
			// A failure to read the encoding becomes an IOException that names the file and keeps
			// the original cause.
			throw new IOException(new StringBuffer().append(
					"Failed to create output file ").append(fileName).append(
					".").toString(), e);
		}
		return FileUtil.getWriter(fileName, enc);
	}

	private void setupFormat(Node element) throws TransformException {
        format = new OutputFormat(element.getOwnerDocument());
        format.setOmitXMLDeclaration(true);
        // Doctype choice: public and system ids both set gives both; a public id with no system id
        // gives no doctype; a system id alone gives it alone; otherwise docType is used as the
        // system id.
        String dp_string;
        if (doctype_public == null || (dp_string = doctype_public.getValue()) == null
                || dp_string.length() <= 0) {
            String ds_string;
            if (doctype_system == null || (ds_string = doctype_system.getValue()) == null
                    || ds_string.length() <= 0) {
                String dt_string;
                if (docType != null && (dt_string = docType.getValue()) != null
                        && dt_string.length() > 0)
                    format.setDoctype(null, dt_string);
            } else
                format.setDoctype(null, ds_string);
        } else {
            String ds_string;
            if (doctype_system != null && (ds_string = doctype_system.getValue()) != null
                    && ds_string.length() > 0)
                format.setDoctype(dp_string, ds_string);
        }
        // The format's encoding is also what printXMLDeclaration writes into the declaration.
        format.setEncoding(encoding.getValue());
        int indent;
        try {
            // A non-numeric indent such as "two" falls back to the default of 4.
            indent = Integer.parseInt(indentSize.getValue());
        } catch (NumberFormatException nfe) {
            indent = DEFAULT_INDENT_SIZE;
        }
        // With newLine "true" the output is indented with the configured line separator, and line
        // width 0 turns off wrapping; otherwise indenting is turned off.
        if ("true".equalsIgnoreCase(newLine.getValue())) {
            format.setIndent(indent);
            format.setLineWidth(0);
            format.setLineSeparator(lineSeparator.getValue());
        } else
            format.setIndent(0);
        if (preserve_space != null && "true".equalsIgnoreCase(preserve_space.getValue()))
            format.setPreserveSpace(true);
    }

	private void printStartRoot(Element element) throws IOException {
		// The whole first element is serialized into a buffer so that its closing tag can be cut
		// off and the root left open.
		StringWriter sw = new StringWriter(1024);
		serializer.setOutputCharStream(sw);
		serializer.serialize(element);
		String content = sw.toString();
		// Example: "<root><a/></root>" is cut to "<root><a/>", so the first element's own children
		// stay inside the open root.
		int index = content.lastIndexOf(endTag);
		if (index != -1)
			content = content.substring(0, index);
		else if ((index = content.lastIndexOf("/>")) != -1) 
			content = new StringBuffer().append(content.substring(0, index)).append(">").append(System.getProperty("line.separator")).toString();
		outputWriter.write(content);
	}

	private void printXMLDeclaration(OutputFormat format)
			throws TransformException, IOException {
		// The declaration uses the format's version, or "1.0" when none is set, and adds an
		// encoding only when the format has one.
		StringBuffer buf = new StringBuffer("<?xml version=\"");
		if (format.getVersion() != null)
			buf.append(format.getVersion());
		else
			buf.append("1.0");
		buf.append('"');
		String format_encoding = format.getEncoding();
		if (format_encoding != null) {
			buf.append(" encoding=\"");
			buf.append(format_encoding);
			buf.append('"');
		}
		if (format.getStandalone() && doctype_system == null
				&& doctype_system.getValue() != null && doctype_public == null
				&& doctype_public.getValue() != null)
			buf.append(" standalone=\"yes\"");
		buf.append("?>");
		// The line separator follows the declaration only when newLine is enabled, matching the
		// indenting chosen in setupFormat.
		if ("true".equalsIgnoreCase(newLine.getValue())) {
			buf.append(lineSeparator.getValue());
		}
		outputWriter.write(buf.toString());
	}

      		
}
