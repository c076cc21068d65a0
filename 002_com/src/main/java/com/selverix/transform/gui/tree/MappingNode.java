/*
 * Adds a mapping to the tree node: a kind code from NONE to FUNCTION, a value, and optional
 * function properties. valueToString renders the value as a source path, a function expression or
 * a constant string. Two constructors build nodes from a source link definition or from another
 * mapping node, and set the node type to NONE when a given FormatNode does not support it.
 * setMapping checks the kind and drops empty constants.
 */
package com.selverix.transform.gui.tree;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Namespace;

import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.transform.gui.model.FormatNode;

public class MappingNode extends BaseNode {
    public static final int NONE = 0;
    public static final int COPY_OF = 1;
    public static final int VALUE_OF = 2;
    public static final int CONSTANT = 3;
    public static final int FUNCTION = 4;

    private int mappingType = NONE;
    private Object mappingValue = null;
    private ElementProperties function;

    public MappingNode(int nodeType) {
        super(nodeType);
    }

    public MappingNode(int nodeType, String label) {
        super(nodeType, label);
    }

    public MappingNode(int nodeType, String label, String name) {
        super(nodeType, label, name);
    }

    public MappingNode(int nodeType, String label, Namespace namespace, List children) {
        super(nodeType, label, namespace, children);
    }

    public MappingNode(int nodeType, String label, String name, Namespace namespace, List children) {
        super(nodeType, label, name, namespace, children);
    }

    /**
     * Starts from BaseNode's empty constructor, so setNodeType's check and caption defaults do not
     * run. Type, caption and name are copied directly, and label and alias stay null. An
     * unsupported type becomes NONE, which is 0 and equal to ELEMENT_TYPE. Without forCopy the
     * namespace stays null and the children list is created empty on the first getChildren call.
     */
    public MappingNode(LinkDef sourceNodeObject, FormatNode data, boolean forCopy) {
        this.nodeType = sourceNodeObject.getNodeType();
        if (data != null && !data.isSupportedType(nodeType)) {
            this.nodeType = NONE;
        }
        this.caption = sourceNodeObject.getCaption();
        this.name = sourceNodeObject.getName();

        if (forCopy) {
            this.namespace = sourceNodeObject.getNamespace();
            this.children = new ArrayList();
            this.children.addAll(sourceNodeObject.getChildren());
        }
    }

    /**
     * The mapping value is shared by reference. The function properties get a separate
     * ElementProperties instance built from the original.
     */
    public MappingNode(MappingNode targetNodeObject, FormatNode data) {
        super(targetNodeObject);
        if (data != null && !data.isSupportedType(nodeType)) {
            this.nodeType = NONE;
        }
        this.mappingType = targetNodeObject.mappingType;
        this.mappingValue = targetNodeObject.mappingValue;
        if (targetNodeObject.function != null) {
            this.function = new ElementProperties(targetNodeObject.function);
        }
    }

    /**
     * An unknown kind throws IllegalArgumentException before any field changes. For CONSTANT the
     * value must be a String: an empty one resets the mapping to NONE with a null value. A null or
     * non-String value throws after the fields are already set.
     */
    public void setMapping(int mappingType, Object mappingValue) {
        if (mappingType != NONE
            && mappingType != COPY_OF
            && mappingType != VALUE_OF
            && mappingType != CONSTANT
            && mappingType != FUNCTION) {
            throw new IllegalArgumentException(
                "mapping type should be one of NONE, COPY_OF, VALUE_OF, CONSTANT and FUNCTION."
                + " mappingType=" + mappingType);
        } else {
            this.mappingType = mappingType;
            this.mappingValue = mappingValue;
        }

        if (mappingType == CONSTANT) {
            if (((String) mappingValue).length() == 0) {
                this.mappingType = NONE;
                this.mappingValue = null;
            }
        }
    }

    public void setFunction(ElementProperties function) {
        this.function = function;
    }

    public int getMappingType() {
        return mappingType;
    }

    public String getMappingTypeName() {
        return getMappingTypeLabel(mappingType);
    }

    public static String getMappingTypeLabel(int mappingType) {
        String key = null;
        switch (mappingType) {
            case COPY_OF:
                key = "mappingTypeCopyOf";
                break;
            case VALUE_OF:
                key = "mappingTypeValueOf";
                break;
            case CONSTANT:
                key = "mappingTypeConstant";
                break;
            case FUNCTION:
                key = "mappingTypeFunction";
                break;
        }

        return key == null ? "Unknown" : GuiResources.getDefaultString(key);
    }

    public Object getMappingValue() {
        return mappingValue;
    }

    public String getDisplayValue() {
        return valueToString(mappingValue);
    }

    public String getDisplayValue(int maxLength) {
        return valueToString(mappingValue, maxLength);
    }

    public static String valueToString(Object value) {
        return valueToString(value, 44);
    }

    /**
     * The result can exceed maxLength by three characters. With the default of 44, a 50-character
     * constant becomes its first 44 characters plus "...", 47 in all. Source nodes leave
     * truncation to getPathWithLimit. Null, other types and functions whose conversion throws all
     * give Unknown.
     */
    public static String valueToString(Object value, int maxLength) {
        String str = "Unknown";
        if (value instanceof SourceNode) {
            SourceNode sourceNode = (SourceNode) value;
            str = sourceNode.getPathWithLimit(maxLength);
        } else if (value instanceof FunctionNode) {
            FunctionNode functionNode = (FunctionNode) value;
            try {
                str = TargetNode.functionToString(functionNode.toFunction());
                if (str.length() > maxLength) {
                    str = str.substring(0, maxLength).concat("...");
                }
            } catch (Exception ex) {
            }
        } else if (value instanceof String) {
            str = (String) value;
            if (str.length() > maxLength) {
                str = str.substring(0, maxLength).concat("...");
            }
        }

        return str;
    }

    /**
     * Creates the properties on first use and keeps them, whereas getFunction can return null.
     */
    public ElementProperties getOrCreateFunction() {
        if (function == null) function = new ElementProperties();
        return function;
    }

    public ElementProperties getFunction() {
        return function;
    }

}
