package com.selverix.transform.gui.model;

import com.selverix.framework.gui.busy.GuiUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * A FlatFile object represents a fixed width, variable length, deliminter flat
 * file.
 * 
 */
public class FlatFile {

	/**
	 * Path of the flat file
	 */
	private String source;

	private String text;

	private String recordDelimiter = "";

	private String fieldDelimiter = "";

	private String escapeChar = "";

	private String singleRecord;

	private Collection records;

	public FlatFile(String file) throws Exception {
		load(file);
		detectDelimiters();
	}

	public FlatFile(String file, FlatDataDef flatDataDef) throws Exception {
		load(file);
		setDelimiters(flatDataDef.recSep, flatDataDef.fieldSep,
				flatDataDef.escape);
	}

	/**
	 * Loads a flat file data in the form of string
	 * 
	 * @param file
	 *            a string
	 * @throws Exception
	 *             if the file cannot be read
	 */
	private void load(String file) throws Exception {
		this.source = file;
		// The whole file is read into memory and decoded with the platform default charset.
		text = new String(GuiUtils.readFileBytes(file, Integer.MAX_VALUE));
	}

	/**
	 * Detect the flatfile delimeters
	 */
	private void detectDelimiters() {
		// Newline becomes the record delimiter only when the text holds at least two '\n'.
		// Otherwise there are no records until setSingleRecord is called.
		if (text.indexOf('\n') != text.lastIndexOf('\n'))
			recordDelimiter = "\\n";
		parse(true);
	}

	/**
	 * Specify the record demilmiter, field delimiter and escape character
	 * 
	 * @param rec
	 *            record delimiter
	 * @param field
	 *            field delimiter
	 * @param esc
	 *            escape character
	 */
	public void setDelimiters(String rec, String field, String esc) {
		recordDelimiter = displayDelimiter(rec);
		// The raw rec is tested. With no record delimiter the field delimiter is cleared, and
		// fields are then split on spaces.
		if (rec.length() > 0)
			fieldDelimiter = displayDelimiter(field);
		else
			fieldDelimiter = "";
		escapeChar = displayDelimiter(esc);
		parse(false);
	}

	/**
	 * Sets the text that is parsed as a single record when no record
	 * delimiter is set
	 * 
	 * @param selection
	 *            text of the single record
	 */
	public void setSingleRecord(String selection) {
		singleRecord = selection;
		parse(false);
	}

	/**
	 * Gets the length of field for the input recordNo
	 * 
	 * @param recordNo
	 *            input number of records for field length
	 * @return list of integer of column offsets
	 */
	public Collection getRecordColumnOffsets(int recordNo) {
		List columns = new ArrayList();
		Record record = getRecord(recordNo);
		if (record != null) {
			// With a field delimiter, each width counts one extra character for it.
			boolean yesFieldDelimiter = (normalizeDelimiter(fieldDelimiter)
					.length() > 0);
			for (Iterator i = record.fields.iterator(); i.hasNext();) {
				String field = (String) i.next();
				int len = field.length() + (yesFieldDelimiter ? 1 : 0);
				columns.add(new Integer(len));
			}

			// Only this record's displayText is padded. getLine still returns the unpadded line.
			record.padFields(columns);

			int col = 0;
			for (int n = 0; n < columns.size(); n++) {
				int len = ((Integer) columns.get(n)).intValue();
				columns.set(n, new Integer(col + len));
				col += len;
			}
		}
		return columns;
	}

