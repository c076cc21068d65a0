/*
 * Fills the AcroForm fields of a PDF template with values from each record's DOM tree and writes
 * the result to a caller's stream, a file per record or an XDoc. The first output call runs
 * loadConfig, which opens the template and records each page's field names and the size of every
 * loop-field group. Each call then collects leaf text into fieldValues through processTemplate and
 * collectFields, picks the target through openNextOutput, and fills the pages in order,
 * duplicating a page when a loop group has more values than fields. Children of an appendedPages
 * element are rendered by nested handlers and added after the form as text or as pages. With
 * singleOutput all records go into one adapter that endDocument writes; otherwise each record
 * reopens the template and is written at the end of output.
 */
package com.selverix.transform.kernel.output;

import com.selverix.framework.component.XDoc;
import com.selverix.transform.MultiResults;
import com.selverix.transform.log.LoggerFactory;
import com.selverix.transform.template.Configure;
import com.selverix.transform.template.Variable;
import com.selverix.transform.util.io.FileUtil;
import com.selverix.transform.util.pdf.IPdfAcroFormAdapter;
import com.selverix.transform.util.pdf.PDFStructureLoader;
import com.selverix.transform.util.pdf.PdfAcroFormAdapter;

import java.io.BufferedOutputStream;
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

/**
 * 将主文档数据写入PDF文档
 */
public class PdfOutput extends AbstractOutputHandler
{

    /**
     * Target of the filled PDF; set from the caller's stream or a file in setResult, or replaced
     * for each record by openNextOutput in multi-file mode.
     */
    protected OutputStream outputStream = null;


    /**
     * Adapter holding the opened template; loadConfig creates it, and outside singleOutput each
     * later record replaces it with a freshly opened copy, which is why a parent takes a nested
     * handler's adapter through getPdfAdapter after each output.
     */
    IPdfAcroFormAdapter pdfForm;
    /** 变量字段名称与值的映射关系表，可实现字段组的处理 */
    private Map fieldValues;
    /** 存放循环型字段名称及其循环次数的静态表 */
    private Map loopInfos;

    /**
     * Non-loop values of the current page, kept only when repeatFields is on so they are copied
     * onto every duplicated page; cleared at the start of each page.
     */
    private Map repeatValues;

    /**
     * True while collectFields is inside an element marked staticField="true"; only the element
     * that set it clears it again.
     */
    private boolean inStaticField = false;
    /** 存放静态字段名称的表 */
    private TreeSet staticFields;
    /** 存放条件追加项id值的表 */
    private List appendedIds;
    /** 条件追加项的子文档处理器 */
    private Map outputHandlers;

    /**
     * Appended item id mapped to an 11-entry int array built with readIntFormatter, or to null
     * when the item names no usable formatter.
     */
    private Map formatters;

    /**
     * Same length and order as appendedIds: each entry is either the text produced by a non-PDF
     * handler or the adapter of a nested PDF handler; null when the record has no appendedPages
     * child.
     */
    private List appendedContents;
    /**
     * Passed to the adapter with every setOutput call.
     */
    private boolean flatten = false;
    /** 是否需要把未列出的字段也录入文档 */
    private boolean repeatFields = false;

    /**
     * Template path after relative resolution; reused to reopen the template for each record
     * outside singleOutput.
     */
    private String templatePath;
    /** 存放本模板中对应每页字段列表的表 */
    private List pageFields;

    private static final String EMPTY = "";

    /**
     * Set when OUTPUT_ID replaced systemId, so the next openNextOutput uses that name unchanged
     * instead of adding a numeric postfix.
     */
    private boolean outputIdPending = false;

    /**
     * When true, records accumulate in one adapter written only by endDocument; loadConfig turns
     * it on only if the adapter reports iTextAPI.
     */
    private boolean singleOutput = false;

    /** Failure to open the result file, reported by output */
    private IOException openError = null;


