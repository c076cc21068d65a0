package com.selverix.transform.gui.tree;

import com.selverix.transform.tree.MagicProperties;
import com.selverix.transform.gui.model.IntValue;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Contains the properties of a tree element.
 */
public class ElementProperties {

    /**
     * These constants are not referenced anywhere else in this class.
     */
    public static final String OPERATION_INSERT = "INSERT";
    public static final String OPERATION_UPDATE = "UPDATE";

    /**
     * Local name of the element.
     */
    private String name;
    /**
     * Default value assigned to the element.
     */
    private String defaultValue;
    /**
     * List of the primary keys of this element.
     */
    private List primaryKeys;
    /**
     * List of the columns associated with this element.
     */
    private transient List columns;
    /**
     * List of the foreign keys used by the element.
     */
    private List foreignKeys;
    /**
     * List of the output filters assigned to this element.
     */
    private transient List filters;
    /**
     * Indicates the default sort order for the transformed data: "ASCEND" or
     * "DESCEND".
     */
    private String sortOrder;
    /**
     * Index flag of the element ("TRUE" or "FALSE").
     */
    private String indexed;
    /**
     * List of the unique keys assigned to the element.
     */
    private List uniqueKeys;
    /**
     * List of the sorted columns.
     */
    private transient List sortedColumns;
    /**
     * Comment assigned to the element.
     */
    private String comment;
    /**
     * Type of the element.
     */
    private SourceNode type;
    /**
     * The alias name of the table.
     */
    private transient String alias;
    /**
     * The table name.
     */
    private String tableName;
    /**
     * Name of the SQL type to use.
     */
    private String sqlType;
    /**
     * List of the indexes for the element.
     */
    private List indexes;
    /**
     * List of the references of the element.
     */
    private List references;
    /**
     * Indicates whether the element is enabled or disabled.
     */
    private boolean enabled;
    /**
     * The ON UPDATE clause of the foreign key.
     */
    private String onUpdate;
    /**
     * The ON DELETE clause of the foreign key.
     */
    private String onDelete;
    /**
     * Defines node mapping for this element.
     */
    private IntValue nodeMapping;
    /**
     * Weight of the element.
     */
    private double weight;

    /**
     * The four key lists start empty and non-null. The columns, filters, sortedColumns, alias and
     * references fields stay null until they are set.
     */
    public ElementProperties() {
        super();

        name = "";
        defaultValue = null;
        primaryKeys = new ArrayList();
        foreignKeys = new ArrayList();
        sortOrder = "ASCEND";
        indexed = null;
        uniqueKeys = new ArrayList();
        comment = "";
        type = null;
        tableName = null;
        sqlType = "VARCHAR";
        indexes = new ArrayList();
        enabled = false;
        onUpdate = null;
        onDelete = null;
        // Integer.MIN_VALUE is the starting mapping value, and this IntValue instance belongs to
        // this object only.
        nodeMapping = new IntValue(Integer.MIN_VALUE);
        // Double.MIN_VALUE is the smallest positive double, about 4.9e-324, not the most negative
        // one. A fresh element therefore compares as greater than 0.0.
        weight = Double.MIN_VALUE;
    }

    /**
     * Copy constructor.
     * 
     * @param properties
     */
    @SuppressWarnings("unchecked")
    public ElementProperties(ElementProperties properties) {
        super();

        name = properties.name;
        defaultValue = properties.defaultValue;
        primaryKeys = new ArrayList();
        primaryKeys.addAll(properties.primaryKeys);
        foreignKeys = new ArrayList();
        foreignKeys.addAll(properties.foreignKeys);
        sortOrder = properties.sortOrder;
        indexed = properties.indexed;
        uniqueKeys = new ArrayList();
        uniqueKeys.addAll(properties.uniqueKeys);
        comment = properties.comment;
        type = properties.type;
        tableName = properties.tableName;
        sqlType = properties.sqlType;
        indexes = new ArrayList();
        indexes.addAll(properties.indexes);
        enabled = properties.enabled;
        onUpdate = properties.onUpdate;
        onDelete = properties.onDelete;
        nodeMapping = properties.nodeMapping;
        weight = properties.weight;
    }

