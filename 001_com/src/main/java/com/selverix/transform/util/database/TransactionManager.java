/*
 * Writes record batches to databases or SQL output and decides, per connector, when changes are
 * committed or rolled back. Each write enters through commit, which reuses or reopens a cached
 * JDBC connection and dispatches on the type: auto-commit, commit after a row count, or commit
 * when an outer context returns. The outer context is tracked either by handler order per
 * connection or by a tree of context names that a top-level write flushes. Maps keyed by connector
 * or connection carry state between calls. Type and exception control stay at TRANSACTION_NONE and
 * null until updateVariables reads them, and close commits, releases and clears everything.
 */
package com.selverix.transform.util.database;

import com.selverix.transform.TransformException;
import com.selverix.transform.kernel.output.OutputHandler;
import com.selverix.transform.kernel.output.SqlOutput;
import com.selverix.transform.kernel.output.DatabaseOutput;
import com.selverix.transform.log.Configuration;
import com.selverix.transform.log.LoggerFactory;
import com.selverix.transform.template.DBConnector;
import com.selverix.transform.template.Variable;
import com.selverix.transform.tree.MagicDOMException;
import com.selverix.transform.tree.SimpleField;
import com.selverix.transform.tree.SimpleTable;
import com.selverix.transform.util.MsgHelper;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Manage the transaction model, same database connection has the same transaction model.
 * The Transaction property map the template property.
 */
public class TransactionManager {


    // Transaction constant
    // Transaction type
    /**
     * No transaction, use auto commit.
     */
    public static final int TRANSACTION_NONE = 0;

    /**
     * Transaction type: Database changes will be committed when a number of records are inserted into the database.
     */
    public static final int TRANSACTION_RECORD_COMMITTED = 1;

    /**
     * Transaction type: Database changes will be commited only when the outer context leaves.
     */
    public static final int TRANSACTION_CONTEXT_COMMITTED = 2;

    /**
     * Transaction record count: commit the database changes after each record.
     */
    public static final int DEFAULT_RECORD_COUNT = 1;



    /** Transaction commit result flag. */
    public static final Boolean COMMIT = Boolean.TRUE;
    /** Transaction rollback result flag. */
    public static final Boolean ROLLBACK = Boolean.FALSE;


    // Transaction Constant
    /** Transaction handle the database change isolation. Use keyword : COMMIT_NON_FATAL_WARNING. */
    public static final String COMMIT_NON_FATAL_WARNING = "COMMIT_NON_FATAL_WARNING";
    /** Transaction handle the database change isolation. Use keyword : COMMIT_THROW_EXCEPTION. */
    public static final String COMMIT_THROW_EXCEPTION = "COMMIT_THROW_EXCEPTION";
    /** Transaction handle the database change isolation. Use keyword : COMMIT_IGNORE_FAIL. */
    public static final String COMMIT_IGNORE_FAIL = "COMMIT_IGNORE_FAIL";

    // Transaction Property keys
    /**
     * Property key : TransactionRecordCount.
     */
    private static final String TRANSACTION_COMMITTED_RECORD_COUNT_KEY = "TransactionRecordCount";
    /**
     * Property key : TransactionType.
     */
    private static final String TRANSACTION_PROPERTY_TYPE_KEY = "TransactionType";
    /**
     * Property key : ExceptionControl.
     */
    private static final String EXCEPTION_CONTROL_KEY = "ExceptionControl";


    /**
     * Commit records count.
     */
    private int recordCnt_;


    /**
     * Transaction type. TRANSACTION_NONE, TRANSACTION_RECORD_COMMITTED,
     * TRANSACTION_CONTEXT_COMMITTED.
     */
    private int type_;
    /**
     * Transaction isolation.
     */
    private String isolate_;


    /**
     * Template variables looked up once at construction under the TransactionRecordCount,
     * TransactionType and ExceptionControl keys; any of them is null when its key is absent. Their
     * values are applied only when updateVariables runs, so a later change to a variable takes
     * effect on the next call to it.
     */
    private Variable recordCnt_Variable;
    private Variable type_Variable;
    private Variable isolate_Variable;

    /**
     * Store the connector/connection map, used to commit the connection using a map key.
     */
    private Map connMap_;

    /**
     * Store the connector/record map, used to count the record number in a connection.
     */
    private Map recordsMap_;
    /**
     * Store the connection/outputhandler map.
     */
    private Map handlerMap_;

    /**
     * Store the connection/status boolean map.
     */
    private Map statusMap_;

    /**
     * Flag indicates using JDBC tree transaction model.
     */
    private boolean m_jdbcTree;

    /**
     * The DBTreeNode object for the JDBC tree model.
     */
    private DBTreeNode m_rootNode ;