    /**
     * Only stores the configuration; the template is opened by the first output call.
     */
    public PdfOutput(Configure conf)
    {
        super.configure = conf;
    }

    @Override
    public void output(Node element) throws OutputException
    {
        try
        {
            // First record only: read the settings, open the template and create the tables that
            // live across records (static field names and repeat values).
            if (!super.written)
            {
                loadConfig(super.attributeMap);
                // The adapter is given the stream known at this point, which may still be null
                // until openNextOutput provides one.
                pdfForm.setOutput(outputStream, flatten);

                staticFields = new TreeSet();
                repeatValues = new HashMap();
            }
            // Checked after loadConfig, so configuration errors surface first; a file that
            // setResult could not open is reported here through openError.
            if (super.resultType == UNKNOWN_RESULT)
                throw new OutputException("ERROR", "300-0001");
            if (openError != null)
                throw new OutputException("ERROR", openError);

            try
            {

                // Values are collected anew for each record.
                fieldValues = new HashMap();

                // Each record after the first gets a new adapter on the same template, so the
                // previous record's filled pages are not carried over; with singleOutput the one
                // adapter keeps collecting pages.
                if (super.written && !singleOutput)
                {
                    pdfForm = PdfAcroFormAdapter.getInstance();
                    pdfForm.open(templatePath);
                    pdfForm.setRetainOtherFields(true);
                    pdfForm.setDetachGroupedFields(true);
                    pdfForm.setOutput(outputStream, flatten);
                }
                processTemplate(element);

                OutputStream oldOutput = outputStream;

                openNextOutput();
                // openNextOutput may swap the stream in multi-file mode; the adapter is pointed at
                // the new target when it changed, or when both old and new are null.
                if (oldOutput == null && outputStream == null || oldOutput != outputStream)
                    pdfForm.setOutput(outputStream, flatten);

                Map outputValues = new HashMap();
                // pageFields holds one entry per template page, index 0 for page 1, with null for
                // pages that have no fields.
                int pageCount = pageFields.size();
                // 逐页填写字段值
                for (int i = 0; i < pageCount; i++)
                {
                    outputValues.clear();
                    List fields = (List) pageFields.get(i);
                    repeatValues.clear();
                    if (fields != null)
                    {
                        int fieldCount = fields.size();
                        List dupValueList = new ArrayList();
                        Map staticFieldValues = new HashMap();
                        // 逐个字段处理输出
                        for (int j = 0; j < fieldCount; j++)
                        {
                            String fieldName = (String) fields.get(j);
                            String value = EMPTY;

                            // 判断是否为循环型字段
                            int index = PDFStructureLoader.isLoopField(fieldName);

                            // Loop fields share a prefix; the first field of a group met on this
                            // page handles all of the group's values, and the prefix is then set
                            // to null so later fields of the same group find nothing.
                            if (index != -1)
                            {
                                String prefix = fieldName.substring(0, index);

                                List values = (List) fieldValues.get(prefix);
                                if (values != null)
                                {
                                    // 当前字段有值的情况下逐个把值填入字段
                                    int valueSize = values.size();
                                    // info[1] is the number of fields with this prefix counted
                                    // over the whole template by loadConfig, not only on this
                                    // page.
                                    int[] info = (int[]) loopInfos.get(prefix);
                                    int loopSize = info[1];
                                    // Example: with 7 values and loopSize 3, this page gets values
                                    // 0-2 as prefix_1..prefix_3; the loop then puts values 3-5
                                    // into the first extra-page map and value 6 into the second,
                                    // each again named from prefix_1, and stops once the remaining
                                    // count reaches -2.
                                    if (valueSize <= loopSize)
                                    {
                                        fillValues(outputValues, 0, valueSize, loopSize, values, prefix);
                                    }
                                    else
                                    {
                                        /* 实际值数目超出本页字段的数目时，超出的值放入重复页中填充 */
                                        // 先填充本页
                                        fillValues(outputValues, 0, loopSize, loopSize, values, prefix);
                                        // 逐页填充超出值

                                        // 下一页在dupValueList中的index
                                        int mapIndex = 0;
                                        int valueIndex = loopSize;
                                        while ((valueSize -= loopSize) > 0)
                                        {
                                            Map dupValues = null;

                                            // Extra-page maps are reused by index across loop
                                            // groups of the same page, so the overflow of several
                                            // groups for the same extra page lands in one map.
                                            if (mapIndex < dupValueList.size())
                                            {
                                                dupValues = (Map) dupValueList.get(mapIndex);
                                            }
                                            else
                                            {
                                                dupValues = new HashMap();
                                                dupValueList.add(dupValues);
                                            }
                                            mapIndex++;
                                            if (valueSize > loopSize)
                                            {
                                                fillValues(dupValues, valueIndex, loopSize, loopSize, values, prefix);
                                            }
                                            else
                                            {
                                                fillValues(dupValues, valueIndex, valueSize, loopSize, values, prefix);
                                            }
                                            valueIndex += loopSize;
                                        }
                                    }
                                }
                                fieldValues.put(prefix, null);
                            }
                            else
                            {
                                // 从字段表中取值
                                List values = (List) fieldValues.get(fieldName);
                                // A plain field takes only the first collected value; later
                                // repeats of the same name are ignored.
                                if (values != null && values.size() >= 1)
                                    value = (String) values.get(0);

                                // Empty values are not written, so the template's own value for
                                // that field stays.
                                if (value != null && value.length() != 0)
                                {
                                    // 填写字段值
                                    outputValues.put(fieldName, value);
                                    if (repeatFields)
                                        repeatValues.put(fieldName, value);
                                    if (staticFields.contains(fieldName))
                                        staticFieldValues.put(fieldName, value);

                                }
                            }
                        }

                        // Read before filling, so duplicated pages start from the template's
                        // values and not from this page's filled ones.
                        Map originalFields = pdfForm.getValuesOnPage(i + 1);

                        pdfForm.setFieldValue(outputValues, i + 1);

                        int dupSize = 0;
                        if ((dupSize = dupValueList.size()) > 0)
                        {
                            // pageNo starts at the current page and grows by one per copy, placing
                            // the copies in order after it.
                            int pageNo = i + 1;
                            // 填写重复页
                            for (int j = 0; j < dupSize; j++)
                            {
                                Map values = new HashMap();
                                // Later putAll calls override earlier ones: template values first,
                                // then the overflow values, then static fields and finally repeat
                                // fields.
                                values.putAll(originalFields);
                                values.putAll((Map) dupValueList.get(j));
                                values.putAll(staticFieldValues);
                                values.putAll(repeatValues);
                                pdfForm.duplicatePage(i + 1, values, pageNo);
                                pageNo++;
                            }
                        }
                    }
                }

                // Appended items follow the form in list order; text goes through appendTxt2Pdf
                // with the item's formatter, which may be null, and a nested adapter is appended
                // as pages.
                if (appendedContents != null && appendedContents.size() > 0)
                {
                    int idSize = appendedIds.size();
                    for (int k = 0; k < idSize; k++)
                    {
                        String id = (String) appendedIds.get(k);
                        Object appendedContent = appendedContents.get(k);

                        if (appendedContent instanceof String)
                        {
                            String content = (String) appendedContent;

                            if (content != null && content.length() > 0)
                            {


                                int[] formatter = (int[]) formatters.get(id);

                                pdfForm.appendTxt2Pdf(content, formatter);
                            }
                        }
                        else
                        {
                            IPdfAcroFormAdapter form = (IPdfAcroFormAdapter) appendedContent;
                            pdfForm.appendPages(form);
                        }
                    }
                }
                // Outside singleOutput each record is written now; the stream is closed only when
                // it was opened from a systemId, so a caller's own stream stays open.
                if (!singleOutput)
                {
                    pdfForm.write();
                    if (super.systemId != null)
                    {
                        try
                        {
                            outputStream.flush();
                            outputStream.close();
                        }
                        catch (IOException ioe)
                        {
                            LoggerFactory.getLogger().debug(ioe.toString());
                        }
                    }
                }
            }
            catch (Throwable e)
            {
                // Any failure, including one raised by a nested handler, is wrapped here; the
                // outer catch then closes the stream and wraps it once more.
                e.printStackTrace();
                throw new OutputException(null, e);
            }
        }
        catch (Throwable exc)
        {
            try
            {
                // The current stream is flushed and closed on any failure before the error is
                // rethrown.
                if (outputStream != null)
                {
                    outputStream.flush();
                    outputStream.close();
                }
            }
            catch (IOException ioe)
            {
                LoggerFactory.getLogger().debug(ioe.toString());
            }
            exc.printStackTrace();
            throw new OutputException(null, exc);
        }
    }

