/*
 * Holds one template setting that is either a literal string or a reference to a named entry in a
 * shared variable map, and resolves references each time it is read. The constructor splits the
 * expression once. getValue then looks the key up in the map and replaces each column reference
 * found in that entry with its own map value, one level deep. checkCrossLoop builds a dependency
 * graph over the whole map and reports whether it can be fully unwound, so cyclic references can
 * be rejected before any values are read.
 */
package com.selverix.transform.template;

import com.selverix.transform.TransformException;
import com.selverix.transform.util.database.SQLHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class Variable
{
    protected String value;
    protected String key;
    /**
     * Set only by setExpression; when false, value holds the literal expression and the map is
     * never read.
     */
    protected boolean isVariable = false;
    protected Map variableMap;
    
    public Variable( String expression, Map variableMap )
    {
        setExpression(expression);
        this.variableMap = variableMap;
    }
    
    /**
     * For a reference, value is recomputed on every call, so an earlier setValue is overwritten. A
     * key present with a null entry passes the check; only an absent key throws.
     */
    public String getValue(boolean resolveVariables) throws TransformException
    {
        if(isVariable){
            value = (String)variableMap.get(key);
            if(value == null && (!variableMap.containsKey(key))){
                throw new TransformException("FATAL_ERROR","using undefined variable");
            }

            String[] columns = SQLHelper.getColumnsFromQuery(value);
            int size = 0;
            // Each "?" in the filtered text is replaced in order by the matching column's map
            // value, and substituted text is not resolved again. For example, filtered text "a ? b
            // ?" with columns x and y, where x maps to "1" and y is absent, gives "a 1 b ${y}"
            // when resolveVariables is false.
            if((size = columns.length) != 0){
                String temp = null;
                String retValue = SQLHelper.filterQuery(value);

                StringBuffer sb = new StringBuffer();
                for(int i=0; i<size; i++){
                    temp = (String)variableMap.get(columns[i]);

                    // Keeping an unresolved column as its placeholder lets a later call resolve
                    // it.
                    if(temp==null && (!resolveVariables)){
                       temp = "${" + columns[i] + "}";
                    }
                    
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
    
    public String getValue() throws TransformException
    {
        return getValue(true);
    }
    
    public void setValue(String value)
    {
        this.value = value;
    }

    /**
     * Only the trimmed form is tested, but a literal keeps the untrimmed expression. The closing
     * token must first occur at the last character, and the key is the text after the first two
     * characters and before the last one.
     */
    private void setExpression(String expression)
    {
        String trimmed = expression.trim();
        int size = trimmed.length();
        if(trimmed.indexOf(TemplateConstant.VARIABLE_OPEN) == 0
           && trimmed.indexOf(TemplateConstant.VARIABLE_CLOSE) == size-1){
            isVariable = true;
            key = trimmed.substring(2,size-1);
        }else{
            value = expression;
        }
    }

    public String getKey()
    {
        return key;
    }


    // checking the loop references
    private static boolean checkingLoop(Map dependency){
        while(dependency.size()>0){
            String id = null;
            Iterator iter = dependency.entrySet().iterator();
            while(iter.hasNext()){
                Map.Entry e = (Map.Entry)iter.next();
                Set set = (Set)e.getValue();
                if(set.size() == 0){
                    id=(String)e.getKey();
                    dependency.remove(id);
                    // Breaking right after the remove keeps the iterator from advancing over the
                    // changed map.
                    break;
                }
            }
            if(id==null){
                return false;
            }
            iter = dependency.values().iterator();
            while(iter.hasNext()){
                Set set = (Set)iter.next();
                set.remove(id);
            }
        }
        return true;
    }
    
    // checking for cross Variable reference.
    public static boolean checkCrossLoop(Map variableMap) throws TransformException{
        Map dependency = new HashMap();
        Iterator iter = variableMap.entrySet().iterator();
        while(iter.hasNext()){
            Map.Entry e = (Map.Entry)iter.next();
            String key = (String)e.getKey();
            String value = (String)e.getValue();
            String[] columns = SQLHelper.getColumnsFromQuery(value);
            int size = columns.length;
            Set dependents = new HashSet();
            for(int i=0; i<size; i++){
                if(variableMap.containsKey(columns[i])){
                    dependents.add(columns[i]);
                }else if(!variableMap.containsKey(key)){
                    throw new TransformException("FATAL_ERROR","using undefined variable");
                }
            }
            dependency.put(key, dependents);
        }
        return checkingLoop(dependency);
    }


}