    /**
     * This is like the copy constructor, except that the four key lists are rebuilt from the
     * children of node by name. The entries then point at the nodes under node, not at the
     * source's nodes. Fields not copied here stay null, as in the copy constructor.
     */
    @SuppressWarnings("unchecked")
    public ElementProperties(ElementProperties properties, TargetNode node) {
        super();

        name = properties.name;
        defaultValue = properties.defaultValue;
        primaryKeys = new ArrayList();
        copyMatchingChildren(primaryKeys, properties.primaryKeys, node);
        foreignKeys = new ArrayList();
        copyMatchingChildren(foreignKeys, properties.foreignKeys, node);
        sortOrder = properties.sortOrder;
        indexed = properties.indexed;
        uniqueKeys = new ArrayList();
        copyMatchingChildren(uniqueKeys, properties.uniqueKeys, node);
        comment = properties.comment;
        type = properties.type;
        tableName = properties.tableName;
        sqlType = properties.sqlType;
        indexes = new ArrayList();
        copyMatchingChildren(indexes, properties.indexes, node);
        enabled = properties.enabled;
        onUpdate = properties.onUpdate;
        onDelete = properties.onDelete;
        nodeMapping = properties.nodeMapping;
        weight = properties.weight;
    }

    /**
     * Copies the children of the given node of type 0 or 1 with names matching
     * the specified old keys to the given collection.
     * 
     * @param keys one of the four "keys" properties (primary keys, foreign keys,
     *             unique keys, indexes).
     */
    private void copyMatchingChildren(List keys, List oldKeys, TargetNode node) {
        // Results follow the order of oldKeys, then the child order of node. An old key with no
        // matching child is dropped. Several children with the same name are all added. A name
        // repeated in oldKeys adds its matches again.
        for (Iterator iter = oldKeys.iterator(); iter.hasNext();) {
            TargetNode old = (TargetNode) iter.next();
            String name = old.getName();
            for (Enumeration enumeration = node.children(); enumeration.hasMoreElements();) {
                TargetNode key = (TargetNode) enumeration.nextElement();
                int type = key.getNodeType();
                // Children of any other node type are skipped even when their names match.
                if ((type == BaseNode.ATTRIBUTE_TYPE || type == BaseNode.ELEMENT_TYPE) && key.getName().equals(name)) {
                    keys.add(key);
                }
            }
        }
    }

    /**
     * The key lists always start empty here and are not taken from properties. The column, filter,
     * sorted-column and reference lists are stored as returned, with no copy made here. Name and
     * comment are not trimmed here, unlike in their setters.
     */
    public ElementProperties(MagicProperties properties) {
        super();

        name = properties.getFilter();
        defaultValue = properties.getEliminate();
        primaryKeys = new ArrayList();
        columns = properties.getUniqueKeysString();
        foreignKeys = new ArrayList();
        filters = properties.getSortKeysString();
        sortOrder = properties.getSortType();
        indexed = properties.getLoop();
        uniqueKeys = new ArrayList();
        sortedColumns = properties.getAggKeysString();
        comment = properties.getVisible();
        type = null;
        alias = properties.getMatchString();
        tableName = properties.getQuery();
        sqlType = properties.getDataType();
        indexes = new ArrayList();
        references = properties.getWhereKeysString();
        enabled = properties.getStaticField();
        onUpdate = properties.getContextRef();
        onDelete = properties.getUnitRef();
        nodeMapping = new IntValue(properties.getDecimal());
        weight = properties.getScale();
    }

    /**
     * Returns the local name of the element.
     */
    public String getName() {
        return name;
    }

    /**
     * Return the default value assigned to the element.
     */
    public String getDefaultValue() {
        return defaultValue;
    }

    /**
     * Returns the list of the primary keys of this element.
     */
    public List getPrimaryKeys() {
        return primaryKeys;
    }

    /**
     * Returns the list of the columns associated with this element.
     */
    public List getColumns() {
        return columns;
    }