    void setRepeatFields(boolean repeatFields)
    {
        this.repeatFields = repeatFields;
    }

    /*
     * 将循环字段的值填充入map对应的变量
     */
    private static final void fillValues(Map map, int index, int valueSize, int loopSize, List values, String prefix)
    {
        // Copies valueSize values starting at values[index] into the map as prefix_1, prefix_2 and
        // so on, numbered from 1 within this chunk, so the page and every copy use the same field
        // names; empty strings are skipped.
        for (int i = 0; i < valueSize; i++)
        {

            String value = values.get(index + i).toString();
            String fieldName = prefix + "_" + (i + 1);
            if (value != null && value.length() != 0)
            {
                map.put(fieldName, value);
            }
        }
    }

    /**
     * 将结果输出至OutputStream中
     */
    @Override
    public void setResult(Result result)
    {
        super.result = result;
        openError = null;
        // Stream results select STREAM_RESULT, and a MultiResults result turns on multi-file mode,
        // where files are opened per record by openNextOutput instead of here.
        if (result instanceof StreamResult)
        {
            super.resultType = STREAM_RESULT;
            super.multiFile = result instanceof MultiResults;
            StreamResult sr = (StreamResult) result;
            // A supplied stream takes precedence over the systemId. If the file cannot be opened,
            // the stream stays null and output reports the failure.
            if (sr.getOutputStream() != null)
                outputStream = sr.getOutputStream();
            else if (sr.getSystemId() != null)
            {
                systemId = sr.getSystemId();
                try
                {
                    // In multi-file mode systemId serves only as the base name for the per-record
                    // files.
                    if (!super.multiFile)
                        outputStream = new BufferedOutputStream(FileUtil.getOutputStream(systemId));
                }
                catch (IOException ioe)
                {
                    LoggerFactory.getLogger().warn(ioe.getMessage());
                    outputStream = null;
                    openError = ioe;
                }
            }
        }
        else if (result instanceof DOMResult)
        {
            // A DOM result gets no stream; nested PDF handlers are given one, and their parent
            // takes the filled adapter through getPdfAdapter.
            super.resultType = DOM_RESULT;
        }
    }

