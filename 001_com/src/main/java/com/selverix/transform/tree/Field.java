/*
 * Represents a reference to a value in a tree, identified by a name, a list of context steps, an
 * attribute flag and an Integer context key that ContextUtil computes from those parts. Values are
 * read from and registered in shared maps keyed by that Integer, so fields with the same key share
 * one value. A field with no name is a constant and keeps its own value. The class also renders
 * the reference for display and for expressions, orders fields by value, and clones with its own
 * copy of the context list.
 */
package com.selverix.transform.tree;

import com.selverix.transform.TransformException;
import com.selverix.transform.util.expression.ContextUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Field extends SimpleField implements Comparable, Cloneable
{

    /**
     * A null name marks a constant; constructors compare name with == against this, which here is
     * a null test.
     */
    public static final String EMPTY_FIELD_NAME = null;
    public static final String EMPTY_FIELD_CONTEXT = null;
    public static final String EMPTY_FIELD_VALUE = "";
    public static final Integer NONE_CONTEXT = new Integer(-1);

    // data members
    protected String name = null;
    protected List contextStr = null;
    protected Integer context = null;
    protected boolean isAttribute = false;
    protected boolean isConstant = false;


    protected Field()
    {
    }


    /**
     * Parses a path such as "/a/b/c": ContextUtil fills the context list and the name and returns
     * whether it names an attribute. An empty name makes the field a constant.
     */
    public Field(String str)
    {
        contextStr = new ArrayList();

        StringBuffer tmpSb = new StringBuffer();
        isAttribute = ContextUtil.getNameAndContext
                         (str,
                          contextStr,
                          tmpSb);

        if (tmpSb.length() > 0) {
            name = tmpSb.toString();
        } else {
            isConstant = true;
        }

        // A string with no context steps that does not start with "/" keeps a null context list,
        // unlike a rooted path, which keeps an empty list.
        if ((contextStr.size() == 0) && !str.startsWith("/")) {
            contextStr = null;
        }

        // Backslash escapes are removed from the name before hashing, and only in that case is the
        // extra false argument passed to calcHashCode.
        if ((name != null) && (name.indexOf('\\') != -1)) {
            name = filter(name);
            context = ContextUtil.calcHashCode(contextStr, name, isAttribute, false);

        } else {
            context = ContextUtil.calcHashCode(contextStr, name, isAttribute);
        }
    }


    /**
     * A null name makes a constant, and its context key is still computed from the list.
     */
    public Field(String name, List str, boolean isA)
    {
        this.name = name;
        this.isAttribute = isA;
        this.contextStr = str;
        if (name == null) {
            isConstant = true;
            context = ContextUtil.calcHashCode(contextStr, null, isA);
        } else {
            context = ContextUtil.calcHashCode(contextStr, name, isA);
        }
    }


    /**
     * isNewValue is false here and in the next constructor, and true in the constructor taking
     * both a value and a context.
     */
    public Field(String name, Integer context)
    {
        this.name = name;
        this.context = context;
        isNewValue = false;
        if (name == EMPTY_FIELD_NAME) {
            isConstant = true;
        }
    }

    public Field(String name, String value)
    {
        this.name = name;
        this.value = value;
        isNewValue = false;
        if (name == EMPTY_FIELD_NAME) {
            isConstant = true;
        }
    }


    public Field(String name, String value, Integer context)
    {
        this.name = name;
        this.value = value;
        isNewValue = true;
        this.context = context;
        if (name == EMPTY_FIELD_NAME) {
            isConstant = true;
        }
    }

    /**
     * Two fields are equal when name, context key and value all match, with nulls counting as
     * equal to each other.
     */
    public boolean equals(Object o)
    {
       if(o instanceof Field){
            Field f = (Field) o;
            return Objects.equals(name, f.name) && Objects.equals(context, f.context)
                    && Objects.equals(value, f.value);
        }
        return super.equals(o);
    }

    public void setContext(Integer context)
    {
        this.context = context;
    }


    public Integer getContext()
    {
        return context;
    }


    public void setName(String name)
    {
        this.name = name;
    }


    public String getName()
    {
        return name;
    }


    public void setContextStr(List str)
    {
        this.contextStr = str;
    }


    public List getContextStr()
    {
        return contextStr;
    }


    public boolean isAttribute()
    {
        return isAttribute;
    }


    public boolean isConstant()
    {
        return isConstant;
    }


    public boolean testConstant()
    {
        return isConstant;
    }


    /**
     * A null map or a missing entry leaves the current value unchanged.
     */
    public void setValue(Map valueMap)
    {
        if (valueMap == null) {
            return;
        }

        String found = (String) valueMap.get(context);
        if (found != null) {
            value = found;
        }
    }
    
    /**
     * Constants skip the map lookup and return their own value.
     */
    public String getValueWithMap(Map valueMap) throws TransformException
    {
	    if (!isConstant)
	    {
    		setValue(valueMap);
    	}
    	
        return value;
    }


    /**
     * Registers this field's context key with an empty value when it is absent, so later lookups
     * find an entry; an existing value is never overwritten.
     */
    public void setValueMap(Map valueMap)
    {
        if (valueMap == null) {
            return;
        }

        // The Field which is constant should not be put in value-map.
        if (isConstant) {
            return;
        }

        String found = (String) valueMap.get(context);
        if (found == null) {
            valueMap.put(context, Field.EMPTY_FIELD_VALUE);
        }
    }


    /**
     * Constants render as their value in single quotes, so abc becomes 'abc'; other fields render
     * as their bare name.
     */
    public String getPreStr()
    {
        String rc = value;

        if (isConstant()) {
            StringBuffer buffer = new StringBuffer(value.length() + 2);
            buffer.append('\'').append(value).append('\'');
            rc = buffer.toString();
        } else {
            rc = name;
        }

        return rc;
    }

    public boolean isNestingFunction()
    {
        return false;
    }

    public String getDisplayStr()
    {
        StringBuffer sb = new StringBuffer(50);
        sb.append(ContextUtil.makeContextStr(contextStr));

        if (isAttribute()) {
            sb.append('@').append(name);
        } else {
            sb.append('/').append(name);
        }
        return sb.toString();
    }


    /**
     * Orders by value text. Returns 0 when this value is null, when the other object is not a
     * Field, or when reading the other value fails.
     */
    public int compareTo(Object o)
    {
        try {
            if ((o instanceof Field) && (value != null)) {
                return value.compareTo(((Field)o).getValue());
            } else {
                return 0;
            }
        } catch(TransformException te) {
            return 0;
        }
    }

    /**
     * The context list is copied, so editing a clone's list leaves the original untouched; the
     * copy requires contextStr to be an ArrayList.
     */
    public Object clone() throws CloneNotSupportedException
    {
        Field clonedField = (Field) super.clone();
        if (contextStr != null) {
            clonedField.contextStr = (List) ((ArrayList)contextStr).clone();
        }
        return clonedField;
    }


    public String dump()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("[Field name=" + name + 
            " context=" + 
            ContextUtil.makeContextStr(contextStr) + 
            " int=" + 
            context + 
            ((value != null)?
               " value="+value:"") 
            + "]\n");
        return sb.toString();
    }

    public String dumpStr()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("name: "+name);
        return sb.toString();
    }

    private static void print( Object str )
    {
    }

    /**
     * Writes the message to standard output with a fixed prefix.
     */
    private static void debug( Object str )
    {
        System.out.println( "<D>Field.java: " + str );
    }

    /**
     * Each backslash is dropped and the next character is kept as is, so a\.b becomes a.b and a\\b
     * becomes a\b.
     */
    private String filter( String name )
    {
        String tmpName = name;
        if ( (tmpName != null) && (tmpName.indexOf('\\') != -1) ) {
            int len = tmpName.length();
            StringBuffer sb = new StringBuffer(len);
            char c;
            for ( int i=0; i<len; i++ ) {
                c = tmpName.charAt(i);
                if ( c == '\\' ) {
                    c = tmpName.charAt(++i);
                    sb.append(c);
                } else {
                    sb.append(c);
                }
            }
            tmpName = sb.toString();
        }
        return tmpName;
    }

    /**
     * Shows that renaming a clone leaves the original's name unchanged.
     */
    public static void main( String[] args )
        throws Exception
    {
        Field field = new Field("/a/b/c");
        Field clonedField = (Field)field.clone();

        debug(field.dumpStr());
        debug(clonedField.dumpStr());

        debug("---- after modify ----");

        clonedField.setName("e");
        debug(field.dumpStr());
        debug(clonedField.dumpStr());

    }
}
