/*
 * Tree node for a source-format field, built recursively from a JDOM element. Attributes in the
 * project namespace become link properties on a LinkDef user object, while other attributes and
 * child elements become child nodes. The factory overrides make the base class create LinkDef
 * objects. The node keeps its JDOM element when asked to, when the LinkDef is dirty, or when the
 * format is JDBC or COBOL, and that choice is passed down to all descendants; copyChildAt edits
 * the kept elements directly. Icons and tooltip text are chosen from the LinkDef properties and
 * from the structure and redefines flags.
 */
package com.selverix.transform.gui.tree;

import com.selverix.transform.template.Template;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.transform.gui.model.DataFormat;
import com.selverix.transform.gui.model.ProjectModel;

import java.awt.Color;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * The node describing field of the source format element.
 *
 */
public class SourceNode extends XmlTreeNode {

    /**
     * Set only by markStructure and markRedefines and read by getIcon, where a user-defined mark
     * takes precedence over both.
     */
    private boolean structure = false;
    private boolean redefines = false;

    public SourceNode(int type) {
        super(type);
    }

    protected SourceNode(Element object) {
        super(object);
    }

    protected SourceNode(Attribute attr) {
        super(attr);
    }

    public SourceNode(SourceNode another) {
        // Copies the LinkDef and builds a fresh element named after the node from it, so the copy
        // does not hold the other node's element; children and the structure and redefines flags
        // are not copied.
        LinkDef object = new LinkDef((LinkDef) another.getUserObject());
        setUserObject(object);
        element = new Element(getName());
        object.writeTo(element);
    }

    public static SourceNode fromElement(Element element, boolean remember) {
        // The cast relies on the factory methods below, which make the base class build LinkDef
        // user objects.
        SourceNode node = new SourceNode(element);
        LinkDef object = (LinkDef) node.getUserObject();

        List list = element.getAttributes();
        Iterator iter = list.iterator();
        while (iter.hasNext()) {
            Attribute attr = (Attribute) iter.next();
            // Only attributes in the project namespace are treated as link settings; any other
            // attribute becomes a child node.
            if (attr.getNamespace().equals(ProjectModel.xmlNamespace)) {
                if (!ProjectModel.xmlNamespace.equals(Template.getTemplateNS())) {
                    // Moves the attribute into the template namespace when the two namespaces
                    // differ, which changes the source element itself.
                    attr.setNamespace(Template.getTemplateNS());
                }
                String name = attr.getName();
                String value = attr.getValue();

                // Each recognized name sets one LinkDef property and skips to the next attribute;
                // "MoreElement" sets the required flag and "datatype" sets the text.
                if ("format".equals(name)) {
                    object.setDataFormat(value);
                    continue;
                }
                if ("on".equals(name)) {
                    object.setOn(value);
                    continue;
                }
                if ("onTable".equals(name)) {
                    object.setOnTable(value);
                    continue;
                }
                if ("join".equals(name)) {
                    object.setJoin(value);
                    continue;
                }
                if ("primaryKey".equals(name)) {
                    object.setPrimaryKey(ProjectModel.parseBoolean(value));
                    continue;
                }
                if ("alias".equals(name)) {
                    object.setTableAlias(value);
                    continue;
                }
                if ("column".equals(name)) {
                    object.setColumn(value);
                    continue;
                }
                if ("condition".equals(name)) {
                    object.setCondition(value);
                    continue;
                }
                if ("occurs".equals(name)) {
                    object.setOccurs(value);
                    continue;
                }
                if ("userdefined".equals(name)) {
                    object.setUserDefined(ProjectModel.parseBoolean(value));
                    continue;
                }
                if ("groupType".equals(name)) {
                    object.setGroupType(value);
                    continue;
                }
                if ("MoreElement".equals(name)) {
                    object.setRequired(ProjectModel.parseBoolean(value));
                    continue;
                }
                if ("datatype".equals(name)) {
                    object.setText(value);
                    continue;
                }

                // Report unrecognized parameter.
                node.setNodeColor(Color.red);
                // An unrecognized project attribute marks the node as an error, shown in red with
                // an error tooltip, and renames it to "name = value"; for example, attribute foo
                // with value 1 gives the name "foo = 1".
                node.setToolTipKey("treeNodeErrorCodeToolTip");
                object.setName(new StringBuffer().append(name).append(" = ").append(value).toString());

                continue;
            } else {
                node.add(new SourceNode(attr));
            }
        }

        String dataFormat = object.getDataFormat();

        // Setting remember to true here makes every recursive call below keep its element too, so
        // once a JDBC or COBOL node is reached, its whole subtree keeps its elements.
        if (remember || object.isDirty()
                || ("JDBC".equals(dataFormat))
                || ("COBOL".equals(dataFormat)) ) {
            node.element = element;

            remember=true;
        }

        list = element.getChildren();
        iter = list.iterator();
        while (iter.hasNext()) {
            Element object2 = (Element) iter.next();
            // Child elements in the project namespace are read as enumeration data of this node,
            // not as child fields.
            if (object2.getNamespace().equals(ProjectModel.xmlNamespace)) {
                node.readEnumElement(object2);
            } else {
                node.add(SourceNode.fromElement(object2, remember));
            }
        }

        return node;
    }