    /**
     * 当输出文件为多文件时，根据通知产生新的输出对象
     */
    public void openNextOutput() throws Exception
    {
        // Runs for every record, also outside multi-file mode, before the pages are filled.
        pdfForm.deleteDuplicatedPages();
        if (super.multiFile)
        {
            // With singleOutput only the first file is opened; later records keep going into it.
            if (outputStream != null && singleOutput)
                return;
            if (systemId != null)
            {
                String filename = systemId;
                // Normally the base name gets the current fileCounter through appendPostfix and
                // the counter moves up by one; a pending OUTPUT_ID name is used once as given and
                // does not advance the counter.
                if (!outputIdPending)
                    filename = FileUtil.appendPostfix(systemId, super.fileCounter++);
                else
                    outputIdPending = false;
                ((MultiResults) super.result).addResult(filename);
                // The name is added to the result list before the file is opened.
                try
                {
                    outputStream = new BufferedOutputStream(FileUtil.getOutputStream(filename));
                }
                catch (IOException ioe)
                {
                    LoggerFactory.getLogger().warn(ioe.getMessage());
                    outputStream = null;
                    throw new OutputException(null, ioe);
                }
            }
            else
            {
                // Without a systemId each record goes to its own XDoc: the previous one is
                // registered and its stream closed before a new one is created.
                if (outputStream != null)
                {
                    ((MultiResults) super.result).addResult(super.currentDoc);
                    try
                    {
                        outputStream.close();
                    }
                    catch (IOException ioe)
                    {
                        LoggerFactory.getLogger().warn(ioe.toString());
                    }

                }

                super.currentDoc = new XDoc();
                outputStream = super.currentDoc.obtainOutputStream();
            }
        }
    }

