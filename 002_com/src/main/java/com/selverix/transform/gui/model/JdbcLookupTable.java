/*
 * Holds the settings of a database-backed lookup table and turns them into find/replace pairs.
 * Settings round-trip through fromElement and toElement as name/value attributes, and table mode
 * decides whether "table" or "query" is written. readPairs needs an executor set through
 * setExecutor beforehand. It substitutes project variables into the SQL and both column names,
 * runs the lookup through LookupTableDef and ReplaceFuncDef, and copies the resulting match map
 * into a list of two-string arrays.
 */
package com.selverix.transform.gui.model;

import com.selverix.transform.template.DBConnector;
import com.selverix.transform.template.Variable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

import com.selverix.framework.gui.busy.ResourceException;
import com.selverix.transform.template.LookupTableDef;
import com.selverix.transform.template.ReplaceFuncDef;

/**
 * A lookup table read from a database through a DBConnector, either by table name or by a custom
 * query.
 */
public class JdbcLookupTable implements TableSource {
    private ProjectModel project;
    private String connector;
    private boolean useTable;
    private String table;
    private String query;
    private String findWhatColumn;
    private String replaceWithColumn;
    /**
     * Transient and not written by toElement, so it must be supplied through setExecutor before
     * readPairs is called.
     */
    private transient DBConnector executor;


    public JdbcLookupTable(ProjectModel projectmodel) {
        useTable = true;
        project = projectmodel;
        connector = "";
        table = "";
        query = "";
        findWhatColumn = "";
        replaceWithColumn = "";
    }

    public String getFormat() {
        return "JDBC";
    }

    public String getConnector() {
        return connector;
    }

    public boolean isTableMode() {
        return useTable;
    }

    public String getTable() {
        return table;
    }

    public String getQuery() {
        return query;
    }

    public String getFindWhatColumn() {
        return findWhatColumn;
    }

    public String getReplaceWithColumn() {
        return replaceWithColumn;
    }

    /**
     * This setter and the others below ignore null and keep the previous value, so fields start as
     * "" and stay non-null.
     */
    public void setConnector(String s) {
        if (s != null)
            connector = s;
    }

    public void setTableMode(boolean flag) {
        useTable = flag;
    }

    public void setTable(String s) {
        if (s != null)
            table = s;
    }

    public void setQuery(String s) {
        if (s != null)
            query = s;
    }

    public void setFindWhatColumn(String s) {
        if (s != null)
            findWhatColumn = s;
    }

    public void setReplaceWithColumn(String s) {
        if (s != null)
            replaceWithColumn = s;
    }

    /**
     * Attributes are applied in list order, so whichever of "table" or "query" comes last decides
     * the mode. For example, table then query leaves query mode with both strings kept. Unknown
     * names are skipped.
     */
    public static TableSource fromElement(ProjectModel projectmodel, List list) {
        JdbcLookupTable jdbclookuptable = new JdbcLookupTable(projectmodel);
        String as[];
        for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
            Element element = (Element) iterator.next();
            as = ProjectModel.readNameValue(element);
            if ("DBConnector".equals(as[0])) {
                jdbclookuptable.setConnector(as[1]);
                continue;
            }
            if ("table".equals(as[0])) {
                jdbclookuptable.setTable(as[1]);
                jdbclookuptable.setTableMode(true);
                continue;
            }
            if ("query".equals(as[0])) {
                jdbclookuptable.setQuery(as[1]);
                jdbclookuptable.setTableMode(false);
                continue;
            }
            if ("findWhatColumn".equals(as[0])) {
                jdbclookuptable.setFindWhatColumn(as[1]);
                continue;
            }
            if ("replaceWithColumn".equals(as[0]))
                jdbclookuptable.setReplaceWithColumn(as[1]);
        }

        return jdbclookuptable;
    }

    /**
     * Only the text for the current mode is saved, so a table name held while in query mode is not
     * written and is absent on the next load.
     */
    public Element toElement() {
        Element element = new Element("LookupTable", ProjectModel.xmlNamespace);
        element.setAttribute("format", getFormat(), ProjectModel.xmlNamespace);
        ProjectModel.addAttribute(element, "DBConnector", connector);
        if (useTable)
            ProjectModel.addAttribute(element, "table", table);
        else
            ProjectModel.addAttribute(element, "query", query);
        ProjectModel.addAttribute(element, "findWhatColumn", findWhatColumn);
        ProjectModel.addAttribute(element, "replaceWithColumn", replaceWithColumn);
        return element;
    }

    public void setExecutor(DBConnector _executor) {
        executor = _executor;
    }

    /**
     * Both column names must be non-empty, or a ResourceException with this message key is thrown
     * before any database work.
     */
    public List readPairs() throws Exception {
        if (findWhatColumn.length() == 0 || replaceWithColumn.length() == 0)
            throw new ResourceException("lookupLoadDialogJdbcFindWhatReplaceWithNeeded");
        List list = new ArrayList();
        Map map = project.getVariableMap();
        // In table mode the statement is "SELECT * FROM " plus the table name, so table ORDERS
        // gives "SELECT * FROM ORDERS"; otherwise the custom query is used as is. Each string is
        // wrapped in a Variable with the project's variable map.
        String s = useTable ? (new StringBuffer()).append("SELECT * FROM ").append(table).toString() : query;
        LookupTableDef manager = new LookupTableDef(null, executor, new Variable(s, map), true);
        ReplaceFuncDef jdbcreplacer = new ReplaceFuncDef(null, manager, new Variable(findWhatColumn, map), new Variable(replaceWithColumn, map));
        // Each map entry becomes a {key, value} pair in the map's iteration order; keys are unique
        // because they come from a map.
        Map map1 = jdbcreplacer.getMatchReplaceMap();
        Map.Entry entry;
        for (Iterator iterator = map1.entrySet().iterator(); iterator.hasNext(); list.add(new String[]{(String) entry.getKey(), (String) entry.getValue()}))
            entry = (Map.Entry) iterator.next();

        return list;
    }
}