    /**
     * Records flushed by top-level tree writes to JDBC output since the last pool-size commit. It
     * is one counter for the whole manager, not one per connection, and it goes back to zero when
     * it reaches Configuration.txPoolSize.
     */
    private int crtRecordCount = 0;


    /**
     * Only reachable through getInstance. The record count starts at one, while type stays
     * TRANSACTION_NONE and exception control stays null until updateVariables applies the
     * variables fetched here. The root tree node starts nameless and takes the first context name
     * it is given.
     */
    private TransactionManager(Map properties, boolean jdbcTree)
    {

        m_rootNode = new DBTreeNode();

        m_jdbcTree = jdbcTree;

        // Initial the property value.
        recordCnt_ = DEFAULT_RECORD_COUNT;
        recordCnt_Variable = (Variable) properties.get(TRANSACTION_COMMITTED_RECORD_COUNT_KEY);
        type_Variable = (Variable) properties.get(TRANSACTION_PROPERTY_TYPE_KEY);
        isolate_Variable = (Variable) properties.get(EXCEPTION_CONTROL_KEY);

        initMaps(); // Initial map storage.

    }

    /** Initial maps. */
    private void initMaps()
    {
        // Fresh maps drop every cached connection, pending row count, handler order and status, so
        // the next commit opens new connections from scratch.
        connMap_ = new HashMap();
        recordsMap_ = new HashMap();
        handlerMap_ = new HashMap();
        statusMap_ = new HashMap();
    }


    /**
     * Returns a new manager on every call, so two callers never share connections or counters
     * through this method.
     */
    public static TransactionManager getInstance(Map properties, boolean jdbcTree)
    {
        return new TransactionManager(properties, jdbcTree);
    }

    /**
     * Set the property : commit number of records.
     * @param recordCount
     */
    public void setRecordCount(int recordCount)
    {
        // No range check is made: with a value of zero or less, every record-committed write
        // commits at once, because any non-negative row count reaches it.
        recordCnt_ = recordCount;
    }

    /**
     * Get the commit number of records.
     * @return a integer value of the commit number of records.
     */
    public int getRecordCount()
    {
        return recordCnt_;
    }

    /**
     * Within this class, updateVariables passes one of the three COMMIT_ constants or null, and
     * the write paths compare isolate_ against exactly those constants. A non-null value that
     * matches none of them leaves a failed write reported only by the plain warning.
     */
    public void setIsolate(String isolate)
    {
        this.isolate_ = isolate;
    }


    /**
     * Integer.parseInt throws NumberFormatException for a non-numeric type or count value.
     * Exception control is matched case-insensitively, so commit_ignore_fail selects
     * COMMIT_IGNORE_FAIL. An unmatched value leaves the previous setting in place, whereas an
     * absent variable clears it to null, and null makes failures logged rather than thrown.
     */
    public void updateVariables() throws TransformException
    {

        if(type_Variable != null)
        {
            setType(Integer.parseInt(type_Variable.getValue()));
        }

        if(recordCnt_Variable != null)
            setRecordCount(Integer.parseInt(recordCnt_Variable.getValue()));

        if(isolate_Variable != null)
        {
            if(COMMIT_NON_FATAL_WARNING.equalsIgnoreCase(isolate_Variable.getValue()))
            {
                setIsolate(COMMIT_NON_FATAL_WARNING);
            }
            else if(COMMIT_THROW_EXCEPTION.equalsIgnoreCase(isolate_Variable.getValue()))
            {
                setIsolate(COMMIT_THROW_EXCEPTION);
            }
            else if(COMMIT_IGNORE_FAIL.equalsIgnoreCase(isolate_Variable.getValue()))
            {
                setIsolate(COMMIT_IGNORE_FAIL);
            }
        }
        else
            setIsolate(null);

    }


    /**
     * Set transaction type.
     * @param atype .
     */
    public void setType(int atype)
    {

        // The warning is only logged: an out-of-range type is still stored, and commit's switch
        // then falls to its empty default and writes nothing. The second if is the body of the
        // first, so the logger is looked up only for a bad value.
        if(atype < TRANSACTION_NONE || atype > TRANSACTION_CONTEXT_COMMITTED)
        if( LoggerFactory.getLogger() != null)
            LoggerFactory.getLogger()
                .warn(MsgHelper.getLogMsg(TransactionException.TRANSACTION_TYPE_ERROR_KEY,
                   new String[]{Integer.toString(atype)}));

        type_ = atype;
    }


    /**
     * Get transaction type.
     * @return Transaction type.
     */
    public final int getType()
    {
        return type_;
    }


