/*
 * Builds DOM output nodes from a template tree while source values stream in, dispatching each
 * Action passed to runAction to a handler. startOutput keeps the current source value in a
 * SimpleField under hashKey in sourceMap, and starts a new field when a value is new, building the
 * pending element first if the old value was never used. buildElement turns a model element into a
 * W3CElement and stores each built instance in the targetLoops list for that model's ID, where
 * parents collect them. Root instances leave through flushRecord in pipeline mode, or through
 * finish otherwise. With pipe aggregations, the root is built and flushed only when an aggregated
 * value changes.
 */
package com.selverix.transform.kernel;

import com.selverix.transform.TransformException;
import com.selverix.transform.kernel.output.OutputException;
import com.selverix.transform.template.Expression;
import com.selverix.transform.template.Function;
import com.selverix.transform.template.GroupFunction;
import com.selverix.transform.template.Target;
import com.selverix.transform.template.TemplateConstant;
import com.selverix.transform.tree.Leaf;
import com.selverix.transform.tree.MagicAttribute;
import com.selverix.transform.tree.MagicBoolean;
import com.selverix.transform.tree.MagicCdata;
import com.selverix.transform.tree.MagicComment;
import com.selverix.transform.tree.MagicElement;
import com.selverix.transform.tree.MagicTextNode;
import com.selverix.transform.tree.SimpleField;
import com.selverix.transform.tree.Variable;
import com.selverix.transform.tree.W3CElement;
import com.selverix.transform.util.CommonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Namespace;
import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DocumentEngine extends AbstractEngine {

  /**
   * DOM requires this namespace URI for xmlns:prefix declaration attributes created with
   * createAttributeNS.
   */
  public static final String XMLNS_NAMESPACE="http://www.w3.org/2000/xmlns/";
  /**
   * ID of the template root; its targetLoops list holds the built root instances waiting to be
   * output.
   */
  protected Integer rootId=null;
  /**
   * Maps a source key to the last value seen for it; reset sets each value to "" and keeps the
   * keys.
   */
  protected Map pipeAggregations;
  /**
   * Set when ACTION_REMOVE runs; until then flushPipeAggregation only records values and outputs
   * nothing.
   */
  protected boolean removeRequested=false;
  protected boolean pipeAggregating=false;
  /**
   * Value captured by startOutput for a key present in pipeAggregations, later compared by
   * flushPipeAggregation.
   */
  protected String pipeValue="";
  

  public DocumentEngine(Target target) throws TransformException{
    super(target);
    this.rootId=target.getRootHashCode();
    this.pipeAggregations=target.getPipeAggregationMap();
    // finishBlock reads targetElements and endActions, so it can only run after super(target).
    if (pipeAggregations.size() > 0) {
      finishBlock();
      pipeAggregating=true;
    }
  }

  public void endElement(Integer hashcode,
                         String namespaceURI,
                         String localName,
                         String qName) throws TransformException,OutputException {
     super.endElement(hashcode, namespaceURI, localName, qName);
  }


  /**
   * Dispatches on the action code; codes 6 to 12 do nothing here. Only ACTION_REMOVE returns true.
   */
  public boolean runAction(Action action) throws TransformException,OutputException{
    int actionCode =  action.getActionCode();
    List arguments = action.getArguments() ;
    boolean remove=false;
    switch (actionCode) {
      case Action.ACTION_START_OUTPUT:
         startOutput(arguments);
         break;
      case Action.ACTION_WRITE_RECORD:
         writeRecord(arguments);
         break;
      case Action.ACTION_END_RECORD:
         endRecord(arguments);
         break;
      case Action.ACTION_FLUSH_RECORD:
         flushRecord(arguments);
         break;
      // Only sets the building flag inherited from AbstractEngine; nothing is built here.
      case Action.ACTION_START_BUILDING:
         this.building=true;
         break;
      case Action.ACTION_ADD_ELEMENT:
         addElement(arguments);
         break;
      case Action.ACTION_GROUP_FUNCTION:
         groupProcess(arguments);
         break;
      case Action.ACTION_FLUSH_PIPE_AGGREGATION:
         flushPipeAggregation(arguments);
         break;
      // The true return is how the caller learns of ACTION_REMOVE, and removeRequested switches
      // flushPipeAggregation from recording to output.
      case Action.ACTION_REMOVE:
         removeRequested=true;
         remove=true;
         break;
      case Action.ACTION_NEW_LOOP:
         newLoop(arguments);
         break;
      default:
         break;
    }
    return remove;
  }

  public void startOutput(List args) throws TransformException {

      boolean newInstance=false;
      // The field for the current source key must exist whenever args is non-empty, or isNewValue
      // throws NullPointerException. A targetFlags entry must also exist for each leaf ID.
      SimpleField currentField=(SimpleField)super.sourceMap.get(super.hashKey);
      // Check if current leaf element has already been processed by
      // merging it's text value into an existing mirror node.
      for (int i=0; i<args.size(); i++) {
         Leaf leaf=(Leaf)args.get(i);
         MagicBoolean tempFlag=(MagicBoolean)targetFlags.get(leaf.getID());
         // A false flag with a new value means the previous value was never written into an
         // element, so the enclosing element is built now to keep it. A true flag means it was
         // already used, so only a new instance is needed.
         if (!tempFlag.getValue() && currentField.isNewValue()){
            // If not processed and the merged value is not empty, build a new element with the merged text value.
            MagicElement parent=(MagicElement)leaf.getUpper();
            // When the leaf's upper node is itself a leaf element, its parent is built instead,
            // because buildElement produces leaf elements inline as children of their parent.
            if (!parent.isLeaf()){
              buildElement(parent,false);
            }else
              buildElement((MagicElement)parent.getParent(),false);
            newInstance=true;
         }else if (tempFlag.getValue() && currentField.isNewValue()) {
            newInstance=true;
         }       
         // Reset after each check so the next value is treated as unused until buildElement marks
         // it.
         tempFlag.setValue(false);
        
      }
      // Create a new field for the next value and add it to the sourceMap
      if (newInstance) {
         // A fresh field replaces the old one in sourceMap. Elements built earlier keep a
         // reference to the old field through setField, so their content is not overwritten.
         currentField=new SimpleField();
	 currentField.setRunningEnv(super.runningEnv);
         super.sourceMap.put(super.hashKey,currentField);
      }
      setFieldValue(currentField);        
    
    // Only keys registered for pipe aggregation record their value for flushPipeAggregation.
    if (pipeAggregating && pipeAggregations.containsKey(super.hashKey))
      pipeValue=currentField.getValue();
    
  }

  /**
   * isEndofBlock is true here, so each built element also goes through addInstances.
   */
  public void writeRecord(List args) throws TransformException {
     for (int i=0; i<args.size(); i++) {
        buildElement((MagicElement)args.get(i),true);
     }
  }


  /**
   * Values come from sourceMap when a field exists for a node's context, and from the template
   * otherwise. GroupFunction nodes always take the template path, which hands out a fresh copy,
   * and they do not set a flag. The finished element is added to the targetLoops list under
   * triggered's ID.
   */
  public void buildElement(MagicElement triggered, boolean isEndofBlock) throws TransformException{

    W3CElement returnElement=createElement(triggered);
    returnElement.setLevel(triggered.getLevel());

    // First, loop through the attributes
    List atts=triggered.getAttributes();
    int attSize=atts.size();
    for (int i=0; i<attSize; i++) {
      // If the attribute value was found within the source document, use it
      // otherwise, use the statically defined value in the stylesheet
      MagicAttribute tempAtt=(MagicAttribute)atts.get(i);
      Attr attr;
      SimpleField tempField=(SimpleField)super.sourceMap.get(tempAtt.getContext());
      if (tempField != null) {
        // A group function keeps its own accumulating instance, so the source field is not used
        // even when one exists.
        if ( tempAtt.getZField() instanceof GroupFunction){
           attr = createAttribute(tempAtt);
        }
        else {
          attr = createFieldAttribute(tempField, tempAtt);
          MagicBoolean tempflag=(MagicBoolean)targetFlags.get(tempAtt.getID());
          // A true flag tells startOutput that this value has been written, so no extra element is
          // built for it.
          if (tempflag != null)
            tempflag.setValue(true); // Mark to indicate attribute value processed.
        }
      }else {
        attr = createAttribute(tempAtt);
      }
      returnElement.setAttributeNode(attr); // Add new attribute value to the return element
    }
    List children=triggered.getChildren(); // Find any nodes which are lower in the stylesheet hierarchy than the triggered element
    for (int i=0; i<children.size(); i++) {
      MagicElement modelElement=(MagicElement)children.get(i);
      W3CElement tempElement = document.createElement(modelElement.getName(),modelElement.getID());
      // Only childless non-node models are produced inline by node type; any other child is an
      // aggregate whose instances come from targetLoops.
      if (modelElement.getChildren().size()==0 && !modelElement.isNode()) {
        // Found a lower element in the hierarchy which is not an aggregate node so
        // check the source for the attribute value, if not found, then use the default
        // value defined in the stylesheet. Append the new element to the return element
        switch (modelElement.getNodeType()) {
          // Type 0 is an element child: it gets field or template text and then its own
          // attributes, resolved the same way as the parent's.
          case 0:
             SimpleField tempField=(SimpleField)super.sourceMap.get(modelElement.getContext());
             if (tempField != null) {
               if( modelElement.getZField() instanceof GroupFunction){
                 tempElement = createElement(modelElement);
               }else {
                 tempElement = createFieldElement(tempField,modelElement);
                 MagicBoolean flag=(MagicBoolean)targetFlags.get(modelElement.getID());
                 if (flag != null) {
                   flag.setValue(true);
                 }
               }
             }else 
               tempElement = createElement(modelElement);
             
             returnElement.appendChild(tempElement);
             // If there are any attributes for this lower element, check for existing values touse
             List attsOfLeaf = modelElement.getAttributes();
             int attsize = attsOfLeaf.size();
             if (attsize > 0) {
               for (int j=0; j<attsize; j++) {
                 MagicAttribute att = (MagicAttribute)attsOfLeaf.get(j);
                 tempField=(SimpleField)super.sourceMap.get(att.getContext());
                 Attr attr;
                 // If the attribute value was found within the source document, use it
                 // otherwise, use the statically defined value in the stylesheet
                 if (tempField != null) {
                   if( ((Leaf) att).getZField() instanceof GroupFunction){
                     attr = createAttribute(att);
                   }
                   else{
                     attr = createFieldAttribute(tempField,att);
                     MagicBoolean attflag=(MagicBoolean)targetFlags.get(att.getID());
                     if (attflag != null) {
                       attflag.setValue(true); // Mark to indicate attribute value processed.
                     }
                   }
                 }else attr = createAttribute(att);


                 tempElement.setAttributeNode(attr);
               }
             }
             break;
          // Type 1 produces no node and only marks its value as consumed.
          case 1:
             MagicBoolean flag=(MagicBoolean)targetFlags.get(modelElement.getID());
             if (flag != null) {
               flag.setValue(true);
             }
             break;
          // Types 2, 3 and 4 append a comment, a text node and a CDATA section, each bound to the
          // source field when one exists.
          case 2:
             Comment tempComment;
             tempField=(SimpleField)super.sourceMap.get(modelElement.getContext());
             if (tempField != null) {
               tempComment = createFieldComment(tempField);
               flag=(MagicBoolean)targetFlags.get(modelElement.getID());
               if (flag != null) {
                 flag.setValue(true);
               }
             }
             else
               tempComment = createComment(modelElement);

             returnElement.appendChild(tempComment);
             break;
          case 3:
             tempField=(SimpleField)super.sourceMap.get(modelElement.getContext());
             MagicTextNode tempContent;
             if (tempField != null) {
               tempContent = createFieldText(tempField);
               flag=(MagicBoolean)targetFlags.get(modelElement.getID());
               if (flag != null) {
                 flag.setValue(true);
               }
             }
             else
               tempContent = createLeafText((Leaf)modelElement);
             returnElement.appendChild(tempContent);
             break;
          case 4:
             tempField=(SimpleField)super.sourceMap.get(modelElement.getContext());
             CDATASection tempCdata;
             if (tempField != null) {
               tempCdata = createFieldCdata(tempField);
               flag=(MagicBoolean)targetFlags.get(modelElement.getID());
               if (flag != null) {
                 flag.setValue(true);
               }
             }
             else
               tempCdata = createCdata(modelElement);
             returnElement.appendChild(tempCdata);
             break;

        }// of switch
      }else {
        // Found a lower modelElement which is an aggregate node so get any previously
        // built element instances and re-use the matching instance.
        Integer loopId=modelElement.getID();
        List tempChildren = (List)super.targetLoops.get(loopId);

        // No instance of the aggregate exists yet, so one is built now. The recursive call adds it
        // to this same list, because it stores under the same ID, so the size is read only after
        // it.
        if (tempChildren.size()==0) {
           buildElement(modelElement,isEndofBlock);
        }

        int n=tempChildren.size();
        for (int m=0; m<n; m++){
          returnElement.appendChild((Element)tempChildren.get(m));
        }
        // Instances are moved into this parent only once. For example, two pending instances are
        // both appended, and the list is left empty for the next parent instance.
        tempChildren.clear();
      }
    }
    if (isEndofBlock) {
      addInstances(triggered);
    }
    if (hasProcessor) {
      groupProcessor.addElement(returnElement);
    }
    ((ArrayList)super.targetLoops.get(triggered.getID())).add(returnElement);
  }

  /**
   * Required by the dispatch in runAction but does nothing.
   */
  public void endRecord(List args) {
  }

  /**
   * Acts only in pipeline mode and ignores args, so callers pass null. The finally block clears
   * the root instances even when output fails, so none are output twice.
   */
  public void flushRecord(List args) throws OutputException {

    if (super.pipeline) {
      List loops=(List)super.targetLoops.get(rootId);
   
      try {
      for (int i=0; i<loops.size(); i++) {
        Node root=(Node)loops.get(i);
        // With a processor, processing runs once before each root is output.
        if (hasProcessor)
          groupProcessor.process();
        outputHandler.output(root);
     
       }
     } catch (TransformException te) {
       // Transform errors are rethrown as OutputException, keeping their error level.
       throw new OutputException(te.getErrorLevel(), te);
     } finally {
        loops.clear();
     }
    }
  }

  public void setRootId(Integer hashCode) {
    rootId=hashCode;
  }

  /**
   * In non-pipeline mode, all root instances are gathered under a temporary element at level -1 so
   * the processor sees them together, and then they are output one by one. In pipeline mode with
   * aggregation, the last group is built and flushed here, because flushPipeAggregation outputs
   * only when a value changes. endDocument is called in both cases.
   */
  public void finish() throws TransformException,OutputException{
    if (!super.pipeline) {
      
      W3CElement fakeElement=document.createElement("fakeRoot",TemplateConstant.DOCUMENT_ID);
      fakeElement.setLevel(-1);
      List loops=(List)super.targetLoops.get(rootId);
      for (int i=0; i<loops.size(); i++) {
        Node root=(Node)loops.get(i);
        fakeElement.appendChild(root);
      }
      
      groupProcessor.addElement(fakeElement);
      groupProcessor.process();
      
      NodeList childList=fakeElement.getChildNodes();
      Node child=null;
      // The NodeList is live, so removing item(0) shifts the next child into place until the list
      // is empty.
      while (childList.getLength()>0){
        child=childList.item(0);
        fakeElement.removeChild(child);
        outputHandler.output(child);
      }
     
      loops.clear();
    }
    else if (pipeAggregating) {
      buildElement((MagicElement)super.targetElements.get(rootId),true);
      flushRecord(null);
    }
    outputHandler.endDocument();
  }

  /**
   * The text node starts empty and is attached to the field itself rather than a copy of its
   * current value.
   */
  protected MagicTextNode createFieldText(SimpleField field) {
    MagicTextNode newTextNode= new MagicTextNode(document,"");
    newTextNode.setField(field);
    return newTextNode;
  }

  protected Attr createAttribute(MagicAttribute tempAtt) throws TransformException{
    Attr attr=null;
    if (tempAtt.getUseNS()){
      attr=document.createAttributeNS(tempAtt.getNamespaceURI(),tempAtt.getQualifiedName());
    }else{
      // Without a namespace, createAttributeNS with a null URI still gives a namespace-aware node.
      attr=document.createAttributeNS(null,tempAtt.getName());
    }
    attr.appendChild(createLeafText(tempAtt));
    return attr;
  }

  protected Attr createFieldAttribute(SimpleField tempField, MagicAttribute tempAtt){
    Attr attr=null;
    if (tempAtt.getUseNS()){
      attr=document.createAttributeNS(tempAtt.getNamespaceURI(),tempAtt.getQualifiedName());
    }else{
      attr=document.createAttributeNS(null,tempAtt.getName());
    }
    attr.appendChild(createFieldText(tempField));
    return attr;
  }

  /**
   * Extra template namespaces become xmlns:prefix attributes. A text child is added only when
   * createLeafText returns a node, which requires the leaf to have a field.
   */
  protected W3CElement createElement(MagicElement tempElement) throws TransformException{
    W3CElement element=null;

    if ( tempElement.getUseNS()){
      String uri = tempElement.getNamespaceURI();
      String qName = tempElement.getQualifiedName();
      element = document.createElementNS(uri,qName,tempElement.getID());
    }else{
      element=document.createElement(tempElement.getName(),tempElement.getID());
    }

    //add namespace defined at the template.
    List addDecl=tempElement.getAdditionalNamespaces();
    int n;
    if (addDecl!=null && (n=addDecl.size()) >0) {
      for (int i=0; i<n; i++) {
         Namespace ns=(Namespace)addDecl.get(i);
         Attr attr=document.createAttributeNS(XMLNS_NAMESPACE,"xmlns:"+ns.getPrefix());
         attr.setValue(ns.getURI());
         element.setAttributeNodeNS(attr);
      }
    }
    MagicTextNode node=createLeafText((Leaf)tempElement);
    if (node != null)
      element.appendChild(node);
    element.setLevel(tempElement.getLevel());
    return element;
  }

  /**
   * Same shape as createElement, but the text child is always bound to the given source field.
   */
  protected W3CElement createFieldElement(SimpleField tempField, MagicElement tempElement){
    W3CElement element=null;

    if ( tempElement.getUseNS()){
      String uri = tempElement.getNamespaceURI();
      String qName = tempElement.getQualifiedName();
      element = document.createElementNS(uri,qName,tempElement.getID());
    }else{
      element=document.createElement(tempElement.getName(),tempElement.getID());
    }
    //add namespace defined at the template.
    List addDecl=tempElement.getAdditionalNamespaces();
    int n;
    if (addDecl!=null && (n=addDecl.size())>0) {
      for (int i=0; i<n; i++) {
         Namespace ns=(Namespace)addDecl.get(i);
         Attr attr=document.createAttributeNS(XMLNS_NAMESPACE,"xmlns:"+ns.getPrefix());
         attr.setValue(ns.getURI());
         element.setAttributeNodeNS(attr);
      }
    }

    element.appendChild(createFieldText(tempField));
    element.setLevel(tempElement.getLevel());
    return element;
  }

  /**
   * Comments and CDATA built from the template go through resolveField, so functions and
   * expressions are copied per node.
   */
  protected Comment createComment(MagicElement tempElement){
    MagicComment comment = document.createComment();
    SimpleField field =  resolveField((Leaf)tempElement);
    comment.setField(field);
    return comment;
  }

  protected CDATASection createCdata(MagicElement tempElement){
    MagicCdata cdata =  document.createCdata();
    SimpleField field =  resolveField((Leaf)tempElement);
    cdata.setField(field);
    return cdata;
  }

  protected Comment createFieldComment(SimpleField tempField){
    MagicComment comment = document.createComment();
    comment.setField(tempField);
    return comment;
  }

  protected CDATASection createFieldCdata(SimpleField tempField){
    MagicCdata cdata = document.createCdata();
    cdata.setField(tempField);
    return cdata;
  }

  /**
   * Debug helper that prints attribute names to standard output.
   */
  public static void dumpAttributes(W3CElement element){
    NamedNodeMap attrs = element.getAttributes();
    int size = attrs.getLength();
    System.out.println("++++++++++++++++++++++++++++++");
    for (int i=0;i<size;i++){
      Node node=attrs.item(i);
    System.out.println("the attribute is :"+node.getNodeName());
    }
    System.out.println("===============================");
 }

  public static void dumpLeaf(Leaf leaf) {
    if ((leaf instanceof MagicAttribute)) {
      System.out.println("leaf attribute:++++++++");
      System.out.println(((MagicAttribute)leaf).getName());
    }else if ((leaf instanceof MagicElement)) {
      System.out.println("leaf element:++++++++");
      System.out.println(((MagicElement)leaf).dump());
    }
  }

  /**
   * A GroupFunction instance goes into the text node while the leaf receives a fresh copy, so each
   * call takes the template's instance and leaves a new one behind. Other functions and
   * expressions are copied, a Variable is shared, and any other field becomes fixed text of its
   * current value. A null field gives null.
   */
  public MagicTextNode createLeafText(Leaf leaf) throws TransformException  {
    MagicTextNode textNode=null;
    SimpleField tempFunction=leaf.getZField();
    if (tempFunction instanceof Function ){
      if (tempFunction instanceof GroupFunction) {
        GroupFunction gFunc = (GroupFunction)tempFunction;
        leaf.setField(new GroupFunction(gFunc));  // get a fresh copy and put it back to the template
        textNode = createFieldText(tempFunction);
        if (gFunc.getGType() != 5)
          textNode.setIsGFunction(true);
      }else {
        tempFunction=copyFunction(tempFunction);
        textNode=createFieldText(tempFunction);
      }
    }else if (tempFunction instanceof Expression){
        tempFunction=copyExpression((Expression)tempFunction);
        textNode=createFieldText(tempFunction);
    }else if (tempFunction instanceof Variable) {
        textNode =createFieldText(tempFunction);        
    }else if (tempFunction != null) {
      textNode= new MagicTextNode(document,tempFunction.getValue());
    }
    return textNode;
  }
  
  /**
   * Same copying as createLeafText except for the GroupFunction swap: a GroupFunction, being a
   * Function, is simply copied.
   */
  public SimpleField resolveField(Leaf leaf) {
    SimpleField tempFunction=leaf.getZField();
    if (tempFunction instanceof Function ){
        tempFunction=copyFunction(tempFunction);
    }else if (tempFunction instanceof Expression){
        tempFunction=copyExpression((Expression)tempFunction);
    }
    return tempFunction;
  }

  /**
   * Lists are emptied but kept in the map, because buildElement later fetches them by ID and adds
   * to them.
   */
  protected void clearLoops(){
    Iterator entrys = super.targetLoops.entrySet().iterator();
    while (entrys.hasNext()){
      Map.Entry tempEntry=(Map.Entry)entrys.next();
      List targetLoops=(List)tempEntry.getValue();
      targetLoops.clear();
    }
  }

  public void reset(){
    super.reset();
    clearLoops();
    // Aggregation state is rebuilt on every reset. finishBlock appends another ACTION_REMOVE each time
    // it runs.
    if (this.pipeAggregating) { 
      clearPipeAggregations();
      finishBlock();
      // Cleared so the first value after a reset is recorded again rather than compared.
      this.removeRequested=false;
    }
  }
  
  public void clearPipeAggregations() {
    Iterator it = this.pipeAggregations.keySet().iterator();
    while (it.hasNext()) {
      Integer key = (Integer)it.next();
      // Keys are kept with "" so the containsKey check in startOutput still matches and the lookup
      // in flushPipeAggregation finds a non-null value.
      this.pipeAggregations.put(key, "");
      System.out.println(key);
    }
   }
  
  /**
   * Removes the root from the ACTION_WRITE_RECORD arguments when it is the last one, so it is not written per
   * record, and appends ACTION_REMOVE to the root context's end actions. The ACTION_WRITE_RECORD argument list
   * must not be empty, or get(size-1) throws.
   */
  private void finishBlock() {
    MagicElement root = (MagicElement)super.targetElements.get(this.rootId);
    Integer rootContext = root.getContext(); 
    List acts = (List)super.endActions.get(rootContext);
    Action endBlock = CommonUtil.findAction(acts, Action.ACTION_WRITE_RECORD);
    List args = endBlock.getArguments();
    int size = args.size(); 
    // Identity comparison: the root is removed only when it is exactly the last argument.
    if (root == args.get(size-1)) 
      args.remove(size-1);
    acts.add(new Action(Action.ACTION_REMOVE));
  }
 
  /**
   * Until ACTION_REMOVE has run, the value is only stored. After that, the root is rebuilt and flushed
   * only when the value changes. For example, stored "A" with new "A" does nothing, while new "B"
   * stores "B" and outputs. The key must already be in the map.
   */
  public void flushPipeAggregation(List arguments) throws TransformException,OutputException {
    if (this.removeRequested) {
      String value = (String)this.pipeAggregations.get(super.hashKey);
      String newValue = this.pipeValue;
      // A null stored value would throw here, so every hashKey reaching this method must be a map
      // key.
      if (!value.equals(newValue)) {
        this.pipeAggregations.put(super.hashKey, newValue);
        // isEndofBlock is false, so addInstances is skipped for this rebuilt root.
        this.buildElement((MagicElement)super.targetElements.get(this.rootId), false);
        this.flushRecord(null);
      }
    } else
        this.pipeAggregations.put(super.hashKey, this.pipeValue);
  }


}
