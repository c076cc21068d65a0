/*
 * Reads an XML flat-data definition and turns it into a Dictionary model, or into a bare JDOM
 * skeleton of element names. parse checks the FlatDataDef root and copies its escape and separator
 * settings. It reads any RecordsDef block into a map of shared records, then descends RecordSet,
 * Record, Field and NestedField elements depth-first. A running sequence number and a growing
 * xpath string are threaded through the recursive calls. toXmlTree walks the same structure but
 * emits an element per record set, record and field. It can drop records and fields marked ignore,
 * and turns nested fields into empty attributes.
 */
package com.selverix.transform.util.flatdata;

import com.selverix.transform.util.MessageFormatter;
import com.selverix.transform.util.StringCharUtil;
import com.selverix.transform.util.UtilException;
import com.selverix.transform.util.io.ReaderFactory;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

//******************************************************************************
/**
 * Parser for translating flatfile data description file to a POJO.<br>
 */
public class FlatDataDictionaryParser {
	//**************************************************************************
	// Static Public Methods
	//**************************************************************************
	public static Dictionary parse(Reader reader) throws FlatDataException, IOException {
		
		Dictionary dictionary = null;
		// Builds without DTD validation and turns off both external entity features, so entity
		// references to outside resources are not fetched while the document is built.
		SAXBuilder builder = new SAXBuilder(false);
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		try {
			Document doc = builder.build(reader);
			Element dicEle = doc.getRootElement();
			// The root name is compared case-sensitively; any other root aborts with the root-name
			// message wrapped in a parse error.
			if (!FlatDataNames.ROOT_ELEMENT.equals(dicEle.getName())) {
				throw new FlatDataException("ERROR", FlatDataException.ERROR_PARSE, new String[] {MessageFormatter.format(FlatDataException.ERROR_ROOT_NAME)});
			}
			String name = dicEle.getAttributeValue(FlatDataNames.ATTR_NAME);
			String escape = dicEle.getAttributeValue(FlatDataNames.ATTR_ESCAPE);
			String recSep = dicEle.getAttributeValue(FlatDataNames.ATTR_REC_SEP);
			String fieldSep = dicEle.getAttributeValue(FlatDataNames.ATTR_FIELD_SEP);
			String description = dicEle.getAttributeValue(FlatDataNames.ATTR_DESCRIPTION);
			
			dictionary = new Dictionary(name);
			// Three cases for escape: absent leaves the Dictionary default untouched, empty
			// disables escaping, and anything else must convert to a single char through
			// StringCharUtil.toChar or a UtilException is raised.
			if (escape != null) {
				if (escape.length() > 0) {
					dictionary.escape = StringCharUtil.toChar(escape);
				} else {
					dictionary.escapeEnabled = false;
				}
			}
			// Empty separators are treated like missing ones, so the Dictionary keeps its own
			// defaults.
			if (recSep != null && recSep.length() > 0) {
				dictionary.recSep = StringCharUtil.toChar(recSep);
			}
			if (fieldSep != null && fieldSep.length() > 0) {
				dictionary.fieldSep = StringCharUtil.toChar(fieldSep);
			}
			dictionary.description = description;
						
			// Global records must be read before any record set, because parseRecord resolves ref
			// attributes against dictionary.globalRecords.
			Element recordsDefEle = dicEle.getChild(FlatDataNames.RECORDS_DEF_ELEMENT);
			if (recordsDefEle != null) {
				dictionary.globalRecords = parseGlobalRecords(recordsDefEle);
			}
			
			// Sequence counter shared by every record set and record; each parseRecordSet call
			// returns the last value it used so siblings continue numbering from there.
			int seq = 0;
			Iterator it = dicEle.getChildren(FlatDataNames.RECORD_SET_ELEMENT).iterator();
			while (it.hasNext()) {
				Element recordsetEle = (Element)it.next();
				// Top-level record sets get the dictionary itself as parent model, which puts them
				// in rootRecordSets; the xpath starts with a slash followed by the dictionary's
				// getXpath value.
				seq = parseRecordSet(dictionary, recordsetEle, "/" + dictionary.getXpath(), seq, dictionary);
			}
			
		} catch (JDOMException je) {
			// JDOM build errors and char conversion errors from the root attributes are both
			// rethrown as a FlatDataException with ERROR_PARSE and the original message as the
			// only argument.
			throw new FlatDataException("ERROR", FlatDataException.ERROR_PARSE, new String[] {je.getMessage()});
		} catch (UtilException ue) {
			throw new FlatDataException("ERROR", FlatDataException.ERROR_PARSE, new String[] {ue.getMessage()});
		}
		
		return dictionary;
	}