    /**
     * Commit the changes to database or write SQL statement.
     * @param connector .
     * @param dbHandler .
     * @param table .
     * @param recordList .
     * @param query .
     * @param columnTypes .
     * @throws TransformException .
     * @throws TransactionException .
     */
    public void commit(DBConnector connector, OutputHandler dbHandler, SimpleTable table,
                                       List recordList, String query, int[] columnTypes)
           throws TransformException,
                  TransactionException
    {

        Connection connection = null;

        // Only a DatabaseOutput handler gets a connection here. For any other handler connection
        // stays null, and only the tree path's SqlOutput branch writes without one.
        if(dbHandler instanceof DatabaseOutput)
        {

            connection = (Connection) connMap_.get(connector);



            // A connection is reopened when none is cached for the connector or the cached one
            // fails ConnectionManager.testConnection. Reopening resets the connector's pending row
            // count to zero and marks the new connection COMMIT; handler order and status are
            // keyed by connection, so the new one starts with no history.
            if(connection == null || !ConnectionManager.testConnection(connector, connection))
            {
                try
                {

                    if(connection != null)
                        ConnectionManager.releaseConnection(connector, connection);

                    connection = ConnectionManager.getConnection(connector);

                    connMap_.put(connector, connection);

                    recordsMap_.put(connector, new Integer(0));

                    statusMap_.put(connection, COMMIT);

                    // Only TRANSACTION_NONE lets the driver commit each statement. Every other
                    // type turns auto-commit off, so commits happen in commitByRecords, in the
                    // context methods or in close.
                    if(type_ == TRANSACTION_NONE)
                        connection.setAutoCommit(true);
                    else
                        connection.setAutoCommit(false);

                }
                catch(ClassNotFoundException cnfe)
                {
                    // Each of the three failures becomes a FATAL_ERROR TransactionException with
                    // the connection error key and the cause's text as its only format argument.
                    // If getConnection fails nothing is cached, but a setAutoCommit failure leaves
                    // the new connection already cached.
                    throw new TransactionException("FATAL_ERROR",
                                               TransactionException.TRANSACTION_CONNECTION_ERROR_KEY,
                                                new String[]{cnfe.toString()});
                }
                catch(SQLException se)
                {
                    throw new TransactionException("FATAL_ERROR",
                                               TransactionException.TRANSACTION_CONNECTION_ERROR_KEY,
                                                new String[]{se.getMessage()});
                }
                catch(TransformException te)
                {
                    throw new TransactionException("FATAL_ERROR",
                                               TransactionException.TRANSACTION_CONNECTION_ERROR_KEY,
                                                new String[]{te.getMessage()});
                }
            }
        }

        // Commit the changes to the database.
        switch(type_)
        {

            // Auto-commit mode attempts no rollback, so rows written before a failing record stay
            // committed. ExceptionControl decides the outcome: COMMIT_NON_FATAL_WARNING throws at
            // ERROR level and COMMIT_THROW_EXCEPTION at FATAL_ERROR. COMMIT_IGNORE_FAIL drops the
            // failure after the plain warning, and null only logs the commit warning message. The
            // other paths use the same mapping after rolling back.
            case TRANSACTION_NONE :
                try
                {
                    updateData(connection, table, recordList, query, columnTypes);
                }
                catch(SQLException se)
                {
                    LoggerFactory.getLogger().warn(se.toString());
                    if(isolate_ != null)
                    {
                        if( (isolate_.compareTo(COMMIT_NON_FATAL_WARNING)) == 0 )
                             throw new TransactionException("ERROR",
                                               TransactionException.TRANSACTION_COMMIT_WARNING_KEY,
                                               new String[]{se.toString()});
                         else if( (isolate_.compareTo(COMMIT_THROW_EXCEPTION)) == 0 )
                             throw new TransactionException("FATAL_ERROR",
                                               TransactionException.TRANSACTION_COMMIT_WARNING_KEY,
                                               new String[]{se.toString()});
                        else if( (isolate_.compareTo(COMMIT_IGNORE_FAIL)) == 0 )
                            ;
                    }
                    else
                    {
                        if(LoggerFactory.getLogger() != null)
                            LoggerFactory.getLogger()
                                    .warn(MsgHelper.getLogMsg(TransactionException.TRANSACTION_COMMIT_WARNING_KEY,
                                         new String[]{se.toString()}));
                    }
                }
            break;

            case TRANSACTION_RECORD_COMMITTED :

                commitByRecords(connector, connection, table, recordList, query, columnTypes);

            break;

            // The strategy is chosen at construction. The tree buffers nested writes and flushes
            // them from top-level output, while commitByContext commits when the first handler
            // seen on a connection writes again.
            case TRANSACTION_CONTEXT_COMMITTED :


                if(this.m_jdbcTree)
                    commitByContextTree(connection, dbHandler, table, recordList, query, columnTypes);
                else
                    commitByContext(connection, dbHandler, table, recordList, query, columnTypes);

            break;
            default:
        }
    }