    /**
     * Returns the list of the foreign keys used by the element.
     */
    public List getForeignKeys() {
        return foreignKeys;
    }

    /**
     * Returns the list of the output filters assigned to this element.
     */
    public List getFilters() {
        return filters;
    }

    /**
     * Returns the default sort order for the transformed data: "ASCEND" or
     * "DESCEND".
     */
    public String getSortOrder() {
        return sortOrder;
    }

    /**
     * Returns the index flag of the element.
     */
    public String getIndexed() {
        return indexed;
    }

    /**
     * Returns the list of the unique keys assigned to the element.
     */
    public List getUniqueKeys() {
        return uniqueKeys;
    }

    /**
     * Returns the list of the sorted columns.
     */
    public List getSortedColumns() {
        return sortedColumns;
    }

    /**
     * Returns the comment assigned to the element.
     */
    public String getComment() {
        return comment;
    }

    /**
     * Returns the type of the element.
     */
    public SourceNode getType() {
        return type;
    }

    /**
     * Returns the list of the indexes for the element.
     */
    public List getIndexes() {
        return indexes;
    }

    /**
     * Returns the list of the references of the element.
     */
    public List getReferences() {
        return references;
    }

    /**
     * Returns the alias name of the table.
     */
    public String getAlias() {
        return alias;
    }

    /**
     * Returns the table name.
     */
    public String getTableName() {
        return tableName;
    }

    /**
     * Returns the name of the SQL type to use.
     */
    public String getSqlType() {
        return sqlType;
    }

    /**
     * Indicates whether the element is enabled or disabled.
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Returns the ON UPDATE clause of the foreign key.
     */
    public String getOnUpdate() {
        return onUpdate;
    }

    /**
     * Returns the ON DELETE clause of the foreign key.
     */
    public String getOnDelete() {
        return onDelete;
    }

    /**
     * Returns the node mapping for this element.
     */
    public IntValue getNodeMapping() {
        return nodeMapping;
    }

    /**
     * Returns the weight of the element.
     */
    public double getWeight() {
        return weight;
    }

    /**
     * Sets the local name of the element.
     * 
     * @param name
     */
    public void setName(String name) {
        // After this call the name is never null. For example, " id " becomes "id".
        if (name == null) {
            this.name = "";
        } else {
            this.name = name.trim();
        }
    }

    /**
     * Sets the default value assigned to the element. The specified value might
     * be <code>null</code>.
     * 
     * @param defaultValue
     */
    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    /**
     * Sets the list of the primary keys of this element.
     * 
     * @param primaryKeys
     */
    public void setPrimaryKeys(List primaryKeys) {
        // The passed list's entries are copied into the existing list, so a list obtained earlier
        // from getPrimaryKeys sees the change. A null argument just empties it. setForeignKeys and
        // setUniqueKeys follow the same rule.
        this.primaryKeys.clear();
        if (primaryKeys != null) {
            this.primaryKeys.addAll(primaryKeys);
        }
    }

    /**
     * Sets the list of the columns associated with this element.
     * 
     * @param columns
     */
    public void setColumns(List columns) {
        this.columns = columns;
    }

    /**
     * Sets the list of the foreign keys used by the element.
     * 
     * @param foreignKeys
     */
    public void setForeignKeys(List foreignKeys) {
        this.foreignKeys.clear();
        if (foreignKeys != null) {
            this.foreignKeys.addAll(foreignKeys);
        }
    }

    /**
     * Sets the list of the output filters assigned to this element.
     * 
     * @param filters
     */
    public void setFilters(List filters) {
        this.filters = filters;
    }

    /**
     * Sets the default sort order for the transformed data: "ASCEND" or
     * "DESCEND". Other values are ignored.
     * 
     * @param sortOrder
     */
    public void setSortOrder(String sortOrder) {
        // A null argument throws NullPointerException. An accepted value keeps the case it was
        // passed with, so "descend" is stored in lower case.
        if (sortOrder.equalsIgnoreCase("ASCEND") || sortOrder.equalsIgnoreCase("DESCEND")) {
            this.sortOrder = sortOrder;
        }
    }

