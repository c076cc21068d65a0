/*
 * Resolves named database resources from a Configure object. getLookupTable reads a lookup-table
 * entry, picks its query or table variable, and builds the connector it names through
 * getDBConnector, wrapping both in a LookupTableDef. A missing entry or setting raises a
 * TemplateException carrying a message code and the name. dumpVarMap and log give simple
 * diagnostic output.
 */
package com.selverix.transform.util;

import com.selverix.transform.TransformException;
import com.selverix.transform.template.Configure;
import com.selverix.transform.template.DBConnector;
import com.selverix.transform.template.LookupTableDef;
import com.selverix.transform.template.TemplateException;
import com.selverix.transform.template.Variable;

import java.util.Iterator;
import java.util.Map;

public class TemplateUtil {
    public static void main(String[] args) {
    }


    private TemplateUtil() {
    }

    /**
     * The config entry is a map of Variable objects keyed by setting name. "query" wins when both
     * query and table are present; isQuery records which one was used so LookupTableDef can treat
     * the text accordingly. The connector is only looked up after the query or table check passes.
     */
    public static LookupTableDef getLookupTable(String name, Configure config) throws TemplateException,
            TransformException {
        Map lookProp = config.getItem(3, name);

        if (lookProp == null) {
            throw new TemplateException("ERROR",
                    "200-0004", new String[]{name});
        }
        String connName = ((Variable) lookProp.get("DBConnector")).getValue();
        Variable query = (Variable) lookProp.get("query");
        boolean isQuery = true;
        if (query == null) {
            query = (Variable) lookProp.get("table");
            isQuery = false;
        }
        if (query == null) {
            throw new TemplateException("ERROR",
                    "200-0012", new String[]{"table or query", "JDBCLookupTable-" + name});

        }

        DBConnector dbConn = getDBConnector(connName, config);
        return new LookupTableDef(name, dbConn, query, isQuery);
    }

    /**
     * Reads the entry for name from config category 0 and hands the whole property map to
     * DBConnector.
     */
    public static DBConnector getDBConnector(String name, Configure config) throws TemplateException {
        Map dbprop = config.getItem(0, name);
        if (dbprop == null) {
            throw new TemplateException("ERROR",
                    "200-0005", new String[]{name});
        }
        return new DBConnector(dbprop);
    }

    /**
     * Writes one "key=K value=V" line per entry. Any exception, such as a non-String key or
     * non-Variable value failing its cast, ends the loop and appends the exception message after
     * the lines already written.
     */
    public static String dumpVarMap(Map varMap) {
        StringBuffer sb = new StringBuffer();
        try {
            Iterator it = varMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry en = (Map.Entry) it.next();
                String key = (String) en.getKey();
                Variable value = (Variable) en.getValue();
                sb.append("key=" + key + " value=" + value.getValue());
                sb.append("\n");
            }
        } catch (Exception ex) {
            sb.append(ex.getMessage());
        }
        return sb.toString();
    }

    public static void log(String str) {
        System.out.println(str);
    }

}
