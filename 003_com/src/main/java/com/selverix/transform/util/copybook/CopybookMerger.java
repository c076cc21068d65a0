/*
 * Rebuilds the children of a parsed copybook, held either as a CopybookNode tree or as a JDOM
 * element, to follow the layout of a merge XML element. The target's current children are
 * collected as templates by name. The merge element's children are then walked in order: each one
 * that names a template gets a clone of it with merged attributes, and each other one becomes a
 * new group node that holds its own merged children. Only condition, occurs and groupType, plus
 * userdefined on new JDOM nodes, pass from the merge document into the result. A separate pruning
 * pass drops childless elements that carry none of these attributes.
 */
package com.selverix.transform.util.copybook;

import com.selverix.transform.debug.Template;
import com.selverix.transform.util.CommonUtil;
import com.selverix.transform.util.StructureUtil;
import com.selverix.transform.util.cobol.CobolHelper;
import com.selverix.transform.util.cobol.CobolUtil;
import com.selverix.transform.util.copybook.cobol.CopybookNode;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.kohsuke.args4j.CmdLineParser;
import org.kohsuke.args4j.opts.BooleanOption;
import org.kohsuke.args4j.opts.StringOption;

/**
 * Merges a XML Template document into a copybook or runs as command line.
 */
public class CopybookMerger {

	/**
	 * Works post-order: children are pruned first, so a group emptied by that pass can then be
	 * removed too. Returns true only when this node itself was detached.
	 */
	public static boolean pruneEmptyNodes(Element node) {
		for (int i = 0; i < node.getChildren().size(); i++) {
			Element child = (Element) node.getChildren().get(i);
			if (pruneEmptyNodes(child)) {
				// The detached child's slot is now held by its next sibling in the live list, so
				// the same index is visited again.
				i--;
			}
		}

		String condition = CommonUtil.getAttributeValue(node, "condition", Template.TRANSFORM_NAMESPACE);
		String occurs = CommonUtil.getAttributeValue(node, "occurs", Template.TRANSFORM_NAMESPACE);
		String groupType = CommonUtil.getAttributeValue(node, "groupType", Template.TRANSFORM_NAMESPACE);
		if ((condition == null || condition.length() <= 0)
				&& (occurs == null || occurs.length() <= 0)
				&& (groupType == null || groupType.length() <= 0)) {
			// With none of the three attributes set, the node still stays if it has children, sits
			// directly under an element named COBOL, or it or its parent carries userdefined.
			if (node.getChildren().size() > 0 || "COBOL".equals(node.getParent().getName())
					|| hasUserDefined(node) || hasUserDefined(node.getParent())) {
				return false;
			}

			node.detach();
			return true;

		}

		return false;
	}

	private static boolean hasUserDefined(Element node) {
		// Presence alone counts, so an empty userdefined value still returns true.
		String userdefined = CommonUtil.getAttributeValue(node, "userdefined", Template.TRANSFORM_NAMESPACE);
		return userdefined != null;
	}

	/**
	 * The merge element and the copybook node must share a name, else 602-0002 is raised. The
	 * children returned by removeAllChildren serve as templates, and only those named somewhere in
	 * the merge element are added back, as clones.
	 */
	public static void mergeIntoRecord(Element mergeElement,
			CopybookNode copybookNode) throws TransformFailure, Exception {
		if (!mergeElement.getName().equals(copybookNode.getName())) {
			throw new TransformFailure("ERROR",
					"602-0002", new String[] { mergeElement.getName(),
							copybookNode.getName() });
		}
		List topLevelRecords = copybookNode.removeAllChildren();

		List topLevelNames = collectNames(topLevelRecords);
		mergeChildren(mergeElement, topLevelRecords, topLevelNames,
				copybookNode);
	}

	public static void mergeIntoElement(Element mergeElement,
			Element copybookNode) throws TransformFailure, Exception {
		if (!mergeElement.getName().equals(copybookNode.getName())) {
			throw new TransformFailure("ERROR",
					"602-0002", new String[] { mergeElement.getName(),
							copybookNode.getName() });
		}
		// Removing through the iterator detaches each child from the element's live child list
		// before it is kept as a template.
		List children = copybookNode.getChildren();
		List topLevelRecords = new ArrayList(children.size());
		Element child;
		for (Iterator it = children.iterator(); it.hasNext();) {
			child = (Element) it.next();
			it.remove();
			topLevelRecords.add(child);
		}

		List topLevelNames = collectNames(topLevelRecords);
		mergeChildren(mergeElement, topLevelRecords, topLevelNames,
				copybookNode);
	}

