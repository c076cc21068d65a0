/*
 * Writes SimpleTable elements as delimiter-separated text to the handler's bufferedWriter and
 * ignores any other node. The first output call reads the delimiter attribute. Each table gets its
 * header row once, tracked by the table's own flag, followed by its pending records; the record
 * list is then cleared so later calls write only new rows. Column names are cached until reset.
 */
package com.selverix.transform.kernel.output;

import com.selverix.transform.TransformException;
import com.selverix.transform.log.LoggerFactory;
import com.selverix.transform.template.Configure;
import com.selverix.transform.template.Variable;
import com.selverix.transform.tree.SimpleField;
import com.selverix.transform.tree.SimpleTable;
import com.selverix.transform.util.EncodeHelper;
import com.selverix.transform.util.UtilException;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.List;

import org.w3c.dom.Node;

/**
 * Writes SimpleTable records as CSV.
 */
public class CsvOutputHandler extends AbstractOutputHandler {

	private final char QUOTE_CHAR = '"';
	private final char NEWLINE_CHAR = '\n';
	public String delimiter = ",";
	private char delimiterChar = ',';
	private String[] headerNames = null;

	/**
	 * @param conf
	 */
	public CsvOutputHandler(Configure conf) {
		super.configure = conf;
	}

	@Override
	public void output(Node element) throws OutputException {
		super.advanceOutput();
		if (!written) {
			written = true;
			applyDelimiter();
		}
		if (LoggerFactory.getLogger() != null
				&& LoggerFactory.getLogger().isDebugEnabled())
			LoggerFactory.getLogger().debug("Start to write out CSV table");
		if (element instanceof SimpleTable) {
			SimpleTable table = (SimpleTable) element;
			if (super.resultType == STREAM_RESULT) { // stream result
				// Without a writer the table is skipped without any error. In multi-file mode the
				// header flag is cleared so that every file starts with its own header.
				if (bufferedWriter != null){
					if (multiFile )
						table.setIsHeadWritten(false);
					writeTable(table, bufferedWriter);
				}
				return;
			} else if (super.resultType == UNKNOWN_RESULT) // undefined result type
				throw new OutputException("ERROR", "300-0004",
						new String[] { "CSV" });
			else
				throw new OutputException("ERROR", "300-0001",
						new String[] { "CSV" });
		} else
			return;
	}

	private void writeTable(SimpleTable table, BufferedWriter out)
	throws OutputException {
		if (headerNames == null)
			loadColumnNames(table);
		// The header size governs every row, so when the filter column was dropped, the last field
		// of each record is left out.
		int size = headerNames.length;
		List recordList = table.getRecordList();
		int valueNo = recordList.size();
		SimpleField[] tempFields;
		String v;
		int i, j;
		try {
			if (!table.isHeadWritten()) {
				for (i = 0; i < size; i++) {
					v = headerNames[i];

					out.write(escapeValue(v));
					if (i < size - 1)
						out.write(delimiter);
				}
				out.newLine();
				table.setIsHeadWritten(true);
			}

			for (i = 0; i < valueNo; i++) {
				tempFields = (SimpleField[]) recordList.get(i);

				for (j = 0; j < size; j++) {
					if (tempFields[j].getValue() != null)
						out.write(escapeValue(tempFields[j].getValue()));
					else
						out.write("");
					if (j < size - 1)
						out.write(delimiter);
				}
				out.newLine();
			}
			out.flush();
			// Clearing after the flush keeps records from being written twice by later calls.
			recordList.clear();
		} catch (IOException ioe) {
			throw new OutputException("FATAL_ERROR", ioe);
		} catch (TransformException te) {
			throw new OutputException(te.getErrorLevel(), te);
		}
	}

	
	/**
	 * Doubles each quote and wraps the value in quotes when it holds a quote, the delimiter or a
	 * newline: a"b becomes "a""b", and a,b becomes "a,b".
	 */
	private String escapeValue(String value){
		
		StringBuffer sb = new StringBuffer(value.length());
		boolean wrapper = false;
		for(int i=0; i<value.length(); i++){
			char c1 = value.charAt(i);
			if(c1 == QUOTE_CHAR){
			  sb.append(QUOTE_CHAR);
			  wrapper = true;
			}
			else if(c1 == delimiterChar || c1 == NEWLINE_CHAR)
				wrapper = true;
			sb.append(c1);
		}
		if(wrapper){
			sb.insert(0, QUOTE_CHAR);
			sb.insert(sb.length(), QUOTE_CHAR);
		}		
		return sb.toString();
	}

	/**
	 * An empty or absent delimiter keeps the comma; otherwise EncodeHelper.getDelimiter maps the
	 * text to one character, and a failure raises 401-0002.
	 */
	private void applyDelimiter() throws OutputException {
		Variable delVariable = (Variable) super.attributeMap
				.get("delimiter".toUpperCase());
		String aDelimiter = null;
		if (delVariable != null) {
			try {
				aDelimiter = delVariable.getValue();
			} catch (TransformException te) {
				throw new OutputException("ERROR", te);
			}
		}
		if (aDelimiter != null && aDelimiter.length() > 0) {
			try {
			delimiterChar=EncodeHelper.getDelimiter(aDelimiter);
			delimiter= String.valueOf(delimiterChar);
			} catch (UtilException ue) {
				throw new OutputException("ERROR", "401-0002",
						new String[] { aDelimiter });
			}
		}
	}

	@Override
	public void reset() {
		super.reset();
		// Forgets the cached column names so the next table supplies its own.
		headerNames = null;
	}

	/**
	 * Drops a trailing __FAKED_FILTER_ELEMENT__ column name; all other names are used as given.
	 */
	private void loadColumnNames(SimpleTable table) {
		String[] columnNames = table.getColumnNames();
		if ("__FAKED_FILTER_ELEMENT__"
				.equals(columnNames[columnNames.length - 1])) {
			headerNames = new String[columnNames.length - 1];
			System.arraycopy(columnNames, 0, headerNames, 0,
					headerNames.length);
		} else {
			headerNames = columnNames;
		}
	}
}