    /**
     * 解析所有的配置信息
     */
    private void loadConfig(Map map) throws Exception
    {
        // Keys are looked up in upper case; each flag turns on only for the text true in any case
        // and stays off when the entry is missing.
        Variable flattenVar = (Variable) map.get("flattened".toUpperCase());
        Variable repeatFieldsVar = (Variable) map.get("repeatFields".toUpperCase());
        Variable singleOutputVar = (Variable) map.get("singleOutput".toUpperCase());
        if (flattenVar != null)
        {
            String isFlatten = flattenVar.getValue();
            if (isFlatten != null && isFlatten.equalsIgnoreCase("true"))
            {
                flatten = true;
            }
        }
        if (repeatFieldsVar != null)
        {
            String isRepeatFields = repeatFieldsVar.getValue();
            if (isRepeatFields != null && isRepeatFields.equalsIgnoreCase("true"))
            {
                repeatFields = true;
            }
        }
        if (singleOutputVar != null)
        {
            String isSingleOutput = singleOutputVar.getValue();
            // singleOutput also needs the adapter's iTextAPI flag; without it every record is
            // written separately.
            if (isSingleOutput != null && isSingleOutput.equalsIgnoreCase("true") && PdfAcroFormAdapter.iTextAPI)
            {
                singleOutput = true;
            }
        }
        // STRUCTURE names the template and is expected to be present.
        templatePath = ((Variable) map.get("structure".toUpperCase())).getValue();

        // 若模板路径为相对路径,则相对于模板的地址重新取值
        if (!new File(templatePath).exists() && super.configure.isPathRelative())
        {
            String templateSystemId = super.configure.getTemplateSystemID();
            if (templateSystemId != null)
            {
                if (templateSystemId.startsWith("file:///"))
                    templateSystemId = templateSystemId.substring(File.separatorChar == '/' ? 7 : 8);
                templatePath = FileUtil.fullPath(templateSystemId, templatePath);
            }
        }

        pdfForm = PdfAcroFormAdapter.getInstance();

        pdfForm.open(templatePath);
        pdfForm.setRetainOtherFields(true);
        pdfForm.setDetachGroupedFields(true);

        // One more than the page count, so the loop below covers the 1-based page numbers 1 to
        // getPageCount.
        int pageCount = pdfForm.getPageCount() + 1;
        // 逐页读取字段情况检测循环型字段
        loopInfos = new HashMap();
        pageFields = new ArrayList();
        for (int i = 1; i < pageCount; i++)
        {
            List fields = pdfForm.getFieldsOnPage(i);
            List constantFields = null;
            if (fields != null)
            {
                int fieldCount = fields.size();
                for (int j = 0; j < fieldCount; j++)
                {
                    String fieldName = (String) fields.get(j);
                    int index = PDFStructureLoader.isLoopField(fieldName);
                    if (index != -1)
                    {
                        String prefix = fieldName.substring(0, index);
                        // 通过静态表取值
                        int[] info = (int[]) loopInfos.get(prefix);
                        if (info != null)
                        {
                            info[1]++;
                        }
                        else
                        {
                            info = new int[2];
                            info[0] = i;
                            info[1] = 1;
                        }
                        loopInfos.put(prefix, info);
                    }
                }
                // A copy of the page's field names is stored, or null for a page without fields,
                // so pageFields index i-1 matches page i.
                constantFields = new ArrayList(fields);
            }
            pageFields.add(constantFields);
        }

        // 读取所有PDF内容追加项
        List appendedNodeInfo = (List) map.get("appendedNodes".toUpperCase());
        if (appendedNodeInfo != null)
        {
            int size = appendedNodeInfo.size();

            outputHandlers = new HashMap();
            formatters = new HashMap();
            for (int i = 0; i < size; i++)
            {
                Map nodeInfo = (Map) appendedNodeInfo.get(i);
                String id = (String) nodeInfo.get("id");
                String format = (String) nodeInfo.get("format");

                // When the parent configuration has a SINGLEOUTPUT entry, that key is removed from
                // the item's own attributes before they reach the nested handler.
                Variable singleOutputVarAppended = (Variable) map.get("singleOutput".toUpperCase());
                if (singleOutputVarAppended != null)
                {
                    nodeInfo.remove("singleOutput".toUpperCase());
                }

                OutputHandler outputHandler = null;

                // The format is matched ignoring case; any other value ends configuration with an
                // exception.
                if ("CSV".equalsIgnoreCase(format))
                    outputHandler = new CsvOutputHandler(super.configure);
                else if ("XML".equalsIgnoreCase(format))
                    outputHandler = new XmlOutputWriter(super.configure, false);
                else if ("FLATTEXT".equalsIgnoreCase(format))
                    outputHandler = new FlatTextWriter(super.configure, true);
                else if ("PDF".equalsIgnoreCase(format))
                    outputHandler = new PdfOutput(super.configure);


                if (outputHandler == null)
                    throw new Exception("Incorrect output format '" + format + "'.");

                outputHandler.setAttributeMap(nodeInfo);
                outputHandlers.put(id, outputHandler);
                // 读取格式化信息
                Variable formatterVar = (Variable) nodeInfo.get("PDFAppendedPageFormatter".toUpperCase());
                String formatterID = null;
                if (formatterVar != null)
                    formatterID = formatterVar.getValue();
                boolean noFormatter = true;
                if (formatterID != null && formatterID.length() > 0)
                {
                    // The formatter's settings fill the array in a fixed order that appendTxt2Pdf
                    // receives: column and row count, top and left margin, font size, line height,
                    // word wrap, tab space and the red, green and blue colour parts.
                    Map formatter = super.configure.getItem(14, formatterID);
                    if (formatter != null)
                    {
                        noFormatter = false;
                        int[] values = new int[11];
                        values[0] = readIntFormatter(formatter, "ColumnCount");
                        values[1] = readIntFormatter(formatter, "RowCount");
                        values[2] = readIntFormatter(formatter, "MarginTop");
                        values[3] = readIntFormatter(formatter, "MarginLeft");
                        values[4] = readIntFormatter(formatter, "FontSize");
                        values[5] = readIntFormatter(formatter, "LineHeight");
                        values[6] = readIntFormatter(formatter, "WordWrap");
                        values[7] = readIntFormatter(formatter, "TabSpace");
                        values[8] = readIntFormatter(formatter, "ColorR");
                        values[9] = readIntFormatter(formatter, "ColorG");
                        values[10] = readIntFormatter(formatter, "ColorB");

                        formatters.put(id, values);
                    }
                }
                // Items without a formatter still get an entry, mapped to null.
                if (noFormatter)
                {
                    formatters.put(id, null);
                }
            }
        }
    }

