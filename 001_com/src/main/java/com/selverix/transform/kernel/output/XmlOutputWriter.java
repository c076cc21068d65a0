/*
 * Writes DOM elements produced by a transform to one of three targets chosen by the base class's
 * resultType: a DOM node or fragment (0), a SAX content handler (1), or a character writer
 * serialized with the Xerces XMLSerializer (2). Formatting settings come from a formatter entry in
 * the Configure object, which loadSettings reads whenever the attribute map is set or the handler
 * is reset. output may be called several times per document. In pipeline mode the first element
 * becomes a single open root and later calls only contribute its children. endDocument closes that
 * root, publishes the DOM result and, when enabled, validates what was written.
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

/**
 * XML格式的输出处理器
 */
public class XmlOutputWriter extends AbstractOutputHandler {

    private static final int DEFAULT_INDENT = 4;
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    private static final String DEFAULT_ENCODING = "UTF-8";

    /**
     * Defaults used when the formatter gives no non-empty value: indent 4, the platform line
     * separator, newline on, UTF-8 and the XML declaration kept.
     */
    private Variable indentVar = new Variable(String.valueOf(DEFAULT_INDENT), (Map) null);
    private Variable lineDelimiterVar = new Variable(LINE_SEPARATOR, (Map) null);
    private Variable newLineVar = new Variable("true", (Map) null);
    private Variable encodingVar = new Variable(DEFAULT_ENCODING, (Map) null);
    private Variable docTypeVar = null;
    private Variable doctypePublicVar = null;
    private Variable doctypeSystemVar = null;
    private Variable omitXmlDeclarationVar = new Variable("false", (Map) null);
    private Variable preserveSpaceVar = null;
    private Variable stylesheetTypeVar = null;
    private Variable stylesheetHrefVar = null;

    /**
     * The format and serializer are built on the first write and reused by later output calls for
     * the same document.
     */
    private OutputFormat outputFormat = null;
    private XMLSerializer serializer = null;

    private boolean pipelineMode = false;
    private boolean validating = false;

    /**
     * For the DOM target, fragmentRoot is the container handed back as the result and rootElement
     * is the first element written; pipeline mode appends later children to it.
     */
    private Node fragmentRoot = null;
    private Node rootElement = null;
    private DOM2SAX dom2Sax = null;
    /**
     * End tag of the root left open in pipeline mode; endDocument writes it after all children.
     */
    private String closingTag = null;
    /**
     * Stays null when no processing instructions are configured; it becomes an empty list if names
     * are listed but none resolve.
     */
    private List processingInstructions = null;

    /**
     * 构造函数
     */
    public XmlOutputWriter(Configure conf, boolean isPipeline) {
        // isPipeline decides whether successive output calls merge into one root element or stay
        // separate elements.
        super.configure = conf;
        pipelineMode = isPipeline;
    }

    /**
     * 重写setAttributeMap方法
     *
     * @param attrMap
     */
    @Override
    public void setAttributeMap(Map attrMap) {
        super.setAttributeMap(attrMap);
        // Settings are read again here because the validating flag and the formatter key both come
        // from the attribute map just set.
        this.loadSettings();
    }

