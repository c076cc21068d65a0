package com.selverix.transform.parser;

import com.selverix.framework.util.JobVarResolvable;
import com.selverix.framework.util.JobVarResolver;
import com.selverix.transform.CascadeException;
import com.selverix.transform.ErrorHandler;
import com.selverix.transform.dictionary.DictionaryException;
import com.selverix.transform.dictionary.DictionaryFactory;
import com.selverix.transform.kernel.ErrorHandlerAdapter;
import com.selverix.transform.log.LoggerFactory;
import com.selverix.transform.util.CommonUtil;
import com.selverix.transform.util.MsgHelper;
import com.selverix.transform.util.flattext.ContextHelper;
import com.selverix.transform.util.flattext.Field;
import com.selverix.transform.util.flattext.FlatDataDef;
import com.selverix.transform.util.flattext.InvalidDictionaryException;
import com.selverix.transform.util.flattext.Record;
import com.selverix.transform.util.flattext.RecordSet;
import com.selverix.transform.util.flattext.Scanner;
import com.selverix.transform.util.flattext.Token;
import com.selverix.transform.util.io.FileUtil;
import com.selverix.transform.util.xml.NodeBuilder;
import com.selverix.transform.util.xml.ParserHelper;
import com.selverix.transform.util.xml.SortHelper;
import com.selverix.transform.validate.ValidatingHandler;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.jdom.Element;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Parser for FLATTEXT
 */
public class FlatTextParser extends AbstractDocumentParser implements Iterator {

	// this implement Iterator to make possible the reuse of one Parser object
	// to parse arbitrary large input

	FlatDataDef dictionary;

	/**
	 * Set only when validating. In that mode, records and fields go through it instead of straight
	 * to the content handler.
	 */
	ValidatingHandler validator;

	// Scanner to scan in tokens
	private Scanner scanner = null;

	/**
	 * Last matched, non-ignored record. findRecord starts its search from it, and its XPath is the
	 * starting point when moving to the next record.
	 */
	Record lastRecord = null;

	/**
	 * Gets one "line,error" entry per field that fails validation; read through getErrors.
	 */
	private StringBuffer errors;

	private FlatTextParser(boolean doValidate, boolean useIterator) {
		// doValidate is only a starting value: loadDictionary overwrites enabled from the
		// VALIDATING property.
		enabled = doValidate;
		// When set, parseDelimited and parseFixed return after each input line, so next() can
		// check whether a record set is complete.
		parsing = useIterator;
		errors = new StringBuffer();
	}

	public static FlatTextParser create(boolean doValidate, boolean useIterator) {
		return new FlatTextParser(doValidate, useIterator);
	}

	@Override
	public String getParserName() {
		return "FLATTEXTParser";
	}

	/**
	 * Works the same as next, for parsing has been performed, just read the
	 * next record set.
	 *
	 * @return true means there is no more data to parse
	 */
	protected boolean readNext() throws IOException, ParserException {
		// parsing check
		// has no meaning to invoke this method when parsing already finished
		// so just return true for no more input available
		if (scanner.isClosed()) {
			return true;
		}

		try {
			boolean b;
			if (String.valueOf('\u00ff').equals(dictionary.getFieldSeparator())) {
				b = parseFixed(scanner);
			} else {
				b = parseDelimited(scanner);
			}

			// true means the input is used up. The document is ended once and the scanner closed,
			// so later calls return at the isClosed check.
			if (b) {
				// for clean up the last bit of data
				super.contentHandler.endDocument();
				scanner.close();
			}
			return b;
		} catch (SAXException saxe) {
			throw new ParserException("ERROR", saxe); // too rude
		} catch (CascadeException ce) {
			throw new ParserException(ce.getErrorLevel(), ce.getErrorCode(), ce);
		}
	}