    /**
     * Buffers this write as a DBObject at the tree node named by the handler's context path.
     * Writes from non-top-level handlers only wait in the tree; a top-level write runs its own
     * node and every buffered descendant, then detaches that subtree. For JDBC output the flushed
     * records are added to crtRecordCount, and the connection commits once the total reaches
     * Configuration.txPoolSize: with a pool size of 50, flushes of 30 and 25 records commit on the
     * second flush.
     */
    private void commitByContextTree(Connection connection, OutputHandler dbHandler,
                                       SimpleTable table, List recordList, String query,
                                         int[] columnTypes)
           throws TransformException,
                  TransactionException
    {
        List context = null;

        // Copy the record list so that the stored DB object keeps its own list.
        List clonedRecordList = new ArrayList(recordList.size());
        Iterator it = recordList.iterator();
        while(it.hasNext())
        {
            clonedRecordList.add(it.next());
        }

        DBObject dbObject = new DBObject(dbHandler, connection, clonedRecordList, query, columnTypes);
        boolean isTopLevel;
        DBTreeNode crtNode;
        // Only DatabaseOutput and SqlOutput expose a context path and a top-level flag; a write
        // from any other handler is logged and dropped.
        if(dbHandler instanceof DatabaseOutput)
        {
            context = ((DatabaseOutput)dbHandler).getRecords();
            isTopLevel = ((DatabaseOutput)dbHandler).isTopLevel();
        }
        else if (dbHandler instanceof SqlOutput)
        {
            context = ((SqlOutput) dbHandler).getRecordList();
            isTopLevel = ((SqlOutput) dbHandler).isTopLevel();
        }
        else
        {
            LoggerFactory.getLogger().warn("Transaction manager can only handle JDBC or SQL output.");
            return;
        }

        // Returns the node that now holds dbObject. The path must start with the root's context
        // name, otherwise buildDBTree returns null.
        crtNode = buildDBTree(this.m_rootNode, context, dbObject);

        if(isTopLevel)
        {
            writeDBTree(table, crtNode);
            if(dbHandler instanceof DatabaseOutput)
            {
                crtRecordCount += crtNode.calRecordsCount();
                if(crtRecordCount >=  Configuration.txPoolSize)
                {

                    // The counter is reset before committing, so a failed commit does not carry
                    // its record count into the next flush.
                    crtRecordCount = 0;

                    try
                    {
                        connection.commit();
                    }
                    catch(SQLException se1)
                    {
                        LoggerFactory.getLogger().warn(se1.toString());

                        try
                        {

                            connection.rollback();

                        }
                        catch(SQLException se2)
                        {
                            throw new TransactionException("FATAL_ERROR",
                                           TransactionException.TRANSACTION_ROLLBACK_WARNING_KEY,
                                           new String[]{se2.toString()});
                        }

                        if(isolate_ != null)
                        {
                            if( (isolate_.compareTo(COMMIT_NON_FATAL_WARNING)) == 0 )
                                 throw new TransactionException("ERROR",
                                                   TransactionException.TRANSACTION_COMMIT_WARNING_KEY,
                                                   new String[]{se1.toString()});
                             else if( (isolate_.compareTo(COMMIT_THROW_EXCEPTION)) == 0 )
                                 throw new TransactionException("FATAL_ERROR",
                                                   TransactionException.TRANSACTION_COMMITBYCONTEXT_ROLLBACK_INFO_KEY,
                                                   new String[]{se1.toString()});
                            else if( (isolate_.compareTo(COMMIT_IGNORE_FAIL)) == 0 )
                                ;
                        }
                        else
                        {
                            LoggerFactory.getLogger()
                                        .info(MsgHelper.getLogMsg(TransactionException.TRANSACTION_COMMITBYCONTEXT_ROLLBACK_INFO_KEY,
                                              new String[]{se1.toString()}));
                        }
                    }

                }
            }
            // The flushed subtree is detached so it is never written twice. When the write sat at
            // the root, a new nameless root replaces it and adopts the first name of the next
            // path.
            if(crtNode == this.m_rootNode)
            {
                this.m_rootNode = new DBTreeNode();
            }
            else
            {
                crtNode.parent.children.remove(crtNode);
            }
        }
    }