	/**
	 * Reads the globally defined records, keyed by name.
	 */
	private static Map parseGlobalRecords(Element element) throws FlatDataException {
		// Fields are not parsed here: each Record keeps the raw Field elements so every
		// referencing record can parse its own copy under its own xpath. A repeated name replaces
		// the earlier entry in the map.
		Map retMap = new HashMap();
		Iterator iterator = element.getChildren(FlatDataNames.RECORD_ELEMENT).iterator();
		while (iterator.hasNext()) {
			Element recordEle = (Element)(iterator.next());
			String name = recordEle.getAttributeValue(FlatDataNames.ATTR_NAME);
			// Global records get sequence 0 and no parent; their real sequence and parent are
			// assigned when parseRecord builds a record from the reference.
			Record record = new Record(name, 0, null);
			record.fieldElements = new LinkedList();
			Iterator it = recordEle.getChildren(FlatDataNames.FIELD_ELEMENT).iterator();
			while (it.hasNext()) {
				Element child = (Element)it.next();
				record.fieldElements.add(child);
			}
			retMap.put(name, record);
		}
		return retMap;
	}
	
	/**
	 * Registers the set in dict.recordSets and in its parent model, then recurses into child
	 * Record and RecordSet elements in document order. Example: set A holding record r1 and set B
	 * with record r2 numbers A=1, r1=2, B=3, r2=4 and returns 4.
	 */
	private static int parseRecordSet(Dictionary dict, Element recordsetEle, String xpath, int seq, Model model) throws FlatDataException {
		// Incremented before use, so the first record set parsed gets sequence 1.
		seq++;
		String name = recordsetEle.getAttributeValue(FlatDataNames.ATTR_NAME);
		String sequence = recordsetEle.getAttributeValue(FlatDataNames.ATTR_SEQUENCE);
		String description = recordsetEle.getAttributeValue(FlatDataNames.ATTR_DESCRIPTION);
		String req = recordsetEle.getAttributeValue(FlatDataNames.ATTR_REQ);
		String maxLoop = recordsetEle.getAttributeValue(FlatDataNames.ATTR_MAX_USE);
		// The xpath grows by one segment per level; with a set S under a prefix P it becomes P/S,
		// and records and fields below append their own names.
		xpath = xpath + "/" + name;
		RecordSet recordset = new RecordSet(name);
		recordset.description = description;
		// Only the value M, in any case, marks a set as required; absent or other values make it
		// optional.
		recordset.required = FlatDataNames.REQUIRED_VALUE.equalsIgnoreCase(req);
		try {
			// Integer.parseInt throws NumberFormatException for null as well as for non-numeric
			// text, so a missing or bad maxUse becomes 0.
			recordset.maxLoop = Integer.parseInt(maxLoop);
		} catch (NumberFormatException nfe) {
			recordset.maxLoop = 0;
		}
		recordset.xpath = xpath;
		// Only an explicit false changes sequence; any other value leaves the RecordSet default.
		if (FlatDataNames.VALUE_FALSE.equalsIgnoreCase(sequence)) recordset.sequence = false;
		dict.recordSets.add(recordset);
		// A nested set is attached to its parent RecordSet's childRecordSets; a top-level set goes
		// to the Dictionary's rootRecordSets.
		if (model instanceof Dictionary) {
			((Dictionary)model).rootRecordSets.add(recordset);
		} else if (model instanceof RecordSet) {
			((RecordSet)model).childRecordSets.add(recordset);
		}
		
		// Children other than Record and RecordSet are skipped silently.
		Iterator it = recordsetEle.getChildren().iterator();
		while (it.hasNext()) {
			Element child = (Element)(it.next());
			String childName = child.getName();
			if (FlatDataNames.RECORD_ELEMENT.equals(childName)) {
				seq = parseRecord(dict, recordset, child, xpath, seq);
			} else if (FlatDataNames.RECORD_SET_ELEMENT.equals(childName)) {
				seq = parseRecordSet(dict, child, xpath, seq, recordset);
			}
		}
		return seq;
	}
	
