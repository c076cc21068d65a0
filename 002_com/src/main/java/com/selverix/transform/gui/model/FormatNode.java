package com.selverix.transform.gui.model;

import com.selverix.transform.util.SourceInfo;
import com.selverix.framework.gui.busy.ResourceException;
import com.selverix.transform.gui.tree.TargetNode;
import com.selverix.transform.gui.tree.XmlTreeNode;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.jdom.Element;

/**
 * Presents a data source/target format.
 * 
 */
public interface FormatNode {

	/**
	 * -1 marks the absence of a type.
	 */
	public static final int NO_TYPE = -1;
	/**
	 * AbstractSelectableNode accepts only TYPE_DEFAULT and TYPE_FIXED.
	 */
	public static final int TYPE_DEFAULT = 0;
	public static final int TYPE_FIXED = 1;
	public static final int TYPE_DELIMITED = 2;
	public static final int TYPE_XML = 3;
	public static final int TYPE_BINARY = 4;

	/**
	 * Gets the owner transformation project.
	 * 
	 * @return The owner transformation project.
	 */
	public ProjectModel getProject();

	/**
	 * Gets the associated DataFormat.
	 * 
	 * @return The associated DataFormat.
	 */
	public DataFormat getNode();

	/**
	 * Sets the associated DataFormat.
	 * 
	 * @param node
	 *            The DataFormat.
	 */
	public void setNode(DataFormat node);

	/**
	 * Gets the properties.
	 * 
	 * @return The properties.
	 */
	public Map getProperties();

	/**
	 * Gets a property value.
	 * 
	 * @param key
	 *            The property.
	 * @return The value.
	 */
	public String getProperty(String key);

	/**
	 * Sets a property value.
	 * 
	 * @param key
	 *            The property key.
	 * @param value
	 *            The property value.
	 */
	public void setProperty(String key, String value);

	/**
	 * Resets.
	 */
	public void reset();

	/**
	 * Gets the type.
	 * 
	 * @return The type.
	 */
	public int getType();

	/**
	 * Checks whether the format has a structure.
	 * 
	 * @return true if the format has a structure.
	 */
	public boolean isStructured();

	/**
	 * Gets the node enabled status.
	 * 
	 * @return The node enabled status.
	 */
	public boolean isEnabled();

	/**
	 * Checks whether the format has a structure file name.
	 * 
	 * @return true if the format has a structure file.
	 */
	public boolean hasStructureName();

	/**
	 * Gets the structure file names.
	 * 
	 * @return The file names for the structure.
	 */
	public String[] getStructureFiles();

	/**
	 * Gets the structure file paths.
	 * 
	 * @return The file paths for the structure.
	 */
	public String[] getStructureFilePaths();

	/**
	 * Gets the target file paths.
	 * 
	 * @return The target file paths.
	 */
	public String[] getTargetFiles();

	/**
	 * Gets the file path specified by the index.
	 * 
	 * @param index
	 *            The file index for specifying the file path.
	 * @return The file path.
	 */
	public String getFilePath(int index);

	/**
	 * Gets the size of a structure file.
	 * 
	 * @param index
	 *            The file index.
	 * @return The size of that file.
	 */
	public int getStructureSize(int index);

	/**
	 * Reads the structure content.
	 * 
	 * @param index
	 *            The file index.
	 * @return The structure content.
	 */
	public String readStructure(int index) throws Exception;

	/**
	 * Checks whether the structure is the same as another FormatNode.
	 * 
	 * @param another
	 *            Another node.
	 * @return true if the structure is the same as another FormatNode.
	 */
	public boolean isSameStructure(FormatNode another);

	/**
	 * Checks whether the instance is the same as another FormatNode.
	 * 
	 * @param another
	 *            Another FormatNode.
	 * @return true if the instance is the same as another FormatNode.
	 */
	public boolean isSameInstance(FormatNode another);

	/**
	 * Checks whether the format can be serialized.
	 * 
	 * @return true if the format can be serialized.
	 */
	public boolean canSerialize();

	/**
	 * Checks whether the format has an instance.
	 * 
	 * @return true if the format has an instance.
	 */
	public boolean hasInstance();

	/**
	 * Gets the instance file names.
	 * 
	 * @return The file names for the instance.
	 */
	public String[] getInstanceFiles();

	/**
	 * Gets the instance file paths.
	 * 
	 * @return The file paths for the instance.
	 */
	public String[] getInstanceFilePaths();

	/**
	 * Gets the output file names.
	 * 
	 * @return The file names for the output.
	 */
	public String[] getOutputFiles();

	/**
	 * Gets the offset of an instance file.
	 * 
	 * @param index
	 *            The file index.
	 * @return The offset of that file.
	 */
	public int getInstanceOffset(int index);

	/**
	 * Reads the instance content.
	 * 
	 * @param index
	 *            The file index.
	 * @return The instance content.
	 */
	public String readInstance(int index) throws Exception;

	/**
	 * Checks whether the FormatNode has the necessary definitions.
	 * 
	 * @return true if the FormatNode has the necessary definitions.
	 */
	public boolean isValid();

	/**
	 * Checks whether the format has an instance file name.
	 * 
	 * @return true if the format has an instance file.
	 */
	public boolean hasInstanceName();

