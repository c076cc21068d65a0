/*
 * Accumulates one aggregate over a stream of string values for a field and returns the result as a
 * string. The aggregate is a sum, average, count, maximum, minimum or non-null count. Callers pass
 * each value to groupProcess, then read the result through callMethod or getValue, and the public
 * count, sum, min and max fields carry the running totals between those calls. The copy
 * constructor starts a fresh accumulator with the same type, field and null flag, and carries
 * forward only the COUNTING count. The context is taken from the field, so the field must not be
 * null.
 */
package com.selverix.transform.template;

import com.selverix.transform.tree.Field;

public class GroupFunction extends Function
{
    
    /** 组运算SUM */
    public final static int SUM = 0;
    /** 组运算AVG */
    public final static int AVG = 1;
    /** 组运算COUNT */
    public final static int COUNT = 2;
    /** 组运算MAX */
    public final static int MAX = 3;
    /** 组运算MIN */
    public final static int MIN = 4;
    /** 非null域记数 */
    public final static int COUNTING = 5;
    
    /** 记录 */
    public int count = 0;
    /** 和 */
    public double sum = 0.0;
    /** 最小值 */
    public double min = Double.MAX_VALUE;
    /** 最大值 */
    public double max = -Double.MAX_VALUE;
    
    protected Field gField  = null;
    protected int gType  = -1;
    /**
     * When true, a null or blank value still counts for AVG, COUNT, MAX, MIN and COUNTING, and it
     * enters the numeric cases as 0.0.
     */
    private boolean inNull ;
    
    /**
     * Copies the type, field and null flag, and takes the context from the field. The running count is carried over only for
     * COUNTING. Every other accumulator restarts from its initial value.
     */
    public GroupFunction(GroupFunction old){
        gField = old.getGField();
        gType = old.getGType();
        inNull = old.getInNull();
        // gField must already be assigned, because calcContext reads it.
        calcContext();
        if(gType == COUNTING)
            count = old.count;
    }
    
    public GroupFunction(int gType, Field gField, boolean inNull) throws Exception
    {
        this.gType = gType;
        this.gField = gField;
        this.inNull = inNull;
        calcContext();
    }
    
    private void calcContext(){
       context = gField.getContext();
       contextStr = gField.getContextStr();
    }
    
    public boolean isConstant()
    {
        return false;
    }
    
    public String dump(){
        StringBuffer sb = new StringBuffer();
        sb.append("[Function name=" + name + " context=" + contextStr);
        sb.append("]\n");
        return sb.toString();
    }
    
    
    /**
     * A null or blank string counts as null; otherwise only the four numeric types parse it, so a
     * non-numeric value throws NumberFormatException there but is simply counted by COUNT and
     * COUNTING. Example for AVG over "4", "" and "6": with inNull false, sum is 10 and count is 2,
     * giving 5.0; with inNull true, count is 3, giving 3.3333333333333335.
     */
    public void groupProcess(String strValue) throws Exception
    {
        boolean isNotNull = true;
        double value = 0.0;
        
        if(strValue == null || strValue.trim().length() ==0)
            isNotNull = false;
        else{
            if(gType == SUM || gType == AVG || gType == MAX || gType == MIN)
                value = Double.parseDouble(strValue);
        }
        
        switch(gType)
        {
        case SUM:
            // A null value adds 0.0 here whatever inNull is, so it never changes the sum.
            sum = sum + value;
            break;
        case AVG:
            if(isNotNull || inNull ){
                sum = sum + value;
                count ++;
            }
            break;
        case COUNT:
            if(isNotNull || inNull ){
                count ++;
            }
            break;
        case MAX:
            if(isNotNull || inNull ){
                max = (max > value) ? max : value;
            }
            break;
        case MIN:
            if(isNotNull || inNull ){
                min = (min < value) ? min : value;
            }
            break;
        case COUNTING:
            if(isNotNull || inNull ){
                count ++;
            }
            break;
        default:
            break; 
        }
        return;
    }
    
    public Object callMethod()
    {
        String ret = null;
        
        switch(gType)
        {
        case SUM:
            ret = Double.toString(sum);
            break;
        case AVG:
            // If no value was accepted, this is 0.0 / 0 and the result is "NaN".
            ret = Double.toString(sum / count);
            break;
        case COUNT:
            ret = Integer.toString(count);
            break;
        case MAX:
            ret = Double.toString(max);
            break;
        case MIN:
            ret = Double.toString(min);
            break;
        case COUNTING:
            ret = Integer.toString(count);
            break;
        // An unknown gType leaves ret null, so getValue also returns null.
        default:
            break; 
        }
        
        return ret;
    }
    
    public String getValue(){
        return (String)callMethod();
    }
    
    public final int getGType(){
        return gType;
    }
    
    public final Field getGField(){
        return gField;
    }
    
    public final boolean getInNull(){
        return inNull;
    }
    
    public int getCount(){
        return count;
    }
    
    public String getName()
    {
        String ret = null;
        
        switch(gType)
        {
        case SUM:
            ret = "SUM";
            break;
        case AVG:
            ret = "AVG";
            break;
        case COUNT:
            ret = "COUNT";
            break;
        case MAX:
            ret = "MAX";
            break;
        case MIN:
            ret = "MIN";
            break;
        case COUNTING:
            ret = "COUNTING";
            break;
        default:
            break; 
        }
        return ret;
    }
 
}
