/*
 * Holds the state shared while one copybook tree is processed: a name-to-node index, loop counts
 * keyed by context string, field values keyed by context integer, collected exceptions, an xpath
 * stack, a condition flag and a running offset. buildMaps must register a node before setLoopValue
 * or setFieldValue can change its entry, because both update only keys that already exist.
 * buildMaps also hands the same valueMap to the node's condition and occurs expressions, so values
 * stored later through setFieldValue are seen by those expressions.
 */
package com.selverix.transform.util.Cobol.SupportObject;

import com.selverix.transform.tree.Field;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class CobolHelper {
    protected CopybookNode node      = null;
    /**
     * Errors found during processing are added here rather than thrown; setLoopValue and
     * CopybookNode.setOccurs both add to it.
     */
    protected List      exceptionList = new ArrayList();
    protected Stack   xpath = new Stack();
    protected boolean isConditionField = false;
    /**
     * Keyed by data name, so two nodes with the same name leave only the one put last.
     */
    protected Map nameNodeMap = new HashMap();
    /**
     * Context string of each loop-times field to its current count; buildMaps creates each entry
     * at 0.
     */
    protected Map loopValueMap = new HashMap();
    /**
     * Context integer to the trimmed field value, or null until setFieldValue stores one; the same
     * map is given to Field expressions.
     */
    protected Map valueMap = new HashMap();
    protected int m_offset = 0;

    public void setMyNode(CopybookNode n){
        node = n;
    }

    public CopybookNode getMyNode(){
        return node;
    }
    
    public CopybookNode findMyNodeByName(String name){
        return (CopybookNode)nameNodeMap.get(name);
    }

    /**
     * A duplicate data name replaces the earlier entry, and findMyNodeByName then returns the
     * later node.
     */
    public void putMyNode(CopybookNode node){
        String name = node.getDataName();
        nameNodeMap.put(name,node);
    }

    public List getExceptionList(){
        return exceptionList;
    }

    public void addException(Exception e){
        exceptionList.add(e);
    }

    /**
     * Matches by suffix in HashMap iteration order, so with keys "A.CNT" and "B.CNT" a lookup of
     * "CNT" may return either count; null when no key ends with the name.
     */
    public Integer getLoopIntegerByName(String name){
        Integer ret = null;
        Iterator it = loopValueMap.entrySet().iterator();
        while(it.hasNext()){
            Map.Entry entry = (Map.Entry)it.next();
            String key = (String) entry.getKey();
            if(key.endsWith(name)){
                ret = (Integer)entry.getValue();
                break;
            }
        }
        return ret;
    }

    /**
     * Returns 0 both when no key matches and when the stored count is 0.
     */
    public int getLoopValueByName(String name){
        Integer loop = getLoopIntegerByName(name);
        if(loop != null){
            return loop.intValue();
        }else{
            return 0;
        }
    }

    /**
     * Exact lookup by context string; null when buildMaps did not register this node as a
     * loop-times field.
     */
    public Integer getLoopIntegerByNode(CopybookNode node){
        String contextStr = node.getContextStr();
        return (Integer)loopValueMap.get(contextStr);
    }

    /**
     * Only context strings registered by buildMaps are updated. The value is trimmed, so " 3"
     * counts 3; one that still does not parse as an int is logged, added to the exception list
     * and stored as 0.
     */
    public void setLoopValue(CopybookNode node,String value){
        Integer loop = getLoopIntegerByNode(node);
        if(loop!= null){
            int times = 0;
            try {
                times = Integer.parseInt(value.trim());
            } catch (NumberFormatException nfe) {
                addException(nfe);
                debug(node.getContextStr() + " is a loop times field," +
                      " but value is wrong [" + value + "]"
                      );
            }
            loopValueMap.put(node.getContextStr(),new Integer(times));
        }
    }

    public Stack getXPathStack(){
        return xpath;
    }

    public boolean isConditionField(){
        return isConditionField;
    }

    public void setConditionField(boolean isCondition){
        isConditionField = isCondition;
    }

    public void buildMaps(CopybookNode node) throws Exception {
        String contextStr = node.getContextStr();
        // Storing null still makes containsKey true, and setFieldValue depends on that.
        valueMap.put(node.getContextInt(), null);
        if(node.isLoopTimesField()){
            loopValueMap.put(contextStr, new Integer(0));
       }
       Field tmpField = node.getConditionExp();
       if (tmpField != null) {
           tmpField.setValueMap(valueMap);
       }
       tmpField = node.getOccursExp();
       if ( tmpField != null) {
           tmpField.setValueMap(valueMap);
       }

    }

    /**
     * Ignored for nodes buildMaps never registered; " AB " is stored as "AB", and a null value
     * throws from trim.
     */
    public void setFieldValue(CopybookNode node,String value){
        Integer contextInt = node.getContextInt();
        String found = (String)valueMap.get(contextInt);
        if(valueMap.containsKey(contextInt)){
            valueMap.put(contextInt,value.trim());
        }
    }

    /**
     * Returns the live map, the same one the expressions hold, not a copy.
     */
    public Map getValueMap(){
        return  valueMap;
    }

    public int getOffset(){
        return m_offset;
    }

    public void setOffset(int value){
        m_offset = value;
    }

    public void printNameNodeMap(){
        println(nameNodeMap);
    }
    
    private static void println(Object obj) {
        System.out.println("<p>CobolHelper: " + obj);
    }

    private static void debug(Object obj) {
        System.out.println("<d>CobolHelper: " + obj);
    }
}
