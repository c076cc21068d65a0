/*
 * Models a SQL data format node that reads either a named table through a named connection or a
 * free-text query, plus an optional instance path. The useTable flag picks the mode. Applying a
 * "table" or "query" attribute sets that flag, so whichever of the two is applied last wins.
 * writeFormatAttributes writes back only the attributes of the active mode. createDataSource turns
 * the settings into a SourceInfo, resolving the connection name to a connector only at that
 * moment.
 */
package com.selverix.transform.gui.model;

import com.selverix.transform.template.DBConnector;
import com.selverix.transform.util.SourceInfo;
import com.selverix.framework.gui.busy.ResourceException;

import java.util.Map;

import org.jdom.Element;

/**
 *  Model for JDBC targets and sources
 */
public class DatabaseSource extends AbstractTreeFilter
{
	/**
	 * Returned by isEnabled and compared in equalsContent, but writeFormatAttributes does not emit
	 * it.
	 */
	private boolean active = true;
	/**
	 * Selects connectionName plus tableName when true, or query when false; the inactive values
	 * are kept but skipped by comparisons, persistence and createDataSource.
	 */
	private boolean useTable = true;
	private String connectionName;
	private String tableName;
	private String query;
	private String instance;
	
	public DatabaseSource(ProjectModel owner, DataFormat format) {
		this(owner, format, null);
	}

	public DatabaseSource(ProjectModel owner, DataFormat format, FormatNode copyFrom) {
		super(owner, format, copyFrom);
		
		// Strings start empty so the length() and equals calls elsewhere never meet null; the
		// setters keep that rule.
		connectionName = "";
		tableName = "";
		query = "";
		instance = "";
	}
	
	public String getConnectionName() {
		return connectionName;
	}
	
	public boolean isUseTable() {
		return useTable;
	}
	
	public String getTableName() {
		return tableName;
	}
	
	public String getQuery() {
		return query;
	}
	
	public boolean isEnabled() {
		return active;
	}

	public void setConnectionName(String connectionName) {
		// A null argument leaves the previous name in place, whereas the other setters reset to
		// "".
		if (connectionName != null)
			this.connectionName = connectionName;
	}

	public void setUseTable(boolean f) {
		useTable = f;
	}
	
	public void setTableName(String name) {
		if (name != null)
			this.tableName = name;
		else
			this.tableName = "";
	}

	public void setQuery(String query) {
		if (query != null)
			this.query = query;
		else
			this.query = "";
	}
	
	public void setActive(boolean active) {
		this.active = active;
	}
	
	public void setInstance(String instance) {
		if (instance != null)
			this.instance = instance;
		else
			this.instance = "";
	}
	
	protected boolean equalsContent(Object ob) {
		if (!(ob instanceof DatabaseSource))
			return false;
		DatabaseSource s = (DatabaseSource) ob;
		// The connection name is compared case-sensitively here but case-insensitively in
		// isSameStructure; in query mode neither connection nor table takes part.
		return useTable == s.useTable
			&& (useTable
				? (connectionName.equals(s.connectionName)
					&& tableName.equalsIgnoreCase(s.tableName))
				: query.equalsIgnoreCase(s.query))
			&& active == s.active
			&& instance.equalsIgnoreCase(s.instance);
	}
	
	protected boolean applyAttribute(String name, String value) {
		// Returns true when the name was consumed and false for any name this class does not
		// handle.
		if ("DBConnector".equals(name)) {
			setConnectionName(value);
		} else if ("table".equals(name)) {
			setTableName(value);
			// Because table and query each set the mode, a node given both ends up in the mode of
			// the one applied later.
			setUseTable(true);
		} else if ("query".equals(name)) {
			setQuery(value);
			setUseTable(false);
		} else if ("instance".equals(name)) {
			// The instance is stored after conversion by project.toRelativePath.
			setInstance(project.toRelativePath(value));
		} else
			return false;
		
		return true;
	}
	
	protected void writeFormatAttributes(Element pe, boolean isSrc) {
		// Only the active mode's values are written, so a query held while in table mode is not
		// saved.
		if (useTable) {
			ProjectModel.addAttribute(pe, "DBConnector", connectionName);
			ProjectModel.addAttribute(pe, "table", tableName);
		} else {
			ProjectModel.addAttribute(pe, "query", query);
		}
		project.addStringAttribute(pe, "instance", instance);
	}

	public int getType() {
		return DataFormat.FORMAT_SQL;
	}
	
	public boolean isStructured() {
		return false;
	}
	
	/**
	 * True only when the active mode has what it needs: both connection and table names, or a
	 * non-empty query.
	 */
	public boolean hasStructureName() {
		if (useTable) {
			return connectionName.length() > 0
				&& tableName.length() > 0; 
		} else
			return query.length() > 0;
	}
	
	public String[] getStructureFiles() { return null; }

	public int getStructureSize(int index) {
		return -1;
	}
	
	public String readStructure(int index) throws Exception {
		return null;
	}

	public boolean isSameStructure(FormatNode node2) {
		if (!(node2 instanceof DatabaseSource))
			return false;
		DatabaseSource d2 = (DatabaseSource) node2;
		return useTable == d2.useTable
			&& (useTable
				? (connectionName.equalsIgnoreCase(d2.connectionName)
					&& tableName.equalsIgnoreCase(d2.tableName))
				: query.equalsIgnoreCase(d2.query));
	}
	
	public boolean canSerialize() {
		return false;
	}
	
	/**
	 * Reports false even when an instance name is set; hasInstanceName covers that case.
	 */
	public boolean hasInstance() {
		return false;
	}
	
	public String[] getInstanceFiles() {
		return new String[] {
			instance};
	}

	public int getInstanceOffset(int index) {
		return 3;
	}
	
	public String readInstance(int index) throws Exception {
		return null;
	}
	
	public boolean isValid() { return true; }

	public boolean hasInstanceName() {
		return instance.length() > 0;
	}
	
	public boolean isSameInstance(FormatNode node2) {
		if (!(node2 instanceof DatabaseSource))
			return false;
		DatabaseSource d2 = (DatabaseSource) node2;
		return instance.equalsIgnoreCase(d2.instance);
	}
	
	public SourceInfo createDataSource(boolean writable) throws Exception {
		Map atts = buildAttributeMap(writable);
		if (useTable) {
			// Looks up the connector by name at creation time; when none matches, it throws
			// ResourceException rather than building a source without a connector.
			DBConnector con = DbConnection.findConnector(project, connectionName);
			if (con == null)
				throw new ResourceException("configJDBCConnectionWrong");
			atts.put("dbConnector", con);
			atts.put("table", tableName);
		} else {
			atts.put("query", query);
		}
		// The same source type is used in both modes and whatever the writable flag.
		return new SourceInfo(SourceInfo.JDBCOUT, atts);
	}
}