	@Override
	public void parseImpl(InputSource source) throws IOException, ParserException {
		Reader r = ParserHelper.getReaderFromInputSource(source);

		try {
			// load dictionary according to parameters set previously
			loadDictionary();
			if (enabled) {
				validator = new ValidatingHandler(dictionary, super.contentHandler, super.errorHandler);
			}

			Scanner scanner = new Scanner(r, dictionary.getFieldSeparator(), dictionary.getEscapeChar(),
					dictionary.getRecSeparator(), enabled);

			if (String.valueOf('\u00ff').equals(dictionary.getFieldSeparator())) {
				parseFixed(scanner);
			} else {
				parseDelimited(scanner);
			}

			// for cleaning up
			super.contentHandler.endDocument();
		} catch (org.xml.sax.SAXException saxe) {
			throw new ParserException("ERROR", saxe); // too rude
		} catch (InvalidDictionaryException ide) {
			throw new ParserException(ide.getErrorLevel(), ide);
		} catch (CascadeException ce) {
			ce.printStackTrace();
			throw new ParserException(ce.getErrorLevel(), ce.getErrorCode(), ce);
		} finally {
			try {
				// Close failures are ignored so they don't replace the parse result or an
				// exception already thrown.
				r.close();
			} catch (IOException ignore) {
			}
		}
	}

	/**
	 *
	 * @throws InvalidDictionaryException
	 */
	private void loadDictionary() throws InvalidDictionaryException, ParserStatusException, ParserDetailException {
		// Property keys are upper case, e.g. "STRUCTURE". Job variables in the structure value are
		// resolved before the empty check.
		String system = (String) getProperty("structure".toUpperCase());
		system = resolveJobVars(system);
		String val = (String) getProperty("validating".toUpperCase());

		// VALIDATING decides validation from here on, replacing the constructor flag; a missing
		// value counts as false.
		enabled = "TRUE".equalsIgnoreCase(val);

		if (system == null || system.length() == 0) {
			throw new InvalidDictionaryException("FATAL_ERROR", "403-0001",
					new String[] { MsgHelper.getLogMsg("403-0004") });
		}

		try {
			// FILEPATHS is unboxed directly, so it must be set. When true, a relative structure
			// path is resolved against TEMPLATESYSTEMID if that is present.
			Boolean filePaths = (Boolean) getProperty("filePaths".toUpperCase());
			if (filePaths) {
				String templateSystemId = (String) getProperty("templateSystemId".toUpperCase());
				if (templateSystemId != null) {
					system = FileUtil.fullPath(templateSystemId, system);
				}
			}
			dictionary = (FlatDataDef) DictionaryFactory.getDictionary(null, system, (byte) 11);
		} catch (DictionaryException dictEx) {
			// Both kinds of dictionary load failure surface as the same fatal 403-0001.
			throw new InvalidDictionaryException("FATAL_ERROR", "403-0001", dictEx);
		} catch (IOException ioe) {
			throw new InvalidDictionaryException("FATAL_ERROR", "403-0001", ioe);
		}
	}

