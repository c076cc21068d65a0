package com.selverix.transform.tree;

import java.util.Map;

public class Variable extends Field {
    
    protected Map varMapRef;

    protected Variable() {
        varMapRef = null;
    }
    
    /**
     * @param varName The name of the variable, case is important
     * @param ref Map that is capable to deliver the values
     */
    public Variable(String varName, Map ref) {
        name = varName;
        varMapRef = ref;
        context = Field.NONE_CONTEXT;
    }

    /**
     * Looks the name up in the map on every call, so later changes to the map show through. A
     * missing key yields null, and the map values must be Strings.
     */
    public String getValue() {
        value = (String)varMapRef.get(name);
        return value;
    }
    
    public boolean isConstant() {
        return false;
    }
    
    private static void print(Object str) {
        System.out.println(str);
    }
    
    private static void debug(Object str) {
        System.out.println(str);
    }
    
    public static void main(String[] args) {
        
    }
    
}
