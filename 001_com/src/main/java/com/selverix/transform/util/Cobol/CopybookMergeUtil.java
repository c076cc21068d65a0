/*
 * Rebuilds a parsed COBOL copybook tree in the shape of an XML template and copies the template's
 * condition, occurs and groupType attributes onto it. Both merge overloads check that the root
 * names agree, take the root's children as a pool of top-level records and hand off to innerMerge.
 * innerMerge walks the template: an element named like a record gets a clone of that record,
 * overlaid field by field through mergeNode, and any other element becomes a new grouping node
 * whose children are merged the same way. Each step works on either a CopybookNode or a JDOM
 * Element, branching on the runtime type. trimCopybookTree can then prune leaves that carry none
 * of those attributes, and main runs the chain from the command line.
 */
package com.selverix.transform.util.Cobol;

import com.selverix.framework.util.xml.IXmlConstants;
import com.selverix.transform.template.Template;
import com.selverix.transform.util.Cobol.SupportObject.CobolHelper;
import com.selverix.transform.util.Cobol.SupportObject.CobolUtil;
import com.selverix.transform.util.Cobol.SupportObject.CopybookNode;
import com.selverix.transform.util.CommonUtil;
import com.selverix.transform.util.StructureUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.kohsuke.args4j.opts.BooleanOption;
import org.kohsuke.args4j.opts.StringOption;

/**
 * The util used to merge the copybook tree with xml template
 */
public class CopybookMergeUtil {
  /**
   * trim off the tree
   * trim off the branch doesnt contain any condition
   * @param node root node
   * @return boolean is have been trimed
   */
  public static boolean trimCopybookTree(Element node) {
    // Children are trimmed first, so a parent left empty by pruning is itself pruned on the way
    // back up. When a child detaches, the live child list shrinks and the next child slides into
    // index i, so i is stepped back to avoid skipping it.
    for (int i=0; i<node.getChildren().size(); i++) {
      Element child = (Element)node.getChildren().get(i);
      if (trimCopybookTree(child)) {
        i--;
      }
    }

    // An attribute counts only when present and non-empty; any one of the three keeps the node,
    // even a leaf.
    String condition = CommonUtil.zGetAttributeValue(node,"condition",IXmlConstants.selverixTemplateNS);
    String occurs = CommonUtil.zGetAttributeValue(node,"occurs",IXmlConstants.selverixTemplateNS);
    String groupType = CommonUtil.zGetAttributeValue(node,"groupType",IXmlConstants.selverixTemplateNS);

    if ((condition!=null&&condition.length()>0)
        ||(occurs!=null&&occurs.length()>0)
        ||(groupType!=null&&groupType.length()>0))
    {
      return false;
    }
    else if(node.getChildren().size() <= 0 &&
            !("COBOL".equals(node.getParentElement().getName())) &&
            !(isFakedNode(node)) &&
            !(isFakedNode(node.getParentElement())))
    {
      // Only childless nodes reach here; direct children of the COBOL element and nodes that are,
      // or sit under, a userdefined node are kept. Example: B with no attributes holding C with
      // none: C is detached, then B, now childless, is detached as well.
      node.detach();
      return true;
    }
    else
      return false;
  }

  private static boolean isFakedNode(Element node) {
      // A node counts as user-defined whenever the attribute exists, even with an empty value;
      // createJDOMNode copies this attribute onto the grouping nodes it creates, which keeps them
      // and their leaf children from being trimmed.
      String userdefined = CommonUtil.zGetAttributeValue(node,"userdefined",IXmlConstants.selverixTemplateNS);
      return (userdefined != null);
  }