	/**
	 *
	 */
	private boolean parseDelimited(Scanner scanner) throws IOException, org.xml.sax.SAXException, CascadeException {

		List recordsetList = dictionary.getAllRecordSets();
		// One-slot out parameter: findRecord puts the matched record here and returns the tag
		// flag. It is cleared after every line; otherwise a failed match would reuse the previous
		// record.
		Record[] container = new Record[1];

		while (scanner.hasNext()) {
			List fields = readFields(scanner);

			boolean tag = findRecord(fields, lastRecord, recordsetList, container, true);
			Record crtRecord = container[0];
			if (crtRecord == null) {
				// no appropriate Record found

				// just prints first few fields,
				// for intelligent guess
				StringBuffer sb = new StringBuffer();
				// The message shows at most the first five fields, each followed by the separator.
				for (int i = 0; i < 5 && i < fields.size(); i++) {
					sb.append(((String) fields.get(i)) + dictionary.getFieldSeparator());
				}
				sb.append("... ...");

				super.errorHandler.handleException(new ParserException("ERROR", "403-0006", new String[] {
						String.valueOf(scanner.getLineNumber() + 1), sb.toString() }));
			} else if (!crtRecord.toIgnore()) {
				// an ignored Record is skipped with its fields

				String lastXpath = (lastRecord == null) ? "" : lastRecord.getXPath();
				String crtXpath = crtRecord.getXPath();

				try {
					if (enabled) {
						validator.onRecord(crtRecord, tag);
					} else {
						ContextHelper.handleXpath(super.contentHandler, lastXpath, crtXpath, tag);
					}
				} catch (Exception ex) {
					ex.printStackTrace(); // log it
					throw new IOException(ex.getMessage());
				}

				List defFields = crtRecord.getFields();

				// parse fields by order and validate them against dictionary
				int i;
				// One index walks both the definition and the data, so fields pair up by position.
				// A short line stops early.
				for (i = 0; i < defFields.size(); i++) {
					if (i >= fields.size()) {
						// no more data
						break;
					}

					Field dummyField = (Field) defFields.get(i);
					// ignore this one
					if (dummyField.toIgnore()) {
						// Ignored definitions still use up their data position.
						continue;
					}

					String name = dummyField.getName();
					String value = null;
					if (dictionary.getFieldAutoTrim()) {
						value = ((String) fields.get(i)).trim();
					} else {
						value = (String) fields.get(i);
					}

					Attributes atts = buildAttributes(dummyField, value, scanner.getLineNumber() + 1);

					if (enabled) {
						Field.FieldError fieldError = validator.checkField(name, value, dummyField, atts);
						if (fieldError != null) {
							errors.append(scanner.getLineNumber() + 1).append(",").append(fieldError).append("\n");
						}
					} else {
						super.contentHandler.startElement(null, name, name, atts);
						super.contentHandler.characters(value.toCharArray(), 0, value.length());
						super.contentHandler.endElement(null, name, name);
					}
				}

				// i now marks where the data or the definitions ran out. With 4 defined and 2 data
				// fields, fields 3 and 4 are validated as missing (null value). With 2 defined and
				// 4 data fields, data 3 and 4 are reported as extra.
				if (enabled) {
					for (; i < defFields.size(); i++) {
						Field dummyField = (Field) defFields.get(i);
						validator.validateField(dummyField.getName(), null, dummyField, null);
					}
					for (; i < fields.size(); i++) {
						validator.reportWarning((String) fields.get(i));
					}
				}

				// Ignored and unmatched lines leave lastRecord unchanged.
				lastRecord = crtRecord;
			}
			// clean up container
			container[0] = null;

			// Runs for every line, matched or not, so the per-line validator flags and the scanner
			// line buffer are reset.
			finishLine(scanner);

			if (parsing) {
				// just return after a line of input has been parsed
				// give upper level chance to apply logic
				return false;
			}
		}

		// last step...
		String lastXpath = (lastRecord == null) ? "" : lastRecord.getXPath();

		// Passing null or "" as the target closes every element still open from the last record.
		if (enabled) {
			validator.onRecord(null, true);
		} else {
			ContextHelper.handleXpath(super.contentHandler, lastXpath, "", true);
		}


		finishLine(scanner);
		return true;
	}

