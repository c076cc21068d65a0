package com.selverix.transform.gui.tree;

import com.selverix.transform.tree.MagicElement;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.framework.gui.tree.RootNode;
import com.selverix.transform.gui.model.ProjectModel;
import com.selverix.transform.util.XmlHelper;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Tree node that wraps a jdom element or attribute in a BaseNode user object. Stored types are 0
 * element, 1 attribute, 2 comment, 3 text and 4 CDATA; getNodeType also reports 5 for an element
 * whose children include an element. The BaseNode namespace holds the node's own namespace, and
 * its children list holds the additional declared namespaces.
 */
public class XmlTreeNode extends RootNode {
    public static final String pathSeparator = "/";
    public static final String attributePrefix = "@";
    /**
     * Used both as the tooltip path limit and as the line-break threshold in enumeration lists.
     */
    public static final int defaultPathLength = 64;
    private Color defaultColor = null;
    private String toolTipKey = "treeNodeDescriptionToolTip";
    protected Element element;
    
    protected XmlTreeNode() {
    }
    
    public XmlTreeNode(int type) {
        BaseNode treeNodeObject = createUserObject(type);
        setUserObject(treeNodeObject);
    }
    
    /**
     * A plain Element always gets type 0; only a MagicElement supplies its own type, and values
     * outside 0, 2, 3 and 4 pass through unchanged. The element field is not set here, so
     * buildQualifiedPath returns null until setElement is called.
     */
    protected XmlTreeNode(Element element) {
        String name = element.getName();
        Namespace namespace = element.getNamespace();
        List additionalNamespaces = element.getAdditionalNamespaces();
        String value = element.getText();
        
        // node types: 0 element, 2 comment, 3 text, 4 CDATA
        int type = 0;
        if (element instanceof MagicElement) {
            type = ((MagicElement)element).getNodeType();
            switch (type) {
            case 0:
                type = 0;
                break;
            case 2:
                type = 2;
                break;
            case 3:
                type = 3;
                break;
            case 4:
                type = 4;
                break;
            }
        }
        BaseNode treeNodeObject = createFullObject(type, name, value, namespace, additionalNamespaces);
        setUserObject(treeNodeObject);
    }
    
    /**
     * Attribute nodes carry no additional-namespace list.
     */
    protected XmlTreeNode(Attribute attr) {
        String name = attr.getName();
        Namespace namespace = attr.getNamespace();
        String value = attr.getValue();
        
        // node type 1 is an attribute
        BaseNode treeNodeObject = createFullObject(1, name, value, namespace, null);
        setUserObject(treeNodeObject);
    }
    
    /**
     * Attributes are added before child elements, so attribute nodes always come first among the
     * children. Children are built by recursion, so depth follows the document depth.
     */
    public static XmlTreeNode buildTree(Element element) {
        XmlTreeNode node = new XmlTreeNode(element);
        
        // add attribute nodes
        List list = element.getAttributes();
        Iterator iter = list.iterator();
        
        while (iter.hasNext()) {
            Attribute attr = (Attribute) iter.next();
            // An attribute in ProjectModel.xmlNamespace does not become a child node. Instead it
            // marks this node red, switches to the error tooltip key and replaces the BaseNode
            // name with its value. If there are several such attributes, the last one wins.
            if (attr.getNamespace().equals(ProjectModel.xmlNamespace)) {
                node.setNodeColor(Color.red);
                node.setToolTipKey("treeNodeErrorCodeToolTip");
                ((BaseNode)node.getUserObject()).setName(attr.getValue());
            } else {
                XmlTreeNode child = new XmlTreeNode(attr);
                node.add(child);
            }
        }
        
        // add all child nodes recursively
        list = element.getChildren();
        iter = list.iterator();
        
        while (iter.hasNext()) {
            Element elem = (Element) iter.next();
            XmlTreeNode child = buildTree(elem);
            node.add(child);
        }
        return node;
    }

    protected BaseNode createUserObject(int type) {
        return new BaseNode(type);
    }
    
