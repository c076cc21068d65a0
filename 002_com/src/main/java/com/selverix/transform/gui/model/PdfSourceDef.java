/*
 * Describes a PDF data format in a project: a structure file path, an optional instance path, a
 * flattened flag and a list of appended DataFormat nodes. These are read and written through
 * applyAttribute, readAppendedNodes and writeFormatAttributes, and only targets carry the flag and
 * the appended nodes. The node reports itself as unstructured, not serializable and not valid, and
 * offers no structure or instance content to read. createDataSource builds a PDF SourceInfo whose
 * property map holds the structure file and, for targets, the property maps of the appended nodes.
 */
package com.selverix.transform.gui.model;

import com.selverix.transform.util.SourceInfo;
import com.selverix.framework.gui.busy.ResourceException;
import com.selverix.transform.gui.tree.XmlTreeNode;
import com.selverix.transform.util.XmlHelper;

import java.awt.dnd.DnDConstants;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.tree.TreePath;

import org.jdom.Element;

public class PdfSourceDef extends AbstractFormatNode
{
	/**
	 * Reported by isEnabled and compared in equalsContent; nothing here reads it from XML.
	 */
	private boolean selectable=true;
	/**
	 * The setters turn null into "", so instance and structure are never null for the
	 * equalsIgnoreCase and length checks below.
	 */
	private String instance="";
	private String structure="";
	private List appendedNodes=new ArrayList();
	private boolean flattened=true;

	public PdfSourceDef(ProjectModel project,DataFormat dataFormat)
	{ this(project,dataFormat,null); }

	public PdfSourceDef
	(ProjectModel project,DataFormat dataFormat,FormatNode anotherOne)
	{ super(project,dataFormat,anotherOne); }

	public boolean isEnabled()
	{ return selectable; }
	public List getAppendedNodes()
	{ return appendedNodes; }
	public boolean isFlattened()
	{ return flattened; }

	public void setInstance(String instance)
	{
		if (instance!=null)
			this.instance=instance;
		else this.instance="";
	}

	public void setStructure(String structure)
	{
		if (structure!=null)
			this.structure=structure;
		else this.structure="";
	}

	public void setSelectable(boolean selectable)
	{ this.selectable=selectable; }
	public void setFlattened(boolean flattened)
	{ this.flattened=flattened; }

	/**
	 * Paths are compared without regard to letter case, appended nodes through
	 * areSubinputListsIdentical, and both flags must also match.
	 */
	protected boolean equalsContent(Object another)
	{
		if (!(another instanceof PdfSourceDef))
			return false;
		PdfSourceDef anotherOne=(PdfSourceDef)another;
		return instance.equalsIgnoreCase(anotherOne.instance)
			&& structure.equalsIgnoreCase(anotherOne.structure)
			&& BaseStructure.areSubinputListsIdentical
			(appendedNodes,anotherOne.appendedNodes)
			&& selectable==anotherOne.selectable
			&& flattened==anotherOne.flattened;
	}

	/**
	 * Path values are stored in project-relative form; any other attribute name returns false and
	 * is left unhandled here.
	 */
	protected boolean applyAttribute(String name,String value)
	{
		if ("structure".equals(name))
			setStructure(project.toRelativePath(value));
		else if ("instance".equals(name))
			setInstance(project.toRelativePath(value));
		else if ("flattened".equals(name))
			setFlattened(ProjectModel.parseBoolean(value));
		else
			return false;
		return true;
	}

	/**
	 * Loads each AppendedNode child as a DataFormat from its id, format index and Attribute
	 * children, in document order. Nodes are added to the existing list, and a null element
	 * changes nothing.
	 */
	protected void readAppendedNodes(Element appendedNodesElement)
	throws ResourceException
	{
		if (appendedNodesElement!=null)
		{
			List nodes=appendedNodesElement.getChildren
			("AppendedNode",ProjectModel.xmlNamespace);
			for (Iterator iter=nodes.iterator();iter.hasNext();)
			{
				Element source=(Element)iter.next();
				String id=XmlHelper.getAttribute
				(source,"id",ProjectModel.xmlNamespace);
				String format=XmlHelper.getAttribute
				(source,"format",ProjectModel.xmlNamespace);
				List attributes=source.getChildren
				("Attribute",ProjectModel.xmlNamespace);
				DataFormat subdata=DataFormat.load
				(project,id,ProjectModel.getFormatIndex(format),attributes,null);
				appendedNodes.add(subdata);
			}
		}
	}

