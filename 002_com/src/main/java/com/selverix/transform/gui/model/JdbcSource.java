/*
 * Describes a database source: a named connector plus either a table or a SQL query, chosen by
 * useTable, and an enabled flag. Loading applies attributes one by one, then lets a non-empty
 * table win over a query. Writing emits the active table or query; for forPandora output in table
 * mode, it adds a joined query when the element has nested tables. Connections are found by
 * connector name for createDataSource and for the metadata and column lookups. No files back this
 * source, so the file-related methods return null, -1 or false.
 */
package com.selverix.transform.gui.model;

import com.selverix.transform.template.DBConnector;
import com.selverix.transform.util.SourceInfo;
import com.selverix.framework.gui.busy.ResourceException;
import com.selverix.transform.util.database.DBStructure;
import com.selverix.transform.util.database.SQLHelper;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class JdbcSource extends AbstractTreeFilter {

  // Instance Variables -----

  private boolean enabled = true;
  private String dbConnector;
  private boolean useTable = true;
  private String table;
  private String query;

  // Initialization ------------------------------------------------------------

  public JdbcSource(ProjectModel context, DataFormat container) {
    this(context, container, null);
  }

  public JdbcSource(ProjectModel context, DataFormat container, FormatNode anotherOne) {
    super(context, container, anotherOne);
    // Empty strings let the equals and length calls below run without null checks, and the setters
    // keep this by ignoring null.
    dbConnector = "";
    table = "";
    query = "";
  }


  // Accessors ------------------------------------------------------------------

  public String getDbConnector() {
    return dbConnector;
  }

  public boolean isUseTable() {
    return useTable;
  }

  public String getTable() {
    return table;
  }

  public String getQuery() {
    return query;
  }

  public boolean isEnabled() {
    return enabled;
  }

  // Modifiers -------------------------------------------------------

  public void setDbConnector(String dbConnector) {
    if (dbConnector != null) this.dbConnector = dbConnector;
  }

  public void setUseTable(boolean useTable) {
    this.useTable = useTable;
  }

  public void setTable(String table) {
    if (table != null) this.table = table;
  }

  public void setQuery(String query) {
    if (query != null) this.query = query;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }


  // FormatNode Implementation ------------------------

  /**
   * Returns true if another source is of the same class and has same property definitions.
   */
  protected boolean equalsContent(Object another) {
    if ( !(another instanceof JdbcSource)) return false;
    // Only the active choice is compared: two table-mode sources with the same connector and table
    // are equal whatever their stored queries. The connector name is case-sensitive here but not
    // in isSameStructure.
    JdbcSource anotherOne = (JdbcSource) another;
    // compare attributes
    return (
    dbConnector.equals(anotherOne.dbConnector) &&
    (useTable == anotherOne.useTable) &&
    (useTable ? table.equalsIgnoreCase(anotherOne.table) : query.equalsIgnoreCase(anotherOne.query)) &&
    (enabled == anotherOne.enabled)
    );
  }

  public void loadAttributes(List attributes, Element subinputs) throws ResourceException {
    // This runs after the inherited loading, so the check below sees the final field values.
    super.loadAttributes(attributes, subinputs);
    // table/query conflict resolution
    if (table != null && table.length() > 0) {
      query = "";
      setUseTable(true);
    }
  }

  protected boolean applyAttribute(String name, String value) {
    // dbConnector
    if ("DBConnector".equals(name)) setDbConnector(value);
    // table or query
    else if ("table".equals(name)) {
      setTable(value);
      // Each of table and query also sets the mode, so the later of the two decides it until
      // loadAttributes resolves the conflict.
      setUseTable(true);
    }
    else if ("query".equals(name)) {
      setQuery(value);
      setUseTable(false);
    }
    else if ("multipleTables".equals(name)) {
      // nothing todo
    }
    // not handled
    else return false;
    // done
    return true;
  }


  protected void writeFormatAttributes(Element source, boolean forPandora) {
    // dbConnector
    ProjectModel.addAttribute(source, "DBConnector", dbConnector);
    // table or query
    if (useTable) ProjectModel.addAttribute(source, "table", table);
    else ProjectModel.addAttribute(source, "query", query);
    // handle multiple tables
    if (forPandora && isEditable() && element != null) {
      // Looks for the first child that has children of its own. If there is none, only the
      // connector and the table are written.
      List children = element.getChildren();
      Iterator iter = children.iterator();
      Element child;
      do {
        if (!iter.hasNext()) return;
        child = (Element) iter.next();
      }
      while (child.getChildren().size() <= 0);
      // A nested child marks a multi-table join. The flag and a query built from the whole element
      // are then added after the table attribute.
      ProjectModel.addBooleanAttribute(source, "multipleTables", true);
      ProjectModel.addAttribute(source, "query", SQLHelper.getQueryOfMutiTable(element));
    }
  }

  public int getType() {
    return DataFormat.FORMAT_JDBC;
  }

  // Structured Implementation ---------------------------------------------

  public boolean isStructured() {
    return false;
  }

  public boolean hasStructureName() {
    // Named when a connector is set and the active table or query is non-empty; the inactive one
    // is not checked.
    return (dbConnector.length() > 0) && (useTable ? (table.length() > 0) : (query.length() > 0));
  }

  public String[] getStructureFiles() {
    return null;
  }

  public int getStructureSize(int index) {
    return -1;
  }

  public String readStructure(int index) throws Exception {
    return null;
  }

  public boolean isSameStructure(FormatNode another) {
    if (!(another instanceof JdbcSource)) return false;
    JdbcSource anotherOne = (JdbcSource) another;
    return (
    dbConnector.equalsIgnoreCase(anotherOne.dbConnector) &&
    (useTable == anotherOne.useTable) &&
    (useTable ? table.equalsIgnoreCase(anotherOne.table) : query.equalsIgnoreCase(anotherOne.query))
    );
  }


  // Serialized Implementation ---------------------------------------------

  public boolean canSerialize() {
    return false;
  }

  public boolean hasInstance() {
    // With no instance file, having an instance means having a connector plus a table or query.
    return hasStructureName();
  }

  public String[] getInstanceFiles() {
    return null;
  }

  public int getInstanceOffset(int index) {
    return -1;
  }

  public String readInstance(int index) throws Exception {
    return null;
  }

  public boolean isValid() {
    return false;
  }

  public boolean hasInstanceName() {
    return false;
  }

  public boolean isSameInstance(FormatNode another) {
    return isSameStructure(another);
  }

  // JdbcSource Implementation ---------------------------------------


  public Element createJoinElement(String table, String on, String onTable, String join, String alias) throws Exception {
    // on and join are always set, while onTable and alias are added only when non-empty, so
    // neither may be null. All four use the project namespace.
    Element element = buildElement(table);
    element.setAttribute("on", on, ProjectModel.xmlNamespace);
    if (onTable.length() > 0) element.setAttribute("onTable", onTable, ProjectModel.xmlNamespace);
    element.setAttribute("join", join, ProjectModel.xmlNamespace);
    if (alias.length() > 0) element.setAttribute("alias", alias, ProjectModel.xmlNamespace);
    return element;
  }


  private Element buildElement(String table) throws Exception {
    String sTab = this.table;
    // Temporarily swaps in the given table so the inherited buildElement describes it, then
    // restores the field.
    this.table = table;
    Element root = super.buildElement(true);
    this.table = sTab;
    return root;
  }


  public SourceInfo createDataSource(boolean forSource) throws Exception {
    // An unknown connector name fails with a resource error. A query goes through
    // context.evaluate, while a table name is used as stored.
    DBConnector connector = DbConnection.findConnector(context, dbConnector);
    if (connector == null) throw new ResourceException("configJDBCConnectionWrong");
    Map pm = buildAttributeMap(forSource);
    pm.put("dbConnector", connector);
    // table or query
    if (useTable) pm.put("table", table);
    else pm.put("query", context.evaluate(query));
    // done
    return new SourceInfo(forSource ? 5 : 4, pm);
  }


  /**
   * Only table mode is editable. writeFormatAttributes uses this to decide on multiple-table output.
   */
  public boolean isEditable() {
    return useTable;
  }

  public Map fetchMetadata(String table) throws Exception {
    DbConnection conn;
    Map map = null;
    // find
    Iterator iter = context.jdbcConnections.iterator();
    // Only the first connection with a matching name is used. An empty key map and no matching
    // connection both give null.
    while (iter.hasNext()) {
      conn = (DbConnection) iter.next();
      if (!conn.getName().equals(dbConnector)) continue;
      map = DBStructure.getExportedKeys(
      conn.toDbConnector(), conn.getCatalog(), conn.getSchema(), table);
      if (map.size() == 0) map = null;
      break;
    }
    return map;
  }


  public String[] fetchColumns(String table) throws Exception {
    DbConnection conn;
    String[] columns = null;
    // find
    Iterator iter = context.jdbcConnections.iterator();
    while (iter.hasNext()) {
      conn = (DbConnection) iter.next();
      if (!conn.getName().equals(dbConnector)) continue;
      columns = DBStructure.getColumns(
      conn.toDbConnector(), conn.getCatalog(), conn.getSchema(), table);
      // An empty column array becomes null, the same result as no matching connection, so callers
      // need only a null check.
      if (columns.length == 0) columns = null;
      break;
    }
    return columns;
  }


  /**
   * Overrides the inherited rule, which rejects flavor 0.
   */
  public boolean isEnabledFor(int expressionFlavor) {
    // allowed for every expression flavor
    return true;
  }

}