  /**
   * Merge the Copybook tree with the xml tree
   *
   * Since there are Filler in Copybook tree, directly merge the two tree is meaningless
   * The merge tree strategy is :
   * if a node count at copybookNode, copy that node into target tree
   * else count that node in the new tree
   * @param mergeElement The Xml tree node
   * @param copybookNode Copybook tree node
   * @throws CopybookException if copybook and xml is not match
   * @throws Exception if there is other error
   */
  public static void merge(Element mergeElement,CopybookNode copybookNode) throws CopybookException,Exception {
    // Root names must match exactly; the error carries both names as format arguments.
    if (!mergeElement.getName().equals(copybookNode.getDataName()))
      throw new CopybookException(
        "ERROR",
        CopybookException.ROOT_NODE_NOT_MATCH_ERROR,
        new String[]{mergeElement.getName(),copybookNode.getDataName()}
      );

    // The records returned here form the pool innerMerge draws from; their names, listed in the
    // same order, map a template name to a record index.
    List topLevelRecords = copybookNode.removeChildren();
    List topLevelNames = getRecordsNames(topLevelRecords);

    innerMerge(mergeElement,topLevelRecords,topLevelNames,copybookNode);
  }

  /**
   * Merge the Copybook tree with the xml tree
   *
   * Since there are Filler in Copybook tree, directly merge the two tree is meaningless
   * The merge tree strategy is :
   * if a node count at copybookNode, copy that node into target tree
   * else count that node in the new tree
   * @param mergeElement The Xml tree node
   * @param copybookNode Copybook tree node
   * @throws CopybookException if copybook and xml is not match
   * @throws Exception if there is other error
   */
  public static void merge(Element mergeElement,Element copybookNode) throws CopybookException,Exception {
    if (!mergeElement.getName().equals(copybookNode.getName()))
      throw new CopybookException(
        "ERROR",
        CopybookException.ROOT_NODE_NOT_MATCH_ERROR,
        new String[]{mergeElement.getName(),copybookNode.getName()}
      );

    List children = copybookNode.getChildren();
    List topLevelRecords = new ArrayList(children.size());
    // Removing through the iterator detaches each child from the live JDOM list, so copybookNode
    // starts empty and is refilled by innerMerge; children the template never names are not put
    // back.
    for (Iterator tIter=children.iterator(); tIter.hasNext();) {
      Element child = (Element)tIter.next();
      tIter.remove();
      topLevelRecords.add(child);
    }

    List topLevelNames = getRecordsNames(topLevelRecords);

    innerMerge(mergeElement,topLevelRecords,topLevelNames,copybookNode);
  }

  /**
   * crtNode is the node being filled, a CopybookNode or an Element matching the record type.
   * Example: template ROOT holding Header and Body, Body holding Detail, with records Header and
   * Detail: ROOT gets a clone of Header, then a new Body node holding a clone of Detail.
   */
  private static void innerMerge(Element mergeElement, List topLevelRecords, List topLevelNames, Object crtNode) throws CopybookException,Exception {
    for (Iterator tIter=mergeElement.getChildren().iterator(); tIter.hasNext();) {
      Element childElement = (Element)tIter.next();
      // indexOf finds the first record with that name, so with duplicate record names only the
      // first is ever used.
      int index = locateTopLevelRecord(topLevelNames,childElement.getName());
      if (index!=-1)
      {
        if (crtNode instanceof CopybookNode) {
          CopybookNode topLevelNode = (CopybookNode)topLevelRecords.get(index);
          // Merging into a clone rather than the pooled record lets a record named more than once
          // in the template be attached more than once.
          CopybookNode topLevelNodeClone = (CopybookNode)topLevelNode.clone();
          mergeNode(childElement,topLevelNodeClone);
          ((CopybookNode)crtNode).addChild(topLevelNodeClone);
          topLevelNodeClone.setParent((CopybookNode)crtNode);
        }
        else if (crtNode instanceof Element) {
          Element topLevelNode = (Element)topLevelRecords.get(index);
          Element topLevelNodeClone = (Element)topLevelNode.clone();
          mergeNode(childElement,topLevelNodeClone.detach());
          ((Element)crtNode).addContent(topLevelNodeClone);
        }
      }
      else
      {
        if (crtNode instanceof CopybookNode) {
          // A template element with no matching record becomes a grouping node, and recursion
          // continues with it as the target, so records can be nested at any depth below
          // template-only wrappers.
          CopybookNode copybookNode = createCopybookNode(childElement);
          ((CopybookNode)crtNode).addChild(copybookNode);
          copybookNode.setParent((CopybookNode)crtNode);
          innerMerge(childElement,topLevelRecords,topLevelNames,copybookNode);
        }
        else if (crtNode instanceof Element) {
          // The JDOM grouping node also keeps the template's userdefined attribute.
          Element jdomNode = createJDOMNode(childElement);
          ((Element)crtNode).addContent(jdomNode);
          innerMerge(childElement,topLevelRecords,topLevelNames,jdomNode);
        }
      }
    }
  }