	/**
	 *
	 */
	private boolean parseFixed(Scanner scanner) throws IOException, org.xml.sax.SAXException, CascadeException {

		List allRecordSets = dictionary.getAllRecordSets();
		Record[] container = new Record[1];

		while (scanner.hasNext()) {
			List fields = readFields(scanner);

			// In this mode the whole line is the first element; matchesFixed also reads only that
			// element.
			String recordLine = (String) fields.get(0);
			// real parsing
			while (recordLine.length() >= 0) {
				container[0] = null;
				boolean tag = findRecord(fields, lastRecord, allRecordSets, container, false);
				Record crtRecord = container[0];
				if (crtRecord == null) {
					// no appropriate Record found
					super.errorHandler.handleException(new ParserException("ERROR", "403-0006", new String[] {
							String.valueOf(scanner.getLineNumber() + 1), recordLine }));
					break;
				}

				// ignore this Record and its fields
				if (crtRecord.toIgnore()) {
					// at most all that remains
					int loc = (crtRecord.getLength() > recordLine.length()) ? recordLine.length()
							: crtRecord.getLength();

					if (dictionary.getRecSeparator().equals(String.valueOf('\u00ff'))) {
						recordLine = recordLine.substring(loc, recordLine.length());
						if (recordLine.length() == 0) {
							// ok, all for one record
							break;
						}
						// findRecord and matchesFixed read the line from fields, so the remainder
						// must be written back before the next turn.
						fields.set(0, recordLine);
						// one more turn
						continue;
					}
					else {
						break;
					}
				}

				String lastXpath = (lastRecord == null) ? "" : lastRecord.getXPath();
				String crtXpath = crtRecord.getXPath();

				try {
					if (enabled) {
						validator.onRecord(crtRecord, tag);
					} else {
						ContextHelper.handleXpath(super.contentHandler, lastXpath, crtXpath, tag);
					}
				} catch (Exception ex) {
					ex.printStackTrace(); // log it
					throw new IOException(ex.getMessage());
				}

				List defFields = crtRecord.getFields();
				int loc = 0;
				int eol = 0; // end of the current field

				for (int i = 0; i < defFields.size(); i++) {
					Field dummyField = (Field) defFields.get(i);

					String name = dummyField.getName();

					int fieldLength = dummyField.getLength();

					// A field that runs past the line end is cut at the line end: loc 8, length 5
					// and line length 10 give chars 8 to 10. eol falls below loc only when earlier
					// fields already passed the end.
					eol = (loc + fieldLength) > recordLine.length() ? recordLine.length() : loc + fieldLength;
					if (eol < loc) {
						// no appropriate Record found
						super.errorHandler.handleException(new ParserException("ERROR", "403-0006", new String[] {
								String.valueOf(scanner.getLineNumber() + 1), recordLine }));
						break;
					}

					String value = null;
					if (dictionary.getFieldAutoTrim()) {
						value = recordLine.substring(loc, eol).trim();
					} else {
						value = recordLine.substring(loc, eol);
					}


					// ignore this one
					// but take care of location
					if (dummyField.toIgnore()) {
						// Skipped fields still move the offset so later fields keep their
						// positions.
						loc += fieldLength;
						continue;
					}

					Attributes atts = buildAttributes(dummyField, value, scanner.getLineNumber() + 1);

					if (enabled) {
						Field.FieldError fieldError = validator.checkField(name, value, dummyField, atts);
						if (fieldError != null) {
							errors.append(scanner.getLineNumber() + 1).append(",").append(fieldError).append("\n");
						}
					} else {
						super.contentHandler.startElement(null, name, name, atts);
						super.contentHandler.characters(value.toCharArray(), 0, value.length());
						super.contentHandler.endElement(null, name, name);
					}

					loc += fieldLength;
				}

				lastRecord = crtRecord;

				// With any other record separator a line holds one record, and characters beyond
				// the defined fields are dropped.
				if (!dictionary.getRecSeparator().equals(String.valueOf('\u00ff'))) {
					break; // just end it here
				}
				// eol is the end of the last field handled, so the next record starts right after
				// it.
				recordLine = recordLine.substring(eol, recordLine.length());
				if (recordLine.length() == 0) {
					break; // ok, all for one record
				}
				fields.set(0, recordLine);
				// so going on
			}

			finishLine(scanner);

			if (parsing) {
				// just return after a line of input has been parsed
				// give upper level chance to apply logic
				return false;
			}
		}

		// last step...
		String lastXpath = (lastRecord == null) ? "" : lastRecord.getXPath();
		if (enabled) {
			validator.onRecord(null, true);
		} else {
			ContextHelper.handleXpath(super.contentHandler, lastXpath, "", true);
		}
		finishLine(scanner);
		return true;
	}