	/**
	 * Gets the column offsets computed from the widest field of each column
	 * over all records
	 * 
	 * @return list of integer of column offsets
	 */
	public Collection getColumnOffsets() {
		List columns = new ArrayList();
		boolean noRecordDelimiter = (normalizeDelimiter(recordDelimiter)
				.length() == 0);
		boolean yesFieldDelimiter = (normalizeDelimiter(fieldDelimiter)
				.length() > 0);

		// With a record delimiter but no field delimiter, the result is an empty list.
		if (noRecordDelimiter || yesFieldDelimiter) {
			for (Iterator i = records.iterator(); i.hasNext();) {
				Record record = (Record) i.next();

				int n = 0;
				for (Iterator j = record.fields.iterator(); j.hasNext();) {
					String field = (String) j.next();
					int len = field.length() + (yesFieldDelimiter ? 1 : 0);

					if (n < columns.size()) {
						int columnLen = ((Integer) columns.get(n)).intValue();
						if (columnLen < len) {
							columns.set(n, new Integer(len));
						}
					} else {
						columns.add(new Integer(len));
					}
					n++;
				}
			}

			// columns holds one entry per field of the widest record, so padFields can index every
			// record's fields.
			if (yesFieldDelimiter) {
				// Re-calculate the fields so they are same length and for
				// viewing pleasure
				for (Iterator i = records.iterator(); i.hasNext();) {
					Record record = (Record) i.next();
					record.padFields(columns);
				}
			}

			// Calculate the column offsets
			int col = 0;
			// Widths become cumulative end offsets: widths 3, 5, 2 give 3, 8, 10.
			for (int n = 0; n < columns.size(); n++) {
				int len = ((Integer) columns.get(n)).intValue();
				columns.set(n, new Integer(col + len));
				col += len;
			}
		}

		return columns;
	}

	// ------------------------------------------------------

	/**
	 * Parse lines in the selected flatfile data and detect the field delimiter
	 * 
	 * @param guessFieldDelimiter
	 *            detects the field delimiter
	 */
	private void parse(boolean guessFieldDelimiter) {
		records = new ArrayList();

		if (recordDelimiter.length() > 0) {
			// Break up the records
			Collection recs = splitRecords(text, recordDelimiter, escapeChar);

			// Detect the field delimiter
			int maxCount = 0;
			// All records are built before any is split, because splitFields reads the single
			// fieldDelimiter that is guessed over every record.
			for (Iterator i = recs.iterator(); i.hasNext();) {
				Record rec = new Record((String) i.next());
				records.add(rec);
				if (guessFieldDelimiter) {
					// maxCount carries across records, so the winner is the candidate with the
					// most occurrences in any one record. Since the test is strict, an earlier
					// candidate wins ties. If no candidate occurs, fieldDelimiter keeps its
					// previous value.
					maxCount = rec.detectDelimiter(maxCount);
				}
			}

			// Break up the fields
			for (Iterator i = records.iterator(); i.hasNext();) {
				Record rec = (Record) i.next();
				rec.splitFields();
			}
		} else {
			if (singleRecord != null) {
				Record rec = new Record(singleRecord);
				records.add(rec);
				rec.splitFields();
			}
		}
	}

	/**
	 * Gets the path of the flat file
	 * 
	 * @return path of the flat file
	 */
	public String getSource() {
		return source;
	}

	/**
	 * Gets the record separator of the flat file
	 * 
	 * @return record separator of the flat file
	 */
	public String getRecordDelimiter() {
		return recordDelimiter;
	}

	/**
	 * Gets the field separator of the flat file
	 * 
	 * @return field separator of the flat file
	 */
	public String getFieldDelimiter() {
		return fieldDelimiter;
	}

	/**
	 * Gets the escape symbol of the flatfile
	 * 
	 * @return escape character of the flatfile
	 */
	public String getEscapeChar() {
		return escapeChar;
	}

	/**
	 * Gets the flat file data in the form of string
	 * 
	 * @return string of the flatfile
	 */
	public String getText() {
		return text;
	}

	/**
	 * Gets all the records
	 * 
	 * @return collection of record
	 */
	public Collection getRecords() {
		return records;
	}

	/**
	 * Gets a single record
	 * 
	 * @param recordNo
	 *            record number
	 * @return a single record
	 */
	public Record getRecord(int recordNo) {
		// Out-of-range numbers give null.
		if (recordNo >= 0 && recordNo < records.size())
			return (Record) ((List) records).get(recordNo);
		else
			return null;
	}

	/**
	 * A Record object represents a single line in a flat file.
	 * 
	 */
	public class Record {

		/**
		 * A single line record
		 */
		private String line;

		/**
		 * Used for display
		 */
		private String displayText;

		/**
		 * Fields of the record
		 */
		private Collection fields;

