/*
 * Builds and holds the source inputs and output targets parsed from a template's Map element.
 * parseMapping first turns each Source child into a SourceInput, then each Target child into an
 * OutputTargetBuilder. Targets with format code 10 or 11 and a non-empty action list are compared
 * by their joined action paths, which decides whether the shared Configure uses lazy connections.
 * Those targets are then placed in a path tree so that the topmost target on each branch is
 * flagged. Custom serialization keeps only the current source and the target list.
 */
package com.selverix.transform.debug;

import com.selverix.transform.kernel.FunctionRegistry;
import com.selverix.transform.kernel.function.FunctionException;
import com.selverix.transform.util.CommonUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * Mapping is responsible for the mapping description
 */

public class Mapping implements Serializable {

  protected Template template = null;

  /**
   * Holds the OutputTargetBuilders in Target element order; every parsed target is added here, not
   * only the compared ones.
   */
  protected List targets = new ArrayList();

  /**
   * The last SourceInput built by parseMapping; toElement writes only this source.
   */
  protected SourceInput       currentSource = null;

  protected List sources = new ArrayList();

  /**
   * Variables passed to each SourceInput; when built from a Template they come from its
   * configuration.
   */
  protected Map variables;

  protected Mapping(Map variable){
    this.variables = variable;
  }

  /**
   * parseMapping and getContext read the template, so they need a Mapping built with this
   * constructor.
   */
  protected Mapping(Template t) {
      this.template = t;
      this.variables = t.getConfiguration().getVariablesMap();
  }

  /**
   * Prints the element, then each descendant depth first in document order.
   */
  protected void walkElements(Element root)
    throws Exception
  {
    printLine(root.toString());
    List ch = root.getChildren();
    if( ch == null || ch.size() == 0 ) return;

    Iterator it = ch.iterator();

    Element el = null;

    while( it.hasNext() ) {
      el = (Element)it.next();

      walkElements( el );
    }

  }

  /**
   * Create the mapping based on input Element
   *
   * @param el mapping DOM element node
   * @throws Exception 创建mapping时异常
   */
  protected void parseMapping(Element el)
          throws TransformException, FunctionException , Exception{

    //Source
    List sourceElements = el.getChildren("Source", Template.getActiveNamespace());
    // At least one Source child and one Target child in the active namespace are required;
    // otherwise error 200-0011 names the missing tag.
    if( sourceElements == null || sourceElements.size() == 0 )
      throw new TransformException("ERROR", "200-0011", new String[]{"Source"});

    Element sourceElement;
    for(Iterator iterator = sourceElements.iterator();iterator.hasNext();){
      sourceElement = (Element)iterator.next();
      if( sourceElement != null ) {
        // Null children are skipped. Each new SourceInput replaces currentSource, so it ends as
        // the last Source.
        currentSource = new SourceInput(sourceElement,variables,template.getConfiguration());
        sources.add(currentSource);
      }
    }

    //Target
    List tList = el.getChildren("Target", Template.getActiveNamespace());
    if( tList == null || tList.size() == 0 )
      throw new TransformException("ERROR", "200-0011", new String[]{"Target"});

    List checkList = new ArrayList();
    Iterator it = tList.iterator();
    OutputTargetBuilder currTarget;
    while (it.hasNext()) {

      //生成targetBuilder实例
      currTarget = new OutputTargetBuilder(this);

      //解析targetBuilder实例，生成对象树
      currTarget.parseRoot((Element) it.next());

      //加入targets队列中
      targets.add(currTarget);

      // only targets of format code 10 or 11 with a non-empty action list are compared
      if( ( currTarget.formatCode == 10 ||
            currTarget.formatCode == 11 ) &&
          currTarget.getActionList() != null &&
          currTarget.getActionList().size() > 0 )
        checkList.add( currTarget );
    }

    // With zero or one candidate nothing is compared, and the lazy-connection setting is left as
    // it was.
    if( checkList.size() > 1 ) {
      boolean diffContext = false;

      OutputTargetBuilder firstTarget = (OutputTargetBuilder) checkList.get(0);
      // Paths are compared as action lists joined with '/', so [Order, Line] becomes "Order/Line".
      // A single mismatch with the first target is enough.
      String firstPath = CommonUtil.joinList( firstTarget.getActionList(),
                                              '/' );
      for( int i=1; i < checkList.size(); i++ ) {
        OutputTargetBuilder otherTarget = (OutputTargetBuilder) checkList.get( i );
        String otherPath = CommonUtil.joinList( otherTarget.getActionList(),
                                              '/' );
        if( !firstPath.equals(otherPath) ) {
          diffContext = true;
          break;
        }
      }

      Configure config = template.getConfiguration();

      // Set to true when any compared path differs and to false when all match.
      config.setLazyConnections( diffContext );

      buildTargetTree(checkList);
    }

  }

  protected List collectFormats() throws Exception {
    List formats = new ArrayList();

    OutputTargetBuilder t;
    Iterator it = targets.iterator();
    while( it.hasNext() ) {
      t = (OutputTargetBuilder)it.next();
      formats.add( t.getFormat() );
    }

    return formats;
  }

  public List getTargets(){
    return targets;
  }

  public SourceInput getCurrentSource(){
    return currentSource;
  }

  public List getSources() {
    return sources;
  }

  public Template getTemplate() {
    return template;
  }

  /**
   * Inserts every candidate into a fresh tree under a dummy root, then flags targets from the root
   * down.
   */
  private void buildTargetTree(List checkList){
    MappingNode root = new MappingNode();

    //insert all the targets
    Iterator it = checkList.iterator();
    while( it.hasNext() ) {
      OutputTargetBuilder targ = (OutputTargetBuilder)it.next();

      insertTarget( root,targ );
    }

    //遍历
    applyDiffContext(root);
  }