    /**
     * Sets the index flag: "TRUE", "FALSE", or <code>null</code>. Other values
     * are ignored.
     * 
     * @param indexed
     */
    public void setIndexed(String indexed) {
        // Null clears the flag. An accepted value keeps its case, so "true" is stored as "true".
        if (indexed == null) {
            this.indexed = null;
        } else if (indexed.equalsIgnoreCase("TRUE") || indexed.equalsIgnoreCase("FALSE")) {
            this.indexed = indexed;
        }
    }

    /**
     * Sets the list of the unique keys assigned to the element.
     * 
     * @param uniqueKeys
     */
    public void setUniqueKeys(List uniqueKeys) {
        this.uniqueKeys.clear();
        if (uniqueKeys != null) {
            this.uniqueKeys.addAll(uniqueKeys);
        }
    }

    /**
     * Sets the list of the sorted columns.
     * 
     * @param sortedColumns
     */
    public void setSortedColumns(List sortedColumns) {
        this.sortedColumns = sortedColumns;
    }

    /**
     * Sets the comment assigned to the element.
     * 
     * @param comment
     */
    public void setComment(String comment) {
        // After this call the comment is never null, and surrounding blanks are trimmed.
        if (comment == null) {
            this.comment = "";
        } else {
            this.comment = comment.trim();
        }
    }

    /**
     * Sets the type of the element.
     * 
     * @param type
     */
    public void setType(SourceNode type) {
        this.type = type;
    }

    /**
     * Sets the alias name of the table.
     * 
     * @param alias
     */
    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * Sets the table name.
     * 
     * @param tableName
     */
    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    /**
     * Sets the name of the SQL type to use.
     * 
     * @param sqlType
     */
    public void setSqlType(String sqlType) {
        this.sqlType = sqlType;
    }

    /**
     * Sets the list of the indexes for the element.
     * 
     * @param indexes
     */
    public void setIndexes(List indexes) {
        // Unlike the other three key setters, this stores the caller's list object itself. Later
        // changes the caller makes show up here, and null is stored as given.
        this.indexes = indexes;
    }

    /**
     * Sets the list of the references of the element.
     * 
     * @param references
     */
    public void setReferences(List references) {
        this.references = references;
    }

    /**
     * Indicates whether the element is enabled or disabled.
     * 
     * @param enabled
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Sets the ON UPDATE clause of the foreign key.
     * 
     * @param onUpdate
     */
    public void setOnUpdate(String onUpdate) {
        this.onUpdate = onUpdate;
    }

    /**
     * Sets the ON DELETE clause of the foreign key.
     * 
     * @param onDelete
     */
    public void setOnDelete(String onDelete) {
        this.onDelete = onDelete;
    }

    /**
     * Sets the node mapping for this element.
     * 
     * @param nodeMapping
     */
    public void setNodeMapping(IntValue nodeMapping) {
        this.nodeMapping = nodeMapping;
    }

    /**
     * Sets the weight of the element.
     * 
     * @param weight
     */
    public void setWeight(double weight) {
        this.weight = weight;
    }

    /**
     * Replaces the specified former child with the specified new child, in all
     * collections (primary keys, foreign keys, indexes, unique keys) it contains.
     * 
     * @param child
     * @param formerChild
     */
    public void replaceChild(DefaultMutableTreeNode child, DefaultMutableTreeNode formerChild) {
        // Entries are matched with indexOf, that is, by equals. Only the first occurrence in each
        // list is replaced, and lists without formerChild are left unchanged.
        int index = primaryKeys.indexOf(formerChild);
        if (index != -1) {
            primaryKeys.set(index, child);
        }
        index = foreignKeys.indexOf(formerChild);
        if (index != -1) {
            foreignKeys.set(index, child);
        }
        index = indexes.indexOf(formerChild);
        if (index != -1) {
            indexes.set(index, child);
        }
        index = uniqueKeys.indexOf(formerChild);
        if (index != -1) {
            uniqueKeys.set(index, child);
        }
    }
}