    /**
     * These factory overrides make the base class build LinkDef user objects, which the casts in
     * this class depend on.
     */
    protected BaseNode createUserObject(int type) {
        return new LinkDef(type);
    }

    protected BaseNode createNamedObject(int type, String name) {
        return new LinkDef(type, name);
    }

    protected BaseNode createValueObject(int type, String name, String value) {
        return new LinkDef(type, name, value);
    }
    protected BaseNode createNamespacedObject(int type, String name, Namespace namespace, List additionalNamespaces) {
        return new LinkDef(type, name, namespace, additionalNamespaces); 
    }

    protected BaseNode createFullObject(int type, String name, String value, Namespace namespace, List additionalNamespaces) {
        return new LinkDef(type, name, value, namespace, additionalNamespaces);
    }

    public Icon getIcon(boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        String iconName = null;
        // The order decides the icon: user-defined first, then structure, then redefines, and
        // otherwise the base class icon.
        if (((LinkDef)getUserObject()).isUserDefined()) {
            iconName = "treeNodeUserDefined";
        } else if (structure) {
            iconName = "treeNode01Structure";
        } else if (redefines){
            iconName = "treeNodeRedefines";
        }

        if (iconName != null) {
            return GuiUtils.loadIcon(iconName);
        } else {
            return super.getIcon(sel, expanded, leaf, row, hasFocus);
        }
    }

    public void markStructure() {
        structure = true;
    }

    public void markRedefines() {
        redefines = true;
    }

    /**
     * Works only when both nodes kept their elements, and skips a child whose element is already
     * directly under this one. The clone is appended when index equals the element child count,
     * otherwise it is inserted before the element child at index.
     */
    public void copyChildAt(SourceNode child, int index) {
        if (element != null && child.element != null) {
            element.getParent();
            if (child.element.getParent() != element) {
                if (element.getChildren().size() == index) {
                    element.addContent((Element) child.element.clone());
                } else {
                    // Finds the content position of the element child at index, since content also
                    // holds text and other nodes, and inserts the clone there; an index past the
                    // child count throws.
                    element.getContent().add(element.indexOf((Element) element.getChildren().get(index)), (Element) child.element.clone());
                }
            }
        }
    }

