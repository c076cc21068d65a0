/*
 * Serializes a DOM tree of HL7 content to a stream result, optionally checking it against a
 * dictionary first. writeNode has buildTree turn the node's children into either a single-segment
 * Hl7Message or an Interchange over the whole tree, and keeps it in one of two fields. toString
 * and getElements then delegate to whichever field is set. The writer passes itself to the
 * validator as an ElementSource, so validation must happen while that message is still held.
 * Validation settings are read once, on the first writeNode call, from the parameter map.
 */
package com.selverix.transform.kernel.output;

import com.selverix.transform.debug.Configure;
import com.selverix.transform.debug.TransformConstants;
import com.selverix.transform.debug.VariableExpression;
import com.selverix.transform.dictionary.DictionaryFactory;
import com.selverix.transform.dictionary.Hl7Dictionary;
import com.selverix.transform.util.EdiSegmentUtil;
import com.selverix.transform.util.resource.UrlResources;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;


public class Hl7Writer extends AbstractOutputWriter implements ElementSource {

  /**
   * Exactly one of these two is set by buildTree; toString and getElements check segmentMessage
   * first.
   */
  private Interchange groupMessage;
  private Hl7Message segmentMessage;

  /**
   * When false, validator stays null and is never consulted, because the write check
   * short-circuits before calling it.
   */
  protected boolean validating;
  private Hl7Dictionary validator;

  public Hl7Writer(Configure conf) {
    config = conf;
  }

  public void writeNode(Node element) throws CobolOutputException {
  	super.begin();
    try {
      // Parameters are evaluated only on the first node, so later changes to them have no effect
      // on this writer.
      if (!initialized) {
        initialized = true;
        initValidation(parameters);
      }

      // 2 = stream result
      if (outputType == 2) {
        // With no writer attached, the node is dropped without output or error.
        if (writer == null) {
          return;
        }
        else {
            try {
              buildTree(element);
              
              // A message that fails validation is skipped without any exception raised here.
              if(!validating || validator.validate(this)) {
                writer.write(this.toString());
                writer.flush();
              }
              
              // Both are reset after each node, so toString and getElements only give a result
              // between buildTree and this point.
              groupMessage = null;
              segmentMessage = null;
            }
            catch(IOException ioe) {
            	throw new CobolOutputException(null, ioe);
            }
        }
      }
      else if (outputType == -1)
        throw new CobolOutputException(null, "300-0004", new String[]{ "HL7" });
      else
        throw new CobolOutputException(null, "300-0001", new String[]{ "HL7" });
    }
    catch (CobolOutputException oex) {
      // Rethrown unchanged so that output errors are not wrapped a second time by the generic
      // handler below.
      throw oex;
    }
    catch (Exception ex) {
      throw new Hl7OutputException("ERROR", ex);
    }
  }

  private void initValidation(Map map) throws Exception {
    // Keys are looked up in upper case, e.g. VALIDATING. Any value other than a case-insensitive
    // TRUE turns validation off. A missing entry raises an exception, which writeNode wraps as
    // Hl7OutputException.
    validating = "TRUE".equalsIgnoreCase(((VariableExpression)map.get("validating".toUpperCase())).evaluate());
    
    if (validating) {
      String structure = ((VariableExpression)map.get("structure".toUpperCase())).evaluate();
      // data type and batch definitions are optional
      String dataType = null;
      // Any failure reading the optional keys, including an absent entry, leaves the value null.
      try{
        dataType = ((VariableExpression)map.get(TransformConstants.dataTypeKey.toUpperCase())).evaluate();
      }catch(Exception e){
        
      }
      String batch = null;
      try{
      	batch = ((VariableExpression)map.get(TransformConstants.batchKey.toUpperCase())).evaluate();
      }catch(Exception e){
        
      }
      String useBatch = ((VariableExpression)map.get(TransformConstants.useBatchKey.toUpperCase())).evaluate();
      // new Boolean(String) is true only for a case-insensitive "true", so any other result,
      // including null, means false.
      boolean useBatchFlag = new Boolean(useBatch).booleanValue();
      
      // The structure path and any non-empty data type or batch path are resolved against the
      // configuration's name.
      if (config.isRelativePaths()) {
        String templateSystemId = config.getConfigName();
        if (templateSystemId != null) {
          structure = UrlResources.resolveRelativeUri(templateSystemId, structure);
          if(dataType != null && dataType.length()>0){
          	dataType = UrlResources.resolveRelativeUri(templateSystemId, dataType);
          }
          if(batch != null && batch.length()>0){
          	batch = UrlResources.resolveRelativeUri(templateSystemId, batch);
          }
        }
      }
      // The cast requires the factory to return an Hl7Dictionary for these arguments.
      validator = (Hl7Dictionary)DictionaryFactory.getDictionary(structure, dataType, batch, useBatchFlag, (byte) 9);
    }
  }

  private void buildTree(Node hl7Tree) throws Hl7OutputException {
    List list = EdiSegmentUtil.getChildNodes(hl7Tree);
    if (list.size() == 0)
      throw new Hl7OutputException("ERROR", "transform.msg.hl7.output.emptyTree");

    Node messageElement = (Node)list.get(0);

    // Example: a single MSH child becomes a standalone Hl7Message, while a lone FHS child, or two
    // MSH children, produce an Interchange built from the parent node.
    String name = messageElement.getNodeName();
    // a single segment-named message outside a file header/trailer is written on its own
    if (list.size() == 1 && name.length() == 3
        && !name.equals("FHS") && !name.equals("FTS")) {

      segmentMessage = new Hl7Message(messageElement);
      groupMessage = null;
    }
    else {
      segmentMessage = null;
      groupMessage = new Interchange(hl7Tree);
    }
  }


  public String toString()
  {
    if (segmentMessage != null)
      return segmentMessage.toString();
    else
      return groupMessage.toString();
  }

  public List getElements() {
    if (segmentMessage != null)
      return segmentMessage.getElements();
    else
      return groupMessage.getElements();
  }
}
