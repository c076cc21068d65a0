/*
 * Models one node of an editable XML-like tree: an element, attribute, comment, text content or
 * CDATA section. Each node carries a name, label, alias, namespace, text, a child list and
 * parallel attribute name and value lists. The caption inherited from CaptionNode is what the tree
 * shows. setNodeType replaces that caption with a resource string for comment, content and CDATA
 * nodes, while getValidName and fixName check and repair it against XML naming rules through
 * JDOM's Verifier. Changing the required flag also marks the node dirty.
 */
package com.selverix.transform.gui.tree;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Namespace;
import org.jdom.Verifier;

import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.tree.CaptionNode;

public class BaseNode extends CaptionNode {
    public static final int ELEMENT_TYPE = 0;
    public static final int ATTRIBUTE_TYPE = 1;
    public static final int COMMENT_TYPE = 2;
    public static final int CONTENT_TYPE = 3;
    public static final int CDATA_TYPE = 4;
    public static final int PARENT_TYPE = 5;
    public static final int LAST_TYPE = 5;

    protected int nodeType;
    protected String name;
    protected String label;
    protected String alias;
    protected Namespace namespace;
    protected String text;
    protected List children;
    protected List attributeNames;
    protected List attributeValues;
    protected boolean required = false;
    protected boolean dirty = false;

    /**
     * Leaves every field at its default and skips setNodeType, so a subclass using it must set
     * nodeType and caption itself.
     */
    protected BaseNode() {
    }

    public BaseNode(int nodeType) {
        this(nodeType, null, null);
    }

    public BaseNode(int nodeType, String label) {
        this(nodeType, label, null);
    }

    /**
     * The label argument becomes the CaptionNode caption, and the label field stays null until
     * setLabel is called. setNodeType runs after super because for comment, content and CDATA
     * types it overwrites that caption.
     */
    public BaseNode(int nodeType, String label, String name) {
        super(label);
        setNodeType(nodeType);
        setName(name);
    }

    public BaseNode(int nodeType, String label, Namespace namespace, List children) {
        this(nodeType, label, null, namespace, children);
    }

    public BaseNode(int nodeType, String label, String name, Namespace namespace, List children) {
        this(nodeType, label, name);
        setNamespace(namespace);
        setChildren(children);
    }

    /**
     * The child and attribute lists are new lists holding the same element objects, so adding or
     * removing entries on the copy leaves the source's lists unchanged. Reading the source's
     * children through getChildren creates an empty list on the source if it had none.
     */
    public BaseNode(BaseNode oldObject) {
        super(oldObject);
        this.nodeType = oldObject.nodeType;
        this.name = oldObject.name;
        this.label = oldObject.label;
        this.alias = oldObject.alias;
        this.namespace = oldObject.getNamespace();
        this.text = oldObject.text;
        this.children = new ArrayList();
        this.children.addAll( oldObject.getChildren() );

        // A null attribute list stays null in the copy, which keeps hasAttributes false.
        if (oldObject.attributeNames != null) {
            this.attributeNames = new ArrayList();
            this.attributeNames.addAll(oldObject.attributeNames);
        }
        if (oldObject.attributeValues != null) {
            this.attributeValues = new ArrayList();
            this.attributeValues.addAll(oldObject.attributeValues);
        }

        this.required = oldObject.required;
        this.dirty = oldObject.dirty;
    }