    protected String getDescriptionPart() {
        String message = null;

        LinkDef object = (LinkDef) userObject;
        boolean primaryKey = object.isPrimaryKey();
        String column = object.getColumn();
        String alias = object.getTableAlias();
        String on = object.getOn();
        String dataFormat = object.getDataFormat();
        String condition = object.getCondition();
        String occurs = object.getOccurs();
        boolean userDefined = object.isUserDefined();
        String groupType = object.getGroupType();

        // Only the first matching group adds text: the data format; then the COBOL condition,
        // occurs and user-defined properties; then the JDBC primary key or column; then the JDBC
        // alias or join.
        if (dataFormat != null) {
            message = GuiResources.format("sourceTreeDataFormatToolTip", new String[] {DataFormat.toResourceKey(dataFormat)});
        } else if (condition != null || occurs != null || userDefined) {
            if (condition != null) {
                message = GuiResources.format("sourceTreeCOBOLConditionToolTip", new String[] {condition});
            }
            if (occurs != null) {
                String _message = GuiResources.format("sourceTreeCOBOLOccursToolTip", new String[] {occurs});
                if (message == null) {
                    message = _message;
                } else {
                    // Parts are appended one after another, with no separator added.
                    message = new StringBuffer().append(message).append(_message).toString();
                }
            }
            if (userDefined) {
                String _message = GuiResources.getDefaultString("sourceTreeCOBOLUserdefinedToolTip");
                if (groupType != null) {
                    _message  = new StringBuffer().append(_message)
                            .append(GuiResources.format("sourceTreeCOBOLGroupTypeToolTip", new String[] {groupType})).toString();
                }
                if (message == null) {
                    message = _message;
                } else {
                    message = new StringBuffer().append(message).append(_message).toString();
                }
            }
        } else if (primaryKey || column != null) {
            if (primaryKey) {
                message = GuiResources.getDefaultString("sourceTreeJDBCPrimaryKeyToolTip");
            }
            if (column != null) {
                // The column tooltip also shows the node name, for example column CUST_ID on node
                // customerId.
                String _message = GuiResources.format("sourceTreeJDBCColumnToolTip", new String[] {column, getName()});
                if (message == null) {
                    message = _message;
                } else {
                    message = new StringBuffer().append(message).append(_message).toString();
                }
            }
        } else if (alias != null || on != null) {
            if (alias != null) {
                message = GuiResources.format("sourceTreeJDBCAliasToolTip", new String[] {alias});
            }
            // The join text needs a SourceNode parent, which supplies the left table name; without
            // one, only the alias text is shown.
            if (on != null && getParent() instanceof SourceNode) {
                SourceNode parent = (SourceNode) getParent();
                String parentName = parent.getName();
                String parentAlias = ((LinkDef) parent.getUserObject()).getTableAlias();
                if (parentAlias != null) {
                    parentName = new StringBuffer().append(parentName).append(" <em>AS</em> ").append(parentAlias).toString();
                }
                String name = getName();
                if (alias != null) {
                    name = new StringBuffer().append(name).append(" <em>AS</em> ").append(alias).toString();
                }

                // Less-than signs in the ON condition are escaped, because the tooltip text
                // carries markup.
                String _message = GuiResources.format("sourceTreeJDBCOnToolTip", new String[] {object.getJoin() ,GuiUtils.escapeLessThan(on), parentName, name});
                if (message == null) {
                    message = _message;
                } else {
                    message = new StringBuffer().append(message).append(_message).toString();
                }
            }
        }

        if (object.isDirty()) {
            // A dirty node always gets a loading or unloading note, chosen by the required flag,
            // after the format-specific text.
            String _message = GuiResources.getDefaultString(object.isRequired() ? "dynamicallyLoadingToolTip" : "dynamicallyUnloadingToolTip");
            if (message == null) {
                message = _message;
            } else {
                message = new StringBuffer().append(message).append(_message).toString();
            }
        }

        String _message = super.getDescriptionPart();
        if (message == null) {
            message = _message;
        } else {
            // The base class part comes first and this node's text follows it; if neither exists,
            // the result is null.
            message = new StringBuffer().append(_message).append(message).toString();
        }
        return message;
    }



}
