/*
 * Holds a named find-and-replace definition that refers to a JDBC lookup table and names a match
 * column and a replace column. fromElement loads it from name/value attributes and keeps the table
 * name in the cache field. toElement saves it, writing the lookup table name that the caller
 * passes in.
 */
package com.selverix.transform.gui.model;

import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class JdbcReplaceFunction {
    private String name;
    private String match;
    private String replace;
    /**
     * Holds the "JDBCLookupTable" value read by fromElement; it is transient and takes no part in
     * equals.
     */
    private transient String cache;


    public JdbcReplaceFunction(ProjectModel projectmodel, String s) {
        name = s;
        match = "";
        replace = "";
    }

    public String getName() {
        return name;
    }

    public String getMatch() {
        return match;
    }

    public String getReplace() {
        return replace;
    }

    public String getCache() {
        return cache;
    }

    /**
     * A null or empty name is ignored, so the existing name stays.
     */
    public void setName(String s) {
        if (s != null && s.length() > 0)
            name = s;
    }

    public void setMatch(String s) {
        if (s == null)
            match = "";
        else
            match = s;
    }

    public void setReplace(String s) {
        if (s == null)
            replace = "";
        else
            replace = s;
    }

    public void setCache(String s) {
        cache = s;
    }

    /**
     * Valid only when both columns are named and differ ignoring case; match "ID" with replace
     * "id" is invalid.
     */
    public boolean isValid() {
        return match.length() > 0 && replace.length() > 0 && !match.equalsIgnoreCase(replace);
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof JdbcReplaceFunction))
            return false;
        JdbcReplaceFunction jdbcreplacefunction = (JdbcReplaceFunction) obj;
        return name.equals(jdbcreplacefunction.name)
                && match.equals(jdbcreplacefunction.match)
                && replace.equals(jdbcreplacefunction.replace);
    }

    /**
     * Unknown attribute names are skipped, and a missing one leaves its "" default.
     */
    public static JdbcReplaceFunction fromElement(ProjectModel projectmodel, String s, List list) {
        JdbcReplaceFunction jdbcreplacefunction = new JdbcReplaceFunction(projectmodel, s);
        String as[];
        for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
            Element element = (Element) iterator.next();
            as = ProjectModel.readNameValue(element);
            if ("JDBCLookupTable".equals(as[0])) {
                jdbcreplacefunction.setCache(as[1]);
                continue;
            }
            if ("match".equals(as[0])) {
                jdbcreplacefunction.setMatch(as[1]);
                continue;
            }
            if ("replace".equals(as[0]))
                jdbcreplacefunction.setReplace(as[1]);
        }

        return jdbcreplacefunction;
    }

    public Element toElement(String s) {
        Element element = ProjectModel.createPropertiesElement("JDBCReplaceFunction", name);
        ProjectModel.addAttribute(element, "JDBCLookupTable", s);
        ProjectModel.addAttribute(element, "match", match);
        ProjectModel.addAttribute(element, "replace", replace);
        return element;
    }
}