    /**
     * 循环处理节点
     */
    private void processTemplate(Node pdfTree) throws Exception
    {
        // An OUTPUT_ID attribute on the record element can rename the output file for this record.
        Attr attr = ((Element) pdfTree).getAttributeNode("OUTPUT_ID");
        String outputID = null;
        if (attr != null)
            outputID = attr.getValue();
        // 先行处理条件追加项

        Node lastChild = pdfTree.getLastChild();
        appendedContents = null;

        // Only a last child named appendedPages is treated as appended content; it is removed
        // before field collection so its text is not read as form fields.
        if (lastChild.getNodeName().equals("appendedPages"))
        {
            // 将appendedPages节点自本节点的儿子节点列表中去除,防止重复产生数据
            pdfTree.removeChild(lastChild);

            Node firstChild = lastChild.getFirstChild();

            appendedContents = new ArrayList();
            appendedIds = new ArrayList();

            // Each child's name is an item id, looked up in the outputHandlers built by
            // loadConfig.
            for (; firstChild != null; firstChild = firstChild.getNextSibling())
            {
                // 将条件追加节点信息记入内容表内
                String id = firstChild.getNodeName();

                appendedIds.add(id);

                OutputHandler outputHandler = (OutputHandler) outputHandlers.get(id);
                boolean isPDF = false;
                if (outputHandler instanceof PdfOutput)
                {
                    isPDF = true;
                }
                StringWriter sw = new StringWriter();
                // A nested PDF handler gets a DOMResult and fills its own adapter; other handlers
                // render into the StringWriter, whose text for all grandchildren becomes one
                // entry.
                if (isPDF)
                    outputHandler.setResult(new DOMResult());
                else
                {
                    StreamResult sr = new StreamResult(sw);
                    outputHandler.setResult(sr);
                }
                Node firstGrandChild = firstChild.getFirstChild();
                for (; firstGrandChild != null; firstGrandChild = firstGrandChild.getNextSibling())
                {
                    if (repeatFields && outputHandler instanceof PdfOutput)
                        ((PdfOutput) outputHandler).setRepeatFields(true);
                    outputHandler.output(firstGrandChild);
                    // A nested PDF handler outside singleOutput reopens its template for each
                    // record, so the adapter of every grandchild but the last is stored here and
                    // the last is added after the loop; adding the id again keeps appendedIds and
                    // appendedContents aligned.
                    if (isPDF && !((PdfOutput) outputHandler).singleOutput && firstGrandChild.getNextSibling() != null)
                    {
                        appendedIds.add(id);
                        appendedContents.add(((PdfOutput) outputHandler).getPdfAdapter());
                    }
                }
                if (isPDF)
                {
                    IPdfAcroFormAdapter form = ((PdfOutput) outputHandler).getPdfAdapter();

                    appendedContents.add(form);
                }

                else
                {
                    appendedContents.add(sw.toString());
                }
            }
        }
        // OUTPUT_ID replaces a systemId and is consumed by the next openNextOutput call. A
        // caller's stream or XDoc output keeps its target.
        if (outputID != null && outputID.length() > 0 && systemId != null)
        {
            systemId = outputID;
            outputIdPending = true;
        }
        // Collection starts at the record's children with an empty name path, so the record
        // element's own name is not part of any field name.
        Node firstChild = pdfTree.getFirstChild();

        // 逐个处理子目录
        for (Node nextSibling = firstChild; nextSibling != null; nextSibling = nextSibling.getNextSibling())
        {
            collectFields(nextSibling, new ArrayList());
        }

        // Marks the first record as done; collectFields detects static fields only before this
        // point.
        if (!super.written)
        {
            super.written = true;
        }
    }