    /**
     * Replays depth-first: a node's own write runs before its children, and the children run in
     * arrival order. Returns true as soon as any write in the subtree was rolled back, and the
     * remaining siblings and their subtrees are then skipped.
     */
    private boolean writeDBTree(SimpleTable table, DBTreeNode node) throws
                                                    TransformException,
                                                    TransactionException
    {
        boolean rollback = false;

        if(node.dbObject != null)
        {
            rollback = writeDBObject(table, node.dbObject);
        }

        if(!rollback)
        {
             DBTreeNode childNode;

             Iterator it = node.children.iterator();

             while(it.hasNext())
             {
                childNode = (DBTreeNode) it.next();
                if(writeDBTree(table, childNode))
                {
                    rollback = true;
                    break;
                }
             }
        }

        return rollback;
    }

    /**
     * Replays one buffered write: JDBC output goes through updateData on the connection stored
     * with it, and SQL output writes the query and records through the handler's writer. An
     * IOException from the writer becomes a FATAL_ERROR TransformException. A SQLException rolls
     * back the stored connection and returns true, unless ExceptionControl makes it throw.
     */
    private boolean writeDBObject(SimpleTable table, DBObject dbObject) throws
                                                    TransformException,
                                                    TransactionException
    {
        boolean rollback = false;

        try
        {
            if(dbObject.handler instanceof DatabaseOutput)
                updateData(dbObject.connection,
                        table,
                        dbObject.recordList,
                        dbObject.query,
                        dbObject.columnTypes);
            else if(dbObject.handler instanceof SqlOutput)
            {
                SqlOutput sqlHandler = (SqlOutput) (dbObject.handler);
                sqlHandler.writeQuery(dbObject.query,
                        dbObject.recordList,
                        dbObject.columnTypes,
                        sqlHandler.getWriter());
            }
        }
        catch (IOException ioe)
        {
            throw new TransformException("FATAL_ERROR", ioe.getMessage() );
        }
        catch(SQLException se)
        {
            rollback = true;
            LoggerFactory.getLogger().warn(se.toString());

            try
            {

                dbObject.connection.rollback();

            }
            catch(SQLException se2)
            {
                throw new TransactionException("FATAL_ERROR",
                               TransactionException.TRANSACTION_ROLLBACK_WARNING_KEY,
                               new String[]{se2.toString()});
            }

            if(isolate_ != null)
            {
                if( (isolate_.compareTo(COMMIT_NON_FATAL_WARNING)) == 0 )
                     throw new TransactionException("ERROR",
                                       TransactionException.TRANSACTION_COMMIT_WARNING_KEY,
                                       new String[]{se.toString()});
                 else if( (isolate_.compareTo(COMMIT_THROW_EXCEPTION)) == 0 )
                     throw new TransactionException("FATAL_ERROR",
                                       TransactionException.TRANSACTION_COMMITBYCONTEXT_ROLLBACK_INFO_KEY,
                                       new String[]{se.toString()});
                else if( (isolate_.compareTo(COMMIT_IGNORE_FAIL)) == 0 )
                    ;
            }
            else
            {
                LoggerFactory.getLogger()
                            .warn(MsgHelper.getLogMsg(TransactionException.TRANSACTION_COMMITBYCONTEXT_ROLLBACK_INFO_KEY,
                                  new String[]{se.toString()}));
            }
        }

        return rollback;
    }


    /**
     * Walks the context names after the first, descending into the newest child of each name that
     * has no write yet and creating a child where none fits; the last node gets dbObject. An inner
     * write with path A,B,C,D creates B, C and D and stores at D. The outer write A,B,C then
     * reuses that empty C, so C is written before D. A third write A,B,C,D finds C occupied and
     * opens a new C branch.
     */
    private DBTreeNode buildDBTree(DBTreeNode node, List context, DBObject dbObject)
    {
        DBTreeNode retNode = null;
        DBTreeNode childNode;
        DBTreeNode crtNode = node;

        String contextName = (String) context.get(0);

        if(node.name == null)
        {
            node.name = contextName;
        }

        if(contextName.equals(node.name))
        {
            String crtContextName;

            for(int i = 1; i< context.size(); i++)
            {
                crtContextName = (String) context.get(i);

                boolean found = false;

                for(int j = crtNode.children.size() - 1; j >= 0; j--)
                {
                    childNode = (DBTreeNode) crtNode.children.get(j);
                    if(childNode.name.equals(crtContextName) && (childNode.dbObject == null))
                    {
                        crtNode = childNode;
                        found= true;
                        break;
                    }
                }

                if(!found)
                {
                    childNode = new DBTreeNode();
                    childNode.name = crtContextName;
                    childNode.parent = crtNode;
                    crtNode.children.add(childNode);
                    crtNode = childNode;
                }

            }

            crtNode.dbObject = dbObject;
            retNode = crtNode;
        }

        return retNode;
    }