    protected BaseNode createNamedObject(int type, String name) {
        return new BaseNode(type, name);
    }
    
    protected BaseNode createValueObject(int type, String name, String value) {
        return new BaseNode(type, name, value);
    }
    
    protected BaseNode createNamespacedObject(int type, String name, Namespace namespace, List additionalNamespaces) {
        return new BaseNode(type, name, namespace, additionalNamespaces);
    }
    
    protected BaseNode createFullObject(int type, String name, String value, Namespace namespace, List additionalNamespaces) {
        return new BaseNode(type, name, value, namespace, additionalNamespaces);
    }
    
    public String getToolTip() {
        return buildToolTip("");
    }
    
    /**
     * The prefix is shown only for a non-empty prefix; for example, prefix "x" with name "a" shows
     * "x:a". A default namespace shows the bare name.
     */
    public Object getCellLabel(boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        StringBuffer sb = new StringBuffer();
        Namespace namespace = getEffectiveNamespace();
        if (namespace != null && namespace.getPrefix().length() > 0) {
            sb.append(namespace.getPrefix()).append(":");
        }
        sb.append(getName());
        return sb.toString();
    }

    public Icon getIcon(boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        String iconName = null;
        int type = getNodeType();
        switch (type) {
        case BaseNode.ATTRIBUTE_TYPE:
            iconName = "treeNodeAttribute";
            break;
        case BaseNode.ELEMENT_TYPE:
            iconName = "treeNodeElement";
            break;
        case BaseNode.COMMENT_TYPE:
            iconName = "treeNodeComment";
            break;
        case BaseNode.CONTENT_TYPE:
            iconName = "treeNodeContent";
            break;
        case BaseNode.CDATA_TYPE:
            iconName = "treeNodeCDATA";
            break;
        case BaseNode.PARENT_TYPE:
            iconName = "treeNodeParent";
            break;
        }
        return GuiUtils.loadIcon(iconName);
    }

    /**
     * A dirty node overrides every other color: magenta if required, otherwise pink. Comment, text
     * and CDATA nodes are gray. Other nodes are blue when enumerated and otherwise use
     * defaultColor, which is null until setNodeColor is called.
     */
    public Color getTextColor(boolean sel, boolean expanded, boolean leaf, int row,
            boolean hasFocus) {
        BaseNode object = (BaseNode) getUserObject();
        if (object.isDirty()) {
            return object.isRequired() ? Color.magenta : Color.pink;
        }
        int type = getNodeType();
        switch (type) {
        case BaseNode.COMMENT_TYPE:
        case BaseNode.CONTENT_TYPE:
        case BaseNode.CDATA_TYPE:
            return Color.gray;
        default:
            if (isMarked()) {
                return Color.blue;
            } else {
                return defaultColor;
            }
        }
    }
    
    /**
     * indicates whether node has enumerated values
     * 
     * @return true if node is enumerated, false otherwise
     */
    public boolean isMarked() {
        BaseNode treeNodeObject = (BaseNode) getUserObject();
        return treeNodeObject.hasAttributes();
    }
    
    public List getEnumNames() {
        BaseNode treeNodeObject = (BaseNode) getUserObject();
        return treeNodeObject.getAttributeNames();
    }
    
    public List getEnumValues() {
        BaseNode treeNodeObject = (BaseNode) getUserObject();
        return treeNodeObject.getAttributeValues();
    }

    /***
     * @return type of node
     */
    public int getNodeType() {
        BaseNode treeNodeObject = (BaseNode) getUserObject();
        int type = treeNodeObject.getNodeType();
        if (type == BaseNode.ELEMENT_TYPE) {
            // an element becomes a parent (5) if any child is an element or not an xml node
            for (Enumeration e = children(); e.hasMoreElements();) {
                DefaultMutableTreeNode child = (DefaultMutableTreeNode)e
                        .nextElement();
                // Starts true so that a child which is not an XmlTreeNode counts as an element
                // child.
                boolean foundChildElement = true;
                if (child instanceof XmlTreeNode) {
                    BaseNode childObject = (BaseNode)((XmlTreeNode)child).getUserObject();
                    foundChildElement = childObject.getNodeType() == BaseNode.ELEMENT_TYPE;
                }
                if (foundChildElement) {
                    type = 5;
                    break;
                }
            }
        }
        return type;
    }
    
