package com.selverix.transform.gui.tree;

import com.selverix.transform.gui.model.ProjectModel;

import java.util.List;

import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Metadata definitions of element in XML structure.
 */
public class LinkDef extends BaseNode
{
    
    /** data format name, read from the "format" attribute; not written by writeTo */
    private String dataFormat;
    
    /** written as the "on" attribute */
    private String on;
    
    /** written as the "onTable" attribute */
    private String onTable;

    /** written as the "join" attribute */
    private String join;
    
    /** primary key flag */
    private boolean primaryKey = false;
        
    /** written as the "alias" attribute */
    private String tableAlias;

    /** written as the "column" attribute */
    private String column;

    /** written as the "condition" attribute */
    private String condition;

    /** written as the "occurs" attribute */
    private String occurs;

    /** written as the "userdefined" attribute */
    private boolean userDefined = false;

    /** written as the "groupType" attribute */
    private String  groupType;

    /**
     * Creates a new Metadata instance of BaseNode.
     *
     * @param nodeType the node type
     */
    public LinkDef(int nodeType) {
        super(nodeType);
    }
  

    /**
     * Creates a new Metadata instance of BaseNode for internal use.
     *
     * @param nodeType the node type
     * @param label the metadata name and label text
     */
    public LinkDef(int nodeType, String label) {
        super(nodeType, label);
    }

    /**
     * Creates a new Metadata for internal use.
     *
     * @param nodeType the node type
     * @param label the metadata label text
     * @param name the metadata name
     */
    public LinkDef(int nodeType, String label, String name) {
        super(nodeType, label, name);
    }

    /**
     * Creates a new instance of Metadata for transform file.
     *
     * @param nodeType the node type
     * @param name the metadata name
     * @param namespace the namespace to assign to XML tags
     * @param attributes the attributes to assign
     */
    public LinkDef(int nodeType, String name, Namespace namespace, List attributes) {
        super(nodeType, name, namespace, attributes);
    }

    /**
     * Creates a new instance of Metadata for structure file.
     *
     * @param nodeType the node type
     * @param name the metadata name
     * @param size the metadata size
     * @param namespace the namespace to assign to XML tags
     * @param attributes the attributes to assign
     */
    public LinkDef(int nodeType, String name, String size, Namespace namespace, List attributes) {
        super(nodeType, name, size, namespace, attributes);
    }
    /**
     * Copy Constructor.
     * <p>
     * Relies on the BaseNode copy constructor and copies the fields
     * of this class.
     *
     * @param source the metadata to use as a source for this copy
     *
     */
    public LinkDef(LinkDef source) {
        super(source);

   
        // Each field of this class is copied here. A new field must be added here and to writeTo,
        // or copies and saved files will lose it. dataFormat is copied even though writeTo never writes
        // it.
        this.dataFormat = source.dataFormat;
        this.on = source.on;
        this.onTable = source.onTable;
        this.join = source.join;
         this.tableAlias = source.tableAlias;
        this.primaryKey = source.primaryKey;
        
        this.column = source.column;
        this.condition = source.condition;
        this.occurs = source.occurs;
        this.userDefined = source.userDefined;
        this.groupType = source.groupType;
    }

 
    /**
     * get dataFormat.
     * 
     * 
     * @return the dataFormat
     */
    public String getDataFormat()
    {
        return dataFormat;
    }

  
    /**
     * set dataFormat.
     * @param dataFormat the dataFormat to set
     */
    public void setDataFormat(String dataFormat)
    {
        this.dataFormat = dataFormat;
    }
    
  
    /**
     * get on.
     * 
     * @return the on
     */
    public String getOn()
    {
        return on;
    }

    /**
     * set on.
     * @param on the on to set
     */
    public void setOn(String on)
    {
        this.on = on;
    }

    /**
     * get onTable.
     *
     * @return the onTable
     */
    public String getOnTable() {
        return onTable;
    }

    /**
     * set onTable.
     *
     * @param onTable the onTable to set
     */
    public void setOnTable(String onTable) {
        this.onTable = onTable;
    }

    /**
     * get join.
     *
     * @return the join
     */
    public String getJoin() {
        return join;
    }

    /**
     * set join.
     *
     * @param join the join to set
     */
    public void setJoin(String join) {
        this.join = join;
    }

    /**
     * get primaryKey.
     *
     * @return the primaryKey
     */
    public boolean isPrimaryKey() {
        return primaryKey;
    }

    /**
     * set primaryKey.
     *
     * @param primaryKey the primaryKey to set
     */
    public void setPrimaryKey(boolean primaryKey) {
        this.primaryKey = primaryKey;
    }
   