    /**
     * 读取输出配置设置, 包括:
     * ① 校验方式
     * ② 输出格式
     */
    private void loadSettings() {
        // 读取校验方式
        Variable validateVar = (Variable) super.attributeMap.get("validating".toUpperCase());
        // A missing key leaves validating unchanged; any text other than "true" (case-insensitive)
        // turns it off.
        if (validateVar != null) {
            try {
                // Boolean.valueOf only sees the variable's resolved value, so resolution errors
                // are logged and the flag keeps its previous value.
                this.validating = Boolean.valueOf(validateVar.getValue()).booleanValue();
            } catch (TransformException te) {
                LoggerFactory.getLogger().warn(te.toString());
            }
        }

        // 读取格式化配置的键值(formatterKey)
        Variable key = (Variable) super.attributeMap.get(TemplateConstant.XML_TARGET_PROPERTY_KEYS[3].toUpperCase());
        String formatterKey = null;
        if (key != null) {
            try {
                formatterKey = key.getValue();
            } catch (Exception e) {
                LoggerFactory.getLogger().warn(e.toString());
            }
        }

        // 读取formatterKey对应的Formatter元素, 获取输出格式配置
        Map formatter = super.configure.getItem(1, formatterKey);
        // With no formatter entry, every setting keeps its current value. That includes values
        // from an earlier load, because nothing is cleared before returning.
        if (formatter == null) {
            // formatter not found
            // 未找到对应的Formmatter元素
            return;
        }

        Variable indentSize1 = (Variable) formatter.get("indent");
        Variable newLine1 = (Variable) formatter.get("newLine");
        Variable lineDelimiter1 = (Variable) formatter.get("lineDelimiter");
        Variable encoding1 = (Variable) formatter.get("encoding");
        Variable docType1 = (Variable) formatter.get("docType");
        Variable doctype_public1 = (Variable) formatter.get("doctype-public");
        Variable doctype_system1 = (Variable) formatter.get("doctype-system");
        Variable omitXMLDeclaration1 = (Variable) formatter.get("omitXMLDeclaration");

        // These three are assigned even when absent, so a formatter without them clears any
        // earlier stylesheet or preserve-space setting.
        preserveSpaceVar = (Variable) formatter.get("preserveSpace");
        stylesheetTypeVar = (Variable) formatter.get("xml-stylesheet-type");
        stylesheetHrefVar = (Variable) formatter.get("xml-stylesheet-href");

        try {
            // Each setting is replaced only by a non-empty value, so an empty attribute keeps the
            // default. For example, indent="" leaves indentVar at 4.
            if (indentSize1 != null && indentSize1.getValue().length() > 0) {
                indentVar = indentSize1;
            }

            if (newLine1 != null && newLine1.getValue().length() > 0) {
                newLineVar = newLine1;
            }

            if (lineDelimiter1 != null && lineDelimiter1.getValue().length() > 0) {
                lineDelimiterVar = lineDelimiter1;
            }

            if (encoding1 != null && encoding1.getValue().length() > 0) {
                encodingVar = encoding1;
            }

            if (docType1 != null && docType1.getValue().length() > 0) {
                docTypeVar = docType1;
            }

            if (doctype_public1 != null && doctype_public1.getValue().length() > 0) {
                doctypePublicVar = doctype_public1;
            }

            if (doctype_system1 != null && doctype_system1.getValue().length() > 0) {
                doctypeSystemVar = doctype_system1;
            }

            if (omitXMLDeclaration1 != null && omitXMLDeclaration1.getValue().length() > 0) {
                omitXmlDeclarationVar = omitXMLDeclaration1;
            }

            // Runs last inside the try. A resolution error in any earlier value skips the
            // processing instructions along with the remaining settings.
            this.loadProcessingInstructions(formatter);

        } catch (TransformException te) {
            // The error handler decides whether a bad value matters. A CascadeException from it
            // just abandons the rest of loadSettings without propagating.
            try {
                super.errorHandler.handleException(te);
            } catch (CascadeException ce) {
                // exit loadSettings
            }
        } catch (Exception e) {
            LoggerFactory.getLogger().error(e.toString());
        }
    }

    /**
     * 读取处理指令(processing instruction)配置信息
     *
     * @param formatter Map: formatter
     * @throws TransformException
     */
    private void loadProcessingInstructions(Map formatter) throws TransformException {
        // Cleared first so that a reload never keeps instructions from a previous formatter.
        this.processingInstructions = null;
        Variable piNamesVar = (Variable) formatter.get("processingInstructions");

        if (piNamesVar == null) {
            return;
        }
        String piNames = piNamesVar.getValue();
        if (piNames == null || piNames.length() <= 0) {
            return;
        }

        // The names form a comma-separated list, and each is looked up as its own configuration
        // item. Example: "p1,p2" yields at most two instructions, and names with no item or
        // lacking target or data are skipped.
        StringTokenizer st = new StringTokenizer(piNames, ",");
        while (st.hasMoreTokens()) {
            if (this.processingInstructions == null) {
                this.processingInstructions = new ArrayList();
            }
            String piName = st.nextToken();
            Map piMap = super.configure.getItem(11, piName);
            if (piMap == null) {
                continue;
            }
            Variable targetVar = (Variable) piMap.get("target");
            Variable dataVar = (Variable) piMap.get("data");
            if (targetVar == null || dataVar == null) {
                continue;
            }
            String target = targetVar.getValue();
            String data = dataVar.getValue();
            // The JDOM ProcessingInstruction only holds target and data here;
            // writeProcessingInstructions later reads them back out.
            ProcessingInstruction pi = new ProcessingInstruction(target, data);
            this.processingInstructions.add(pi);
        }
    }