	/**
	 * Builds one Record under the given set, either from a global definition when only ref is
	 * given, or from its own Field children. It returns the updated sequence counter.
	 */
	private static int parseRecord(Dictionary dict, RecordSet parent, Element recordEle, String xpath, int seq) throws FlatDataException {
		seq++;
		String name = recordEle.getAttributeValue(FlatDataNames.ATTR_NAME);
		String ref = recordEle.getAttributeValue(FlatDataNames.ATTR_REF);
		String ignore = recordEle.getAttributeValue(FlatDataNames.ATTR_IGNORE);
		String index = recordEle.getAttributeValue(FlatDataNames.ATTR_INDEX);
		String req = recordEle.getAttributeValue(FlatDataNames.ATTR_REQ);
		String maxLoop = recordEle.getAttributeValue(FlatDataNames.ATTR_MAX_USE);
		
		Record record = null;
		// The reference path is taken only when ref is present and name is absent; a record with
		// both uses its own name and inline fields and ignores ref.
		if (ref != null && name == null) {
			Record globalRec = ((Record)dict.globalRecords.get(ref));
			if (globalRec == null) {
				throw new FlatDataException("ERROR", FlatDataException.ERROR_PARSE, new String[] {MessageFormatter.format(FlatDataException.ERROR_REF_NOT_FOUND, new String[] {ref})});
			}
			// The global record supplies both the xpath segment and the new record's name, through
			// its getXpath value.
			xpath = xpath + "/" + globalRec.getXpath();
			// A new Record is created per reference, so the shared global entry is never attached
			// to a parent or given fields itself.
			record = new Record(globalRec.getXpath(), seq, parent);
			Iterator it = globalRec.fieldElements.iterator();
			while (it.hasNext()) {
				Element child = (Element)it.next();
				parseField(record, child, xpath);
			}
		} else {
			xpath = xpath + "/" + name;
			record = new Record(name, seq, parent);
			Iterator it = recordEle.getChildren(FlatDataNames.FIELD_ELEMENT).iterator();
			while (it.hasNext()) {
				Element child = (Element)it.next();
				parseField(record, child, xpath);
			}
		}
		// The xpath set here already includes this record's segment, matching the prefix given to
		// its fields.
		record.xpath = xpath;
		if (FlatDataNames.VALUE_TRUE.equalsIgnoreCase(ignore)) record.ignore = true;
		if (FlatDataNames.VALUE_TRUE.equalsIgnoreCase(index)) record.index = true;
		// Attributes are read from the referencing element, not the global definition, so ignore,
		// index, req and maxUse can differ per use.
		record.required = FlatDataNames.REQUIRED_VALUE.equalsIgnoreCase(req);
		try {
			record.maxLoop = Integer.parseInt(maxLoop);
		} catch (NumberFormatException nfe) {
			record.maxLoop = 0;
		}
		// Records are added to the parent after their fields are filled, keeping document order
		// within the set.
		parent.records.add(record);
		return seq;
	}

