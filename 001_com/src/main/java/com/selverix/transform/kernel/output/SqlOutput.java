/*
 * Turns each SimpleTable node into SQL: on the first table the query template is read from the
 * table and filtered, then every batch of records is either handed to the transaction manager for
 * a JDBC commit or written as text statements, one per line, with each '?' replaced by the
 * record's value. Errors go through the errorHandler, which may absorb them; only a
 * CascadeException from it makes the original error propagate. The table's record list is cleared
 * after each batch, so each batch holds only new rows.
 */
package com.selverix.transform.kernel.output;

import com.selverix.transform.CascadeException;
import com.selverix.transform.ErrorHandler;
import com.selverix.transform.TransformException;
import com.selverix.transform.kernel.TransformRegistry;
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
import java.sql.Types;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.w3c.dom.Node;

/**
 * SQL语句输出处理器
 */
public class SqlOutput extends AbstractOutputHandler
{

    /** 当前处理的表 */
    protected SimpleTable table = null;

    /** SQL语句 */
    String query = null;

    /**
     * Set through setRootContext and returned by getRecordList; writeTable works on the table's
     * own list instead.
     */
    protected List recordList = null;

    /** 是否单个文件的顶层table */
    boolean topLevel;

    /**
     * Taken from the configuration at construction; its type and tree kind decide whether records
     * are committed through JDBC or written as text.
     */
    TransactionManager transactionManager = null;

    /**
     * 构造函数
     */
    public SqlOutput(Configure conf, boolean isTopLevel)
    {
        topLevel = isTopLevel;
        super.configure = conf;
        transactionManager = super.configure.getTransactionMgr();
    }

    /**
     * 输出方法
     */
    @Override
    public void output(Node element) throws OutputException
    {

        // advanceOutput runs for every node, also for nodes that are not SimpleTable and produce
        // nothing else.
        super.advanceOutput();

        // 若为库表则进行数据输出处理
        if (element instanceof SimpleTable)
        {
            if (LoggerFactory.getLogger() != null && LoggerFactory.getLogger().isDebugEnabled())
            {
                LoggerFactory.getLogger().debug("Start to write out SQL query: " + element.getNodeName());
            }

            SimpleTable table = (SimpleTable) element;

            // Only stream results produce SQL text, and only when a bufferedWriter is present.
            if (super.resultType == STREAM_RESULT)
            {
                try
                {
                    if (bufferedWriter != null)
                    {
                        writeTable(table, bufferedWriter);
                    }
                }
                catch (IOException ioe)
                {
                    // If the error handler returns normally the failure is absorbed and output
                    // goes on; a CascadeException from it makes the original error propagate.
                    OutputException oe = new OutputException("FATAL_ERROR", ioe);
                    try
                    {
                        errorHandler.handleException(oe);
                    }
                    catch (CascadeException ce)
                    {
                        throw oe;
                    }
                }
            }
            else if (super.resultType == UNKNOWN_RESULT)
            {
                // A missing result and a result of any other kind report different error codes
                // through the same handler path.
                OutputException oe = new OutputException("FATAL_ERROR", "300-0004", new String[]{"SQL"});
                try
                {
                    errorHandler.handleException(oe);
                }
                catch (CascadeException ce)
                {
                    throw oe;
                }
            }
            else
            {
                OutputException oe = new OutputException("FATAL_ERROR", "300-0001", new String[]{"SQL"});
                try
                {
                    errorHandler.handleException(oe);
                }
                catch (CascadeException ce)
                {
                    throw oe;
                }
            }
        }
    }

    /**
     * 写操作(满足条件时交由事务管理器提交,否则写出SQL语句)
     */
    private void writeTable(SimpleTable table, BufferedWriter writer) throws OutputException, IOException
    {

        // Stored so getFieldValues can name the failing column's XPath.
        this.table = table;
        // Done once: the query template is read and filtered for the first table and reused for
        // every later batch.
        if (!super.written)
        {
            try
            {
                super.written = true;
                transactionManager.updateVariables();
                query = table.getQuery();
                if (query == null || query.length() == 0)
                    throw new OutputException("ERROR", "502-0002");

                query = SQLHelper.filterQuery(query);
            }
            catch (TransformException te)
            {
                throw new OutputException("ERROR", te);
            }
        }
        List recordList = table.getRecordList();
        try
        {
            // Type 2 with a JDBC tree commits the records directly; any other setting writes text
            // statements to the writer.
            if (transactionManager.getType() == 2 && transactionManager.isJdbcTree())
            {
                transactionManager.commit(null, this, table, recordList, query, table.getColumnTypes());
            }
            else
            {
                writeQuery(query, recordList, table.getColumnTypes(), writer);
            }
        }
        catch (Exception te)
        {
            OutputException oe = new OutputException("FATAL_ERROR", te);
            try
            {
                errorHandler.handleException(oe);
            }
            catch (CascadeException ce)
            {
                throw oe;
            }
        }

        // Clearing the table's list after each batch means each record is written once.
        writer.flush();
        recordList.clear();
    }