    /**
     * 重写AbstractOutputHandler的output方法
     * 在输出动作之前先检查输出类型(domNode, contentHandler, outputStream, fileName)
     * 在自动断言(advanceOutput)输出类型之后,
     * 再根据断言的结果输出。
     *
     * @param element
     * @throws OutputException
     */
    @Override
    public void output(Node element) throws OutputException {
        // In pipeline mode the target is resolved only before the first write, so later calls go
        // to the same destination; otherwise it is resolved on every call.
        if (!super.written || !pipelineMode) {
            super.advanceOutput();
        }
        try {
            switch (super.resultType) {
                case 0:
                    // result target is a w3c dom Node
                    if (!super.written) {
                        super.written = true;
                        if (super.domNode == null) {
                            // Without a caller-supplied node, a fragment from the element's own
                            // document collects the output, so no import across documents is
                            // needed.
                            this.fragmentRoot = element.getOwnerDocument().createDocumentFragment();
                        } else {
                            this.fragmentRoot = super.domNode;
                        }
                        this.rootElement = element;
                        this.fragmentRoot.appendChild(element);
                    } else {
                        if (pipelineMode) {
                            Node child;
                            // appendChild moves the node, removing it from element, so
                            // getFirstChild eventually returns null and ends the loop. Iterating a
                            // live NodeList by index instead would skip nodes.
                            while ((child = element.getFirstChild()) != null) {
                                this.rootElement.appendChild(child);
                            }
                        } else {
                            // Outside pipeline mode each call adds a sibling under the fragment,
                            // which endDocument may return as a multi-root result.
                            this.fragmentRoot.appendChild(element);
                        }
                    }
                    break;
                case 1:
                    // result target is a sax contentHandler
                    if (super.contentHandler != null) {
                        // A fresh DOM2SAX wrapper is made on every call around the same handler;
                        // only the handler carries state between calls.
                        this.dom2Sax = new DOM2SAX(super.contentHandler);
                        if (!super.written) {
                            super.written = true;
                            // sendMultipleRoot(true) tells the InputHandler that several root
                            // elements may follow; endDocument closes that root.
                            if (super.contentHandler instanceof InputHandler) {
                                InputHandler handler = (InputHandler) super.contentHandler;
                                handler.sendMultipleRoot(true);
                            }
                            this.rootElement = element;
                            if (pipelineMode) {
                                // Only the start tag of the first element is sent; the matching
                                // endElement is sent in endDocument, so children from every call
                                // land inside it.
                                dom2Sax.startElement(rootElement);
                            }
                        }
                        if (pipelineMode) {
                            NodeList children = element.getChildNodes();
                            for (int i = 0; i < children.getLength(); i++) {
                                this.dom2Sax.output(children.item(i));
                            }
                        } else {
                            this.dom2Sax.output(element);
                        }
                    }
                    break;
                case 2:
                    // result target is a character stream writer,
                    // write the xml document with XMLSerializer
                    if (element instanceof Element) {
                        if (super.bufferedWriter != null) {
                            // A complete document is started on the first write, and also on each
                            // write when output goes to multiple files outside pipeline mode, so
                            // every file gets its own declaration and prolog.
                            if ((super.multiFile && !pipelineMode) || !super.written) {
                                super.written = true;
                                this.configureFormat(element);
                                // serialize whole document
                                this.serializer = new XMLSerializer(this.outputFormat);
                                // A NoSuchMethodError is caught so that serializer versions
                                // lacking setNamespaces still work, just without that setting.
                                try {
                                    serializer.setNamespaces(true);
                                } catch (NoSuchMethodError nsme) {
                                    // 旧版本的XMLSerializer可能没有setNamespaces方法
                                }
                                // configureFormat always disables the serializer's own
                                // declaration, so it is written by hand here. Only the value
                                // "false" keeps it; "no" or "0" would omit it.
                                if ("false".equalsIgnoreCase(this.omitXmlDeclarationVar.getValue())) {
                                    writeXmlDeclaration(this.outputFormat);
                                }
                                writeProcessingInstructions(serializer);

                                if (pipelineMode) {
                                    this.closingTag = "</" + element.getNodeName() + ">";
                                    // The root is serialized to a buffer with its end tag removed,
                                    // then the serializer is pointed back at the real writer for
                                    // the later child writes.
                                    this.serializeElementBody((Element) element);
                                    this.serializer.setOutputCharStream(super.bufferedWriter);
                                } else {
                                    this.serializer.setOutputCharStream(super.bufferedWriter);
                                    this.serializer.serialize((Element) element);
                                }
                            } else {
                                if (super.multiFile && pipelineMode) {
                                    // Later writes append into an already started document, so the
                                    // declaration and DOCTYPE are switched off before serializing
                                    // the children.
                                    this.outputFormat.setOmitXMLDeclaration(true);
                                    this.outputFormat.setDoctype(null, null);
                                    this.serializer.setOutputFormat(outputFormat);
                                    if (pipelineMode) {
                                        NodeList children = element.getChildNodes();
                                        for (int i = 0; i < children.getLength(); i++) {
                                            if (children.item(i) instanceof Element) {
                                                // Only element children are written; text, comment
                                                // or PI children of the later pipeline elements are
                                                // dropped.
                                                this.serializer.serialize((Element) children.item(i));
                                            }
                                        }
                                    } else {
                                        this.serializer.serialize((Element) element);
                                    }
                                } else {

                                    // 后续输出时, 对serializer初始化时配置的属性进行修正:
                                    // 不再输出XML声明和DOCTYPE
                                    this.outputFormat.setOmitXMLDeclaration(true);
                                    // Non-first writes to a single stream emit bare elements with
                                    // no prolog, one after another.
                                    this.outputFormat.setDoctype(null, null);
                                    this.serializer.setOutputFormat(this.outputFormat);
                                    if (pipelineMode) {
                                        NodeList children = element.getChildNodes();
                                        for (int i = 0; i < children.getLength(); i++) {
                                            if (children.item(i) instanceof Element) {
                                                this.serializer.serialize((Element) children.item(i));
                                            }
                                        }
                                    } else {
                                        this.serializer.serialize((Element) element);
                                    }

                                }
                            }
                            // Flushed after every call so each piece reaches the destination
                            // before the next output or endDocument.
                            super.bufferedWriter.flush();
                        }
                    }

                    break;
                default:
                    break;
            }
        } catch (SAXException saxe) {
            Exception cae = saxe.getException();
            OutputException oe;
            // A SAX error wrapping a CascadeException keeps that exception's error level; any
            // other SAX error is reported at "ERROR".
            if (cae != null && cae instanceof CascadeException) {
                oe = new OutputException(((CascadeException) cae).getErrorLevel(), cae);
            } else {
                oe = new OutputException("ERROR", saxe);
            }

            try {
                // If the handler accepts the error, output returns normally; only a
                // CascadeException from the handler rethrows the OutputException.
                super.errorHandler.handleException(oe);
            } catch (CascadeException ce) {
                throw oe;
            }
        } catch (IOException ioe) {
            // I/O failures are always reported as "FATAL_ERROR" but still go through the error
            // handler before being thrown.
            OutputException oe = new OutputException("FATAL_ERROR", ioe);
            try {
                super.errorHandler.handleException(oe);
            } catch (CascadeException ce) {
                throw oe;
            }
        } catch (TransformException te) {
            OutputException oe = new OutputException(te.getErrorLevel(), te);
            try {
                super.errorHandler.handleException(oe);
            } catch (CascadeException ce) {
                throw oe;
            }
        }
    }

