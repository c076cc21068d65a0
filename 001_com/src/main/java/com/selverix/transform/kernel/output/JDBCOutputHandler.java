/*
 * Writes the records of a SimpleTable to a database. The first call sets up the query, column
 * types and connector from the table and the configuration. Every call then commits the current
 * records through the shared transaction manager and clears the record list. Failures go to the
 * error handler, and the exception is rethrown only when the handler throws a CascadeException.
 */
package com.selverix.transform.kernel.output;

import com.selverix.transform.CascadeException;
import com.selverix.transform.log.LoggerFactory;
import com.selverix.transform.template.Configure;
import com.selverix.transform.template.DBConnector;
import com.selverix.transform.template.XDBConnector;
import com.selverix.transform.tree.SimpleTable;
import com.selverix.transform.util.database.SQLHelper;
import com.selverix.transform.util.database.TransactionManager;

import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

public class JDBCOutputHandler extends AbstractOutputHandler {
  TransactionManager txManager_ = null;

  String query_ = null;

  DBConnector dbConnector_ = null;

  int[] columnTypes_ = null;
  
	/** This is used to extract the child element */
	protected List m_context = null;
	
	boolean isTopLevel ;
  /**
	 * Constructor
	 */
  public JDBCOutputHandler(Configure conf, boolean isTopLevel) {
    this.configure = conf;
    this.isTopLevel=isTopLevel;
    // The transaction manager is taken from the configuration once, so conf must not be null here.
    txManager_ = configure.getTransactionMgr();
  }

  public void output(Node element) throws OutputException {
    // Any node that is not a SimpleTable is ignored without error.
    if (element instanceof SimpleTable) output((SimpleTable) element);
  }

  private void output(SimpleTable table) throws OutputException {
    List recordList = table.getRecordList();
    try {
      // The inherited written flag makes this setup run once; later calls reuse query_,
      // columnTypes_ and dbConnector_.
      if (!written) {
        written = true;
        txManager_.updateVariables();
        String connector = table.getConnector();
        query_ = table.getQuery();
        if (query_ == null || query_.length() == 0) {
          throw new OutputException("ERROR", "502-0002");
        }
        query_ = SQLHelper.filterQuery(query_);  // 去除query_中不合法的字符
        columnTypes_ = table.getColumnTypes();
        Map properties = configure.getItem(0, connector);
        if (properties == null) {
          throw new OutputException("ERROR", "502-0001",
              new String[] { connector });
        }
				// If the connector properties contain a jndi_name key, an XDBConnector is built;
				// otherwise a DBConnector is built from the same map.
				if (properties.containsKey("jndi_name")) {
					dbConnector_ = new XDBConnector(properties);
				} else {
					dbConnector_ = new DBConnector(properties);    	
				}//check the jndi is exist ?

        if (LoggerFactory.getLogger() != null
            && LoggerFactory.getLogger().isDebugEnabled()) {
          LoggerFactory.getLogger().debug(
              "Start to write out JDBC query: " + query_);
        }
      }
    } catch (Exception e) {
      // A setup failure is rethrown only if the error handler rejects it; otherwise the commit
      // below still runs.
      OutputException oe = new OutputException("FATAL_ERROR", e);
      try {
        errorHandler.handleException(oe);
      } catch (CascadeException ce) {
        throw oe;
      }
    }
    /* commit data to database */
    try {
      txManager_.commit(dbConnector_, this, table, recordList, query_,
          columnTypes_);
    } catch (Exception te) {
      String msgCode = null;
      String[] formatArgs = null;
      // The level stays FATAL_ERROR unless the cause is a CascadeException whose level matches
      // "ERROR" ignoring case (so "error" gives ERROR); its code and arguments are passed on.
      String level = "FATAL_ERROR";
      if (te instanceof CascadeException) {
        if (((CascadeException) te).getErrorLevel().equalsIgnoreCase(
            "ERROR"))
          level = "ERROR";
        msgCode = ((CascadeException) te).getErrorCode();
				formatArgs = ((CascadeException) te).getformatArguments();

      }
      OutputException oe = new OutputException(level, msgCode, formatArgs, te);
      try {
        errorHandler.handleException(oe);
      } catch (CascadeException ce) {
        throw oe; // 抛出原来的oe
      }
    }
    // Clearing the list keeps the records from being sent again on the next call, even when a
    // commit error was handled.
    recordList.clear();
  }

	public void setTargetContext(List list) {
		this.m_context = list;
	}
	
	public List getTargetContext() {
		return m_context;

	}
	public boolean isTopLevel(){
		return isTopLevel;
	}
}