	/**
	 *
	 * this method is quite complicated because there are many conditions key
	 * factor 1. RecordSet constraint 2. record type: delimited or fixed
	 */
	private boolean findRecord(List fields, Record lastRecord, List allRecordSets, Record[] container, boolean delimited) {
		// if dictionary's root recordset has only one Record
		// and this Record has no match value
		// then just take this one
		// no need for searching
		if (allRecordSets.size() == 1) {
			// The return value is the tag flag passed to onRecord or handleXpath. The record goes
			// into container[0], which stays untouched when nothing matches.
			RecordSet rs = (RecordSet) allRecordSets.get(0);
			if (rs.getRecords().size() == 1) {
				Record r = (Record) rs.getRecords().get(0);
				if (!r.toMatchValue()) {
					container[0] = r;

					// For the single record, the first line or a non-index record counts as a tag.
					if (lastRecord == null) {
						return true;
					} else {
						return !r.isIndex();
					}
				}
			}
		}

		// searching from the last Record on
		if (lastRecord != null) {
			// The previous record is tried first, so consecutive lines of the same type match
			// without a search.
			if ((delimited && (matchesDelimited(lastRecord, fields)))
					|| ((!delimited) && (matchesFixed(lastRecord, fields)))) {
				container[0] = lastRecord;
				// if it's last record,
				// then the last RS must contain its parents
				// now, we don't bother to check this. Parser should assume
				// that data are without error
				if (lastRecord.isIndex()) {
					// not tag
					return false;
				} else {
					// tag
					return true;
				}
			}

			// walk through the last Record's RecordSet,
			// first after the last Record, then back before it
			RecordSet currentRS = lastRecord.getParent();
			List rsRecordList = currentRS.getRecords();
			int rc_index = rsRecordList.indexOf(lastRecord);
			boolean inAscending = true;

			// Sibling order: with 5 records and the last one at index 2, the candidates are 3, 4,
			// 1, 0. The last record itself is not tried again.
			int i = (rc_index + 1);
			while (i > -1) {
				if (inAscending && i == rsRecordList.size()) {
					// Stops when nothing lies before the last record; otherwise i would become -1
					// and get(-1) would run before the loop test.
					if (rc_index == 0) {
						break;
					} else {
						inAscending = false;
						i = rc_index - 1;
					}
				}

				Record r = (Record) rsRecordList.get(i);
				if ((delimited && (matchesDelimited(r, fields)))
						|| ((!delimited) && (matchesFixed(r, fields)))) {
					container[0] = r;
					// will present index been put together at a upper level ?
					return (currentRS.isSequence() && r.isIndex()) ? (i > rc_index) : true;
				} else {
					if (inAscending) {
						i++;
					} else {
						i--;
					}
				}
			}

			// searching in the other record sets,
			// first after the last RecordSet, then back before it
			int rs_index = allRecordSets.indexOf(currentRS);
			// Other record sets are walked the same way, after and then before the current one,
			// which is skipped.
			i = (rs_index + 1);
			inAscending = true;
			while (i > -1) {
				if (inAscending && i == allRecordSets.size()) {
					if (rs_index == 0) {
						break;
					} else {
						inAscending = false;
						i = rs_index - 1;
					}
				}

				currentRS = (RecordSet) allRecordSets.get(i);

				Iterator it = currentRS.getRecords().iterator();
				while (it.hasNext()) {
					Record nc = (Record) it.next();
					if ((delimited && (matchesDelimited(nc, fields)))
							|| ((!delimited) && (matchesFixed(nc, fields)))) {
						container[0] = nc;
						// if this RC is younger than current RC, then this is a
						// tag
						return (nc.getSequenceNum() > lastRecord.getSequenceNum());
					}
				}

				if (inAscending) {
					i++;
				} else {
					i--;
				}
			}

			// under the agreement that this RC is leaf(hasn't children yet) and
			// last Record has children
			// this RC should be of same level with last RC
			return true;
		}
		else { // lastRecord == null

			// With no previous record, the first match in dictionary order wins and always counts
			// as a tag.
			Iterator iter = allRecordSets.iterator();
			while (iter.hasNext()) {
				RecordSet currentRS = (RecordSet) iter.next();

				Iterator ite = currentRS.getRecords().iterator();
				while (ite.hasNext()) {
					Record nc = (Record) ite.next();

					if ((delimited && (matchesDelimited(nc, fields)))
							|| ((!delimited) && (matchesFixed(nc, fields)))) {
						container[0] = nc;
						return true;
					}
				}
			}

			return true;
		}
	}