    /**
     * 用序列化器serializer输出从Configure对象中读取到的处理指令:
     * "xml-stylesheet"说明以及formatter中配置的其他processing instruction
     * 如:
     * <?xml-stylesheet type="text/xsl" href="a.xsl"?>
     *
     * @param serializer serializer对象
     * @throws TransformException
     * @throws SAXException
     */
    private void writeProcessingInstructions(XMLSerializer serializer) throws TransformException, SAXException {
        // output xml-stylesheet instruction
        // 输出xml-stylesheet说明
        if (this.stylesheetTypeVar != null && this.stylesheetHrefVar != null) {
            // The xml-stylesheet instruction is written only when both type and href resolve to
            // non-empty text. For example, type "text/css" and href "s.css" give the data
            // type="text/css" href="s.css".
            if (this.stylesheetTypeVar.getValue().length() > 0 && this.stylesheetHrefVar.getValue().length() > 0) {
                StringBuilder sb = new StringBuilder();
                sb.append("type=\"").append(this.stylesheetTypeVar.getValue()).append("\" ").append("href=\"").append(this.stylesheetHrefVar.getValue()).append("\"");
                serializer.processingInstruction("xml-stylesheet", sb.toString());
            }
        }

        // Configured instructions follow the stylesheet one in the order their names were listed.
        if (this.processingInstructions != null) {
            Iterator it = this.processingInstructions.iterator();
            while (it.hasNext()) {
                ProcessingInstruction pi = (ProcessingInstruction) it.next();
                serializer.processingInstruction(pi.getTarget(), pi.getData());
            }
        }
    }


