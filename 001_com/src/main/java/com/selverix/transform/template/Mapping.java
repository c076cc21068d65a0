/*
 * Holds one Map element of a template, made of its Source elements and Target elements. parse
 * builds each Source from the template's variables and configuration, then each Target with this
 * mapping as its owner. It then compares the JDBC and SQL targets that have a non-empty root
 * context: the configuration's need-output-tree flag is set when their context paths differ, and a
 * tree of context names decides which of those targets are top-level. The source field ends up
 * holding the last parsed Source, while sourceList keeps all of them. Only source and targetList
 * are serialized.
 */
package com.selverix.transform.template;

import com.selverix.transform.kernel.function.FunctionException;
import com.selverix.transform.kernel.TransformRegistry;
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
 * Mapping数据结构。
 */
public class Mapping implements Serializable
{
    protected Template template = null;
    protected List targetList = new ArrayList();
    protected Source source = null;
    protected List sourceList = new ArrayList(); 
    protected Map variableMap;
    
    /**
     * This constructor leaves template null, and parse and getRunningEnv both read the template.
     */
    protected Mapping(Map variable)
    {
        variableMap = variable;
    }
    
    protected Mapping(Template template)
    {
        this.template = template;
        variableMap = template.getConfigure().getVariables();
    }
  
    /**
     * Prints each element, then its children, depth first in document order.
     */
    protected void dumpTree(Element root)throws Exception
    {
        print(root.toString());
        
        List ch = root.getChildren();
        if(ch == null || ch.size() == 0){
            return ;
        }
        
        for (Iterator it = ch.iterator(); it.hasNext();) {
            Element el = (Element) it.next();
            dumpTree(el);
        }
        return ;
    }
    
    /**
     * At least one Source and one Target child in the template namespace are required; a missing
     * one raises 200-0011 naming it.
     */
    protected void parse(Element el)throws TemplateException, FunctionException, Exception{
        {
            List sourceElements = el.getChildren("Source",
                                                 Template.getTemplateNS());
            if ((sourceElements == null) || (sourceElements.size() == 0)) {
                throw new TemplateException("ERROR", 
                                            "200-0011", 
                                            new String[] {"Source"});
            }
            
            // 因为Mapping中可能一个源多目标
            Iterator iterator = sourceElements.iterator();
            while (iterator.hasNext()) {
                Element sourceElement = (Element) iterator.next();
                
                if (sourceElement != null) {
                    // Overwritten on each pass, so getSource and toElement see only the last
                    // Source.
                    source = new Source(sourceElement, variableMap, template.getConfigure());
                    sourceList.add(source);
                }
            }
            
            // 应该可以有多个目标
            List tList = el.getChildren("Target",
                                        Template.getTemplateNS());
            if (tList == null || tList.size() == 0)
                throw new TemplateException("ERROR",
                                            "200-0011", 
                                            new String[] { "Target" });

            List checkList = new ArrayList();
            
            for (Iterator it = tList.iterator(); it.hasNext();){
                
                Target tmpTarget = new Target(this);
                tmpTarget.parse((Element)it.next());
                targetList.add(tmpTarget);
                // Only JDBC and SQL targets with a non-empty root context take part in the
                // comparison and the top-level marking.
                if(tmpTarget.formatID == Target.JDBC_FORMAT_ID || tmpTarget.formatID == Target.SQL_FORMAT_ID)
                {
                    if(tmpTarget.getRootContext() != null && tmpTarget.getRootContext().size() > 0)
                        checkList.add(tmpTarget);
                }
                
            }
            
            // With fewer than two candidates, neither the flag nor any top-level mark is set here.
            if(checkList.size() > 1)
            {
                boolean diffContext = false;
                Target targ1 = (Target)checkList.get(0);
                // Each path is joined with '/', so contexts [A, B] and [A, C] give "A/B" and
                // "A/C", which differ and make diffContext true.
                String str1 = CommonUtil.concatStrList(targ1.getRootContext(),'/');
                for(int i=1;i<checkList.size();i++)
                {
                    Target targ2 = (Target)checkList.get(i);
                    String str2 = CommonUtil.concatStrList(targ2.getRootContext(),'/');
                    if(!str1.equals(str2))
                    {
                        diffContext = true;
                        break;
                    }
                }
            
                Configure config = template.getConfigure();
                config.setNeedOutputTree(diffContext);
                checkTopLevelTarget(checkList);
            }
        }
    }
    
    /**
     * @return 目标格式列表
     * @throws Exception
     */
    protected List getTargetFormats() throws Exception {
        List formats = new ArrayList();
        
        for (Iterator it = targetList.iterator(); it.hasNext(); ) {
            Target t = (Target) it.next();
            formats.add(t.getFormat());            
        }
        
        return formats;
    }
    
    public List getTargetList(){
        return targetList;
    }
    
    public Source getSource() {
        return source;
    }
    
    public List getSourceList() {
        return sourceList;
    }
    
