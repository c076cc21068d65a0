package com.selverix.transform.gui.tree;

import com.selverix.transform.util.expression.ExpUtil;
import com.selverix.transform.template.Template;
import com.selverix.transform.template.Expression;
import com.selverix.transform.template.Function;
import com.selverix.transform.tree.MagicProperties;
import com.selverix.transform.tree.Leaf;
import com.selverix.transform.tree.MagicAttribute;
import com.selverix.transform.tree.MagicElement;
import com.selverix.transform.tree.Field;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.framework.gui.busy.ResourceException;
import com.selverix.transform.TransformException;
import com.selverix.transform.gui.model.DataFormat;
import com.selverix.transform.gui.model.FormatNode;
import com.selverix.transform.gui.model.ProjectModel;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import org.apache.log.Priority;
import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * TargetNode extends XmlTreeNode for nodes in the configStructure tree.
 * These nodes hold mapping information to nodes in the sources tree(s).
 */
public class TargetNode extends XmlTreeNode
{
   // Source field read from a config element; resolved and cleared by remapNode().
   private transient Field sourceField;
   // Indicates whether to use copyOf instead of valueOf when remapping sourceField
   private transient boolean useCopyOf;
   // Set from the appendedNodes attribute
   private boolean multiline = false;
   // The original element name when a display label is set
   private String label;

   /**
    * Constructor with type as parameter, used when new node is created
    * @param type The node type
    */
   public TargetNode(int type)
   {
      super(type);
   }
   protected TargetNode(MagicElement elem)
   {
      super(elem);
      // Kept only until remapNode() resolves it against a source tree; it is cleared after that.
      sourceField = elem.getZField();
      useCopyOf = elem.isNode();
      loadProperties(elem);
   }
   protected TargetNode(MagicAttribute attr)
   {
      super(attr);
      sourceField = attr.getZField();
      loadProperties(attr);
   }
   public static TargetNode readNode(MagicElement elem) throws ResourceException
   {
      TargetNode node= new TargetNode(elem);
      List list= elem.getAttributes();
      Iterator iter= list.iterator();
      while (iter.hasNext())
      {
         Attribute attr= (Attribute)iter.next();
         if (attr instanceof MagicAttribute)
         {
            // Attribute rules become child nodes. Other attributes are ignored unless named
            // "label".
            node.add(new TargetNode((MagicAttribute)attr)); continue;
         }
         // Other known attributes, set "label"
         if ("label".equals(attr.getName()))
         {
            // Taken before setDisplayLabel(), so label keeps the name the node was read with.
            // toElement() writes the element under label and puts getName() back in a "label"
            // attribute, which readJdomNode() reads the same way.
            node.label = node.getName();
            ((MappingNode)node.userObject).setDisplayLabel(attr.getValue());
         }
      }

      list= elem.getChildren();
      iter= list.iterator();
      while (iter.hasNext())
      {
         MagicElement child = (MagicElement)iter.next();
         // "args" children do not become tree nodes.
         if (child.getName().equals("args"))
         { // skip argument elements
            continue;
         }
         node.add(readNode(child));
      }
      return node;
   }

   protected TargetNode(Element element)
   {
      super(element);
   }
   protected TargetNode(Attribute attr)
   {
      super(attr);
   }
   /**
    * Read a node of this type from a config path file element.
    * Attributes in the xml namespace are moved to the default namespace.
    * 
    * @param jdomElement a targetNode element from the configPath file.
    */
   public static TargetNode readJdomNode(Element jdomElement)
   {
      TargetNode node = new TargetNode(jdomElement);
      BaseNode object = (BaseNode)node.getUserObject();
      List list = jdomElement.getAttributes();
      Iterator iter = list.iterator();
      while (iter.hasNext()) 
      {
         Attribute attr = (Attribute)iter.next();
         if (attr.getNamespace().equals(ProjectModel.xmlNamespace))
         {
            // The namespace is changed only when the xml namespace is not the default one. The
            // change is made in place on jdomElement, which this node may keep below.
            if (!ProjectModel.xmlNamespace.equals(Template.getCurrentNamespace()))
            {
               attr.setNamespace(Template.getCurrentNamespace());
            }

            String aName = attr.getName();
            String aValue = attr.getValue();
            if ("appendedNodes".equals(aName))
            { // Convert appendedNodes boolean attribute to multiline
               node.setMultiline(ProjectModel.parseBoolean(aValue));
            }

            else if ("label".equals(aName))
            {
               node.label = node.getName();
               object.setDisplayLabel(aValue);
            }
            else if ("MoreElement".equals(aName))
            {  // Set required attribute
               object.setRequired(ProjectModel.parseBoolean(aValue));
            }
            else if ("datatype".equals(aName))
            {  // Set data type
               object.setText(aValue);
            }
            else
            {  // Invalid attribute
               // Unknown xml: attributes are not dropped. The node is shown red with an error
               // tooltip, and its name becomes "name = value" so the bad attribute stays visible.
               node.setNodeColor(Color.red);
               node.setToolTipKey("treeNodeErrorCodeToolTip");
               object.setName(aName+" = "+aValue);
            }
         }
         else
         {  // Non xml: attribute
            // Attributes outside the xml namespace are target attributes, so they become child
            // nodes.
            node.add(new TargetNode(attr));
         }
      }
      
      // Keep the source element when the node object is dirty
      if (object.isDirty())
      {
         // Only dirty objects keep a reference to the element read, including the namespace
         // changes made to its attributes above.
         node.element = jdomElement;
      }
      
      list = jdomElement.getChildren();
      iter = list.iterator();
      while (iter.hasNext()) 
      {
         Element elem = (Element)iter.next();
         if (elem.getNamespace().equals(ProjectModel.xmlNamespace))
         { // Child element in the xml namespace
            node.readEnumElement(elem);
         }
         else
         { // Regular child node
            node.add(readJdomNode(elem));
         }
      }
      
      return node;
   }

   /**
    * Constructor for new TargetNode, created from SourceNode
    * @param sourceNode The source of mapping information
    * @param forCopy Whether this node is created for a copy
    */
   public TargetNode(SourceNode sourceNode, boolean forCopy, FormatNode data)
   {
      LinkDef srcObject = (LinkDef)sourceNode.getUserObject();
      MappingNode tgtObject = new MappingNode(srcObject, data, forCopy);
      setUserObject(tgtObject);
      int mapType = MappingNode.NONE;
      Object source = null;
      // A drop that is not a copy still maps a parent source node recursively. Only copies of
      // parent nodes stay unmapped, with type 0.
      if (!forCopy || sourceNode.getNodeType() != BaseNode.PARENT_TYPE)
      {  // Copied parent nodes are left unmapped; 2 = single value, 1 = recursive
         mapType = forCopy ? MappingNode.VALUE_OF : MappingNode.COPY_OF;
         source = sourceNode;
      }
      tgtObject.setMapping(mapType, source);
   }
   
   /**
    * Constructor for Targetnode that's a copy of user's choice of target.
    * 
    * @param another existing target node to copy
    * @param data format node data for the new mapping node
    */
   public TargetNode(TargetNode another, FormatNode data)
   {
      setUserObject(new MappingNode((MappingNode)another.getUserObject(), data));
      // Children, sourceField and useCopyOf are not copied; only the mapping object, multiline and
      // label are.
      multiline = another.multiline;
      label = another.label;
   }
   
   /**
    * Return whether this nodes allows children at all.
    *
    * @return true if children are allowed, false otherwise
    */
   public boolean getAllowsChildren()
   {
      if (!super.getAllowsChildren())
      {
         return false;
      }
      else
      {  //Copied elements cannot have children
         // A recursive mapping (1) already brings in the whole subtree of its source, so such a
         // node takes no children of its own.
         return getMappingType() != MappingNode.COPY_OF;
      }
   }

   /**
    * Create a node with a particular type.
    * @param type The node type
    * @return The new target node
    */
   protected BaseNode createUserObject(int type)
   {
      return new MappingNode(type);
   }
   /**
    * Create a node with a particular type and name.
    * @param type The node type
    * @param name The string value for the name
    * @return The new target node
    */
   protected BaseNode createNamedObject(int type, String name)
   {
      return new MappingNode(type, name);
   }
   /**
    * Create a node with a particular type, name and value.
    * @param type The node type
    * @param name The string value for the node name
    * @param value The string value for the node value
    * @return The new target node
    */
   protected BaseNode createValueObject(int type, String name, String value)
   {
      return new MappingNode(type, name, value);
   }
   /**
    * Create an element or attribute with a particular type, name and namespace.
    * @param type The node type
    * @param name The local name of the element
    * @param namespace A namespace for this element.
    * @param additionalNamespaces A list of additional namespaces declared on this element.
    * @return The new target node
    */
   protected BaseNode createNamespacedObject(int type, String name, Namespace namespace, List additionalNamespaces)
   {
      return new MappingNode(type, name, namespace,additionalNamespaces);
   }
   /**
    * Create a node with a particular type, name, value and namespace.
    * @param type The node type
    * @param name The string value for the node name
    * @param value The string value for the node value
    * @param namespace A namespace for this element.
    * @param additionalNamespaces A list of additional namespaces declared on this element.
    * @return The new target node
    */
   protected BaseNode createFullObject(int type, String name,
                                       String value, Namespace namespace,
                                       List additionalNamespaces)
   {
      return new MappingNode(type, name, value, namespace,additionalNamespaces);
   }