	/**
	 * Sources get only the two paths; targets also get the flattened flag and, when any exist, an
	 * AppendedNodes element holding each node's own element.
	 */
	protected void writeFormatAttributes(Element element,boolean isSource)
	{
		project.addStringAttribute(element,"structure",structure);
		project.addStringAttribute(element,"instance",instance);
		if (!isSource)
		{

			ProjectModel.addBooleanAttribute
			(element,"flattened",flattened);
			if (appendedNodes.size()>0)
			{
				Element appendedNodesElement=
					new Element("AppendedNodes",ProjectModel.xmlNamespace);
				element.addContent(appendedNodesElement);
				for (Iterator iter=appendedNodes.iterator();iter.hasNext();)
				{
					DataFormat subdata=(DataFormat)iter.next();
					Element appendedNodeElement=
						subdata.toElement(isSource,true);
					appendedNodesElement.addContent(appendedNodeElement);
				}
			}
		}
	}

	public boolean canDrop
	(TreePath path,XmlTreeNode root,int operation,int rootLevel)
	{
		// A drag with no action is refused before the superclass rules are checked.
		if (operation==DnDConstants.ACTION_NONE)
			return false;
		return super.canDrop(path,root,operation,rootLevel);
	}

	public int getType()
	{ return DataFormat.FORMAT_PDF; }

	public boolean isStructured()
	{ return false; }

	public boolean hasStructureName()
	{ return structure.length()>0; }

	/**
	 * Always holds one entry, which is "" when no structure is set.
	 */
	public String[] getStructureFiles()
	{ return new String[]{structure}; }

	// this node offers no structure data to read
	public int getStructureSize(int index)
	{ return -1; }
	public String readStructure(int index)
	throws Exception
	{ return null; }

	public boolean isSameStructure(FormatNode another)
	{
		if (!(another instanceof PdfSourceDef))
			return false;
		PdfSourceDef anotherOne=(PdfSourceDef)another;
		return structure.equalsIgnoreCase(anotherOne.structure)
			&& BaseStructure.areSubinputsEqual
			(appendedNodes,anotherOne.appendedNodes);
	}

	public boolean canSerialize()
	{ return false; }

	public boolean hasInstance()
	{ return instance.length()>0 || hasStructureName(); }

	/**
	 * Falls back to the structure file when no instance is set, e.g. instance "" and structure
	 * "form" give {"form"}.
	 */
	public String[] getInstanceFiles()
	{ return instance.length()>0?
		(new String[]{instance}):getStructureFiles(); }

	// this node offers no instance data to read
	public int getInstanceOffset(int index)
	{ return -1; }
	public String readInstance(int index)
	throws Exception
	{ return null; }
	public boolean isValid()
	{ return false; }

	public boolean hasInstanceName()
	{ return instance.length()>0; }

	public boolean isSameInstance(FormatNode another)
	{
		if (!(another instanceof PdfSourceDef))
			return false;
		PdfSourceDef anotherOne=(PdfSourceDef)another;
		return instance.equalsIgnoreCase(anotherOne.instance);
	}

	/**
	 * Takes the first path from getStructureFilePaths as fileName. For a target, the appended
	 * nodes' own data-source property maps are passed as an array in list order.
	 */
	public SourceInfo createDataSource(boolean isSource)
	throws Exception
	{
		String[] fileNames=getStructureFilePaths();
		String structureFile=fileNames[0];

		Map pm=buildAttributeMap(isSource);
		pm.put("fileName",structureFile);
		if (!isSource)
		{
			int size=appendedNodes.size();
			if (size>0)
			{
				Map[] sources=new Map[size];
				for (int n=0;n<size;n++)
				{
					DataFormat subdata=(DataFormat)appendedNodes.get(n);
					sources[n]=subdata.getFormatData()
						.createDataSource(isSource).getPropMap();
				}
				pm.put("appendedNodes",sources);
			}
		}

		return new SourceInfo(SourceInfo.PDF,pm);
	}
}