    public String getTypeName() {
        return BaseNode.getTypeLabel(getNodeType());
    }
    
    public String getName() {
        BaseNode treeNodeObject = (BaseNode) getUserObject();
        return treeNodeObject.getNodeName();
    }
    
    /**
     * Reads BaseNode.getName, the value buildTree overwrites for error nodes, while getName reads
     * getNodeName.
     */
    public String getNodeText() {
        BaseNode treeNodeObject = (BaseNode) getUserObject();
        return treeNodeObject.getName();
    }
    
    /***
     * @return Returns the namespace.
     * 
     * If namespace is null, then uses the next inherited namespace.
     */
    public Namespace getEffectiveNamespace() {
        if (!isAttribute() && !isElement()) {
            return null;
        }

        BaseNode treeNodeObject = (BaseNode) getUserObject();
        Namespace objectNamespace = treeNodeObject.getNamespace();
        if (objectNamespace == null && isElement()) {
            // search inherited
            return findInheritedNamespace();
        }
        return objectNamespace;
    }
    
    /**
     * Only unprefixed (default) namespaces are inherited: first the parent's own stored namespace,
     * then its additional list, then the same search one level up. Returns null once the parent is
     * missing or is not an XmlTreeNode.
     */
    private Namespace findInheritedNamespace() {
        TreeNode parent = getParent();
        if (parent != null && parent instanceof XmlTreeNode) {
            // search first for default namespace
            XmlTreeNode xmlParent = (XmlTreeNode)parent;
            BaseNode parentObject = (BaseNode) xmlParent.getUserObject();
            Namespace parentNamespace = parentObject.getNamespace();
            if (parentNamespace != null) {
                if (parentNamespace.getPrefix().length() == 0) {
                    return parentNamespace;
                }
                
            }
            
            // not found in parent's default namespace, so search its prefixed namespaces
            List parentAdditionalNamespaces = parentObject.getChildren();
            if (parentAdditionalNamespaces != null) {
                Iterator iter = parentAdditionalNamespaces.iterator();
                while (iter.hasNext()) {
                    Namespace ns = (Namespace)iter.next();
                    if (ns != null && ns.getPrefix().length() == 0) {
                        return ns;
                    }
                }
                
            }

            // still not found in parent, so try its parent
            return xmlParent.findInheritedNamespace();
        }
        return null;
    }
    
    /**
     * @return Returns the additional namespaces.
     */
    public List getAdditionalNamespaces() {
        if (!isElement()) {
            return null;
        }
        
        BaseNode treeNodeObject = (BaseNode) getUserObject();
        return treeNodeObject.getChildren();
    }

    /**
     * @return Returns list of all namespaces in ancestors
     */
    private List getAncestorNamespaces() {
        TreeNode parent = getParent();
        if (parent != null && parent instanceof XmlTreeNode) {
            XmlTreeNode xmlParent = (XmlTreeNode)parent;
            List parentAncestorNamespaces = xmlParent.getAncestorNamespaces();

            List parentAdditionalNamespaces = xmlParent.getAdditionalNamespaces();
            Namespace parentNamespace = xmlParent.getEffectiveNamespace();
            
            // combine the two
            List ancestorNamespaces = new ArrayList();
            if (parentNamespace != null) {
                ancestorNamespaces.add(parentNamespace);
            }
            if (parentAdditionalNamespaces != null) {
                ancestorNamespaces.addAll(parentAdditionalNamespaces);
            }

            // now add ancestors that do not already exist in parent or parent's ancestors
            int sizeParentNamespaces = ancestorNamespaces.size();
            if (parentAncestorNamespaces != null) {
                Iterator iter = parentAncestorNamespaces.iterator();
                while (iter.hasNext()) {
                    Namespace ns = (Namespace) iter.next();
                    // must search parent's namespaces only 
                    boolean found = false;
                    for (int i = 0; i < sizeParentNamespaces; ++i) {
                        Namespace existing = (Namespace)ancestorNamespaces.get(i);
                        if (GuiUtils.samePrefix(ns, existing)) {
                            found = true;
                            break;
                        }
                    }

                    // not found, so ok to add to ancestor's list
                    if (!found) {
                        ancestorNamespaces.add(ns);
                    }
                }
                return ancestorNamespaces;
            }
            return ancestorNamespaces;
        }
        return null;
    }

