/*
 * Turns each SimpleTable's records into literal SQL statements written one per line to the output
 * writer, or hands them to the transaction manager when it is of type 2 and holds a JDBC tree. The
 * public output method gets a fresh writer and checks the result type. The private output method
 * reads and filters the table's query on the first call only, then chooses between commit and
 * generateQuery. generateQuery fills each '?' from getValues, which doubles single quotes through
 * quoteWrapper. Errors become OutputException and go to the error handler, and are rethrown only
 * when the handler throws CascadeException.
 */
package com.selverix.transform.kernel.output;

import com.selverix.transform.CascadeException;
import com.selverix.transform.ErrorHandler;
import com.selverix.transform.TransformException;
import com.selverix.transform.kernel.RunningEnv;
import com.selverix.transform.kernel.function.FunctionException;
import com.selverix.transform.log.LoggerFactory;
import com.selverix.transform.template.Configure;
import com.selverix.transform.tree.MagicDOMException;
import com.selverix.transform.tree.SimpleField;
import com.selverix.transform.tree.SimpleTable;
import com.selverix.transform.util.CommonUtil;
import com.selverix.transform.util.database.SQLHelper;
import com.selverix.transform.util.database.TransactionManager;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.w3c.dom.Node;

/**
 * The Output handler for SQL type output.
 *
 */
public class SQLOutputHandler extends AbstractOutputHandler {

	/**
	 * Table being written, so getValues can build the XPath of a failing column for its error
	 * message.
	 */
	protected SimpleTable currTable = null;
	/**
	 * Filtered query cached from the first table written; later tables reuse it even if their own
	 * query differs.
	 */
	String query_ = null;
	/**
	 * Only stored and returned by setTargetContext and getTargetContext.
	 */
	protected List m_context = null;
	boolean isTopLevel;

	/**
	 * Taken from the configuration once; its type and JDBC-tree flag decide whether records are
	 * committed or rendered as text.
	 */
	TransactionManager m_txManager = null;

	public SQLOutputHandler(Configure conf, boolean isTopLevel) {
		this.isTopLevel = isTopLevel;
		configure = conf;

		m_txManager = configure.getTransactionMgr();

	}

	public void output(Node element) throws OutputException {

		super.newWriter();

		// Nodes that are not SimpleTable are skipped without error, after the writer has been
		// prepared.
		if (element instanceof SimpleTable) {

			if (LoggerFactory.getLogger()!= null && LoggerFactory.getLogger().isDebugEnabled()) {
				LoggerFactory.getLogger().debug("Start to write out SQL query: " + element.getNodeName());
			}

			SimpleTable table = (SimpleTable) element;

			// 2: writer output, -1: unknown output type
			if (resultType == 2) {

				try {
					if (outputWriter != null) {
						output(table, outputWriter);
					}
				} catch (IOException ioe) {
					// If the error handler absorbs the exception, output returns normally with the
					// table partly written or not written.
					OutputException oe = new OutputException("FATAL_ERROR", ioe);
					try {
						errorHandler.handleException(oe);
					} catch (CascadeException ce) {
						throw oe;
					}
				}
			} else if (resultType == -1) {
				OutputException oe = new OutputException("FATAL_ERROR", "300-0004", new String[]{"SQL"});
				try {
					errorHandler.handleException(oe);
				} catch (CascadeException ce) {
					throw oe;
				}
			} else {
				OutputException oe = new OutputException("FATAL_ERROR", "300-0001", new String[]{"SQL"});
				try {
					errorHandler.handleException(oe);
				} catch (CascadeException ce) {
					throw oe;
				}
			}
		}
	}

	private void output(SimpleTable table, BufferedWriter writer) throws OutputException, IOException {
		currTable = table; // update current running table
		// The query is read and filtered only once per handler, and the flag is set before the
		// read.
		if (!txStarted_) {
			try {
				txStarted_ = true;
				m_txManager.updateVariables();
				query_ = table.getQuery();
				if (query_ == null || query_.length() == 0) {
					throw new OutputException("ERROR", "502-0002");
				}

				query_ = SQLHelper.filterQuery(query_);
			} catch (TransformException te) {
				throw new OutputException("ERROR", te);
			}
		}

		List recordList = table.getRecordList();

		try {
			// Type 2 with a JDBC tree passes the raw records and this handler to the transaction
			// manager; every other case renders text statements.
			if (m_txManager.getType() == 2 && m_txManager.isJdbcTree()) {
				m_txManager.commit(null, this, table, recordList, query_, table.getColumnTypes());
			} else {
				generateQuery(query_, recordList, table.getColumnTypes(), writer);
			}
		} catch (Exception te) {
			OutputException oe = new OutputException("FATAL_ERROR", te);
			try {
				errorHandler.handleException(oe);
			} catch (CascadeException ce) {
				throw oe;
			}

		}
		// Flush and clear also run after a handled error, so a table's records are dropped rather
		// than kept for another attempt.
		writer.flush();
		recordList.clear();
	}