	/**
	 * Converts one Field element and appends it to the record, parsing any NestedField children
	 * first.
	 */
	private static void parseField(Record record, Element fieldEle, String xpath) throws FlatDataException {
		String name = fieldEle.getAttributeValue(FlatDataNames.ATTR_NAME);
		String matchedValue = fieldEle.getAttributeValue(FlatDataNames.ATTR_MATCHED_VALUE);
		String length = fieldEle.getAttributeValue(FlatDataNames.ATTR_LENGTH);
		String fillerChar = fieldEle.getAttributeValue(FlatDataNames.ATTR_FILLER_CHAR);
		String align = fieldEle.getAttributeValue(FlatDataNames.ATTR_ALIGN);
		String datatype = fieldEle.getAttributeValue(FlatDataNames.ATTR_DATA_TYPE);
		String ignore = fieldEle.getAttributeValue(FlatDataNames.ATTR_IGNORE);
		String delimiter = fieldEle.getAttributeValue(FlatDataNames.ATTR_DELIMITER);
		// Field xpath is the record xpath plus the field name, for example P/S/R/F.
		xpath = xpath + "/" + name;
		Field field = new Field(name);
		field.xpath = xpath;
		// Any present matchedValue, even an empty one, marks the whole record as having a matched
		// value.
		if (matchedValue != null) {
			field.matchedValue = matchedValue;
			record.hasMatchedValue = true;
		}
		// A non-numeric length is silently ignored and the Field keeps its default length.
		if (length != null && length.length() > 0) {
			try {
				field.length = Integer.parseInt(length);
			} catch (NumberFormatException nfe) {
			}
		}
		// fillerChar must convert to a single char; a conversion failure is rethrown as a parse
		// error with level ERROR.
		if (fillerChar != null && fillerChar.length() > 0) {
			try {
				field.fillerChar = StringCharUtil.toChar(fillerChar);
			} catch (UtilException ue) {
				throw new FlatDataException("ERROR", FlatDataException.ERROR_PARSE, new String[] {ue.getMessage()});
			}
		}
		// align: 0 = left, 1 = middle, 2 = right
		if (FlatDataNames.MIDDLE.equalsIgnoreCase(align)) {
			// Matching is case-insensitive; an unrecognised or missing align keeps the Field
			// default.
			field.align = 1;
		} else if (FlatDataNames.RIGHT.equalsIgnoreCase(align)) {
			field.align = 2;
		} else if (FlatDataNames.LEFT.equalsIgnoreCase(align)) {
			field.align = 0;
		}
		if (datatype != null && datatype.length() > 0) {
			field.dataType = datatype;
		}
		if (FlatDataNames.VALUE_TRUE.equalsIgnoreCase(ignore)) {
			field.ignore = true;
		}
		// Unlike fillerChar, a delimiter conversion failure keeps the level reported by the
		// UtilException.
		if (delimiter != null && delimiter.length() > 0) {
			try {
				field.delimiter = StringCharUtil.toChar(delimiter);
			} catch (UtilException ue) {
				throw new FlatDataException(ue.getLevel(), FlatDataException.ERROR_PARSE, new String[] {ue.getMessage()});
			}
		}
		
		// Nested fields are attached before the field is added to the record.
		Iterator it = fieldEle.getChildren(FlatDataNames.NESTED_FIELD_ELEMENT).iterator();
		while (it.hasNext()) {
			Element child = (Element)it.next();
			parseNestedField(field, child);
		}
		record.fields.add(field);
	}

