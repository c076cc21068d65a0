/*
 * Reads flat text, either delimited or fixed-length, and turns each line into SAX element events
 * according to a record dictionary named by the STRUCTURE property. parse handles a whole input in
 * one call. prepare, hasNext and next instead use the stored tokenizer to build one record set at
 * a time into a RecordBuilder. For each line, splitFields splits the tokens, findRecord picks the
 * matching dictionary record, and its xpath transition from lastRecord is emitted before one
 * element per field. In strict mode every event passes through a ValidationHandler. Otherwise it
 * goes straight to the content handler.
 */
package com.selverix.transform.parser;

import com.selverix.transform.ErrorHandler2;
import com.selverix.transform.TransformException;
import com.selverix.transform.dictionary.DictionaryException;
import com.selverix.transform.dictionary.DictionaryFactory;
import com.selverix.transform.kernel.ErrorHandlerAdapter;
import com.selverix.transform.log.LogConfigurator;
import com.selverix.transform.util.CommonUtil;
import com.selverix.transform.util.MessageFormatter;
import com.selverix.transform.util.xml.DomUtil;
import com.selverix.transform.util.xml.ReaderFactory;
import com.selverix.transform.util.xml.RecordBuilder;
import com.selverix.transform.util.flatdata.Dictionary;
import com.selverix.transform.util.flatdata.Field;
import com.selverix.transform.util.flatdata.FlatDataException;
import com.selverix.transform.util.flatdata.FlatDataToken;
import com.selverix.transform.util.flatdata.FlatDataTokenizer;
import com.selverix.transform.util.flatdata.Record;
import com.selverix.transform.util.flatdata.RecordSet;
import com.selverix.transform.util.flatdata.XpathEventEmitter;
import com.selverix.transform.util.resource.UrlResources;
import com.selverix.transform.validation.ValidationHandler;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class FlatTextParser extends AbstractParser implements Iterator {
    /**
     * Dictionary loaded by loadConfig; its delimiter, escape and linefeed settings also configure
     * each tokenizer.
     */
    Dictionary config;
    /**
     * Stays null unless strict is set when parse or prepare runs, so every strict branch depends
     * on that order.
     */
    ValidationHandler dataWriter = null;
    /**
     * Set only by prepare and used by parseNext, hasNext and next; parse uses its own local
     * tokenizer instead.
     */
    private FlatDataTokenizer lineReader = null;
    private InputSource inputSource = null;

    /**
     * Most recent record that was not skipped. It persists across parseNext calls, so the xpath
     * transitions and the search in findRecord continue from one line to the next.
     */
    Record lastRecord = null;

    /**
     * validating becomes strict and reportErrors becomes ignoreErrors. When ignoreErrors is true,
     * each parse pass returns after a single line.
     */
    private FlatTextParser(boolean validating, boolean reportErrors) {
        strict = validating;
        ignoreErrors = reportErrors;
    }

    public static FlatTextParser create(boolean validating, boolean reportErrors) {
        return new FlatTextParser(validating, reportErrors);
    }

    public String getName2() {
        return "FLATTEXTParser";
    }

    /**
     * Returns true once input is exhausted. The first time that happens it also ends the document
     * and closes the tokenizer, so later calls return true at once.
     */
    protected boolean parseNext() throws IOException, ParserException {
        if (lineReader.isClosed()) {
            return true;
        }
        try {
            boolean finish;
            // no delimiter set: fixed-length records
            if ('\u00ff' == config.getDelimiter()) {
                finish = parseFixedRecords(lineReader);
            } else {
                finish = parseDelimitedRecords(lineReader);
            }
            if (finish) {
                contentHandler.endDocument();
                lineReader.close();
            }
            return finish;
        } catch (SAXException ex) {
            throw new ParserException("ERROR"
                    , ex);
        } catch (TransformException ex) {
            throw new ParserException(ex.getLevel()
                    , ex.getErrorCode(), ex);
        }
    }

	/**
	 * Opens the input, loads the dictionary, then parses every line in one pass. A local tokenizer
	 * is used here, so the lineReader field is never touched. The reader is closed even when
	 * parsing fails.
	 */
	public void parse(InputSource inSource) throws IOException, ParserException {
		Reader reader = ReaderFactory.openReader(inSource);
		try {
			loadConfig();

			if (strict) {
				dataWriter = new ValidationHandler(config, contentHandler,
						errorHandler);
			}

			FlatDataTokenizer lineReader = new FlatDataTokenizer(reader, config
					.getDelimiter(), config.getEscape(), config.getLinefeed(),
					strict);
			if ('\u00ff' == config.getDelimiter()) {
				parseFixedRecords(lineReader);
			} else {
				parseDelimitedRecords(lineReader);
			}
			contentHandler.endDocument();
		} catch (SAXException ex) {
			throw new ParserException("ERROR", ex);
		} catch (FlatDataException ex) {
			throw new ParserException(ex.getLevel(), ex);
		} catch (TransformException ex) {
			ex.printStackTrace();
			throw new ParserException(ex.getLevel(), ex.getErrorCode(), ex);
		} finally {
			reader.close();
		}
	}
	
	/**
	 * Property keys are looked up in upper case, for example "STRUCTURE" and "TEMPLATESYSTEMID". A
	 * missing or empty dictionary name, or any load failure, becomes a FATAL_ERROR
	 * FlatDataException.
	 */
	private void loadConfig() throws FlatDataException, UnrecognizedFeatureException, UnsupportedFeatureException {
		String dictionary = (String) getProperty("structure".toUpperCase());
		String validating = (String) getProperty("validating".toUpperCase());
		Boolean usePaths = (Boolean) getProperty("filePaths".toUpperCase());
		// This can only switch strict on; "false" or an absent value leaves the constructor's
		// setting unchanged.
		if ("TRUE".equalsIgnoreCase(validating)) {
			strict = true;
		}
		if (dictionary != null && dictionary.length() != 0) {
			try {
				// When FILEPATHS is true and a template system id is set, the dictionary name is
				// resolved relative to that template location.
				if (usePaths) {
					String templateSystemID = (String) getProperty("templateSystemId"
							.toUpperCase());
					if (templateSystemID != null) {
						dictionary = UrlResources.resolveRelativeUri(
								templateSystemID, dictionary);
					}
				}
				config = (Dictionary) DictionaryFactory.acquire(null, dictionary,
						(byte) 10);
			} catch (DictionaryException ex) {
				throw new FlatDataException("FATAL_ERROR",
						"403-0001", ex);
			} catch (IOException ex) {
				throw new FlatDataException("FATAL_ERROR",
						"403-0001", ex);
			}
		} else {
			throw new FlatDataException("FATAL_ERROR",
					"403-0001", new String[] { MessageFormatter.format("403-0004") });
		}
	}

    /**
     * Processes delimited lines until input ends, or just one line when ignoreErrors is true, and
     * returns false in that case. It returns true only after closing the last record's xpath at
     * end of input.
     */
    private boolean parseDelimitedRecords(FlatDataTokenizer lineReader) throws IOException
            , SAXException, TransformException {
        boolean lastLine;
        String lastPath;
        String currentPath;
        List recordSets = config.getRecordsets();
        Record[] matchContainer = new Record[1];
        Record currentRecord;
        while (true) {
            // At end of input the transition goes from the last record's xpath to "" so that any
            // open elements are closed; strict mode asks the validator to finish the model
            // instead.
            if (!lineReader.hasNext()) {
                lastLine = true;
                if (lastRecord == null) {
                    lastPath = "";
                } else {
                    lastPath = lastRecord.getXpath();
                }
                if (strict) {
                    dataWriter.validateModel(null, true);
                } else {
                    XpathEventEmitter.emitTransitionEvents(contentHandler, lastPath, "", true);
                }
                finishLine(lineReader);
                return lastLine;
            }

            List fields = splitFields(lineReader);
            boolean forward = findRecord(fields, lastRecord, recordSets, matchContainer, true);
            currentRecord = matchContainer[0];
            // When no record matches, the error quotes up to the first five fields, each followed
            // by the delimiter, plus "... ...". The line is then dropped and lastRecord is left
            // unchanged.
            if (currentRecord == null) {
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < 5 && i < fields.size(); i++) {
                    sb.append(((String) fields.get(i)) + config.getDelimiter());
                }
                sb.append("... ...");
                errorHandler.handle(new ParserException("ERROR"
                        , "403-0006"
                        , new String[]{String.valueOf(lineReader.getTokenCount() + 1), sb.toString()}));
            } else if (!currentRecord.isSkipped()) {
                if (lastRecord == null) {
                    lastPath = "";
                } else {
                    lastPath = lastRecord.getXpath();
                }
                currentPath = currentRecord.getXpath();
                try {
                    if (strict) {
                        dataWriter.validateModel(currentRecord, forward);
                    } else {
                        XpathEventEmitter.emitTransitionEvents(contentHandler, lastPath, currentPath, forward);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    throw new IOException(ex.getMessage());
                }
                List children = currentRecord.getFields();
                int i = 0;

                // Fields are paired with declarations by position, up to the shorter of the two
                // lists. Ignored declarations consume a value but emit no element.
                for (; i < children.size() && i < fields.size(); i++) {
                    Field declaration = (Field) children.get(i);
                    if (!declaration.isIgnored()) {
                        String name = declaration.getName();
                        String value = (String) fields.get(i);
                        // getTokenCount()+1 is passed as the position quoted in any nested-field
                        // error.
                        Attributes attrs = buildAttributes(declaration, value, lineReader.getTokenCount() + 1);
                        if (strict) {
                            dataWriter.validateElement(name, value, declaration, attrs);
                        } else {
                            contentHandler.startElement(null, name, name, attrs);
                            contentHandler.characters(value.toCharArray(), 0, value.length());
                            contentHandler.endElement(null, name, name);
                        }
                    }
                }
                // After the loop, i equals the smaller of the two sizes, so only one of these
                // loops can run. For example, 4 declarations and 2 values check declarations 2 and
                // 3 with a null value, and 2 declarations with 5 values report values 2 to 4 as
                // invalid.
                if (strict) {
                    for (; i < children.size(); i++) {

                        Field declaration = (Field) children.get(i);
                        dataWriter.checkElement(declaration.getName(), null, declaration, null);
                    }
                    for (; i < fields.size(); i++) {
                        dataWriter.reportInvalidValue((String) fields.get(i));
                    }
                }
                lastRecord = currentRecord;
            }

            // Cleared so the next line's search cannot see this line's match.
            matchContainer[0] = null;
            finishLine(lineReader);
            // With ignoreErrors true the method returns after one line, which lets parseNext and
            // next build results incrementally.
            if (ignoreErrors) {
                lastLine = false;
                break;
            }
        }
        return lastLine;
    }

    /**
     * Each line is expected to be a single field because no delimiter is set. Records are cut out
     * of it by declared field lengths. If the linefeed is unset, several records may follow one
     * another on the same line. Like the delimited variant, it returns true only at end of input.
     */
    private boolean parseFixedRecords(FlatDataTokenizer lineReader) throws IOException
            , SAXException, TransformException {
        boolean lastLine;
        String lastPath;
        String currentPath;
        List recordSets = config.getRecordsets();
        Record[] matchContainer = new Record[1];
        Record currentRecord;
        while (true) {
            do {
                if (!lineReader.hasNext()) {
                    lastLine = true;
                    if (lastRecord == null) {
                        lastPath = "";
                    } else {
                        lastPath = lastRecord.getXpath();
                    }
                    if (strict) {
                        dataWriter.validateModel(null, true);
                    } else {
                        XpathEventEmitter.emitTransitionEvents(contentHandler, lastPath, "", true);
                    }
                    finishLine(lineReader);
                    return lastLine;
                }

                List fields = splitFields(lineReader);

                StringBuffer sb = new StringBuffer();
                sb.append(fields.get(0));
                // Extra fields are reported, but parsing continues with the first field only.
                if (fields.size() > 1) {
                    errorHandler.handle(new ParserException("ERROR"
                            , "403-0006"
                            , new String[]{String.valueOf(lineReader.getTokenCount() + 1)
                            , sb.toString() + "... ..."}));
                }

                String line = (String) fields.get(0);

                // Repeats matching on what remains of the line. The loop exits only through a
                // break, which happens when no record matches, when the remainder is empty, or
                // when a linefeed is set.
                while (line.length() >= 0) {
                    matchContainer[0] = null;
                    boolean forward = findRecord(fields, lastRecord, recordSets, matchContainer, false);
                    currentRecord = matchContainer[0];
                    int length;
                    // An unmatched record abandons the rest of the line.
                    if (currentRecord == null) {
                        sb = new StringBuffer();
                        sb.append(fields.get(0));
                        errorHandler.handle(new ParserException("ERROR"
                                , "403-0006"
                                , new String[]{String.valueOf(lineReader.getTokenCount() + 1)
                                , sb.toString()}));
                        break;
                    }
                    if (!currentRecord.isSkipped()) {
                        if (lastRecord == null) {
                            lastPath = "";
                        } else {
                            lastPath = lastRecord.getXpath();
                        }
                        currentPath = currentRecord.getXpath();
                        try {
                            if (strict) {
                                dataWriter.validateModel(currentRecord, forward);
                            } else {
                                XpathEventEmitter.emitTransitionEvents(contentHandler, lastPath, currentPath, forward);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            throw new IOException(ex.getMessage());
                        }
                        List descendants = currentRecord.getFields();
                        length = 0;
                        int end = 0;
                        for (int i = 0; i < descendants.size(); i++) {
                            Field declaration = (Field) descendants.get(i);
                            String name = declaration.getName();
                            int fieldLength = declaration.getLength();
                            // Each slice is clipped to the line end. With line length 5 and field
                            // lengths 3, 4 and 2: the first slice is [0,3), the second is clipped
                            // to [3,5), and the third gives end 5 below start 7, which triggers
                            // the error below.
                            end = length + fieldLength > line.length() ? line.length() : length + fieldLength;
                            // end falls below length only when earlier fields already reach past
                            // the end of the line. The error then stops this record's remaining
                            // fields.
                            if (end < length) {
                                errorHandler.handle(new ParserException("ERROR"
                                        , "403-0006"
                                        , new String[]{String.valueOf(lineReader.getTokenCount() + 1), line}));
                                break;
                            }
                            String value = line.substring(length, end);

                            if (!declaration.isIgnored()) {
                                Attributes attrs = buildAttributes(declaration, value, lineReader.getTokenCount() + 1);
                                if (strict) {
                                    dataWriter.validateElement(name, value, declaration, attrs);
                                } else {
                                    contentHandler.startElement(null, name, name, attrs);
                                    contentHandler.characters(value.toCharArray(), 0, value.length());
                                    contentHandler.endElement(null, name, name);
                                }
                            }
                            length += fieldLength;
                        }
                        lastRecord = currentRecord;
                        // no line feed: several records may share one line
                        if (config.getLinefeed() == '\u00ff') {
                            line = line.substring(end, line.length());
                            if (line.length() == 0) {
                                break;
                            }
                            fields.set(0, line);
                        } else {
                            break;
                        }
                    } else {
                        // A skipped record consumes its whole declared length, clipped to the
                        // line, without emitting anything.
                        length = currentRecord.getLength() > line.length() ? line.length() : currentRecord.getLength();
                        if (config.getLinefeed() == '\u00ff') {
                            line = line.substring(length, line.length());
                            if (line.length() == 0) {
                                break;
                            }
                            fields.set(0, line);
                        } else {
                            break;
                        }
                    }
                }
                finishLine(lineReader);
            } while (!ignoreErrors);
            lastLine = false;
            break;
        }
        return lastLine;
    }

    /**
     * Stores the record that matches fields in matchContainer[0], or leaves it unchanged when
     * nothing matches. The return value tells the caller whether the xpath transition moves
     * forward (true) or wraps back to repeat (false). Matching starts at lastRecord, then searches
     * the rest of its record set, then the other record sets.
     */
    private boolean findRecord(List fields, Record lastRecord, List recordSets, Record[] matchContainer, boolean delimits) {
        boolean forwardOrder;
        // A dictionary with one set holding one record that does not match by value takes every
        // line without testing it. This matters for fixed-length input, because matchesFixed
        // rejects any record that does not match by value.
        if ((recordSets.size() == 1) && (((RecordSet) recordSets.get(0)).getRecords().size() == 1)
                && (!((Record) ((RecordSet) recordSets.get(0)).getRecords().get(0)).isMatchByValue())) {
            matchContainer[0] = (Record) ((RecordSet) recordSets.get(0)).getRecords().get(0);
            if (lastRecord == null) {
                forwardOrder = true;
            } else {
                forwardOrder = !matchContainer[0].isLastRecord();
            }
        } else if (lastRecord == null) {
            forwardOrder = true;
            Iterator recordSetIterator = recordSets.iterator();
            while (recordSetIterator.hasNext()) {
                RecordSet recordSet = (RecordSet) recordSetIterator.next();
                List l = recordSet.getRecords();
                Iterator recordIterator = l.iterator();
                while (recordIterator.hasNext()) {
                    Record record = (Record) recordIterator.next();
                    if (delimits) {
                        if (matchesDelimited(record, fields)) {
                            matchContainer[0] = record;
                            return true;
                        }
                    } else if (matchesFixed(record, fields)) {
                        matchContainer[0] = record;
                        return true;
                    }
                }
            }
        } else {
            boolean matched = false;
            if (delimits) {
                // A line matching the previous record again counts as a repeat, which is backward
                // only when that record is flagged as the last record.
                if (matchesDelimited(lastRecord, fields)) {
                    matchContainer[0] = lastRecord;
                    if (lastRecord.isLastRecord()) {
                        return false;
                    }
                    return true;
                }
            } else if (matchesFixed(lastRecord, fields)) {
                matchContainer[0] = lastRecord;
                if (lastRecord.isLastRecord()) {
                    return false;
                }
                return true;
            }
            // search the rest of the current record set, forward first, then backward
            forwardOrder = true;
            RecordSet lastRecordset = lastRecord.getRecordset();
            List l = lastRecordset.getRecords();
            int index = l.indexOf(lastRecord);
            // Visits records after lastRecord up to the end, then records before it down to 0. For
            // records [A,B,C] with last B it tries C, then A. When lastRecord is first, only the
            // later records are tried.
            for (int i = index + 1; i > -1; i = forwardOrder ? i + 1 : i - 1) {
                if (forwardOrder && i == l.size()) {
                    if (index != 0) {
                        i = index - 1;
                        forwardOrder = false;
                    } else {
                        break;
                    }
                }
                Record record = (Record) l.get(i);
                if (delimits) {
                    if (matchesDelimited(record, fields)) {
                        matchContainer[0] = record;
                        // In a repeating set, matching a last-flagged record at or before the
                        // previous position signals a backward move.
                        if (lastRecordset.isRepeating() && record.isLastRecord()) {
                            return i <= index ? false : true;
                        }
                        return true;
                    }
                } else if (matchesFixed(record, fields)) {
                    matchContainer[0] = record;
                    if (lastRecordset.isRepeating() && record.isLastRecord()) {
                        return i <= index ? false : true;
                    }
                    return true;
                }
            }
            // then the other record sets in the same order
            int index1 = recordSets.indexOf(lastRecordset);
            int i = index1 + 1;
            forwardOrder = true;
            Record record = null;
            recordSetLoop:
            while (true) {
                if (i <= -1) {
                    break;
                }
                if (forwardOrder && i == recordSets.size()) {
                    if (index1 != 0) {
                        i = index1 - 1;
                        forwardOrder = false;
                    } else {
                        break;
                    }
                }
                RecordSet recordSet = (RecordSet) recordSets.get(i);
                l = recordSet.getRecords();
                Iterator itRecords = l.iterator();
                while (itRecords.hasNext()) {
                    record = (Record) itRecords.next();
                    if (delimits) {
                        if (matchesDelimited(record, fields)) {
                            matched = true;
                            break recordSetLoop;
                        }
                    } else if (matchesFixed(record, fields)) {
                        matched = true;
                        break recordSetLoop;
                    }
                }
                if (forwardOrder) {
                    i++;
                } else {
                    i--;
                }
            }
            // Across sets the direction comes from record order: a record whose order is not
            // greater than lastRecord's is treated as a backward move.
            if (matched) {
                matchContainer[0] = record;
                return record.getOrder() <= lastRecord.getOrder() ? false : true;
            }
            lastRecord.getRecordset();
            // No match anywhere leaves matchContainer[0] as the caller cleared it, so the caller
            // reports the line as unmatched.
            return true;
        }
        return forwardOrder;
    }

    /**
     * For records that match by value, each positional field with a match value must equal it
     * exactly or satisfy it as a regex. Fields without a match value, or beyond the shorter list,
     * are not checked. Other records match only when the field count equals the declared count.
     */
    private boolean matchesDelimited(Record record, List fields) {
        boolean result = true;
        List children = record.getFields();
        if (record.isMatchByValue()) {
            for (int i = 0; i < children.size() && i < fields.size(); i++) {
                Field field = (Field) children.get(i);
                String actualValue = (String) fields.get(i);
                String expectedValue = field.getMatchValue();
                if (expectedValue != null) {
                    if (!actualValue.equals(expectedValue) && !CommonUtil.regexMatches(expectedValue, actualValue)) {
                        result = false;
                        break;
                    }
                }
            }
        } else {
            if (children.size() != fields.size()) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Slices fields[0] by declared lengths and compares each slice that has a match value, exactly
     * or as a regex. For example, a first field of length 3 matching "HDR" accepts "HDR0012".
     * Records that do not match by value never match here.
     */
    private boolean matchesFixed(Record record, List fields) {
        boolean result = true;
        String line = (String) fields.get(0);
        List children = record.getFields();
        if (record.isMatchByValue()) {
            int fieldStart = 0;
            Iterator itFields = children.iterator();
            while (itFields.hasNext() && fieldStart <= line.length()) {
                Field field = (Field) itFields.next();
                String expectedValue = field.getMatchValue();
                int fieldLength = field.getLength();
                if (expectedValue != null) {
                    String actualValue;
                    // A zero-length field with a match value only accepts an empty line.
                    if (fieldLength == 0) {
                        if (line.length() > 0) {
                            result = false;
                            break;
                        }
                    } else if ((fieldStart + fieldLength) > line.length()) {
                        result = false;
                        break;
                    } else {
                        actualValue = line.substring(fieldStart, fieldStart + fieldLength);
                        if (!actualValue.equals(expectedValue) && !CommonUtil.regexMatches(expectedValue, actualValue)) {
                            result = false;
                            break;
                        }
                    }
                }
                fieldStart += fieldLength;
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Collects the tokens of one line into field strings and returns when the line ends outside
     * quotes, or when tokens run out. A delimiter or line end between escape tokens is kept as
     * text. With delimiter ',' and escape '"', the token sequence a , " b , c " , d gives [a,
     * "b,c", d].
     */
    protected List splitFields(FlatDataTokenizer lineReader) throws IOException {
        StringBuffer fieldBuffer = new StringBuffer(1024);
        List fields = new ArrayList();

        boolean quoting = false;
        int type = -1;
        while (lineReader.hasNext()) {
            FlatDataToken token = lineReader.next();
            int lastype = type;
            type = token.getType();
            switch (type) {
                case -1:
                    throw new IOException("Not recognized token:" + token.getText());
                case 0: // delimiter
                    if (quoting) {
                        fieldBuffer.append(token.getText());
                    } else {
                        fields.add(fieldBuffer.toString());
                        fieldBuffer.delete(0, fieldBuffer.length());
                    }
                    break;
                // Each escape token toggles quoting. Two escape tokens in a row also append the
                // escape text, so a doubled escape yields one literal escape.
                case 1: // escape
                    quoting = !quoting;
                    if (lastype == 1) {
                        fieldBuffer.append(token.getText()); // first was escape
                    }
                    break;
                // A line ending with a delimiter still yields a final empty field, so "a,b," gives
                // three fields.
                case 2: // end of line
                    if (quoting) {
                        fieldBuffer.append(token.getText());
                    } else {
                        if (fieldBuffer.length() > 0) {
                            fields.add(fieldBuffer.toString());
                        } else {
                            fields.add("");
                        }
                        return fields;
                    }
                    break;
                case 3:
                    fieldBuffer.append(token.getText());
                    break;
                default:
                    break;
            }
        }
        // Input that ends without a line-end token still returns the pending text as the last
        // field.
        fields.add(fieldBuffer.toString());
        return fields;
    }

    /**
     * Returns null for non-composite fields. For composite fields, the value is split into nested
     * attributes of type "STRING", named after the nested declarations. On a size mismatch an
     * error is reported and the returned attribute set is empty.
     */
    protected Attributes buildAttributes(Field dec, String value, int nr)
            throws IOException, TransformException {
        AttributesImpl attrs = null;

        if (dec.isComposite()) {
            attrs = new AttributesImpl();

            // With a nested delimiter the value is retokenized with only that delimiter set; the
            // value count must equal the number of nested declarations.
            if ('\u00ff' != dec.getNestedDelimiter()) {
                // extract nested attribute data
                FlatDataTokenizer reader = new FlatDataTokenizer(
                        new StringReader(value), dec.getNestedDelimiter()
                        , '\u00ff', '\u00ff'
                        , false);

                List nestedValues = splitFields(reader);
                // The split is all or nothing: if the count differs, no attributes are added at
                // all.
                if (nestedValues.size() == dec.getNestedFields().size()) {
                    for (int i = 0; i < nestedValues.size(); i++) {
                        Field nestedDec = (Field) dec.getNestedFields().get(i);
                        attrs.addAttribute("", nestedDec.getName(), nestedDec.getName(),
                                "STRING", (String) nestedValues.get(i));
                    }
                } else {
                    errorHandler.handle(new ParserException("ERROR"
                            , "403-0007"
                            , new String[]{String.valueOf(nr), value, String.valueOf(nestedValues.size())
                            , String.valueOf(dec.getNestedFields().size())}));
                }

            } else {
                // extract nested attribute data
                if (value.length() >= dec.getNestedLength()) {
                    // Without a nested delimiter the value is cut by nested lengths, for example
                    // lengths 2 and 3 turn "AB123" into "AB" and "123".
                    int iField = 0;
                    for (int i = 0; i < dec.getNestedFields().size(); i++) {
                        Field nestedDec = (Field) dec.getNestedFields().get(i);
                        attrs.addAttribute("", nestedDec.getName(), nestedDec.getName(),
                                "STRING", value.substring(iField, iField + nestedDec.getLength()));
                        iField += nestedDec.getLength();
                    }
                } else {
                    // A value shorter than the total nested length produces the error and no
                    // attributes.
                    errorHandler.handle(new ParserException("ERROR"
                            , "403-0008"
                            , new String[]{String.valueOf(nr), value, String.valueOf(value.length())
                            , String.valueOf(dec.getNestedLength())}));
                }
            }
        }
        return attrs;
    }

    /**
     * Runs after every line. In strict mode it logs a warning when the validator flagged the line,
     * quoting the tokenizer's history when it has any; an error flag is checked before a fatal
     * flag.
     */
    private void finishLine(FlatDataTokenizer lineReader) {
        String history = lineReader.getHistory();
        if (strict) {
            if (history.length() > 0) {
                if (dataWriter.hasError()) {
                    LogConfigurator.getLog().warn(MessageFormatter.format("900-1000"
                            , new String[]{history, String.valueOf(lineReader.getTokenCount())}));
                } else if (dataWriter.isFatal()) {
                    LogConfigurator.getLog().warn(MessageFormatter.format("900-1001"
                            , new String[]{history, String.valueOf(lineReader.getTokenCount())}));
                }
            } else {
                if (dataWriter.hasError() || dataWriter.isFatal()) {
                    LogConfigurator.getLog().warn(MessageFormatter.format("900-1002"));
                }
            }
            // Flags are reset so the next line's problems are reported separately.
            dataWriter.resetFlags();
        }
        // History is cleared in every mode, so the next line's warning quotes only that line.
        lineReader.clearHistory();
    }

    public void printObject(Object obj) {
        System.out.println(obj);
    }

    /**
     * Removal is not supported; the call does nothing.
     */
    public void remove() {
    }

    /**
     * Requires prepare to have run first. Once the tokenizer is closed and a linefeed is set,
     * there is nothing more; otherwise the RecordBuilder decides whether another record set
     * remains.
     */
    public boolean hasNext() {
        RecordBuilder builder = (RecordBuilder) contentHandler;

        if (lineReader.isClosed()) {
            if (config.getLinefeed() != '\u00ff') {
                return false;
            }
        }

        return builder.hasNextRecordSet();

    }

    /**
     * Calls parseNext until input ends or the builder reports a complete record set, then returns
     * the builder's element. Parse failures are logged, not thrown, so the caller still gets
     * whatever element was built.
     */
    public Object next() {
        RecordBuilder builder = (RecordBuilder) contentHandler;
        try {
            while (!parseNext()) {
                if (builder.isComplete()) {
                    break;
                }
            }
        } catch (ParserException pe) {
            LogConfigurator.getLog().error(pe.getMessage());
        } catch (IOException ie) {
            LogConfigurator.getLog().error(ie.getMessage());
        }
        return builder.getElement();
    }

    /**
     * Must run before hasNext or next. It installs a fresh RecordBuilder as content handler, loads
     * the dictionary, and stores the tokenizer used for incremental parsing.
     */
    public void prepare(InputSource inputSource) throws ParserException {
        this.inputSource = inputSource;
        this.contentHandler = new RecordBuilder();
        Reader reader = null;
        try {

            reader = ReaderFactory.openReader(inputSource);
            loadConfig();
            if (strict) {
                dataWriter = new ValidationHandler(config, contentHandler, errorHandler);
            }

            lineReader = new FlatDataTokenizer(reader, config
                    .getDelimiter(), config.getEscape(), config.getLinefeed(),
                    strict);
        } catch (Exception ex) {
            // On any setup failure the opened reader is closed before the FATAL_ERROR
            // ParserException is thrown.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
            throw new ParserException("FATAL_ERROR", ex);
        }
    }

    /**
     * Expects a dictionary path and an input system id, and prints each record set the iterator
     * produces.
     */
    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.out.println("Usage: java FLATTEXTParser dictionary input");
            System.exit(-1);
        }
        String dic = args[0];
        String input = args[1];

        ErrorHandler2 handler = new ErrorHandlerAdapter();

        // Non-validating, with ignoreErrors true, so each parseNext call in next handles one line.
        FlatTextParser parser = FlatTextParser.create(false, true);
        parser.setProperty("structure".toUpperCase(), dic);
        parser.setProperty("filePaths".toUpperCase(), Boolean.FALSE);
        parser.setProperty("validating".toUpperCase(), "false");
        parser.errorHandler = handler;
        parser.prepare(new InputSource(input));
        Object obj = null;
        while (parser.hasNext()) {
            System.out.println("#######RecordSet##########");
            DomUtil.printElement((Element) parser.next());
            System.out.println("\n#######RecordSet##########");
        }
    }

}