		/**
		 * Constructor
		 * 
		 * @param line
		 *            a single line from the flat file
		 */
		public Record(String line) {
			this.line = line;
			this.displayText = RecordDef.joinLines(line);
		}

		/**
		 * Detects if the delimiters in the record based on the input
		 * possibilities count
		 * 
		 * @param maxCount
		 *            number of fields
		 * @return number of field separator detected
		 */
		int detectDelimiter(int maxCount) {
			String possibleDelim[] = new String[] { " ", "\t", ",", ";" };
			for (int n = 0, length = possibleDelim.length; n < length; n++) {
				String s = possibleDelim[n];
				StringTokenizer st = new StringTokenizer(line, s, true);
				int count = 0;
				while (st.hasMoreTokens()) {
					String token = st.nextToken();
					if (token.equals(s)) {
						count++;
					}
				}

				if (count > maxCount) {
					fieldDelimiter = s;
					if (s.equals("\t")) {
						// Stored in display form, which normalizeDelimiter maps back to the real
						// character.
						fieldDelimiter = "\\t";
					} else if (s.equals(" ")) {
						fieldDelimiter = "' '";
					}
					maxCount = count;
				}
			}
			return maxCount;
		}

		public String toString() {
			return displayText;
		}

		public String getLine() {
			return RecordDef.joinLines(line);
		}

		/**
		 * Break up the fields and remove any unnecessary delimiters
		 */
		void splitFields() {
			if (fieldDelimiter.length() > 0) {
				// Break up the fields using constant field delimiter
				fields = splitRecords(line, fieldDelimiter, escapeChar);
			} else {
				// Break up the fields on spaces, keeping the spaces with
				// the following field

				fields = new ArrayList();

				// Without a field delimiter, displayText is split on spaces, and each run of
				// spaces joins the following word. "ab  cd " gives "ab" and "  cd ", because
				// trailing spaces go to the last field.
				String s = "", delims = " ";
				StringTokenizer st = new StringTokenizer(displayText, " ", true);
				while (st.hasMoreTokens()) {
					String token = st.nextToken();
					s += token;
					if (delims.indexOf(token) == -1) {
						fields.add(s);
						s = "";
					}
				}
				if (s.length() > 0) {
					if (fields.size() > 0) {
						// Append to last field
						s = (String) ((List) fields).get(fields.size() - 1)
								+ s;
						((List) fields).set(fields.size() - 1, s);
					} else {
						// Single line with just delimiters.
						fields.add(s);
					}
				}
			}
		}

		/**
		 * Pads record to specified length(s)
		 * 
		 * @param lengths
		 *            length of the record
		 */
		void padFields(List lengths) {
			// Set all the lengths of the fields to be the same and pad with
			// spaces
			StringBuffer sb = new StringBuffer();
			int n = 0;
			for (Iterator j = fields.iterator(); j.hasNext();) {
				String field = (String) j.next();
				sb.append(field);

				int len = ((Integer) lengths.get(n)).intValue();
				// Each length must be at least the field's length, or the array size is negative.
				// Both callers build lengths from these same fields.
				char[] pad = new char[len - field.length()];
				Arrays.fill(pad, ' ');
				sb.append(pad);

				n++;
			}
			this.displayText = RecordDef.joinLines(sb.toString());
		}
	}

	// ------------------------------------------------------