    /**
     * Adds the rows reported by updateData to the connector's pending count and commits once the
     * count reaches recordCnt_. It counts affected rows, not records: with recordCnt_ at 100,
     * writes reporting 60 and then 50 rows reach 110, which commits and resets the count to zero.
     * Relies on commit having stored a zero count for the connector when it opened the connection.
     */
    private void commitByRecords(DBConnector dbconn, Connection connection, SimpleTable table,
                                    List recordList, String query, int[] columnTypes)
            throws TransformException,
                   TransactionException
    {

       try
        {
            int count = updateData(connection, table, recordList, query, columnTypes);

            count += ((Integer)recordsMap_.get(dbconn)).intValue();

            recordsMap_.put(dbconn, new Integer(count));

            if(count >= recordCnt_)
            {
                connection.commit();
                count = 0;
                recordsMap_.put(dbconn, new Integer(count));
            }
        }
        catch(SQLException se1)
        {

            // A failure rolls back all uncommitted rows on the connection. Under
            // COMMIT_THROW_EXCEPTION the exception reports the pending count in recordsMap_ rather
            // than the error text. That count already includes the new rows when the commit itself
            // failed, but not when updateData failed.
            LoggerFactory.getLogger().warn(se1.toString());

            try
            {

                connection.rollback();

            }
            catch(SQLException se2)
            {
                throw new TransactionException("FATAL_ERROR",
                                               TransactionException.TRANSACTION_ROLLBACK_WARNING_KEY,
                                               new String[]{se2.toString()});
            }

            if(isolate_ != null)
            {
                if( (isolate_.compareTo(COMMIT_NON_FATAL_WARNING)) == 0 )
                     throw new TransactionException("ERROR",
                                       TransactionException.TRANSACTION_COMMIT_WARNING_KEY,
                                       new String[]{se1.toString()});
                 else if( (isolate_.compareTo(COMMIT_THROW_EXCEPTION)) == 0 )
                     throw new TransactionException("FATAL_ERROR",
                    TransactionException.TRANSACTION_ROLLBACK_INFO_KEY,
                    new String[]{recordsMap_.get(dbconn).toString()}, se1);
                else if( (isolate_.compareTo(COMMIT_IGNORE_FAIL)) == 0 )
                    ;
            }
            else
            {
                LoggerFactory.getLogger()
                        .info(MsgHelper.getLogMsg(TransactionException.TRANSACTION_ROLLBACK_INFO_KEY,
                              new String[]{recordsMap_.get(dbconn).toString()}), se1);
            }

            // The counter restarts at zero only when the failure was not rethrown; a thrown
            // exception leaves the rolled-back count in place.
            recordsMap_.put(dbconn, new Integer(0));
        }
        catch(MagicDOMException e)
        {

            // A MagicDOMException gets the same rollback and reporting as a SQL failure, except
            // that COMMIT_THROW_EXCEPTION does not attach the cause.
            LoggerFactory.getLogger().warn(e.toString());


            try
            {
                connection.rollback();

            }
            catch(SQLException se2)
            {
                throw new TransactionException("FATAL_ERROR",
                                               TransactionException.TRANSACTION_ROLLBACK_WARNING_KEY,
                                               new String[]{se2.toString()});
            }

            if(isolate_ != null)
            {
                if(isolate_.compareTo(COMMIT_NON_FATAL_WARNING) == 0)
                     throw new TransactionException("ERROR",
                                       TransactionException.TRANSACTION_COMMIT_WARNING_KEY,
                                       new String[]{e.toString()});
                 else if( (isolate_.compareTo(COMMIT_THROW_EXCEPTION)) == 0 )
                     throw new TransactionException("FATAL_ERROR",
                                                    TransactionException.TRANSACTION_ROLLBACK_INFO_KEY,
                                                    new String[]{recordsMap_.get(dbconn).toString()});
                else if( (isolate_.compareTo(COMMIT_IGNORE_FAIL)) == 0 )
                    ;
            }
            else
            {
                LoggerFactory.getLogger()
                             .info(MsgHelper.getLogMsg(TransactionException.TRANSACTION_ROLLBACK_INFO_KEY,
                                                         new String[]{recordsMap_.get(dbconn).toString()}));
            }

            recordsMap_.put(dbconn, new Integer(0));
        }
    }