    private void collectFields(Node node, List names)
    {
        boolean setFlag = false;
        // Static fields are detected only while the first record is collected, and a staticField
        // marker inside an element that is already static is ignored.
        if (!super.written && !inStaticField && node instanceof Element)
        {
            Attr attr = ((Element) node).getAttributeNode("staticField");
            String staticFlag = null;
            if (attr != null)
            {
                staticFlag = attr.getValue();
            }
            if (staticFlag != null && staticFlag.equalsIgnoreCase("true"))
            {
                inStaticField = true;
                setFlag = true;
            }
        }
        Node firstChild = node.getFirstChild();
        // An element whose only child is one Text node is a field; elements with no children or
        // with other children are walked instead, so an empty element adds nothing.
        if (firstChild != null && firstChild.getNextSibling() == null && firstChild instanceof Text)
        {
            String value = firstChild.getNodeValue();
            if (value == null)
                value = EMPTY;

            // 命名方式位祖先字段名称加上本身字段名称

            StringBuffer sb = new StringBuffer();
            int size = names.size();
            for (int i = 0; i < size; i++)
            {
                sb.append((String) names.get(i)).append(".");
            }
            sb.append(node.getNodeName());
            String name = sb.toString();

            // 将变量名称和值写入字段表
            List values = (List) fieldValues.get(name);
            if (values == null)
                values = new ArrayList();
            values.add(value);
            fieldValues.put(name, values);

            // Names found inside a static element stay in staticFields for all later records, so
            // their values are copied onto duplicated pages.
            if (inStaticField)
            {

                staticFields.add(name);
            }

        }
        else
        {

            // 记录其父节点名称
            List newNames = new ArrayList(names);
            // 记录节点名称
            newNames.add(node.getNodeName());
            // 逐个处理本节点的子目录
            for (Node nextSibling = firstChild; nextSibling != null; nextSibling = nextSibling.getNextSibling())
            {
                collectFields(nextSibling, newNames);
            }
        }
        // Only the element that switched static mode on switches it off, after its whole subtree
        // has been walked.
        if (setFlag)
            inStaticField = false;
    }