	/**
	 * Same attribute handling as parseField, but a nested field gets no xpath, matchedValue or
	 * delimiter and never touches the record.
	 */
	private static void parseNestedField(Field parentField, Element nestedFieldEle) throws FlatDataException {
		String name = nestedFieldEle.getAttributeValue(FlatDataNames.ATTR_NAME);
		String length = nestedFieldEle.getAttributeValue(FlatDataNames.ATTR_LENGTH);
		String fillerChar = nestedFieldEle.getAttributeValue(FlatDataNames.ATTR_FILLER_CHAR);
		String align = nestedFieldEle.getAttributeValue(FlatDataNames.ATTR_ALIGN);
		String datatype = nestedFieldEle.getAttributeValue(FlatDataNames.ATTR_DATA_TYPE);
		String ignore = nestedFieldEle.getAttributeValue(FlatDataNames.ATTR_IGNORE);
				
		Field nestedField = new Field(name);
		if (length != null && length.length() > 0) {
			try {
				nestedField.length = Integer.parseInt(length);
			} catch (NumberFormatException nfe) {
			}
		}
		if (fillerChar != null && fillerChar.length() > 0) {
			try {
				nestedField.fillerChar = StringCharUtil.toChar(fillerChar);
			} catch (UtilException ue) {
				throw new FlatDataException("ERROR", FlatDataException.ERROR_PARSE, new String[] {ue.getMessage()});
			}
		}
		// align: 0 = left, 1 = middle, 2 = right
		if (FlatDataNames.MIDDLE.equalsIgnoreCase(align)) {
			nestedField.align = 1;
		} else if (FlatDataNames.RIGHT.equalsIgnoreCase(align)) {
			nestedField.align = 2;
		} else if (FlatDataNames.LEFT.equalsIgnoreCase(align)) {
			nestedField.align = 0;
		}
		if (datatype != null && datatype.length() > 0) {
			nestedField.dataType = datatype;
		}
		if (FlatDataNames.VALUE_TRUE.equalsIgnoreCase(ignore)) {
			nestedField.ignore = true;
		}
		parentField.addNestedField(nestedField);
	}

	/**
	 * Method translates the flatfile dictionary to XML(JDOM) tree.
	 * 
	 */
	public static Element toXmlTree(String uri, boolean output) throws FlatDataException, IOException {
		// Parser settings match parse: no validation and no external entities.
		SAXBuilder builder = new SAXBuilder(false);
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Element dictionary = null;
		// Starts as an empty map so records without ref still work when the document has no
		// RecordsDef.
		Map globalRecords = new HashMap();
		// The reader is opened here and closed in the finally block, whether building succeeds or
		// throws.
		Reader reader = ReaderFactory.open(uri);
		try {
			Document doc = builder.build(reader);
			Element dicEle = doc.getRootElement();
			// Only the root name check and global record reading are shared with parse; escape and
			// separator attributes are not read.
			if (!FlatDataNames.ROOT_ELEMENT.equals(dicEle.getName())) {
				throw new FlatDataException("ERROR", FlatDataException.ERROR_PARSE, new String[] {MessageFormatter.format(FlatDataException.ERROR_ROOT_NAME)});
			}
			String name = dicEle.getAttributeValue(FlatDataNames.ATTR_NAME);
			
			Element recordsDefEle = dicEle.getChild(FlatDataNames.RECORDS_DEF_ELEMENT);
			if (recordsDefEle != null) {
				globalRecords = parseGlobalRecords(recordsDefEle);
			}
			
			// The root of the result is named after the dictionary's name attribute rather than
			// FlatDataDef.
			dictionary = new Element(name);
			Iterator it = dicEle.getChildren(FlatDataNames.RECORD_SET_ELEMENT).iterator();
			while (it.hasNext()) {
				Element recordsetEle = (Element)it.next();
				// Each top-level record set becomes a child element in document order.
				Element recordset = buildRecordSetElement(globalRecords, recordsetEle, output);
				dictionary.addContent(recordset);
			}
			
		} catch (JDOMException je) {
			throw new FlatDataException("ERROR", FlatDataException.ERROR_PARSE, new String[] {je.getMessage()});
		} finally {
			// Closing in finally also runs when a FlatDataException is thrown for a bad root or
			// missing reference.
			reader.close();
		}
		return dictionary;
		
	}