	/**
	 * This is for delimited fields
	 *
	 */
	private boolean matchesDelimited(Record dictionaryRecord, List fields) {

		boolean result = true;
		List defFields = dictionaryRecord.getFields();

		// Only definitions that carry a matched value are compared, first literally and then as a
		// regular expression. Positions beyond the shorter list are not checked, so a line with
		// fewer fields can still match.
		if (dictionaryRecord.toMatchValue()) {
			for (int i = 0; (i < defFields.size()) && (i < fields.size()); i++) {

				Field defField = (Field) defFields.get(i);
				// read by order
				String value = (String) fields.get(i);
				String matched = defField.getMatchedValue();

				if (matched != null) {
					// is match-value a regex pattern or "ordinary" string
					if (matched.equals(value)) {
						// ok
					} else if (!CommonUtil.matchRegExpression(matched, value)) {
						// oops!
						result = false;
						break;
					}
				}
			}
		} else {
			// Without match values, a record matches on field count alone.
			if (defFields.size() != fields.size()) {
				result = false;
			}
		}

		return result;
	}

	/**
	 * This is for fixed length fields
	 *
	 */
	private boolean matchesFixed(Record dictionaryRecord, List fields) {
		boolean result = true;
		// only the first one should be used
		String recordLine = (String) fields.get(0);

		List defFields = dictionaryRecord.getFields();

		// Fields are found by adding up lengths. The walk stops once the offset passes the line
		// end, leaving later match values unchecked. A record without match values never matches
		// here, so only the single-record shortcut in findRecord selects one.
		if (dictionaryRecord.toMatchValue()) {
			int loc = 0;
			Iterator it = defFields.iterator();

			while (it.hasNext() && (loc <= recordLine.length())) {
				Field defField = (Field) it.next();
				String matched = defField.getMatchedValue();
				int fieldLength = defField.getLength();

				if (matched != null) {
					// is match-value a regex pattern or "ordinary" string

					if (fieldLength == 0) {
						// A zero-length match field matches only an empty line.
						if (recordLine.length() > 0) {
							result = false;
							break;
						}
					} else {
						// A match field that runs past the line end fails the record.
						if ((loc + fieldLength) > recordLine.length()) {
							result = false;
							break;
						}
						String value = null;
						value = recordLine.substring(loc, loc + fieldLength);

						if (matched.equals(value)) {
							// ok
						} else if (!CommonUtil.matchRegExpression(matched, value)) {
							// oops!
							result = false;
							break;
						}
					} // fieldLength
				}
				loc = loc + fieldLength;
			}

		} else {
			// just keep consistent with delimited version
			result = false;
		}

		return result;
	}

