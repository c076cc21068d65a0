/*
 * Holds the settings for a lookup table read from a CSV file: the file path, whether to skip a
 * header row, the delimiter, and the 1-based key and replacement column numbers. fromAttributes
 * builds an instance from saved name/value elements, and toElement writes the same settings back
 * as a LookupTable element. readPairs opens the file and turns each usable row into a two-element
 * key/value array. The setters keep file and delimiter non-null, and delimiter falls back to ","
 * when none is given.
 */
package com.selverix.transform.gui.model;

import com.selverix.transform.parser.CSVParser;
import com.selverix.transform.util.EncodeHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class CsvLookup implements TableSource {

	private ProjectModel project;

	private String file;

	private boolean skipColumnNames;

	private String delimiter;

	/**
	 * 1-based column numbers; readPairs subtracts one before indexing. The defaults 1 and 2 take
	 * the key from the first column and the replacement from the second.
	 */
	private int findWhatColumn;

	private int replaceWithColumn;

	public CsvLookup(ProjectModel project) {
		this.project = project;

		this.file = "";
		this.skipColumnNames = false;
		this.delimiter = ",";
		this.findWhatColumn = 1;
		this.replaceWithColumn = 2;
	}

	public String getFormat() {
		return "CSV";
	}

	public String getFile() {
		return file;
	}

	public boolean isSkipColumnNames() {
		return skipColumnNames;
	}

	public String getDelimiter() {
		return delimiter;
	}

	public int getFindWhatColumn() {
		return findWhatColumn;
	}

	public int getReplaceWithColumn() {
		return replaceWithColumn;
	}

	public void setFile(String file) {
		// A null path is ignored and the previous value kept, so readPairs never builds a File
		// from null.
		if (file != null) {
			this.file = file;
		}
	}

	public void setSkipColumnNames(boolean skipColumnNames) {
		this.skipColumnNames = skipColumnNames;
	}

	public void setDelimiter(String delimiter) {
		// Null or empty resets to a comma, because readPairs needs a character taken from this
		// string.
		if (delimiter == null || delimiter.length() == 0) {
			this.delimiter = ",";
		} else {
			this.delimiter = delimiter;
		}
	}

	public void setFindWhatColumn(int findWhatColumn) {
		this.findWhatColumn = findWhatColumn;
	}

	public void setReplaceWithColumn(int replaceWithColumn) {
		this.replaceWithColumn = replaceWithColumn;
	}

	public static TableSource fromAttributes(ProjectModel project, List attributes) {
		CsvLookup data = new CsvLookup(project);
		Iterator iter = attributes.iterator();
		while (iter.hasNext()) {
			Element el = (Element)iter.next();
			String[] ss = ProjectModel.readNameValue(el);
			// Names not listed here are ignored. The instance path is passed through
			// toRelativePath before it is stored.
			if ("instance".equals(ss[0])) {
				data.setFile(project.toRelativePath(ss[1]));
			} else if ("skipColumnNames".equals(ss[0])) {
				data.setSkipColumnNames(ProjectModel.parseBoolean(ss[1]));
			} else if ("delimiter".equals(ss[0])) {
				data.setDelimiter(ss[1]);
			} else if ("findWhatColumn".equals(ss[0])) {
				data.setFindWhatColumn(ProjectModel.parseInt(ss[1]));
			} else if ("replaceWithColumn".equals(ss[0])) {
				data.setReplaceWithColumn(ProjectModel.parseInt(ss[1]));
			}
		}
		return data;
	}

	public Element toElement() {
		Element element = new Element("LookupTable", ProjectModel.xmlNamespace);
		// The format attribute comes from getFormat, so it is always "CSV". The file goes through
		// the project's addStringAttribute, while the other values use static helpers.
		element.setAttribute("format", getFormat(), ProjectModel.xmlNamespace);
		project.addStringAttribute(element, "instance", file);
		ProjectModel.addBooleanAttribute(element, "skipColumnNames", skipColumnNames);
		ProjectModel.addAttribute(element, "delimiter", delimiter);
		ProjectModel.addIntAttribute(element, "findWhatColumn", findWhatColumn);
		ProjectModel.addIntAttribute(element, "replaceWithColumn", replaceWithColumn);
		return element;
	}

	/**
	 * After the optional header is skipped, rows are read to the end of the file; blank lines are
	 * passed over. Rows shorter than findWhatColumn or with an empty key are skipped, and
	 * a missing replacement column gives "". Example: findWhat 1, replaceWith 3, row "a,b" gives
	 * {"a", ""}.
	 */
	public List readPairs() throws Exception {
		BufferedReader br = new BufferedReader(new FileReader(new File(file)));
		try {
			// The first call reads the first record; when skipColumnNames is set, that record is
			// discarded by reading the next one.
			String line = CSVParser.parseLine(br, false);
			if (skipColumnNames) {
				line = CSVParser.parseLine(br, false);
			}
			List pairs = new ArrayList();
			char separator = EncodeHelper.getChar(delimiter);
			// An empty string from parseLine ends the loop.
			while (line.length() > 0) {
				List columns = CSVParser.tokenizeLine(line, separator);
				int size = columns.size();
				if (size >= findWhatColumn) {
					String key = (String)columns.get(findWhatColumn - 1);
					if (key.length() > 0) {
						String value = "";
						if (size >= replaceWithColumn) {
							value = (String)columns.get(replaceWithColumn - 1);
						}
						pairs.add(new String[] {key, value});
					}
				}
				line = CSVParser.parseLine(br, false);
			}
			return pairs;
		} finally {
			// Runs in finally, so the reader is closed even when parsing or reading throws.
			br.close();
		}
	}
}
