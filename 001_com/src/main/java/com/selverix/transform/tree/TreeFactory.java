/*
 * Hands out Field, MagicElement and MagicAttribute instances, optionally recycling them through
 * three fixed-size static pools. Each kind has its own flag, array and count. When the flag is on,
 * a request pops the most recently freed instance and overwrites its state, or constructs a new
 * one if the pool is empty, and freeInstance pushes an instance back while fewer than 40 are held.
 * When a flag is off, requests always construct, and freeInstance ignores the instance. The
 * allocating and freeing methods are static synchronized, so all three pools share one lock on the
 * class.
 */
package com.selverix.transform.tree;

import org.jdom.Namespace;

public class TreeFactory {

    /**
     * Capacity of each pool; freed instances beyond it are simply not kept.
     */
    private final static int FIELD_POOL_SIZE = 40;
    private final static int ELEMENT_POOL_SIZE = 40;
    private final static int ATTRIBUTE_POOL_SIZE = 40;
    
    private static Field[] fieldPool = 
            new Field[FIELD_POOL_SIZE];
    
    private static MagicElement[] elementPool = 
            new MagicElement[ELEMENT_POOL_SIZE];
    
    private static MagicAttribute[] attributePool = 
        new MagicAttribute[ATTRIBUTE_POOL_SIZE];
    
    /**
     * Number of filled slots at the bottom of fieldPool; slots at or above this index are not
     * handed out.
     */
    private static int currentFieldCount = 0;
    
    private static int currentElementCount = 0;
    
    private static int currentAttributeCount = 0;
    
    /**
     * Pool flags are off by default, so instances are created fresh until the matching setter
     * turns pooling on. Turning a flag off leaves instances already pooled in their array, unused
     * until it is turned on again.
     */
    private static boolean needFieldPool = false;
    
    private static boolean needElementPool = false;
    
    private static boolean needAttributePool = false;
    
    public TreeFactory() {
    }

    public static void setFieldPoolSupport(boolean poolSupport) {
        TreeFactory.needFieldPool = poolSupport;
    }
    
    public static void setElementPoolSupport(boolean poolSupport) {
        TreeFactory.needElementPool = poolSupport;
    }
    
    public static void setAttributePoolSupport(boolean poolSupport) {
        TreeFactory.needAttributePool = poolSupport;
    }
    
    public static Field field(String name, Integer context) {
        return field(name, null, context);
    }
    
    public static Field field(String name, String value) {
        return field(name, value, Field.NONE_CONTEXT);
    }

    public static synchronized Field field(String name, String value, Integer context) {
        
        if(needFieldPool) {
            Field field = null;
            // Example: with three fields pooled, the count drops to 2 and fieldPool[2] is reused
            // with name, value and context all replaced.
            if(currentFieldCount == 0) {
                field = new Field(name, value, context);
            } else {
                field = fieldPool[--currentFieldCount];
                field.name = name;
                field.value = value;
                field.context = context;
            }
        
            return field;
        } 
        
        return new Field(name, value, context);
        
    }
    
    public static synchronized void freeInstance(Field field) {
        
        // With 40 fields already pooled, the instance is dropped and left to the garbage
        // collector.
        if(needFieldPool && currentFieldCount < FIELD_POOL_SIZE) {
            fieldPool[currentFieldCount++] = field;
        }
        
    }
    
    public static MagicElement magicElement(String name, Field field) {
        return magicElement(name, Namespace.NO_NAMESPACE, field);
    }

    public static synchronized MagicElement magicElement(String name, Namespace namespace, Field field) {
        
        if(needElementPool) {
            MagicElement element = null;
            if(currentElementCount == 0) {
                element = new MagicElement(name, namespace, field);
            } else {
                element = elementPool[--currentElementCount];
                // A reused element gets both field and zField set to the new field, and detach()
                // is called on it before it is returned.
                element.setName(name);
                element.setNamespace(namespace);
                element.field = field;
                element.zField = field;
                element.detach();
            }
        
            return element;
        } 
        
        return new MagicElement(name, namespace, field);
        
    }
    
    public static synchronized void freeInstance(MagicElement element) {
        
        if(needElementPool && currentElementCount < ELEMENT_POOL_SIZE) {
            elementPool[currentElementCount++] = element;
        }
        
    }
    
    public static MagicAttribute magicAttribute(String name, Field field) {
        return magicAttribute(name, Namespace.NO_NAMESPACE, field);
    }

    public static synchronized MagicAttribute magicAttribute(String name, Namespace namespace, Field field) {
        
        if(needAttributePool) {
            MagicAttribute attribute = null;
            if(currentAttributeCount == 0) {
                attribute = new MagicAttribute(name, namespace, field);
            } else {
                attribute = attributePool[--currentAttributeCount];
                attribute.setName(name);
                attribute.setNamespace(namespace);
                attribute.field = field;
                attribute.zField = field;
                attribute.detach();
            }
        
            return attribute;
        } 
        
        return new MagicAttribute(name, namespace, field);
        
    }
    
    public static synchronized void freeInstance(MagicAttribute attribute) {
        
        if(needAttributePool && currentAttributeCount < ATTRIBUTE_POOL_SIZE) {
            attributePool[currentAttributeCount++] = attribute;
        }
        
    }
    
}