  /**
   * Walks or creates one child per action-list name, matching names among the current node's
   * children, and attaches the target to the last node. The action list must be non-empty, because
   * the duplicate branch below uses the node's parent; parseMapping passes only such targets.
   */
  private MappingNode insertTarget(MappingNode root,OutputTargetBuilder target){
    MappingNode retNode = null;
    MappingNode crtNode = root;

    List context = target.getActionList();
    root.name = "SuperRoot";

    for( int i = 0; i < context.size(); i ++ ) {
      String crtContextName = (String)context.get(i);
      boolean found = false;

      //如果有，记录当前节点，break
      MappingNode childNode;
      for(Iterator it = crtNode.children.iterator();it.hasNext();){
        childNode = (MappingNode)it.next();
        if( childNode.name.equals(crtContextName) ) {
          crtNode = childNode;
          found = true;
          break;
        }
      }
      //如果没有，新增一个ChildNode
      if( !found ) {
        childNode = new MappingNode();

        childNode.name = crtContextName;
        childNode.parent = crtNode;
        crtNode.children.add(childNode);

        crtNode = childNode;
      }
    }

    // A second target with the same path gets a new sibling node of the same name under the same
    // parent. Two targets on A/B therefore sit on separate B nodes, and both get flagged.
    if( crtNode.target != null ){
      //新建一个父节点和当前的一样的对象将当前的插入到前者的children里
      MappingNode childNode = new MappingNode();

      childNode.name = crtNode.name;
      childNode.parent = crtNode.parent;
      crtNode.parent.children.add(childNode);

      crtNode = childNode;
    }

    //如果没有，直接将当前节点的target设置成目标target，并为returnNode赋值；
    crtNode.setTarget( target );

    retNode = crtNode;
    return retNode;
  }

  /**
   * Descends only through nodes without a target and flags the first target met on each branch;
   * targets below it stay unflagged. For example, targets on A/B and A/B/C, in either insertion
   * order, leave B holding the first and C the second, so only the A/B target is flagged.
   */
  private void applyDiffContext(MappingNode node){
    if( node.target == null ){
      MappingNode tmpNode;

      for(Iterator it = node.children.iterator();it.hasNext();){
        tmpNode = (MappingNode) it.next();
        applyDiffContext(tmpNode);
      }
    } else{
      node.target.setFlagged(true);
    }
  }

  /**
   * A node of the path tree; target is set only on a node where some target's action path ends.
   */
  class MappingNode{
    protected String name = null;
    protected OutputTargetBuilder target = null;

    protected List children = new ArrayList();
    protected MappingNode parent = null;

    protected MappingNode(){}

    protected void setTarget(OutputTargetBuilder t){
      target = t;
    }

    protected void setParent(MappingNode n){
      parent = n;
    }

    protected void addChild(MappingNode n){
      children.add(n);
    }

    /**
     * Renders the subtree as elements named after the nodes, each carrying a hasTarget attribute.
     */
    public Element toElement(){
      Element node = new Element(name);
      node.setAttribute("hasTarget",""+(target!=null));
      MappingNode tmpNode;

      for(Iterator it = children.iterator();it.hasNext();){
        tmpNode = (MappingNode) it.next();
        node.addContent(tmpNode.toElement());
      }

      return node;
    }
  }

  /**
   * Needs currentSource set by parseMapping. Emits the source element first, then each target's
   * element in list order.
   */
  public Element toElement() {
    Element retMap = new Element("Map", Template.getActiveNamespace());
    retMap.addContent(currentSource.toElement());
    int n = targets.size();
    OutputTargetBuilder tmpTarget;

    for (int i = 0; i < n; i++) {
      tmpTarget = (OutputTargetBuilder) targets.get(i);
      retMap.addContent(tmpTarget.getElementValue());
    }

    return retMap;

  }

  public FunctionRegistry getContext(){
    return template.getContext();
  }

  /**
   * Only currentSource and targets are written. After readObject, template, sources and variables
   * are null, because field initializers do not run on deserialization.
   */
  private void writeState( ObjectOutputStream out )
                                                  throws IOException
  {
    out.writeObject( currentSource );
    out.writeObject( targets );
  }

  private void readState( ObjectInputStream in) throws IOException,
                                                       ClassNotFoundException
    {
    currentSource = (SourceInput) in.readObject();
    targets = (List) in.readObject();
  }

  private void writeObject( ObjectOutputStream out ) throws IOException {
    writeState( out );
  }

  private void readObject( ObjectInputStream in ) throws IOException,
                                                        ClassNotFoundException {
    readState( in );
  }

  private static void logMapping(Object str) {
      System.out.println("<D>Mapping: " + str);
  }

  /**
   * Creates a string representation of all targets.
   *
   * @return a <code>String</code> value
   * @exception Exception if an error occurs
   */
  public String describe() throws Exception {
    // Appends each target's debug string after a header line, in target order.
    StringBuffer sb = new StringBuffer();
    sb.append("Mapping ...\n");
    OutputTargetBuilder t;
    Iterator it = targets.iterator();
    while( it.hasNext() ) {
      t = (OutputTargetBuilder)it.next();
      sb.append( t.toDebugString() );
    }
    return sb.toString();
  }

  public static void printLine(String str){
    System.out.println(str);
  }


  public static void main(String args[]){
    try  {
      List test = new ArrayList();
      test.add("1111");
      test.add("33");
      test.add("dfdssssfsd");
      test.add("323");
      logMapping(test);

      logMapping(test);
    } catch (Exception ex) {
        ex.printStackTrace();
    }
  }


}