    /**
     * The first handler to write on a connection marks the outer context, and each later write
     * from it commits everything written since, including other handlers' rows. A failure sets the
     * status to ROLLBACK, which skips every further write on that connection until the first
     * handler returns and resets it to COMMIT without committing. If H1 and then H2 write, H1's
     * next write commits both before writing. If H2 had failed under COMMIT_IGNORE_FAIL, later H2
     * writes are skipped and H1's return only restores COMMIT.
     */
    private void commitByContext(Connection connection, OutputHandler dbHandler, SimpleTable table,
                                    List recordList, String query, int[] columnTypes)
            throws TransformException,
                   TransactionException
    {
        Boolean status = (Boolean) statusMap_.get(connection);

        List handlerList = (List) handlerMap_.get(connection);

        if(handlerList == null)
        {

            handlerList = new ArrayList();
            handlerMap_.put(connection, handlerList);

        }

        // Handlers after the first are appended once and never trigger a commit.
        int index = handlerList.indexOf(dbHandler);

        if(index == 0) // Current handle is the at first of the handle list.
        {

            if(COMMIT.equals(status))   // The current transaction result is commit.
            {

                try
                {
                    connection.commit();
                }
                catch(SQLException se1)
                {
                    LoggerFactory.getLogger().warn(se1.toString());
                    try
                    {

                        connection.rollback();

                    }
                    catch(SQLException se2)
                    {
                        throw new TransactionException("FATAL_ERROR",
                                           TransactionException.TRANSACTION_ROLLBACK_WARNING_KEY,
                                           new String[]{se2.toString()});
                    }

                    if(isolate_ != null)
                    {
                        if( (isolate_.compareTo(COMMIT_NON_FATAL_WARNING)) == 0 )
                             throw new TransactionException("ERROR",
                                               TransactionException.TRANSACTION_COMMIT_WARNING_KEY,
                                               new String[]{se1.toString()});
                         else if( (isolate_.compareTo(COMMIT_THROW_EXCEPTION)) == 0 )
                             throw new TransactionException("FATAL_ERROR",
                                               TransactionException.TRANSACTION_COMMITBYCONTEXT_ROLLBACK_INFO_KEY,
                                               new String[]{se1.toString()});
                        else if( (isolate_.compareTo(COMMIT_IGNORE_FAIL)) == 0 )
                            ;
                    }
                    else
                    {
                        LoggerFactory.getLogger()
                                    .info(MsgHelper.getLogMsg(TransactionException.TRANSACTION_COMMITBYCONTEXT_ROLLBACK_INFO_KEY,
                                          new String[]{se1.toString()}));
                    }

                }
            }
            else
            {
                // After a rollback there is nothing to commit, so the outer context only reopens
                // writing.
                status = COMMIT;   // Set the status of the transaction is commit.
            }

        }
        else if(index == -1) // the handle is not in the list yet, so add it to list.
        {
            handlerList.add(dbHandler);
        }

        try
        {
            // Writes are skipped entirely while the connection's status is ROLLBACK.
            if(COMMIT.equals(status))
                updateData(connection, table, recordList, query, columnTypes);
        }
        catch(SQLException se)
        {

            LoggerFactory.getLogger().warn(se.toString());

            try
            {

                connection.rollback();

            }
            catch(SQLException se2)
            {
                throw new TransactionException("FATAL_ERROR",
                                               TransactionException.TRANSACTION_ROLLBACK_WARNING_KEY,
                                               new String[]{se2.toString()});
            }

            if(isolate_ != null)
            {
                if( (isolate_.compareTo(COMMIT_NON_FATAL_WARNING)) == 0 )
                     throw new TransactionException("ERROR",
                                       TransactionException.TRANSACTION_COMMIT_WARNING_KEY,
                                       new String[]{se.toString()});
                 else if( (isolate_.compareTo(COMMIT_THROW_EXCEPTION)) == 0 )
                     throw new TransactionException("FATAL_ERROR",
                                       TransactionException.TRANSACTION_COMMITBYCONTEXT_ROLLBACK_INFO_KEY,
                                       new String[]{se.toString()});
                else if( (isolate_.compareTo(COMMIT_IGNORE_FAIL)) == 0 )
                    ;
            }
            else
            {
                LoggerFactory.getLogger()
                             .warn(MsgHelper.getLogMsg(TransactionException.TRANSACTION_COMMITBYCONTEXT_ROLLBACK_INFO_KEY,
                                   new String[]{se.toString()}));
            }

            status = ROLLBACK;   // Set the status of the transaction is rollback.

        }

        // Reached only when no exception escaped, so a thrown failure leaves the previous status
        // stored.
        statusMap_.put(connection, status);

    }