    /**
     * Rejects any code outside 0 to 4, including PARENT_TYPE, with IllegalArgumentException and
     * leaves the node unchanged. Element and attribute nodes keep their current caption.
     */
    public void setNodeType(int nodeType) {
        if (nodeType != ELEMENT_TYPE
            && nodeType != ATTRIBUTE_TYPE
            && nodeType != COMMENT_TYPE
            && nodeType != CONTENT_TYPE
            && nodeType != CDATA_TYPE) {
            throw new IllegalArgumentException(
                "type should be one of ELEMENT_TYPE, ATTRIBUTE_TYPE, COMMENT_TYPE, CONTENT_TYPE and CDATA_TYPE."
                + " type=" + nodeType );
        } else {
            if (nodeType == COMMENT_TYPE) {
                caption = GuiResources.getDefaultString("nodeCommentLabel");
            } else if (nodeType == CONTENT_TYPE) {
                caption = GuiResources.getDefaultString("nodeContentLabel");
            } else if (nodeType == CDATA_TYPE) {
                caption = GuiResources.getDefaultString("nodeCDATALabel");
            }

            this.nodeType = nodeType;
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
    
    /**
     * Both null and NO_NAMESPACE are stored as null, so callers need to test getNamespace only
     * against null.
     */
    public void setNamespace(Namespace namespace) {
        if (namespace != null && !namespace.equals(Namespace.NO_NAMESPACE)) {
            this.namespace = namespace;
        } else {
            this.namespace = null;
        }
    }

    public void setText(String text) {
        this.text = text;
    }
    
    /**
     * Reuses this node's own list instead of storing the argument, so later changes to the
     * caller's list are not seen. A null argument leaves the node with no children.
     */
    public void setChildren(List list) {
        if (this.children == null) {
            this.children = new ArrayList();
        }
        this.children.clear();
        if (list != null) {
            this.children.addAll(list);
        }
    }

    /**
     * Each list is replaced only when its argument is non-null and non-empty. Passing null or an
     * empty list keeps the previous names or values rather than clearing them.
     */
    public void setAttributes(List names, List values) {
        if (names != null && names.size() > 0) {
            this.attributeNames = new ArrayList();
            this.attributeNames.addAll(names);
        }
        if (values != null && values.size() > 0) {
            this.attributeValues = new ArrayList();
            this.attributeValues.addAll(values);
        }
    }

    public int getNodeType() {
        return nodeType;
    }

    public String getTypeName() {
        return getTypeLabel(nodeType);
    }

    /**
     * Any code without a case, such as 6, yields the literal Unknown instead of a resource string.
     */
    public static String getTypeLabel(int type) {
        String key = null;
        switch (type) {
            case ELEMENT_TYPE:
                key = "treeNodeElement";
                break;
            case ATTRIBUTE_TYPE:
                key = "treeNodeAttribute";
                break;
            case COMMENT_TYPE:
                key = "treeNodeComment";
                break;
            case CONTENT_TYPE:
                key = "treeNodeContent";
                break;
            case CDATA_TYPE:
                key = "treeNodeCDATA";
                break;
            case PARENT_TYPE:
                key = "treeNodeParent";
                break;
        }

        return key == null ? "Unknown" : GuiResources.getDefaultString(key);
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public String getAlias() {
        return alias;
    }

    /**
     * Uses label if it is non-empty, else alias if it is non-empty, else name, then trims the
     * result. With an empty label and alias " id " the result is "id"; with all three null it is
     * the empty string.
     */
    public String getDisplayName() {
        String v = this.label != null && this.label.length() > 0 ? this.label
                : this.alias != null && this.alias.length() > 0 ? this.alias : this.name;
        if (v == null) v = "";
        return v.trim();
    }

    public Namespace getNamespace() {
        return namespace;
    }
    
    public List getChildren() {
        if (children == null) {
            children = new ArrayList();
        }
        return children;
    }

    public String getText() {
        return (text != null) ? text : "";
    }

    public List getAttributeNames() {
        return attributeNames;
    }

    public List getAttributeValues() {
        return attributeValues;
    }

    /**
     * Only the value list is checked, so a node given names but no values reports false.
     */
    public boolean hasAttributes() {
        return attributeValues != null;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isDirty() {
        return dirty;
    }

    /**
     * Every call sets dirty, even one that keeps the same value, and nothing here clears it.
     */
    public void setRequired(boolean required) {
        this.required = required;
        this.dirty = true;
    }

    /**
     * Checks the caption, not the name field. Comment, content and CDATA nodes always pass,
     * because validateName returns null for them.
     */
    public String getValidName() {
        return validateName(nodeType, caption);
    }

    // returns the verifier's error message, or null when the name is acceptable
    public static String validateName(int type, String value) {
        if ( type == BaseNode.ATTRIBUTE_TYPE ) {
            return Verifier.checkAttributeName(value);
        } else if ( type == BaseNode.ELEMENT_TYPE ) {
            return Verifier.checkElementName(value);
        }

        return null;
    }

    /**
     * Leaves a valid caption alone. Otherwise it rebuilds the caption one character at a time,
     * replacing any character whose addition makes the prefix invalid with an underscore. For the
     * element caption "1a b": "1" fails because a name cannot start with a digit, giving "_"; "_a"
     * passes; "_a " fails, giving "_a_"; and "_a_b" passes, so the caption becomes "_a_b".
     */
    public void fixName() {
        if (getValidName() == null) return;

        String newName = "";
        int length = caption == null ? 0 : caption.length();
        for (int n = 0; n < length; n++) {
            char c = caption.charAt(n);
            String text = validateName(nodeType, newName + c);
            if (text != null) {
                c = '_';
            }

            newName += c;
        }
        caption = newName;
    }

}