  private static CopybookNode createCopybookNode(Element mergeElement) throws Exception {
    CopybookNode node = new CopybookNode(mergeElement.getName());
    mergeAttributes(mergeElement,node);
    return node;
  }

  private static Element createJDOMNode(Element mergeElement) throws Exception{
    Element node = new Element(mergeElement.getName());

    Attribute userDefinedAttr = mergeElement.getAttribute("userdefined",IXmlConstants.selverixTemplateNS);
    if (userDefinedAttr!=null) {
      node.setAttribute((Attribute)userDefinedAttr.clone());
    }
    mergeAttributes(mergeElement,node);
    return node;
  }

  /**
   * Unlike innerMerge, below a matched record every template child must name an existing field of
   * the current node; the first same-named field is used, and a missing one aborts with
   * MERGE_FIELD_MISSING_ERROR. Fields the template does not mention are left untouched.
   */
  private static void mergeNode(Element mergeElement, Object copybookNode) throws CopybookException,Exception {
    mergeAttributes(mergeElement,copybookNode);
    for (Iterator tIter=mergeElement.getChildren().iterator(); tIter.hasNext(); ) {
      Element childElement = (Element)tIter.next();
      Object childNode = locateCopybookNode(copybookNode,childElement.getName());
      if (childNode==null)
        throw new CopybookException(
          "ERROR",
          CopybookException.MERGE_FIELD_MISSING_ERROR,
          new String[]{childElement.getName()}
        );
      mergeNode(childElement,childNode);
    }
  }

  /**
   * Returns the first direct child with that name, or null when none matches or node is neither
   * type.
   */
  private static Object locateCopybookNode(Object node, String name) {
    Object retNode=null;
    if (node instanceof CopybookNode) {
      CopybookNode copybookNode = (CopybookNode)node;
      for (Iterator tIter=copybookNode.getChildren().iterator(); tIter.hasNext(); ) {
        CopybookNode childNode = (CopybookNode)tIter.next();
        if (name.equals(childNode.getDataName())) {
          retNode = childNode;
          break;
        }
      }
    }
    else if (node instanceof Element) {
      Element jdomNode = (Element)node;
      for (Iterator tIter=jdomNode.getChildren().iterator(); tIter.hasNext(); ) {
        Element childNode = (Element)tIter.next();
        if (name.equals(childNode.getName())) {
          retNode = childNode;
          break;
        }
      }
    }
    return retNode;
  }

