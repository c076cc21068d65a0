/*
 * Describes a database lookup: an id, a connector name, either a table or a query, and a public
 * items list of JdbcReplaceFunction objects. fromAttributes picks table or query mode from
 * whichever of the two keys appears last. toElement writes only the active one, and writeTo
 * appends one element per valid item, tagged with this id. isValid needs at least one valid item,
 * a connector, and a non-empty table or query for the active mode.
 */
package com.selverix.transform.gui.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class JdbcLookup {

	private String id;

	private String dbConnector;

	private boolean useTable;

	private String table;

	private String query;

	/**
	 * Each entry is cast to JdbcReplaceFunction in getValidItems and writeTo, so an object of any
	 * other type throws ClassCastException there.
	 */
	public List items;

	public JdbcLookup(ProjectModel project, String id) {
		this.id = id;

		this.useTable = true;
		this.dbConnector = "";
		this.table = "";
		this.query = "";
		this.items = new ArrayList();
	}

	public String getId() {
		return id;
	}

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

	/**
	 * Builds a new list on each call, keeping the original order and leaving out items whose
	 * isValid is false.
	 */
	public List getValidItems() {
		List validItems = new ArrayList();
		Iterator iter = items.iterator();
		while (iter.hasNext()) {
			JdbcReplaceFunction item = (JdbcReplaceFunction)iter.next();
			if (!item.isValid()) {
				continue;
			}
			validItems.add(item);
		}
		return validItems;
	}

	public void setId(String id) {
		if (id == null || id.length() == 0) {
			//Can't set id to null
			return;
		}
		this.id = id;
	}

	public void setDbConnector(String dbConnector) {
		if (dbConnector != null) {
			this.dbConnector = dbConnector;
		}
	}

	public void setUseTable(boolean useTable) {
		this.useTable = useTable;
	}

	public void setTable(String table) {
		if (table != null) {
			this.table = table;
		}
	}

	public void setQuery(String query) {
		if (query != null) {
			this.query = query;
		}
	}

	/**
	 * Checks only the field for the active mode. Example: useTable true and table "" gives false
	 * even if a query is set.
	 */
	public boolean isValid() {
		return (getValidItems().size() > 0 && dbConnector.length() > 0 &&
				(useTable ? table.length() > 0 : query.length() > 0));
	}

	public static JdbcLookup fromAttributes(ProjectModel project,
											String id,
											List attributes) {
		JdbcLookup lookup = new JdbcLookup(project, id);
		Iterator iter = attributes.iterator();
		while (iter.hasNext()) {
			Element el = (Element) iter.next();
			String[] ss = ProjectModel.readNameValue(el);

			if ("DBConnector".equals(ss[0])) {
				lookup.setDbConnector(ss[1]);
			} else if ("table".equals(ss[0])) {
				lookup.setTable(ss[1]);
				// Each key also sets the mode, so the last of table and query in the list wins.
				// Both values are kept.
				lookup.setUseTable(true);
			} else if ("query".equals(ss[0])) {
				lookup.setQuery(ss[1]);
				lookup.setUseTable(false);
			}
		}
		return lookup;
	}

	public Element toElement() {
		Element element = ProjectModel.createPropertiesElement(
				"JDBCLookupTable", id);
		ProjectModel.addAttribute(element, "DBConnector", dbConnector);
		if (useTable) {
			ProjectModel.addAttribute(element, "table", table);
		} else {
			ProjectModel.addAttribute(element, "query", query);
		}
		return element;
	}

	/**
	 * Invalid items are skipped; config gets one child per valid item, in list order.
	 */
	public void writeTo(Element config) {
		Iterator iter = getValidItems().iterator();
		while (iter.hasNext()) {
			JdbcReplaceFunction item = (JdbcReplaceFunction)iter.next();
			config.addContent(item.toElement(id));
		}
	}
}