	/**
	 * Splits the record using the record delimiter and escape character
	 * 
	 * @param s
	 *            source
	 * @param recordDelimiter
	 *            record delimiter
	 * @param escChar
	 *            escape character
	 * @return list of strings
	 */
	private static Collection splitRecords(String s, String recordDelimiter,
			String escChar) {
		// Replace delimiter strings with real character
		recordDelimiter = normalizeDelimiter(recordDelimiter);
		escChar = normalizeDelimiter(escChar);

		List list = new ArrayList();
		String str = "";
		// With returned delimiters every character of the delimiter is its own token. For "\r\n",
		// '\r' tokens are skipped and only '\n' ends a record.
		StringTokenizer st = new StringTokenizer(s, recordDelimiter, true);
		boolean isCRNL = recordDelimiter.equals("\r\n");
		if (isCRNL)
			recordDelimiter = "\n";

		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			if (isCRNL && token.equals("\r"))
				continue;
			if (token.equals(recordDelimiter)) {
				// An escaped delimiter stays in the record without its escape. With escape "\\"
				// and ",", "a\\,b,c" gives "a,b" and "c".
				if (escChar.length() > 0 && str.endsWith(escChar)) {
					// Escaped delimiter: replace the escape with the delimiter
					str = str.substring(0, str.length() - escChar.length())
							+ token;
				} else {
					list.add(str);
					str = "";
				}
			} else {
				str += token;
			}
		}
		// A trailing delimiter adds no empty record, but an empty record between two delimiters is
		// kept: "a\n\nb" gives "a", "", "b".
		if (str.length() > 0) {
			list.add(str);
		}
		return list;
	}

	/**
	 * Replace delimiter strings with a real character
	 * 
	 * @param delimiter
	 *            symbol
	 * @return a real delimiter character e.g. "\\t" is a tab "\\n" is a new
	 *         line
	 */
	private static String normalizeDelimiter(String delimiter) {
		// Any form naming CR or LF becomes "\r\n". A hex form that does not parse becomes a
		// backslash or "#". Any other non-empty value keeps its first character, and empty stays
		// empty.
		if (delimiter.startsWith("' '")) {
			delimiter = " ";
		} else if (delimiter.startsWith("\\r") || delimiter.startsWith("\\n")) {
			// CRNL, LF
			delimiter = "\r\n";
		} else if (delimiter.startsWith("\\t")) {
			delimiter = "\t";
		} else if (delimiter.startsWith("\\u")) {
			try {
				delimiter = String.valueOf((char) Integer.parseInt(delimiter
						.substring(2, 6), 16));
				if (delimiter.equals("\r") || delimiter.equals("\n"))
					delimiter = "\r\n";
			} catch (RuntimeException nfe) {
				delimiter = "\\";
			}
		} else if (delimiter.startsWith("#") && delimiter.endsWith(";")) {
			try {
				delimiter = String.valueOf((char) Integer.parseInt(delimiter
						.substring(1, delimiter.length() - 1), 16));
				if (delimiter.equals("\r") || delimiter.equals("\n"))
					delimiter = "\r\n";
			} catch (NumberFormatException nfe) {
				delimiter = "#";
			}
		} else if (delimiter.length() > 0) {
			delimiter = delimiter.substring(0, 1);
		}

		return delimiter;
	}

	/**
	 * Returns the string value for <code>delim</code> used for display.
	 * Returns the first character of <code>delim</code> only.
	 * 
	 * @param delim
	 * @return first character of <code>delim</code>
	 */
	public static String displayDelimiter(String delim) {
		// Lowercasing lets "\\U" and hex digits match. The single-character fallback takes the
		// character from the original delim, so its case is kept.
		String delimiter = delim.toLowerCase();
		if (delimiter.startsWith("' '") || delimiter.startsWith(" ")) {
			delimiter = "' '";
		} else if (delimiter.startsWith("\\r") || delimiter.startsWith("\\n")) {
			// CRNL, LF
			delimiter = "\\n";
		} else if (delimiter.startsWith("\\t")) {
			delimiter = "\\t";
		} else if (delimiter.startsWith("\\u")) {
			try {
				Integer.parseInt(delimiter.substring(2, 6), 16);
				delimiter = delimiter.substring(0, 6);
			} catch (RuntimeException nfe) {
				delimiter = "\\";
			}
		} else if (delimiter.startsWith("#") && delimiter.endsWith(";")) {
			try {
				Integer.parseInt(delimiter.substring(1, delimiter.length() - 1),
						16);
			} catch (NumberFormatException nfe) {
				delimiter = "#";
			}
		} else if (delimiter.length() > 0) {
			delimiter = delim.substring(0, 1);
		}
		return delimiter;
	}

	/**
	 * Returns the normalized value for <code>delimiter</code> used for display.
	 * 
	 * @param delimiter
	 * @return normalized field delimiter value
	 */
	public static String normalizeSpace(String delimiter) {
		// Only the quoted space form is mapped; any other value is returned unchanged.
		if (delimiter.equals("' '")) {
			delimiter = " ";
		}
		return delimiter;
	}
}