	/**
	 * Splits the query on '?' with delimiters returned as tokens. For example, "INSERT INTO T
	 * VALUES (?, ?)" gives "INSERT INTO T VALUES (", "?", ", ", "?", ")". With types VARCHAR and
	 * INTEGER and values A and 5, the line written is INSERT INTO T VALUES ('A', 5).
	 */
	public void generateQuery(String query, List recordList, int types[], BufferedWriter writer)
			throws TransformException, IOException {

		Iterator it = null;
		StringTokenizer st = null;
		it = recordList.iterator();
		while (it.hasNext()) {
			SimpleField[] fields = (SimpleField[]) it.next();
			String[] values = getValues(fields);
			st = new StringTokenizer(query, "?", true);
			StringBuffer sb = new StringBuffer(query.length() * 2);

			String item;
			for (int i = 0; st.hasMoreTokens();) {
				item = st.nextToken();

				if ("?".equals(item)) {
					// A '?' beyond the number of values is logged and omitted from the statement,
					// and i does not advance.
					if (i < values.length) {
						// types is indexed by placeholder position, so column types must follow
						// the same order as the record's fields.
						switch (types[i]) {
							case java.sql.Types.CHAR:
							case java.sql.Types.DATE:
							case java.sql.Types.TIMESTAMP:
							case java.sql.Types.TIME:
							case java.sql.Types.LONGVARCHAR:
							case java.sql.Types.VARCHAR: {
								// For character and date-time columns, a null value becomes the
								// SQL keyword NULL rather than a quoted string.
								if (values[i] != null) {
									sb.append("'" + values[i] + "'");
								} else {
									sb.append("NULL");
								}
								break;
							}
							default: {
								// For other types, a null value is appended by StringBuffer as the
								// text null, and a value BigDecimal can parse goes in bare. For
								// example, an INTEGER column holding 12.5 is written as 12.5, but
								// one holding abc is written as 'abc'.
								if (values[i] == null || isNumericLiteral(values[i])) {
									sb.append(values[i]);
								} else {
									sb.append("'" + values[i] + "'");
								}
								break;
							}
						}
						i++;
					} else {
						if (LoggerFactory.getLogger().isInfoEnabled())
							LoggerFactory.getLogger().info("Wrong sql query tokenize");
					}
				} else {
					sb.append(item);
				}
			}

			// Each statement is trimmed and written on a line of its own.
			writer.write(sb.toString().trim());
			writer.newLine();
		}

		writer.flush();
	}

	/**
	 * Collects each field's value in field order. A TransformException caused by a
	 * FunctionException gets the column's XPath added and is reported to the field's error
	 * handler. When getErrMsgInOutput is set, the display message becomes the value; otherwise the
	 * value stays null. Any other cause is rethrown, and a cascading handler turns the error into
	 * MagicDOMException code 12.
	 */
	private String[] getValues(SimpleField[] fields) throws TransformException {
		String[] retVal = new String[fields.length];
		for (int i = 0; i < fields.length; i++) {
			String tmpStr = null;
			SimpleField tmpField = fields[i];

			try {
				tmpStr = tmpField.getValue();

			} catch (TransformException te) {
				RunningEnv env = tmpField.getRunningEnv();
				ErrorHandler errHandler = env.getErrorHandler();

				Throwable cause = te.getTrace();
				if (cause != null && cause instanceof FunctionException) {
					FunctionException fe = (FunctionException) cause;
					fe.addErrMsg(CommonUtil.getXPathFromSimpleTable(currTable, i));
					if (te.getErrMsgInOutput()) {
						tmpStr = (fe).getDisplayMessage();
					}

					// log to Log file or console
					if (errHandler != null) {
						try {
							errHandler.handleException(fe.toCascadeException());
						} catch (CascadeException ce) {
							throw new MagicDOMException((short) 12, te);
						}
					} else {
						System.out.println("errHandler is null");
					}
				} else {
					throw te;
				}
			}
			// need to replace the single-quote character
			retVal[i] = quoteWrapper(tmpStr);
		}
		return retVal;
	}

	// need to check the single-quote in quoteWrapper.
	// eg: input value TIGER'S RAGE, output: TIGER''S RAGE
	private String quoteWrapper(String value) {
		// Null, empty and quote-free strings are returned unchanged without copying.
		if (value == null || value.length() == 0 || value.indexOf('\'') == -1) {
			return value;
		}
		StringBuffer sb = new StringBuffer(value.length());
		char c = 0;
		for (int i = 0; i < value.length(); i++) {
			c = value.charAt(i);
			if (c == '\'') {
				sb.append('\'');
			}
			sb.append(c);
		}

		return sb.toString();
	}

	/**
	 * Callers pass non-null values only. Surrounding whitespace is trimmed first, and forms such
	 * as -0.5 or 1e3 count as numeric.
	 */
	private boolean isNumericLiteral(String value) {
		try {
			new java.math.BigDecimal(value.trim());
			return true;
		} catch (NumberFormatException nfe) {
			return false;
		}
	}

	public void setTargetContext(List list) {
		m_context = list;
	}

	public List getTargetContext() {
		return m_context;
	}

	public boolean isTopLevel() {
		return isTopLevel;
	}

	public BufferedWriter getWriter() {
		return outputWriter;
	}
}
