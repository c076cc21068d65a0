/*
 * Fills the AcroForm fields of a PDF template with values taken from a DOM record tree. It writes
 * one filled PDF per output() call or, in single-output mode, one PDF at endDocument(). The first
 * output() call runs config(), which reads the handler attributes, opens the template and indexes
 * its fields per page and its loop fields by prefix. Every call then runs init(), which flattens
 * the record's leaf text into m_valueMapping and renders any appendedPages child through nested
 * handlers. output() sets values page by page, spreads overflowing loop values onto duplicated
 * pages, appends the nested results and writes the form. It rejects a resultType of -1, which only
 * setResult() changes here.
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

public class PDFOutputHandler extends AbstractOutputHandler {
	/**
	 * Target of the form writer; set by setResult() and replaced per record by newOutputStream()
	 * when the result is a MultiResults.
	 */
	protected OutputStream m_outputStream = null;

	/**
	 * In-memory document that receives output when a MultiResults has no systemId; handed to the
	 * result before a new one replaces it.
	 */
	protected XDoc m_xdoc = null;

	/**
	 * Opened template for the current record; reopened per record unless m_singleOutput keeps one
	 * form across all records.
	 */
	IPdfAcroFormAdapter m_form;

	/**
	 * Dotted element path of each leaf to its text values in document order for the current
	 * record; a loop prefix is set to null once its values are placed.
	 */
	private Map m_valueMapping;

	/**
	 * Loop prefix to {page of its first loop field, number of loop fields with that prefix over
	 * all pages}.
	 */
	private Map m_pageMapping;

	/**
	 * Non-loop values of the current page, kept only when repeatFields is on and copied onto each
	 * duplicate of that page.
	 */
	private Map m_repeatFields;

	/**
	 * True while checkLeaf() walks inside an element marked staticField="true".
	 */
	private boolean m_isSubTreeStatic = false;

	/**
	 * Leaf names found under static subtrees during the first record; their values are copied onto
	 * duplicated pages.
	 */
	private TreeSet m_staticFields;

	/**
	 * Parallel to m_appendedStrings: entry k names the appended node whose content is entry k
	 * there.
	 */
	private List m_appendedPageIDs;

	private Map m_appendedPageOutputHandlers;

	private Map m_appendedPageFormatters;

	/**
	 * Each entry is either rendered text (String) or a filled form adapter from a nested PDF
	 * handler.
	 */
	private List m_appendedStrings;

	private boolean m_isFlatten = false;

	private boolean m_isRepeatFields = false;

	private String m_pdfFile;

	/**
	 * One entry per template page, index 0 for page 1: a copy of that page's field names, or null
	 * when the adapter returned none.
	 */
	private List m_fieldNames;

	private static final String EMPTY_STRING = "";

	/**
	 * True when systemId was taken from the record's OUTPUT_ID, so newOutputStream() uses it once
	 * without a counter postfix.
	 */
	private boolean m_inputSystemId = false;

	/**
	 * Set only when requested and the adapter's iTextAPI flag is true; the form is then written
	 * once in endDocument().
	 */
	private boolean m_singleOutput = false;

	public PDFOutputHandler(Configure conf) {
		configure = conf;
	}

	public void output(Node element) throws OutputException {
		try {
			// Setup on the first record only; txStarted_ becomes true at the end of init().
			if (!txStarted_) {
				config(attrMap);
				m_form.setOutput(m_outputStream, m_isFlatten);
				m_staticFields = new TreeSet();
				m_repeatFields = new HashMap();
			}
			if (resultType == -1) {
				throw new OutputException("ERROR", "300-0001");
			}
			try {
				// Rebuilt before init() so values from the previous record cannot leak into this
				// one.
				m_valueMapping = new HashMap();
				// Each later record gets a fresh copy of the template; the first record reuses the
				// form opened by config().
				if (txStarted_ && !m_singleOutput) {
					m_form = PdfAcroFormAdapter.getInstance();
					m_form.open(m_pdfFile);
					m_form.setRetainOtherFields(true);
					m_form.setDetachGroupedFields(true);
					m_form.setOutput(m_outputStream, m_isFlatten);

				}
				// init() runs before newOutputStream() because it may replace systemId with
				// OUTPUT_ID, which names this record's file.
				init(element);
				OutputStream oldOutput = m_outputStream;
				newOutputStream();
				// The writer is rebound only when the stream object changed, or when there is
				// still no stream at all.
				if ((oldOutput == null && m_outputStream == null)
						|| (oldOutput != m_outputStream)) {
					m_form.setOutput(m_outputStream, m_isFlatten);
				}
				Map outputValues = new HashMap();
				int pageCount = m_fieldNames.size();

				for (int i = 0; i < pageCount; i++) {
					outputValues.clear();
					List fields = (List) m_fieldNames.get(i);
					m_repeatFields.clear();
					if (fields != null) {
						int fieldCount = fields.size();
						List dupValueList = new ArrayList();
						Map staticFieldValues = new HashMap();
						for (int j = 0; j < fieldCount; j++) {
							String fieldName = (String) fields.get(j);
							String value = "";
							int index = PDFStructureLoader
									.isLoopField(fieldName);
							// Loop fields are filled from the value list of their prefix rather
							// than from their own name.
							if (index != -1) {
								String prefix = fieldName.substring(0, index);
								List values = (List) m_valueMapping.get(prefix);
								if (values != null) {
									int valueSize = values.size();
									int[] info = (int[]) m_pageMapping
											.get(prefix);
									int loopSize = info[1];
									// Worked case: loopSize 5 and 12 values put values 0-4 on this
									// page as prefix_1..prefix_5. The loop then leaves 7, filling
									// duplicate map 0 with values 5-9. It then leaves 2, filling
									// map 1 with values 10-11 as prefix_1..prefix_2, and stops at
									// -3, so two copies of the page follow.
									if (valueSize <= loopSize) {
										putLoopValue(outputValues, 0,
												valueSize, loopSize, values,
												prefix);
									} else {
										putLoopValue(outputValues, 0, loopSize,
												loopSize, values, prefix);
										int mapIndex = 0;
										int valueIndex = loopSize;

										while ((valueSize -= loopSize) > 0) {
											Map dupValues = null;
											// Maps are shared by all loop prefixes on the page, so
											// the nth overflow of each prefix lands on the same
											// nth duplicate.
											if (mapIndex < dupValueList.size()) {
												dupValues = (Map) dupValueList
														.get(mapIndex);
											} else {
												dupValues = new HashMap();
												dupValueList.add(dupValues);
											}
											mapIndex++;
											if (valueSize > loopSize) {
												putLoopValue(dupValues,
														valueIndex, loopSize,
														loopSize, values, prefix);
											} else {
												putLoopValue(dupValues,
														valueIndex, valueSize,
														loopSize, values, prefix);
											}
											valueIndex += loopSize;
										}
									}
								}
								// Later loop fields with the same prefix then find null and skip,
								// so the values are distributed only once.
								m_valueMapping.put(prefix, null);
							} else {
								List values = (List) m_valueMapping.get(fieldName);
								// A non-loop field takes only the first value of its path; empty
								// values leave the field untouched.
								if ((values != null) && (values.size() >= 1)) {
									value = (String) values.get(0);
								}
								if (value != null && value.length() != 0) {
									outputValues.put(fieldName, value);
									if (m_isRepeatFields) {
										m_repeatFields.put(fieldName, value);
									}
									if (m_staticFields.contains(fieldName)) {
										staticFieldValues.put(fieldName, value);
									}
								}
							}
						}
						// Read before setFieldValue so duplicates start from the template's own
						// values, not from this page's filled ones.
						Map originalFields = m_form.getValuesOnPage(i + 1);
						m_form.setFieldValue(outputValues, i + 1);
						int dupSize = 0;
						if ((dupSize = dupValueList.size()) > 0) {
							int pageNo = i + 1;
							for (int j = 0; j < dupSize; j++) {
								Map values = new HashMap();
								// Later putAll calls win: overflow loop values override the
								// template, and static and repeated values override both.
								values.putAll(originalFields);
								values.putAll((Map) dupValueList.get(j));
								values.putAll(staticFieldValues);
								values.putAll(m_repeatFields);
								m_form.duplicatePage(i + 1, values, pageNo);
								pageNo++;
							}
						}
					}
				}
				if ((m_appendedStrings != null) && (m_appendedStrings.size() > 0)) {
					int idSize = m_appendedPageIDs.size();
					for (int k = 0; k < idSize; k++) {
						String id = (String) m_appendedPageIDs.get(k);
						Object appendedContent = m_appendedStrings.get(k);
						// Text content is drawn with the formatter ints of its id, which may be
						// null; form content has its pages appended.
						if (appendedContent instanceof String) {
							String content = (String) appendedContent;
							if (content != null && content.length() > 0) {
								int[] formatter = (int[]) m_appendedPageFormatters
										.get(id);
								m_form.appendTxt2Pdf(content, formatter);
							}
						} else {
							IPdfAcroFormAdapter form = (IPdfAcroFormAdapter) appendedContent;
							m_form.appendPages(form);
						}
					}
				}
				if (!m_singleOutput) {
					m_form.write();
					// Only file outputs are closed here; a caller-supplied stream stays open.
					if (systemId != null) {
						try {
							m_outputStream.flush();
							m_outputStream.close();
						} catch (IOException ioe) {
							throw new OutputException(null, ioe);
						}
					}
				}
				return;
			} catch (Throwable e) {
				e.printStackTrace();
				throw new OutputException(null, e);
			}
		} catch (Throwable exc) {
			try {
				if (m_outputStream != null) {
					m_outputStream.flush();
					m_outputStream.close();
				}
			} catch (IOException ioe) {
				LoggerFactory.getLogger().debug(ioe.toString());
			}
			exc.printStackTrace();
			throw new OutputException(null, exc);
		}

	}

	/**
	 * Lets a parent handler pass its repeatFields setting to an appended PDF handler.
	 */
	void setRepeatFields(boolean repeatFields) {
		m_isRepeatFields = repeatFields;
	}

	/**
	 * Writes values[index .. index+valueSize-1] as prefix_1, prefix_2, ...; the numbering restarts
	 * at 1 for every map, so each duplicate page reuses the same field names. loopSize is not
	 * read.
	 */
	private static final void putLoopValue(Map map, int index, int valueSize, int loopSize, List values,
			String prefix) {
		for (int i = 0; i < valueSize; i++) {
			String value = values.get(index + i).toString();
			String fieldName = new StringBuffer().append(prefix).append("_").append(i + 1).toString();
			if ((value != null) && (value.length() != 0)) {
				map.put(fieldName, value);
			}
		}
	}

	/**
	 * Stream results open a file at once for a plain systemId; MultiResults defer opening to
	 * newOutputStream(). A failed open only logs and leaves the stream null.
	 */
	public void setResult(Result result) {
		this.result = result;
		if (result instanceof StreamResult) {
			resultType = 2;
			if (result instanceof MultiResults) {
				isMultiResult = true;
			}
			StreamResult sr = (StreamResult) result;
			if (sr.getOutputStream() != null) {
				m_outputStream = sr.getOutputStream();
			} else if (sr.getSystemId() != null) {
				systemId = sr.getSystemId();
				try {
					if (!isMultiResult) {
						m_outputStream = new BufferedOutputStream(
								FileUtil.getOutputStream(systemId));
					}
				} catch (IOException ioe) {
					LoggerFactory.getLogger().warn(
							ioe.getMessage());
					m_outputStream = null;
				}
			}
		} else if (result instanceof DOMResult) {
			resultType = 0;
		}
	}

	/**
	 * Clears duplicated pages from the previous record before choosing where this record is
	 * written.
	 */
	public void newOutputStream() throws Exception {
		m_form.deleteDuplicatedPages();
		if (isMultiResult) {
			// In single-output mode the first stream serves all records.
			if (m_outputStream != null && m_singleOutput) {
				return;
			}
			if (systemId != null) {
				String filename = systemId;
				// Example: a systemId with counter 3 yields a name built by appendPostfix with 3,
				// and counter then becomes 4; an OUTPUT_ID name is used as is and clears the flag.
				if (!m_inputSystemId) {
					filename = FileUtil.appendPostfix(systemId, counter++);
				} else {
					m_inputSystemId = false;
				}
				((MultiResults) result).addResult(filename);
				try {
					m_outputStream = new BufferedOutputStream(FileUtil
							.getOutputStream(filename));
				} catch (IOException ioe) {
					LoggerFactory.getLogger().warn(
							ioe.getMessage());
					m_outputStream = null;
					throw new OutputException(null, ioe);
				}
			} else {
				// The finished XDoc is registered before its stream is closed and a new XDoc
				// starts the next record.
				if (m_outputStream != null) {
					((MultiResults) result).addResult(m_xdoc);
					try {
						m_outputStream.close();
					} catch (IOException ioe) {
						LoggerFactory.getLogger().warn(
								ioe.toString());
					}
				}
				m_xdoc = new XDoc();
				m_outputStream = m_xdoc.obtainOutputStream();
			}
		}
	}

	/**
	 * Reads attributes whose keys are upper case, so "structure" is looked up as "STRUCTURE"; the
	 * structure entry must be present.
	 */
	private void config(Map map) throws Exception {
		Variable flattenVar = (Variable) map.get("flattened".toUpperCase());
		Variable repeatFieldsVar = (Variable) map.get("repeatFields".toUpperCase());
		Variable singleOutputVar = (Variable) map.get("singleOutput".toUpperCase());
		if (flattenVar != null) {
			String isFlatten = flattenVar.getValue();
			if (isFlatten != null && isFlatten.equalsIgnoreCase("true")) {
				m_isFlatten = true;
			}
		}
		if (repeatFieldsVar != null) {
			String isRepeatFields = repeatFieldsVar.getValue();
			if (isRepeatFields != null && isRepeatFields.equalsIgnoreCase("true")) {
				m_isRepeatFields = true;
			}
		}
		if (singleOutputVar != null) {
			String isSingleOutput = singleOutputVar.getValue();
			if (isSingleOutput != null && isSingleOutput.equalsIgnoreCase("true") && PdfAcroFormAdapter.iTextAPI) {
				m_singleOutput = true;
			}
		}
		m_pdfFile = ((Variable) map.get("structure".toUpperCase())).getValue();
		// A missing template path is resolved against the template's location when paths are
		// relative.
		if (!new File(m_pdfFile).exists() && configure.isPathRelative()) {
			String templateSystemId = configure.getTemplateSystemID();
			if (templateSystemId != null) {
				if (templateSystemId.startsWith("file:///")) {
					templateSystemId = templateSystemId.substring(File.separatorChar == '/' ? 7 : 8);
				}
				m_pdfFile = FileUtil.fullPath(templateSystemId, m_pdfFile);
			}
		}
		m_form = PdfAcroFormAdapter.getInstance();
		m_form.open(m_pdfFile);
		m_form.setRetainOtherFields(true);
		m_form.setDetachGroupedFields(true);
		// Plus one so the loop runs over pages 1 through getPageCount() inclusive.
		int pageCount = m_form.getPageCount() + 1;

		m_pageMapping = new HashMap();
		m_fieldNames = new ArrayList();

		for (int i = 1; i < pageCount; i++) {
			List fields = m_form.getFieldsOnPage(i);
			List constantFields = null;
			if (fields != null) {
				int fieldCount = fields.size();
				for (int j = 0; j < fieldCount; j++) {
					String fieldName = (String) fields.get(j);
					int index = PDFStructureLoader.isLoopField(fieldName);
					if (index != -1) {
						String prefix = fieldName.substring(0, index);
						int[] info = (int[]) m_pageMapping.get(prefix);
						if (info != null) {
							info[1]++;
						} else {
							info = new int[2];
							info[0] = i;
							info[1] = 1;
						}
						m_pageMapping.put(prefix, info);
					}
				}
				// A null entry is still added for a page without fields so m_fieldNames stays
				// aligned with page numbers.
				constantFields = new ArrayList(fields);
			}
			m_fieldNames.add(constantFields);
		}
		List appendedNodeInfo = (List) map.get("appendedNodes".toUpperCase());
		if (appendedNodeInfo != null) {
			int size = appendedNodeInfo.size();
			m_appendedPageOutputHandlers = new HashMap();
			m_appendedPageFormatters = new HashMap();
			for (int i = 0; i < size; i++) {
				Map nodeInfo = (Map) appendedNodeInfo.get(i);
				String id = (String) nodeInfo.get("id");
				String format = (String) nodeInfo.get("format");
				// Whenever this handler's attributes carry singleOutput, the key is removed from
				// the appended node's attributes before its handler receives them.
				Variable singleOutputVarAppended = (Variable) map.get("singleOutput".toUpperCase());
				if (singleOutputVarAppended != null) {
					nodeInfo.remove("singleOutput".toUpperCase());
				}
				OutputHandler outputHandler = null;
				if ("CSV".equalsIgnoreCase(format)) {
					outputHandler = new CSVOutputHandler(configure);
				} else if ("XML".equalsIgnoreCase(format)) {
					outputHandler = new XMLOutputHandler(configure, false);
				} else if ("FLATTEXT".equalsIgnoreCase(format)) {
					outputHandler = new FLATTEXTOutputHandler(configure);
				} else if ("PDF".equalsIgnoreCase(format)) {
					outputHandler = new PDFOutputHandler(configure);
				}

				outputHandler.setAttributeMap(nodeInfo);
				m_appendedPageOutputHandlers.put(id, outputHandler);
				Variable formatterVar = (Variable) nodeInfo.get("PDFAppendedPageFormatter".toUpperCase());
				String formatterID = null;
				if (formatterVar != null) {
					formatterID = formatterVar.getValue();
				}
				boolean noFormatter = true;
				if (formatterID != null && formatterID.length() > 0) {
					// The 11 ints below are stored in this fixed order for appendTxt2Pdf; settings
					// that are missing or not numeric become 0, or 1 for "true".
					Map formatter = configure.getItem(14, formatterID);
					if (formatter != null) {
						noFormatter = false;
						int[] values = new int[11];
						values[0] = getFormatterValue(formatter, "ColumnCount");
						values[1] = getFormatterValue(formatter, "RowCount");
						values[2] = getFormatterValue(formatter, "MarginTop");
						values[3] = getFormatterValue(formatter, "MarginLeft");
						values[4] = getFormatterValue(formatter, "FontSize");
						values[5] = getFormatterValue(formatter, "LineHeight");
						values[6] = getFormatterValue(formatter, "WordWrap");
						values[7] = getFormatterValue(formatter, "TabSpace");
						values[8] = getFormatterValue(formatter, "ColorR");
						values[9] = getFormatterValue(formatter, "ColorG");
						values[10] = getFormatterValue(formatter, "ColorB");
						m_appendedPageFormatters.put(id, values);
					}
				}
				// An id without a usable formatter still gets a null entry.
				if (noFormatter) {
					m_appendedPageFormatters.put(id, null);
				}
			}
		}

	}

	/**
	 * Only a last child named appendedPages is treated as appended content; it is detached first
	 * so its leaves are not mapped as form values.
	 */
	private void init(Node pdfTree) throws Exception {
		Attr attr = ((Element) pdfTree).getAttributeNode("OUTPUT_ID");
		String outputID = null;
		if (attr != null) {
			outputID = attr.getValue();
		}
		Node lastChild = pdfTree.getLastChild();
		m_appendedStrings = null;
		if (lastChild.getNodeName().equals("appendedPages")) {
			pdfTree.removeChild(lastChild);
			Node firstChild = lastChild.getFirstChild();
			m_appendedStrings = new ArrayList();
			m_appendedPageIDs = new ArrayList();
			for (; firstChild != null; firstChild = firstChild.getNextSibling()) {
				String id = firstChild.getNodeName();
				m_appendedPageIDs.add(id);
				OutputHandler outputHandler = (OutputHandler) m_appendedPageOutputHandlers.get(id);
				boolean isPDF = false;
				if (outputHandler instanceof PDFOutputHandler) {
					isPDF = true;
				}
				StringWriter sw = new StringWriter();
				// Nested PDF handlers get a DOMResult, so their form is taken from getForm();
				// other formats render into sw.
				if (isPDF) {
					outputHandler.setResult(new DOMResult());
				} else {
					StreamResult sr = new StreamResult(sw);
					outputHandler.setResult(sr);
				}
				for (Node firstGrandChild = firstChild.getFirstChild(); firstGrandChild != null; firstGrandChild = firstGrandChild
						.getNextSibling()) {
					if (m_isRepeatFields && outputHandler instanceof PDFOutputHandler) {
						((PDFOutputHandler) outputHandler).setRepeatFields(true);
					}
					outputHandler.output(firstGrandChild);
					// Each record of a nested PDF handler except the last adds its form here with
					// the id repeated, keeping the two lists aligned; the last form is added after
					// the loop.
					if (isPDF && !((PDFOutputHandler) outputHandler).m_singleOutput && firstGrandChild.getNextSibling() != null) {
						m_appendedPageIDs.add(id);
						m_appendedStrings.add(((PDFOutputHandler) outputHandler).getForm());
					}
				}
				if (isPDF) {
					IPdfAcroFormAdapter form = ((PDFOutputHandler) outputHandler).getForm();
					m_appendedStrings.add(form);
				} else {
					m_appendedStrings.add(sw.toString());
				}
			}
		}
		// Set after the appended pages are handled and before output() calls newOutputStream, so
		// the name applies to this record. A caller's stream or XDoc output keeps its target.
		if (outputID != null && outputID.length() > 0 && systemId != null) {
			systemId = outputID;
			m_inputSystemId = true;
		}
		// The record root's own name is not part of the leaf paths; paths start at its children.
		Node firstChild = pdfTree.getFirstChild();
		for (Node nextSibling = firstChild; nextSibling != null; nextSibling = nextSibling.getNextSibling()) {
			checkLeaf(nextSibling, new ArrayList());
		}
		if (!txStarted_) {
			txStarted_ = true;
		}
	}

	/**
	 * A node whose only child is a text node is a leaf named by its ancestor path, e.g.
	 * <a><b>x</b><b>y</b></a> gives "a.b" with values [x, y]; other nodes are descended into.
	 */
	private void checkLeaf(Node node, List names) {
		boolean setFlag = false;
		// Static subtrees are detected only while the first record is read, so m_staticFields is
		// fixed after that.
		if (!txStarted_) {
			if (!m_isSubTreeStatic && node instanceof Element) {
				Attr attr = ((Element) node).getAttributeNode("staticField");
				String staticFlag = null;
				if (attr != null) {
					staticFlag = attr.getValue();
				}
				if (staticFlag != null && staticFlag.equalsIgnoreCase("true")) {
					m_isSubTreeStatic = true;
					setFlag = true;
				}
			}
		}
		Node firstChild = node.getFirstChild();
		if ((firstChild != null) && (firstChild.getNextSibling() == null)
				&& (firstChild instanceof Text)) {
			String value = firstChild.getNodeValue();
			value = (value == null ? EMPTY_STRING : value);
			StringBuffer sb = new StringBuffer();
			int size = names.size();
			for (int i = 0; i < size; i++) {
				sb.append((String) names.get(i)).append(".");
			}
			sb.append(node.getNodeName());
			String name = sb.toString();
			List values = (List) m_valueMapping.get(name);
			if (values == null) {
				values = new ArrayList();
			}
			values.add(value);
			m_valueMapping.put(name, values);
			if (m_isSubTreeStatic) {
				m_staticFields.add(name);
			}
		} else {
			List newNames = new ArrayList(names);
			newNames.add(node.getNodeName());
			for (Node nextSibling = firstChild; nextSibling != null; nextSibling = nextSibling.getNextSibling()) {
				checkLeaf(nextSibling, newNames);
			}
		}
		// Only the element that turned the flag on turns it off, so a nested staticField marker
		// does not end the outer static subtree early.
		if (setFlag) {
			m_isSubTreeStatic = false;
		}
	}

	/**
	 * Example: "12" gives 12, "TRUE" gives 1, "abc" gives 0; a missing key also gives 0, since the
	 * failure is caught.
	 */
	public static final int getFormatterValue(Map formatters, String name) {
		String retStr = null;
		int retInt = 0;
		Variable tmpVal = (Variable) formatters.get(name);
		try {
			retStr = tmpVal.getValue();
			retInt = Integer.parseInt(retStr);
		} catch (Exception ex) {
			if (retStr != null && retStr.equalsIgnoreCase("true")) {
				retInt = 1;
			}
		}

		return retInt;
	}

	private IPdfAcroFormAdapter getForm() {
		return m_form;
	}

	/**
	 * A write error in single-output mode is held until the stream has been closed, then thrown.
	 */
	public void endDocument() throws OutputException {
		Exception writeError = null;
		if (m_singleOutput) {
			try {
				m_form.write();
				if (systemId != null) {
					m_outputStream.flush();
					m_outputStream.close();
				}
			} catch (Exception ioe) {
				writeError = ioe;
			}
		}
		// With a MultiResults and no systemId, the last record's XDoc is registered here because
		// newOutputStream() registers each XDoc only when the next record starts.
		if (isMultiResult && (systemId == null)) {
			((MultiResults) result).addResult(m_xdoc);
			try {
				m_outputStream.close();
			} catch (IOException ioe) {
				LoggerFactory.getLogger().warn(ioe.toString());
			}
		} else if (m_outputStream != null) {
			try {
				m_outputStream.flush();
				m_outputStream.close();
			} catch (IOException ioe) {
				LoggerFactory.getLogger().warn(ioe.toString());
			}
		}
		if (writeError != null) {
			throw new OutputException(null, writeError);
		}
	}
}