    /**
     * get tableAlias.
     * 
     * 
     * @return the tableAlias
     */
    public String getTableAlias() {
        return tableAlias;
    }

    /**
     * set tableAlias.
     * 
     * @param tableAlias the tableAlias to set
     */
    public void setTableAlias(String tableAlias) {
        this.tableAlias = tableAlias;
    }
    
    /**
     * get column.
     * 
     * 
     * @return the column
     */
    public String getColumn() {
        return column;
    }

    /**
     * set column.
     * 
     * @param column the column to set
     */
    public void setColumn(String column) {
        this.column = column;
    }

    /**
     * get condition.
     * 
     * 
     * @return the condition
     */
    public String getCondition() {
        return condition;
    }

    /**
     * set condition.
     * 
     * @param condition the condition to set
     */
    public void setCondition(String condition) {
        this.condition = condition;
    }

    /**
     * get occurs.
     * 
     * 
     * @return the occurs
     */
    public String getOccurs() {
        return occurs;
    }

    /**
     * set occurs.
     * 
     * @param occurs the occurs to set
     */
    public void setOccurs(String occurs) {
        this.occurs = occurs;
    }

    /**
     * get userDefined.
     *
     * @return the userDefined
     */
    public boolean isUserDefined() {
        return userDefined;
    }

    /**
     * set userDefined.
     *
     * @param userDefined the userDefined to set
     */
    public void setUserDefined(boolean userDefined) {
        this.userDefined = userDefined;
    }

    /**
     * get groupType.
     *
     * @return the groupType
     */
    public String getGroupType() {
        return groupType;
    }

    /**
     * set groupType.
     *
     * @param groupType the groupType to set
     */
    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    
 
    /**
     * Write out the attributes of this node, removing those that are
     * not set.
     *
     * @param element the element to write to
     */
    public void writeTo(Element element) {
        // Each attribute is set while its field has a value and removed otherwise, so writing onto
        // an element read before drops values cleared since.
        if (dirty) {
            // MoreElement is present only while dirty is set, written as true or false.
            element.setAttribute("MoreElement", new Boolean(required).toString(), ProjectModel.xmlNamespace);
        } else {
            element.removeAttribute("MoreElement", ProjectModel.xmlNamespace);
        }

        if (on != null) {
            element.setAttribute("on", on, ProjectModel.xmlNamespace);
        } else {
            element.removeAttribute("on", ProjectModel.xmlNamespace);
        }
        
        if (onTable != null) {
            element.setAttribute("onTable", onTable, ProjectModel.xmlNamespace);
        } else {
            element.removeAttribute("onTable", ProjectModel.xmlNamespace);
        }
        
        if (join != null) {
            element.setAttribute("join", join, ProjectModel.xmlNamespace);
        } else {
            element.removeAttribute("join", ProjectModel.xmlNamespace);
        }
        
        // The field is tableAlias, but the attribute is written as "alias".
        if (tableAlias != null) {
            element.setAttribute("alias", tableAlias, ProjectModel.xmlNamespace);
        } else {
            element.removeAttribute("alias", ProjectModel.xmlNamespace);
        }
        // Boolean flags are written only as "true"; false leaves no attribute at all.
        if (primaryKey) {
            element.setAttribute("primaryKey", Boolean.TRUE.toString(), ProjectModel.xmlNamespace);
        } else {
            element.removeAttribute("primaryKey", ProjectModel.xmlNamespace);
        }
        if (column != null) {
            element.setAttribute("column", column, ProjectModel.xmlNamespace);
        } else {
            element.removeAttribute("column", ProjectModel.xmlNamespace);
        }
        if (condition != null) {
            element.setAttribute("condition", condition, ProjectModel.xmlNamespace);
        } else {
            element.removeAttribute("condition", ProjectModel.xmlNamespace);
        }
        if (occurs != null) {
            element.setAttribute("occurs", occurs, ProjectModel.xmlNamespace);
        } else {
            element.removeAttribute("occurs", ProjectModel.xmlNamespace);
        }
        if (userDefined) {
            element.setAttribute("userdefined", Boolean.TRUE.toString(), ProjectModel.xmlNamespace);
        } else {
            element.removeAttribute("userdefined", ProjectModel.xmlNamespace);
        }

        if (groupType != null) {
            element.setAttribute("groupType", groupType, ProjectModel.xmlNamespace);
        } else {
            element.removeAttribute("groupType", ProjectModel.xmlNamespace);
        }
        
    }

}