   /**
    * Gets the label displayed in the tree for this node.
    * @param hasFocus Whether the tree has focus.
    * @return The object to display as the label.
    */
   public Object getCellLabel(boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
   {
      // When a display label is set, getName() is shown instead of the base class label.
      return label != null ? getName() : super.getCellLabel(selected, expanded, leaf, row, hasFocus);
   }

   /**
    * Returns the icon representing type of this node.
    * @return The bitmap image for this node.
    */
   public Icon getIcon(boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
   {
      String iconName = null;

      int type = getNodeType();
      int mappedType = getMappingType();
      switch (type)
      {
         case BaseNode.ELEMENT_TYPE: //  Elements may be mapped
            iconName = "treeNodeElement";
            // Only elements have an icon for a recursive mapping (1). For the other node types, a
            // recursive or unknown mapping type keeps the plain icon.
            switch(mappedType)
            {
               case MappingNode.COPY_OF:
                  iconName = "treeNodeElementCopyOf";
                  break;
               case MappingNode.VALUE_OF: 
                  iconName = "treeNodeElementValueOf";
                  break;
               case MappingNode.FUNCTION:
                  iconName = "treeNodeElementFunction";
                  break;
               case MappingNode.CONSTANT:
                  iconName = "treeNodeElementConstant";
                  break;
            }
            break;
         case BaseNode.ATTRIBUTE_TYPE: // Attributes may be mapped
            iconName = "treeNodeAttribute";
            switch(mappedType)
            {
               case MappingNode.VALUE_OF:
                  iconName = "treeNodeAttributeValueOf";
                  break;
               case MappingNode.FUNCTION:
                  iconName = "treeNodeAttributeFunction";
                  break;
               case MappingNode.CONSTANT:
                  iconName = "treeNodeAttributeConstant";
                  break;
            }
            break;
         case BaseNode.COMMENT_TYPE: // Comments may be mapped
            iconName = "treeNodeComment";
            switch(mappedType)
            {
               case MappingNode.VALUE_OF:
                  iconName = "treeNodeCommentValueOf";
                  break;
               case MappingNode.FUNCTION:
                  iconName = "treeNodeCommentFunction";
                  break;
               case MappingNode.CONSTANT:
                  iconName = "treeNodeCommentConstant";
                  break;
            }
            break;
         case BaseNode.CONTENT_TYPE: // content values may be mapped
            iconName = "treeNodeContent";
            switch(mappedType)
            {
               case MappingNode.VALUE_OF:
                  iconName = "treeNodeContentValueOf";
                  break;
               case MappingNode.FUNCTION:
                  iconName = "treeNodeContentFunction";
                  break;
               case MappingNode.CONSTANT:
                  iconName = "treeNodeContentConstant";
                  break;
            }
            break;
         case BaseNode.CDATA_TYPE: // CDATA values may be mapped
            iconName = "treeNodeCDATA";
            switch(mappedType)
            {
               case MappingNode.VALUE_OF:
                  iconName = "treeNodeCDATAValueOf";
                  break;
               case MappingNode.FUNCTION:
                  iconName = "treeNodeCDATAFunction";
                  break;
               case MappingNode.CONSTANT:
                  iconName = "treeNodeCDATAConstant";
                  break;
            }
            break;
         case BaseNode.PARENT_TYPE: // Parent nodes are not mapped
            iconName = "treeNodeParent";
            break;
      }

      // For a node type outside 0 to 5, iconName is still null here.
      return GuiUtils.loadIcon(iconName);
   }

   /**
    * Returns the mapping type of this node.
    * @return The mapping type; 0 for parent nodes
    */
   public int getMappingType()
   {
      if (getNodeType() == BaseNode.PARENT_TYPE)
      {  // Parent nodes are never mapped
         return 0;
      }
      else
      {
         MappingNode object = (MappingNode)getUserObject();
         return object.getMappingType();
      }
   }

   /**
    * Returns the display label of this node's mapping type.
    * @return The mapping type label
    */
   public String getMappingTypeName()
   {
      return MappingNode.getMappingTypeLabel(getMappingType());
   }

   /**
    * Returns the mapping source for this node, if any
    * @return The source; type actual source is depended on field mapping type:
    * single_value/recursive -> SourceNode;
    * constant -> String;
    * custom_function -> FunctionNode
    */
   public Object getSource()
   {
      if (getNodeType() == BaseNode.PARENT_TYPE)
      {  // Parent nodes have no source
         return null;
      }
      else
      {
         MappingNode object = (MappingNode)getUserObject();
         return object.getMappingValue();
      }
   }

   /**
    * Returns the name of source for this node.
    * @return The source name
    */
   public String getSourceName()
   {
      return MappingNode.valueToString(getSource());
   }

   /**
    * Returns the properties for this node, one field of which is the filter
    * @return The ElementProperties object
    */
   public ElementProperties getProperties()
   {
      if (!isNamedNode())
      {  // Only elements and attributes have properties
         return null;
      }
      MappingNode object = (MappingNode)getUserObject();
      return object.getOrCreateFunction();
   }
   /**
    * Returns the properties set on this node itself
    * @return The ElementProperties object
    */
   public ElementProperties getOwnProperties()
   {
      MappingNode object = (MappingNode)getUserObject();
      return object.getFunction();
   }
   /**
    * Returns filter expression for this node, if any.
    * @return The filter expression
    */
   public String getFilter()
   {
      ElementProperties props = getProperties();
      if (props == null)
      {
         return null;
      }
      else
      {
         return props.getName();
      }
   }

   /**
    * Returns the key element children for this node
    * @return The list of child elements and attributes
    */
   public List getKeyChildren()
   {
      if (getNodeType() != BaseNode.PARENT_TYPE)
      {
         return null;
      }
      List keys = new ArrayList();
      Enumeration iter = children();
      while (iter.hasMoreElements())
      {
         TargetNode child = (TargetNode)iter.nextElement();
         int type = child.getNodeType();
         if (type == BaseNode.ELEMENT_TYPE || type == BaseNode.ATTRIBUTE_TYPE) // only elements/attributes can be keys
         {
            // Only elements and attributes can be keys; comment, content and cdata children are
            // skipped.
            keys.add(child);
         }
      }
      return keys;
   }

   /**
    * Returns the key element children for this node which have attribute child(s).
    * @return The list of child elements
    */
   public List getKeysWithAttributes()
   {
      if (getNodeType() != BaseNode.PARENT_TYPE)
      {
         return null;
      }
      List keys = new ArrayList();
      Enumeration iter = children();
      while (iter.hasMoreElements())
      {
         TargetNode child = (TargetNode)iter.nextElement();
         int type = child.getNodeType();
         if (type == BaseNode.ELEMENT_TYPE) // only elements can have attributes
         {
            Enumeration aiter = child.children();
            while (aiter.hasMoreElements())
            {
               TargetNode attr = (TargetNode)aiter.nextElement();
               // An element is added once, however many attribute children it has.
               if (attr.getNodeType() == BaseNode.ATTRIBUTE_TYPE)
               { // element with attribute child: key
                  keys.add(child);
                  break;
               }
            }
         }
      }
      return keys;
   }

   /**
    * Returns the list of unique keys for this node; 
    * @return The list of unique key elements
    */
   public List getUniqueKeys()
   {
      if (getNodeType() != BaseNode.PARENT_TYPE)
      {
         return null;
      }
      List uniqueKeys = getProperties().getPrimaryKeys();
      // Stored keys are narrowed to those still among this node's element and attribute children,
      // so keys of removed children drop out of the result.
      uniqueKeys.retainAll(getKeyChildren());
      return uniqueKeys;
   }
   /**
    * Returns the list of where keys for this node; 
    * @return The list of where key elements
    */
   public List getWhereKeys()
   {
      if (getNodeType() != BaseNode.PARENT_TYPE)
      {
         return null;
      }
      List whereKeys = getProperties().getIndexes();
      whereKeys.retainAll(getKeyChildren());
      return whereKeys;
   }
   /**
    * Returns the list of sort keys for this node; 
    * @return The list of sort key elements
    */
   public List getSortKeys()
   {
      if (getNodeType() != BaseNode.PARENT_TYPE)
      {
         return null;
      }
      List sortKeys = getProperties().getForeignKeys();
      sortKeys.retainAll(getKeyChildren());
      return sortKeys;
   }
   /**
    * Returns the sort order
    * @return The sort expression
    */
   public String getSortType()
   {
      if (getNodeType() != BaseNode.PARENT_TYPE)
      {
         return null;
      }
      return getProperties().getSortOrder();
   }
   /**
    * Returns the value of eliminate attribute, if set for this node.  
    * Only parent nodes can have it.
    * @return The eliminate value
    */
   public String getEliminate()
   {
      if (getNodeType() != BaseNode.PARENT_TYPE)
      {
         return null;
      }
      // The eliminate value is kept in the defaultValue slot, which the trim tooltip also reads.
      return getProperties().getDefaultValue();
   }
   /**
    * Returns the loop expression for this node, if any. Only parent nodes can have loop expressions.
    * @return The loop expression
    */
   public String getLoop()
   {
      if (getNodeType() != BaseNode.PARENT_TYPE)
      {
         return null;
      }
      // The loop value is kept in the indexed slot. The tooltip shows it only when it is TRUE or
      // FALSE.
      return getProperties().getIndexed();
   }
   /**
    * Returns the list of aggregation keys for this node; 
    * @return The list of aggregation key elements
    */
   public List getAggKeys()
   {
      if (getNodeType() != BaseNode.PARENT_TYPE)
      {
         return null;
      }
      List aggKeys = getProperties().getUniqueKeys();
      // Aggregation keys must be element children that have at least one attribute child.
      aggKeys.retainAll(getKeysWithAttributes());
      return aggKeys;
   }
   /**
    * Returns the visible expression for this node, if any. Only parent nodes can have it.
    * @return The visible expression
    */
   public String getVisible()
   {
      if (getNodeType() != BaseNode.PARENT_TYPE)
      {
         return null;
      }
      // The visible expression is kept in the comment slot.
      return getProperties().getComment();
   }
   /**
    * Returns the source node matched by this node. 
    * @return The match source node
    */
   public SourceNode getMatchNode()
   {
      if (getNodeType() != BaseNode.PARENT_TYPE)
      {
         return null;
      }
      // The match node is kept in the type slot. remapNode() sets it from the alias string.
      return getProperties().getType();
   }
   /**
    * Returns the update mode for this node. 
    * @return The update mode
    */
   public String getUpdateMode()
   {
      if (getNodeType() != BaseNode.PARENT_TYPE)
      {
         return null;
      }
      // The update mode is kept in the tableName slot and compared with UPDATE in the tooltip.
      return getProperties().getTableName();
   }
   /**
    * Returns the sql data type for this node. 
    * @return The data type
    */
   public String getDataType()
   {
      ElementProperties props = getProperties();
      if (props == null)
      {
         return null;
      }
      else
      {
         return props.getSqlType();
      }
   }

   /**
    * Returns if this node is a static field. 
    * @return true if it is a static field.
    */
   public boolean isStaticField()
   {
      ElementProperties props = getProperties();
      if (props == null)
      {
         return false;
      }
      else
      {  // Only the topmost node of a static subtree is reported as static
         // Example: if A and its child B both have the static flag enabled, A reports true and B
         // reports false. Ancestors without properties are stepped over; they do not stop the
         // walk.
         for (Object parent = getParent(); parent instanceof TargetNode;)
         {
            TargetNode parentNode = (TargetNode)parent;
            ElementProperties parentProperties = parentNode.getProperties();
            if (parentProperties != null)
            {
               if (parentProperties.isEnabled())
                  return false;
            }
            parent = parentNode.getParent();
         }
         return props.isEnabled();
      }
   }

   /**
    * Returns whether the node has multiline text. 
    * @return true if it is a multiline/appendedNodes field.
    */
   public boolean isMultiline()
   {
      return multiline;
   }

   /**
    *  Set whether the node has multiline text. 
    */
   public void setMultiline(boolean enable)
   {
      multiline = enable;
   }

   /**
    * Returns XBRL context id for this node.
    */
   public String getXbrlContext() {
      ElementProperties props = getProperties();
      if (props == null)
      {
         return null;
      }
      else
      {
         // The XBRL context is kept in the onUpdate slot.
         return props.getOnUpdate();
      }
   }

   /**
    * Returns XBRL unit id for this node.
    */
   public String getXbrlUnit() {
      ElementProperties props = getProperties();
      if (props == null)
      {
         return null;
      }
      else
      {
         // The XBRL unit is kept in the onDelete slot.
         return props.getOnDelete();
      }
   }

   /**
    * Returns XBRL decimal for this node.
    */
   public String getXbrlDecimal() {
      ElementProperties props = getProperties();
      if (props == null)
      {
         return null;
      }
      else
      {
         return props.getNodeMapping().getValue();
      }
   }

   /**
    * Returns XBRL scale for this node.
    */
   public String getXbrlScale() {
      ElementProperties props = getProperties();
      if (props == null)
      {
         return null;
      }
      else
      {
         double scale = props.getWeight();
         // Double.MIN_VALUE marks an unset scale. Any other value is formatted as a Java double,
         // e.g. 1000 becomes "1000.0".
         if (scale != Double.MIN_VALUE)
         {
            return ""+scale;
         }
         else
            return null;
      }
   }

   /**
    * Returns the property attributes of this node.
    * @return The attribute list.
    */
   public List createAttributes() throws TransformException
   {
      List attrList = new ArrayList();

      SourceNode match = getMatchNode();
      if (match != null)
      {  // Convert match node to Field, then to a string path
         // The match node is saved as a path string in the form fieldToString() gives, e.g.
         // "/doc/item".
         Field field = toField(match);
         String matchString = fieldToString(field);
         Attribute matchStringAtt = new Attribute("match", matchString, ProjectModel.xmlNamespace);
         attrList.add(matchStringAtt);
      }

      String eliminate = getEliminate();
      if (eliminate != null && eliminate.length() > 0)
      {
         Attribute eliminateAtt = new Attribute("eliminate", eliminate, ProjectModel.xmlNamespace);
         attrList.add(eliminateAtt);
      }

      String filter = getFilter();
      if (filter != null && filter.length() > 0)
      {
         Attribute filterAtt = new Attribute("filter", filter, ProjectModel.xmlNamespace);
         attrList.add(filterAtt);
      }

      String visible = getVisible();
      if (visible != null && visible.length() > 0)
      {
         Attribute visibleAtt = new Attribute("visible", visible, ProjectModel.xmlNamespace);
         attrList.add(visibleAtt);
      }

      String loop = getLoop();
      if (loop != null && loop.length() > 0)
      {
         Attribute loopAtt = new Attribute("loop", loop, ProjectModel.xmlNamespace);
         attrList.add(loopAtt);
      }

      List sortKeys = getSortKeys();
      if (sortKeys != null && sortKeys.size() > 0)
      {
         // The sort order is saved only together with sort keys. Without sort keys, no sortType
         // attribute is written.
         String sortType = getSortType();
         Attribute sortTypeAtt = new Attribute("sortType", sortType, ProjectModel.xmlNamespace);
         attrList.add(sortTypeAtt);
         String keyString = keysToString(sortKeys);
         Attribute sortKeysAtt = new Attribute("sortKeys", keyString, ProjectModel.xmlNamespace);
         attrList.add(sortKeysAtt);
      }

      List uniqueKeys = getUniqueKeys();
      if (uniqueKeys != null && uniqueKeys.size() > 0)
      {
         String keyString = keysToString(uniqueKeys);
         Attribute uniqueKeysAtt = new Attribute("uniqueKeys", keyString, ProjectModel.xmlNamespace);
         attrList.add(uniqueKeysAtt);
      }

      List aggKeys = getAggKeys();
      if (aggKeys != null && aggKeys.size() > 0)
      {
         String keyString = keysToString(aggKeys);
         Attribute aggKeysAtt = new Attribute("aggKeys", keyString, ProjectModel.xmlNamespace);
         attrList.add(aggKeysAtt);
      }

      List whereKeys = getWhereKeys();
      if (whereKeys != null && whereKeys.size() > 0)
      {
         String keyString = keysToString(whereKeys);
         Attribute whereKeysAtt = new Attribute("whereKeys", keyString, ProjectModel.xmlNamespace);
         attrList.add(whereKeysAtt);
      }

      // Written only for the topmost enabled node of a static subtree (see isStaticField()).
      boolean staticField = isStaticField();
      if (staticField)
      {
         Attribute staticFieldAtt = new Attribute("staticField", Boolean.TRUE.toString(), ProjectModel.xmlNamespace);
         attrList.add(staticFieldAtt);
      }

      // Export XBRL attributes.
      String contextRef = getXbrlContext();
      // XBRL attributes are written whenever they are non-null, even when empty. An empty value
      // means "not used", which is not the same as unset.
      if (contextRef != null) {
         Attribute contextRefAtt = new Attribute("XBRLContext", contextRef, ProjectModel.xmlNamespace);
         attrList.add(contextRefAtt);
      }

      String unitRef = getXbrlUnit();
      if (unitRef != null) {
         Attribute unitRefAtt = new Attribute("XBRLUnit", unitRef, ProjectModel.xmlNamespace);
         attrList.add(unitRefAtt);
      }

      String decimal = getXbrlDecimal();
      if (decimal != null) {
         Attribute decimalAtt = new Attribute("XBRLDecimal", decimal, ProjectModel.xmlNamespace);
         attrList.add(decimalAtt);
      }

      String scale = getXbrlScale();
      if (scale != null) {
         Attribute scaleAtt = new Attribute("XBRLScale", scale, ProjectModel.xmlNamespace);
         attrList.add(scaleAtt);
      }

      return attrList;
   }
   private String keysToString(List keys)
   {
      StringBuffer sb = new StringBuffer();
      // Attribute keys are written as this node's name, '@' and the attribute name
      Iterator iter = keys.iterator();
      // Attribute keys carry this node's name as a prefix so findChild() can tell them from
      // elements. Example: node "order" with attribute key "id" and element key "date" gives
      // "order@id,date".
      MappingNode thisObject = (MappingNode)getUserObject();
      String thisName = thisObject.getNodeName();
      while (iter.hasNext())
      {
         TargetNode keyNode = (TargetNode)iter.next();
         MappingNode keyObject = (MappingNode)keyNode.getUserObject();
         String name = keyObject.getNodeName();
         if (keyObject.getNodeType() == BaseNode.ATTRIBUTE_TYPE)
            sb.append(thisName).append('@').append(name).append(',');
         else
            sb.append(name).append(',');
      }
      // Delete the last comma
      sb.deleteCharAt(sb.length()-1);

      return sb.toString();
   }
   
   /**
    * Returns whether value of this node is editable directly in the tree.
    * Comments, contents, cdata and recursively mapped nodes are not editable.
    * @return true if the value is editable
    */
   public boolean isEditableValue()
   {
      MappingNode object = (MappingNode)getUserObject();
      int type =  object.getNodeType();
      int mappedType = getMappingType();
      return 
           type != BaseNode.COMMENT_TYPE  // comment
         && type != BaseNode.CONTENT_TYPE // content
         && type != BaseNode.CDATA_TYPE // cdata
         && mappedType != MappingNode.COPY_OF; // no edit, no mapping, no type change
   }
   
   /**
    * Returns whether node is attribute or element 
    * @return true if node is element or attribute type
    */
   public boolean isNamedNode()
   {
      MappingNode nodeObject = (MappingNode)getUserObject();
      int type = nodeObject.getNodeType();
      return type == BaseNode.ATTRIBUTE_TYPE || type == BaseNode.ELEMENT_TYPE;
   }
   
   /**
    * Returns whether node type can be changed to newType.
    * A node can be changed if:
    * 1. <code>newType</code> not the same as the current node type.
    * 2. The node is not the result of a recursive(copyOf) mapping.
    * 3. The node has no children.
    * @param newType One of the types ELEMENT_TYPE, 
    * ATTRIBUTE_TYPE, COMMENT_TYPE, CONTENT_TYPE, CDATA_TYPE
    * @return true if node can change
    */
   public boolean canChangeType(int newType)
   {
      // Parent nodes (5) and any other value are rejected with an exception instead of a false
      // result.
      if (newType != BaseNode.ELEMENT_TYPE
       && newType != BaseNode.ATTRIBUTE_TYPE
       && newType != BaseNode.COMMENT_TYPE
       && newType != BaseNode.CONTENT_TYPE
       && newType != BaseNode.CDATA_TYPE)
      {
         throw new IllegalArgumentException(
            "newType should be one of " +
            "ELEMENT_TYPE, ATTRIBUTE_TYPE, COMMENT_TYPE, CONTENT_TYPE, CDATA_TYPE. " + "newType="+newType);
      }
      
      // same as current type?
      MappingNode object = (MappingNode)getUserObject();
      int type =  object.getNodeType();
      if (type == newType)
         return false;
      
      // recursive mapped or result of copyOf?
      int mappedType = getMappingType();
      if (mappedType == MappingNode.COPY_OF)
         return false;

      // has children?
      return getChildCount() == 0;
   }

   /**
    * Returns number of children of this node, optionally of specific type.
    * @param type Counted child type.
    * If you pass in a non-attribute type, this method returns the 
    * total child count, otherwise returns count of child attributes. 
    * 
    * @return Child count
    */
   public int countChildrenOfType(int type)
   {
      // Attributes are the only type actually counted; any other type gives the total child count.
      if (type != BaseNode.ATTRIBUTE_TYPE) 
         return getChildCount();
      else
      {
         int max = 0;
         for (Enumeration elem = children();elem.hasMoreElements();)
         {
            TargetNode child = (TargetNode)elem.nextElement();
            if (child.getNodeType() == BaseNode.ATTRIBUTE_TYPE)
               max++;
         }

         return max;
      }
   }

   /**
    * Returns where to insert a child node of passed type.
    * @return The index of the child
    */
   public int getInsertIndex(int newType)
   {
      // Attributes are kept at the front of the child list. Any other node goes right after them,
      // before the existing elements. Example: with 2 attributes and 3 elements, a new element
      // gets index 2.
      if (newType == BaseNode.ATTRIBUTE_TYPE)
      {  // attributes go first
         return 0;
      }
      else
      {
         // insert after last attribute 
         return countChildrenOfType(1);
      }
   }

   /**
    * Check if source node can be dropped on this target node 
    */
   public boolean canDrop(SourceNode sourceNode, int gesture)
   {
      if (gesture == 2)
      { // From leaf to leaf - must not have child elements
         return !sourceNode.hasChildElements() && !hasChildElements();
      }
      else if (gesture == 3)
      { // From non-leaf to non-leaf, with same path
         return !isLeaf() && !sourceNode.isLeaf() && getStructureCode().equals(sourceNode.getStructureCode());
      }
      // Any gesture other than 2 or 3 is refused.
      return false;
   }
   
   /**
    * Returns the field used or mapped to this target node field.
    * Returns a path field for source nodes, a literal field for constants,
    * or a Function for config functions.
    *
    * @return The value object, one of the above types.
    */
   public Field getValueField()
   {
      int mType = getMappingType();
      Object source = getSource();
      if (source == null)
      {
         return null;
      }
      // A constant gives a literal Field with no context. An invalid function gives null,
      // which the writers emit as the empty literal ''.
      switch (mType)
      {
         case MappingNode.NONE: 
            break; // null
         case MappingNode.VALUE_OF: // single value of source node
         case MappingNode.COPY_OF: // copy of node's whole subtree
            return toField((SourceNode)source);
         case MappingNode.CONSTANT: // constant string
            return new Field(null, (String)source);
         case MappingNode.FUNCTION: //custom function of source nodes
            try
            {
               return ((FunctionNode)source).toFunction();
            }
            catch (ResourceException e)
            {
               // no field for an invalid function
            }
      }
      return null;
   }

   /**
    * Convert as "Attribute" output for full config file
    * @return The JDOM Element
    */
   public Element toAttributeElement() throws TransformException
   {
      BaseNode treeNodeObject = (BaseNode)getUserObject();
      int type =  treeNodeObject.getNodeType();
      if (type != BaseNode.ATTRIBUTE_TYPE)
      {
         return null;
      }

      Element retElement = new Element("Attribute", ProjectModel.xmlNamespace);

      Namespace ns = getEffectiveNamespace();
      if (ns == null)
      {
         retElement.setAttribute("name", getName(), ProjectModel.xmlNamespace);
      }
      else
      {
         // With a namespace, the name is written with its prefix, e.g. "ns:code", and the URI goes
         // in a separate namespace attribute.
         retElement.setAttribute("name",ns.getPrefix()+":"+getName(), ProjectModel.xmlNamespace);
         retElement.setAttribute("namespace",ns.getURI(), ProjectModel.xmlNamespace);
      }

      List attrs = createAttributes();
      int n=attrs.size();
      for (int i=0;i<n; i++)
      {
         Attribute att = (Attribute)attrs.get(i);
         retElement.setAttribute(att);
      }

      Field field = getValueField();
      Element child = createValueOfElement(field);
      retElement.addContent(child);

      return retElement;
   }

   /**
    * Convert as "comment" output for full config file
    * @return The JDOM Element
    */
   public Element toCommentElement() throws TransformException
   {
      BaseNode treeNodeObject = (BaseNode)getUserObject();
      int type =  treeNodeObject.getNodeType();
      if (type != BaseNode.COMMENT_TYPE)
      {
         return null;
      }

      Element retElement = new Element("comment", ProjectModel.xmlNamespace);
      Field field = getValueField(); 
      if (field != null)
      {
         retElement.setAttribute("select", fieldToString(field), ProjectModel.xmlNamespace);
      }
      else
      {
         // An unmapped node writes the empty literal '' instead of leaving select out.
         retElement.setAttribute("select", "''", ProjectModel.xmlNamespace);
      }
      return retElement;
   }

   /**
    * Convert as "content" output for full config file
    * @return The JDOM Element
    */
   public Element toContentElement() throws TransformException
   {
      BaseNode treeNodeObject = (BaseNode)getUserObject();
      int type =  treeNodeObject.getNodeType();
      if (type != BaseNode.CONTENT_TYPE)
      {
         return null;
      }

      Element retElement = new Element("content", ProjectModel.xmlNamespace);
      Field field = getValueField(); 
      if (field != null)
      {
         retElement.setAttribute("select", fieldToString(field), ProjectModel.xmlNamespace);
      }
      else
      {
         retElement.setAttribute("select", "''", ProjectModel.xmlNamespace);
      }
      return retElement;
   }

   /**
    * Convert as "cdata" output for full config file
    * @return The JDOM Element
    */
   public Element toCdataElement() throws TransformException
   {
      BaseNode treeNodeObject = (BaseNode)getUserObject();
      int type =  treeNodeObject.getNodeType();
      if (type != BaseNode.CDATA_TYPE)
      {
         return null;
      }

      Element retElement = new Element("cdata", ProjectModel.xmlNamespace);
      Field field = getValueField(); 
      if (field != null)
      {
         retElement.setAttribute("select", fieldToString(field), ProjectModel.xmlNamespace);
      }
      else
      {
         retElement.setAttribute("select", "''", ProjectModel.xmlNamespace);
      }
      return retElement;
   }

   /**
    * Convert as element to config XML file, with details for ALL nodes.
    * The element holds the property attributes, a value-of or copy-of
    * child for its mapping, and its child nodes (recursively).
    * 
    * @return The resulting element
    */
   public Element toElement() throws TransformException
   {
      MappingNode mappingNode = (MappingNode)getUserObject();
      int type =  mappingNode.getNodeType();
      if (type != BaseNode.ELEMENT_TYPE)
      {
         return null;
      }

      // With a display label, the element is written under the name stored in label, and the shown
      // name goes into an xml:label attribute.
      Element element = new Element(label ==null ? getName() : label);
      element.setAttributes(createAttributes());
      if (label != null)
      {  // Export the label if its different from name
         element.setAttribute("label",getName(), ProjectModel.xmlNamespace);
      }

      Namespace ns = getEffectiveNamespace();
      if (ns != null)
      {
         element.setNamespace(ns);
      }
      List additionalNS = getAdditionalNamespaces();
      int n = 0;
      if (additionalNS != null && (n = additionalNS.size()) >0)
      {
         for (int i=0;i<n;i++)
         {
            element.addNamespaceDeclaration((Namespace)additionalNS.get(i));
         }
      }

      Field newField = getValueField(); 
      Element childElement = null;
      int mappedType = getMappingType();
      switch (mappedType)
      {
         case MappingNode.NONE:
            break; // no mapping
         case MappingNode.VALUE_OF:
            // value-of 
         case MappingNode.FUNCTION: 
            // custom-function 
         case MappingNode.CONSTANT: 
            //  value-of->literal
            childElement = createValueOfElement( newField); 
            break;
         case MappingNode.COPY_OF:
            childElement = createCopyOfElement(newField); 
            break;
      }
      if (childElement != null)
         element.addContent(childElement);
      
      for (Enumeration iter=children();iter.hasMoreElements();)
      {
         TargetNode child = (TargetNode)iter.nextElement();
         int childType =  ((MappingNode)child.getUserObject()).getNodeType();
         // Children of parent type (5) match no case and are not written.
         switch (childType)
         {
            case BaseNode.ATTRIBUTE_TYPE: 
               element.addContent(child.toAttributeElement()); break;  
            case BaseNode.ELEMENT_TYPE:
               element.addContent(child.toElement());break; 
            case BaseNode.COMMENT_TYPE:
               element.addContent(child.toCommentElement());break; 
            case BaseNode.CONTENT_TYPE:
               element.addContent(child.toContentElement());break; 
            case BaseNode.CDATA_TYPE:
               element.addContent(child.toCdataElement());break; 
         }
      }
      return element;
   }

   private Element createValueOfElement(Field field) throws TransformException
   {
      Element retElement = new Element("value-of", ProjectModel.xmlNamespace);
      if (field != null)
      {
         retElement.setAttribute("select", fieldToString(field), ProjectModel.xmlNamespace);
      }
      else
      {  // No mapping for expr; create single quoted string = empty
         retElement.setAttribute("select", "''", ProjectModel.xmlNamespace);
      }
      return retElement;
   }

   /**
    * Append column to passed element, with details for ALL nodes.
    * 
    * <column name="filename" ...>
    *   <value-of select="filename" .../>
    * </column>
    * 
    * @return The resulting element
    */
   public Element appendColumns(Element element, boolean addTypeFilter) throws TransformException
   {
      MappingNode mappingNode = (MappingNode)getUserObject();
      int type =  mappingNode.getNodeType();
      // For a node that is not an element, null is returned and element is left untouched.
      if (type != BaseNode.ELEMENT_TYPE)
      {
         return null;
      }

      element.setAttributes(createAttributes());
      element.setAttribute("name",mappingNode.getNodeName(), ProjectModel.xmlNamespace);

      for (Enumeration iter=children();iter.hasMoreElements();)
      {
         TargetNode child = (TargetNode)iter.nextElement();
         MappingNode childMapping = (MappingNode)child.getUserObject();
         Element childElement = new Element("column", ProjectModel.xmlNamespace);
         Field newField = child.getValueField(); 
         // An unmapped child still gets a column element, but with no value-of inside.
         if (newField != null)
         {
            childElement.addContent(createValueOfElement(newField));
         }
         childElement.setAttribute("name",childMapping.getNodeName(), ProjectModel.xmlNamespace);

         if (addTypeFilter)
         {
            ElementProperties props = childMapping.getOrCreateFunction();
            // Add sql type/filter attributes
            if (props != null)
            {
               // export the type as new attribute
               if (props.getSqlType() != null)
               {
                  childElement.setAttribute("type",props.getSqlType(), ProjectModel.xmlNamespace);
               }
               // export the filter as new attribute
               if (props.getName() != null && props.getName().length() > 0)
               {
                  childElement.setAttribute("filter",props.getName(), ProjectModel.xmlNamespace);
               }
               if (props.isEnabled())
               {
                  childElement.setAttribute("staticField",Boolean.TRUE.toString(), ProjectModel.xmlNamespace);
               }
            }
         }
         element.addContent(childElement);
      }
      return element;
   }

   private Element createCopyOfElement(Field field) throws TransformException
   {
      Element retElement = new Element("copy-of", ProjectModel.xmlNamespace);
      if (field != null)
      {
         retElement.setAttribute("select", fieldToString(field), ProjectModel.xmlNamespace);
      }
      else
      {  // No mapping for expr; create single quoted string = empty
         retElement.setAttribute("select", "''", ProjectModel.xmlNamespace);
      }
      return retElement;
   }

   /**
    * Returns the sources mapped directly to this node.
    * 
    * 1. If mapped to a function, then the sources collected by the function
    * 2. If mapped by value or recursively, then the mapped source node only
    * 3. No other case.
    * 
    * @return Collection of mapped sources, or null
    */
   public Collection getMappedSources()
   {
      int mType = getMappingType();
      Object source = getSource();

      switch (mType)
      {
         // Only the mapped node itself is returned. collectSourceNodes() differs: it adds all
         // descendants for a recursive mapping.
         case MappingNode.COPY_OF:    // note that its not recursive; just source node
         case MappingNode.VALUE_OF: // mapped by value: only that source
         {
            if (source == null)
            {
               return null;
            }
            else
            {
               Set set = new HashSet();
               set.add(source);
               return set;
            }
         }
         case MappingNode.FUNCTION: // custom function of source nodes
         {
            if (source == null)
            {
               return null;
            }
            else
            {
              return ((FunctionNode)source).collectSourceObjects();
            }
         }
         // Constants have no sources.
         case MappingNode.CONSTANT:
            return null;
      }
      return null;
   }

   /**
    * Remap the source objects of this node and all its descendants
    * to the matching nodes under sourceRoot.
    * @return true if any node could not be remapped
    */
   public boolean remap(ProjectModel project, SourceNode sourceRoot, String dbStructure)
   {
      // The sense is inverted from remapNode(): this returns true when at least one node failed.
      // Every node is still visited after a failure.
      boolean remapError = false;
      // Breadth-first traversal so that surrounding nodes are mapped first
      for (Enumeration iter = breadthFirstEnumeration();iter.hasMoreElements();)
      {
         TargetNode targetNode = (TargetNode)iter.nextElement();
         if (!targetNode.remapNode(project, sourceRoot, dbStructure))
         {
            remapError = true;
         }
      }

      return remapError;
   }

   /**
    * Returns collection of sources being mapped by this node and its descendants.
    * @return set of all unique sources mapped
    */
   public Collection getAllSourceNodes()
   {
      Collection sourceNodes = new HashSet();
      for (Enumeration iter = breadthFirstEnumeration();iter.hasMoreElements();)
      {
         TargetNode targetNode = (TargetNode)iter.nextElement();
         sourceNodes.addAll(targetNode.collectSourceNodes());
      }
      return sourceNodes;
   }

   /**
    * Recursively remove source references that reference this source node
    * or its descendants, including match references.
    * This will leave unmapped TargetNodes.
    */
   public void clearSourceReferences(SourceNode sourceNode)
   {
      for (Enumeration iter = breadthFirstEnumeration();iter.hasMoreElements();)
      {
         TargetNode targetNode = (TargetNode)iter.nextElement();
         targetNode.removeSourceIfDescendant(sourceNode);
      }
   }
   
   /**
    * Remap a single target node.
    */
   private boolean remapNode(ProjectModel project, SourceNode sourceRoot, String dbStructure)
   {
      int mapType = MappingNode.NONE;
      Object source = null;
      if (sourceField == null)
      {  // no config field, it already points to an existing source
         source = getSource();
         if (source instanceof SourceNode)
         { // find equal node under sourceRoot
            // The old source is replaced by the node with the same name path under sourceRoot, or
            // by null if there is none, which is then reported below.
            source = remapSourceNode((SourceNode)source, sourceRoot);
         }
         else if (source instanceof FunctionNode)
         { // find equal node under sourceRoot
            source = remapFunctionNode((FunctionNode)source, sourceRoot);
         }
         mapType = getMappingType();
      }
      else if (sourceField.isConstant())
      {  // constant field: save string
         mapType = MappingNode.CONSTANT;
         try
         {
            source = sourceField.getValue();
         }
         catch (TransformException e)
         {
         }
      }
      else if ((Object)sourceField instanceof com.selverix.transform.tree.Variable)
      {  // convert to a ${name} constant
         // The ${name} form is written back without quotes later, because fieldToString() passes
         // any literal containing "${" through unchanged.
         mapType = MappingNode.CONSTANT;
         source ="${"+sourceField.getName()+"}";
      }
      else if (sourceField instanceof Function)
      {  // Mapped as function
         mapType = MappingNode.FUNCTION;
         if (sourceRoot != null)
         {
            // Without a sourceRoot no function is built, so the node ends up reported and
            // unmapped.
            source = new FunctionNode((Function)sourceField, sourceRoot);
            if (((FunctionNode)source).isUnresolved())
            {
               source = null;
            }
         }
      }
      else if ((Object)sourceField instanceof Expression)
      { // references are left unmapped
      }
      else
      {  // path to a source node
         // Only the MagicElement constructor sets useCopyOf, so attribute nodes always remap as
         // single value (2).
         if (useCopyOf)
            mapType = MappingNode.COPY_OF;
         else
            mapType = MappingNode.VALUE_OF;
         source = findSourceNode(sourceField, sourceRoot);
      }

      // Report a mapping whose source could not be found
      boolean mapped = true;
      // Some nodes reach this point with a null source and a nonzero type: a literal whose
      // getValue() threw, a function with no sourceRoot or with unresolved parts, and a path not
      // found under sourceRoot. Each is logged and downgraded to unmapped. Expression fields
      // and nodes that were already unmapped keep type 0 and are never reported.
      if (source == null && mapType != MappingNode.NONE)
      {
         reportRemapError(project, sourceField, dbStructure, false);
         mapped = false; // report error but still continue, so that other known stuff are mapped
         mapType = MappingNode.NONE;
      }
    
      // Cleared whether remapping worked or not, so a later remap() takes the first branch and
      // moves whatever mapping is set now. A failed node was reset to type 0 with no source above,
      // so it is not reported a second time.
      sourceField= null; // No more need
      MappingNode mappingNode = (MappingNode)getUserObject();
      mappingNode.setMapping(mapType, source);
      ElementProperties props = mappingNode.getOrCreateFunction();
      
      // Remap the match field expression into the source tree.
      String matchString = props.getAlias();
      if (matchString != null && matchString.length() > 0)
      {  // Convert stored string to a field
         Field field = new Field(matchString);
         // Find the match source node
         SourceNode match = findSourceNode(field, sourceRoot);
         if (match == null)
         {
            reportRemapError(project, field, dbStructure, true);
            mapped = false;
         }
         // Called even when match is null, so a match that cannot be found is cleared rather than
         // left pointing into the old source tree.
         props.setType(match);
      }
      // Remap "sortKeys" string
      List sortKeysString = props.getFilters();
      if (sortKeysString != null && sortKeysString.size() > 0)
      {
         props.setForeignKeys(findChildren(sortKeysString));
      }
      // Remap "uniqueKeys" string
      List uniqueKeysString = props.getColumns();
      if (uniqueKeysString != null && uniqueKeysString.size() > 0)
      {
         props.setPrimaryKeys(findChildren(uniqueKeysString));
      }
      // Remap "aggKeys" string
      List aggKeysString = props.getSortedColumns();
      if (aggKeysString != null && aggKeysString.size() > 0)
      {
         props.setUniqueKeys(findChildren(aggKeysString));
      }
      // Remap "whereKeys" string
      List whereKeysString = props.getReferences();
      if (whereKeysString != null && whereKeysString.size() > 0)
      {
         props.setIndexes(findChildren(whereKeysString));
      }

      return mapped;
   }

   /**
    * There are three messages: a match field not found, a mapping field not found, and a failure
    * with no field. All three include this node's path and dbStructure.
    */
   private void reportRemapError(ProjectModel project, Field field, String dbStructure, boolean property)
   {
      String message = getPathWithLimit(Integer.MAX_VALUE);
      if (field != null)
      {
         message = GuiResources.format(property ? "configStructureRemappingError3" : 
                                                  "configStructureRemappingError1",
                                       new String[]{field.getDisplayStr(), message, dbStructure});
      }
      else
      {
         message = GuiResources.format("configStructureRemappingError2",
                                       new String[]{message, dbStructure});
      }
      project.log.log(Priority.ERROR, message, null);
   }

   private Collection collectSourceNodes()
   {
      MappingNode mappingNode = (MappingNode)userObject;
      Collection sourceNodes = new HashSet();
      Object source = getSource();
      if (source instanceof SourceNode)
      {
         if (mappingNode.getMappingType() == MappingNode.COPY_OF)
         {  // Recursive mapping: the source and all its descendants
            SourceNode node = (SourceNode)source;
            collectDescendants(sourceNodes, node);
         }
         else // Single value mapping, just the source
         {
            sourceNodes.add(source);
         }
      }
      else if (source instanceof FunctionNode)
      {
         Collection nodes = ((FunctionNode)source).collectSourceObjects();
         if (nodes != null)
            sourceNodes.addAll(nodes);
      }

      // Must also include the match node if any
      ElementProperties properties = mappingNode.getOrCreateFunction();
      SourceNode match = properties.getType();
      if (match != null)
         sourceNodes.add(match);
      
      return sourceNodes;
   }

   private void collectDescendants(Collection sourceNodes, TreeNode node)
   {
      sourceNodes.add(node);
      for (Enumeration iter = node.children(); iter.hasMoreElements();)
      {
         TreeNode child = (TreeNode)iter.nextElement();
         collectDescendants(sourceNodes, child);
      }
   }

   private void removeSourceIfDescendant(SourceNode sourceNode)
   {
      boolean removeIt = false;
      Object source = getSource();
      if (source instanceof SourceNode)
      {
         removeIt = sourceNode.isNodeDescendant((SourceNode)source);
      }
      else if (source instanceof FunctionNode)
      {
         Collection nodes = ((FunctionNode)source).collectSourceObjects();
         if (nodes != null)
         {
            for( Iterator iter = nodes.iterator(); iter.hasNext();)
            {
               SourceNode node = (SourceNode)iter.next();
               // For a function, the first argument inside the removed subtree is enough to clear
               // the whole mapping.
               removeIt = sourceNode.isNodeDescendant(node);
               if (removeIt)
               {
                  break;
               }
            }
         }
      }
      
      MappingNode mappingNode = (MappingNode)getUserObject();
      if (removeIt)
      { // Clear mapping
         mappingNode.setMapping(0, (Object)null);
      }

      // The match is cleared separately from the mapping, so a node can keep its mapping and lose
      // only its match.
      ElementProperties props = mappingNode.getOrCreateFunction();
      SourceNode match = props.getType();
      if (sourceNode.isNodeDescendant(match))
      {  // Clear match
         props.setType((SourceNode)null);
      }
   }

   /**
    * Gets the tool tip to display for this node's label.
    */
   public String getToolTip(DataFormat data)
   {
      String mappingTypeString = null;
      if (getMappingType() != MappingNode.NONE)
      {  // only report mapped nodes mapping type
         mappingTypeString = GuiResources.format("targetMappingTypeToolTip", 
              new String[]{getMappingTypeName(),
                           GuiUtils.escapeLessThan(getSourceName())});
      }

      String propertiesString = getPropertiesToolTip(data);

      StringBuffer others = new StringBuffer();
      if (mappingTypeString != null)
         others.append(mappingTypeString);
      // The properties subheading is added only when there is at least one property line.
      if (propertiesString != null && propertiesString.length() > 0)
      {  // Add subheading
         propertiesString = GuiResources.format("targetPropertiesToolTip", new String[]{propertiesString});
         others.append(propertiesString);
      }
      return buildToolTip(others.toString());
   }
   /**
    * Gets the properties text to display in the tooltip of this node's label.
    * 
    * @return Text for the tooltip.
    */
   public String getPropertiesToolTip(DataFormat data)
   {
      ElementProperties properties = getProperties();
      if (properties == null)
         return null;

      StringBuffer propertiesString = new StringBuffer();
      int type = getNodeType();
      int format = data.getFormat();
      switch(format)
      {
         // The JDBC (1) and SQL (2) formats share this branch, and each reads useTable from its
         // own format object.
         case DataFormat.FORMAT_JDBC:
         case DataFormat.FORMAT_SQL:
         {
            if (type == BaseNode.PARENT_TYPE)
            {
               propertiesString.append(getFilterToolTip(properties));
               boolean useTable = false;
               if (format == DataFormat.FORMAT_JDBC)
                  useTable = data.getJdbcFormat().isUseTable();
               else
                  useTable = data.getSqlFormat().isUseTable();
               if (useTable)
               {
                  propertiesString.append(getUpdateToolTip(properties));
               }
               propertiesString.append(getMatchToolTip(properties));
            }
            else
            {
               propertiesString.append(getDataTypeToolTip(properties));
            }
            break;
         }
         case DataFormat.FORMAT_CSV:
         {
            propertiesString.append(getFilterToolTip(properties));
            if (type == BaseNode.PARENT_TYPE)
            {
               propertiesString.append(getKeysToolTip(getUniqueKeys(), "targetNodePropertiesUniqueKeys"));
               propertiesString.append(getSortToolTip());
               propertiesString.append(getMatchToolTip(properties));
            }
            break;
         }
         // Fall-through is intended. Format 12 adds the static-field line, then runs through case
         // 15 and into default, so it also gets the XML-formatting properties. The format == 15
         // check keeps the XBRL lines for format 15 only.
         case DataFormat.FORMAT_PDF:
         {  // add static field property, then fall through
            propertiesString.append(getStaticFieldToolTip(properties));
         }
         case DataFormat.FORMAT_XBRL:
         {  // XBRL properties: context, unit, decimal, scale
            if (format == DataFormat.FORMAT_XBRL)
            {
               propertiesString.append(getContextToolTip(properties));
               propertiesString.append(getUnitToolTip(properties));
               propertiesString.append(getDecimalToolTip(properties));
               propertiesString.append(getScaleToolTip(properties));
            }
         }
         default:
         {  // add XML-formatting properties: 
            propertiesString.append(getFilterToolTip(properties));
            if (type == BaseNode.PARENT_TYPE)
            {
               propertiesString.append(getTrimToolTip(properties));
               propertiesString.append(getKeysToolTip(getUniqueKeys(), "targetNodePropertiesUniqueKeys"));
               propertiesString.append(getSortToolTip());
               propertiesString.append(getLoopToolTip(properties));
               propertiesString.append(getAggKeysToolTip());
               propertiesString.append(getVisibleToolTip(properties));
               propertiesString.append(getMatchToolTip(properties));
            }
            break;
         }
      }
      return propertiesString.toString();
   }
   private String getContextToolTip(ElementProperties properties)
   {
      TreeNode thisNode = this;

      String value =  properties.getOnUpdate();
      // Uninitialized  is the same as inherit
      while (value == null)
      {
         TreeNode parent = thisNode.getParent();
         if (parent instanceof TargetNode)
         {
            thisNode = parent;
            properties = ((TargetNode)parent).getProperties();
            value = properties == null ? null : properties.getOnUpdate();
         }
         else
         {
            break;
         }
      }

      if (value == null)
      {  // not set on this node or any ancestor: no tooltip
         return "";
      }
      else if (value.length() == 0)
      { // empty: not used
         value = GuiResources.getDefaultString("xbrlPropertiesDialogContextNotUsed");
      }
      String label = GuiResources.getDefaultString("targetNodePropertiesContext");
      // The '*' after the label tells the user the value came from an ancestor.
      if (thisNode != this)  // Inherited from ancestor
      {  // Mark with * 
         label = label+"*";
      }
      return GuiResources.format("targetPropertiesValueToolTip", new String[]{
         label, GuiUtils.escapeLessThan(value)});
   }
   private String getUnitToolTip(ElementProperties properties)
   {
      TreeNode thisNode = this;

      // Same inheritance rules as the context tooltip: null walks up, empty is shown as "not
      // used".
      String value =  properties.getOnDelete();
      // Uninitialized  is the same as inherit
      while (value == null)
      {
         TreeNode parent = thisNode.getParent();
         if (parent instanceof TargetNode)
         {
            thisNode = parent;
            properties = ((TargetNode)parent).getProperties();
            value = properties == null ? null : properties.getOnDelete();
         }
         else
         {
            break;
         }
      }

      if (value == null)
      {  // not set on this node or any ancestor: no tooltip
         return "";
      }
      else if (value.length() == 0)
      { // empty: not used
         value = GuiResources.getDefaultString("xbrlPropertiesDialogUnitNotUsed");
      }
      String label = GuiResources.getDefaultString("targetNodePropertiesUnit");
      if (thisNode != this)  // Inherited from ancestor
      {  // Mark with * 
         label = label+"*";
      }
      return GuiResources.format("targetPropertiesValueToolTip", new String[]{
         label, GuiUtils.escapeLessThan(value)});
   }
   private String getDecimalToolTip(ElementProperties properties)
   {
      TreeNode thisNode = this;

      // Same walk as the context tooltip, but through getXbrlDecimal(). An empty decimal stops the
      // walk and is shown empty, with no "not used" text.
      String value =  getXbrlDecimal();
      // Uninitialized  is the same as inherit
      while (value == null)
      {
         TreeNode parent = thisNode.getParent();
         if (parent instanceof TargetNode)
         {
            thisNode = parent;
            value = ((TargetNode)parent).getXbrlDecimal();
         }
         else
         {
            break;
         }
      }

      if (value == null)
      {  // not set on this node or any ancestor: no tooltip
         return "";
      }
      String label = GuiResources.getDefaultString("targetNodePropertiesDecimal");
      if (thisNode != this)  // Inherited from ancestor
      {  // Mark with * 
         label = label+"*";
      }
      return GuiResources.format("targetPropertiesValueToolTip", new String[]{
         label, GuiUtils.escapeLessThan(value)});
   }
   private String getScaleToolTip(ElementProperties properties)
   {
      TreeNode thisNode = this;

      // getXbrlScale() gives null for the unset marker, so an unset scale is taken from the
      // nearest ancestor that has one.
      String value =  getXbrlScale();
      // Uninitialized  is the same as inherit
      while (value == null)
      {
         TreeNode parent = thisNode.getParent();
         if (parent instanceof TargetNode)
         {
            thisNode = parent;
            value = ((TargetNode)parent).getXbrlScale();
         }
         else
         {
            break;
         }
      }

      if (value == null)
      {  // not set on this node or any ancestor: no tooltip
         return "";
      }
      String label = GuiResources.getDefaultString("targetNodePropertiesScale");
      if (thisNode != this)  // Inherited from ancestor
      {  // Mark with * 
         label = label+"*";
      }
      return GuiResources.format("targetPropertiesValueToolTip", new String[]{
         label, GuiUtils.escapeLessThan(value)});
   }
   private String getStaticFieldToolTip(ElementProperties properties)
   {
      boolean staticField = isStaticField();
      if (!staticField)
      {  // Not shown when not a static field
         return "";
      }
      String label = GuiResources.getDefaultString("targetNodePropertiesStaticField");
      label = GuiResources.stripParameters(label);
      return GuiResources.format("targetPropertiesValueToolTip1",new String[]{label});
   }
   private String getFilterToolTip(ElementProperties properties)
   {
      String value = properties.getName();
      if (value == null || value.length() == 0)
      { // no filter
         return "";
      }
      String label = GuiResources.getDefaultString("targetNodePropertiesFilter");
      label = GuiResources.stripParameters(label);
      return GuiResources.format("targetPropertiesValueToolTip", new String[]{
         label, GuiUtils.escapeLessThan(value)});
   }
   private String getTrimToolTip(ElementProperties properties)
   {
      String value = properties.getDefaultValue();
      // Only "parent" and "leaf", in any case, produce a line. This reads the same slot as
      // getEliminate().
      if ("parent".equalsIgnoreCase(value))
      { 
         value = GuiResources.stripParameters(GuiResources.getDefaultString("targetNodePropertiesTrimParent"));
      }
      else if ("leaf".equalsIgnoreCase(value))
      {
         value = GuiResources.stripParameters(GuiResources.getDefaultString("targetNodePropertiesTrimLeaf"));
      }
      else
      {  // neither parent nor leaf
         return "";
      }
      String label = GuiResources.stripParameters(GuiResources.getDefaultString("targetNodePropertiesTrim"));
      return GuiResources.format("targetPropertiesValueToolTip", new String[]{
         label, GuiUtils.escapeLessThan(value)});
   }

   private String keysToText(List keys)
   {
      // A null or empty list gives "", so the caller leaves the line out.
      if (keys == null || keys.size() == 0) // omit empty ones
      { 
         return "";
      }

      StringBuffer sb = new StringBuffer();
      Iterator iter = keys.iterator();
      sb.append(iter.next().toString());

      while (iter.hasNext())
      { // Add rest of keys with comma separator
         sb.append(", ").append(iter.next().toString());
      }

      // Long lists are cut to 44 characters and "..." is added, so the text is at most 47
      // characters. Example: a 60-character list shows its first 44 characters followed by "...".
      int maxLength = 44;
      if (sb.length() > maxLength)
      { // Keep within certain max.
         sb.setLength(maxLength);
         sb.append("...");
      }
 
      return sb.toString();
   }

   private String getKeysToolTip(List keys, String keyLabel)
   {
      String value = keysToText(keys);
      if (value.length() == 0)
      { // no keys
         return "";
      }
      String label = GuiResources.stripParameters(GuiResources.getDefaultString(keyLabel));
      return GuiResources.format("targetPropertiesValueToolTip", new String[]{
         label, GuiUtils.escapeLessThan(value)});
   }

   private String getSortToolTip()
   {
      String sortKeysValueString = keysToText(getSortKeys());
      if (sortKeysValueString.length() == 0)
      { // no sort keys
         return "";
      }

      String label = GuiResources.stripParameters(GuiResources.getDefaultString("targetNodePropertiesSortedBy"));
      String sortTypeString = getSortType();
      // Any other value, including null or blank, is shown as descending.
      if ("ASCEND".equalsIgnoreCase(sortTypeString))
      {
         sortTypeString = GuiResources.stripParameters(GuiResources.getDefaultString("targetNodePropertiesAsc"));
      }
      else
      {  // Descending
         sortTypeString = GuiResources.stripParameters(GuiResources.getDefaultString("targetNodePropertiesDesc"));
      }
      return GuiResources.format("targetPropertiesValueToolTip", new String[]{
         label+"("+sortTypeString+")", GuiUtils.escapeLessThan(sortKeysValueString)});
   }

   private String getLoopToolTip(ElementProperties properties)
   {
      String value = properties.getIndexed();
      // Only report if TRUE/FALSE - not if blank or null
      if ("TRUE".equalsIgnoreCase(value))
      {
         value = GuiResources.stripParameters(GuiResources.getDefaultString("targetNodePropertiesLoopTrue"));
      }
      else if ("FALSE".equalsIgnoreCase(value))
      {
         value = GuiResources.stripParameters(GuiResources.getDefaultString("targetNodePropertiesLoopFalse"));
      }
      else
      {  // omit
         return "";
      }
      String label = GuiResources.stripParameters(GuiResources.getDefaultString("targetNodePropertiesLoop"));
      return GuiResources.format("targetPropertiesValueToolTip", new String[]{
         label, GuiUtils.escapeLessThan(value)});
   }

   private String getAggKeysToolTip()
   {
      String value = keysToText(getAggKeys());
      if (value.length() == 0) // omit empty ones
      { 
         return "";
      }
      else
      {
         String label = GuiResources.stripParameters(GuiResources.getDefaultString("targetNodePropertiesAggKeys"));
         return GuiResources.format("targetPropertiesValueToolTip", new String[]{
            label, GuiUtils.escapeLessThan(value)});
      }
   }
   private String getVisibleToolTip(ElementProperties properties)
   {
      String value = properties.getComment();
      if (value == null || value.length() == 0)
      { // no visible expression
         return "";
      }
      String label = GuiResources.stripParameters(GuiResources.getDefaultString("targetNodePropertiesVisible"));
      return GuiResources.format("targetPropertiesValueToolTip", new String[]{
         label, GuiUtils.escapeLessThan(value)});
   }

   private String getMatchToolTip(ElementProperties properties)
   {
      SourceNode match = properties.getType();
      if (match == null)
      { // no match node
         return "";
      }
      String value = match.getPathWithLimit(44);
      String label = GuiResources.stripParameters(GuiResources.getDefaultString("targetNodePropertiesMatch"));
      return GuiResources.format("targetPropertiesValueToolTip", new String[]{
         label, GuiUtils.escapeLessThan(value)});
   }
   private String getUpdateToolTip(ElementProperties properties)
   {
      String label = properties.getTableName();
      // Only UPDATE lists the where keys. Any other value, blank or null included, is shown as
      // insert with "*" as the value.
      if ("UPDATE".equalsIgnoreCase(label))
      {  // Update: report the where keys
         return getKeysToolTip(getWhereKeys(), "targetNodePropertiesUpdate");
      }
      else
      {  // Else: blank or null or not "UPDATE"
         label = GuiResources.stripParameters(GuiResources.getDefaultString("targetNodePropertiesInsert"));
         return GuiResources.format("targetPropertiesValueToolTip", new String[]{
            label, "*"});
      }
   }

   private String getDataTypeToolTip(ElementProperties properties)
   {
      String value = properties.getSqlType();
      String label = GuiResources.stripParameters(GuiResources.getDefaultString("targetNodePropertiesDataType"));
      return GuiResources.format("targetPropertiesValueToolTip", new String[]{
         label, GuiUtils.escapeLessThan(value)});
   }

   public static SourceNode remapSourceNode(SourceNode oldSource, SourceNode newRoot)
   {
      if (oldSource == null || newRoot == null)
         return null;
      
      SourceNode newSource = null;
      // Find the source under newRoot with the same path of names as the old source.
      TreeNode[] paths = oldSource.getPath();
      // Unlike findSourceNode(), this matches on getName() and walks the full path of the old node
      // from its root. A root with a different name, or any missing step, gives null.
      if (paths[0] instanceof SourceNode && newRoot.getName().equals(((SourceNode)paths[0]).getName()))
      { // Root matched, look for descendants under original root
         newSource = newRoot;
         for (int n = 1; n < paths.length; n++) // Start from 1, index 0 is root
         {
            boolean found = false;
            for (Enumeration iter = newSource.children(); iter.hasMoreElements();)
            {
               Object node = iter.nextElement();
               if (node instanceof SourceNode && paths[n] instanceof SourceNode &&
                   ((SourceNode)node).getName().equals(((SourceNode)paths[n]).getName()))
               {
                  found = true;
                  newSource = (SourceNode)node; // Move to the descendent
                  break;
               }
            }
            if (!found) // Trying to find matching descendent failed: no source
            {
               newSource = null;
               break;
            }
         }
      }

      return newSource;
   }

   public static FunctionNode remapFunctionNode(FunctionNode fNode, SourceNode newRoot)
   {
      if (newRoot == null)
         return null;
      
      // Remap all containing source nodes
      int args = fNode.getChildCount();
      // Arguments are updated in place as they are remapped. When one fails, the method returns
      // null at once, and the arguments before it keep their new sources.
      for (int n1 = 0; n1 < args; n1++)
      {
         DefaultMutableTreeNode arg = (DefaultMutableTreeNode)fNode.getChildAt(n1);
         if (arg instanceof FunctionNode)
         {
            if (remapFunctionNode((FunctionNode)arg,newRoot) == null)
               return null;
         }
         else if (arg instanceof ArgumentNode)
         {
            Object source = arg.getUserObject();
            if (source instanceof SourceNode)
            {
               source = remapSourceNode((SourceNode)source, newRoot);
               if (source == null)
                  return null;
               else
                  arg.setUserObject(source);
            }
         }
      }
      return fNode;
   }

   /**
    * Find source node under sourceRoot given the passed field.
    * This function assumes that field's path from root is given; i.e. if
    * a/b/c is original path, a path of b/c or just c will not work.
    * 
    * @param field Field containing the path for the source node
    * (context + field name)
    * @param sourceRoot Search starting point; its link name must match the first path part
    */
   public static SourceNode findSourceNode(Field field, SourceNode sourceRoot)
   {
      List l = field.getContextStr();
      if (sourceRoot == null || l == null)
         return null;

      SourceNode sourceTreeNode = null;
      // Set path from old source
      List contextStr = new ArrayList(l); 
      String name = field.getName();
      contextStr.add(name);
      // Traverse the source tree, see if node found
      // Root link name must equal the first path part
      name = ((LinkDef)sourceRoot.getUserObject()).getNodeName();
      if (name.equals(contextStr.get(0)))
      { // Root matched, look for descendants under original root
         sourceTreeNode = sourceRoot;
         int size = contextStr.size();
         for (int n = 1; n < size; n++) // Start from 1, index 0 is root
         {
            String path = (String)contextStr.get(n);
            boolean foundNext = false;
            for (Enumeration iter = sourceTreeNode.children(); iter.hasMoreElements();)
            {
               SourceNode node = (SourceNode)iter.nextElement();
               name = ((LinkDef)node.getUserObject()).getNodeName();
               if (name.equals(path))
               {
                  foundNext = true;
                  sourceTreeNode = node;
                  break;
               }
            }
            if (!foundNext) // Trying to find matching descendent failed: no source
            {
               sourceTreeNode = null;
               break;
            }
         }
      }

      return sourceTreeNode;
   }

   /**
    * Returns Field corresponding to path from root to this source node.
    * Each node's link name is used, not its display name
    * 
    * @return Field with node's path from root
    */
   public static Field toField(SourceNode sourceNode)
   {
      if (sourceNode == null)
      {
         return null;
      }
      // Objects on the path that are not LinkDefs are skipped. The last object, the node itself,
      // must be a LinkDef. An attribute source (type 1) gives an attribute field, which
      // fieldToString() writes with '@'.
      Object[] sourceNodeObject = sourceNode.getUserObjectPath();
      List contextStr = new ArrayList();
      for (int n =0; n <sourceNodeObject.length - 1; n++)
      { // skip path objects that are not LinkDefs
         if (sourceNodeObject[n] instanceof LinkDef)
         {
            contextStr.add(((LinkDef)sourceNodeObject[n]).getNodeName());
         }
      }
      String name = ((LinkDef)sourceNodeObject[sourceNodeObject.length - 1]).getNodeName();
      boolean isAttribute = false;
      if (sourceNode.getNodeType() == BaseNode.ATTRIBUTE_TYPE)
         isAttribute = true;
      return new Field(name, contextStr, isAttribute);
   }

   /**
    * Returns string value of a field, converting from a source node to a
    * valid config path expression.
    *
    * @param field The field object to convert to path string.
    * @return path string
    */
   public static String fieldToString(Field field) throws TransformException
   {
      if (field instanceof Function)
      {  // Conversion for functions
         return functionToString((Function)field);
      }
      else if (!field.isConstant())
      {  // Convert an Source field
         // Example: context ["doc","item"] and name "id" give "/doc/item/id", or "/doc/item@id"
         // when the field is an attribute. Each part is escaped with ExpUtil.encodeFieldName().
         StringBuffer sb = new StringBuffer();
         String name = field.getName();
         List context = field.getContextStr();
         int n = context.size();
         for (int i = 0; i < n; i++)
         {
            sb.append('/');
            sb.append(ExpUtil.encodeFieldName((String)context.get(i)));
         }
         if (field.isAttribute())
            sb.append('@');
         else
            sb.append('/');
         sb.append(ExpUtil.encodeFieldName(name));

         return sb.toString();
      }
      else
      {  // Convert a literal (plain string without quotes) to a quoted string
         // A plain literal abc becomes 'abc' after escaping. A value containing "${" is returned
         // without quotes so the ${...} reference stays intact.
         String value = field.getValue();
         if (value.indexOf("${") != -1)
         { // Don't put the literal expr inside ${} inside ''
            return value;
         }
         else
         {
           return "'"+ExpUtil.encodeFieldName(value)+"'";
         }
      }
   }
   /**
    * Returns string value of a function, converting to a string that can be parsed
    * by function parser.
    * 
    * @return config function as string
    */
   public static String functionToString(Function function) throws TransformException
   {
      StringBuffer sb = new StringBuffer();
      String name = function.getName();
      List args = java.util.Arrays.asList(function.getArguments());
      int size = args.size();

      // A plain function is written as "@NAME(a0,a1,...)", or "@NAME()" with no arguments. A
      // five-argument IF is written as "@IF(a0<op>a2,a3,a4)". Argument 1 is the comparison
      // operator and is appended raw, with no comma on either side.
      sb.append('@');
      sb.append(name);
      sb.append('(');
      if (name.equalsIgnoreCase("IF") && size == 5)
      { // Special case for IF statements
         // First expr arg
         sb.append(fieldToString((Field)args.get(0)));
         // literal value of statement (<,=,.. etc.)
         sb.append(((Field)args.get(1)).getValue());
         // Remaining expr args in same order
         for (int i = 2; i < size; i++)
         {
            sb.append(fieldToString((Field)args.get(i)));
            if (i < size-1)
               sb.append(',');
         }
      }
      else
      { // Serialize any other function type
         for (int i = 0; i < size; i++)
         {
            sb.append(fieldToString((Field)args.get(i)));
            if (i < size-1)
               sb.append(',');
         }
      }

      sb.append(")");
      return sb.toString();
   }

   /**
    * Set properties for this target node.
    */
   protected void loadProperties(Leaf elem)
   {
      MappingNode mappingNode = (MappingNode)getUserObject();
      MagicProperties properties = elem.getProperties();
      // Nodes without config properties get no properties object here. Elsewhere
      // getOrCreateFunction() is used wherever one is needed.
      if (properties != null)
      {  // Only create properties when present
         ElementProperties tProperties = new ElementProperties(properties);
         mappingNode.setFunction(tProperties);
      }
   }

   protected TargetNode findChild(String name)
   {
      Enumeration children = children();
      TargetNode retChild = null;
      // Check for match if its attribute
      int type = BaseNode.ELEMENT_TYPE;
      // keysToString() writes attribute keys as "parentName@attrName". Everything up to and
      // including the '@' is dropped and only attribute children are searched. Example: "order@id"
      // finds the attribute child "id". A name without '@' matches element children only.
      int n = name.indexOf("@");
      if ( n != -1)
      {
         name = name.substring(n+1);
         type = BaseNode.ATTRIBUTE_TYPE;
      }
      while (children.hasMoreElements())
      {
         TargetNode child = (TargetNode)children.nextElement();
         MappingNode object = (MappingNode)child.getUserObject();
         String childName = object.getNodeName();
         int childType = object.getNodeType();
         if (name.equals(childName) && type == childType)
         {
            retChild = child;
            break;
         }
      }
      return retChild;
   }
   protected List findChildren(List names)
   {
      List nodeList = new ArrayList();
      Iterator iter = names.iterator();
      while (iter.hasNext())
      {  // Return the children that correspond to the key element/attr list
         TargetNode child = findChild((String)iter.next());
         if (child != null)
         {
            nodeList.add(child);
         }
      }
      return nodeList;
   }
}