    /**
     * Returns the sum of update counts reported by the driver. A query that SQLHelper does not
     * treat as prepared runs once as a plain statement, ignoring table and recordList. A prepared
     * query runs once per record, each record a SimpleField array whose values SQLHelper.getValues
     * converts using table and columnTypes, so an empty list executes nothing and returns zero.
     * Earlier records' updates are not undone here when a later one fails.
     */
    private int updateData(Connection conn, SimpleTable table, List recordList, String query,
                int[] columnTypes) throws TransformException, SQLException
    {
        int count = 0; // the rows of the updated record.
        PreparedStatement ps;

        if(!SQLHelper.isPreparedStatement(query))
        {

            Statement sm = conn.createStatement();

            try
            {
                count += sm.executeUpdate(query);
            }
            finally
            {
                sm.close();
            }

        }
        else
        {

            ps = conn.prepareStatement(query);

            try
            {
            Iterator it = recordList.iterator();
            SimpleField[] fields;

            while(it.hasNext())
            {

                fields = (SimpleField[])it.next();

                try
                {
                    count +=  SQLHelper.executeUpdate(ps, SQLHelper.getValues(table, fields, columnTypes), columnTypes);
                }
                catch(NumberFormatException nfe)
                {
                    nfe.printStackTrace();
                    // Rethrown as SQLException so a bad numeric value goes through the callers'
                    // rollback and ExceptionControl handling instead of escaping unchecked.
                    throw new SQLException(nfe.toString());
                }
            }

            }
            finally
            {
                ps.close();
            }

        }
        return count;
    }


    /**
     * Ends every cached connection: commits unless auto-commit is on, then releases it. A failed
     * commit is logged and rolled back, and the inner finally still releases the connection when
     * the rollback fails. Rollback failures are logged rather than thrown.
     */
    public void close()
    {

        Iterator it = connMap_.keySet().iterator();
        DBConnector connector;
        Connection conn;

        while(it.hasNext())
        {

            connector = (DBConnector) it.next();

            conn = (Connection) connMap_.get(connector);

            try
            {

                if(type_ != TRANSACTION_NONE)
                {
                    conn.commit();
                }

                ConnectionManager.releaseConnection(connector, conn);

            }
            catch(SQLException se1)
            {

                LoggerFactory.getLogger().info(MsgHelper.getLogMsg(TransactionException.TRANSACTION_ROLLBACK_INFO_KEY));

                try
                {
                    try
                    {
                        conn.rollback();
                    }
                    finally
                    {
                        ConnectionManager.releaseConnection(connector, conn);
                    }
                }
                catch(SQLException se2)
                {
                    LoggerFactory.getLogger()
                                    .warn(MsgHelper.getLogMsg(TransactionException.TRANSACTION_ROLLBACK_WARNING_KEY,
                                               new String[]{se2.toString()}));

                }
            }

        }

        initMaps(); // Initial the maps , reused again.
    }


    /**
     * Prints the object to standard output with a class prefix.
     */
    private static void debug(Object ob)
    {
        System.out.println("TransactionManager --- :" + ob);
    }


    /**
     * One context level of the tree mode. name is the context name, and dbObject is the write
     * buffered for that context, or null while the node is only a step on a path. children holds
     * deeper contexts in arrival order, and parent lets a flushed subtree be detached.
     */
    private class DBTreeNode
    {

        List children = new ArrayList();

        String name;

        DBTreeNode parent;

        DBObject dbObject;



        /**
         * Prints this node and then its subtree, depth-first, to standard output.
         */
        public void trace()
        {
            System.out.println("~~" + name + "    DBObject: "+ dbObject + "    child number: " +children.size());
            Iterator it = children.iterator();
            while(it.hasNext())
            {
                ((DBTreeNode)it.next()).trace();
            }
        }

        /**
         * Counts the records in the buffered lists of this node and all its descendants. The
         * pool-size commit is therefore driven by records sent, not by the rows the driver reports
         * as in commitByRecords.
         */
        public int calRecordsCount()
        {
            int count = (dbObject!=null)?dbObject.recordList.size():0;
            DBTreeNode crtNode = null;
            List childrenNodes = this.children;
            Iterator it = childrenNodes.iterator();
            while(it.hasNext())
            {
                crtNode = (DBTreeNode)it.next();
                count += crtNode.calRecordsCount();
            }
            return count;
        }
    }

    /**
     * Holds everything needed to replay a write at flush time: the handler that picks JDBC or SQL
     * output, its connection, the copied records, the query and the column types.
     */
    private class DBObject
    {
        OutputHandler handler;
        Connection connection;
        List recordList;
        String query;
        int[] columnTypes;

        public DBObject(OutputHandler handler,
                Connection connection,
                List recordList,
                String query,
                int[] columnTypes)
        {
            this.handler = handler;
            this.connection = connection;
            this.recordList = recordList;
            this.query = query;
            this.columnTypes = columnTypes;
        }
    }

    /**
     * Reports the flag given to getInstance, which selects commitByContextTree over
     * commitByContext in context-committed mode.
     */
    public boolean isJdbcTree()
    {
        return this.m_jdbcTree;
    }
}