    public static final int readIntFormatter(Map formatters, String name)
    {
        String retStr = null;
        int retInt = 0;
        Variable tmpVal = (Variable) formatters.get(name);
        // A missing entry, a null value or non-numeric text gives 0, except the text true in any
        // case, which gives 1: "12" gives 12, "TRUE" gives 1, "abc" gives 0.
        try
        {
            retStr = tmpVal.getValue();
            retInt = Integer.parseInt(retStr);
        }
        catch (Exception ex)
        {
            if (retStr != null && retStr.equalsIgnoreCase("true"))
                retInt = 1;
        }
        return retInt;
    }


    /**
     * Lets a parent PdfOutput take the adapter this handler filled, either after each grandchild
     * or once at the end.
     */
    private IPdfAcroFormAdapter getPdfAdapter()
    {

        return pdfForm;
    }

    @Override
    public void endDocument() throws OutputException
    {
        // With singleOutput, the single document collected over all records is written here.
        // Failures are logged and rethrown.
        if (singleOutput)
        {
            try
            {
                pdfForm.write();
                // As in output, the stream is closed here only when it was opened from a systemId.
                if (super.systemId != null)
                {
                    outputStream.flush();
                    outputStream.close();
                }

            }
            catch (Exception ioe)
            {
                LoggerFactory.getLogger().debug(ioe.toString());
                try
                {
                    if (outputStream != null)
                        outputStream.close();
                }
                catch (IOException closeEx)
                {
                    LoggerFactory.getLogger().debug(closeEx.toString());
                }
                throw new OutputException(null, ioe);
            }
        }

        // Multi-file output without a systemId ends by registering the last XDoc and closing its
        // stream; otherwise any stream still set is flushed and closed.
        if (super.multiFile && super.systemId == null)
        {
            ((MultiResults) super.result).addResult(super.currentDoc);
            try
            {
                outputStream.close();
            }
            catch (IOException ioe)
            {
                LoggerFactory.getLogger().warn(ioe.toString());
            }
        }
        else if (outputStream != null)
        {
            try
            {
                outputStream.flush();
                outputStream.close();
            }
            catch (IOException ioe)
            {
                LoggerFactory.getLogger().warn(ioe.toString());
            }
        }

    }
}