	/**
	 * crtNode is either a CopybookNode or an Element and decides which kind of node is built;
	 * topLevelNames lines up by index with topLevelRecords. The same lists are passed down the
	 * recursion, so a template name can match at any depth of the merge element. Example: a merge
	 * element holding GRP, which holds A, with templates A and B, yields a new GRP that holds a
	 * clone of A, while B is left out.
	 */
	private static void mergeChildren(Element mergeElement,
			List topLevelRecords, List topLevelNames, Object crtNode)
			throws TransformFailure, Exception {
		int index;
		Element childElement;
		for (Iterator it = mergeElement.getChildren().iterator(); it.hasNext();) {
			childElement = (Element) it.next();
			index = topLevelIndex(topLevelNames, childElement.getName());
			if (index != -1) {
				if (crtNode instanceof CopybookNode) {
					CopybookNode topLevelNode = (CopybookNode)topLevelRecords
							.get(index);
					// Cloning leaves the template untouched, so the same record can be placed more
					// than once; mergeNode then applies the merge child's attributes and nested
					// overrides to the copy.
					CopybookNode topLevelNodeClone = (CopybookNode)topLevelNode.clone();
					mergeNode(childElement, topLevelNodeClone);
					((CopybookNode) crtNode).addChild(topLevelNodeClone);
					topLevelNodeClone.setParent((CopybookNode) crtNode);
				} else if (crtNode instanceof Element) {
					Element topLevelNode = (Element) topLevelRecords.get(index);
					Element topLevelNodeClone = (Element)topLevelNode.clone();
					mergeNode(childElement, topLevelNodeClone.detach());
					((Element) crtNode).addContent(topLevelNodeClone);
				}
				// A matched record is not searched for further template names; its merge children
				// are only overrides, handled by mergeNode.
				continue;
			}

			// create a new node
			if (crtNode instanceof CopybookNode) {
				// An unmatched merge child becomes a new node, and its own children are merged
				// beneath it with the same templates.
				CopybookNode copybookNode = toCopybookNode(childElement);
				((CopybookNode) crtNode).addChild(copybookNode);
				copybookNode.setParent((CopybookNode) crtNode);
				mergeChildren(childElement, topLevelRecords, topLevelNames,
						copybookNode);
			} else if (crtNode instanceof Element) {
				Element jdomNode = toJdomNode(childElement);
				((Element) crtNode).addContent(jdomNode);
				mergeChildren(childElement, topLevelRecords, topLevelNames,
						jdomNode);
			}
		}
	}

	private static CopybookNode toCopybookNode(Element mergeElement)
			throws Exception {
		CopybookNode node = new CopybookNode(mergeElement.getName());
		copyAttributes(mergeElement, node);
		return node;
	}

	private static Element toJdomNode(Element mergeElement) throws Exception {
		Element node = new Element(mergeElement.getName());
		// userdefined is cloned with its namespace, so pruneEmptyNodes would keep this node and
		// its direct children.
		Attribute userDefinedAttr = mergeElement.getAttribute("userdefined", Template.TRANSFORM_NAMESPACE);
		if(userDefinedAttr!=null){
			node.setAttribute((Attribute)userDefinedAttr.clone());
		}
		copyAttributes(mergeElement, node);
		return node;
	}

	/**
	 * Unlike mergeChildren, every merge child here must name an existing child of the target, else
	 * 602-0001 is raised. The first child with that name is merged recursively in place.
	 */
	private static void mergeNode(Element mergeElement, Object copybookNode)
			throws TransformFailure, Exception {
		Element childElement;
		Object childNode = null;
		copyAttributes(mergeElement, copybookNode);
		for (Iterator it = mergeElement.getChildren().iterator(); it.hasNext();) {
			childElement = (Element) it.next();
			childNode = findChild(copybookNode, childElement.getName());
			if (childNode == null) {
				throw new TransformFailure("ERROR",
						"602-0001", new String[] { childElement.getName() });
			}
			mergeNode(childElement, childNode);
		}
	}

	/**
	 * Returns the first child with the given name, or null when none matches or when node is of
	 * neither type.
	 */
	private static Object findChild(Object node, String name) {
		Object retNode = null;
		if (node instanceof CopybookNode) {
			CopybookNode copybookNode = (CopybookNode) node;
			CopybookNode childNode;
			for (Iterator it = copybookNode.getChildren().iterator(); it
					.hasNext();) {
				childNode = (CopybookNode) it.next();
				if (name.equals(childNode.getName())) {
					retNode = childNode;
					break;
				}
			}
		} else if (node instanceof Element) {
			Element jdomNode = (Element) node;
			Element childNode;
			for (Iterator it = jdomNode.getChildren().iterator(); it.hasNext();) {
				childNode = (Element) it.next();
				if (name.equals(childNode.getName())) {
					retNode = childNode;
					break;
				}
			}
		}
		return retNode;
	}