	/**
	 * read fields value into a List
	 */
	protected List readFields(Scanner scanner) throws IOException {
		StringBuffer sb = new StringBuffer(1024);
		// Always returns at least one element: end of record or end of input adds the current
		// buffer, which may be empty.
		List fields = new ArrayList();
		boolean escaped = false;
		int tt = -1;
		while (scanner.hasNext()) {
			Token token = scanner.next();
			int type = token.getType();
			switch (type) {
			case -1:
				throw new IOException("Not recognized token:" + token.getValue());
			case 0: // end of field
				// An escaped field or record separator is kept as content instead of splitting.
				if (escaped) {
					sb.append(token.getValue());
				} else {
					fields.add(sb.toString());
					sb.delete(0, sb.length());
				}
				break;
			case 1: // escape
				escaped = !escaped;

				// multiple escape, like 3 escapes
				if (tt == 1) {
					sb.append(token.getValue());
				}
				break;
			case 2: // end of record
				if (escaped) {
					sb.append(token.getValue());
				} else {
					fields.add(sb.toString());
					return fields;
				}

				break;
			case 3: // field content
				sb.append(token.getValue());
				break;
			default:
				break;
			}
			// Remembers the previous token type for the doubled-escape check.
			tt = type;
		}
		fields.add(sb.toString());
		return fields;
	}

	/**
	 * builds Attributes for nested fields
	 */
	protected Attributes buildAttributes(Field field, String fieldValue, int line) throws IOException,
			CascadeException {
		// Returns null for a field without nested fields; otherwise, attributes named after the
		// nested fields.
		AttributesImpl atts = null;

		if (field.hasNestedFields()) {
			atts = new AttributesImpl();

			if (!String.valueOf('\u00ff').equals(field.getDelimiter())) {
				Scanner embbedded = new Scanner(new StringReader(fieldValue), field.getDelimiter(),
						'\u00ff', String.valueOf('\u00ff'), false);
				List nestedFieldsValues = readFields(embbedded);
				// On a count mismatch the error goes to the handler and the attributes stay empty.
				if (nestedFieldsValues.size() != field.getNestedFields().size()) {

					super.errorHandler.handleException(new ParserException("ERROR", "403-0007", new String[] {
							String.valueOf(line), fieldValue, String.valueOf(nestedFieldsValues.size()),
							String.valueOf(field.getNestedFields().size()) }));

				} else {
					for (int i = 0; i < nestedFieldsValues.size(); i++) {
						Field dummyNestedField = (Field) field.getNestedFields().get(i);
						atts.addAttribute("", dummyNestedField.getName(), dummyNestedField.getName(), "STRING",
								(String) nestedFieldsValues.get(i));
					}
				}
			} else {
				// A value shorter than getNestedFieldsLength() is reported and gives no
				// attributes. Otherwise slices are taken by length, e.g. lengths 3 and 4 on
				// "ABCDEFGH" give "ABC" and "DEFG".
				if (fieldValue.length() < field.getNestedFieldsLength()) {
					super.errorHandler.handleException(new ParserException("ERROR", "403-0008", new String[] {
							String.valueOf(line), fieldValue, String.valueOf(fieldValue.length()),
							String.valueOf(field.getNestedFieldsLength()) }));
				} else {
					int loc = 0;
					for (int i = 0; i < field.getNestedFields().size(); i++) {
						Field dummyNestedField = (Field) field.getNestedFields().get(i);

						atts.addAttribute("", dummyNestedField.getName(), dummyNestedField.getName(), "STRING",
								fieldValue.substring(loc, loc + dummyNestedField.getLength()));
						loc += dummyNestedField.getLength();
					}
				}
			}
		}
		return atts;
	}

	private void finishLine(Scanner scanner) {
		// Logs the line with its number once if the validator flagged it, then clears the flags
		// and the line buffer. Both must happen per line or errors carry into the next one.
		String line = scanner.getLine();
		if (enabled) {
			if (line.length() > 0) {
				if (validator.hasFieldErrors()) {
					LoggerFactory.getLogger().error(
							MsgHelper.getLogMsg("900-1000",
									new String[] { line, String.valueOf(scanner.getLineNumber()) }));
				} else if (validator.hasFatalError()) {
					LoggerFactory.getLogger().error(
							MsgHelper.getLogMsg("900-1001",
									new String[] { line, String.valueOf(scanner.getLineNumber()) }));
				}
			} else {
				if (validator.hasFieldErrors() || validator.hasFatalError()) {
					LoggerFactory.getLogger().error(MsgHelper.getLogMsg("900-1002"));
				}
			}
			validator.resetFlags();
		}
		scanner.resetLine();
	}

