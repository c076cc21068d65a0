/*
 * Fills a PDF AcroForm template with values taken from a DOM tree and writes the form to a stream,
 * optionally flattened and with extra pages appended. On the first node, readConfig opens the
 * template and records each page's field names. For every field name with a suffix found by
 * PdfFieldTree.suffixIndex, it also records the first page the group appears on and how many slots
 * it has. It then creates one sub-writer per configured appended node. Each writeNode gathers
 * element text into fieldValues keyed by dotted path, renders an appendedPages child through the
 * sub-writers, maps values onto fields (duplicating pages when a repeated group overflows), and
 * writes the form.
 */
package com.selverix.transform.kernel.output;

import com.selverix.d2e.transform.component.pdf.parser.PdfAcroForm;
import com.selverix.d2e.transform.component.pdf.parser.PdfFileReader;
import com.selverix.d2e.transform.component.pdf.parser.TextToPdf;
import com.selverix.transform.ResultCollector;
import com.selverix.transform.debug.Configure;
import com.selverix.transform.debug.VariableExpression;
import com.selverix.transform.log.LogConfigurator;
import com.selverix.transform.util.pdfform.PdfFieldTree;
import com.selverix.transform.util.resource.UrlResources;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.xml.transform.Result;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class PdfFormWriter extends AbstractOutputWriter {
  /**
   * Target of form.write; in string-collection mode nextOutput replaces it for every node.
   */
  protected OutputStream outputStream = null;
  /**
   * Reopened from templatePath before each later node when flattened is set; otherwise the
   * instance opened by readConfig is reused across nodes.
   */
  PdfAcroForm form;
  /**
   * Dotted element path mapped to the list of text values found in the current node; rebuilt for
   * every node.
   */
  private Map fieldValues;
  // field prefix -> {first page, number of repeated fields}
  private Map repeatInfo;
  private boolean inStaticField = false;
  /**
   * Paths found under elements marked staticField="true" in the first node. Their values are
   * copied onto every duplicated page.
   */
  private TreeSet staticFieldNames;
   
  /**
   * Appended-node ids in the order they occur in the node. The maps below key on these ids and
   * hold the sub-writer, an int[11] of formatter settings or null, and the rendered content. That
   * content is a PdfAcroForm for PDF sub-writers and the produced text for the others.
   */
  private List appendedIds;
  private Map appendedWriters;
  private Map appendedFormatters;
  private Map appendedContent;

  private boolean flattened = false;

  private String templatePath;
  /**
   * One entry per template page, with index 0 for page 1. Each entry holds that page's field
   * names, or null when the page has none.
   */
  private List pageFields;  

  private static final String EMPTY_VALUE = "";

  /**
   * Set when the node carries an OUTPUT_ID. It makes the next nextOutput use systemId as given
   * instead of a numbered filename, then resets.
   */
  private boolean useOutputId = false;
  public PdfFormWriter(Configure conf) {
    config = conf;
  }

  public void writeNode(Node element) throws CobolOutputException {
    try {
      // initialized is set only at the end of readAppendedPages, so collectFields still sees the
      // first pass and can record static fields.
      if (!initialized) {
    	readConfig(parameters);
        staticFieldNames = new TreeSet();
      }
      if (outputType == -1) {
        throw new CobolOutputException("ERROR", "300-0001");
      }
      try {
        
        fieldValues = new HashMap();
        // On the first node initialized is still false here, so the form opened by readConfig is
        // used rather than a second copy.
        if (initialized && flattened) {
          form = new PdfAcroForm();
          form.open(templatePath);
          form.setRetainOtherFields(true);
          form.setDetachGroupedFields(true);
        }
        // Runs before nextOutput because it may replace systemId with the node's OUTPUT_ID.
        readAppendedPages(element);
        nextOutput();
        Map outputValues = new HashMap();
        int pageCount = pageFields.size();
        // For each template page, overflow from repeated groups collects in dupValueList, one map
        // per extra copy of the page needed.
        for (int i = 0; i < pageCount; i++) {
          List fields = (List)pageFields.get(i);
          if (fields == null) {
            continue;
          }
          int fieldCount = fields.size();
          List dupValueList = new ArrayList();
          Map staticFieldValues = new HashMap();
          for (int j = 0; j < fieldCount; j++) {
            String fieldName = (String)fields.get(j);
            String value = EMPTY_VALUE;
            int index = PdfFieldTree.suffixIndex(fieldName);
            if (index != -1) {
              String prefix = fieldName.substring(0, index);
              List values = (List)fieldValues.get(prefix);
              if (values != null) {
                int valueSize = values.size();
                int[] info = (int[])repeatInfo.get(prefix);
                int loopSize = info[1];
                // Example: with loopSize 5 and 12 values, slots 1..5 take values 0..4. The loop
                // then runs with valueSize 7, putting values 5..9 in the first copy, and with 2,
                // putting values 10..11 plus three empty slots in the second. It stops when
                // valueSize reaches -3.
                if (valueSize > loopSize) {
                  // values that do not fit on the page go to duplicated pages
                  fillValues(outputValues, 0, loopSize, loopSize, values, prefix);
                  int mapIndex = 0;
                  int valueIndex = loopSize;
                  while ((valueSize -= loopSize) > 0) {
                    Map dupValues = null;
                    // Maps are shared by all groups on the page, so the n-th copy of the page
                    // carries the n-th overflow of every group.
                    if (mapIndex < dupValueList.size()) {
                      dupValues = (Map)dupValueList.get(mapIndex);
                    }
                    else {
                      dupValues = new HashMap();
                      dupValueList.add(dupValues);
                    }
                    mapIndex++;
                    int page = info[0];
                    if (valueSize > loopSize) {
                      fillValues(dupValues, valueIndex, loopSize, loopSize, values, prefix);
                    }
                    else {
                      fillValues(dupValues, valueIndex, valueSize, loopSize, values, prefix);
                    }

                    valueIndex+=loopSize;
                  }
                }
                else {
                  fillValues(outputValues, 0, valueSize, loopSize, values, prefix);
                }
              }
              // Setting the prefix to null makes the group's other fields, on this or later pages,
              // skip it, so each group is filled once per node, at its first field.
              fieldValues.put(prefix, null);
            }
            else {
              List values = (List)fieldValues.get(fieldName);
              // A plain field takes a value only when exactly one was collected; none or several
              // leave it empty.
              if (values != null && values.size() == 1) {
                value = (String)values.get(0);
              }
              outputValues.put(fieldName, value);
              if (staticFieldNames.contains(fieldName)) {
                staticFieldValues.put(fieldName, value);
              }
            }
          }
          int dupSize = 0;
          if ((dupSize = dupValueList.size()) > 0) {
            int pageNo = (i + 1);
            for (int j = 0; j < dupSize; j++) {
              Map values = (Map)dupValueList.get(j);
              // Static values are added to each copy so fixed fields repeat on duplicated pages.
              values.putAll(staticFieldValues);
              form.duplicatePage(i + 1, values, pageNo);
              pageNo++;
            }
          }
        }
        // Values for the template's own pages are set in one call, after the duplicates have been
        // inserted.
        form.setFieldValue(outputValues);
        // Appended content follows the id order of the node. A PDF sub-writer's form is copied
        // page by page, text is laid out by createAppendedPdf and appended, and empty text adds
        // nothing.
        if (appendedContent != null && appendedContent.size() > 0) {
          int idSize = appendedIds.size();
          for (int k = 0; k < idSize; k++) {
            String id = (String)appendedIds.get(k);
            Object appendedContent = this.appendedContent.get(id);
            if(!(appendedContent instanceof String)){
            	PdfAcroForm formToAppend = (PdfAcroForm)appendedContent;
            	// Page numbers are 1-based, so the loop bound is the page count plus one.
            	int childPageNo = formToAppend.getPageCount()+1;
            	for(int m = 1; m<childPageNo; m++){
            		form.insertPageFrom(formToAppend, m, null);
            	}
            }else{
            	String content = (String)appendedContent;
            	if (content != null && content.length() > 0) {
                    TextToPdf t2p = createAppendedPdf(id, content);
                    int size = t2p.getPageCount()+1;
                    PdfFileReader fileReader = t2p.getPdfFileReader();
                    for(int j=1; j<size; j++){
                    	form.appendPage(fileReader, j);
                    }
                  }            	
            }
          }
        }
        if (flattened) {
          form.flatten();
        }
        if (outputStream != null) {
          form.write(outputStream);
          // The stream is closed only when it was opened from a system id; an OutputStream
          // supplied by the caller is left open.
          if (systemId != null) {
            try {
              outputStream.flush();
              outputStream.close();
            }
            catch (IOException ioe) {
              LogConfigurator.getLog().warn(ioe.toString());
            }
          }
        }
      }
      catch (Throwable e) {
        e.printStackTrace();
        throw new CobolOutputException(null, e);
      }
    }
    catch (Throwable exc) {
      exc.printStackTrace();
      throw new CobolOutputException(null, exc);
    }
  }

  // fills prefix_1 .. prefix_loopSize, padding missing values with empty strings
  private static final void fillValues(Map map, int index, int valueSize, int loopSize, List values, String prefix){
    // Slots are 1-based. Example: index 10 with valueSize 2 puts values 10 and 11 into prefix_1
    // and prefix_2, and loopSize 5 then empties prefix_3..prefix_5.
    for (int i = 0; i < valueSize; i++) {
      String fieldName = new StringBuffer().append(prefix).append("_").append(i + 1).toString();
      map.put(fieldName, values.get(index + i));
    }
    for (int i = valueSize; i < loopSize; i++) {
      String fieldName = new StringBuffer().append(prefix).append("_").append(i + 1).toString();
      map.put(fieldName, EMPTY_VALUE);
    }
  }

  /**
   * A StreamResult selects type 2. A ResultCollector also turns on string mode, where nextOutput
   * opens the streams, so no file is opened here for a system id. A DOMResult selects type 0, as
   * used for PDF sub-writers whose form is read back instead of written.
   */
  public void setResult(Result w) {
    result = w;
    if (w instanceof StreamResult) {
      outputType = 2;
      if (w instanceof ResultCollector) stringOutput = true;
      StreamResult sr = (StreamResult)w;
      if (sr.getOutputStream() != null) {
        outputStream = sr.getOutputStream();
      }
      else if (sr.getSystemId() != null) {
        systemId = sr.getSystemId();
        try {
          if (!stringOutput)
            outputStream = new BufferedOutputStream(UrlResources.openOutputStream(systemId));
        }
        catch (IOException ioe) {
          // A failed open is logged and leaves outputStream null, so writeNode then writes
          // nothing.
          LogConfigurator.getLog().error(ioe.getMessage());
          outputStream = null;
        }
      }
    }
    else if (w instanceof DOMResult) {
      outputType = 0;
    }
  }

  /**
   * Called once per node, after appended pages are read and before any field values are set.
   */
  public void nextOutput() throws Exception{
    form.deleteDuplicatedPages();
    if (stringOutput) {
      // Each output gets its own file, named from systemId with the fileCounter suffix, or from
      // the OUTPUT_ID as given once. The name is registered with the collector before the stream
      // is opened.
      if (systemId != null) {
        
        if (outputStream != null) {
          try { outputStream.close(); } catch (IOException ioe) { LogConfigurator.getLog().warn(ioe.toString()); }
        }
        String filename = systemId;
        if(!useOutputId){
        	filename = UrlResources.suffixedFilename(systemId, fileCounter++);
        }else{
        	useOutputId = false;
        }
        ((ResultCollector)result).addResult(filename);
        try {
          outputStream = new BufferedOutputStream(UrlResources.openOutputStream(filename));
        }
        catch (IOException ioe) {
          LogConfigurator.getLog().error(ioe.getMessage());
          outputStream = null;
          throw new CobolOutputException(null, ioe);
        }
      }
      else {
        // The bytes written for the previous node are handed to the collector here, before a fresh
        // buffer is made for this one.
        if (outputStream != null) {
          ((ResultCollector)result).addResult(((ByteArrayOutputStream)outputStream).toByteArray());
          try { outputStream.close(); } catch (IOException ioe) { LogConfigurator.getLog().error(ioe.toString()); }
        }
        outputStream = new ByteArrayOutputStream(2048);
      }
    }
  }

  
  private void readConfig(Map map) throws Exception {
    VariableExpression flattenVar = (VariableExpression)map.get("flattened".toUpperCase());
    if (flattenVar != null) {
      String isFlatten = flattenVar.evaluate();
      if (isFlatten != null) {
        if (isFlatten.equalsIgnoreCase("true")) {
          flattened = true;
        }
      }
    }
    templatePath = ((VariableExpression)map.get("structure".toUpperCase())).evaluate();
    if (!(new File(templatePath).exists())) {
      if (config.isRelativePaths()) {
        String templateSystemId = config.getConfigName();
        if (templateSystemId != null) {
          if(templateSystemId.startsWith("file:///")){
            templateSystemId = templateSystemId.substring(8);
          }
          templatePath = UrlResources.resolveRelativeUri(templateSystemId, templatePath);
        }
      }
    }
    form = new PdfAcroForm();
    form.open(templatePath);
    form.setRetainOtherFields(true);
    form.setDetachGroupedFields(true);
    int pageCount = form.getPageCount() + 1;
    repeatInfo = new HashMap();
    pageFields = new ArrayList();
    for (int i = 1; i < pageCount; i++) {
      List fields = form.getFieldsOnPage(i);
      List constantFields = null;
      if (fields != null) {
        int fieldCount = fields.size();
        for (int j = 0; j < fieldCount; j++) {
          String fieldName = (String)fields.get(j);
          int index = PdfFieldTree.suffixIndex(fieldName);
          // info[0] keeps the first page on which a prefix appears; info[1] counts its fields
          // across all pages. Example: a_1 and a_2 on page 2 plus a_3 on page 3 give {2, 3}.
          if (index != -1) {
            String prefix = fieldName.substring(0, index);
            int[] info = (int[])repeatInfo.get(prefix);
            if (info != null) {
              info[1]++;
            }
            else {
              info = new int[2];
              info[0] = i;
              info[1] = 1;
            }
            repeatInfo.put(prefix, info);
          }
        }
        constantFields = new ArrayList(fields);
      }
      pageFields.add(constantFields);
    }
    // Each entry is a map with an id, a format and that sub-writer's own settings.
    List appendedNodeInfo = (List)map.get("appendedNodes".toUpperCase());
    if (appendedNodeInfo != null) {
      int size = appendedNodeInfo.size();
      appendedWriters = new HashMap();
      appendedFormatters = new HashMap();
      for (int i = 0; i < size; i++) {
        Map nodeInfo = (Map)appendedNodeInfo.get(i);
        String id = (String)nodeInfo.get("id");
        String format = (String)nodeInfo.get("format");
        OutputWriter v = null;
        // The formats CSV, XML, FLATTEXT and PDF select a sub-writer, which is initialized with
        // its own entry map.
        if ("CSV".equalsIgnoreCase(format)) {
          v = new CsvWriter(config);
        }
        else if ("XML".equalsIgnoreCase(format)) {
          v = new XmlWriter(config, false);
        }
        else if ("FLATTEXT".equalsIgnoreCase(format)) {
          v = new FlatTextWriter(config);
        }
        else if ("PDF".equalsIgnoreCase(format)) {
          v = new PdfFormWriter(config);
        }
        v.init(nodeInfo);
        appendedWriters.put(id, v);
        // A formatter id known to the configuration becomes eleven ints in the fixed order read by
        // applyFormatter. Otherwise null is stored, which means default word-wrapped text.
        VariableExpression formatterVar = (VariableExpression)nodeInfo.get("PDFAppendedPageFormatter".toUpperCase());
        String formatterID = null;
        if (formatterVar != null) {
          formatterID = formatterVar.evaluate();
        }
        boolean noFormatter = true;
        if (formatterID != null && formatterID.length() > 0) {
          Map formatter = config.getItemValues(14, formatterID);
          if (formatter != null) {
            noFormatter = false;
            int[] values = new int[11];
            values[0] = getFormatterInt(formatter, "ColumnCount");
            values[1] = getFormatterInt(formatter, "RowCount");
            values[2] = getFormatterInt(formatter, "MarginTop");
            values[3] = getFormatterInt(formatter, "MarginLeft");
            values[4] = getFormatterInt(formatter, "FontSize");
            values[5] = getFormatterInt(formatter, "LineHeight");
            values[6] = getFormatterInt(formatter, "WordWrap");
            values[7] = getFormatterInt(formatter, "TabSpace");
            values[8] = getFormatterInt(formatter, "ColorR");
            values[9] = getFormatterInt(formatter, "ColorG");
            values[10] = getFormatterInt(formatter, "ColorB");
            appendedFormatters.put(id, values);
          }
        }
        if (noFormatter) {
          appendedFormatters.put(id, null);
        }
      }
    }
  }
  
  private void readAppendedPages(Node pdfTree) throws Exception {
  	Attr attr = ((Element)pdfTree).getAttributeNode("OUTPUT_ID");
  	String outputID = null;
  	if(attr!=null){
  		outputID = attr.getValue();
  	}
    Node lastChild = pdfTree.getLastChild();
    // Only the last child is checked; removing it keeps its content out of the form fields
    // collected below.
    if (lastChild.getNodeName().equals("appendedPages")) {
      pdfTree.removeChild(lastChild);
      Node firstChild = lastChild.getFirstChild();
      appendedContent = new HashMap();
      appendedIds = new ArrayList();
      while (firstChild != null) {
        String id = firstChild.getNodeName();
        appendedIds.add(id);
        // Each child's name must match a configured id. Its children are written one by one
        // through that sub-writer, into a DOMResult for PDF writers so their filled form can be
        // taken, and into a StringWriter otherwise.
        OutputWriter v = (OutputWriter)appendedWriters.get(id);
        boolean isPDF = false;
        if(v instanceof PdfFormWriter){
        	isPDF = true;
        }
        StringWriter sw = new StringWriter();
        if(isPDF){
        	v.setResult(new DOMResult());
        }else{
        	StreamResult sr = new StreamResult(sw);
        	v.setResult(sr);
        }
        Node firstGrandChild = firstChild.getFirstChild();
        while (firstGrandChild != null) {
          v.writeNode(firstGrandChild);
          firstGrandChild = firstGrandChild.getNextSibling();
        }
        if(isPDF){
        	PdfAcroForm form = ((PdfFormWriter)v).getForm();
        	appendedContent.put(id, form);
        }else{
        	appendedContent.put(id, sw.toString());
        }
        firstChild = firstChild.getNextSibling();
      }
    }
    // OUTPUT_ID replaces systemId only when output already goes to a system id.
    if(outputID!=null && outputID.length()>0 && systemId!=null){
    	systemId = outputID;
    	useOutputId = true;
    }
    Node firstChild = pdfTree.getFirstChild();
    for (Node nextSibling = firstChild; nextSibling != null; nextSibling = nextSibling.getNextSibling()) {
      // Each top-level child starts with an empty path, so its own name begins the dotted key.
      collectFields(nextSibling, new ArrayList());
    }
    if (!initialized) {
      initialized = true;
    }
  }

  
  // collects text values under their dotted element path
  private void collectFields(Node node, List names) {
    // Static marking is detected only on the first node. setFlag makes the element that switched
    // it on also switch it off, so nested marked elements do not end it early.
    boolean setFlag = false;
    if (!initialized) {
      if (!inStaticField && node instanceof Element) {
        Attr attr = ((Element)node).getAttributeNode("staticField");
        String staticFlag = null;
        if(attr != null)
          staticFlag = attr.getValue();
        if (staticFlag != null) {
          if (staticFlag.equalsIgnoreCase("true")) {
            inStaticField = true;
            setFlag = true;
          }
        }
      }
    }
    boolean empty = false;
    Node firstChild = node.getFirstChild();
    // A node whose only child is text is a leaf. Example: <a><b>x</b></a> stores "x" under "a.b",
    // and a repeated leaf appends to the same list.
    if (firstChild != null && firstChild.getNextSibling() == null) {
      if (firstChild instanceof Text) {
        empty = false;
        String value = firstChild.getNodeValue();
        if (value == null) {
          value = "";
        }
        StringBuffer sb = new StringBuffer();
        int size = names.size();
        for (int i = 0; i < size; i++) {
          sb.append((String)names.get(i)).append(".");
        }
        sb.append(node.getNodeName());
        String name = sb.toString();
        List values = (List)fieldValues.get(name);
        if (values == null) {
          values = new ArrayList();
        }
        values.add(value);
        fieldValues.put(name, values);
        if (inStaticField) {
          staticFieldNames.add(name);
        }
      }
      else {
        empty = true;
      }
    }
    else {
      // Anything else, including an element with no children or mixed content, is descended into;
      // text nodes reached that way have no children and add nothing.
      empty = true;
    }
    if (empty) {
      List newNames = new ArrayList(names);
      newNames.add(node.getNodeName());
      for (Node nextSibling = firstChild; nextSibling != null; nextSibling = nextSibling.getNextSibling()) {
        collectFields(nextSibling, newNames);
      }
    }
    if (setFlag) {
      inStaticField = false;
    }
  }

  /**
   * Without a formatter, default settings with word wrap are used. The text is laid out and
   * writing stopped before the caller reads the pages back.
   */
  public final TextToPdf createAppendedPdf(String id, String text) throws Exception {
      TextToPdf t2p = new TextToPdf();
      int[] formatter = (int[])appendedFormatters.get(id);
      if(formatter == null){
    	  t2p.setWordWrap(true);
      }else{
    	  applyFormatter(t2p, formatter);
      }
      t2p.appendText(text);
      t2p.stopWriting();
      return t2p;
  }
  
  
  // "true" counts as 1, anything unparsable as 0
  public static final int getFormatterInt(Map formatters, String name) {
    String retStr = null;
    int retInt = 0;
    // A missing entry also yields 0: the failure is caught with retStr still null.
    VariableExpression tmpVal = (VariableExpression)formatters.get(name);
    try {
      retStr = tmpVal.evaluate();
      retInt = Integer.parseInt(retStr);
    }
    catch (Exception ex) {
      if (retStr != null) {
        if (retStr.equalsIgnoreCase("true")) {
          retInt = 1;
        }
      }
    }
    return retInt;
  }

  
  /**
   * The index order matches readConfig: WordWrap is on only for 1, and indices 8 to 10 are the
   * red, green and blue font colour.
   */
  public static final void applyFormatter(TextToPdf t2p, int[] formatter) throws IOException {
    t2p.setColumnCount(formatter[0]);
    t2p.setRowCount(formatter[1]);
    t2p.setMarginTop(formatter[2]);
    t2p.setMarginLeft(formatter[3]);
    t2p.setFontSize(formatter[4]);
    t2p.setLineHeight(formatter[5]);
    if (formatter[6] == 1) t2p.setWordWrap(true);
    else t2p.setWordWrap(false);
    t2p.setTabSpace(formatter[7]);
    t2p.setFontColor(formatter[8], formatter[9], formatter[10]);    
  }
  
  /**
   * Lets a parent PdfFormWriter take the filled form of an appended PDF sub-writer.
   */
  private PdfAcroForm getForm(){
	  return form;
  }
}