	/**
	 * Builds the element tree of a record set; ignored records and fields
	 * are skipped unless output is set.
	 */
	private static Element buildRecordSetElement(Map globalRecords, Element recordsetEle, boolean output) throws FlatDataException {
		// Recursive walk producing one element per record set, record and field, named by their
		// name attributes; it carries no sequence numbers, xpaths or settings.
		Element recordset = null;
		String name = recordsetEle.getAttributeValue(FlatDataNames.ATTR_NAME);
		recordset = new Element(name);
		Iterator it = recordsetEle.getChildren().iterator();
		while (it.hasNext()) {
			Element child = (Element)(it.next());
			if (FlatDataNames.RECORD_ELEMENT.equals(child.getName())) {
				Element record;
				// name is reused for the record and then for each field and nested field name.
				name = child.getAttributeValue(FlatDataNames.ATTR_NAME);
				String ref = child.getAttributeValue(FlatDataNames.ATTR_REF);
				String ignore = child.getAttributeValue(FlatDataNames.ATTR_IGNORE);
				// With output true every record is kept; with output false records whose ignore is
				// true in any case are left out.
				if (output || !FlatDataNames.VALUE_TRUE.equalsIgnoreCase(ignore)) {
					Iterator fields;
					// Here any ref selects the global definition, even when name is also set;
					// parse handles that case the other way.
					if (ref != null) {
						Record globalRec = ((Record)globalRecords.get(ref));
						if (globalRec == null) {
							throw new FlatDataException("ERROR", FlatDataException.ERROR_PARSE, new String[] {MessageFormatter.format(FlatDataException.ERROR_REF_NOT_FOUND, new String[] {ref})});
						}
						// A referenced record takes its element name from the global record's
						// getXpath value, and its fields from the stored raw Field elements.
						record = new Element(globalRec.getXpath());
						fields = globalRec.fieldElements.iterator();
					} else {
						record = new Element(name);
						// For an inline record all children are used, not only Field elements;
						// each becomes an element named by its name attribute.
						fields = child.getChildren().iterator();
					}
					while (fields.hasNext()) {
						Element fieldEle = (Element)(fields.next());
						name = fieldEle.getAttributeValue(FlatDataNames.ATTR_NAME);
						ignore = fieldEle.getAttributeValue(FlatDataNames.ATTR_IGNORE);
						// Ignored fields are dropped only when output is false, the same rule as
						// for records.
						if (FlatDataNames.VALUE_TRUE.equalsIgnoreCase(ignore) && !output) {
							continue;
						}
						Element field = new Element(name);
						String matchedValue = fieldEle.getAttributeValue(FlatDataNames.ATTR_MATCHED_VALUE);
						// Field text is filled only for output trees and only from a non-empty
						// matchedValue; otherwise the element is empty.
						if (output) if (matchedValue != null && matchedValue.length() > 0) {
							field.setText(matchedValue);
						}
						Iterator i = fieldEle.getChildren(FlatDataNames.NESTED_FIELD_ELEMENT).iterator();
						while (i.hasNext()) {
							Element nestedFieldEle = (Element)(i.next());
							name = nestedFieldEle.getAttributeValue(FlatDataNames.ATTR_NAME);
							// Each nested field becomes an attribute with an empty value on its
							// field element; a repeated nested name replaces the earlier
							// attribute.
							Attribute nestedField = new Attribute(name, "");
							field.setAttribute(nestedField);
						}
						record.addContent(field);
					}
					recordset.addContent(record);
				}
			} else if (FlatDataNames.RECORD_SET_ELEMENT.equals(child.getName())) {
				// Nested record sets recurse with the same global map and output flag.
				recordset.addContent(buildRecordSetElement(globalRecords, child, output));
			}
		}		
		return recordset;
	}	

	
	/**
	 * Method to print the object.
	 */
	private static void printObject(Object object) {
		System.out.println(object);
	}

	public static void main(String[] args) throws Exception {
		// Parses the file named by the first argument and prints the resulting Dictionary through
		// its toString.
		printObject(FlatDataDictionaryParser.parse(new FileReader(args[0])));
		printObject("~~~~~~~Build structure tree~~~~~~~~~~");
		// Indents with four spaces, puts elements on new lines and normalises text for a readable
		// dump.
		XMLOutputter outputter = new XMLOutputter("    ", true);
		outputter.setTextNormalize(true);
		// Rebuilds the skeleton from the same path with output false, so ignored records and
		// fields are omitted.
		outputter.output(FlatDataDictionaryParser.toXmlTree(args[0], false), System.out);
	}
}