	public void print(Object ob) {
		System.out.println(ob);
	}

	@Override
	public void remove() {
	}

	// simply assumes properly structured
	// so at least one more record set is available
	@Override
	public boolean hasNext() {
		NodeBuilder kernel = (NodeBuilder) super.contentHandler;
		if (scanner.isClosed() && (!dictionary.getRecSeparator().equals(String.valueOf('\u00ff')))) {
			return false;
		}
		return kernel.hasTopRecordSet();
	}

	@Override
	public Object next() {
		NodeBuilder kernel = (NodeBuilder) super.contentHandler;

		// quiet way here
		try {
			// Reads line by line until a top record set is ready or the input ends. Failures are
			// logged as warnings, and whatever record set exists is still returned.
			while (!readNext() && (!kernel.isTopRecordSetReady())) {
			}
		} catch (ParserException pe) {
			LoggerFactory.getLogger().warn(pe.getMessage());
		} catch (IOException ioe) {
			LoggerFactory.getLogger().warn(ioe.getMessage());
		}

		return kernel.getTopRecordSet();
	}

	@Override
	public void setInputSource(InputSource in) throws ParserException {
		// Each call starts a fresh builder. Any failure below is wrapped as FATAL_ERROR.
		super.contentHandler = new NodeBuilder();

		Reader r = null;
		try {
			r = ParserHelper.getReaderFromInputSource(in);
			// load dictionary
			loadDictionary();
			if (enabled) {
				validator = new ValidatingHandler(dictionary, super.contentHandler, super.errorHandler);
			}
			// Scanner over the whole input, read on by readNext
			scanner = new Scanner(r, dictionary.getFieldSeparator(), dictionary.getEscapeChar(),
					dictionary.getRecSeparator(), enabled);
		} catch (Exception ex) {
			if (r != null) {
				try {
					r.close();
				} catch (IOException ignore) {
				}
			}
			throw new ParserException("FATAL_ERROR", ex);
		}
	}

	public String getErrors() {
		return errors.toString();
	}

	private String resolveJobVars(String value) {
		// null passes through unchanged.
		if (value == null) {
			return value;
		}
		Properties ps = null;
		if (ps == null) { // manually build Properties first
			// variableMap values are cast to String.
			Map m = variableMap;
			ps = new Properties();
			Iterator it = m.keySet().iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				String val = (String) m.get(key);
				ps.put(key, val);
			}
		}
		JobVarResolver jr = new JobVarResolver(ps);

		JobVarResolvable r = (JobVarResolvable) JobVarResolver.parse(value);
		// A value with no job variables comes back as it is.
		if (r == null) {
			return value;
		}
		return jr.resolve(r);
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 2) {
			System.out.println("Usage: java FLATTEXTParser dictionary input");
			System.exit(-1);
		}
		String dic = args[0];
		String input = args[1];
		ErrorHandler errorHandler = new ErrorHandlerAdapter();

		// The VALIDATING property set below decides validation as well.
		FlatTextParser parser = FlatTextParser.create(false, true);
		parser.setProperty("structure".toUpperCase(), dic);
		parser.setProperty("filePaths".toUpperCase(), Boolean.FALSE);
		parser.setProperty("validating".toUpperCase(), "false");
		// no template variables on the command line
		parser.setOptions(new java.util.HashMap());
		parser.errorHandler = errorHandler;
		parser.setInputSource(new InputSource(input));
		while (parser.hasNext()) {
			System.out.println("#######RecordSet##########");

			SortHelper.jdomSnapshot((Element) parser.next());

			System.out.println("\n#######RecordSet##########");

		}
	}
}
