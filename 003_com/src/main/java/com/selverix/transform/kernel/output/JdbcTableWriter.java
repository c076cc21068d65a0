/*
 * Writes the rows of TableElement nodes to a database through the configured connection pool. The
 * first table seen sets up the state shared by all later ones: it opens the pool and turns the
 * table's source query into a placeholder query. It also takes the table's column types and builds
 * a JNDI or direct connection from the config entry named by the table alias. Each table's rows
 * are then handed to the pool's write and cleared. Failures go to the error handler and are thrown
 * only if the handler itself throws.
 */
package com.selverix.transform.kernel.output;

import com.selverix.transform.TransformException;
import com.selverix.transform.debug.Configure;
import com.selverix.transform.debug.DbConnection;
import com.selverix.transform.debug.JndiConnection;
import com.selverix.transform.dom.TableElement;
import com.selverix.transform.log.LogConfigurator;
import com.selverix.transform.util.sql.ConnectionPool;
import com.selverix.transform.util.sql.SqlUtils;

import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

public class JdbcTableWriter
    extends AbstractOutputWriter {
  ConnectionPool writer3 = null;
  String query = null;
  DbConnection connection = null;
  int[] columnIndexes = null;
  protected List records = null;
  boolean pipeline;

  public JdbcTableWriter(Configure conf, boolean isPipeline) {
    config = conf;
    this.pipeline = isPipeline;
    writer3 = config.getConnectionPool();
  }

  /**
   * Nodes other than TableElement are ignored.
   */
  public void writeNode(Node element) throws CobolOutputException {
    if (element instanceof TableElement) {
      writeTable( (TableElement) element);
    }
  }

  private void writeTable(TableElement table) throws CobolOutputException {

    List recordList = table.getRows();

    try {

      // The connection and query are set up on the first table only.
      if (!initialized) {

        // Set before the setup runs, so a setup that fails is not repeated for later tables until
        // reset clears the flag.
        initialized = true;

        writer3.open();

        String connector = table.getAlias();
        query = table.getSourceValue();

        if (query == null || query.length() == 0) {
          throw new CobolOutputException("ERROR", "502-0002");
        }

        query = SqlUtils.replaceColumnsWithPlaceholders(query);

        columnIndexes = table.getColumnTypes();

        Map properties = config.getItemValues(0, connector);

        // These checks throw inside the try, so they too are wrapped as FATAL_ERROR and passed to
        // the error handler below.
        if (properties == null) {
          throw new CobolOutputException("ERROR", "502-0001",
                                         new String[] {
                                         connector});
        }
        // A jndi_name key selects a JNDI lookup; otherwise the properties describe a direct
        // connection.
        if (properties.containsKey("jndi_name")) {
          connection = new JndiConnection(properties);
        }
        else {
          connection = new DbConnection(properties);
        }

        // Log the query when debug logging is enabled.
        if (LogConfigurator.getLog() != null && (LogConfigurator.getLog()).isDebugEnabled()) {
          (LogConfigurator.getLog()).debug("Start to write out JDBC query: " + query);
        }
      }

    }
    catch (Exception e) {
      CobolOutputException oe = new CobolOutputException("FATAL_ERROR", e);
      try {
        errorHandler.handle(oe);
      }
      catch (TransformException ce) {
        throw oe;
      }
    }

    try {
      writer3.write(connection, this, table, recordList, query, columnIndexes);
    }
    catch (Exception te) {
      CobolOutputException oe = new CobolOutputException("FATAL_ERROR", te);
      try {
        errorHandler.handle(oe);
      }
      catch (TransformException ce) {
        throw oe;
      }
    }

    // Empties the table's own row list once its rows have been handed to the pool.
    recordList.clear();
  }

  public void setRecords(List list) {
    records = list;
  }

  public List getRecords() {
    return records;
  }

  public boolean isPipeline() {
    return pipeline;
  }

}