	/**
	 * Reads the three attributes from the transform namespace and writes them on Elements in the
	 * active namespace. Absent or empty values leave the target's existing setting as it is.
	 */
	private static void copyAttributes(Element mergeElement, Object node)
			throws Exception {
		String condition = CommonUtil.getAttributeValue(mergeElement, "condition", Template.TRANSFORM_NAMESPACE);
		String occurs = CommonUtil.getAttributeValue(mergeElement, "occurs", Template.TRANSFORM_NAMESPACE);
		String groupType = CommonUtil.getAttributeValue(mergeElement, "groupType", Template.TRANSFORM_NAMESPACE);
		if (condition != null && condition.length() > 0) {
			if (node instanceof CopybookNode) {
				((CopybookNode) node).setCondition(condition);
			} else if (node instanceof Element) {
				((Element) node).setAttribute("condition", condition, Template.getActiveNamespace());
			}
		}
		if (occurs != null && occurs.length() > 0) {
			if (node instanceof CopybookNode) {
				((CopybookNode) node).setOccursExpression(occurs);
			} else if (node instanceof Element) {
				((Element) node).setAttribute("occurs", occurs, Template.getActiveNamespace());
			}
		}
		if (groupType != null && groupType.length() > 0) {
			if (node instanceof CopybookNode) {
				((CopybookNode) node).setGroupType(groupType);
			} else if (node instanceof Element) {
				((Element) node).setAttribute("groupType", groupType, Template.getActiveNamespace());
			}
		}
	}

	/**
	 * indexOf gives the first match, so a later template with a duplicate name is never used.
	 */
	private static int topLevelIndex(List topLevelNames, String name) {
		return topLevelNames.indexOf(name);
	}

	/**
	 * Each record of either type adds one name in order, which keeps the indexes aligned with the
	 * records.
	 */
	private static List collectNames(List records) {
		List names = new ArrayList(records.size());
		Object ob;
		for (Iterator it = records.iterator(); it.hasNext();) {
			ob = it.next();
			if (ob instanceof CopybookNode) {
				names.add(((CopybookNode) ob).getName());
			} else if (ob instanceof Element) {
				names.add(((Element) ob).getName());
			}
		}
		return names;
	}

	private static void printObject(Object ob) {
		System.out.println(ob.toString());
	}

	private static void printInt(int ob) {
		System.out.println(ob);
	}

	/**
	 * -c names the copybook file and -m the merge XML; -85f and -cf (default FIX) choose the
	 * copybook format, and -filler is passed on to the structure tree step. Prints the merged
	 * copybook as XML, then the converted structure tree between two marker lines.
	 */
	public static void main(String[] args) throws Exception {
		StringOption copy = new StringOption("-c");
		StringOption mergeFile = new StringOption("-m");
		BooleanOption is85 = new BooleanOption("-85f");
		BooleanOption loadFiller = new BooleanOption("-filler");
		StringOption copyFormat = new StringOption("-cf", "FIX");

		CmdLineParser parser = new CmdLineParser();
		parser.addOption(copy);
		parser.addOption(mergeFile);
		parser.addOption(is85);
		parser.addOption(copyFormat);
		parser.addOption(loadFiller);

		parser.parse(args);
		CopybookParser test = new CopybookParser();
		byte formatType = CobolUtil.cobolTypeOfFlag(is85.value, copyFormat.value);
		test.setFormat(formatType);
		CopybookNode copybookNode = test.parseFile(copy.value);
		SAXBuilder builder = new SAXBuilder();
		// external entities are not resolved
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Element mergeEle = builder.build(new File(mergeFile.value))
				.getRootElement();
		mergeIntoRecord(mergeEle, copybookNode);
		CobolUtil.printXml(copybookNode.buildElement(true));
		printObject("\n~~~~~~~~~~~~Structure Tree~~~~~~~~~~~~~~~");
		printTree(copybookNode, loadFiller.value);
		printObject("\n~~~~~~~~~~~~Structure Tree~~~~~~~~~~~~~~~");
	}

	/**
	 * Rebuilds the merged copybook's XML, converts it through StructureUtil with the -filler flag
	 * passed through, and prints the result.
	 */
	private static void printTree(CopybookNode copybookNode, boolean loadFiller)
			throws Exception {
		Element root = copybookNode.buildElement(true);
        CobolHelper helper = new CobolHelper();

        StructureUtil structureUtil = new StructureUtil();

        Element newTree = structureUtil.convertElement(root, helper, loadFiller);
        CobolUtil.printXml(newTree);
	}
}
