/*
 * Holds either a literal string or a reference written as ${name}, and resolves the reference
 * against a shared variables map when evaluate is called. A resolved value may itself name further
 * variables as SqlUtils column names, which evaluate substitutes one level deep without
 * re-expanding them. validateDependencies checks a whole map up front: every referenced name must
 * be defined and the references must contain no cycle.
 */
package com.selverix.transform.debug;

import com.selverix.transform.LicenseException;
import com.selverix.transform.util.sql.SqlUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class VariableExpression {

    protected String value;
    protected boolean isVariable = false;
    protected String variableName;
    protected Map variables;

    /**
     * parseExpression does not read variables, so it can run before that field is set.
     */
    public VariableExpression(String value, Map variables) {
        parseExpression(value);
        this.variables = variables;
    }

    public String evaluate()
    throws LicenseException {
        if (isVariable) {
            // value is overwritten with each result; a name mapped to null passes the check only
            // because containsKey finds the key.
            value = (String) variables.get(variableName);
            if (value == null && ! variables.containsKey(variableName)) {
                throw new LicenseException("FATAL_ERROR", "using undefined variable");
            }
            String[] columns = SqlUtils.extractColumnNames(value);
            int size = 0;
            if ((size = columns.length) != 0) {
                String temp = null;
                // If the columns are c1 and c2 and the placeholder text is A ? B ? C, the loop
                // yields A v1 B v2 C, with v1 and v2 looked up in variables; a column with no
                // value appends the text null.
                String retValue = SqlUtils.replaceColumnsWithPlaceholders(value);
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < size; i++) {
                    temp = (String) variables.get(columns[i]);
                    int index = retValue.indexOf("?");
                    sb.append(retValue.substring(0, index));
                    sb.append(temp);
                    retValue = retValue.substring(index+1);
                }
                sb.append(retValue);
                value = sb.toString();
            }
        }
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void parseExpression(String val) {
        String trimmed = val.trim();
        int size = trimmed.length();
        // Both tests must hold: the trimmed text starts with ${ and its first } is the last
        // character. So ${region} gives variableName region, while ${a}x} stays a literal;
        // literals keep the untrimmed text.
        if (trimmed.indexOf(TransformConstants.variableOpenDelimiter) == 0
        && trimmed.indexOf(TransformConstants.variableCloseDelimiter) == size - 1) {
            isVariable = true;
            variableName = trimmed.substring(2, size-1);
        }
        else {
            value = val;
        }
    }

    public String getVariableName() {
        return variableName;
    }


    /**
     * Repeatedly removes one entry whose set is empty and deletes that id from every remaining
     * set; if entries remain but none has an empty set, they form a cycle. The map and its sets
     * are emptied along the way. Example: a to {b} and b to {} removes b, then a, and returns
     * true.
     */
    private static boolean isAcyclic(Map dependency) {
        while (dependency.size() > 0) {
            String id = null;
            Iterator iter = dependency.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry e = (Map.Entry) iter.next();
                Set set = (Set) e.getValue();
                if (set.size() == 0) {
                    id = (String) e.getKey();
                    // The loop breaks right after this removal, so the iterator is never used
                    // after the map changes.
                    dependency.remove(id);
                    break;
                }
            }
            if (id == null) {
                // there is cycle in the dependency graph
                return false;
            }
            iter = dependency.values().iterator();
            while (iter.hasNext()) {
                Set set = (Set) iter.next();
                set.remove(id);
            }
        }

        return true;
    }

    public static boolean validateDependencies(Map map)
    throws LicenseException {
        // Example: a whose text names b and b whose text names a pass the defined-name check, but
        // isAcyclic returns false; a name that refers to itself also yields false.
        Map dependency = new HashMap();
        Iterator iter = map.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry e = (Map.Entry) iter.next();
            String key = (String) e.getKey();
            String value = (String) e.getValue();
            String[] columns = SqlUtils.extractColumnNames(value);
            int size = columns.length;
            Set dependents = new HashSet();
            for (int i = 0; i < size; i++) {
                if (! map.containsKey(columns[i])) {
                    throw new LicenseException("FATAL_ERROR", "using undefined variable");
                }
                dependents.add(columns[i]);
            }
            dependency.put(key, dependents);
        }

        return isAcyclic(dependency);
    }
}