    public Template getTemplate(){
        return template;
    }
    
    /**
     * All candidates are placed in a single tree before any mark is set, because whether a target
     * is top-level depends on the other targets' paths.
     */
    private void checkTopLevelTarget(List checkList)
    {
        TargetNode root = new TargetNode();
        for(Iterator it = checkList.iterator();it.hasNext();)
        {
            Target targ = (Target)it.next();
            buildTree(root,targ);
        }
        setTopTarget(root);
    }
    
    /**
     * Walks down from the root one node per context name, reusing a child with a matching name and
     * creating one otherwise, then attaches the target to the last node. If that node already
     * holds a target, a sibling with the same name is added under the same parent to hold the new
     * one. For example, two targets with path [A] leave two "A" children under the root, each with
     * its own target. Candidates always have non-empty contexts, so that last node always has a
     * parent.
     */
    private TargetNode buildTree(TargetNode root,Target target)
    {
        TargetNode retNode = null;
        TargetNode crtNode = root;
        List context = target.getRootContext();
        root.name = "SuperRoot";
        
        for(int i=0;i<context.size();i++)
        {
            String crtContextName = (String)context.get(i);
            boolean found = false;
            for(Iterator it = crtNode.children.iterator();it.hasNext();)
            {
                TargetNode childNode = (TargetNode)it.next();
                if(childNode.name.equals(crtContextName))
                {
                    crtNode = childNode;
                    found = true;
                    break;
                }
            }
            
            if(!found)
            {
                TargetNode childNode = new TargetNode();
                childNode.name = crtContextName;
                childNode.parent = crtNode;
                crtNode.children.add(childNode);
                crtNode = childNode;
            }
        }
        
        if(crtNode.target != null){
            TargetNode childNode = new TargetNode();
            childNode.name = crtNode.name;
            childNode.parent = crtNode.parent;
            crtNode.parent.children.add(childNode);
            crtNode = childNode;
        }
        
        crtNode.target = target;
        retNode = crtNode;
        
        return retNode;
    }
    
    /**
     * Marks the first target met on each branch and does not descend below it. Paths [A] and [A,
     * B] mark only the [A] target, while [A, B] and [A, C] mark both.
     */
    private void setTopTarget(TargetNode node)
    {
       if(node.target != null)
           node.target.setTopLevelTarget(true);
       else{
           for(Iterator it = node.children.iterator();it.hasNext();){
               TargetNode tmpNode = (TargetNode)it.next();
               setTopTarget(tmpNode);
           }
       }
    }
    
    /**
     * One context name in the tree; target is set only on a node where some candidate's path ends.
     */
    class TargetNode
    {
        protected String name = null;
        protected Target target = null;
        protected List children = new ArrayList();
        protected TargetNode parent = null;
        
        protected TargetNode(){}
        
        protected void setTarget(Target target){
            this.target = target;
        }
        
        protected void setParent(TargetNode parent){
            this.parent = parent;
        }
        
        protected void addChild(TargetNode child){
            children.add(child);
        }
        
        /**
         * Renders the subtree as XML, naming each element after its context name and recording in
         * hasTarget whether the node holds a target.
         */
        public Element dump(){
            Element node = new Element(name);
            node.setAttribute("hasTarget",""+(target!=null));
            for(Iterator it = children.iterator();it.hasNext();){
                TargetNode tmpNode = (TargetNode)it.next();
                node.addContent(tmpNode.dump());
            }
            
            return node;
        }
    }
    
    /**
     * Writes only the single source field, that is the last parsed Source, followed by every
     * target.
     */
    public Element toElement(){
		Element retMap = new Element("Map",Template.getTemplateNS());
		
		retMap.addContent(source.toElement());
		for(int i=0,n=targetList.size();i<n;i++){
			retMap.addContent(((Target)targetList.get(i)).toElement());
		}
		
		return retMap;
	}
    public TransformRegistry getRunningEnv(){
    	return template.getRunningEnv();
    }

	/**
	 * template, sourceList and variableMap are not written and are not restored on reading.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeObject(source);
		out.writeObject(targetList);
		
	}
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		source = (Source)in.readObject();
		targetList = (List)in.readObject();
	}
    
    private static void debug(Object message){
        System.out.println(
            "<D>" + Mapping.class.getSimpleName() + ": " + message);
    }
    
    public String dump() throws Exception {
        StringBuffer sb = new StringBuffer();
        sb.append("Mapping ...\n");
        
        for (Iterator it = targetList.iterator(); it.hasNext(); ) {
            Target t = (Target)it.next();
            sb.append(t.dump());
        }
        
        return sb.toString();
    }
    
	
    public static void print(String message){
        System.out.println(message);
    }

    public static void main(String[] args){
        try
        {
            List test = new ArrayList();
            test.add("1111");
            test.add("33");
            test.add("dfdssssfsd");
            test.add("323");
            debug(test);
            debug(test);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