    /**
     * @return Returns all declared namespaces in this node
     */
    public List getDeclaredNamespaces() {
        if (!isElement()) {
            return null;
        }

        List declaredNamespaces = new ArrayList();

        // add namespace
        Namespace namespace = getEffectiveNamespace();
        if (namespace != null && !namespace.equals(Namespace.XML_NAMESPACE)) {
            if (!isNamespaceRedundant()) {
                // only if namespace isn't inherited
                declaredNamespaces.add(namespace);
            }
        }
        
        // add additional namespaces
        List additionalNamespaces = getAdditionalNamespaces();
        if (additionalNamespaces != null) {
            declaredNamespaces.addAll(additionalNamespaces);
        }
        return declaredNamespaces;
    }
    
    /**
     * determines if namespace on this node is redundant
     * 
     * @return true if redundant, false otherwise
     */
    private boolean isNamespaceRedundant() {
        Namespace namespace = getEffectiveNamespace();
        if (namespace != null) {
            List ancestorNamespaces = getAncestorNamespaces();
            if (ancestorNamespaces != null) {
                Iterator iter = ancestorNamespaces.iterator();
                while (iter.hasNext()) {
                    Namespace ns = (Namespace) iter.next();
                    if (GuiUtils.sameNamespace(namespace, ns)) {
                        return true;
                    }
                }
                return false;
            }
        }
        return false;
    }
    
    /**
     * @return Returns list of all namespaces
     */
    public List getAllNamespaces() {
        List allNamespaces = new ArrayList();
        List declaredNamespaces = getDeclaredNamespaces();
        List ancestorNamespaces = getAncestorNamespaces();

        if (declaredNamespaces != null) {
            allNamespaces.addAll(declaredNamespaces);
        }

        // now add ancestors that are not already declared
        int sizeNamespaces = allNamespaces.size();
        if (ancestorNamespaces != null) {
            Iterator iter = ancestorNamespaces.iterator();
            while (iter.hasNext()) {
                Namespace ns = (Namespace) iter.next();
                
                // must search declared namespaces only 
                boolean found = false;
                for (int i = 0; i < sizeNamespaces; ++i) {
                    Namespace existing = (Namespace)allNamespaces.get(i);
                    if (GuiUtils.samePrefix(ns, existing)) {
                        found = true;
                        break;
                    }
                }

                // not found, so ok to add to the list
                if (!found) {
                    allNamespaces.add(ns);
                }
            }
        }

        // move default namespace to first position
        boolean found = false;
        Iterator iter = allNamespaces.iterator();
        while (iter.hasNext()) {
            Namespace ns = (Namespace) iter.next();
            if (ns.getPrefix().length() == 0) {
                iter.remove();
                allNamespaces.add(0, ns);
                found = true;
                break;
            }
        }

        if (!found) {
            // no default namespace stated; use NO_NAMESPACE
            allNamespaces.add(0, Namespace.NO_NAMESPACE);
        }

        // use NO_NAMESPACE for default namespace if attribute
        if (isAttribute()) {
            allNamespaces.set(0, Namespace.NO_NAMESPACE);
        }
        
        // move xml namespace to 2nd position
        int index = 0;
        if (((Namespace) allNamespaces.get(0)).getPrefix().length() == 0) {
            index = 1;
        }
        allNamespaces.remove(Namespace.XML_NAMESPACE);
        allNamespaces.add(index, Namespace.XML_NAMESPACE);
        
        return allNamespaces;
    }