  /**
   * Only non-empty template values are copied, so an absent or empty attribute leaves the node's
   * own value. Values are read in the selverix template namespace and written in
   * Template.getTemplateNS().
   */
  private static void mergeAttributes(Element mergeElement,Object node) throws Exception {
    //condition
    String condition = CommonUtil.zGetAttributeValue(mergeElement,"condition",IXmlConstants.selverixTemplateNS);
    String occurs = CommonUtil.zGetAttributeValue(mergeElement,"occurs",IXmlConstants.selverixTemplateNS);
    String groupType = CommonUtil.zGetAttributeValue(mergeElement,"groupType",IXmlConstants.selverixTemplateNS);
    if (condition!=null&&condition.length()>0) {
      if (node instanceof CopybookNode) {
        ((CopybookNode)node).setConditionExp(condition);
      }
      else if (node instanceof Element) {
        ((Element)node).setAttribute("condition",condition,Template.getTemplateNS());
      }
    }

    //occurs
    if (occurs!=null&&occurs.length()>0) {
      if (node instanceof CopybookNode) {
        ((CopybookNode)node).setOccursExp(occurs);
      }
      else if (node instanceof Element) {
        ((Element)node).setAttribute("occurs",occurs,Template.getTemplateNS());
      }
    }

    //groupType
    if (groupType!=null&&groupType.length()>0) {
      if (node instanceof CopybookNode) {
        ((CopybookNode)node).setGroupType(groupType);
      }
      else if (node instanceof Element) {
        ((Element)node).setAttribute("groupType",groupType,Template.getTemplateNS());
      }
    }
  }

  private static int locateTopLevelRecord(List topLevelNames, String name) {
    return topLevelNames.indexOf(name);
  }

  /**
   * Names are listed in record order, so a position found in this list indexes the same record in
   * topLevelRecords.
   */
  private static List getRecordsNames(List records) {
    List names = new ArrayList(records.size());
    for (Iterator tIter=records.iterator();tIter.hasNext();) {
      Object ob = tIter.next();
      if (ob instanceof CopybookNode)
        names.add(((CopybookNode)ob).getDataName());
      else if (ob instanceof Element)
        names.add(((Element)ob).getName());
    }
    return names;
  }

  private static void debug(Object ob) {
    System.out.println(ob.toString());
  }

  private static void debug(int ob) {
    System.out.println(ob);
  }

  /**
   * Options: -c copybook file, -m template file, -85f and -cf (default FIX) for the source format,
   * -filler for the structure tree. The format is set on the parser before parse because it
   * configures the preprocessor used during parsing.
   */
  public static void main(String[] args) throws Exception {
    StringOption copy = new StringOption("-c");
    StringOption mergeFile = new StringOption("-m");

    BooleanOption is85 = new BooleanOption("-85f");
    BooleanOption loadFiller = new BooleanOption("-filler");
    StringOption copyFormat = new StringOption("-cf", "FIX");

    org.kohsuke.args4j.CmdLineParser parser = new org.kohsuke.args4j.CmdLineParser();
    parser.addOption(copy);
    parser.addOption(mergeFile);
    parser.addOption(is85);
    parser.addOption(copyFormat);
    parser.addOption(loadFiller);

    parser.parse(args);

    CopybookParser test = new CopybookParser();
    byte formatType = CobolUtil.getCobolType(is85.value,copyFormat.value);
    test.setCopybookFormatType(formatType);
    CopybookNode copybookNode = test.parse(copy.value);

    SAXBuilder builder = new SAXBuilder();
    Element mergeEle = builder.build(new File(mergeFile.value)).getRootElement();

    // merge rewrites copybookNode in place, so the dump below shows the merged tree.
    merge(mergeEle,copybookNode);
    CobolUtil.dumpJDomTree(copybookNode.toJDomElement(true));


    debug("\n~~~~~~~~~~~~Structure Tree~~~~~~~~~~~~~~~");
    debugStructure(copybookNode,loadFiller.value);
    debug("\n~~~~~~~~~~~~Structure Tree~~~~~~~~~~~~~~~");
  }

  /**
   * Renders the merged tree to JDOM and prints the tree StructureUtil builds from it, with filler
   * fields included or not according to loadFiller.
   */
  private static void debugStructure(CopybookNode copybookNode,boolean loadFiller) throws Exception {
    Element root = copybookNode.toJDomElement(true);
    CobolHelper helper = new CobolHelper();
    StructureUtil structureUtil = new StructureUtil();
    Element newTree = structureUtil.newCopyBookTree(root,helper,loadFiller);
    CobolUtil.dumpJDomTree(newTree);
  }
}