    @Override
    public void reset() {
        super.reset();
        // The base reset runs first, then settings are reloaded; fields absent from the formatter
        // keep values from the previous load.
        this.loadSettings();
    }

    @Override
    public void endDocument() throws OutputException {
        try {
            switch (super.resultType) {
                case 0:
                    // Without a caller node, a fragment holding exactly one element is unwrapped
                    // so the result is that element; otherwise the whole fragment or the caller's
                    // node is returned.
                    if (super.domNode == null && this.fragmentRoot.getChildNodes().getLength() == 1) {
                        ((DOMResult) super.result).setNode(this.fragmentRoot.getFirstChild());
                    } else {
                        ((DOMResult) super.result).setNode(this.fragmentRoot);
                    }
                    break;
                case 1:
                    if (this.pipelineMode && this.dom2Sax != null) {
                        // Closes the root element opened by the first pipeline output call.
                        dom2Sax.endElement(rootElement);
                    }

                    if (super.contentHandler instanceof InputHandler) {
                        InputHandler handler = (InputHandler) super.contentHandler;
                        // Undoes the multiple-root mode set on the first output, so the
                        // InputHandler can end its document.
                        handler.sendMultipleRoot(false);
                    }
                    break;
                case 2:
                    // Only pipeline output left a closing tag pending; a non-pipeline document is
                    // already complete.
                    if (this.pipelineMode && this.closingTag != null && super.bufferedWriter != null) {
                        super.bufferedWriter.write(this.closingTag);
                        super.bufferedWriter.write(LINE_SEPARATOR);
                        super.bufferedWriter.flush();
                    }
                    break;
                default:
                    break;
            }

        } catch (SAXException se) {
            throw new OutputException("FATAL_ERROR", se);
        } catch (IOException ioe) {
            throw new OutputException("FATAL_ERROR", ioe);
        }

        // The base class finishes the document first, so validation below reads the finished
        // output.
        super.endDocument();

        if (this.validating) {
            InputStream is = null;
            try {
                // A file system id is validated by name; otherwise the in-memory document is
                // validated, but only once it is ready to be read.
                if (super.systemId != null) {
                    ParserHelper.validateXML(super.systemId, super.errorHandler);
                } else {
                    if (super.currentDoc != null && super.currentDoc.isReadyForRead()) {
                        is = super.currentDoc.obtainInputStream();
                        InputSource source = new InputSource(is);
                        ParserHelper.validateXML(source, super.errorHandler);
                    }
                }
            } catch (Exception ex) {
                //收集错误信息
                OutputException outException = new OutputException("ERROR", "504-0001", new String[]{ex.getMessage()}, ex);
                if (ex instanceof SAXException) {
                    SAXException se = (SAXException) ex;
                    Exception embEx = se.getException();
                    // A parser error wrapping a CascadeException is thrown at once without
                    // consulting the error handler again.
                    if (embEx != null && embEx instanceof CascadeException) {
                        throw outException;
                    }
                }
                try {
                    // Other validation failures use message code "504-0001" and are passed to the
                    // error handler, which may accept them or escalate with a CascadeException.
                    super.errorHandler.handleException(outException);
                } catch (CascadeException ce) {
                    throw outException;
                }
            } finally {
                //将Stream关闭
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException io) {
                        io.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    protected XDoc createDoc() {
        XDoc xdoc = new XDoc();
        try {
            // If the encoding cannot be resolved, the stack trace is printed and the XDoc is
            // returned without an encoding set.
            xdoc.setEncoding(encodingVar.getValue());
        } catch (TransformException e) {
            e.printStackTrace();
        }
        return xdoc;
    }

    /**
     * 重写openFileWriter方法,
     * 使用配置的编码创建输出文件的Writer
     *
     * @param fileName 输出文件名
     * @return 输出文件的Writer
     * @throws IOException
     */
    @Override
    protected Writer openFileWriter(String fileName) throws IOException {
        String enc = null;
        try {
            // The configured encoding is used for output files; a resolution failure surfaces as
            // an IOException naming the file.
            enc = encodingVar.getValue();
        } catch (TransformException e) {
            throw new IOException("Failed to create output file " + fileName + ".", e);
        }
        return FileUtil.getWriter(fileName, enc);
    }

    private void configureFormat(Node element) throws TransformException {
        this.outputFormat = new OutputFormat(element.getOwnerDocument());
        // The serializer never writes the declaration itself; output writes one by hand when it is
        // wanted.
        this.outputFormat.setOmitXMLDeclaration(true);
        String dp_string;
        // DOCTYPE precedence: public and system ids together set both, and a public id alone sets
        // nothing. With no public id, a system id is used, and failing that docType serves as the
        // system id.
        if (this.doctypePublicVar != null && (dp_string = this.doctypePublicVar.getValue()) != null
                && dp_string.length() > 0) {
            String ds_string;
            if (this.doctypeSystemVar != null && (ds_string = this.doctypeSystemVar.getValue()) != null
                    && ds_string.length() > 0) {
                outputFormat.setDoctype(dp_string, ds_string);
            }
        } else {
            String ds_string;
            if (this.doctypeSystemVar != null && (ds_string = this.doctypeSystemVar.getValue()) != null
                    && ds_string.length() > 0) {
                this.outputFormat.setDoctype(null, ds_string);
            } else {
                String dt_string;
                if (this.docTypeVar != null && (dt_string = docTypeVar.getValue()) != null
                        && dt_string.length() > 0) {
                    this.outputFormat.setDoctype(null, dt_string);
                }
            }
        }
        this.outputFormat.setEncoding(this.encodingVar.getValue());

        int indent;
        try {
            // A non-numeric indent falls back to 4. For example, "two" gives 4 while "2" gives 2.
            indent = Integer.parseInt(this.indentVar.getValue());
        } catch (NumberFormatException nfe) {
            indent = DEFAULT_INDENT;
        }

        // Indentation applies only when newLine is "true". Line width 0 turns off line wrapping,
        // and the configured delimiter separates lines.
        if ("true".equalsIgnoreCase(this.newLineVar.getValue())) {
            this.outputFormat.setIndent(indent);
            this.outputFormat.setLineWidth(0);
            this.outputFormat.setLineSeparator(this.lineDelimiterVar.getValue());
        } else {
            this.outputFormat.setIndent(0);
        }

        // Only "true", case-insensitive, enables preserved whitespace; anything else leaves the
        // serializer's default.
        if (this.preserveSpaceVar != null && "true".equalsIgnoreCase(this.preserveSpaceVar.getValue())) {
            this.outputFormat.setPreserveSpace(true);
        }

    }

    private void serializeElementBody(Element element) throws IOException {
        // Serializing to a StringWriter lets the root end tag be cut before anything reaches the
        // real writer.
        StringWriter sw = new StringWriter(1024);
        this.serializer.setOutputCharStream(sw);
        this.serializer.serialize(element);
        String content = sw.toString();

        // replace closing tag
        int index = content.lastIndexOf(this.closingTag);
        if (index != -1) {
            content = content.substring(0, index);
        } else {
            // An empty root serializes as a self-closing tag. Turning "<a/>" into "<a>" plus a
            // line separator keeps it open for the children and the closing tag added later.
            if ((index = content.lastIndexOf("/>")) != -1) {
                // <a />
                content = content.substring(0, index) + ">" + System.getProperty("line.separator");
            }
        }
        super.bufferedWriter.write(content);
    }

    private void writeXmlDeclaration(OutputFormat format) throws TransformException, IOException {
        // The version falls back to "1.0" when the format has none, and the encoding is added when
        // the format has one. Example: <?xml version="1.0" encoding="UTF-8"?>.
        StringBuffer buf = new StringBuffer("<?xml version=\"");
        if (format.getVersion() != null) {
            buf.append(format.getVersion());
        } else {
            buf.append("1.0");
        }
        buf.append('"');

        String format_encoding = format.getEncoding();
        if (format_encoding != null) {
            buf.append(" encoding=\"");
            buf.append(format_encoding);
            buf.append('"');
        }
        if (format.getStandalone() &&
                this.doctypeSystemVar == null && this.doctypeSystemVar.getValue() != null &&
                this.doctypePublicVar == null && this.doctypePublicVar.getValue() != null) {
            buf.append(" standalone=\"yes\"");
        }
        buf.append("?>");
        // When newLine is on, the configured delimiter follows the declaration, so the prolog and
        // the root start on separate lines.
        if ("true".equalsIgnoreCase(this.newLineVar.getValue())) {
            buf.append(this.lineDelimiterVar.getValue());
        }
        super.bufferedWriter.write(buf.toString());
    }
}