	/**
	 * Builds the element.
	 * 
	 * @param isSource
	 *            Flag indicates to save as source.
	 * @return The built element.
	 */
	public Element buildElement(boolean isSource) throws Exception;

	/**
	 * Creates SourceInfo.
	 * 
	 * @param isSource
	 *            Whether this is source data.
	 * @return The data source.
	 */
	public SourceInfo createDataSource(boolean isSource) throws Exception;

	/**
	 * Transforms a source element.
	 * 
	 * @param input
	 *            The source element.
	 * @return The transformed element.
	 */
	public Element transformElement(Element input) throws Exception;

	/**
	 * Creates SourceInfo out of a given element.
	 * 
	 * @param element
	 *            The given element.
	 * @return The data source.
	 * @throws Exception
	 */
	public SourceInfo createDataSourceFrom(Element element) throws Exception;

	/**
	 * Gets the children FormatNodes.
	 * 
	 * @return The children FormatNodes.
	 */
	public Collection getChildren();

	/**
	 * Sets the base directory.
	 * 
	 * @param dir
	 *            The base directory.
	 */
	public void setDirectory(String dir);

	/**
	 * Copies a source element.
	 * 
	 * @param input
	 *            The source element.
	 * @return The copied element.
	 */
	public Element copyElement(Element input);

	/**
	 * Checks whether the FormatNode is editable.
	 * 
	 * @return true if the FormatNode is editable.
	 */
	public boolean isEditable();

	/**
	 * Checks the FormatNode is loaded.
	 * 
	 * @return true if the FormatNode is loaded.
	 */
	public boolean isLoaded();

	/**
	 * Copies the definition of this format node.
	 * 
	 * @return The copied definition.
	 */
	public Element copyDefinition();

	/**
	 * Gets the XML element.
	 * 
	 * @return The XML element.
	 */
	public Element getElement();

	/**
	 * Sets the XML element.
	 * 
	 * @param element
	 *            The XML element.
	 */
	public void setElement(Element element);

	/**
	 * Gets the tree.
	 * 
	 * @return The tree.
	 */
	public Element getTree();

	/**
	 * Sets the tree.
	 * 
	 * @param tree
	 *            The tree.
	 */
	public void setTree(Element tree);

	/**
	 * Loads attributes from XML.
	 * 
	 * @param attributes
	 *            The attributes.
	 * @param node
	 *            The element.
	 */
	public void loadAttributes(List attributes, Element node)
			throws ResourceException;

	/**
	 * Writes attributes to XML.
	 * 
	 * @param root
	 *            The XML root element.
	 * @param isSource
	 *            Flag indicates to save as source.
	 */
	public void writeAttributes(Element root, boolean isSource);

	/**
	 * Checks whether a path is allowed for this node.
	 * 
	 * @param path
	 *            The source path.
	 * @param type
	 *            The stored XmlTreeNode type.
	 * @return true if the path is allowed.
	 */
	public boolean isPathAllowed(TreePath path, int type);

	/**
	 * Checks whether a type is supported in this node.
	 * 
	 * @param type
	 *            The type.
	 * @return True if the type is supported in this node.
	 */
	public boolean isSupportedType(int type);

	/**
	 * Checks whether a path is visible at a type and level.
	 * 
	 * @param path
	 *            The source path.
	 * @param type
	 *            The stored XmlTreeNode type.
	 * @param hierarchyLevel
	 *            The hierarchy level.
	 * @return true if the path is visible.
	 */
	public boolean isVisibleAt(TreePath path, int type, int hierarchyLevel);

	/**
	 * Checks whether a path is selectable at a type and level.
	 * 
	 * @param path
	 *            The filtering path.
	 * @param type
	 *            The type.
	 * @param hierarchyLevel
	 *            The hierarchy level.
	 * @return true if the path is selectable.
	 */
	public boolean isSelectable(TreePath path, int type, int hierarchyLevel);

	/**
	 * Checks whether a new location can be dropped on the tree.
	 * 
	 * @param fromPath
	 *            The path being dragged.
	 * @param node
	 *            The XmlTreeNode being dragged or dropped.
	 * @param row
	 *            The row being dragged or dropped.
	 * @param column
	 *            The column being dragged or dropped.
	 * @return true if the location can be dropped.
	 */
	public boolean canDrop(TreePath fromPath, XmlTreeNode node, int row, int column);

	/**
	 * Refreshes the tree for a unit.
	 * 
	 * @param unitNode
	 *            The associated unit node.
	 * @param treeModel
	 *            The tree model.
	 */
	public void refreshModel(TargetNode unitNode, DefaultTreeModel treeModel);

	/**
	 * Refreshes the tree for a unit.
	 * 
	 * @param unitNode
	 *            Target node that represents the unit of the tree model.
	 */
	public void refresh(TargetNode unitNode);

	/**
	 * Checks whether a mapping type is enabled.
	 * 
	 * @param type
	 *            The type.
	 * @return True if it is enabled, or false otherwise.
	 */
	public boolean isEnabledFor(int type);

	/**
	 * Clears the dirty flag.
	 */
	public void clearDirty();

}