    /**
     * searches this subtree for a namespace with a prefix
     * 
     * @return true if any node in the subtree uses the namespace, false otherwise
     */
    public boolean hasDescendantNamespace(Namespace namespace) {
        if (namespace == null || namespace.getPrefix().length() == 0) {
            return false;
        }
        
        // determine if any elements are using this namespace 
        for (Enumeration e = breadthFirstEnumeration(); e.hasMoreElements();) {
            XmlTreeNode node = ((XmlTreeNode)e.nextElement());
            Namespace ns = node.getEffectiveNamespace();
            if (GuiUtils.sameNamespace(namespace, ns)) {
                return true;
            }
        }
        return false;
    }


    /**
     * replaces all declared namespaces
     * 
     * @param declaredNamespaces
     *                  all declared namespaces to be used in this node
     */
    public void setDeclaredNamespaces(List declaredNamespaces) {
        BaseNode treeNodeObject = (BaseNode) getUserObject();
        
        // a declared namespace with the node namespace's prefix becomes the node namespace
        Namespace namespace = treeNodeObject.getNamespace();
        boolean changed = false;
        for (Iterator iter = declaredNamespaces.iterator(); iter.hasNext();) {
            Namespace ns = (Namespace) iter.next();
            if (GuiUtils.samePrefix(ns, namespace)) {
                iter.remove();
                treeNodeObject.setNamespace(ns);
                changed = true;
                break;
            }
        }
        // With no matching entry, the node namespace is cleared when GuiUtils.samePrefix treats it
        // as matching null.
        if (!changed && GuiUtils.samePrefix((Namespace) null, namespace)) {
            treeNodeObject.setNamespace(null);
        }

        // set other namespaces
        treeNodeObject.setChildren(declaredNamespaces);
    }

    /**
     * sets a new namespace on this node and keeps the old one in the additional namespaces
     * 
     * @param namespace new namespace for this node
     */
    public void addAdditionalNamespace(Namespace namespace) {
        BaseNode treeNodeObject = (BaseNode) getUserObject();
        Namespace oldNamespace = treeNodeObject.getNamespace();
        List additionalNamespaces = treeNodeObject.getChildren();
        if (oldNamespace != null) {
            // keep old namespace in the additional namespaces list
            if (!isNamespaceRedundant()) {
                // only if namespace isn't inherited
                additionalNamespaces.add(oldNamespace);
            }
        }
        
        // remove any existing namespace with the same prefix as the new namespace
        for (Iterator iter = additionalNamespaces.iterator(); iter.hasNext();) {
            Namespace ns = (Namespace) iter.next();
            if (GuiUtils.samePrefix(ns, namespace)) {
                iter.remove();
                break;
            }
        }
        
        // save the new namespace in the namespace property (not in the list)
        treeNodeObject.setNamespace(namespace);
    }
    
    /** get whether node is an attribute
     * @return true if node is attribute, false otherwise
     */
    public boolean isAttribute() {
        return getNodeType() == BaseNode.ATTRIBUTE_TYPE;
    }
    
    /** get whether node is an element
     * @return true if node is element, false otherwise
     */
    public boolean isElement() {
        BaseNode treeNodeObject = (BaseNode) getUserObject();
        return treeNodeObject.getNodeType() == BaseNode.ELEMENT_TYPE;
    }
    