    /**
     * @param query
     *          原始sql语句
     * @param recordList
     *          SimpleField数组列表
     * @param types
     *          各列的类型
     * @param writer
     *          输出流
     */
    public void writeQuery(String query, List recordList, final int[] types, BufferedWriter writer) throws TransformException,
            IOException
    {
        SimpleField[] fields;
        String[] values;
        Iterator it = recordList.iterator();
        StringTokenizer st;
        StringBuffer sb;
        String item;
        int i;
        while (it.hasNext())
        {
            fields = (SimpleField[]) it.next();
            values = getFieldValues(fields);
            // Delimiters come back as tokens, so each '?' is its own token and the text between is
            // copied unchanged; INSERT INTO t VALUES(?, ?) with VARCHAR O'Neil and INTEGER 5
            // becomes INSERT INTO t VALUES('O''Neil', 5).
            st = new StringTokenizer(query, "?", true);
            sb = new StringBuffer(query.length() * 2);
            i = 0;
            while (st.hasMoreTokens())
            {
                item = st.nextToken();
                if (!"?".equals(item))
                {
                    sb.append(item);
                    continue;
                }
                // A placeholder beyond the record's values is left out of the statement and only
                // logged.
                if (i < values.length)
                {
                    switch (types[i])
                    {
                        // Character and date or time columns are quoted, with NULL for a null
                        // value; other types are appended bare, so a null there appears as the
                        // text null.
                        case Types.CHAR:
                        case Types.VARCHAR:
                        case Types.TIME:
                        case Types.DATE:
                        case Types.TIMESTAMP:
                        case Types.LONGVARCHAR:
                            if (values[i] != null)
                            {
                                sb.append("'" + values[i] + "'");
                            }
                            else
                            {
                                sb.append("NULL");
                            }
                            break;
                        default:
                            sb.append(values[i]);
                            break;
                    }
                    ++i;
                }
                else
                {
                    if (LoggerFactory.getLogger().isInfoEnabled())
                    {
                        LoggerFactory.getLogger().info("Wrong sql query tokenize");
                    }

                }
            }
            // Each statement is trimmed and followed by the platform line separator.
            writer.write(sb.toString().trim());
            writer.newLine();
        }
        writer.flush();
    }

    private String[] getFieldValues(SimpleField[] fields) throws TransformException
    {
        // One string per field, already quote-escaped, in column order so index i matches
        // types[i].
        String[] retVal = new String[fields.length];

        for (int i = 0; i < fields.length; i++)
        {
            String tmpStr = null;
            SimpleField tmpField = fields[i];

            try
            {
                tmpStr = tmpField.getValue();
            }
            catch (TransformException te)
            {
                // A function failure is annotated with the column's XPath, may become the value
                // itself when getErrMsgInOutput is set, and is passed to the field's own error
                // handler; if that handler refuses it, a MagicDOMException aborts the record.
                // Other transform errors propagate unchanged.
                TransformRegistry env = tmpField.getRunningEnv();
                ErrorHandler errHandler = env.getErrorHandler();
                final Throwable zthrow = te.getTrace();
                if (zthrow != null && zthrow instanceof FunctionException)
                {
                    FunctionException fe = (FunctionException) zthrow;
                    fe.addErrMsg(CommonUtil.getXPathFromSimpleTable(table, i));
                    if (te.getErrMsgInOutput())
                    {
                        tmpStr = fe.getDisplayMessage();
                    }
                    if (errHandler != null)
                    {
                        try
                        {
                            errHandler.handleException(fe.toCascadeException());
                        }
                        catch (CascadeException ce)
                        {
                            throw new MagicDOMException((short) 12, te);
                        }
                    }
                    else
                    {
                        System.out.println("errHandler is null");
                    }

                }
                else
                {
                    throw te;
                }
            }
            retVal[i] = escapeQuotes(tmpStr);
        }
        return retVal;
    }

    private String escapeQuotes(String value)
    {
        // Strings without a single quote are returned as they are; otherwise each quote is
        // doubled, so it's becomes it''s.
        if (value == null || value.length() == 0 || value.indexOf('\'') == -1)
        {
            return value;
        }

        StringBuffer sb = new StringBuffer(value.length());
        char c;
        for (int i = 0; i < value.length(); i++)
        {
            c = value.charAt(i);
            if (c == '\'')
            {
                sb.append('\'');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * @param list
     *          The recordList to set.
     */
    public void setRootContext(List list)
    {
        recordList = list;
    }

    /**
     * @return Returns the recordList.
     */
    public List getRecordList()
    {
        return recordList;
    }

    /**
     * @return Returns the topLevel.
     */
    public boolean isTopLevel()
    {
        return topLevel;
    }

    /**
     * @return Returns the writer.
     */
    public BufferedWriter getWriter()
    {
        // Exposes the inherited writer that output uses for stream results.
        return bufferedWriter;
    }
}