    /**
     * @return true if any child is an element, false otherwise
     */
    public boolean hasChildElements() {
        for (Enumeration e = children(); e.hasMoreElements();) {
            Object child =  e.nextElement();
            if (child instanceof XmlTreeNode) {
                if (((XmlTreeNode)child).isElement()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * sets node text color
     * 
     * @param color text color for node
     */
    public void setNodeColor(Color color) {
        defaultColor = color;
    }
    
    /**
     * sets the property key String for the tooltip description
     * 
     * @param key Properties key when expect more specific descriptions
     */
    protected void setToolTipKey(String key) {
        toolTipKey = key;
    }
    
    /**
     * builds the tooltip string contents
     * 
     * @param others additional tooltip text
     * @return tooltip text
     */
    protected String buildToolTip(String others) {
        return GuiResources.format("treeNodeToolTip", new String[] {
                getShortPath(), getDescriptionPart(), getTypeName(), getNamespacePart(),
                getDatatypePart(), getEnumerationPart(), others });
    }
    
    /**
     * Creates a description for the tooltip for current node
     * 
     * @return description for current node
     */
    protected String getDescriptionPart() {
        BaseNode treeNodeObject = (BaseNode) getUserObject();
        String description = treeNodeObject.getDisplayName();
        if (description.length() == 0) {
            return "";
        }

        return GuiResources.format(toolTipKey, new String[] { GuiUtils.escapeLessThan(description) });
    }
    
    /**
     * Creates a description for the data type for current node
     * 
     * @return data type for current node
     */
    protected String getDatatypePart() {
        BaseNode treeNodeObject = (BaseNode) getUserObject();
        String datatype = treeNodeObject.getText();
        if (datatype.length() == 0) {
            return "";
        }

        return GuiResources.format("treeNodeDatatypeToolTip", new String[] { GuiUtils.escapeLessThan(datatype) });
    }

    /**
     * @return xml namespace declaration
     */
    protected String getNamespacePart() {
        Namespace namespace = getEffectiveNamespace();
        List additionalNamespaces = getAdditionalNamespaces();

        String namespaceString = null;
        String additionalNamespacesString = null;
        
        if (namespace != null) {
            namespaceString = GuiResources.format("treeNodeNamespaceToolTip", new String[] { GuiUtils.namespaceDeclaration(namespace)});
        }
        
        if (additionalNamespaces != null && additionalNamespaces.size() > 0) {
            StringBuffer sbNamespaces = new StringBuffer();
            for (Iterator iter = additionalNamespaces.iterator(); iter.hasNext();) {
                Namespace ns = (Namespace)iter.next();
                if (!ns.getURI().equals("http://www.pelrivan.com/magicgate")) {
                    String nsString = GuiResources.format("treeNodeAdditionalNamespaceToolTip", new String[] { GuiUtils.namespaceDeclaration(ns)});
                    sbNamespaces.append(nsString);
                }
            }

            if (sbNamespaces.length() > 0) {
                additionalNamespacesString = GuiResources.format("treeNodeAdditionalNamespacesToolTip", new String[] { sbNamespaces.toString()});
            }
        }
        
        StringBuffer others = new StringBuffer();
        if (namespaceString != null) {
            others.append(namespaceString);
        }
        if (additionalNamespacesString != null) {
            others.append(additionalNamespacesString);
        }

        return others.toString();
    }

    /**
     * Creates the tooltip fragment for list of enumeration values of current node
     * 
     * @return enumeration values for current node
     */
    protected String getEnumerationPart() {
        String enumerationString = "";
        BaseNode treeNodeObject = (BaseNode) getUserObject();
        List enumValues = treeNodeObject.getAttributeValues();
        if (enumValues != null) {
            StringBuffer enums = new StringBuffer();
            int size = enumValues.size();
            boolean comma = false;
            int lengthSoFar = 0;
            for (int i = 0; i < size; ++i) {
                if (comma) {
                    enums.append(", ");
                }
                comma = true;
                enums.append(enumValues.get(i));
                if (enums.length() - lengthSoFar > defaultPathLength && i < size - 1) {
                    // only split text if line length is large enough
                    enums.append(",<br>");
                    lengthSoFar = enums.length();
                    // restart commas
                    comma = false;
                }
            }
            enumerationString = GuiResources.format("treeNodeEnumerationToolTip", new String[] { enums.toString() });
        }
        
        return enumerationString;
    }

    /**
     * @return node path from root as a string array
     */
    public String[] getPathNames() {
        List list = new ArrayList();
        TreeNode[] nodes = getPath();
        for (int i = 0; i < nodes.length; ++i) {
            if (nodes[i] instanceof XmlTreeNode) {
                list.add(((XmlTreeNode)nodes[i]).getName());
            }
        }
        return (String[]) list.toArray(new String[0]);
    }

    /**
     * @return short node path from top level
     */
    public String getShortPath() {
        return getPathWithLimit(defaultPathLength);
    }
    
    /**
     * @param maxPathLength maximum length of path
     * @return path starting from level 1 or where maximum path length is reached
     */
    public String getPathWithLimit(int maxPathLength) {
        return buildPath(maxPathLength, 1, null);
    }
    
    /**
     * @param maxPathLength maximum length of path
     * @param top the top node to start looking  
     * @return path to (and including) given node starting from where maximum path length is reached
     */
    public String getPathTo(int maxPathLength, XmlTreeNode top) {
        return buildPath(maxPathLength, 1, top);
    }

    /**
     * @return node path from given level to the end of the path
     */
    public String getPathFromLevel(int maxPathLength, int rootLevel) {
        return buildPath(maxPathLength, rootLevel, null);
    }

    /**
     * Returns null when the name is null, or when top is given and this node is not under it. The
     * path is built right to left by inserting at the front. It stops at top, at the first
     * ancestor that is not an XmlTreeNode, or when the next name would bring the length to
     * maxPathLength; in that last case "..." replaces the remaining path. Example: attribute c on
     * element b under root a gives "/a/b@c", and with a tight limit gives "/.../b@c".
     */
    public String buildPath(int maxPathLength, int rootLevel, XmlTreeNode top) {
        String name = getName();
        if (name == null) {
            return null;
        }
        if (top != null && !top.isNodeDescendant(this)) {
            // top node not found in path
            return null;
        }
        StringBuffer sb = new StringBuffer(name);
        if (top != this) {
            TreeNode[] nodes = getPath();
            int i = nodes.length - 2;
    
            // The owning element's name is joined to the attribute with "@" and no separator.
            // Neither it nor this node's own name is checked against the limit, so the result can
            // exceed maxPathLength.
            if (isAttribute()) {
                sb.insert(0, attributePrefix)
                    .insert(0,((XmlTreeNode)nodes[i--]).getName());
            }
            for (; i >= rootLevel - 1 && nodes[i + 1] != top; --i) {
                if (nodes[i] instanceof XmlTreeNode) {
                    XmlTreeNode node = (XmlTreeNode)nodes[i]; 
                    sb.insert(0, pathSeparator);
                    name = node.getName();
                    if (sb.length() + name.length() >= maxPathLength) {
                        sb.insert(0, "...");
                        break;
                    } else {
                        sb.insert(0, name);
                    }
                    if (nodes[i] == top) {
                        // done! reached top node
                        break;
                    }
                } else {
                    break;
                }
    
            }
        }
        sb.insert(0, pathSeparator);
        return sb.toString();
    }

    /**
     * Same walk as buildPath, but with qualified names. Nodes with no attached element fall back
     * to getName, and this node itself must have an element or the result is null.
     */
    public String buildQualifiedPath(int maxPathLength, int rootLevel, XmlTreeNode top) {
        String result = null;
        if (element != null) {
            String name = element.getQualifiedName();
            if (name != null) {
                if (top == null || top.isNodeDescendant(this)) {
                    StringBuffer sb = new StringBuffer(name);
                    if (top != this) {
                        TreeNode[] nodes = getPath();
                        int i = nodes.length - 2;
                
                        if (isAttribute()) {
                            sb.insert(0, attributePrefix);

                            // add the qualified name of the owning element
                            XmlTreeNode treeNode = (XmlTreeNode)nodes[i--];
                            Element treeElement = treeNode.getElement();
                            if (treeElement == null) {
                                // no element attached, so use the node name
                                sb.insert(0,treeNode.getName());
                            } else {
                                sb.insert(0,treeElement.getQualifiedName());
                            }
                        }
                        for (; i >= rootLevel - 1 && nodes[i + 1] != top; --i) {
                            if (nodes[i] instanceof XmlTreeNode) {
                                XmlTreeNode node = (XmlTreeNode)nodes[i]; 
                                sb.insert(0, pathSeparator);
                                Element nodeElement = node.getElement();
                                if (nodeElement == null) {
                                    // no element attached, so use the node name
                                    name = node.getName();
                                } else {
                                    name = nodeElement.getQualifiedName();
                                }
                                if (sb.length() + name.length() >= maxPathLength) {
                                    sb.insert(0, "...");
                                    break;
                                } else {
                                    sb.insert(0, name);
                                }
                                if (nodes[i] == top) {
                                    // done! reached top node
                                    break;
                                }
                            } else {
                                break;
                            }
                
                        }
                    }
                    sb.insert(0, pathSeparator);
                    result = sb.toString();
                } 
            } 
        }
        return result;
    }
    
    /**
     * @return the element
     */
    public Element getElement() {
        return element;
    }
    
    /**
     * @param element the element to set
     */
    public void setElement(Element element) {
        this.element = element;
    }

    /**
     * @return whether this node can have children
     */
    public boolean getAllowsChildren() {
        BaseNode treeNodeObject = (BaseNode) getUserObject();
        int type = treeNodeObject.getNodeType();
        return type == BaseNode.ELEMENT_TYPE;
    }

    /**
     * prepare a string of codes for the tree subtree
     * 
     * @return code representing tree structure
     */
    public String getStructureCode() {
        StringBuffer sb = new StringBuffer();
        appendStructure(sb, this);
        return sb.toString();
    }
    
    private static void appendStructure(StringBuffer sb, DefaultMutableTreeNode node) {
        if (!node.isLeaf()) {
            sb.append('1');
            for (Enumeration e = node.children(); e.hasMoreElements();) {
                DefaultMutableTreeNode child = (DefaultMutableTreeNode)e
                        .nextElement();
                appendStructure(sb, child);
            }
            sb.append('2');
        } else {
            sb.append('0');
        }
    }

    /**
     * Acts only on an element named "Enum". Each child's comma-split defaultValue values are
     * appended, and its name is repeated once per value so the names and values lists stay
     * parallel. Example: name "A" with "x,y" adds [x,y] and [A,A]. Names become null when no child
     * has a non-empty name.
     */
    protected void readEnumElement(Element element) {
        String eleName = element.getName();
        if (eleName.equals("Enum")) {
            // enumerated values found so save to this node
            List enumNames = new ArrayList();
            List enumValues = new ArrayList();
            boolean hasName = false;
            for (Iterator iter = element.getChildren().iterator(); iter.hasNext();) {
                Element child = (Element) iter.next();
                // A missing name is stored as "" so the two lists keep the same length.
                String name = child.getAttributeValue("name", ProjectModel.xmlNamespace);
                if (name == null) {
                    name = "";
                }
                if (!hasName && name.length() > 0) {
                    hasName = true;
                }
                String value = child.getAttributeValue("defaultValue", ProjectModel.xmlNamespace);
                List values = XmlHelper.splitValues(value, ',');
                enumValues.addAll(values);
                for (int i = 0, size = values.size(); i < size; ++i) {
                    enumNames.add(name);
                }
                
            }
            
            if (!hasName) {
                enumNames = null;
            }
            
            String attribute = element.getAttributeValue("attribute", ProjectModel.xmlNamespace);
            XmlTreeNode child;
            BaseNode object = (BaseNode)getUserObject();
            // The values go to the attribute child with the given name, and to this node when no
            // attribute child matches. Every child is cast to XmlTreeNode.
            if (attribute != null && attribute.length() > 0) {
                // enumerated values are attached to an attribute
                for (Enumeration e = children(); e.hasMoreElements();) {
                    child = (XmlTreeNode)e.nextElement();
                    if (child.getNodeType() == BaseNode.ATTRIBUTE_TYPE) {
                        // attribute node found, so match its name
                        if (child.getName().equals(attribute)) {
                            object = (BaseNode)child.getUserObject();
                            break;
                        }
                    }
                }
            }
            object.setAttributes(enumNames, enumValues);
        }
    }
    
}
